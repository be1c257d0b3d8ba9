/*
 * Drives the profile edit form for the sign-up and edit flows. It builds the form, splits its
 * fields between a required tab and an optional tab, and handles profile picture uploads and the
 * country-to-area cascade. Control starts in createView, which inflates the layout and calls
 * attachView. attachView inflates one of two header stubs, injects views, and binds each ItemView
 * to a property path through mViewBindings. A picture click calls requestImageUpload, and
 * onImageRequestProcessed then shows a loading icon. A later MediaUploadEvent records the media
 * key, enables the next slot and loads the image. The shared maps mPresentMediaIds and
 * mRequestToMediaIds track slot state, and detachView clears the state tied to views.
 */
package com.brilalor.datingapp.manager.userprofile.viewcontroller;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.manager.location.Area;
import com.brilalor.datingapp.manager.location.CountriesProvider;
import com.brilalor.datingapp.manager.location.Country;
import com.brilalor.datingapp.manager.userprofile.event.MediaUploadEvent;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateEvent;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.model.config.Messenger;
import com.brilalor.datingapp.ui.fragment.dialog.BaseDialogFragment;
import com.brilalor.datingapp.ui.fragment.dialog.InfoTextDialog;
import com.brilalor.datingapp.ui.view.ColorBackgroundWithImageView;
import com.brilalor.datingapp.ui.view.TabView;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.datingapp.ui.view.profile.SimpleValueChangeListener;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.Logger;
import com.brilalor.datingapp.utils.Util;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observer;

public class ReadWriteController extends ProfileViewController implements TabView.OnTabClickListener {

    /**
     * Tag passed to Logger for this class's log lines.
     */
    private static final String TAG = Logger.makeLogTag(ReadWriteController.class);

    /**
     * The required tab is index 0 and the optional tab is index 1, because attachView adds them in
     * that order and onTabClicked tests TAB_REQUIRED + 1.
     */
    public static final int TAB_REQUIRED = 0;
    /**
     * The large picture gets this share of the container's width, truncated to int. A container
     * 1000 px wide gives a large picture 700 px wide.
     */
    private static final double LARGE_PIC_CONTAINER_WIDTH_MULTIPLIER = 0.7000000000000001;

    /**
     * The container's height is the large picture's width times this ratio. A 700 px width gives a
     * 630 px height.
     */
    private static final float LARGE_PIC_HEIGHT_TO_WIDTH_RATIO = 0.9F;


    /**
     * Present only when the pictures header stub was inflated. Under the almost-done header these
     * three fields stay null.
     */
    @InjectView(R.id.iv_profile_large)
    @Optional
    protected ColorBackgroundWithImageView mPictureLarge;
    @InjectView(R.id.iv_profile_small1)
    @Optional
    protected ColorBackgroundWithImageView mPictureSmall1;
    @InjectView(R.id.iv_profile_small2)
    @Optional
    protected ColorBackgroundWithImageView mPictureSmall2;

    @InjectView(R.id.profile_edit_tab_view)
    protected TabView mTabView;

    @InjectView(R.id.profile_item_name)
    protected ItemView mNameView;
    @InjectView(R.id.profile_item_messenger)
    protected ItemView mMessengerView;
    @InjectView(R.id.profile_item_messenger_id)
    protected ItemView mMessengerIdView;
    @InjectView(R.id.profile_item_age)
    protected ItemView mAgeView;
    @InjectView(R.id.profile_item_gender_iam)
    protected ItemView mGenderIamMultiPropertyView;
    @InjectView(R.id.profile_item_country)
    protected ItemView mCountryView;
    @InjectView(R.id.profile_item_area)
    protected ItemView mAreaView;
    @InjectView(R.id.profile_item_question)
    protected ItemView mQuestionView;
    @InjectView(R.id.profile_item_answer)
    protected ItemView mAnswerView;

