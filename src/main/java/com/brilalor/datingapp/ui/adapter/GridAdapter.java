/*
 * Base for grid adapters whose cells get a fixed height derived from their width times a ratio,
 * 1.4 unless a subclass overrides getHeightToWidthRatio. The starting height comes from the
 * grid_item_width dimension; setItemsWidth recomputes it once the real column width is known, and
 * subclasses call updateViewSize in getView to apply the stored height to each cell.
 */
package com.brilalor.datingapp.ui.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.brilalor.datingapp.R;

public abstract class GridAdapter extends BaseAdapter {
    private static final float HEIGHT_TO_WIDTH_RATIO = 1.4f;
    private int mItemHeight;

    protected GridAdapter(Resources resources) {
        int itemWidth = resources.getDimensionPixelSize(R.dimen.grid_item_width);
        // For example a 200 px width gives (int)(200 * 1.4) = 280 px, the cast dropping any
        // fraction. This runs in the constructor, so an override of getHeightToWidthRatio must not
        // depend on the subclass's own fields, which are not yet set.
        mItemHeight = (int) (itemWidth * getHeightToWidthRatio());
    }

    protected float getHeightToWidthRatio() {
        return HEIGHT_TO_WIDTH_RATIO;
    }

    /**
     * Grid adapter will change size of items according to their width (height depend on width)
     */
    public void setItemsWidth(int itemWidth) {
        int itemHeight = (int) (itemWidth * getHeightToWidthRatio());
        boolean sizeChanged = mItemHeight != itemHeight;

        mItemHeight = itemHeight;

        // The grid is rebound only when the height actually changed, so repeated calls with the
        // same width cost nothing.
        if (sizeChanged) {
            notifyDataSetChanged();
        }
    }

    protected void updateViewSize(View convertView) {
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = mItemHeight;
        // The width always fills the column; a cell without layout params gets AbsListView params,
        // the type a grid's children use.
        if (lp == null) {
            lp = new AbsListView.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        convertView.setLayoutParams(lp);
    }
}
