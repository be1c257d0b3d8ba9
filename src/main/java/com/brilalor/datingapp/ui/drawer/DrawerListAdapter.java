package com.brilalor.datingapp.ui.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.drawable.BadgeDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer list adapter
 */
class DrawerListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    private final List<DrawerItem> mItems;
    private final List<DrawerItem> mVisibleItems;
    private final ArrayList<BadgeDrawable> mBadgeIcons;

    /**
     * The items whose visible flag is set start out shown. The badge cache gets one empty slot per
     * item.
     */
    public DrawerListAdapter(Context context, List<DrawerItem> items) {
        mItems = items;
        mVisibleItems = new ArrayList<>(items.size());
        for (DrawerItem item : items) {
            if (item.visible) {
                mVisibleItems.add(item);
            }
        }
        mInflater = LayoutInflater.from(context);
        mBadgeIcons = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            mBadgeIcons.add(null);
        }
    }

    /**
     * Hiding removes the item from the visible list. Showing puts it back after the visible items
     * that come before it in the full list, so the order of the full list is kept.
     */
    public void setItemVisibility(DrawerItem item, boolean visible) {
        if (item.visible != visible) {
            int allItemsCount = mItems.size();
            int visibleItemsCount = mVisibleItems.size();
            if (visible) {
                if (visibleItemsCount < allItemsCount) {
                    int index = 0;
                    while (index < visibleItemsCount && mVisibleItems.get(index).itemPosition < item.itemPosition) {
                        index++;
                    }
                    mVisibleItems.add(index, item);
                    notifyDataSetChanged();
                }
            } else {
                if (mVisibleItems.remove(item)) {
                    notifyDataSetChanged();
                }
            }
            item.visible = visible;
        }
    }

    /**
     * List of visible items
     */
    public List<DrawerItem> visibleItems() {
        return mVisibleItems;
    }

    @Override
    public int getCount() {
        return visibleItems().size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return visibleItems().get(position);
    }

    /**
     * Ids come from each item's position in the full list, so they stay the same when other items
     * are hidden.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).itemPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_drawer, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_drawer_icon);
            holder.title = (TextView) convertView.findViewById(R.id.item_drawer_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DrawerItem item = getItem(position);

        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);

        BadgeDrawable badgeDrawable = getBadgeDrawable(parent.getContext(), item.itemPosition, item.icon);
        badgeDrawable.setShouldBeDrawn(item.showBadge);
        holder.icon.setImageDrawable(badgeDrawable);

        return convertView;
    }

    /**
     * Badges are cached by the item's position in the full list, so a row keeps its item's badge
     * when items above it are hidden, and created on first use. The icon resource must be a
     * BitmapDrawable, or the cast throws.
     */
    private BadgeDrawable getBadgeDrawable(Context context, int position, int icon) {
        BadgeDrawable badgeDrawable = mBadgeIcons.get(position);
        if (badgeDrawable == null) {
            Resources resources = context.getResources();
            Bitmap bitmap = ((BitmapDrawable) resources.getDrawable(icon)).getBitmap();
            badgeDrawable = new BadgeDrawable(resources, bitmap);
            mBadgeIcons.set(position, badgeDrawable);
        }
        return badgeDrawable;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