    @InjectView(R.id.profile_item_lookingfor)
    protected ItemView mLookingForView;
    @InjectView(R.id.profile_item_ethnicity)
    protected ItemView mEthnicityView;
    @InjectView(R.id.profile_item_religion)
    protected ItemView mReligionView;

    @InjectView(R.id.bt_get_started)
    protected View mGetStartedView;

    /**
     * Filled lazily by buildTabViewsList and emptied by destroyTabViewsList. The capacities are
     * only sizing hints.
     */
    private ArrayList<View> mRequiredViews = new ArrayList<>(6);
    private ArrayList<View> mOptionalViews = new ArrayList<>(11);

    /**
     * Wraps setVisibility and getVisibility so that ButterKnife.apply can set one visibility on
     * every view in a list.
     */
    private static final Property<View, Integer> VIEW_VISIBILITY = new Property<View, Integer>(
            Integer.class, "visibility") {
        @Override
        public void set(View object, Integer value) {
            object.setVisibility(value.intValue());
        }

        @Override
        public Integer get(View object) {
            return object.getVisibility();
        }
    };

    /**
     * Maps a picture slot id such as "profile_images_keys/0" to the media key last uploaded for
     * it. A replacement upload can then pass the previous key to the editable user.
     */
    private HashMap<String, String> mRequestToMediaIds = new HashMap<>(3);
    /**
     * Maps each picture slot id to whether it shows an image or has been enabled for the next
     * upload.
     */
    private HashMap<String, Boolean> mPresentMediaIds = new HashMap<>(3);

    /**
     * Non-null only while the pictures header is inflated. The layout listener checks it to stop
     * working after detach.
     */
    private View mPicturesContainer;

    private boolean mIsFacebookLogin;
    private boolean mIsExistingUser;

    protected ReadWriteController(boolean isFacebookLogin, boolean isExistingUser) {
        mIsFacebookLogin = isFacebookLogin;
        mIsExistingUser = isExistingUser;
    }

