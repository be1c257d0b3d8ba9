package com.brilalor.datingapp.ui.view;

import android.content.res.TypedArray;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.View;

import com.brilalor.datingapp.R;

/**
 * Helper class used by views that want the ability to have an aspect ratio. The aspect ratio
 * enabled views must implement {@link AspectRatioView#setMeasuredAspectRatioDimension(int, int)}
 * which calls {@link View#setMeasuredDimension(int, int)} under the hood.
 * <p />
 * By default aspect ratio is 1.0 and not enabled (see constants). You can enable it by calling
 * {@link #setAspectRatioEnabled(boolean)} or setting app:aspectRatioEnabled="true" in the xml.
 * <p />
 * By default the width will be the dominant measurement. Meaning the width will be used to
 * calculate the height based on the aspect ratio. If you want the height to be the dominant
 * measurement call {@link #setDominantMeasurement(int)} with {@link #MEASUREMENT_HEIGHT}
 * or set app:aspectRatioDominantSide="height" in the xml.
 *
 */
public class AspectRatioViewHelper {

    public interface AspectRatioView {
        void setMeasuredAspectRatioDimension(int measuredWidth, int measuredHeight);
    }

    @IntDef({MEASUREMENT_WIDTH, MEASUREMENT_HEIGHT})
    public @interface Measurement {};
    public static final int MEASUREMENT_WIDTH = 0;
    public static final int MEASUREMENT_HEIGHT = 1;

    /**
     * The indices read in the constructor (0, 1, 2) follow this order, so reordering means
     * updating those reads.
     */
    private static final int[] ATTRS = new int[]{
            R.attr.aspectRatio,
            R.attr.aspectRatioEnabled,
            R.attr.aspectRatioDominantSide
    };

    private static final int DEF_DOMINANT_MEASUREMENT = MEASUREMENT_WIDTH;
    private static final float DEF_ASPECT_RATIO = 1f;
    private static final boolean DEF_ASPECT_RATIO_ENABLED = false;

    private final AspectRatioView mAspectRatioView;
    private final View mView;
    private float mAspectRatio;
    private boolean mAspectRatioEnabled;
    private int mDominantMeasurement;

    /**
     * Without attrs the fields keep Java defaults: ratio 0, disabled, width dominant.
     */
    public <E extends View & AspectRatioView> AspectRatioViewHelper(E v) {
        this.mView = v;
        mAspectRatioView = v;
    }

    public <E extends View & AspectRatioView> AspectRatioViewHelper(E v, AttributeSet attrs) {
        this(v);
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs, ATTRS);
        try {
            mAspectRatio = a.getFloat(0, DEF_ASPECT_RATIO);
            mAspectRatioEnabled = a.getBoolean(1, DEF_ASPECT_RATIO_ENABLED);
            // An xml value other than 0 or 1 is stored as is and makes onMeasure throw.
            mDominantMeasurement = a.getInt(2, DEF_DOMINANT_MEASUREMENT);
        } finally {
            a.recycle();
        }
    }

    /**
     * Call after the view's super.onMeasure, since it reads getMeasuredWidth/Height. It does
     * nothing while disabled, leaving the size from super.
     */
    public void onMeasure() {
        if (mAspectRatioEnabled) {
            int newWidth, newHeight;
            switch (mDominantMeasurement) {
                case MEASUREMENT_WIDTH: {
                    newWidth = mView.getMeasuredWidth();
                    // The ratio is height per width. For example, width 300 with ratio 0.5 gives
                    // height 150, and the int cast truncates any fraction.
                    newHeight = (int) (newWidth * mAspectRatio);
                    break;
                }
                case MEASUREMENT_HEIGHT: {
                    newHeight = mView.getMeasuredHeight();
                    // Here the ratio is width per height. For example, height 200 with ratio 1.5
                    // gives width 300.
                    newWidth = (int) (newHeight * mAspectRatio);
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown measurement " + mDominantMeasurement);
            }
            mAspectRatioView.setMeasuredAspectRatioDimension(newWidth, newHeight);
        }
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Sets the aspect ratio. Layout is requested after the aspect ratio is changed only if
     * the aspect ratio is currently enabled, since otherwise the
     * {@link AspectRatioView#setMeasuredAspectRatioDimension(int, int)} method is skipped in
     * {@link #onMeasure()}.
     *
     * @param aspectRatio New aspect ratio.
     * @see #isAspectRatioEnabled()
     * @see #setAspectRatioEnabled(boolean)
     */
    public void setAspectRatio(float aspectRatio) {
        if (this.mAspectRatio != aspectRatio) {
            this.mAspectRatio = aspectRatio;
            if (mAspectRatioEnabled) {
                mView.requestLayout();
            }
        }
    }

    public boolean isAspectRatioEnabled() {
        return mAspectRatioEnabled;
    }

    /**
     * @see #setAspectRatio(float)
     * @param aspectRatioEnabled
     */
    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        if (this.mAspectRatioEnabled != aspectRatioEnabled) {
            this.mAspectRatioEnabled = aspectRatioEnabled;
            // Layout is always requested on a change, because the measured size switches between
            // super's and the helper's.
            mView.requestLayout();
        }
    }

    @Measurement
    public int getDominantMeasurement() {
        return mDominantMeasurement;
    }

    public void setDominantMeasurement(@Measurement int dominantMeasurement) {
        if (this.mDominantMeasurement != dominantMeasurement) {
            this.mDominantMeasurement = dominantMeasurement;
            mView.requestLayout();
        }
    }
}
