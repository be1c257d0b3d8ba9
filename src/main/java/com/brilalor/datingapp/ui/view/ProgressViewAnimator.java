package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.brilalor.datingapp.R;

/**
 * Creates an Animated change between Views (e.g. between an empty view and
 * a content view).
 */
public class ProgressViewAnimator extends ViewAnimator {

    /**
     * Animator content view ID.
     */
    public static final int ANIMATOR_CONTENT_ID = R.id.animator_content;

    /**
     * Animator progress view ID.
     */
    public static final int ANIMATOR_PROGRESS_ID = R.id.animator_progress;

    /**
     * Animator secondary view ID.
     */
    public static final int ANIMATOR_SECONDARY_ID = R.id.animator_secondary;

    private Animation mAnimIn;
    private Animation mAnimOut;

    /**
     * Content view ID.
     */
    protected int mContentViewId;

    /**
     * Progress view ID.
     */
    protected int mProgressViewId;

    /**
     * Secondary view ID.
     */
    protected int mSecondaryViewId;

    /**
     * Creates a progress view animator with the given context and attributes.
     *
     * @param context the context.
     * @param attrs   the attribute set.
     */
    public ProgressViewAnimator(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressViewAnimator, 0, 0);
        // Indices must match the entry order in the ProgressViewAnimator styleable: 1 is content,
        // 0 is progress, 2 is secondary. A missing attribute falls back to the default ID.
        mContentViewId = a.getResourceId(R.styleable.ProgressViewAnimator_animatorContent, ANIMATOR_CONTENT_ID);
        mProgressViewId = a.getResourceId(R.styleable.ProgressViewAnimator_animatorProgress, ANIMATOR_PROGRESS_ID);
        mSecondaryViewId = a.getResourceId(R.styleable.ProgressViewAnimator_animatorSecondary, ANIMATOR_SECONDARY_ID);
        a.recycle();

        // Default fade transitions. The NoAnim methods clear these only for the duration of one
        // switch.
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    /**
     * Sets the content view ID.
     *
     * @param contentViewId the content view ID.
     */
    public void setAnimatorContentViewId(final int contentViewId) {
        // Only changes which child is targeted. The displayed child stays the same until the next
        // show call.
        mContentViewId = contentViewId;
    }

    /**
     * Sets the progress view ID.
     *
     * @param progressViewId the progress view ID.
     */
    public void setAnimatorProgressViewId(final int progressViewId) {
        mProgressViewId = progressViewId;
    }

    /**
     * Sets the secondary view ID.
     *
     * @param secondaryViewId the secondary view ID.
     */
    public void setAnimatorSecondaryViewId(final int secondaryViewId) {
        mSecondaryViewId = secondaryViewId;
    }

    /**
     * Each save must be followed by restoreAnimations before the next save. Otherwise the cleared
     * null animations are saved and the fades are lost for good.
     */
    private void saveAndClearAnimations() {
        mAnimIn = getInAnimation();
        mAnimOut = getOutAnimation();

        setInAnimation(null);
        setOutAnimation(null);
    }

    private void restoreAnimations() {
        setInAnimation(mAnimIn);
        setOutAnimation(mAnimOut);
    }

    /**
     * Shows the progress view with no animation.
     */
    public final void showProgressViewNoAnim() {
        // The order matters: clear, switch, then restore, so only this one switch skips the
        // animation.
        saveAndClearAnimations();
        showProgressView();
        restoreAnimations();
    }

    /**
     * Sets the progress view as the main view (e.g. displays the progress view).
     */
    public void showProgressView() {
        displayView(mProgressViewId);
    }

    /**
     * Shows the content view with no animation.
     */
    public final void showContentViewNoAnim() {
        saveAndClearAnimations();
        showContentView();
        restoreAnimations();
    }

    /**
     * Sets the content view as the main view (e.g. displays the content view).
     */
    public void showContentView() {
        displayView(mContentViewId);
    }

    /**
     * Shows the secondary view with no animation.
     */
    public final void showSecondaryViewNoAnim() {
        saveAndClearAnimations();
        showSecondaryView();
        restoreAnimations();
    }

    /**
     * Sets the secondary view as the main view.
     */
    public void showSecondaryView() {
        displayView(mSecondaryViewId);
    }

    /**
     * Gets whether the progress view is currently shown.
     *
     * @return true or false.
     */
    public boolean isProgressShown() {
        return isViewShown(mProgressViewId);
    }

    /**
     * Gets whether the content view is currently shown.
     *
     * @return true or false.
     */
    public boolean isContentShown() {
        return isViewShown(mContentViewId);
    }

    /**
     * Gets whether the secondary view is currently shown.
     *
     * @return true or false.
     */
    public boolean isSecondaryViewShown() {
        return isViewShown(mSecondaryViewId);
    }

    /**
     * Gets whether the view with the given ID is currently shown.
     *
     * @param viewId the view ID.
     * @return true or false.
     */
    public boolean isViewShown(final int viewId) {
        return getDisplayedViewId() == viewId;
    }

    /**
     * Displays the view with the given ID.
     *
     * @param id the view ID.
     */
    public void displayView(final int id) {
        // If the view is already shown, nothing happens. If no child has the ID, the displayed
        // child stays as it is.
        if (getDisplayedViewId() != id) {
            int count = getChildCount();
            for (int index = 0; index < count; index++) {
                // The first child with a matching ID wins. Later children with the same ID can
                // never be shown.
                if (getChildAt(index).getId() == id) {
                    setDisplayedChild(index);
                    break;
                }
            }
        }
    }

    private int getDisplayedViewId() {
        // Needs at least one child. With none, getChildAt returns null.
        return getChildAt(getDisplayedChild()).getId();
    }
}
