/*
 * Shows a user profile that cannot be edited: either the logged-in user's own profile or another
 * user's profile, which is fetched remotely. createView inflates the layout, binds the views, may
 * start a remote fetch and inflate a loading view, and then calls attachView. attachView either
 * shows the loading state or fills the property rows, messenger icons, chat action and picture
 * pager. A fetch result arrives in onEventMainThread, which stores the user and runs attachView
 * again on the kept content view, or shows an error. detachView drops all view references; the
 * fetched user survives so a recreated view can show it at once.
 */
package com.brilalor.datingapp.manager.userprofile.viewcontroller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.model.config.Messenger;
import com.brilalor.datingapp.ui.activity.GalleryActivity;
import com.brilalor.datingapp.ui.fragment.LoginFragment;
import com.brilalor.datingapp.ui.fragment.dialog.BaseDialogFragment;
import com.brilalor.datingapp.ui.fragment.dialog.ContactUserDialogFragment;
import com.brilalor.datingapp.ui.fragment.dialog.InfoTextDialog;
import com.brilalor.datingapp.ui.view.CirclePageIndicator;
import com.brilalor.datingapp.ui.view.TriangleImageView;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.datingapp.ui.view.profile.PicturesPager;
import com.brilalor.datingapp.utils.App;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReadOnlyController extends ProfileViewController implements PicturesPager.ImageClickListener {

    /**
     * When false, the chat action opens a login prompt instead of the contact dialog.
     */
    private final boolean mHasLoggedInUser;
    /**
     * True for the user's own profile: the chat action is hidden, ad spacing is removed and empty
     * properties are not flagged for hiding.
     */
    private final boolean mIsControllerForLoggedInUser;
    /**
     * When true, the displayed user is mRemoteUser, which the storage event fills, rather than the
     * manager's retrieveUser.
     */
    private final boolean mIsUserRemote;

    @InjectView(R.id.profile_item_message)
    protected ItemView mMessageView;
    @InjectView(R.id.profile_item_ethnicity)
    protected ItemView mEthnicityView;
    @InjectView(R.id.profile_item_lookingfor)
    protected ItemView mLookingForView;
    @InjectView(R.id.profile_item_religion)
    protected ItemView mReligionView;
    @InjectView(R.id.profile_item_gender_iam)
    protected ItemView mGenderIamMultiPropertyView;
    @InjectView(R.id.profile_item_action_chat)
    protected View mChatActionView;
    @InjectView(R.id.tv_chat_action)
    protected TextView mChatActionTextView;
    @InjectView(R.id.iv_chat_action)
    protected ImageView mChatActionImageView;
    @InjectView(R.id.sv_profile)
    protected View mContentScrollView;
    @InjectView(R.id.profile_item_pager)
    protected PicturesPager mViewPager;
    @InjectView(R.id.cpi_pictures_pager)
    protected CirclePageIndicator mViewPagerIndicator;
    @InjectView(R.id.profile_item_messenger)
    protected TriangleImageView mMessengerView;
    @InjectView(R.id.vs_list_loading)
    protected ViewStub mLoadingStub;
    @InjectView(R.id.vs_adview)
    protected ViewStub mAdViewStub;

    /**
     * These four loading views exist only for a remote user: createView sets them and detachView
     * clears them, which is why other methods check mLoadingView for null first.
     */
    protected View mLoadingView;
    protected ImageView mLoadingImageView;
    protected ProgressBar mLoadingProgressView;
    protected TextView mLoadingTextView;

    /**
     * Stays null until the first successful storage event; once it is set, later events are
     * ignored.
     */
    private UserProfile mRemoteUser;
    /**
     * The content view and saved state are kept so that a result arriving after createView can
     * re-run attachView.
     */
    private View mContentView;
    private Bundle mSavedInstanceState;


    public ReadOnlyController(boolean hasLoggedInUser, boolean usersOwnProfile, boolean remoteUser) {
        mHasLoggedInUser = hasLoggedInUser;
        mIsControllerForLoggedInUser = usersOwnProfile;
        mIsUserRemote = remoteUser;
    }

    @Override
    protected void onAttachedToProfileManager() {
    }

    @Override
    protected void onUserPropertyUpdated(String propertyId, boolean byUserRequest, boolean viewUpdated) {
        // ignore
    }

    /**
     * Acts only while no remote user is held. On error it takes the event's error object if
     * present, otherwise maps the error code through Error.valueFor, and shows that error's
     * message resource. On success it stores the user; if no view exists yet, createView will
     * later display it.
     */
    public void onEventMainThread(UserStorageEvent event) {
        if (mRemoteUser == null) {
            if (event.hasErrors()) {
                showErrorText(
                        getString(
                                (event.getError().error != null ? event.getError().error : com.brilalor.datingapp.net.error.Error.valueFor(event.getError().getErrorCode())).getErrorMessageResId()
                        )
                );
            } else {
                mRemoteUser = event.getUser();
                if (mContentView != null) {
                    // mRemoteUser is now non-null, so attachView takes the content branch rather
                    // than the loading branch.
                    attachView(mContentView, mSavedInstanceState);
                }
            }
        }
    }

    @Override
    protected UserProfile getDisplayedUser() {
        // For a remote user this is null until the fetch succeeds, so callers must check
        // mRemoteUser first, as attachView does.
        return mIsUserRemote ? mRemoteUser : mProfileManager.retrieveUser();
    }

    @Override
    protected UserProfile getUserForUpdate() {
        // A read-only controller offers no user for updates.
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false, so the caller is responsible for adding the returned view to
        // parent.
        mContentView = inflater.inflate(R.layout.fragment_profile_view, parent, false);
        this.mSavedInstanceState = savedInstanceState;
        // Injection must run before any @InjectView field is read below, including the ViewStubs.
        ButterKnife.inject(this, mContentView);
        if (mIsUserRemote) {
            // If a remote user is already held (the view is being recreated), it is replaced by
            // retrieveUser's result when that is non-null, and otherwise kept. If no user is held,
            // localUserRef is null and a remote pull starts, answered through onEventMainThread.
            final UserProfile localUserRef = mRemoteUser == null ? null : mProfileManager.retrieveUser();
            if (localUserRef != null) {
                mRemoteUser = localUserRef;
            } else if (mRemoteUser == null) {
                mProfileManager.pullUserFromRemote();
            }
            // Runs on every remote createView, because injection has just bound a fresh stub from
            // the newly inflated layout.
            mLoadingView = mLoadingStub.inflate();
            mLoadingTextView = ButterKnife.findById(mLoadingView, R.id.tv_list_empty);
            mLoadingImageView = ButterKnife.findById(mLoadingView, R.id.iv_list_empty);
            mLoadingProgressView = ButterKnife.findById(mLoadingView, R.id.pb_list_empty);
        }
        // The ad setup adjusts margins and stubs before attachView decides what is visible.
        setupAdView();
        attachView(mContentView, savedInstanceState);
        return mContentView;
    }

    private void setupAdView() {
        // With no ad on the user's own profile, the bottom margins of the chat action and of the
        // fragments frame are set to zero. Both casts require MarginLayoutParams.
        if (mIsControllerForLoggedInUser) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mChatActionView.getLayoutParams();
            lp.bottomMargin = 0;
            mChatActionView.setLayoutParams(lp);
            View frame = ButterKnife.findById(mContentView, R.id.fragments_frame);
            ViewGroup.MarginLayoutParams lpp = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
            lpp.bottomMargin = 0;
            frame.setLayoutParams(lpp);
        } else {
            mAdViewStub.inflate();
        }
    }

    protected void attachView(View view, Bundle savedInstanceState) {
        // The loading branch runs only for a remote user, so mLoadingView was inflated in
        // createView and is non-null here.
        if (mIsUserRemote && mRemoteUser == null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mContentScrollView.setVisibility(View.GONE);
            mChatActionView.setVisibility(View.GONE);
        } else {

            final UserProfile user = getDisplayedUser();
            // True only when viewing someone else's profile; it is passed to every setupView call.
            final boolean noValueHide = !mIsControllerForLoggedInUser;
            final boolean setFromUser = true;
            setupView(mMessageView, "personal_message", noValueHide, setFromUser);
            setupView(mEthnicityView, "ethnicity_key", noValueHide, setFromUser);
            setupView(mLookingForView, "dating_interests_keys", noValueHide, setFromUser);
            setupView(mReligionView, "religion_key", noValueHide, setFromUser);
            // When there is no personal message, the row is forced visible with default text,
            // overriding whatever setupView decided for it.
            if (!user.hasValueFor("personal_message")) {
                mMessageView.setContentText(getString(R.string.profile_message_default));
                mMessageView.setVisibility(View.VISIBLE);
            }

            setupMultiPropertiesView(mGenderIamMultiPropertyView, noValueHide, setFromUser, "gender", "sexual_orientation_key");
            // getMessenger may return null for this key, in which case neither messenger icon is
            // loaded.
            final String messengerKey = (String) user.getValue("messenger_type_key");
            final Messenger messenger = App.getAppSettings().getMessenger(messengerKey);

            if (messenger != null) {
                Picasso.with(mControls.getActivity())
                        .load(messenger.iconUrl)
                        .into(mMessengerView);
            }

            // On the user's own profile the chat bar is hidden, and the scroll view's bottom
            // padding, presumably reserved for that bar, is set to 0.
            if (mIsControllerForLoggedInUser) {
                mChatActionView.setVisibility(View.GONE);
                mContentScrollView.setPadding(
                        mContentScrollView.getPaddingLeft(),
                        mContentScrollView.getPaddingTop(),
                        mContentScrollView.getPaddingRight(),
                        0
                );
            } else {
                mChatActionView.setVisibility(View.VISIBLE);

                // Only a gender value equal to GENDER_MALE selects the male text; any other value,
                // including unset, selects the female text.
                final String str = user.getIntValue("gender") == UserProfile.GENDER_MALE ?
                        getString(R.string.chat_action_for_male) :
                        getString(R.string.chat_action_for_female);
                mChatActionTextView.setText(str);

                if (messenger != null) {
                    Picasso.with(mControls.getActivity())
                            .load(messenger.textIconUrl)
                            .into(mChatActionImageView);
                }

            }

            // The click listener is set before populate, so pages built by populate can already
            // report clicks.
            mViewPager.setImageClickListener(this);

            final List<UserMedia> displayedMedia = mViewPager.populate(getDisplayedUser());
            // The indicator is attached only for two or more media items; with null, 0 or 1 item
            // there is nothing to page through.
            if (displayedMedia != null && displayedMedia.size() > 1) {
                mViewPagerIndicator.setViewPager(mViewPager);
            }

            // The transition plays only when the loading view is visible, i.e. just after a remote
            // load.
            animateViewVisibilityAfterLoad();

        }

    }

    /**
     * This does nothing when there is no loading view, as for a local user. Empty or null text
     * hides the text row. The image is shown and the spinner hidden in either case, which marks
     * the load as failed.
     */
    private void showErrorText(String text) {
        if (mLoadingView != null) {
            if (TextUtils.isEmpty(text)) {
                mLoadingTextView.setVisibility(View.GONE);
            } else {
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText(text);
            }
            mLoadingImageView.setVisibility(View.VISIBLE);
            mLoadingProgressView.setVisibility(View.GONE);
        }
    }

    private void animateViewVisibilityAfterLoad() {
        if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
            // Content fades from 0 to 1 while the loading view fades from 1 to 0 and turns -360
            // degrees, all together, with the duration taken from a resource.
            final ObjectAnimator animEnter = ObjectAnimator.ofFloat(mContentScrollView, View.ALPHA, 0f, 1f);
            final ObjectAnimator animExitA = ObjectAnimator.ofFloat(mLoadingView, View.ALPHA, 1f, 0f);
            final ObjectAnimator animExitR = ObjectAnimator.ofFloat(mLoadingView, View.ROTATION, 0f, -360f);
            final AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(mControls.getActivity().getResources().getInteger(R.integer.animation_duration_long));
            animSet.playTogether(animEnter, animExitA, animExitR);
            animSet.setInterpolator(new AccelerateInterpolator());
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Both views must be visible during the crossfade, including the scroll view
                    // that was GONE in the loading state.
                    mLoadingView.setVisibility(View.VISIBLE);
                    mContentScrollView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The check matters because detachView may have cleared the views before the
                    // animation ends.
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                        mContentScrollView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled animation gets the same final state, so the loading view never
                    // stays on screen.
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animSet.start();

        }
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    protected void detachView() {
        // mRemoteUser is deliberately kept, so a later createView can show it without fetching
        // again. ButterKnife.reset clears every injected field.
        mContentView = null;
        mSavedInstanceState = null;
        mLoadingView = null;
        mLoadingTextView = null;
        mLoadingImageView = null;
        mLoadingProgressView = null;
        ButterKnife.reset(this);
    }


    @OnClick(R.id.profile_item_action_chat)
    protected void doChatAction() {
        final FragmentManager fm = mControls.getActivity().getSupportFragmentManager();
        if (!mHasLoggedInUser) {

            final Bundle args = new Bundle(3);
            args.putString("extra.TITLE", getString(R.string.chat_error_title));
            args.putString("extra.MESSAGE", getString(R.string.chat_error_message));
            args.putString("extra.BUTTON_POSITIVE", getString(android.R.string.ok));
            args.putString("extra.BUTTON_NEGATIVE", getString(android.R.string.cancel));

            final InfoTextDialog d = new InfoTextDialog();
            d.setArguments(args);
            d.setOnInfoButtonClickListener(new InfoTextDialog.OnInfoButtonClickListener() {
                @Override
                public void onInfoButtonClicked(int which) {
                    // Only button index 0 navigates to the login screen; any other index does
                    // nothing here.
                    if (which == 0) {
                        mControls.getNavigationController().navigateTo(LoginFragment.class, null, false, null);
                    }
                }
            });
            // Allowing state loss lets the dialog show even if the activity has already saved its
            // state.
            BaseDialogFragment.showAllowingStateLoss(fm, d, "chat_login_error");
        } else {
            // Both values are cast to String, so the properties must hold strings or be absent.
            final String userId = (String) getDisplayedUser().getValue("messenger_username");
            final String messengerKey = (String) getDisplayedUser().getValue("messenger_type_key");
            final Fragment fr = ContactUserDialogFragment.newInstance(userId, messengerKey);
            final String tag = "message_user_dialog";
            // The fragment is added to fragments_frame and pushed on the back stack under the same
            // tag, so pressing back removes it.
            fm.beginTransaction()
                    .add(R.id.fragments_frame, fr, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public void onImageClicked(UserMedia media) {
        // Opens the gallery for the clicked media only. putExtra with a UserMedia requires that
        // type to be Parcelable or Serializable.
        final Activity activity = mControls.getActivity();
        final Intent galleryIntent = new Intent(activity, GalleryActivity.class);
        galleryIntent.putExtra("extra.USER_MEDIA", media);
        activity.startActivity(galleryIntent);
    }

}
