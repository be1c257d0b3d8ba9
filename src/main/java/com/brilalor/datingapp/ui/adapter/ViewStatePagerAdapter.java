/*
 * Keeps the view hierarchy state of pager pages so a page rebuilt later, or after the host is
 * recreated, comes back as it was. When a page is destroyed its state goes into a session map
 * keyed by view id; when a page is created it is restored from that map first, else from the map
 * handed in by restoreState. saveState first adds the pages still attached, then bundles the whole
 * session map for the pager to persist.
 */
package com.brilalor.datingapp.ui.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter that allows to restore views state.
 */
public abstract class ViewStatePagerAdapter extends ViewPagerAdapter {

    // states that are related to views in ViewPager adapter
    private SparseArray<Parcelable> mSessionState = new SparseArray<>(8);
    // states that were delivered from saved instance state
    private SparseArray<Parcelable> mGivenRestoredState = null;

    private final ViewPager mViewPager;

    public ViewStatePagerAdapter(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    protected final void onViewCreated(ViewGroup container, View page, int position) {
        if (!restoreViewWithSessionState(page)) {
            restoreViewWithGivenState(page);
        }
    }

    @Override
    protected final void onViewDestroy(ViewGroup container, View view, int position) {
        // Runs before ViewPagerAdapter removes the view, saving its state and its children's under
        // their ids; pages need distinct ids, or one page's state overwrites another's.
        view.saveHierarchyState(mSessionState);
    }

    @Override
    public Parcelable saveState() {
        // Attached pages never went through onViewDestroy, so their state is captured here before
        // bundling.
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mViewPager.getChildAt(i);
            child.saveHierarchyState(mSessionState);
        }

        Bundle b = null;
        // With no saved state at all the result is null, and restoreState then does nothing.
        if (mSessionState.size() != 0) {
            b = new Bundle(1);
            b.putSparseParcelableArray("states", mSessionState);
        }

        return b;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle b = (Bundle) state;
            // The class loader is set before reading so Parcelable states of app classes inside
            // the bundle can be unmarshalled.
            b.setClassLoader(loader);

            mGivenRestoredState = b.getSparseParcelableArray("states");
            // The session map is cleared so state from before the restore cannot take precedence
            // over the restored pages.
            mSessionState.clear();
        }
    }

    private boolean restoreViewWithGivenState(View view) {
        boolean restored = false;
        if (mGivenRestoredState != null) {
            // Only the page's own id is checked; a page whose id was never saved is left as
            // created.
            int index = mGivenRestoredState.indexOfKey(view.getId());
            if (index >= 0) {
                view.restoreHierarchyState(mGivenRestoredState);
                restored = true;
            }
        }
        return restored;
    }

    private boolean restoreViewWithSessionState(View view) {
        boolean restored = false;
        int index = mSessionState.indexOfKey(view.getId());
        if (index >= 0) {
            view.restoreHierarchyState(mSessionState);
            restored = true;
        }
        return restored;
    }
}
