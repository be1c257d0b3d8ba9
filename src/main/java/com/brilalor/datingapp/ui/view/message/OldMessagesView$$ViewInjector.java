/*
 * Binds OldMessagesView's list field to the view with id animator_content. It routes that view's
 * item clicks to onMessageForRepostSelected with the raw list position, header rows included.
 * reset clears only the field, and the click listener stays on the view.
 */
package com.brilalor.datingapp.ui.view.message;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;

public class OldMessagesView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final OldMessagesView target, Object source) {
        View view;
        // The description string names the field and method in ButterKnife's error when the view
        // is missing.
        view = finder.findRequiredView(source, R.id.animator_content, "field 'mPastMessagesListView' and method 'onMessageForRepostSelected'");
        target.mPastMessagesListView = (ListView) view;
        ((AdapterView<?>) view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> p0,
                            View p1,
                            int p2,
                            long p3
                    ) {
                        target.onMessageForRepostSelected(p2);
                    }
                });
    }

    public static void reset(OldMessagesView target) {
        target.mPastMessagesListView = null;
    }
}
