/*
 * Builds a read-only, endlessly scrolling photo pager for one user profile. The constructor takes
 * the profile's media list, adds a single placeholder entry when the list is empty, records
 * whether any item is in review, installs a PageAdapter and sizes the pager to two thirds of its
 * width once it has been laid out. PageAdapter maps each pager position onto the media list and
 * creates a MediaFragment from arguments. Only index 0 also carries the profile, so that page
 * renders the details layout (name, age, location, last active, blurred background) and the other
 * pages render a bare image. Fragments report taps through the shared ImageClickListener.
 */
package com.brilalor.datingapp.manager.userprofile.viewcontroller;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.ui.view.EndlessViewPager;
import com.brilalor.datingapp.ui.view.profile.ProfileImageLayout;
import com.brilalor.datingapp.utils.StackBlurManager;
import com.brilalor.datingapp.utils.TimeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ReadOnlyPagerManager {

    private EndlessViewPager mPager;
    private View mNextPageButton;

    private ImageClickListener mImageClickListener;

    private UserProfile mUser;
    /**
     * Never null after the constructor and always holds at least one entry, so the pager has at
     * least one page.
     */
    private List<UserMedia> mMediaList;

    /**
     * True when any real media item reports isInReview; used to stamp the review status of the
     * first page's media.
     */
    private boolean mHasMediaInReview = false;

    ReadOnlyPagerManager(EndlessViewPager pager, FragmentManager fm, View nextPageButton,
            UserProfile user, ImageClickListener imageClickListener) {
        mPager = pager;
        mNextPageButton = nextPageButton;
        mUser = user;
        mMediaList = mUser.getUserMediaList();
        mImageClickListener = imageClickListener;

        // A missing list becomes an empty one so that the size checks and the placeholder step
        // below can run unchanged.
        if (mMediaList == null) {
            mMediaList = new ArrayList<>(1);
        }

        if (mNextPageButton != null) {
            // With zero or one item there is nothing to advance to. This check runs before the
            // placeholder is added, so an empty list also hides the button.
            if (mMediaList.size() <= 1) {
                mNextPageButton.setVisibility(View.GONE);
            } else {
                nextPageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPager.smoothScrollToNext();
                    }
                });
            }
        }

        // The placeholder's mediaType of -2 is the value that setupDetailsPage treats as banned
        // and that setClickListener refuses to make clickable. The in-review scan is skipped for
        // it.
        if (mMediaList.isEmpty()) {
            // Placeholder page shown as banned media
            UserMedia media = new UserMedia();
            media.mediaType = -2;
            mMediaList.add(media);
        } else {
            for (UserMedia userMedia : mMediaList) {
                mHasMediaInReview |= userMedia.isInReview();
            }
        }

        // The adapter is set only after the list is final, so getCount already includes the
        // placeholder.
        mPager.setAdapter(new PageAdapter(fm));

        updatePagerSize();
    }

    /**
     * Only the button listener is released; the pager and any pending pre-draw listener are left
     * untouched.
     */
    void destroy() {
        if (null != mNextPageButton) {
            mNextPageButton.setOnClickListener(null);
            mNextPageButton = null;
        }
    }

    private void updatePagerSize() {
        // The listener runs before each frame until the pager has a nonzero width, then applies
        // the height once and removes itself.
        mPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // No view -> nothing to do
                if (null == mPager) {
                    return true;
                }

                int width = mPager.getWidth();
                if (0 == width) {
                    // Not laid out yet
                    return true;
                }

                // The height is two thirds of the width, truncated: a width of 900 gives 600, and
                // 1000 gives 666.
                int desiredPicSize = (int) (width / 3.0F * 2.0F); // * 2/3

                ViewGroup.LayoutParams layoutParams = mPager.getLayoutParams();
                layoutParams.height = desiredPicSize;
                mPager.setLayoutParams(layoutParams);

                // We know what size we need now
                ViewTreeObserver observer = mPager.getViewTreeObserver();
                // Removing the listener stops the height from being reapplied on every frame;
                // returning true lets the current frame draw.
                observer.removeOnPreDrawListener(this);

                return true;
            }
        });
    }

    public interface ImageClickListener {
        void onImageClicked(UserMedia userMedia);
    }

    /**
     * Static, so the fragment depends only on its arguments; the click listener is assigned
     * directly and is not part of the arguments.
     */
    public static class MediaFragment extends Fragment {

        private static final String EXTRA_MEDIA = "user_media";

        private static final String EXTRA_USER = "user_profile";

        private UserMedia mMedia;

        public ImageClickListener mImageClickListener;

        private UserProfile mUser;

        private LayoutInflater mInflater;

        public void setImageClickListener(ImageClickListener imageClickListener) {
            this.mImageClickListener = imageClickListener;
        }

        private static void setupDetailsPage(View v, UserMedia userMedia, UserProfile user) {
            // A null mediaType is not treated as banned here, so such media still loads its medium
            // image URL.
            boolean isBanned =
                    (userMedia.mediaType != null) && userMedia.mediaType.intValue() == -2;

            ProfileImageLayout profilePicView =
                    ButterKnife.findById(v, R.id.profile_item_picture_layout);
            if (isBanned) {
                loadWithPicasso(profilePicView.getTargetImageView(), R.drawable.ic_post_failed);
            } else {
                loadWithPicasso(profilePicView.getTargetImageView(), userMedia.image.imageUrlMedium,
                        R.drawable.md_transparent);
            }

            // The processing marker is only ever made visible here, never hidden.
            if (userMedia.isInReview()) {
                v.findViewById(R.id.is_processing).setVisibility(View.VISIBLE);
            }

            // Name
            TextView nameView = ButterKnife.findById(v, R.id.profile_item_name);
            String name = (String) user.getValue("name");
            int age = user.getIntValue("age");
            String nameText;
            // An age of 0 counts as unknown: name "Anna" with age 0 shows "Anna", and with age 28
            // shows "Anna, 28".
            if (age == 0) {
                nameText = name;
            } else {
                nameText = String.format("%s, %d", name, age);
            }
            nameView.setText(nameText);

            // Location
            String country = (String) user.getByPath("location/country");
            // Location is shown only when a country is set; the city follows when there is one.
            if (!TextUtils.isEmpty(country)) {
                String city = (String) user.getByPath("location/city");
                TextView locView = ButterKnife.findById(v, R.id.profile_item_location);
                locView.setText(getLocationSpan(country, city));
            }

            // Last active
            TextView lastActiveView = ButterKnife.findById(v, R.id.profile_item_lastactive);
            String lastActiveDate = (String) user.getValue("last_active");
            // Without a last-active value the view becomes INVISIBLE rather than GONE, so it keeps
            // its space in the layout.
            if (!TextUtils.isEmpty(lastActiveDate)) {
                long lastActive = TimeUtils.parseTime(lastActiveDate);
                String lastActiveTime = TimeUtils.getTimeAgo(lastActive, v.getContext());
                String lastActiveString =
                        v.getContext().getResources().getString(R.string.time_last_active);
                lastActiveView.setText(String.format(lastActiveString, lastActiveTime));
            } else {
                lastActiveView.setVisibility(View.INVISIBLE);
            }

            // And view background as well
            ImageView profileBkgView = ButterKnife.findById(v, R.id.background_card);
            // The background is a blurred copy of the same medium image, with the blur
            // transformation built from its URL; banned media gets a plain drawable instead.
            if (isBanned) {
                Picasso.with(v.getContext())
                        .load(R.drawable.md_selector_dark)
                        .into(profileBkgView);
            } else {
                String imageUrl = userMedia.image.imageUrlMedium;
                Picasso.with(v.getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.md_selector_dark)
                        .transform(StackBlurManager.newBlurTransformation(imageUrl))
                        .into(profileBkgView);
            }
        }

        /**
         * The country is bold and ",\n" plus the city, if any, is normal. For country "Spain", bold
         * covers 0..5 and normal starts at 5. EXCLUSIVE_EXCLUSIVE keeps text appended at the end out
         * of the bold span.
         */
        private static Spannable getLocationSpan(String country, String city) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(country);
            int spFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            int spLength = builder.length();
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, spLength, spFlags);
            // Without a city the country stands alone.
            if (!TextUtils.isEmpty(city)) {
                builder.append(",\n");
                builder.append(city);

                builder.setSpan(new StyleSpan(Typeface.NORMAL), spLength, builder.length(), spFlags);
            }

            return builder;
        }

        /**
         * The image layout's root view is itself the ImageView, hence the cast.
         */
        private static void setupImagePage(View v, UserMedia userMedia) {
            ImageView view = (ImageView) v;
            loadWithPicasso(view, userMedia.image.imageUrlMedium, R.drawable.md_selector_dark);
        }

        private static void loadWithPicasso(ImageView v, String url, int placeholderResId) {
            RequestCreator request = Picasso
                    .with(v.getContext())
                    .load(url);

            // A placeholder id of 0 means no placeholder is set.
            if (0 != placeholderResId) {
                request.placeholder(placeholderResId);
            }

            request.into(v);
        }

        /**
         * Overload for drawable resources, used for the banned image.
         */
        private static void loadWithPicasso(ImageView v, int resId) {
            Picasso.with(v.getContext()).load(resId).into(v);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The inflater taken from the activity here is the one onCreateView uses, instead of
            // the inflater passed to it.
            mInflater = LayoutInflater.from(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            mMedia = getArguments().getParcelable(EXTRA_MEDIA);
            // The profile is read back as a HashMap. If it deserializes as a UserProfile it is
            // used as is; a plain map is wrapped in a new UserProfile; with no profile, mUser
            // stays null and the image layout is used.
            HashMap user = (HashMap) getArguments().getSerializable(EXTRA_USER);
            if (user instanceof UserProfile) {
                mUser = (UserProfile) user;
            } else if (user != null){
                mUser = new UserProfile(user);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v;
            // The presence of a profile, which only page 0 receives, selects the details layout
            // over the plain image layout.
            if (mUser != null) {
                v = mInflater.inflate(R.layout.profile_page_readonly_details, container, false);
                setupDetailsPage(v, mMedia, mUser);
                setClickListener(v);
            } else {
                v = mInflater.inflate(R.layout.profile_page_readonly_image, container, false);
                setupImagePage(v, mMedia);
                setClickListener(v);
            }

            return v;
        }

        private void setClickListener(View v) {
            // Banned images and media without a type cannot be opened
            if (mMedia.mediaType == null || mMedia.mediaType.intValue() == -2) {
                return;
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one assigned after the view was
                    // created still receives the tap.
                    if (mImageClickListener != null) {
                        mImageClickListener.onImageClicked(mMedia);
                    }
                }
            });
        }
    }

    /**
     * Inner (non-static) class so that it can read the manager's pager, media list, profile and
     * review flag.
     */
    public class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // The pager's corrected position is the index into mMediaList, so the endless pager
            // can report positions beyond the list size.
            int correctedPosition = mPager.getCorrectedPosition(position);

            Bundle args = new Bundle();
            UserMedia media = mMediaList.get(correctedPosition);

            if (0 == correctedPosition) {
                // If it's main picture
                args.putSerializable(MediaFragment.EXTRA_USER, mUser);
                // The first item's reviewStatus is overwritten before it is parceled. If any item
                // is in review, the details page shows the processing marker for the whole
                // profile.
                media.reviewStatus = mHasMediaInReview
                        ? UserMedia.IN_REVIEW
                        : UserMedia.APPROVED;
            }

            args.putParcelable(MediaFragment.EXTRA_MEDIA, media);

            MediaFragment fragment = new MediaFragment();
            fragment.setArguments(args);
            fragment.setImageClickListener(mImageClickListener);

            return fragment;
        }

        @Override
        public int getCount() {
            // The list is non-null once the constructor has finished, so after construction this
            // returns at least 1.
            return mMediaList == null ? 0 : mMediaList.size();
        }
    }
}
