/*
 * A vertical layout that inflates a header and a message box, then shows a user's name, location
 * and first picture above an edit text with a live remaining-characters counter. Newlines typed or
 * pasted into the message are stripped as they arrive. Clicks on the old-messages view reach an
 * optional Callback, and callers read or replace the message text. When attached, it forces the
 * soft keyboard open if the message box is not the active input target.
 */
package com.brilalor.datingapp.ui.view.message;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.ui.view.SimpleTextWatcher;
import com.brilalor.datingapp.utils.CheatSheet;
import com.brilalor.datingapp.utils.Truss;
import com.brilalor.datingapp.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PostMessageView extends LinearLayout {
    @InjectView(R.id.iv_user_picture)
    protected ImageView mUserProfilePicture;
    @InjectView(R.id.tv_user_name)
    protected TextView mUserName;
    @InjectView(R.id.tv_chars_left_for_message)
    protected TextView mCharsForMessage;
    @InjectView(R.id.iv_see_old_message)
    protected View mOldMessages;
    @InjectView(R.id.et_message)
    protected EditText mMessage;

    private int mMaxLength;

    private Callback mCallback;

    public PostMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.post_message_header, this);
        inflater.inflate(R.layout.post_message_edittext, this);
        // Injection must follow both inflates, because the ids it looks up live in those two
        // layouts.
        ButterKnife.inject(this);

        // The counter shows this limit minus the current length, e.g. a limit of 200 with 15
        // characters typed shows 185.
        mMaxLength = getResources().getInteger(R.integer.message_max_length);
        setupTextWatcher();
        CheatSheet.setup(mOldMessages);
    }

    private void setupTextWatcher() {
        mMessage.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                mCharsForMessage.setText(String.valueOf(mMaxLength - s.length()));
                // Only the newly inserted characters, s[start, start + count), are checked for a
                // newline.
                String str = s.subSequence(start, start + count).toString();
                if (str.contains("\n"))
                {
                    // The whole text is rebuilt without newlines and the cursor goes back to where
                    // the insert began; setText fires this watcher again, but that pass finds no
                    // newline and stops. Typing Enter after "hi" gives start 2, count 1, so the
                    // text stays "hi" with the cursor at 2.
                    str = s.toString().replace("\n", "");
                    mMessage.setText(str);
                    mMessage.setSelection(start);
                }

            }
        });
    }

    @OnClick(R.id.iv_see_old_message)
    protected void onSeeOldMessagesClicked()
    {
        // Without a callback the click does nothing.
        if(mCallback != null)
        {
            mCallback.onSeeOldMessagesSelected();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // If the keyboard is not already serving the message box, it is shown with SHOW_FORCED.
        if(!imm.isActive(mMessage))
        {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void setUser(UserProfile user) {
        final int defaultColor = getResources().getColor(R.color.profile_item_subtitle_hint);
        // The name goes on the first line; the location follows on a second line at 0.7 size in
        // the hint color, and both spans are popped after it.
        mUserName.setText(new Truss()
                .append((String) user.getValue("name"))
                .pushSpan(new RelativeSizeSpan(0.7f))
                .pushSpan(new ForegroundColorSpan(defaultColor))
                .append("\n")
                .append(user.getFormattedLocation())
                .popSpan()
                .popSpan()
                .build()
        );

        final List<UserMedia> mediaList = user.getUserMediaList();
        if(Util.isEmpty(mediaList))
        {
            // INVISIBLE rather than GONE keeps the picture's space, so the layout does not shift.
            mUserProfilePicture.setVisibility(View.INVISIBLE);
        }
        else
        {
            mUserProfilePicture.setVisibility(View.VISIBLE);
            final UserMedia userMedia = mediaList.get(0);
            // Only the first media item is shown, loaded from its smallest image.
            Picasso.with(getContext()).load(userMedia.smallestImage()).into(mUserProfilePicture);
        }
    }

    public String getMessage() {
        return mMessage.getText().toString();
    }

    public void setMessage(final String message) {

        // The text is set on a later pass of the view's message queue; the change triggers the
        // watcher, which refreshes the counter.
        mMessage.post(new Runnable() {
            @Override
            public void run() {
                mMessage.setText(message);
            }
        });
    }

    public void setMessageHint(final String hint) {
        mMessage.setHint(hint);
    }

    public interface Callback {
        void onSeeOldMessagesSelected();
    }
}