    /**
     * Ignores changes made by the user. For a Facebook login, name, age or gender filled in
     * another way are hidden once they hold a value.
     */
    @Override
    protected void onUserPropertyUpdated(String propertyId, boolean byUserRequest, boolean viewUpdated) {
        if (byUserRequest) {
            //No further processing needed
            return;
        }
        if (mIsFacebookLogin && ( //On Facebook login, name, age and gender fields may be filled without the user
                "name".equals(propertyId) || "age".equals(propertyId) || "gender".equals(propertyId))) {
            // mViewBindings maps property ids to views. A property with no bound view leaves
            // nothing to hide.
            View editedView = mViewBindings.get(propertyId);
            if (editedView == null) {
                return;
            }
            Object propertyValue = getUserForUpdate().getByPath(propertyId);
            // A value counts as present when it is a non-empty String or any non-null non-String.
            // An empty name therefore keeps the field visible.
            if (propertyValue instanceof String && !TextUtils.isEmpty((String) propertyValue)
                    || !(propertyValue instanceof String) && propertyValue != null) {
                //The property already has a value - drop it from the required views and hide the field
                mRequiredViews.remove(editedView);
                editedView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles an upload result on the main thread. An error only shows a toast with the request
     * id. A success marks the slot present, unlocks the next slot, records the media, and loads
     * the medium image into the slot's view.
     */
    public void onEventMainThread(MediaUploadEvent event) {
        if (event.hasErrors) {
            Toast.makeText(mControls.getActivity(), "Media upload error for "
                    + event.requestId, Toast.LENGTH_SHORT).show();
        } else {
            String requestId = event.requestId;
            mPresentMediaIds.put(requestId, true);
            // The slot's own entry is set before this call. enableNextPictureView only reads the
            // next slot's entry.
            enableNextPictureView(requestId);
            View requestedView = mViewBindings.get(requestId);
            insertUserMediaInfoIntoUser(requestId, event.media);
            String imageUrl = event.media.image.imageUrlMedium;
            // An empty URL or a view that is not an image slot skips loading and only logs the
            // media key.
            if (!TextUtils.isEmpty(imageUrl) && requestedView instanceof ColorBackgroundWithImageView) {
                ColorBackgroundWithImageView imgView = (ColorBackgroundWithImageView) requestedView;
                // The loading icon stays visible until Picasso fills the view.
                imgView.setBackgroundIcon(R.drawable.ic_image_empty_loading);
                Picasso.with(mControls.getActivity())
                        .load(imageUrl)
                        .fit()
                        .centerCrop()
                        .into(imgView);
            } else {
                Logger.LOGD(TAG, "Cannot load image with id: " + event.media.mediaKey);
            }
        }
    }

    /**
     * Unlocks slots in sequence: slot 0 unlocks slot 1, slot 1 unlocks slot 2, and slot 2 or any
     * other id does nothing. A next slot already marked present is left alone.
     */
    private void enableNextPictureView(String currentPicturePropertyId) {
        String nextPicturePropertyId;
        if ("profile_images_keys/0".equals(currentPicturePropertyId)) {
            nextPicturePropertyId = "profile_images_keys/1";
        } else if ("profile_images_keys/1".equals(currentPicturePropertyId)) {
            nextPicturePropertyId = "profile_images_keys/2";
        } else {
            return;
        }
        Boolean nextPicturePresent = mPresentMediaIds.get(nextPicturePropertyId);
        if (nextPicturePresent != null && nextPicturePresent) {
            return;
        }
        // Marking the slot as present here stops a later upload from enabling it again.
        mPresentMediaIds.put(nextPicturePropertyId, true);
        View nextPictureView = mViewBindings.get(nextPicturePropertyId);
        if (nextPictureView != null) {
            nextPictureView.setEnabled(true);
        }
    }

    /**
     * Swaps the slot's previous media key for the new one on the editable user. The first upload
     * for a slot passes null as the previous key. Existing users also get the media on the
     * displayed user, an immediate save and a UserUpdateEvent. New users keep it only on the
     * editable user.
     */
    private void insertUserMediaInfoIntoUser(String requestId, UserMedia media) {
        String prevThumbnailMediaId = mRequestToMediaIds.get(requestId);
        mRequestToMediaIds.put(requestId, media.mediaKey);
        getUserForUpdate().insertUserMediaIdForUpdate(prevThumbnailMediaId, media.mediaKey);
        if (mIsExistingUser) {
            getDisplayedUser().insertUserMedia(media);
            mProfileManager.saveUser();
            UserUpdateEvent updateEvent = new UserUpdateEvent(getDisplayedUser(), requestId);
            EventBus.getDefault().post(updateEvent);
        }
    }


    @Override
    public void onImageRequestProcessed(String imagePropertyId) {
        //Show the loading placeholder instead of the previous image
        View requestedView = mViewBindings.get(imagePropertyId);
        // Clears the old image and shows the loading icon while the new upload is pending. The
        // slot's binding must come from updateBigPictureSize.
        if (requestedView instanceof ColorBackgroundWithImageView) {
            ColorBackgroundWithImageView imgView = (ColorBackgroundWithImageView) requestedView;
            imgView.setBackgroundIcon(R.drawable.ic_image_empty_loading);
            imgView.clearImage();
        }
    }

    @Override
    protected UserProfile getDisplayedUser() {
        // The saved user, used to show current values and media.
        return mProfileManager.retrieveUser();
    }

    @Override
    protected UserProfile getUserForUpdate() {
        // The working copy that edits go into. attachView resets it on a fresh start.
        return mProfileManager.getEditableUser();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, so the caller adds the returned view.
        View contentView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        attachView(contentView, savedInstanceState);
        return contentView;
    }

    protected void attachView(View contentView, Bundle savedInstanceState) {
        // A null state means a fresh start. A restored state keeps the edits already made to the
        // editable user.
        if (savedInstanceState == null) {
            //Fresh start - reset the editable user
            mProfileManager.resetEditableUser();
        }
        // New Facebook users get the almost-done header without pictures. Everyone else gets the
        // pictures header, whose root becomes mPicturesContainer.
        if (mIsFacebookLogin && !mIsExistingUser) {
            ViewStub headerStub = ButterKnife.findById(contentView, R.id.profile_stub_header_almostdone);
            headerStub.inflate();
        } else {
            ViewStub headerStub = ButterKnife.findById(contentView, R.id.profile_stub_header_pictures);
            mPicturesContainer = headerStub.inflate();
        }
        // Injection runs after the stub inflation so that the picture views inside the header can
        // be found. Otherwise they stay null.
        ButterKnife.inject(this, contentView);
        mTabView.setOnTabClickListener(this);
        mTabView.addTab(getString(R.string.profile_tab_required), R.drawable.ic_profile_tab_required);
        mTabView.addTab(getString(R.string.profile_tab_optional), R.drawable.ic_profile_tab_optional);
        mTabView.setIndicatorColors(getColor(R.color.profile_tab_required), getColor(R.color.profile_tab_optional));

        // Only existing users have saved values to prefill.
        boolean setInitialValues = mIsExistingUser;

        setupView(mNameView, "name", false, setInitialValues);
        // Loads the messenger choices before the messenger view is bound to its property.
        setupMessengerView();
        setupView(mMessengerView, "messenger_type_key", false, setInitialValues);
        setupView(mMessengerIdView, "messenger_username", false, setInitialValues);
        setupView(mAgeView, "age", false, setInitialValues);
        // One view edits two properties. Its changes go through mMultiPropertyValueChangeListener.
        setupMultiPropertiesView(mGenderIamMultiPropertyView, false, setInitialValues,
                "gender", "sexual_orientation_key");
        setupCountryAreaViews(setInitialValues);
        // The question and answer fields are shown and bound only for new users who did not log in
        // with Facebook.
        if (mIsFacebookLogin || mIsExistingUser) {
            mQuestionView.setVisibility(View.GONE);
            mAnswerView.setVisibility(View.GONE);
        } else {
            setupView(mQuestionView, "question_key", false, setInitialValues);
            setupView(mAnswerView, "answer", false, setInitialValues);
        }
        setupView(mLookingForView, "dating_interests_keys", false, setInitialValues);
        setupView(mEthnicityView, "ethnicity_key", false, setInitialValues);
        setupView(mReligionView, "religion_key", false, setInitialValues);
        // The layout decides this button's visibility for existing users. New users get it shown.
        if (!mIsExistingUser) {
            mGetStartedView.setVisibility(View.VISIBLE);
        }
        // Binds and sizes the pictures, and returns early when the almost-done header has no
        // pictures.
        updateBigPictureSize();
    }

    /**
     * A one-item list holding a display-only entry, created once and used when a country has no
     * areas.
     */
    private List<Area> mNoAreaForCountryChoice;

    private void setupCountryAreaViews(boolean setInitialValues) {
        if (mNoAreaForCountryChoice == null) {
            Area noAreaForCountry = Area.forDisplayOnly(getString(R.string.profile_no_area_for_country));
            mNoAreaForCountryChoice = Collections.singletonList(noAreaForCountry);
        }
        // Both views share one listener, which tells them apart by property id.
        mCountryView.setPropertyValueListener("location/country_code", mCountryAreaValueChangeListener);
        addViewToBindingsTable(mCountryView, "location/country_code");
        mAreaView.setPropertyValueListener("location/area_code", mCountryAreaValueChangeListener);
        addViewToBindingsTable(mAreaView, "location/area_code");
        setCountryChoicePairs(setInitialValues);
    }

    /**
     * Fills the country choices when the provider delivers them, and ignores errors. The null
     * check guards against a delivery after detachView has reset the fields. When prefilling, the
     * area code is stored before the country is selected so it is in place when the area list
     * arrives.
     */
    private void setCountryChoicePairs(final boolean setFromUser) {
        mCountriesProvider.getCountries(new Observer<List<Country>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<Country> countries) {
                if (mCountryView == null) {
                    return;
                }
                mCountryView.setChoiceKeyValuePairs(countries);
                if (setFromUser) {
                    mInitialSelectedAreaKey = getDisplayedUser().getAreaCode();
                    String selectedCountryCode = getDisplayedUser().getCountryCode();
                    if (selectedCountryCode != null) {
                        mCountryView.setSelectedKeys(selectedCountryCode);
                    }
                }
            }
        });
    }

    /**
     * Shared provider for the country and area lists.
     */
    private CountriesProvider mCountriesProvider = CountriesProvider.getInstance();

    private void updateAreasForCountry(String countryCode) {
        mCountriesProvider.getAreasByCountry(countryCode, mAreaRetrieveObserver);
    }

    /**
     * Area key to select when the next area list arrives. It is used once and then cleared.
     */
    private String mInitialSelectedAreaKey;
    private Observer<List<Area>> mAreaRetrieveObserver = new Observer<List<Area>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        // For a non-empty list it sets the choices and then selects the pending initial key or
        // clears the selection. For a null or empty list it shows and selects the placeholder
        // entry.
        @Override
        public void onNext(List<Area> areas) {
            if (mAreaView == null) {
                return;
            }
            if (areas != null && !areas.isEmpty()) {
                mAreaView.setChoiceKeyValuePairs(areas);
                if (mInitialSelectedAreaKey != null) {
                    mAreaView.setValue(mInitialSelectedAreaKey);
                    mInitialSelectedAreaKey = null;
                } else {
                    mAreaView.setSelectedKeys();
                }
            } else {
                mAreaView.setChoiceKeyValuePairs(mNoAreaForCountryChoice);
                mAreaView.setSelectedKeyValuePairs(mNoAreaForCountryChoice);
            }
        }
    };

