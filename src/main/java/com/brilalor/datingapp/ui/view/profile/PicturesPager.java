/*
 * Shows a user's media as a swipeable pager whose height is fixed at 0.6 of its width. populate
 * reads the media list from a UserProfile, adds a placeholder when it is empty, sorts it by type
 * and installs a new adapter. The page at list index 0 is a details page with name, age, location,
 * last activity and a sharp and a blurred copy of that media, and every other index is a full-size
 * image. Pages for real media forward clicks to the ImageClickListener.
 */
package com.brilalor.datingapp.ui.view.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.ui.adapter.ViewPagerAdapter;
import com.brilalor.datingapp.ui.view.ColorBackgroundWithImageView;
import com.brilalor.datingapp.ui.view.EndlessViewPager;
import com.brilalor.datingapp.utils.StackBlurManager;
import com.brilalor.datingapp.utils.TimeUtils;
import com.brilalor.datingapp.utils.Truss;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PicturesPager extends EndlessViewPager {

    private static final float ASPECT_RATIO = 0.6f;

    private List<UserMedia> mMediaList;
    private UserProfile mUser;
    private ImageClickListener mImageClickListener;

    public PicturesPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The incoming height spec is ignored; a 1080px width gives a 648px height, and both are
        // forced as EXACTLY.
        int newHeight = (int) (newWidth * ASPECT_RATIO);

        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }

    public void setImageClickListener(ImageClickListener l) {
        this.mImageClickListener = l;
    }

    /**
     * Returns the same list the adapter reads, after the placeholder and sorting, so callers can
     * match list indexes to pages.
     */
    public List<UserMedia> populate(final UserProfile user) {
        mUser = user;

        mMediaList = mUser.getUserMediaList();

        if (mMediaList == null) {
            mMediaList = new ArrayList<UserMedia>(1);
        }

        if (mMediaList.isEmpty()) {
            // media type -2 marks a placeholder entry for a user without media
            UserMedia tempNopicMedia = new UserMedia();
            tempNopicMedia.mediaType = -2;
            mMediaList.add(tempNopicMedia);
        }

        // When the placeholder was added it is the only entry, so it stays at index 0 and becomes
        // the details page.
        UserProfile.sortMediaByType(mMediaList);

        // A fresh adapter is set on each call, so pages are rebuilt from the current list.
        PageAdapter adapter = new PageAdapter();
        setAdapter(adapter);

        return mMediaList;
    }

    private static class ImagePage extends ColorBackgroundWithImageView {

        public ImagePage(final Context context, final UserMedia media) {
            super(context);

            // The loading colour and icon remain visible until Picasso delivers the image.
            setBackgroundColor(getResources().getColor(R.color.profile_loading_background));
            setBackgroundIcon(R.drawable.ic_image_empty_loading);
            setBackgroundIconSize(R.dimen.profile_loading_page_icon_size);

            Picasso.with(getContext())
                   .load(media.image.imageUrlMedium)
                   .fit().centerCrop().into(this);
        }
    }

    private static class DetailsPage extends RelativeLayout {

        private final UserProfile mUser;
        private final UserMedia mMedia;
        private final TextView mNameView;
        private final TextView mLocationView;
        private final ImageView mProfilePicView;
        private final TextView mLastActiveView;
        private final ColorBackgroundWithImageView mProfilePicBackgroundView;

        public DetailsPage(final Context context,
                           final UserProfile user,
                           final UserMedia userMedia)
        {
            super(context);
            mUser = user;
            mMedia = userMedia;

            LayoutInflater.from(context).inflate(R.layout.profile_page_details, this);

            mNameView = ButterKnife.findById(this, R.id.profile_item_name);
            mLocationView = ButterKnife.findById(this, R.id.profile_item_location);
            mProfilePicView = ButterKnife.findById(this, R.id.profile_item_picture);
            mLastActiveView = ButterKnife.findById(this, R.id.profile_item_lastactive);
            mProfilePicBackgroundView = ButterKnife.findById(this, R.id.profile_item_picture_background);

            displayUserInfo();
            displayProfilePicture();
        }

        private void displayProfilePicture() {
            // A null media type counts as real media, so only the explicit -2 placeholder shows
            // the icon.
            boolean showNoPicIcon = (mMedia.mediaType != null &&
                                     mMedia.mediaType.intValue() == -2);

            Picasso picasso = Picasso.with(getContext());
            if (showNoPicIcon) {
                picasso.load(R.drawable.ic_banned).fit().into(mProfilePicView);
                // The blurred background is cleared, since the placeholder has no picture to blur.
                mProfilePicBackgroundView.clearImage();
            } else {
                String profilePicUrl = mMedia.image.imageUrlMedium;
                picasso.load(profilePicUrl).fit().centerCrop().into(mProfilePicView);
                // A second load of the same URL is blurred and used as the backdrop, with the
                // loading colour shown until it arrives.
                picasso.load(profilePicUrl)
                       .placeholder(new ColorDrawable(getResources()
                                                      .getColor(R.color.profile_loading_background)))
                       .transform(StackBlurManager.newBlurTransformation(profilePicUrl))
                       .fit().centerCrop().into(mProfilePicBackgroundView);
            }
        }

        public void displayUserInfo()
        {
            String name = (String) mUser.getValue("name");
            int age = mUser.getIntValue("age");
            // Age 0 is treated as unknown; otherwise "Anna" and 25 become "Anna, 25".
            String nameText = (age == 0) ? name : String.format("%s, %d", name, age);
            mNameView.setText(nameText);

            String country = (String) mUser.getByPath("location/country");
            // The location line is filled only when a country exists; the region may be empty.
            if (!TextUtils.isEmpty(country)) {
                String region = (String) mUser.getByPath("location/area");
                mLocationView.setText(getLocationSpan(country, region));
            }

            String lastActiveDateString = (String) mUser.getValue("last_active");
            if (!TextUtils.isEmpty(lastActiveDateString)) {
                long lastActiveTimeMillis = TimeUtils.parseTime(lastActiveDateString);
                String lastActiveString = TimeUtils.formatTimestamp(lastActiveTimeMillis);
                mLastActiveView.setText(lastActiveString);
            } else {
                // INVISIBLE keeps the view's space, so the layout does not shift when the date is
                // missing.
                mLastActiveView.setVisibility(INVISIBLE);
            }
        }

        /**
         * Example: region "Bavaria" and country "Germany" give "Bavaria, Germany" with only the
         * country in bold; without a region only the bold country remains.
         */
        private CharSequence getLocationSpan(String country, String region) {
            Truss truss = new Truss();
            if (!TextUtils.isEmpty(region)) {
                truss.pushSpan(new StyleSpan(Typeface.NORMAL)).append(region).popSpan();
            }
            if (!TextUtils.isEmpty(country)) {
                if (truss.length() > 0) truss.append(", ");
                truss.pushSpan(new StyleSpan(Typeface.BOLD)).append(country).popSpan();
            }
            return truss.build();
        }
    }

    private class PageAdapter extends ViewPagerAdapter {

        @Override
        public int getCount() {
            // Before populate there is no list, so the pager shows no pages.
            return mMediaList == null ? 0 : mMediaList.size();
        }

        @Override
        protected View getItem(final ViewGroup container, final int position) {
            // The pager's corrected position is used as the list index, and index 0 always gets
            // the details page.
            final int correctedPosition = PicturesPager.this.getCorrectedPosition(position);
            final UserMedia m = mMediaList.get(correctedPosition);
            View page;
            if (correctedPosition == 0) {
                page = new DetailsPage(container.getContext(), mUser, m);
                setImageClickListener(m, page);
            } else {
                final ImagePage imagePage = new ImagePage(container.getContext(), m);
                setImageClickListener(m, imagePage);
                page = imagePage;
            }

            return page;
        }

        private void setImageClickListener(final UserMedia media, final View page) {
            // Clicks are wired only for media with a type other than the placeholder; the listener
            // is read at click time, so it can be set after the pages exist.
            if (media.mediaType != null &&
                media.mediaType.intValue() != -2)
            {
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mImageClickListener != null) {
                         mImageClickListener.onImageClicked(media);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the media entry behind a tapped page; placeholder and untyped entries never reach
     * it.
     */
    public interface ImageClickListener {
        void onImageClicked(final UserMedia media);
    }
}
