package com.brilalor.datingapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.manager.userprofile.ProfileManager;
import com.brilalor.datingapp.manager.userprofile.ProfileManagerFactory;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateEvent;
import com.brilalor.datingapp.model.PersonalMessage;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.model.config.Configuration;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.message.PersonalMessageRequest;
import com.brilalor.datingapp.ui.view.message.PostMessageProgressView;
import com.brilalor.datingapp.ui.view.message.PostMessageView;
import com.brilalor.datingapp.utils.App;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.schedulers.Schedulers;

/**
 * Fragment that manages posting and reposting messages. A message selected from the "Old messages" list is set
 * here for repost.
 *
 * Also it shows an animation when message is posted.
 */
public class PostMessageFragment extends BaseFragment implements PostMessageProgressView.ProgressAnimationListener,
        PostMessageView.Callback {

    @InjectView(R.id.post_message_layout)
    PostMessageView mPostMessageView;

    @InjectView(R.id.post_message_progress)
    PostMessageProgressView mPostMessageProgressView;

    /**
     * Created in onCreate. Used to load the logged-in user for the view and to store a newly
     * posted message.
     */
    private ProfileManager mLoggedInProfileManager;

    /**
     * Non-null while a post request is running. onPostMessageSelected ignores further clicks until
     * onCompleted or onError clears it.
     */
    private Subscription mPostMessageSubscription;

    /**
     * True from the progress enter animation until the exit animation ends or the view is
     * destroyed. While true, the post menu item is not added.
     */
    private boolean mSendInProgress = false;
    /**
     * Read when the exit animation ends, to choose between going back and letting the user retry.
     */
    private boolean mIsMessageSentRequestSuccessful;

    /* Contains message that was selected for repost. It is set as result from OldMessagesFragment */
    private PersonalMessage mMessageForRepost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoggedInProfileManager = ProfileManagerFactory.createForRead();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post_message, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserProfile loggedInUser = mLoggedInProfileManager.retrieveUser();
        mPostMessageView.setCallback(this);
        mPostMessageView.setUser(loggedInUser);
        mPostMessageProgressView.setAnimationListener(this);
        // setResult can run before the view exists. In that case the repost text is applied here
        // instead.
        if (mMessageForRepost != null) {
            mPostMessageView.setMessage(mMessageForRepost.content);
        }
        String postHint = getPostMessageHint(loggedInUser.hasPersonalMessage());
        mPostMessageView.setMessageHint(postHint);
    }

    /**
     * Returns custom hint depending if user posted at least one message. This value comes from the app configuration,
     * falling back to the default hint.
     *
     * @param hasAtLeastOnePostedMessage whether the user has already posted a message
     * @return Custom message hint
     */
    private String getPostMessageHint(boolean hasAtLeastOnePostedMessage) {
        String postMessageHint = null;
        AppSettings settings = App.getAppSettings();
        Configuration config = settings.configuration;
        if (config != null) {
            // An empty configured hint counts as unset. For example, an empty postMessageHint for
            // a user who has posted before falls through to the built-in string.
            if (hasAtLeastOnePostedMessage && !TextUtils.isEmpty(config.postMessageHint)) {
                postMessageHint = config.postMessageHint;
            } else if (!hasAtLeastOnePostedMessage && !TextUtils.isEmpty(config.postMessageFirstUseHint)) {
                postMessageHint = config.postMessageFirstUseHint;
            }
        }
        if (postMessageHint == null) {
            postMessageHint = getString(R.string.post_message_hint);
        }
        return postMessageHint;
    }

    @Override
    protected void setActionBarTitle(ActionBar ab) {
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.title_post_message);
        ab.setSubtitle(null);
    }

    @Override
    public void setResult(Bundle result) {
        // A null or empty result leaves any earlier repost selection as it is.
        if (result != null && !result.isEmpty()) {
            mMessageForRepost = result.getParcelable(OldMessagesFragment.RESULT_REPOST_MESSAGE);
            // The view is null before onCreateView and after onDestroyView. onViewCreated then
            // applies the message later.
            if (mPostMessageView != null && mMessageForRepost != null) {
                mPostMessageView.setMessage(mMessageForRepost.content);
            }
        }
    }

    /**
     * When user selects "Post message" menu item this will create Observable with correct method to post message or
     * repost the selected message.
     *
     * @param messageText text of the message to post
     */
    private void onPostMessageSelected(String messageText) {
        // Only one request at a time, and empty text posts nothing.
        if (mPostMessageSubscription == null && !TextUtils.isEmpty(messageText)) {
            mPostMessageProgressView.onSendMessage();
            final PersonalMessageRequest service = getPersonalMessageService();
            Observable<PersonalMessage> postMessageObservable;
            // A message is reposted only when the text is unchanged. Editing even one character of
            // the selected message sends it as a new post.
            if (mMessageForRepost != null && messageText.equals(mMessageForRepost.content)) {
                postMessageObservable = service.repostMessage(mMessageForRepost.id);
            } else {
                postMessageObservable = service.postMessage(messageText);
            }
            // The request runs on the io scheduler. The result is bound to this fragment.
            postMessageObservable = AndroidObservable
                    .bindFragment(this, postMessageObservable.subscribeOn(Schedulers.io()));
            mPostMessageSubscription = postMessageObservable.subscribe(new Observer<PersonalMessage>() {
                @Override
                public void onCompleted() {
                    // Clearing the subscription allows the next post. onNext does not clear it.
                    mPostMessageSubscription = null;
                }

                @Override
                public void onError(Throwable e) {
                    mPostMessageSubscription = null;
                    // The outcome is stored before the progress view animates, so
                    // onProgressExitAnimationFinished sees it.
                    mIsMessageSentRequestSuccessful = false;
                    onPostFailed();
                }

                @Override
                public void onNext(PersonalMessage message) {
                    mIsMessageSentRequestSuccessful = true;
                    onPostCompleted(message);
                }
            });
        }
    }

    /**
     * When message was not sent trigger animation for failure.
     */
    private void onPostFailed() {
        // The request can finish after the view is gone. The bound view fields are null at that
        // point.
        if (isAdded() && getView() != null) {
            mPostMessageProgressView.onSendMessageFailed();
        }
    }

    /**
     * When message was send but it is still animating trigger animation for success.
     *
     * @param message posted message object
     */
    private void onPostCompleted(PersonalMessage message) {
        // Repost mode, text clearing and the profile update only happen while the view exists.
        if (isAdded() && getView() != null) {
            // When we successfully posted the message clear the repost mode, if any
            mMessageForRepost = null;
            mPostMessageProgressView.onSendMessageCompleted();
            mPostMessageView.setMessage(null);
            saveMessageInLoggedInUsersProfile(message);
        }
    }

    /**
     * Sets the posted message as the logged in user's personal message and posts a user update event.
     *
     * @param message posted message object
     */
    private void saveMessageInLoggedInUsersProfile(PersonalMessage message) {
        final UserProfile user = mLoggedInProfileManager.retrieveUser();
        user.setPersonalMessage(message.content);
        // The event names the changed field "personal_message" together with the updated user.
        App.BUS.post(new UserUpdateEvent(user, "personal_message"));
    }

    private PersonalMessageRequest getPersonalMessageService() {
        return RestUtil.createService(PersonalMessageRequest.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // supportInvalidateOptionsMenu rebuilds the menu whenever mSendInProgress changes, which
        // hides or restores this item.
        if (!mSendInProgress) {
            MenuItem postMessageItem = menu.add(Menu.NONE, R.id.menuitem_post, Menu.NONE, R.string.post);
            postMessageItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        if (item.getItemId() == R.id.menuitem_post) {
            onPostMessageSelected(mPostMessageView.getMessage());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running animation no longer calls back once the views are released.
        mPostMessageProgressView.setAnimationListener(null);
        ButterKnife.reset(this);
        // Reset so a recreated view shows the post item again.
        mSendInProgress = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending request from delivering callbacks to a destroyed fragment.
        if (mPostMessageSubscription != null && !mPostMessageSubscription.isUnsubscribed()) {
            mPostMessageSubscription.unsubscribe();
        }
    }

    @Override
    public void onSeeOldMessagesSelected() {
        // The chosen message comes back through setResult.
        mNavController.navigateTo(OldMessagesFragment.class, null, false, null);
    }

    @Override
    public void onProgressEnterAnimationStarted() {
        // Add flag to prevent user from re-sending message
        mSendInProgress = true;
        // Hide actionmenu item which triggers re-sending
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onProgressExitAnimationFinished() {
        // The flag is cleared first so the menu rebuild in the failure branch adds the post item
        // again.
        mSendInProgress = false;
        if (mIsMessageSentRequestSuccessful) {
            // If request was successful go back only after animation has finished
            mNavController.goBack();
        } else {
            // If message failed to be sent we let user decide when to re-try it
            getActivity().supportInvalidateOptionsMenu();
        }
    }
}
