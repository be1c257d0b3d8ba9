package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with footer rows: each footer spans the whole width below the items. The adapter
 * given to setAdapter is wrapped; getAdapter() returns the wrapper, whose getItem gives the
 * wrapped adapter's items at the same positions.
 */
public class HeaderFooterGridView extends GridView {

    private static class FixedViewInfo {
        /** Full-width holder of the footer view, in the first cell of the footer's row. */
        ViewGroup viewContainer;
    }

    private final ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<>();
    private boolean mEmptyWhenDatasetIsEmpty;

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a footer row. The row is not clickable as an item and has no item data (the caller
     * passes null and false); the view still gets its own clicks.
     */
    public void addFooterView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        container.addView(v);
        info.viewContainer = container;
        mFooterViewInfos.add(info);

        ListAdapter adapter = getAdapter();
        if (adapter instanceof FooterViewGridAdapter) {
            ((FooterViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * With true, no footer is shown while the wrapped adapter has no items.
     */
    public void emptyWhenDatasetIsEmpty(boolean emptyWhenDatasetIsEmpty) {
        mEmptyWhenDatasetIsEmpty = emptyWhenDatasetIsEmpty;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof FooterViewGridAdapter) {
            ((FooterViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
        } else {
            FooterViewGridAdapter wrapper = new FooterViewGridAdapter(adapter);
            wrapper.setNumColumns(getNumColumns());
            super.setAdapter(wrapper);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only once measured (always so for AUTO_FIT).
        ListAdapter adapter = getAdapter();
        if (adapter instanceof FooterViewGridAdapter) {
            ((FooterViewGridAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /** Measures its child across the grid's whole inner width instead of one column. */
    private class FullWidthFixedViewLayout extends FrameLayout {
        FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int targetWidth = HeaderFooterGridView.this.getMeasuredWidth()
                    - HeaderFooterGridView.this.getPaddingLeft()
                    - HeaderFooterGridView.this.getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth,
                    MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Invisible cell after a footer, as tall as the footer (measured just before it, as the grid
     * makes a row's cells from left to right).
     */
    private static class FooterRowSpace extends View {
        private final View mFooterContainer;

        FooterRowSpace(Context context, View footerContainer) {
            super(context);
            mFooterContainer = footerContainer;
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    mFooterContainer.getMeasuredHeight());
        }
    }

    /**
     * Positions: the wrapped adapter's items, empty cells up to the end of their last row, then
     * one row per footer (the footer in its first cell, empty cells after it).
     */
    private class FooterViewGridAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;
        private final DataSetObservable mDataSetObservable = new DataSetObservable();
        private int mNumColumns = 1;
        private int mObserverCount;

        private final DataSetObserver mForwarder = new DataSetObserver() {
            @Override
            public void onChanged() {
                mDataSetObservable.notifyChanged();
            }

            @Override
            public void onInvalidated() {
                mDataSetObservable.notifyInvalidated();
            }
        };

        FooterViewGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        void setNumColumns(int numColumns) {
            if (numColumns < 1) {
                numColumns = 1;
            }
            if (mNumColumns != numColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        private boolean showsFooters() {
            return !mFooterViewInfos.isEmpty()
                    && !(mEmptyWhenDatasetIsEmpty && mAdapter.getCount() == 0);
        }

        /** The item count rounded up to whole rows. */
        private int getPaddedItemCount() {
            int count = mAdapter.getCount();
            return (count + mNumColumns - 1) / mNumColumns * mNumColumns;
        }

        @Override
        public int getCount() {
            if (!showsFooters()) {
                return mAdapter.getCount();
            }
            return getPaddedItemCount() + mFooterViewInfos.size() * mNumColumns;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mAdapter.getCount() && mAdapter.isEnabled(position);
        }

        @Override
        public Object getItem(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getView(position, convertView, parent);
            }
            int inFooters = position - getPaddedItemCount();
            if (inFooters >= 0 && inFooters % mNumColumns == 0) {
                return mFooterViewInfos.get(inFooters / mNumColumns).viewContainer;
            }
            if (inFooters < 0) {
                // Empty cell after the last item: an invisible copy of the last item, so the row
                // keeps the items' height (GridView places the next row below the row's last
                // cell).
                View copy = mAdapter.getView(mAdapter.getCount() - 1, null, parent);
                copy.setVisibility(View.INVISIBLE);
                return copy;
            }
            return new FooterRowSpace(parent.getContext(),
                    mFooterViewInfos.get(inFooters / mNumColumns).viewContainer);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getItemViewType(position);
            }
            // Never recycled: footers are the same views each time, and the empty cells are
            // neither items nor reusable as items.
            return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
            if (mObserverCount++ == 0) {
                mAdapter.registerDataSetObserver(mForwarder);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
            if (mObserverCount > 0 && --mObserverCount == 0) {
                mAdapter.unregisterDataSetObserver(mForwarder);
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }
    }
}
