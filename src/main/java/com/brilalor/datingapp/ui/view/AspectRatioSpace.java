/*
 * An invisible View that draws nothing and whose size always follows an aspect ratio. It only
 * reserves room in a layout. The constructor hides it and forces the ratio on, and onMeasure lets
 * the helper replace the measured size.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Same as a {{@link android.widget.Space}}, except you can set an aspect ratio on it.
 *
 */
public class AspectRatioSpace extends View implements AspectRatioViewHelper.AspectRatioView {

    private final AspectRatioViewHelper mAspectRatioHelper;

    public AspectRatioSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hides the view only when it would be visible, so a GONE set in XML stays GONE and takes
        // no space.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
        this.mAspectRatioHelper = new AspectRatioViewHelper(this, attrs);
        // The ratio is switched on whatever the XML aspectRatioEnabled attribute says.
        mAspectRatioHelper.setAspectRatioEnabled(true);
    }

    /**
     * Empty on purpose: the background and everything else are skipped.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mAspectRatioHelper.onMeasure();
    }

    @Override
    public void setMeasuredAspectRatioDimension(int measuredWidth, int measuredHeight) {
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
