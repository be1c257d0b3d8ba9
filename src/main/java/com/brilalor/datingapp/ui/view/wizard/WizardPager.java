/*
 * A view pager locked to its own inner adapter. The adapter gets every page from a
 * WizardPageFactory, attaches the factory's controls and the pager itself as animation listener to
 * each page, and returns the page view. Page animation events pass through the pager to an
 * optional outer listener. setWizardPageFactory must be called before the pager is attached to a
 * window, or attaching throws; setting any other adapter also throws.
 */
package com.brilalor.datingapp.ui.view.wizard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.datingapp.ui.adapter.ViewStatePagerAdapter;
import com.brilalor.datingapp.ui.view.CirclePageIndicator;

/**
 * Wizard pager keeps track of the current visible page and controller
 */
public class WizardPager extends ViewPager implements CirclePageIndicator.AdapterWrapper,
        WizardPageAnimationListener {
    /**
     * Null until a factory is set, in which case getPagesCount reports 0.
     */
    private Adapter mAdapter;
    private WizardPagerControls mControls;
    private WizardPageAnimationListener mAnimListener;

    public WizardPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Each call builds a new adapter, so all pages come from the new factory.
     */
    public void setWizardPageFactory(WizardPageFactory factory) {
        mControls = factory.getWizardPagerControls();
        mAdapter = new Adapter(factory);
        setAdapter(mAdapter);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Adapter is a private class, so only setWizardPageFactory can pass this check; null is
        // rejected too.
        if (!(adapter instanceof Adapter)) {
            throw new IllegalArgumentException("Cannot modify adapter.");
        }
        super.setAdapter(adapter);
    }

    public void setPageAnimationListener(WizardPageAnimationListener listener) {
        mAnimListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Edit mode is the layout preview, where no factory has been set, so the check is skipped
        // there.
        if (mControls == null && !isInEditMode()) {
            throw new IllegalStateException("Cannot attach adapter without WizardControls");
        }
    }

    @Override
    public void onPageAnimationStart(WizardPage page, long duration) {
        if (mAnimListener != null) {
            mAnimListener.onPageAnimationStart(page, duration);
        }
    }

    @Override
    public void onPageAnimationEnd(WizardPage page) {
        if (mAnimListener != null) {
            mAnimListener.onPageAnimationEnd(page);
        }
    }

    @Override
    public int getPagesCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    public int getCorrectedPosition(int position) {
        //No need to correct index.
        return position;
    }

    /**
     * Creates each page on request; the pager itself is passed to the base adapter and registered
     * as every page's animation listener.
     */
    private class Adapter extends ViewStatePagerAdapter {
        private final WizardPageFactory mFactory;

        public Adapter(WizardPageFactory factory) {
            super(WizardPager.this);
            mFactory = factory;
        }

        @Override
        protected View getItem(ViewGroup container, int position) {
            final WizardPage page = mFactory.createPage(container.getContext(), position);
            mFactory.setWizardPagerControlsOn(page);
            // Passing the pager instead of mAnimListener lets the outer listener be set or
            // replaced later, since events are forwarded when they arrive.
            mFactory.setPageAnimationListenerOn(page, WizardPager.this);
            return page.getPageView();
        }

        @Override
        public int getCount() {
            return mFactory.getPageCount();
        }
    }
}
