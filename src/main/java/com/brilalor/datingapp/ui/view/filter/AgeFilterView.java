/*
 * Lets the user pick an age range on a range bar and reports the chosen minimum and maximum as two
 * separate text properties. A thumb index maps to an age by adding MIN_AGE, so index 0 is 18.
 * setAgeRange goes the other way: it orders and clamps the ages before moving the thumbs. Each
 * index change from the bar updates the shown "min-max" text and tells the value listener only
 * about the end that changed, under ids set through the three-argument setPropertyValueListener.
 */
package com.brilalor.datingapp.ui.view.filter;

import android.content.Context;
import android.util.AttributeSet;

import com.edmodo.rangebar.RangeBar;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.profile.ItemView;

public class AgeFilterView extends ItemView implements RangeBar.OnRangeBarChangeListener {
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 100;

    /**
     * Last ages sent to the listener. -1 matches no age, so the first index change reports both
     * ends.
     */
    private int mLastMin = -1;
    private int mLastMax = -1;

    private String mPropertyMin;
    private String mPropertyMax;

    private RangeBar mRangeBar;

    public AgeFilterView(Context context) {
        super(context);
    }

    public AgeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgeFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews(AttributeSet attrs) {
        mRangeBar = (RangeBar) findViewById(R.id.rangebar);
        mRangeBar.setOnRangeBarChangeListener(this);
        // A tick count of 82 gives indices 0 to 81, which onIndexChangeListener turns into ages 18
        // to 99.
        mRangeBar.setTickCount(getTickCount());
        mRangeBar.setTickHeight(0);

        final int color = getResources().getColor(R.color.primary_color);
        mRangeBar.setThumbImageNormal(R.drawable.scrubber_control_normal);
        mRangeBar.setThumbImagePressed(R.drawable.scrubber_control_pressed);
        mRangeBar.setConnectingLineColor(color);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_filter_item_age_range;
    }

    @Override
    protected boolean canNotifyListener() {
        return false;
    }

    @Override
    public void setPropertyValueListener(String propertyId, ItemView.ValueChangedListener l) {
        // One id can't carry both ends of the range, so this overload refuses to run and callers
        // must use the three-argument form.
        throw new UnsupportedOperationException("Use setPropertyValueListener(String, String, ValueChangedListener) instead");
    }

    public void setPropertyValueListener(String propertyMin, String propertyMax, ItemView.ValueChangedListener l) {
        mPropertyMin = propertyMin;
        mPropertyMax = propertyMax;
        mOnValueChangedListener = l;
    }

    /**
     * Swaps reversed arguments, clamps them to 18..100, then converts them to indices and holds
     * the right index to the last tick. Example: setAgeRange(120, 10) becomes 10..120, then
     * 18..100, then indices 0 and min(82, 81) = 81, so the bar shows 18 to 99.
     */
    public void setAgeRange(int min, int max) {
        if (min > max) {
            final int temp = min;
            min = max;
            max = temp;
        }

        if (max > MAX_AGE) max = MAX_AGE;
        min = min < MIN_AGE ? MIN_AGE : min;

        final int minIndex = min - MIN_AGE;
        final int expectedMaxIndex = max - MIN_AGE;

        final int leftIndex = Math.max(minIndex, 0);
        // The right index never falls below the left one and never passes tick 81.
        final int rightIndex = Math.max(leftIndex, Math.min(expectedMaxIndex, getTickCount() - 1));

        mRangeBar.setThumbIndices(leftIndex, rightIndex);
    }

    // One tick per age from MIN_AGE to MAX_AGE - 1
    private int getTickCount() {
        return MAX_AGE - MIN_AGE;
    }

    private void setTextValue(int minAge, int maxAge) {
        final String format = "%d-%d";
        setContentText(String.format(format, minAge, maxAge));
    }

    // ---------------------------------------------------------------------------------------------
    // RangeBar.OnRangeBarChangeListener
    @Override
    public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
        final int minAge = leftThumbIndex + MIN_AGE;
        final int maxAge = rightThumbIndex + MIN_AGE;

        // These branches run only for indices outside the bar's range. They move the thumbs back
        // through setAgeRange instead of reporting.
        if (minAge < MIN_AGE) {
            setAgeRange(MIN_AGE, maxAge);
        } else if (maxAge > MAX_AGE) {
            setAgeRange(minAge, MAX_AGE - 1);
        } else {
            setTextValue(minAge, maxAge);

            // Each end goes out under its own property id, and only when it differs from the last
            // value sent, so dragging one thumb doesn't resend the other.
            if (mOnValueChangedListener != null) {
                if (mLastMin != minAge) {
                    mLastMin = minAge;
                    mOnValueChangedListener.onTextValueChanged(this, mPropertyMin, String.valueOf(minAge));
                }

                if (mLastMax != maxAge) {
                    mLastMax = maxAge;
                    mOnValueChangedListener.onTextValueChanged(this, mPropertyMax, String.valueOf(maxAge));
                }
            }
        }
    }
}
