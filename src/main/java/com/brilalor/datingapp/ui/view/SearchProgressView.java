/*
 * Shows an animated SearchProgressDrawable as the view's background and keeps the view's size at a
 * fixed aspect ratio. Construction sets up the aspect-ratio helper, installs the drawable and
 * starts it if the view is visible. Later visibility changes start or stop the animation, and
 * detaching from the window stops it. In measurement the superclass measures first, then the
 * helper applies the ratio and reports its size back through setMeasuredAspectRatioDimension.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brilalor.datingapp.ui.drawable.SearchProgressDrawable;
import com.brilalor.datingapp.utils.UIUtil;

/**
 * Shows an animated search progress drawable.
 */
public class SearchProgressView extends View implements AspectRatioViewHelper.AspectRatioView {
    /**
     * Handed to the aspect-ratio helper, with width set as the dominant measurement.
     */
    private static final float HEIGHT_TO_WIDTH_RATIO = 0.8f;

    private SearchProgressDrawable mSearchDrawable;
    private AspectRatioViewHelper mAspectRatioHelper;

    /**
     * Creates a new SearchProgressView using the given context.
     * @param context the context.
     */
    public SearchProgressView(final Context context) {
        super(context);

        init();
    }

    /**
     * Creates a new SearchProgressView using the given context and attributes.
     * @param context the context.
     * @param attrs the attributes.
     */
    public SearchProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Order matters: the drawable must exist before startDrawableIfViewIsVisible calls start on
     * it.
     */
    private void init() {
        setupAspectRatioHelper();
        setupDrawable();
        startDrawableIfViewIsVisible();
    }

    private void setupAspectRatioHelper() {
        mAspectRatioHelper = new AspectRatioViewHelper(this);
        mAspectRatioHelper.setAspectRatioEnabled(true);
        mAspectRatioHelper.setDominantMeasurement(AspectRatioViewHelper.MEASUREMENT_WIDTH);
        mAspectRatioHelper.setAspectRatio(HEIGHT_TO_WIDTH_RATIO);
    }

    private void setupDrawable() {
        mSearchDrawable = new SearchProgressDrawable(getResources());
        UIUtil.setBackgroundDrawable(this, mSearchDrawable);
    }

    private void startDrawableIfViewIsVisible() {
        // Covers the starting state, since the setVisibility override only reacts to later
        // changes.
        if (getVisibility() == VISIBLE) {
            mSearchDrawable.start();
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // Any other value, INVISIBLE or GONE, stops the animation so it does not run unseen.
        if (visibility == VISIBLE) {
            mSearchDrawable.start();
        } else {
            mSearchDrawable.stop();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The helper runs after the superclass has set a measured size.
        mAspectRatioHelper.onMeasure();
    }

    @Override
    public void setMeasuredAspectRatioDimension(final int measuredWidth, final int measuredHeight) {
        // Callback from the helper: setMeasuredDimension is protected, so this public hook lets
        // the helper apply its size.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reattaching does not restart the animation here, because this class restarts it only in
        // setVisibility(VISIBLE).
        mSearchDrawable.stop();
    }
}
