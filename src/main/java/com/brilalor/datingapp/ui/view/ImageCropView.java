/*
 * Scales a bitmap so it covers the whole view while keeping its aspect ratio, then shifts it along
 * the overflowing axis by the crop settings, using a custom image matrix. The bitmap is tracked
 * whenever an image is set. The matrix is rebuilt when the image, the crop type or the measured
 * size changes. When AspectRatioViewHelper supplies an aspect ratio, it measures and calls back
 * setMeasuredAspectRatioDimension. Drawables that are not BitmapDrawables get an identity matrix.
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
 * An ImageView that displays an image as to fill Views dimensions. Image will be cropped on X or Y
 * axis depending on how the image fits on screen. Cropping can be customised to center or border in
 * any axis using custom attributes. An aspect ratio can be set in xml using AspectRatioViewHelper.
 */
public class ImageCropView extends ImageView implements AspectRatioViewHelper.AspectRatioView {

    /**
     * LEFT and TOP share value 1, RIGHT and BOTTOM share 2, and CENTER is 0 and the XML default.
     * Each value names the side that is cut off.
     */
    public static final int CROP_LEFT = 1;
    public static final int CROP_TOP = 1;
    public static final int CROP_CENTER = 0;
    public static final int CROP_BOTTOM = 2;
    public static final int CROP_RIGHT = 2;

    @IntDef({CROP_CENTER, CROP_TOP, CROP_BOTTOM})
    public @interface CropTypeY {}
    @IntDef({CROP_CENTER, CROP_LEFT, CROP_RIGHT})
    public @interface CropTypeX {}

    private Bitmap mBitmap;
    private Matrix mBitmapMatrix;

    private int mCropX;
    private int mCropY;

    private final AspectRatioViewHelper mAspectRatioViewHelper;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageCropView);
        try {
            mCropX = a.getInt(R.styleable.ImageCropView_cropX, CROP_CENTER);
            mCropY = a.getInt(R.styleable.ImageCropView_cropY, CROP_CENTER);
        } finally {
            a.recycle();
        }

        setScaleType(ScaleType.MATRIX);  //enforce

        // Built after the crop attributes are read; onMeasure hands sizing to it when an aspect
        // ratio is set.
        mAspectRatioViewHelper = new AspectRatioViewHelper(this, attrs);
    }

    public void setCropType(@CropTypeX int cropTypeX, @CropTypeY int cropTypeY) {
        if (cropTypeX != mCropX || cropTypeY != mCropY) {
            mCropX = cropTypeX;
            mCropY = cropTypeY;
            // The matrix is rebuilt at once, so the shown image takes the new crop.
            setupImageMatrix(mBitmap, getWidth(), getHeight());
            invalidate();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            Log.w("ImageCropView", "Scale type not supported: " + scaleType);
        }
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing first means a non-bitmap drawable leaves mBitmap null, so the identity matrix
        // applies.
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

        //Set scale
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

        if (bitmap == null || width == 0 || height == 0) {
            setImageMatrix(mBitmapMatrix);
            return;
        }

        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        // Uses the full view size, with padding not subtracted. Width is tried first, and height
        // is used if the image would fall short. Example: a 200x100 bitmap in 300x300 gives 1.5,
        // only 150 tall, so the scale becomes 3 and the image 600x300.
        float scale = (float) width / bitmapW;
        if (scale * bitmapH < height)
            scale = (float) height / bitmapH;

        mBitmapMatrix.setScale(scale, scale);

        int scaledW = (int) (bitmapW * scale);
        int scaledH = (int) (bitmapH * scale);

        float shiftX = 0;
        float shiftY = 0;

        // Continuing the example with 300 px of overflow: centre shifts by -150, CROP_LEFT shifts
        // by -300 to cut the left side, and CROP_RIGHT keeps 0 to cut the right.
        if (scaledW > width) {
            if (mCropX == CROP_RIGHT)
                shiftX = 0;
            else if (mCropX == CROP_LEFT)
                shiftX = -(scaledW - width);
            else
                shiftX = -((float) scaledW - width) / 2;
        }
        if (scaledH > height) {
            // CROP_BOTTOM keeps the top edge at 0 and cuts the bottom; CROP_TOP moves the image up
            // by the whole overflow.
            if (mCropY == CROP_BOTTOM)
                shiftY = 0;
            else if (mCropY == CROP_TOP)
                shiftY = -(scaledH - height);
            else
                shiftY = -((float) scaledH - height) / 2;
        }

        mBitmapMatrix.postTranslate(shiftX, shiftY);
        setImageMatrix(mBitmapMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!mAspectRatioViewHelper.isAspectRatioEnabled())  //if enabled - sizing takes place in callback in setMeasuredAspectRatioDimension
            setupImageMatrix(mBitmap, getMeasuredWidth(), getMeasuredHeight());
        else
            mAspectRatioViewHelper.onMeasure();
    }

    @Override
    public void setMeasuredAspectRatioDimension(int measuredWidth, int measuredHeight) {
        // Stores the helper's size directly, then rebuilds the matrix for that size.
        setMeasuredDimension(measuredWidth, measuredHeight);
        setupImageMatrix(mBitmap, measuredWidth, measuredHeight);
    }

}
