/*
 * An ImageView whose measured size can be reshaped to an aspect ratio by AspectRatioViewHelper,
 * which reads its settings from the XML attributes given to the constructor.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Same as an {@link android.widget.ImageView}. Except you can set an aspect ratio on it.
 *
 */
public class AspectRatioImageView extends ImageView implements AspectRatioViewHelper.AspectRatioView {

    protected final AspectRatioViewHelper mAspectRatioHelper;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAspectRatioHelper = new AspectRatioViewHelper(this, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first so the helper can read the measured dominant side and
        // replace the other one. The helper changes nothing while the ratio is disabled.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mAspectRatioHelper.onMeasure();
    }

    @Override
    public void setMeasuredAspectRatioDimension(int measuredWidth, int measuredHeight) {
        // Exposes the protected setMeasuredDimension to the helper through the interface.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