    private ItemView.ValueChangedListener mCountryAreaValueChangeListener
            = new SimpleValueChangeListener() {
        @Override
        public void onTextValueChanged(ItemView itemView, String propertyId, String updatedValue) {
            // Any property id other than the country code is treated as the area code. Changing
            // the country also fetches its areas.
            if ("location/country_code".equals(propertyId)) {
                getUserForUpdate().setCountryCode(updatedValue);
                updateAreasForCountry(updatedValue);
            } else {
                getUserForUpdate().setAreaCode(updatedValue);
            }
        }
    };

    @Override
    protected ItemView.ValueChangedListener getMultiPropertyValueChangeListener() {
        return mMultiPropertyValueChangeListener;
    }

    private ItemView.ValueChangedListener mMultiPropertyValueChangeListener
            = new ItemView.ValueChangedListener() {
        @Override
        public void onTextValueChanged(ItemView itemView, String multiPropertyId, String value) {
            // The combined value is split into per-property values that match the property ids by
            // index. For this form these are gender and sexual_orientation_key.
            String[] propertyIds = getItemViewPropertiesForKey(multiPropertyId);
            String[] propertyValues = getItemViewValuesFromMultiPropertyValue(value);
            for (int i = 0; i < propertyIds.length; i++) {
                String propertyId = propertyIds[i];
                updateUserProperty(propertyId, propertyValues[i]);
                // With byUserRequest set to true, onUserPropertyUpdated returns at once, so these
                // fields are never hidden here.
                onUserPropertyUpdated(propertyId, true, true);
            }
        }

        @Override
        public void onMultiChoiceValueChanged(ItemView itemView, String propertyId, String[] keys) {
            // This listener handles only text values, so a multi-choice change throws.
            throw new UnsupportedOperationException();
        }
    };

