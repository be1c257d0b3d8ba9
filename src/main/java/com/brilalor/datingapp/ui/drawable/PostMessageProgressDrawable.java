/*
 * Draws a horizontal progress bar for a message being sent: an outline of the bounds plus a fill
 * whose width follows a progress fraction. The three onSendMessage methods retarget one reusable
 * ObjectAnimator, which writes the fraction through PROPERTY_PROGRESS into setProgress, and each
 * write triggers a redraw. Sending eases the bar from its current value to halfway; failure then
 * drains it to zero, and completion fills it to one. reset jumps to zero without touching the
 * animator.
 */
package com.brilalor.datingapp.ui.drawable;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.brilalor.datingapp.R;

public class PostMessageProgressDrawable extends Drawable {

    public static final int DURATION_ON_SEND = 1200;
    public static final int DURATION_ON_FAILED = 450;
    public static final int DURATION_ON_COMPLETED = 650;
    private static final int STROKE_WIDTH_DIPS = 2;
    private static final Interpolator INTERPOLATOR_ON_SEND = new DecelerateInterpolator();
    private static final Interpolator INTERPOLATOR_ON_FAIL = new AccelerateDecelerateInterpolator();
    private static final Interpolator INTERPOLATOR_ON_COMPLETE = INTERPOLATOR_ON_FAIL;

    /**
     * Lets the animator read and write the private progress accessors directly instead of looking
     * them up by name.
     */
    private static final Property<PostMessageProgressDrawable, Float> PROPERTY_PROGRESS =
            new Property<PostMessageProgressDrawable, Float>(Float.class, "progress") {

                @Override
                public Float get(PostMessageProgressDrawable object) {
                    return object.getProgress();
                }

                @Override
                public void set(PostMessageProgressDrawable object, Float value) {
                    object.setProgress(value);
                }

            };

    private final Paint mStrokePaint;
    private final Paint mProgressPaint;
    private float mProgress = 0f;
    private ObjectAnimator mProgressAnimator;

    public PostMessageProgressDrawable(Resources res) {
        int progressColor = res.getColor(R.color.post_message_progress);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(progressColor);
        mProgressPaint.setStyle(Paint.Style.FILL);

        mStrokePaint = new Paint();
        mStrokePaint.setColor(progressColor);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        // Converts the dp constant to pixels, so density 3 gives a 6 px outline.
        float strokeWidth = res.getDisplayMetrics().density * STROKE_WIDTH_DIPS;
        mStrokePaint.setStrokeWidth(strokeWidth);
    }

    private void setProgress(float percentage) {
        mProgress = percentage;
        invalidateSelf();
    }

    private float getProgress() {
        return mProgress;
    }

    public void reset() {
        mProgress = 0f;
        invalidateSelf();
    }

    public void onSendMessage() {
        startProgressAnimation(DURATION_ON_SEND, INTERPOLATOR_ON_SEND, getProgress(), 0.5f);
    }

    public void onSendMessageFailed() {
        // With a single value the animator takes its start value from getProgress when it starts,
        // so the bar shrinks from wherever the send animation left it.
        startProgressAnimation(DURATION_ON_FAILED, INTERPOLATOR_ON_FAIL, 0f);
    }

    public void onSendMessageCompleted() {
        startProgressAnimation(DURATION_ON_COMPLETED, INTERPOLATOR_ON_COMPLETE, 1f);
    }

    /**
     * The animator is built on the first call and reused afterwards. Cancelling before retargeting
     * leaves mProgress at its current value, so the next animation continues from there instead of
     * jumping.
     */
    private void startProgressAnimation(int duration, Interpolator interpolator, float... values) {
        if (mProgressAnimator == null) {
            mProgressAnimator = ObjectAnimator.ofFloat(this, PROPERTY_PROGRESS, values);
        }

        // cancel animation if it is running
        if (mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }

        mProgressAnimator.setFloatValues(values);
        mProgressAnimator.setDuration(duration);
        mProgressAnimator.setInterpolator(interpolator);
        mProgressAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect destBounds = getBounds();
        canvas.drawRect(destBounds, mStrokePaint);
        // The fill runs from x 0 to right times progress; for example, right 200 at progress 0.5
        // fills 100 px.
        canvas.drawRect(0, 0, destBounds.right * mProgress, destBounds.bottom, mProgressPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mStrokePaint.setAlpha(alpha);
        mProgressPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mStrokePaint.setColorFilter(cf);
        mProgressPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
