/*
 * Draws an image cropped to a circle with a stroked ring around it, and the ring changes color
 * while pressed. A bitmap is not kept by ImageView. It becomes a BitmapShader on an antialiased
 * paint, scaled to fit inside the padding, and onDraw fills a circle with it before stroking the
 * ring on top. onSizeChanged recomputes the shader matrix, center and radius, so the circle has no
 * size before the first layout. Drawables that are not BitmapDrawable go to ImageView as usual,
 * and by default no ring is drawn for them.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.utils.BitmapUtil;

public class CircleImageView extends AspectRatioImageView {

    /**
     * Ring width used when circleStrokeWidth is not set. At density 2.0 it gives 4 px.
     */
    public static final int DEF_STROKE_WIDTH_DIPS = 2;

    private final int mCircleColor;
    private final int mCirclePressedColor;

    /**
     * The bitmap behind the current shader. It is null whenever no circular image is shown.
     */
    private Bitmap mBitmap;

    private Matrix mBitmapShaderMatrix;
    private Shader mBitmapShader;
    private Paint mBitmapPaint;
    private float mCenterX;
    private float mCenterY;
    private float mCircleRadius;
    private final Paint mCirclePaint;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, 0, 0);
        float circleStrokeWidth;
        try {
            mCircleColor = a.getColor(R.styleable.CircleImageView_circleColor, Color.GRAY);
            mCirclePressedColor = a.getColor(R.styleable.CircleImageView_circlePressedColor,
                    Color.LTGRAY);
            // -1 marks an unset attribute. The value is stored in a float, so the check compares
            // against -1f.
            circleStrokeWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_circleStrokeWidth, -1);
            if (circleStrokeWidth == -1f) {
                circleStrokeWidth = DEF_STROKE_WIDTH_DIPS * getResources().getDisplayMetrics().density;
            }
        } finally {
            a.recycle();
        }

        mCirclePaint = new Paint();
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeWidth(circleStrokeWidth);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is painted only through the shader in onDraw. ImageView gets no drawable,
            // so it does not also draw the image as a square.
            setupBitmapPaint(((BitmapDrawable) drawable).getBitmap());
            super.setImageDrawable(null);
            invalidate();
        } else {
            // Drops any earlier shader so onDraw stops drawing the old circular image.
            clearBitmapPaint();
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap never reaches ImageView. It exists only as the shader.
        clearBitmapPaint();
        // A null bitmap clears the image; a shader cannot be built from it.
        if (bm != null) {
            setupBitmapPaint(bm);
        }
        invalidate();
    }

    private void clearBitmapPaint() {
        mBitmap = null;
        mBitmapShader = null;
        if (mBitmapPaint != null) {
            mBitmapPaint.setShader(null);
        }
    }

    private void setupBitmapPaint(Bitmap bitmap) {
        ensureBitmapPaintIsCreated();
        mBitmap = bitmap;
        // Paint.setShader returns the shader it is given, so the field holds the newly built
        // shader.
        mBitmapShader = mBitmapPaint.setShader(createBitmapShader(mBitmap));
        // Before the first layout the width and height are 0. onSizeChanged recomputes this matrix
        // once the real size is known.
        mBitmapShader.setLocalMatrix(getBitmapShaderMatrix(mBitmap, getWidth(), getHeight()));
        mBitmapPaint.setShader(mBitmapShader);
    }

    private void ensureBitmapPaintIsCreated() {
        if (mBitmapPaint == null) {
            mBitmapPaint = new Paint();
            mBitmapPaint.setAntiAlias(true);
        }
    }

    private Shader createBitmapShader(Bitmap bitmap) {
        return new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    private Matrix getBitmapShaderMatrix(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        } else {
            // For example, a 200 px wide view with padding 10 left and 10 right fits the bitmap
            // into 180 px.
            final int availableWidth = width - (getPaddingLeft() + getPaddingRight());
            final int availableHeight = height - (getPaddingTop() + getPaddingBottom());
            // The previous matrix is passed back in on each call. The image fills the box inside
            // the padding.
            mBitmapShaderMatrix = BitmapUtil.scaleToFit(bitmap, availableWidth, availableHeight, mBitmapShaderMatrix);
            // Moves the fitted image by the left and top padding so it sits inside the content
            // box.
            mBitmapShaderMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
            return mBitmapShaderMatrix;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a bitmap shader needs its matrix refitted to the new size.
        if (mBitmapShader != null) {
            mBitmapShader.setLocalMatrix(getBitmapShaderMatrix(mBitmap, getWidth(), getHeight()));
        }

        // The center is the middle of the whole view, whatever the padding is.
        mCenterX = w / 2f;
        mCenterY = h / 2f;
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // Only the width sets the radius. For w=200, a stroke of 4 and padding of 20 across and 10
        // down, max(20,10)/2=10, so the radius is 100-4-10=86. Odd padding rounds down in the
        // integer division, for example 15/2=7.
        mCircleRadius = mCenterX - mCirclePaint.getStrokeWidth()
                - Math.max(horizontalPadding, verticalPadding) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws any non-bitmap drawable that ImageView still holds.
        super.onDraw(canvas);

        if (mBitmapShader != null) {
            // The image circle is drawn first so the ring strokes over its edge.
            canvas.drawCircle(mCenterX, mCenterY, mCircleRadius, mBitmapPaint);
            canvas.drawCircle(mCenterX, mCenterY, mCircleRadius, mCirclePaint);
        } else if (drawCircleIfNoImageIsSet()) {
            canvas.drawCircle(mCenterX, mCenterY, mCircleRadius, mCirclePaint);
        }
    }

    /**
     * Subclasses return true to draw the ring when no bitmap is set.
     */
    protected boolean drawCircleIfNoImageIsSet() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps super's result, but ACTION_DOWN can raise it to true so that the later UP or
        // CANCEL arrives and restores the ring color.
        boolean superOnTouchResult = super.onTouchEvent(event);
        // A disabled view keeps its normal ring color.
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Redraws only when the color really changes.
                    if (mCirclePaint.getColor() != mCirclePressedColor) {
                        mCirclePaint.setColor(mCirclePressedColor);
                        invalidate();
                        superOnTouchResult = true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    if (mCirclePaint.getColor() != mCircleColor) {
                        mCirclePaint.setColor(mCircleColor);
                        invalidate();
                    }
                    break;
            }
        }
        return superOnTouchResult;
    }

    /**
     * These values are set in onSizeChanged and stay 0 until the first layout.
     */
    protected final float getCenterX() {
        return mCenterX;
    }

    protected final float getCenterY() {
        return mCenterY;
    }

    protected final float getCircleRadius() {
        return mCircleRadius;
    }
}
