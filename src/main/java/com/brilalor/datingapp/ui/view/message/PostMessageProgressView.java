/*
 * Animates around sending a message. A progress container slides down from above, an overlay fades
 * in, and a status image and progress drawable show sending, then success or failure. Both slides
 * share one translation animator, which is cancelled and reconfigured before each use, and each
 * slide adds a listener that removes itself in its end step. onSendMessage comes before
 * onSendMessageCompleted or onSendMessageFailed. The exit slide waits for the result animation
 * plus a fade before it moves.
 */
package com.brilalor.datingapp.ui.view.message;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.drawable.PostMessageProgressDrawable;
import com.brilalor.datingapp.utils.UIUtil;

public class PostMessageProgressView extends FrameLayout {
    /**
     * These levels select the status image in the level-list drawable taken from mStatus.
     */
    private static final int LEVEL_SENDING = 0;
    private static final int LEVEL_COMPLETED = 1;
    private static final int LEVEL_FAILED = 2;

    private static final int DURATION_ANIM_FADE = 350;
    private static final int DURATION_ANIM_TRANSLATE = 250;

    /**
     * Set after the first layout, once the container's height is known and the container has been
     * hidden above.
     */
    private boolean mFirstLayoutDone;

    @InjectView(R.id.v_post_overlay)
    protected View mOverlay;

    @InjectView(R.id.v_post_progress)
    protected View mProgress;

    @InjectView(R.id.ll_post_progress_container)
    protected View mProgressContainer;

    @InjectView(R.id.iv_post_status)
    protected ImageView mStatus;

    private PostMessageProgressDrawable mProgressDrawable;
    private LevelListDrawable mStatusDrawable;

    private ObjectAnimator mTranslateAnimator;
    private ObjectAnimator mOverlayAnimator;

    private ProgressAnimationListener mAnimationListener;

    public PostMessageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_post_message_progress, this);
        ButterKnife.inject(this);

        mProgressDrawable = new PostMessageProgressDrawable(getResources());
        UIUtil.setBackgroundDrawable(mProgress, mProgressDrawable);

        // Expects the layout to give mStatus a level-list drawable; any other drawable fails this
        // cast.
        mStatusDrawable = (LevelListDrawable) mStatus.getDrawable();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling runs each attached listener's end step through onAnimationCancel, which
        // leaves the drawables in their end state.
        if (mTranslateAnimator != null && mTranslateAnimator.isRunning())
            mTranslateAnimator.cancel();

        if (mOverlayAnimator != null && mOverlayAnimator.isRunning())
            mOverlayAnimator.cancel();
    }

    public void setAnimationListener(ProgressAnimationListener l) {
        mAnimationListener = l;
    }

    public void onSendMessage() {
        // A target of 0 slides the container from its hidden offset to its laid-out position.
        cancelAndSetupTranslationAnimation(0);

        mTranslateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay fades in and becomes clickable as soon as the slide begins.
                animateOverlayTo(1, true);

                if (mAnimationListener != null)
                    mAnimationListener.onProgressEnterAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing itself keeps this step from running on the next slide, which reuses the
                // same animator.
                mTranslateAnimator.removeListener(this);
                mProgressDrawable.onSendMessage();
                updateStatusDrawableLevel(LEVEL_SENDING, true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mTranslateAnimator.start();
    }

    public void onSendMessageFailed() {
        hideProgress(false);
    }

    public void onSendMessageCompleted() {
        hideProgress(true);
    }

    /**
     * Slides the container back up by its height after the result has shown. Example: on success
     * the delay is DURATION_ON_COMPLETED plus 350 ms for the status fade, and the slide itself
     * takes 250 ms.
     */
    private void hideProgress(boolean success) {
        final int duration;
        final int level;

        // Cancelling a running enter slide runs its end step, which sets the sending level and
        // progress, so it comes before the result is shown.
        cancelAndSetupTranslationAnimation(-mProgressContainer.getHeight());

        if (success) {
            duration = PostMessageProgressDrawable.DURATION_ON_COMPLETED;
            level = LEVEL_COMPLETED;
            mProgressDrawable.onSendMessageCompleted();
        } else {
            duration = PostMessageProgressDrawable.DURATION_ON_FAILED;
            level = LEVEL_FAILED;
            mProgressDrawable.onSendMessageFailed();
        }

        updateStatusDrawableLevel(level, true);

        // Setup reset the start delay to 0, so the delay has to be set after it.
        mTranslateAnimator.setStartDelay(duration + DURATION_ANIM_FADE);
        mTranslateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay fades out and stops taking clicks as the exit slide starts.
                animateOverlayTo(0, false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets without fading, so the next send starts from the sending level at once.
                mProgressDrawable.reset();
                updateStatusDrawableLevel(LEVEL_SENDING, false);

                mTranslateAnimator.removeListener(this);

                if (mAnimationListener != null)
                    mAnimationListener.onProgressExitAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mTranslateAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!mFirstLayoutDone) {
            // Hides the container above its own top edge. Later translations animate between this
            // offset and 0.
            mProgressContainer.setTranslationY(-mProgressContainer.getHeight());
            mFirstLayoutDone = true;
        }
    }

    /**
     * Creates the animator once, cancels it if it is running, then resets the delay, duration and
     * target. With a single float value the animator starts from the property's current value, so
     * a slide cut off midway continues from where it stopped.
     */
    private void cancelAndSetupTranslationAnimation(float endValue) {
        if (mTranslateAnimator == null) {
            mTranslateAnimator = ObjectAnimator.ofFloat(mProgressContainer, View.TRANSLATION_Y, endValue);
        } else if (mTranslateAnimator.isRunning()) {
            mTranslateAnimator.cancel();
        }

        mTranslateAnimator.setStartDelay(0);
        mTranslateAnimator.setDuration(DURATION_ANIM_TRANSLATE);
        mTranslateAnimator.setFloatValues(endValue);
    }

    private void updateStatusDrawableLevel(int level, boolean animate) {
        // The fade durations are set before the level changes so the switch between images
        // cross-fades. jumpToCurrentState skips that fade.
        mStatusDrawable.setEnterFadeDuration(DURATION_ANIM_FADE);
        mStatusDrawable.setExitFadeDuration(DURATION_ANIM_FADE);

        mStatusDrawable.setLevel(level);

        if (!animate)
            mStatusDrawable.jumpToCurrentState();
    }

    /**
     * Reuses one alpha animator the same way as the translation animator, starting each time from
     * the overlay's current alpha.
     */
    private void animateOverlayTo(float alpha, boolean enableTouches) {
        if (mOverlayAnimator == null) {
            mOverlayAnimator = ObjectAnimator.ofFloat(mOverlay, View.ALPHA, alpha);
        } else if (mOverlayAnimator.isRunning()) {
            mOverlayAnimator.cancel();
        }

        mOverlayAnimator.setDuration(DURATION_ANIM_FADE);
        mOverlayAnimator.setFloatValues(alpha);
        mOverlayAnimator.start();

        mOverlay.setClickable(enableTouches);
    }

    public interface ProgressAnimationListener {
        void onProgressEnterAnimationStarted();

        void onProgressExitAnimationFinished();
    }
}
