/*
 * Android view helpers for a tablet check, keyboard dismissal, API-level-aware background setting
 * and pressed-state decoration. setPressedState wraps a view's current background or image in a
 * StateListDrawable built by getStateListDrawable, either with a caller-supplied pressed drawable
 * or as a private StateDrawable that darkens itself when pressed. shouldAddPressedState recognizes
 * only that private type.
 */
package com.brilalor.datingapp.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

/**
 * Suppressed class-wide because the newer setBackground calls sit behind runtime version checks.
 */
@SuppressLint("NewApi")
public class UIUtil {

    private UIUtil() {
    }

    /**
     * Both large and extra-large layouts count as tablets, since the masked size bits are compared
     * with >=.
     */
    public static boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void closeKeyboard(View bindedView) {
        InputMethodManager imm =
                (InputMethodManager)bindedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bindedView.getWindowToken(), 0);
    }

    @TargetApi(16)
    public static void setBackgroundDrawable(View v, Drawable d) {
        if (Util.hasJellyBean()) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    public static void setPressedState(View v) {
        setPressedState(v, null);
    }

    /**
     * Converts the given view's background drawable to a state drawable with a pressed state.
     * @param v         View whose background will be affected.
     * @param pressedDrawable drawable for the pressed state.
     */
    public static void setPressedState(View v, Drawable pressedDrawable) {
        if (v == null) {
            return;
        }
        // A view with no background gets null back, so it stays without one.
        StateListDrawable d = getStateListDrawable(v.getBackground(), pressedDrawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    public static void setPressedState(ImageView v) {
        setPressedState(v, null);
    }


    public static void setPressedState(ImageView v, Drawable pressedDrawable) {
        if (v == null) {
            return;
        }
        StateListDrawable d = getStateListDrawable(v.getDrawable(), pressedDrawable);
        v.setImageDrawable(d);
    }

    private static StateListDrawable getStateListDrawable(Drawable regularDrawable,
            Drawable pressedDrawable) {
        if (regularDrawable == null) {
            return null;
        }
        // getCurrent picks the drawable now showing if the source is itself stateful, and copying
        // it through its constant state keeps the new list from sharing the view's own instance.
        Drawable d = regularDrawable.getCurrent();
        StateListDrawable drawable;
        if (pressedDrawable != null) {
            drawable = new StateListDrawable();
            // The pressed entry must come before the empty default, because a StateListDrawable
            // uses the first matching set and an empty set matches every state.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        } else {
            drawable = new StateDrawable();
        }

        drawable.addState(new int[] {}, d.getConstantState().newDrawable());
        return drawable;
    }

    /**
     * Check to see if a pressed state should be added to this view. A pressed state should only
     * be added if the background drawable does not have a pressed state.
     */
    public static boolean shouldAddPressedState(View pressedStateView) {
        // Only a StateDrawable counts, so a background built with an explicit pressed drawable
        // still reports true.
        return !(pressedStateView.getBackground() instanceof StateDrawable);
    }

    private static class StateDrawable extends StateListDrawable {

        public static final int STATE_PRESSED_FILTER_COLOR = Color.parseColor("#55000000");

        public StateDrawable() {
        }

        @Override
        protected boolean onStateChange(int[] states) {

            // The loop sets the filter and stops at state_pressed, and each entry before it clears
            // the filter; an empty state array leaves the filter untouched.
            for (int s : states) {
                if (s == android.R.attr.state_pressed) {
                    super.setColorFilter(STATE_PRESSED_FILTER_COLOR, PorterDuff.Mode.SRC_ATOP);
                    break;
                } else {
                    super.clearColorFilter();
                }
            }

            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Always reporting stateful makes the view deliver state changes, so the tint can
            // follow presses.
            return true;
        }
    }
}
