package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalor.datingapp.R;

/**
 * A view which is used for selecting reminder days.
 */
public class ReminderDayView extends LinearLayout implements Checkable {
    private final TextView mTitleView;
    private final CompoundButton mCheckbox;
    private CheckedListener mListener;

    /**
     * Creates a reminder day view with the given context and attributes.
     * @param context the context.
     * @param attrs the attributes.
     */
    public ReminderDayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The title comes from android:text. Without it, construction throws, so every declaration
        // of this view must set text.
        String title = getTitleFromAttrs(attrs);
        if (title == null) {
            throw new IllegalStateException("Cannot initialize view without text to display");
        }
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Attached to this layout, so the layout's views become direct children. Title at index 0
        // and checkbox at index 1 must match that layout.
        LayoutInflater.from(context).inflate(R.layout.view_reminder_day, this, true);
        mTitleView = (TextView) getChildAt(0);
        mTitleView.setTextColor(getResources().getColor(R.color.primary_color));
        mCheckbox = (CompoundButton) getChildAt(1);
        mTitleView.setText(title);
        // setChecked and toggle go through the checkbox too, so the listener fires for code
        // changes as well as taps, and only when the state actually changes.
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mListener != null) {
                    mListener.onReminderDayViewChecked(ReminderDayView.this, isChecked);
                }
            }
        });
    }

    private String getTitleFromAttrs(final AttributeSet attrs) {
        // A single-attribute array, so index 0 is android:text. getString returns null if it is
        // absent.
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        try {
            return a.getString(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Sets the check listener.
     * @param listener the listener.
     */
    public void setDaySelectedListener(final CheckedListener listener) {
        mListener = listener;
    }

    /**
     * The Checkable state lives only in the checkbox, and this view keeps no copy.
     */
    @Override
    public void setChecked(final boolean checked) {
        mCheckbox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

    @Override
    public void toggle() {
        mCheckbox.toggle();
    }

    /**
     * An interface to allow listening for changes on a reminder day view.
     */
    public interface CheckedListener {

        /**
         * Called when the reminder day view has been checked.
         * @param day the reminder day view.
         * @param isChecked true if it is checked.
         */
        void onReminderDayViewChecked(final ReminderDayView day, final boolean isChecked);
    }
}
