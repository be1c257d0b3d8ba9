/*
 * Shows either a user's photos or their photo albums in one grid, switching between them by
 * swapping a ViewBuilder. showPhotos and showPhotoAlbums install a builder and refresh; getCount,
 * getItem and getView all delegate to whichever builder is current, and before either call the
 * grid is empty. The builder supplies the cell layout and binds its data into a shared ViewHolder,
 * while the GridAdapter base sets each cell's height.
 */
package com.brilalor.datingapp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.manager.account.Photo;
import com.brilalor.datingapp.manager.account.PhotoAlbum;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotosGridAdapter extends GridAdapter {

    private final LayoutInflater mInflater;
    private final Picasso mPicasso;

    private ViewBuilder mViewBuilder;

    public PhotosGridAdapter(LayoutInflater inflater,
                             Picasso photosLoader) {
        super(inflater.getContext().getResources());
        mInflater = inflater;
        mPicasso = photosLoader;
    }

    public void showPhotos(List<Photo> photos) {
        // The list is not copied; replacing the builder drops the previous content at once, and
        // the refresh rebinds every visible cell.
        mViewBuilder = new PhotosViewBuilder(photos);

        notifyDataSetChanged();
    }

    public void showPhotoAlbums(List<PhotoAlbum> photoAlbums) {
        mViewBuilder = new PhotoAlbumsViewBuilder(photoAlbums);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before showPhotos or showPhotoAlbums is called there is no builder, and the grid reports
        // zero items.
        return mViewBuilder == null ? 0 : mViewBuilder.size();
    }

    @Override
    public Object getItem(int position) {
        return mViewBuilder.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Photos and albums have their own layouts, so the grid hands back only a view of the kind
     * that the current builder binds.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the current builder, not on the position, so all cells share
        // one type at any time.
        return mViewBuilder instanceof PhotosViewBuilder ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The layout comes from the current builder, so a freshly inflated cell matches the
            // kind being shown.
            convertView = mInflater.inflate(mViewBuilder.layoutId(), parent, false);
        }

        // The holder is built and stored on first use, which covers views inflated just above as
        // well as recycled ones.
        ViewHolder holder = ViewHolder.get(convertView);
        mViewBuilder.bindView(position, holder, mPicasso);

        // Applied on every bind because setItemsWidth may have changed the height since this cell
        // was last laid out.
        updateViewSize(convertView);
        return convertView;
    }

    /**
     * get returns items typed T for getItem, and bindView fills a ViewHolder from the item at a
     * position using the Picasso passed in.
     */
    private interface ViewBuilder<T> {
        int layoutId();
        int size();
        T get(int position);
        void bindView(int position, ViewHolder holder, Picasso picasso);
    }


    private static class PhotosViewBuilder implements ViewBuilder<Photo> {

        List<Photo> mPhotos;

        PhotosViewBuilder(List<Photo> photos) {
            mPhotos = photos;
        }

        @Override
        public int size() {
            // A null list counts as empty.
            return mPhotos == null ? 0 : mPhotos.size();
        }

        @Override
        public Photo get(int position) {
            return mPhotos.get(position);
        }

        @Override
        public int layoutId() {
            return R.layout.item_photo;
        }

        @Override
        public void bindView(int position, ViewHolder holder, Picasso picasso) {
            Photo photo = get(position);

            // Photos bind only the cover image; the name and description views are left untouched.
            picasso.load(photo.getPhotoUrl()).into(holder.coverPhoto);
        }
    }


    private static class PhotoAlbumsViewBuilder implements ViewBuilder<PhotoAlbum> {

        List<PhotoAlbum> mAlbums;

        PhotoAlbumsViewBuilder(List<PhotoAlbum> albums) {
            mAlbums = albums;
        }

        @Override
        public int size() {
            return mAlbums == null ? 0 : mAlbums.size();
        }

        @Override
        public PhotoAlbum get(int position) {
            return mAlbums.get(position);
        }

        @Override
        public int layoutId() {
            return R.layout.item_photo_album;
        }

        @Override
        public void bindView(int position, ViewHolder holder, Picasso picasso) {
            PhotoAlbum album = get(position);

            holder.name.setText(album.getAlbumName());

            int count = album.getPhotosCount();
            // With no photos the count label is hidden but keeps its space, so album cells keep
            // the same layout with or without a count.
            if (count == 0) {
                holder.description.setVisibility(View.INVISIBLE);
            } else {
                // count is passed twice: once to choose the plural form for the locale, once as
                // the number filled into that form.
                final String countString = holder.description.getResources()
                        .getQuantityString(R.plurals.photos_count, count, count);
                holder.description.setText(countString);
                holder.description.setVisibility(View.VISIBLE);
            }

            picasso.load(album.getCoverPhotoUri()).into(holder.coverPhoto);
        }
    }


    private static class ViewHolder {
        ImageView coverPhoto;

        TextView name;

        TextView description;

        public ViewHolder(View convertView) {
            coverPhoto = ButterKnife.findById(convertView, R.id.iv_photo_cover);
            name = ButterKnife.findById(convertView, R.id.tv_photo_name);
            description = ButterKnife.findById(convertView, R.id.tv_photo_description);
        }

        static ViewHolder get(View convertView) {
            // Once built, the holder lives in the view's tag, so field lookups run once per
            // inflated view; an id missing from the layout leaves that field null.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            return holder;
        }
    }
}
