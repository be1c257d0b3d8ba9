// Stand-in for MoPub's MoPubAdAdapter, an ad service: a plain stand-in; no ad is ever loaded, so
// it shows exactly the wrapped adapter's items and passes on its data changes.
package com.mopub.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Unlike MoPub's adapter, which places loaded native ads between the wrapped adapter's rows and so
 * shifts counts and positions, this stub maps each position one to one onto the wrapped adapter.
 */
public class MoPubAdAdapter extends BaseAdapter {

    private final Adapter mOriginalAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MoPubAdAdapter(Context context, Adapter originalAdapter,
            MoPubNativeAdPositioning.MoPubServerPositioning adPositioning) {
        mOriginalAdapter = originalAdapter;
        mOriginalAdapter.registerDataSetObserver(mObserver);
    }

    public void registerAdRenderer(MoPubNativeAdRenderer adRenderer) {
    }

    /**
     * MoPub's loadAds requests ads for the unit and inserts them into the list; here the arguments
     * are ignored and nothing happens.
     */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    public void destroy() {
        mOriginalAdapter.unregisterDataSetObserver(mObserver);
    }

    @Override
    public int getCount() {
        return mOriginalAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mOriginalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mOriginalAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mOriginalAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mOriginalAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return mOriginalAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mOriginalAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mOriginalAdapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !(mOriginalAdapter instanceof ListAdapter)
                || ((ListAdapter) mOriginalAdapter).areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return !(mOriginalAdapter instanceof ListAdapter)
                || ((ListAdapter) mOriginalAdapter).isEnabled(position);
    }
}
