package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText implementation which does not save its contents. This avoids the side effect of
 * EditTexts in reloaded layouts automatically resetting to the leftover state from the last
 * instance state. Simply stop these state-less EditTexts from saving state.
 */
public class NoSaveEditText extends EditText {

    public NoSaveEditText(Context context) {
        super(context);
    }

    public NoSaveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSaveEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning false when disabled reports the touch as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*
         * Prevent focus-ing when disabled.
         */
        return isEnabled() && super.onTouchEvent(event);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The base class still runs its own saving, and only its result is dropped. After
        // recreation the text comes from the layout or from code alone.
        super.onSaveInstanceState();
        // discard the state of the base class so that nothing is restored
        return View.BaseSavedState.EMPTY_STATE;
    }

}
