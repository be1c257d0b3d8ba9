/*
 * Base pager adapter in which each page is a plain View that also serves as its own key object.
 * instantiateItem gets the view from getItem, runs the onViewCreated hook while the view is still
 * detached, adds it to the container and returns it; destroyItem runs onViewDestroy before
 * removing the view.
 */
package com.brilalor.datingapp.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter extends PagerAdapter {

    @Override
    public final View instantiateItem(ViewGroup container, int position) {
        View itemView = getItem(container, position);
        onViewCreated(container, itemView, position);

        container.addView(itemView);

        return itemView;
    }

    protected void onViewCreated(ViewGroup container, View itemView, int position) {
    }

    protected abstract View getItem(ViewGroup collection, int position);

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        onViewDestroy(container, view, position);
        container.removeView(view);
    }

    protected void onViewDestroy(ViewGroup container, View itemView, int position) {
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        // Identity works because instantiateItem returned the view itself as the page's key.
        return view == o;
    }
}
