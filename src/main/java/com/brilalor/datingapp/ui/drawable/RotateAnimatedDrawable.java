/*
 * Wraps another drawable and draws it rotated about the center of this drawable's bounds, turning
 * it continuously while started. setBounds computes the pivot and shrinks the wrapped drawable to
 * a square that fits the bounds at any angle. start and stop drive a lazily built, endlessly
 * repeating ObjectAnimator that feeds angles through PROPERTY_ROTATION into setRotation. Because
 * setRotation is public, an owner can also set the angle directly without starting the animation.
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
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Property;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class RotateAnimatedDrawable extends Drawable implements Animatable {

    private static final int ANGLE_ANIMATOR_DURATION = 1500;
    private static final Interpolator ANGLE_INTERPOLATOR = new LinearInterpolator();
    /**
     * A compile-time switch: when it is false the debug paint is never created and the bounds
     * outline is not drawn.
     */
    private static final boolean DEBUG_DRAW = false;

    private static final Property<RotateAnimatedDrawable, Float> PROPERTY_ROTATION =
            new Property<RotateAnimatedDrawable, Float>(Float.class, "rotation") {

                @Override
                public Float get(RotateAnimatedDrawable object) {
                    return object.getRotation();
                }

                @Override
                public void set(RotateAnimatedDrawable object, Float value) {
                    object.setRotation(value);
                }

            };

    private final Drawable mSrc;
    private ObjectAnimator mAngleAnimator;
    private Paint mDebugDrawPaint;
    private float mPivotX;
    private float mPivotY;
    private float mCurrentRotation;
    /**
     * Kept here so getAlpha can report it, while the value itself is forwarded to the source
     * drawable.
     */
    private int mAlpha;
    /**
     * This class's own running flag, set and cleared by start and stop rather than read from the
     * animator.
     */
    private boolean mIsRunning;

    public RotateAnimatedDrawable(Resources res, int drawableRes) {
        this(res.getDrawable(drawableRes));
    }

    public RotateAnimatedDrawable(@NonNull Drawable toRotate) {
        mSrc = toRotate;
        // Pushes full opacity into both the source and mAlpha, so getAlpha has a value from the
        // start.
        setAlpha(255);
        setupDebugPaint();
    }

    private void setupDebugPaint() {
        if (DEBUG_DRAW) {
            mDebugDrawPaint = new Paint();
            mDebugDrawPaint.setColor(Color.RED);
            mDebugDrawPaint.setStyle(Paint.Style.STROKE);
            mDebugDrawPaint.setStrokeWidth(5f);
        }
    }

    private void setupAnimations() {
        if (mAngleAnimator == null) {
            // The 360f target is only a starting value; start replaces the values before every
            // run.
            mAngleAnimator = ObjectAnimator.ofFloat(this, PROPERTY_ROTATION, 360f);
            mAngleAnimator.setInterpolator(ANGLE_INTERPOLATOR);
            mAngleAnimator.setDuration(ANGLE_ANIMATOR_DURATION);
            mAngleAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAngleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
    }

    public float getRotation() {
        return mCurrentRotation;
    }

    public void setRotation(float rotation) {
        mCurrentRotation = rotation;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The save and restore keep the rotation from affecting anything drawn on the canvas
        // afterwards.
        int saveCount = canvas.save();
        canvas.rotate(mCurrentRotation, mPivotX, mPivotY);
        mSrc.draw(canvas);
        canvas.restoreToCount(saveCount);

        if (DEBUG_DRAW) {
            canvas.drawRect(getBounds(), mDebugDrawPaint);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // calculate pivot
        Rect rect = getBounds();
        int currentWidth = rect.width();
        int currentHeight = rect.height();
        mPivotX = rect.centerX();
        mPivotY = rect.centerY();

        // calculate src bounds
        double size = Math.min(currentWidth, currentHeight);
        // This is the side of a square inscribed in a circle whose diameter is the shorter bound,
        // so the square's corners stay inside the bounds at every angle. For 60x60 bounds at
        // (20,0), size is 42.43, (int)(60-42.43) is 17, and 17/2 is 8, giving source bounds
        // (28,8,72,52).
        size = Math.sqrt(Math.pow(size, 2) / 2f);
        int horizontal = (int) (currentWidth - size) / 2;
        int vertical = (int) (currentHeight - size) / 2;
        mSrc.setBounds(left + horizontal, top + vertical, right - horizontal, bottom - vertical);
    }

    @Override
    public void start() {
        if (!isRunning()) {
            mIsRunning = true;
            setupAnimations();
            // Continues from the current angle: a stop at 90 resumes as 90 to 450, and each
            // restart jumps back to the same visible angle.
            mAngleAnimator.setFloatValues(mCurrentRotation, mCurrentRotation + 360f);
            mAngleAnimator.start();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            mIsRunning = false;
            mAngleAnimator.cancel();
            invalidateSelf();
        }
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mSrc.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mSrc.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
