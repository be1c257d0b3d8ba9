/*
 * Feeds a grid with Facebook photos, one cell per photo that shows only its thumbnail. Each cell
 * is inflated once with its image view cached in a ViewHolder tag, and on every bind the image URL
 * is built from the photo's media id and loaded by Picasso. The photo list is kept by reference,
 * so the caller owns its contents.
 */
package com.brilalor.datingapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.app.FacebookMedia;
import com.brilalor.datingapp.utils.FacebookUserHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FacebookPhotosGridAdapter extends BaseAdapter {

    private List<FacebookMedia> mPhotos;
    private LayoutInflater mInflater;
    private Context mContext;

    public FacebookPhotosGridAdapter(Context context, List<FacebookMedia> photos) {
        mPhotos = photos;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells carry the ViewHolder set here as their tag, so the view lookup happens
        // only on first inflation.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_facebook_photo, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_pview_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FacebookMedia media = mPhotos.get(position);
        // The URL comes from the media id alone; Picasso loads it into the cell's image view,
        // replacing any request still pending for a photo this recycled cell showed earlier.
        String imageUrl = FacebookUserHelper.buildUrlForImageId(media.mediaId, "thumbnail");
        Picasso.with(mContext).load(imageUrl).into(holder.imageView);
        return convertView;
    }


    static class ViewHolder {
        ImageView imageView;
    }
}
