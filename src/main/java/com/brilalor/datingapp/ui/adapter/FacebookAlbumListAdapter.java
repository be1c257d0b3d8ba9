/*
 * Feeds a list view with Facebook albums, one row per album showing its name with its photo count
 * and a cover thumbnail. getView inflates a row only when no recycled view is offered, caches its
 * title and image views in a ViewHolder stored as the view's tag, then binds the album at that
 * position. The list is held as given, not copied, so changes the caller makes to it show up on
 * the next notifyDataSetChanged.
 */
package com.brilalor.datingapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.app.FacebookAlbum;
import com.brilalor.datingapp.utils.FacebookUserHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FacebookAlbumListAdapter extends BaseAdapter {

    private List<FacebookAlbum> mAlbums;
    private LayoutInflater mInflater;
    private Context mContext;

    public FacebookAlbumListAdapter(Context context, List<FacebookAlbum> albums) {
        mAlbums = albums;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAlbums.size();
    }

    @Override
    public Object getItem(int position) {
        return mAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means nothing to recycle; otherwise the tag set at first inflation
        // already holds the views, so the lookups run once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_facebook_album, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_pupdate_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_pupdate_cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FacebookAlbum album = mAlbums.get(position);
        // For example an album named "Summer" with 12 photos reads "Summer (12)".
        holder.titleView.setText(album.getName() + " (" + album.getNumberOfPhotos() + ")");
        // Only the cover photo id is known here, so the URL is built from it; Picasso then loads
        // into the recycled image view, superseding any load still pending for the album shown
        // there before.
        String imageUrl = FacebookUserHelper.buildUrlForImageId(album.getCoverPhotoId(), "thumbnail");
        Picasso.with(mContext).load(imageUrl).into(holder.imageView);
        return convertView;
    }


    static class ViewHolder {
        TextView titleView;
        ImageView imageView;
    }
}
