/*
 * Lays out search results as a grid of profile cards in one of two styles, a normal card or a
 * big-picture card, each with its own layout. The list is set with setData, extended with addItems
 * or emptied with clearItems, each of which refreshes the grid. getView gets a card from
 * createView, which reuses a recycled card only if it was inflated for the current style, then
 * binds name and age, location, last-active text, photo, messenger badge and message.
 * createMopubViewBinder gives MoPub a binder that maps native ad fields onto the same view ids for
 * the current style.
 */
package com.brilalor.datingapp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.SearchUser;
import com.brilalor.datingapp.model.config.Messenger;
import com.brilalor.datingapp.ui.view.ProgressImageView;
import com.brilalor.datingapp.ui.view.TriangleImageView;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.TimeUtils;
import com.mopub.nativeads.ViewBinder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProfilesGridAdapter extends BaseAdapter {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_COUNT = 3;

    private ArrayList<SearchUser> mItems;
    private LayoutInflater mInflater;
    private ViewBinder mViewBinderNormal;
    private ViewBinder mViewBinderBigPicture;
    /**
     * Changed through setItemsStyle; cards inflated under the old style are replaced as they are
     * rebound.
     */
    private Style mItemsStyle;

    public ProfilesGridAdapter(Context context, Style desiredStyle) {
        mInflater = LayoutInflater.from(context);

        setItemsStyle(desiredStyle);
    }

    public Style getItemsStyle() {
        return mItemsStyle;
    }

    /**
     * Setting the style it already has does nothing; otherwise every visible card is rebound and
     * createView swaps in the new layout. The constructor's call always applies, since the field
     * starts out null.
     */
    public final void setItemsStyle(Style desiredStyle) {
        if (mItemsStyle != desiredStyle) {
            mItemsStyle = desiredStyle;

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public SearchUser getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode rather than its position, so two users with equal hash
        // codes share an id.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view = createView(convertView, parent);

        SearchUser item = getItem(position);

        ViewHolder holder = (ViewHolder) view.getTag();

        holder.lastSeenImage.setImageResource(R.drawable.ic_activesmall);
        // For example a user named "Ana" aged 27 shows "Ana, 27".
        holder.name.setText(String.format("%s, %d", item.name, item.age));

        // Without a location the label turns INVISIBLE, keeping its space while hiding text left
        // from the user a recycled card showed before.
        if (item.location != null) {
            String country = item.location.country;
            String area = item.location.area;

            holder.location.setText(getLocationSpan(country, area));
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.INVISIBLE);
        }

        // The relative time is computed once from lastActive and stored on the item, so later
        // binds reuse it instead of parsing again, and it is not refreshed as time passes.
        if (!item.hasTimeAgo()) {
            long timestamp = TimeUtils.parseTime(item.lastActive);
            item.timeAgo = TimeUtils.formatTimestamp(timestamp);
        }

        holder.lastSeen.setText(String.valueOf(item.timeAgo));


        // Without an image url stays null and still goes to Picasso, so any load pending for the
        // user this recycled card showed before is cancelled.
        String url = null;
        if (item.hasImage()) {
            url = item.getImage().image.imageUrlMedium;
        }

        Picasso.with(context).load(url).into(holder.picture);

        final Messenger messenger = App.getAppSettings().getMessenger(item.messenger);
        // The badge is only shown when the app settings know the user's messenger. Otherwise it is
        // hidden, so a recycled cell shows no badge of the user bound before.
        if (messenger != null) {
            Picasso.with(context).load(messenger.iconUrl).into(holder.networkBadge);
            holder.networkBadge.setTriangleColor(messenger.color);
            holder.networkBadge.setVisibility(View.VISIBLE);
        } else {
            holder.networkBadge.setVisibility(View.INVISIBLE);
        }

        // message is null when the inflated layout has no view with that id, since findById then
        // returns null.
        if (holder.message != null) {
            // A null or empty message falls back to the default text.
            if (TextUtils.isEmpty(item.message)) {
                holder.message.setText(context.getString(R.string.profile_message_default));
            } else {
                holder.message.setText(item.message);
            }
        }

        return view;
    }

    /**
     * Joins area and country with ", ", leaving out whichever is empty: area "Lyon" and country
     * "France" give "Lyon, France", an empty area gives "France", and both empty give "". spLength
     * only records whether an area was written.
     */
    private CharSequence getLocationSpan(String country, String area) {
        StringBuilder sp = new StringBuilder();

        int spLength = 0;

        if (!TextUtils.isEmpty(area)) {
            sp.append(area);
            spLength = sp.length();
        }

        if (!TextUtils.isEmpty(country)) {
            if (spLength != 0) {
                sp.append(", ");
            }
            sp.append(country);
        }

        return sp.toString();
    }

    private View createView(View convertView, ViewGroup parent) {
        // The style a recycled card was inflated with is kept under a separate tag id, leaving the
        // plain tag for the ViewHolder.
        Style viewStyle = mItemsStyle;
        if (convertView != null) {
            viewStyle = (Style) convertView.getTag(R.id.grid_profiles_item_style);
        }

        // A recycled card from the other style has the wrong layout, so it is dropped and a fresh
        // one inflated; the ViewHolder and style tags are set together so both always describe the
        // same layout.
        if (convertView == null || viewStyle != mItemsStyle) {
            convertView = mInflater.inflate(mItemsStyle.layoutResId, parent, false);
            convertView.setTag(new ViewHolder(convertView));
            convertView.setTag(R.id.grid_profiles_item_style, mItemsStyle);
        }

        return convertView;
    }

    /**
     * Binders are built lazily and cached, one per style, so repeated calls return the same object
     * for the current style. The normal binder maps location to the ad text and the message view
     * to the call to action; the big-picture binder sets no text view and uses the location view
     * for the call to action.
     */
    public ViewBinder createMopubViewBinder() {
        ViewBinder binder;
        if (Style.NORMAL == mItemsStyle) {
            if (mViewBinderNormal == null) {
                mViewBinderNormal = new ViewBinder.Builder(Style.NORMAL.layoutResId)
                        .mainImageId(R.id.search_item_picture)
                        .titleId(R.id.search_item_name)
                        .textId(R.id.search_item_location)
                        .callToActionId(R.id.search_item_message)
                        .addExtra("DL Text", R.id.search_item_last_seen)
                        .build();
            }
            binder = mViewBinderNormal;
        } else {
            if (mViewBinderBigPicture == null) {
                mViewBinderBigPicture= new ViewBinder.Builder(Style.BIG_PICTURE.layoutResId)
                        .mainImageId(R.id.search_item_picture)
                        .titleId(R.id.search_item_name)
                        .callToActionId(R.id.search_item_location)
                        .addExtra("DL Text", R.id.search_item_last_seen)
                        .build();
            }
            binder = mViewBinderBigPicture;
        }

        return binder;
    }

    /**
     * A null list is ignored. Otherwise the previous list is emptied in place, which also empties
     * it for anyone else holding it, and the given list is kept by reference, so later addItems
     * and clearItems change the caller's list too.
     */
    public void setData(ArrayList<SearchUser> items) {
        if (items != null) {
            if (mItems!=null) {
                mItems.clear();
            }

            mItems = items;
            notifyDataSetChanged();
        }
    }

    public void addItems(ArrayList<SearchUser> items) {
        if (items != null) {
            // The first addItems with no list yet creates one sized to the batch; later batches
            // append after it.
            if (mItems == null) {
                mItems = new ArrayList<SearchUser>(items.size());
            }

            mItems.addAll(items);

            notifyDataSetChanged();
        }
    }


    /**
     * Does nothing when no list was ever set.
     */
    public void clearItems() {
        if (mItems != null) {
            mItems.clear();
            notifyDataSetChanged();
        }
    }



    public enum Style {
        NORMAL(R.layout.item_grid_normal),
        BIG_PICTURE(R.layout.item_grid_bigpicture);

        /**
         * Layout inflated for cards of this style, also used as the MoPub binder's layout.
         */
        final int layoutResId;

        Style(int layoutResId) {
            this.layoutResId = layoutResId;
        }
    }
    private static class ViewHolder {
        TextView name;
        TextView location;
        TextView message;
        TextView lastSeen;
        ImageView lastSeenImage;
        ProgressImageView picture;
        TriangleImageView networkBadge;

        public ViewHolder(View view) {
            name = ButterKnife.findById(view, R.id.search_item_name);
            location = ButterKnife.findById(view, R.id.search_item_location);
            message = ButterKnife.findById(view, R.id.search_item_message);
            lastSeen = ButterKnife.findById(view, R.id.search_item_last_seen);
            lastSeenImage = ButterKnife.findById(view, R.id.search_item_active_icon);
            picture = ButterKnife.findById(view, R.id.search_item_picture);
            networkBadge = ButterKnife.findById(view, R.id.search_item_network);
        }
    }
}