    private void setupMessengerView() {
        // A null list leaves the messenger view without choices.
        List<Messenger> activeMessengers = App.getAppSettings().activeMessengers;
        if (activeMessengers != null) {
            // Keys and display names are parallel arrays filled in list order.
            String keys[] = new String[activeMessengers.size()];
            String values[] = new String[activeMessengers.size()];
            int index = 0;
            for (Messenger messenger : activeMessengers) {
                keys[index] = messenger.key;
                values[index++] = messenger.name;
            }
            mMessengerView.setChoicePairs(keys, values);
        }
    }

    @Override
    public void saveState(Bundle savedState) {

    }

    @Override
    protected void detachView() {
        // Clears view-related state so the next attachView starts over. The tab lists are rebuilt
        // from the new views, and the pending layout listener returns once mPicturesContainer is
        // null.
        mPresentMediaIds.clear();
        destroyTabViewsList();
        mPicturesContainer = null;
        ButterKnife.reset(this);
    }

    @Override
    @Nullable
    protected String getUnsupportedViewName(View field, String propertyId) {
        // The large picture slot and a gender property with no view get their own labels.
        // Everything else falls back to the base naming.
        if (field != null && mPictureLarge != null && field.getId() == mPictureLarge.getId()) {
            return getString(R.string.required_field_profile_image);
        } else if (field == null && "gender".equals(propertyId)) {
            return getString(R.string.profile_title_iam);
        } else {
            return super.getUnsupportedViewName(field, propertyId);
        }
    }

