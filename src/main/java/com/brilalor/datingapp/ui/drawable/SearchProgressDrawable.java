/*
 * Draws a loading indicator in which a circle with an icon at its center bobs up and down over a
 * flat oval shadow, turning as it moves. One endlessly repeating ObjectAnimator sweeps progress
 * from 1 to 0 and back. setProgress converts each step into a vertical offset and into extra
 * rotation, which it hands to an embedded RotateAnimatedDrawable whose own animator is never
 * started here. setBounds must run before draw, because it sizes the circle, the icon and the
 * shadow and creates the shadow rectangle.
 */
package com.brilalor.datingapp.ui.drawable;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.brilalor.datingapp.R;

public class SearchProgressDrawable extends Drawable implements Animatable {

    private static final Interpolator PROGRESS_INTERPOLATOR = new LinearInterpolator();
    private static final int PROGRESS_ANIMATOR_DURATION = 1500;
    private static final int SHADOW_COLOR = Color.parseColor("#dedede");
    /**
     * This is a multiple of 360 (24 turns), so subtracting it leaves the drawn angle unchanged.
     */
    private static final float RESET_ON_ROTATION = 8640f;
    private static final Property<SearchProgressDrawable, Float> PROPERTY_PROGRESS =
            new Property<SearchProgressDrawable, Float>(Float.class, "progress") {

                @Override
                public Float get(SearchProgressDrawable object) {
                    return object.getProgress();
                }

                @Override
                public void set(SearchProgressDrawable object, Float value) {
                    object.setProgress(value);
                }

            };

    private ObjectAnimator mProgressAnimator;
    private RotateAnimatedDrawable mRotateDrawable;
    private Drawable mCenterIconDrawable;
    private Paint mShadowPaint;
    private RectF mShadowRect;
    private boolean mIsRunning;
    private float mRotation;
    private float mPreviousProgress;
    private float mProgress;
    private float mCurrentTranslateY;
    private float mMaxTranslateY;

    public SearchProgressDrawable(Resources resources) {
        mRotateDrawable = new RotateAnimatedDrawable(resources, R.drawable.img_allloading_circle);
        mCenterIconDrawable = resources.getDrawable(R.drawable.img_allloading_center);
        mShadowPaint = new Paint();
        mShadowPaint.setColor(SHADOW_COLOR);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setAntiAlias(true);
    }

    private void setProgress(float progress) {
        mProgress = progress;
        // Rotation grows by the distance travelled, not the direction. Each 1-to-0 or 0-to-1 sweep
        // adds 500 degrees, so the circle keeps turning the same way while it rises and falls.
        mRotation += Math.abs(mPreviousProgress - progress) * 500;
        mRotateDrawable.setRotation(mRotation);
        // Progress 1 puts the circle at the bottom of the bounds, and progress 0 puts it at the
        // top.
        mCurrentTranslateY = mMaxTranslateY * progress;
        mPreviousProgress = progress;

        // keep the accumulated rotation bounded
        if (mRotation > RESET_ON_ROTATION) {
            mRotation -= RESET_ON_ROTATION;
        }

        invalidateSelf();
    }

    private float getProgress() {
        return mProgress;
    }

    @Override
    public void draw(Canvas canvas) {
        // draw shadow
        canvas.drawOval(mShadowRect, mShadowPaint);

        // draw progress and center
        int checkPoint = canvas.save();
        // The shadow is drawn before the translate so it stays on the ground while the icon and
        // circle move together.
        canvas.translate(0f, mCurrentTranslateY);
        mCenterIconDrawable.draw(canvas);
        mRotateDrawable.draw(canvas);
        canvas.restoreToCount(checkPoint);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // compute drawable size (60% of height)
        Rect rect = getBounds();
        int height = rect.height();
        int width = rect.width();
        // For example, 100x100 bounds give drawableSize 60, mMaxTranslateY 40 and paddingLeft 20,
        // so the circle sits at (20,0,80,60). The icon is 18 px at (41,21,59,39), and the shadow
        // spans x 35 to 65, 6 px tall, ending at bottom.
        int drawableSize = (int) (height * 0.6);

        // check over size
        if (width < drawableSize) {
            // Thrown when the bounds are narrower than 60% of their height, since the circle would
            // not fit across.
            throw new IllegalStateException("Width smaller that computed drawable size.");
        }

        // max possible translate Y
        mMaxTranslateY = height - drawableSize;

        // compute circle padding left
        int paddingLeft = (int) ((width - drawableSize) / 2f);

        // set circle bounds
        mRotateDrawable.setBounds(paddingLeft, 0, paddingLeft + drawableSize, drawableSize);

        // compute center drawable size (30% circle size)
        int centerIconSize = (int) (drawableSize * 0.3f);
        int centerIconPadd = (int) ((drawableSize - centerIconSize) / 2f);
        int centerIconPaddLeft = paddingLeft + centerIconPadd;
        mCenterIconDrawable.setBounds(centerIconPaddLeft, centerIconPadd,
                centerIconPaddLeft + centerIconSize, centerIconPadd + centerIconSize);

        // shadow bounds
        mShadowRect = new RectF();
        float shadowHeight = drawableSize * 0.1f;
        float shadowWidth = drawableSize * 0.5f;
        float shadowLeft = paddingLeft + (drawableSize - shadowWidth) / 2f;
        mShadowRect.set(shadowLeft, bottom - shadowHeight, shadowLeft + shadowWidth, bottom);
    }

    @Override
    public void start() {
        if (!isRunning()) {
            mIsRunning = true;
            setupAnimations();
            mProgressAnimator.start();
            invalidateSelf();
        }
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    private void setupAnimations() {
        if (mProgressAnimator == null) {
            // Repeat mode REVERSE makes each cycle run linearly from 1 to 0 and then from 0 to 1,
            // taking 1500 ms per direction.
            mProgressAnimator = ObjectAnimator.ofFloat(this, PROPERTY_PROGRESS, 1f, 0f);
            mProgressAnimator.setInterpolator(PROGRESS_INTERPOLATOR);
            mProgressAnimator.setDuration(PROGRESS_ANIMATOR_DURATION);
            mProgressAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mProgressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            mIsRunning = false;
            // Cancelling freezes the circle at its current height and angle until the next start.
            mProgressAnimator.cancel();
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mCenterIconDrawable.setAlpha(alpha);
        // Alpha is forwarded to both child drawables and the shadow paint, whereas the color
        // filter below leaves the shadow unchanged.
        mRotateDrawable.setAlpha(alpha);
        mShadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mCenterIconDrawable.setColorFilter(cf);
        mRotateDrawable.setColorFilter(cf);
    }
}
