/*
 * Edits a distance in a text field with a kilometre/mile toggle and always reports the value to
 * the listener in miles. A text watcher checks what is typed: empty text reports the minimum, and
 * out-of-range values are rewritten. Rewriting the text re-enters the watcher, which then reports
 * the corrected value. Switching units converts the shown number to the new unit, and the watcher
 * reports it again as miles. Reaching the upper limit clears focus, closes the keyboard and tells
 * a separate max-value listener.
 */
package com.brilalor.datingapp.ui.view.filter;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.datingapp.utils.UIUtil;

public class DistanceFilterView extends ItemView {
    public static final int MAX_DISTANCE_MI = 13000;
    /**
     * The kilometre limit comes from the mile limit: 13000 / 0.62137 rounds to about 20922.
     * CONVERSION is a constant, so it already holds its value when this initialiser runs.
     */
    public static final int MAX_DISTANCE_KM = miToKm(MAX_DISTANCE_MI);

    /**
     * Miles per kilometre. kmToMi multiplies by it and miToKm divides by it, and both round to the
     * nearest whole number.
     */
    private static final float CONVERSION = 0.62137f;
    private static final int DEFAULT_DISTANCE = 3000;
    private static final int MIN_DISTANCE_VALUE = 1;

    private EditText mDistanceTextField;
    private Button mSwitchKm;
    private Button mSwitchMi;

    private MaxValueReachedListener mMaxValueListener;

    // Used to determine if we should perform conversions from km to mi and vice-versa
    private boolean mUsingMetric;

    public DistanceFilterView(Context context) {
        super(context);
    }

    public DistanceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DistanceFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static int miToKm(int miles) {
        return Math.round(miles / CONVERSION);
    }

    private static int kmToMi(int km) {
        return Math.round(km * CONVERSION);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_filter_item_distance;
    }

    @Override
    protected boolean canNotifyListener() {
        return false;
    }

    @Override
    protected void initViews(AttributeSet attrs) {
        super.initViews(attrs);

        setupDistanceField();
        setupSwitchButtons();

        // The view starts in miles, because the mile button is activated and mUsingMetric starts
        // false. The text set here passes through the watcher just like typed input.
        setDistance(DEFAULT_DISTANCE);
    }

    private void setupDistanceField() {
        mDistanceTextField = (EditText) findViewById(R.id.fl_content_container);
        mDistanceTextField.setBackgroundResource(R.drawable.txt_distance_field_rect);
        mDistanceTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sVal = s.toString();
                if (TextUtils.isEmpty(sVal)) {
                    if (mOnValueChangedListener != null)
                        mOnValueChangedListener.onTextValueChanged(DistanceFilterView.this, mValuePropertyId, String.valueOf(MIN_DISTANCE_VALUE));
                } else {
                    int value = Integer.parseInt(sVal);

                    // A value below 1 is replaced by "1". The rewrite re-enters this watcher,
                    // which reports 1, and the cursor then moves past the digit.
                    if (value < MIN_DISTANCE_VALUE) {
                        mDistanceTextField.setText(String.valueOf(MIN_DISTANCE_VALUE));
                        showDistanceFieldCursorAtEnd();
                    } else if (mUsingMetric && value > MAX_DISTANCE_KM || !mUsingMetric && value > MAX_DISTANCE_MI) {
                        // Rewriting the text to the limit re-enters the watcher, which reports the
                        // limit in miles. The max listener gets the limit in the unit on screen.
                        value = getMaxDistance();
                        mDistanceTextField.setText(String.valueOf(value));
                        clearFocusForDistanceField();

                        if (mMaxValueListener != null)
                            mMaxValueListener.onMaxValueReached(value);
                    } else {
                        if (mOnValueChangedListener != null) {
                            // Example: 161 typed in kilometres reports round(161 * 0.62137) = 100
                            // miles.
                            final int valueToMi = mUsingMetric ? kmToMi(value) : value;
                            mOnValueChangedListener.onTextValueChanged(DistanceFilterView.this, mValuePropertyId, String.valueOf(valueToMi));
                        }
                    }
                }
            }
        });
    }

    /**
     * Puts the cursor after the last character so further typing appends. Any exception from
     * setSelection is dropped.
     */
    private void showDistanceFieldCursorAtEnd() {
        try {
            mDistanceTextField.setSelection(mDistanceTextField.getText().length());
        } catch (Exception e) {

        }
    }

    private int getMaxDistance() {
        return mUsingMetric ? MAX_DISTANCE_KM : MAX_DISTANCE_MI;
    }

    private void setupSwitchButtons() {
        mSwitchKm = (Button) findViewById(R.id.btn_switch_km);
        mSwitchMi = (Button) findViewById(R.id.btn_switch_mi);
        mSwitchMi.setActivated(true);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share this listener. The clicked id alone selects the unit, and the
                // unit already in use converts nothing.
                if (mUsingMetric == (R.id.btn_switch_km == v.getId()))
                    return;
                mUsingMetric = R.id.btn_switch_km == v.getId();
                mSwitchKm.setActivated(mUsingMetric);
                mSwitchMi.setActivated(!mUsingMetric);

                updateUnit();
            }
        };

        mSwitchKm.setOnClickListener(clickListener);
        mSwitchMi.setOnClickListener(clickListener);
    }

    /**
     * Converts the shown number to the unit just selected. For example, 100 mi becomes round(100 /
     * 0.62137) = 161 km, and the rewrite re-enters the watcher, which reports round(161 * 0.62137)
     * = 100 miles. Empty text is left as it is.
     */
    private void updateUnit() {
        final String value = mDistanceTextField.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            final int finalValue = Integer.parseInt(value);
            mDistanceTextField.setText(String.valueOf(mUsingMetric ? miToKm(finalValue) : kmToMi(finalValue)));

            showDistanceFieldCursorAtEnd();
        }
    }

    /**
     * Clamps to 1 and to the limit of the unit currently on screen, then writes the number as
     * given, without conversion. The watcher then reports it.
     */
    public void setDistance(int miles) {
        if (miles < MIN_DISTANCE_VALUE)
            miles = MIN_DISTANCE_VALUE;
        else if (miles > getMaxDistance())
            miles = getMaxDistance();

        mDistanceTextField.setText(String.valueOf(miles));
    }

    private void closeKeyboard() {
        UIUtil.closeKeyboard(mDistanceTextField);
    }

    private void clearFocusForDistanceField() {
        mDistanceTextField.clearFocus();
        closeKeyboard();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Losing focus closes the keyboard, and detaching from the window does the same.
        if (!gainFocus)
            closeKeyboard();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        closeKeyboard();
    }

    public void setMaxValueReachedListener(MaxValueReachedListener l) {
        mMaxValueListener = l;
    }

    public interface MaxValueReachedListener {
        public void onMaxValueReached(int maxValue);
    }
}
