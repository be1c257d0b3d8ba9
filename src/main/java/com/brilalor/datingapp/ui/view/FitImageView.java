/*
 * Scales a bitmap to fit inside the padded content area while keeping its aspect ratio, then
 * places it in the leftover space by a fit gravity. Both steps go into a custom image matrix. The
 * bitmap is tracked whenever an image is set, and the matrix is rebuilt when the image, the
 * gravity or the measured size changes. That rebuild happens in onMeasure, or in the aspect-ratio
 * callback when that helper is enabled. Drawables that are not BitmapDrawables get an identity
 * matrix.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.brilalor.datingapp.R;

/**
 * An ImageView that displays an image without cropping it, apart from a safety margin of less than
 * 1px. Fits the image within available width or height taking padding into account and either
 * centers or positions the image at a side. The gravity can be set to control positioning when the
 * image doesn't fill the available space in the other direction.
 */
public class FitImageView extends AspectRatioImageView {

    /**
     * LEFT and RIGHT place the image horizontally and centre it vertically, TOP and BOTTOM do the
     * reverse, and CENTER, the XML default, centres it on both axes.
     */
    public static final int FIT_LEFT = 0;
    public static final int FIT_TOP = 0x1;
    public static final int FIT_RIGHT = 0x2;
    public static final int FIT_BOTTOM = 0x3;
    public static final int FIT_CENTER = 0x4;
    /**
     * Subtracted from the scale so the scaled image stays slightly under the content size instead
     * of overshooting through rounding.
     */
    private static final float SCALE_DOWN_SAFE = 0.0005f;

    @IntDef({FIT_LEFT, FIT_TOP, FIT_RIGHT, FIT_BOTTOM})
    public @interface FitGravity {}

    private Bitmap mBitmap;
    private Matrix mBitmapMatrix;
    private int mFitGravity;

    public FitImageView(Context context) {
        this(context, null);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FitImageView);
        try {
            mFitGravity = a.getInt(R.styleable.FitImageView_fitGravity, FIT_CENTER);
        } finally {
            a.recycle();
        }

        // The matrix scale type is forced here and in setScaleType because placement works only
        // through setImageMatrix.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setFitGravity(@FitGravity int fitGravity) {
        if (fitGravity != mFitGravity) {
            mFitGravity = fitGravity;
            // The matrix is rebuilt at once, so the shown image takes the new gravity.
            setupImageMatrix(mBitmap, getWidth(), getHeight());
            invalidate();
        }
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != ImageView.ScaleType.MATRIX) {
            Log.w("FitImageView", "Scale type not supported: " + scaleType);
        }
        super.setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing first means any non-bitmap drawable leaves mBitmap null, so the matrix falls
        // back to identity.
        clearBitmap();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            if (mBitmap != bitmap)
                saveBitmap(bitmap);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        saveBitmap(bm);
        super.setImageBitmap(bm);
    }

    private void saveBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        setupImageMatrix(bitmap, getWidth(), getHeight());
    }

    private void clearBitmap() {
        mBitmap = null;
    }

    private void setupImageMatrix(Bitmap bitmap, int width, int height) {
        // Created lazily, which also covers calls that arrive before this class's constructor body
        // has run.
        if (mBitmapMatrix == null)
            mBitmapMatrix = new Matrix();

        mBitmapMatrix.reset();

        // With no bitmap or no size yet the identity matrix is applied; the real one is built once
        // onMeasure supplies a size.
        if (bitmap == null || width == 0 || height == 0) {
            setImageMatrix(mBitmapMatrix);
            return;
        }

        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        int layoutW = width - (getPaddingLeft() + getPaddingRight());
        int layoutH = height - (getPaddingTop() + getPaddingBottom());

        // Width is tried first, and height is used if the result is too tall. Example: a 200x100
        // bitmap in a 400x400 area gives scale 1.9995 and a 399x199 image, shifted by 0.5 and
        // 100.5 when centred.
        float scale = (float) layoutW / bitmapW - SCALE_DOWN_SAFE;
        if (scale * bitmapH > layoutH)
            scale = (float) layoutH / bitmapH - SCALE_DOWN_SAFE;

        mBitmapMatrix.setScale(scale, scale);

        int scaledW = (int) (bitmapW * scale);
        int scaledH = (int) (bitmapH * scale);

        float shiftX = 0;
        float shiftY = 0;

        if (scaledW < layoutW) {
            if (mFitGravity == FIT_LEFT) {
                shiftX = 0;
            } else if (mFitGravity == FIT_RIGHT) {
                shiftX = layoutW - scaledW;
            } else {
                shiftX = ((float) layoutW - scaledW) / 2;
            }

        }
        if (scaledH < layoutH) {
            if (mFitGravity == FIT_TOP) {
                shiftY = 0;
            } else if (mFitGravity == FIT_BOTTOM) {
                shiftY = layoutH - scaledH;
            } else {
                shiftY = ((float) layoutH - scaledH) / 2;
            }
        }

        // ImageView draws offset by the top-left padding, so these shifts are relative to the
        // content area.
        mBitmapMatrix.postTranslate(shiftX, shiftY);
        setImageMatrix(mBitmapMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!mAspectRatioHelper.isAspectRatioEnabled())  //if enabled - sizing takes place in callback in setMeasuredAspectRatioDimension
            setupImageMatrix(mBitmap, getMeasuredWidth(), getMeasuredHeight());
        else
            mAspectRatioHelper.onMeasure();
    }

    @Override
    public void setMeasuredAspectRatioDimension(int measuredWidth, int measuredHeight) {
        super.setMeasuredAspectRatioDimension(measuredWidth, measuredHeight);
        setupImageMatrix(mBitmap, measuredWidth, measuredHeight);
    }

}