    @Override
    protected void onInvalidViewsFound(CharSequence userErrorMessage) {
        // Switches to the required tab before the dialog so that the invalid fields are visible
        // behind it.
        mTabView.setSelectedTab(TAB_REQUIRED);
        showInvalidMandatoryFieldsDialog(userErrorMessage);
    }

    private void showInvalidMandatoryFieldsDialog(@NonNull CharSequence message) {
        FragmentActivity activity = mControls.getActivity();
        DialogFragment dialog = InfoTextDialog.createSimple(getString(R.string.required_fields),
                message, getString(android.R.string.ok));
        // The dialog is shown even if the activity's state has already been saved.
        BaseDialogFragment.showAllowingStateLoss(activity.getSupportFragmentManager(), dialog,
                "tag.invalid_fields");
    }

    @OnClick({R.id.iv_profile_large, R.id.iv_profile_small1, R.id.iv_profile_small2})
    @Optional
    void onImageClick(View imageView) {
        String imageToBind = null;

        int imageViewId = imageView.getId();
        if (R.id.iv_profile_large == imageViewId) {
            imageToBind = "profile_images_keys/0";
        } else if (R.id.iv_profile_small1 == imageViewId) {
            imageToBind = "profile_images_keys/1";
        } else if (R.id.iv_profile_small2 == imageViewId) {
            imageToBind = "profile_images_keys/2";
        }

        mControls.requestImageUpload(imageToBind);
        Logger.LOGV(TAG, "requested image upload for " + imageToBind);
    }

    @OnClick(R.id.bt_get_started)
    protected void getStarted() {
        // Only asks the profile manager to save. The result is not handled here.
        mProfileManager.requestUserSave();
    }

    @Override
    public void onTabClicked(final int tabPosition) {
        // Tab 0 shows the required views and hides the optional ones, and tab 1 does the reverse.
        // Any other position hides both lists.
        int requiredVisibility = tabPosition == TAB_REQUIRED ? View.VISIBLE : View.GONE;
        int optionalVisibility = tabPosition == TAB_REQUIRED + 1 ? View.VISIBLE : View.GONE;
        buildTabViewsList();
        ButterKnife.apply(mRequiredViews, VIEW_VISIBILITY, requiredVisibility);
        ButterKnife.apply(mOptionalViews, VIEW_VISIBILITY, optionalVisibility);
    }

