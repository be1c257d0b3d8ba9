package com.brilalor.datingapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.PersonalMessage;
import com.brilalor.datingapp.ui.view.message.OldMessagesView;

/**
 * Fragment that shows all old (posted) messages for user.
 *
 * From this list when the user clicks on specific message it will return focus to {@link PostMessageFragment} with the
 * posted message previously set as bundle result.
 */
public class OldMessagesFragment extends BaseFragment implements OldMessagesView.Callback {

    /**
     * Key under which the chosen message is put in the result bundle.
     * PostMessageFragment.setResult reads the same key.
     */
    public static final String RESULT_REPOST_MESSAGE = "result.repost_msg";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        OldMessagesView messagesView = new OldMessagesView(getActivity(), null);
        messagesView.setCallback(this);
        return messagesView;
    }

    @Override
    protected void setActionBarTitle(ActionBar ab) {
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.title_repost_message);
        ab.setSubtitle(null);
    }

    @Override
    public void onMessageSelectedForRepost(PersonalMessage msg) {
        // The bundle holds only the selected message. goBack hands it to the previous fragment,
        // which is PostMessageFragment.
        Bundle result = new Bundle(1);
        result.putParcelable(RESULT_REPOST_MESSAGE, msg);
        mNavController.goBack(result);
    }

}
