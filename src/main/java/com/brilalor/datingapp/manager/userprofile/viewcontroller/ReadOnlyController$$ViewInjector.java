/*
 * Looks up each profile view of a ReadOnlyController by resource id in the given source, casts it
 * to the field's declared type and stores it in that field. It also routes clicks on the chat
 * action view to the controller's doChatAction. reset later clears those same fields. The
 * controller's @InjectView and @OnClick annotations name the same ids that are looked up here, so
 * the two must change together.
 */
package com.brilalor.datingapp.manager.userprofile.viewcontroller;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.view.CirclePageIndicator;
import com.brilalor.datingapp.ui.view.TriangleImageView;
import com.brilalor.datingapp.ui.view.profile.ItemView;
import com.brilalor.datingapp.ui.view.profile.PicturesPager;

public class ReadOnlyController$$ViewInjector {
    /**
     * Each findRequiredView call fails, with its description string in the message, when the id is
     * absent from source. Each following cast throws ClassCastException if the found view is not
     * of the field's type. The single view variable is reused, so each assignment must directly
     * follow its own lookup.
     */
    public static void inject(ButterKnife.Finder finder, final ReadOnlyController target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.profile_item_message, "field 'mMessageView'");
        target.mMessageView = (ItemView) view;
        view = finder.findRequiredView(source, R.id.profile_item_ethnicity, "field 'mEthnicityView'");
        target.mEthnicityView = (ItemView) view;
        view = finder.findRequiredView(source, R.id.profile_item_lookingfor, "field 'mLookingForView'");
        target.mLookingForView = (ItemView) view;
        view = finder.findRequiredView(source, R.id.profile_item_religion, "field 'mReligionView'");
        target.mReligionView = (ItemView) view;
        view = finder.findRequiredView(source, R.id.profile_item_gender_iam, "field 'mGenderIamMultiPropertyView'");
        target.mGenderIamMultiPropertyView = (ItemView) view;
        view = finder.findRequiredView(source, R.id.profile_item_action_chat, "field 'mChatActionView' and method 'doChatAction'");
        target.mChatActionView = view;
        // The listener captures the final target, so clicks always reach this controller.
        // DebouncingOnClickListener collapses a burst of rapid clicks into one doChatAction call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.doChatAction();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_chat_action, "field 'mChatActionTextView'");
        target.mChatActionTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.iv_chat_action, "field 'mChatActionImageView'");
        target.mChatActionImageView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.sv_profile, "field 'mContentScrollView'");
        // The scroll view is stored as a plain View, so no cast can fail here.
        target.mContentScrollView = view;
        view = finder.findRequiredView(source, R.id.profile_item_pager, "field 'mViewPager'");
        target.mViewPager = (PicturesPager) view;
        view = finder.findRequiredView(source, R.id.cpi_pictures_pager, "field 'mViewPagerIndicator'");
        target.mViewPagerIndicator = (CirclePageIndicator) view;
        view = finder.findRequiredView(source, R.id.profile_item_messenger, "field 'mMessengerView'");
        target.mMessengerView = (TriangleImageView) view;
        view = finder.findRequiredView(source, R.id.vs_list_loading, "field 'mLoadingStub'");
        target.mLoadingStub = (ViewStub) view;
        view = finder.findRequiredView(source, R.id.vs_adview, "field 'mAdViewStub'");
        target.mAdViewStub = (ViewStub) view;
    }

    /**
     * Sets every field assigned by inject back to null, so the controller no longer holds the
     * discarded view tree. The click listener stays on the old chat view, but it becomes
     * unreachable with that view.
     */
    public static void reset(ReadOnlyController target) {
        target.mMessageView = null;
        target.mEthnicityView = null;
        target.mLookingForView = null;
        target.mReligionView = null;
        target.mGenderIamMultiPropertyView = null;
        target.mChatActionView = null;
        target.mChatActionTextView = null;
        target.mChatActionImageView = null;
        target.mContentScrollView = null;
        target.mViewPager = null;
        target.mViewPagerIndicator = null;
        target.mMessengerView = null;
        target.mLoadingStub = null;
        target.mAdViewStub = null;
    }
}
