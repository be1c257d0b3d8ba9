/*
 * Shows either the logo page or the get-started page of the wizard, depending on the layout it
 * inflates, and forwards browse and sign-in taps to the wizard controls. On its first draw it
 * fades in the logo and slides the app info up while fading it in. When the controls allow
 * sign-in, it also brings in the button container after a delay, reporting start and end to the
 * animation listener. Drawing is enabled only for the logo layout, and it is turned off again by
 * the first draw and by state restore, since onDraw is what starts the animation. Controls and
 * listener should be set before the first draw, because the animation reads them then.
 */
package com.brilalor.datingapp.ui.view.wizard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.utils.SimpleAnimatorListener;

/**
 * Layout responsible for signin page.
 * <p/>
 * - animates logo, app info and other elements as it becomes visible
 * - signs in/browses when user taps respective buttons
 */
class SignInPageView extends ScrollView implements AnimatedPage,
        ControlsAwarePage, PageWithPosition {
    /**
     * In milliseconds: the buttons start at 1250 ms and end at 1800 ms with the 550 ms duration,
     * after the 1000 ms logo and info animations are done.
     */
    private static final int ANIM_BUTTONS_DELAY = 1250;
    private static final int ANIM_BUTTONS_DURATION = 550;
    private static final int ANIM_TOP_DURATION = 1_000;
    /**
     * The constructor takes one of these two layouts; only the logo layout enables drawing and
     * gets a view id.
     */
    public static final int PAGE_LAYOUT_LOGO = R.layout.wizard_logo;
    public static final int PAGE_LAYOUT_GET_STARTED = R.layout.wizard_get_started;
    /**
     * These are left null when the inflated layout has no such id. The show animation reads all
     * three without checks, so any layout that gets drawn must contain them.
     */
    @InjectView(R.id.iv_wizard_logo) @Optional protected View mLogoView;
    @InjectView(R.id.iv_wizard_appname) @Optional protected View mAppInfoView;
    @InjectView(R.id.ll_wizard_buttons_container) @Optional protected View mButtonsContainer;

    /**
     * Null until the factory hands it over; the click handlers and the animation check for null.
     */
    private WizardPagerControls mPagerControls;
    private int mPagePosition;
    private WizardPageAnimationListener mPageAnimationListener;

    public SignInPageView(Context context, @PageLayout int pageLayout) {
        super(context);
        // Stretches the content to the scroll view's height, so short pages still fill the screen.
        setFillViewport(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        LayoutInflater.from(context).inflate(pageLayout, this);
        // Injection must follow inflation, because the views are looked up in the inflated
        // hierarchy.
        ButterKnife.inject(this);
        boolean isLogoPage = pageLayout == PAGE_LAYOUT_LOGO;
        // Only the logo page needs onDraw, which starts the show animation; other layouts skip
        // drawing.
        setWillNotDraw(!isLogoPage);
        if (isLogoPage) {
            // An id lets the framework save and restore this view's state, which is how
            // onRestoreInstanceState below gets called.
            setId(R.id.wizard_page_sigin);
        }
    }

    @NonNull
    @Override
    public View getPageView() {
        return this;
    }

    @Override
    public int getPosition() {
        return mPagePosition;
    }

    @Override
    public void setPosition(int position) {
        mPagePosition = position;
    }

    @OnClick(R.id.bt_wizard_browse)
    protected void onBrowseClicked() {
        if (mPagerControls != null) {
            mPagerControls.onBrowseSelected();
        }
    }

    @OnClick(R.id.bt_wizard_signin)
    protected void onSignInClicked() {
        if (mPagerControls != null) {
            mPagerControls.onSignInSelected();
        }
    }

    /**
     * Hides the buttons at once when sign-in is not offered. They stay at zero alpha, because
     * animateShow also leaves them out of the animation.
     */
    @Override
    public void setWizardPagerControls(@NonNull WizardPagerControls pagerControls) {
        mPagerControls = pagerControls;
        if (!pagerControls.canDisplaySignInOption()) {
            hideButtonsContainer();
        }
    }

    @Override
    public void setPageAnimationListener(@NonNull WizardPageAnimationListener pageAnimationListener) {
        mPageAnimationListener = pageAnimationListener;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Don't animate.
        setWillNotDraw(true);
    }

    /**
     * By the first draw the views are laid out, so the getY and getHeight values used for the
     * slide offsets are real.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        animateShow();
        super.onDraw(canvas);
        //Re/draw once.
        setWillNotDraw(true);
    }

    /**
     * Buttons are hidden first so they do not show before their delayed start. The listener is
     * told the 1000 ms top duration, even when the buttons make the whole set run to 1800 ms.
     */
    private void animateShow() {
        hideButtonsContainer();
        if (mPageAnimationListener != null) {
            mPageAnimationListener.onPageAnimationStart(this, ANIM_TOP_DURATION);
        }
        final ObjectAnimator logoInAnimator =
                createLogoInAnimation().setDuration(ANIM_TOP_DURATION),
                infoInAnimator = createAppInfoInAnimation().setDuration(ANIM_TOP_DURATION);
        final AnimatorSet showAnimator = new AnimatorSet();
        // Without controls, or when sign-in is not allowed, the buttons keep the zero alpha set
        // above.
        if (mPagerControls != null && mPagerControls.canDisplaySignInOption()) {
            final ObjectAnimator buttonsInAnimator =
                    createButtonsInAnimation().setDuration(ANIM_BUTTONS_DURATION);
            buttonsInAnimator.setStartDelay(ANIM_BUTTONS_DELAY);
            showAnimator.playTogether(logoInAnimator, infoInAnimator, buttonsInAnimator);
        } else {
            showAnimator.playTogether(logoInAnimator, infoInAnimator);
        }
        // The set ends only after every child animation, including the delayed buttons, has
        // finished.
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mPageAnimationListener != null) {
                    mPageAnimationListener.onPageAnimationEnd(SignInPageView.this);
                }
            }
        });
        // Set on the AnimatorSet, the interpolator is applied to each child animation.
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.start();

    }

    /**
     * Alpha 0 hides the container without changing layout, so its Y stays valid for the slide-in;
     * the buttons still receive taps while invisible.
     */
    private void hideButtonsContainer() {
        mButtonsContainer.setAlpha(0f);
    }

    private ObjectAnimator createLogoInAnimation() {
        return ObjectAnimator.ofFloat(mLogoView, View.ALPHA, 0f, 1f);
    }

    /**
     * Example: a view at y=400 with height 200 starts at 400+130=530 and rises to 400. Its alpha
     * goes from -0.15 to 1, reaching 0 at about 13% of the progress (0.15/1.15).
     */
    private ObjectAnimator createAppInfoInAnimation() {
        final View appInfoView = mAppInfoView;
        return animTranslateWithAlpha(appInfoView, -0.15f, appInfoView.getY() + appInfoView.getHeight() * 0.65f, appInfoView.getY());
    }

    /**
     * Same pattern with a rise of 30% of the height and alpha from -0.3, which reaches 0 at about
     * 23% of the progress (0.3/1.3).
     */
    private ObjectAnimator createButtonsInAnimation() {
        final View buttonsContainer = mButtonsContainer;
        return animTranslateWithAlpha(buttonsContainer, -0.3f, buttonsContainer.getY() + buttonsContainer.getHeight() * 0.3f, buttonsContainer.getY());
    }

    /**
     * Both properties share one animator, so alpha and Y keep the same timing. View.Y is an
     * absolute position, which is why the callers derive yFrom and yTo from getY.
     */
    private ObjectAnimator animTranslateWithAlpha(final View view, final float alphaFrom, final float yFrom, final float yTo) {
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, alphaFrom, 1f);
        final PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat(View.Y, yFrom, yTo);
        return ObjectAnimator.ofPropertyValuesHolder(view, alpha, translateY);
    }

    /**
     * Restricts the constructor's layout argument to the two supported layouts for lint checks.
     */
    @IntDef({PAGE_LAYOUT_LOGO, PAGE_LAYOUT_GET_STARTED})
    public @interface PageLayout {
    }
}
