/*
 * Shows a list of earlier personal messages so one can be picked for reposting. Construction
 * inflates the layout, binds the list, adds a header that can't be selected and shows the progress
 * view. Attaching to a window fetches the latest messages off the main thread while the adapter is
 * still empty. It then shows the list, or the secondary view on error or when no messages come
 * back. A click hands the chosen message to the Callback after removing the header offset.
 */
package com.brilalor.datingapp.ui.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.PersonalMessage;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.message.PersonalMessageRequest;
import com.brilalor.datingapp.ui.view.ProgressViewAnimator;
import com.brilalor.datingapp.utils.Util;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OldMessagesView extends ProgressViewAnimator {
    @InjectView(R.id.animator_content)
    protected ListView mPastMessagesListView;

    private Callback mCallback;

    private final Adapter mAdapter;

    public OldMessagesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_old_messages, this);
        ButterKnife.inject(this);
        // Progress stays visible until loadOldMessages shows either the content or the secondary
        // view.
        showProgressViewNoAnim();

        final View listHeader = inflater.inflate(R.layout.old_post_list_header, null);
        // The header is added before setAdapter, which older ListView versions require, and false
        // makes it unselectable.
        mPastMessagesListView.addHeaderView(listHeader, null, false);

        mAdapter = new Adapter();
        mPastMessagesListView.setAdapter(mAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs on every attach, but loadOldMessages fetches only while the adapter holds no items,
        // so a view re-attached after a successful load keeps its list.
        loadOldMessages();
    }

    @OnItemClick(R.id.animator_content)
    protected void onMessageForRepostSelected(int position) {
        if (mCallback != null) {
            // List positions count the header, so subtracting the header count turns them into
            // adapter indices: with one header, position 1 is item 0.
            position = position - mPastMessagesListView.getHeaderViewsCount();
            mCallback.onMessageSelectedForRepost(mAdapter.getItem(position));
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private void loadOldMessages() {
        if (mAdapter.getCount() == 0) {
            final PersonalMessageRequest service = getPersonalMessageService();
            // The request runs on the IO scheduler, and its results arrive on the main thread,
            // where views can be touched.
            final Observable<List<PersonalMessage>> observable = service.getLatest().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            observable.subscribe(new Observer<List<PersonalMessage>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A null window token means the view has been detached, so a result that
                    // arrives afterwards changes nothing.
                    if (!isDetachedFromWindow())
                        showSecondaryView();
                }

                @Override
                public void onNext(List<PersonalMessage> personalMessages) {
                    if (!isDetachedFromWindow()) {
                        // An empty result shows the secondary view, just as an error does.
                        if (Util.isEmpty(personalMessages)) {
                            showSecondaryView();
                        } else {
                            mAdapter.setMessages(personalMessages);
                            showContentView();
                        }
                    }
                }
            });
        }
    }

    private boolean isDetachedFromWindow() {
        return getWindowToken() == null;
    }

    private PersonalMessageRequest getPersonalMessageService() {
        return RestUtil.createService(PersonalMessageRequest.class);
    }

    private static class Adapter extends BaseAdapter {
        private List<PersonalMessage> mItems;

        public void setMessages(List<PersonalMessage> messages) {
            mItems = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no items yet the count is zero, which is what lets loadOldMessages start a
            // fetch.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public PersonalMessage getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the message ids.
            return getItem(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_message, parent, false);

            final ViewHolder holder = ViewHolder.get(convertView);
            holder.message.setText(getItem(position).content);

            return convertView;
        }

        private static class ViewHolder {
            public TextView message;

            /**
             * Builds the holder the first time a row view is used and stores it in the view's tag,
             * so recycled views skip the lookup of the text view.
             */
            public static ViewHolder get(View view) {
                Object obj = view.getTag();
                if (!(obj instanceof ViewHolder)) {
                    obj = new ViewHolder();
                    ((ViewHolder) obj).message = ButterKnife.findById(view, R.id.tv_message);

                    view.setTag(obj);
                }

                return (ViewHolder) obj;
            }
        }
    }

    public interface Callback {
        void onMessageSelectedForRepost(PersonalMessage message);
    }
}