    /**
     * Each list is filled only while it is empty, so repeated tab clicks reuse it until detachView
     * clears it.
     */
    private void buildTabViewsList() {
        if (mRequiredViews.isEmpty()) {
            mRequiredViews.add(mNameView);
            mRequiredViews.add(mMessengerView);
            mRequiredViews.add(mMessengerIdView);
            mRequiredViews.add(mAgeView);
            mRequiredViews.add(mGenderIamMultiPropertyView);
            mRequiredViews.add(mCountryView);
            mRequiredViews.add(mAreaView);
            // Mirrors attachView: the question and answer views join the required tab only when
            // they were bound.
            if (!mIsFacebookLogin && !mIsExistingUser) {
                mRequiredViews.add(mQuestionView);
                mRequiredViews.add(mAnswerView);
            }
        }
        if (mOptionalViews.isEmpty()) {
            mOptionalViews.add(mLookingForView);
            mOptionalViews.add(mEthnicityView);
            mOptionalViews.add(mReligionView);
        }
    }

    private void destroyTabViewsList() {
        mRequiredViews.clear();
        mOptionalViews.clear();
    }

    /**
     * Loads the user's medium image for mediaId and returns true on success. With no usable URL it
     * returns false and optionally disables the view.
     */
    private boolean displayUserMedia(ImageView imageView, String mediaId, boolean disableIfNotSet) {
        boolean userMediaSet = false;
        UserMedia mediaToBind = getDisplayedUser().getUserMediaById(mediaId);
        if (mediaToBind != null && mediaToBind.image != null &&
                !TextUtils.isEmpty(mediaToBind.image.imageUrlMedium)) {
            Picasso.with(mControls.getActivity())
                    .load(mediaToBind.image.imageUrlMedium)
                    .fit()
                    .centerCrop()
                    .into(imageView);
            userMediaSet = true;
        } else if (disableIfNotSet) {
            imageView.setEnabled(false);
        }
        return userMediaSet;
    }

    private void updateBigPictureSize() {
        if (mPicturesContainer == null) {
            return;
        }
        // Binds each slot before displaying it, so later upload events and request callbacks find
        // the right view.
        mViewBindings.put("profile_images_keys/0", mPictureLarge);
        boolean largePicSet = displayUserMedia(mPictureLarge, "profile_images_keys/0", false);
        mPresentMediaIds.put("profile_images_keys/0", largePicSet);
        mViewBindings.put("profile_images_keys/1", mPictureSmall1);
        // A small slot is disabled when the slot before it has no image. With only the large image
        // set, small1 stays enabled and small2 is disabled.
        boolean firstPicSet = displayUserMedia(mPictureSmall1, "profile_images_keys/1", !largePicSet);
        mPresentMediaIds.put("profile_images_keys/1", firstPicSet);
        mViewBindings.put("profile_images_keys/2", mPictureSmall2);
        boolean secondPicSet = displayUserMedia(mPictureSmall2, "profile_images_keys/2",
                !firstPicSet);
        mPresentMediaIds.put("profile_images_keys/2", secondPicSet);
        // Sizes are set after the first layout with a measured width, and the listener then
        // removes itself so it runs once.
        mPicturesContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                if (mPicturesContainer == null) {
                    return;
                }
                if (mPicturesContainer.getWidth() == 0) {
                    // A zero width keeps the listener registered for the next layout pass.
                    return; //Wait until the container has been measured
                }
                final int containerWidth = mPicturesContainer.getWidth();
                int newPicWidth = (int) (LARGE_PIC_CONTAINER_WIDTH_MULTIPLIER * containerWidth);
                ViewGroup.LayoutParams lpPic = mPictureLarge.getLayoutParams();
                lpPic.width = newPicWidth;
                mPictureLarge.setLayoutParams(lpPic);
                ViewGroup.LayoutParams lpCont = mPicturesContainer.getLayoutParams();
                lpCont.height = (int) (newPicWidth * LARGE_PIC_HEIGHT_TO_WIDTH_RATIO);
                mPicturesContainer.setLayoutParams(lpCont);
                ViewTreeObserver vto = mPicturesContainer.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists only from Jelly Bean. Older versions use the
                // deprecated name.
                if (Util.hasJellyBean()) {
                    vto.removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    vto.removeGlobalOnLayoutListener(this);
                }
            }
        });
    }


}
