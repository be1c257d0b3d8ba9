/*
 * Builds and shows a modal drop-down list of string values in single- or multi-choice mode, and
 * reports the user's choice to a listener. Callers configure it through the chained setters, then
 * call show(), which attaches the adapter, installs listeners, shows the popup and only then
 * restores earlier checks on the list view. In single mode a tap reports the checked position and
 * closes the popup; in multi mode the checked positions are reported when it closes. Closing
 * clears the popup, adapter and listener, so an instance serves one showing.
 */
package com.brilalor.datingapp.ui.view.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilalor.datingapp.R;

import java.util.List;

/**
 * Helper class providing a multi/single choice popup list
 */
class EditChoicePopup {

    /**
     * Marks no preselected row; the field defaults to 0, not this value, so without a
     * selectedKeyIndex call single mode checks row 0.
     */
    public static final int SELECTION_INVALID = -1;

    private ListPopupWindow popup;
    private Adapter adapter;
    private int selectedKeyIndex;
    private boolean multiChoice;

    private CheckedChangeListener checkedChangeListener;

    public EditChoicePopup(Context context, CheckedChangeListener listener) {
        checkedChangeListener = listener;
        popup = new ListPopupWindow(context);
        // show() replaces this selector with a transparent drawable, so it only applies until
        // then.
        popup.setListSelector(context.getResources().getDrawable(R.drawable.ic_edit_choice_selected));
        adapter = new Adapter(LayoutInflater.from(context));
    }

    public static EditChoicePopup newPopup(Context context, CheckedChangeListener listener) {
        return new EditChoicePopup(context, listener);
    }

    public EditChoicePopup pairs(List<String> keys, List<String> values) {
        adapter.setPairs(keys, values);
        return this;
    }

    /**
     * Read only in multi-choice mode; keys of the array are row positions in the order of the keys
     * list.
     */
    public EditChoicePopup selectedKeys(SparseBooleanArray selectedKeys) {
        adapter.setSelectedKeys(selectedKeys);
        return this;
    }

    /**
     * Read only in single-choice mode, as a row position; SELECTION_INVALID skips preselection.
     */
    public EditChoicePopup selectedKeyIndex(int keyIndex) {
        selectedKeyIndex = keyIndex;
        return this;
    }

    public EditChoicePopup multiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
        return this;
    }

    public EditChoicePopup anchorView(View anchor) {
        popup.setAnchorView(anchor);
        return this;
    }

    public void show() {
        popup.setListSelector(new ColorDrawable(Color.TRANSPARENT));
        popup.setAdapter(adapter);
        popup.setModal(true);

        // Listeners go on before show() so the dismiss and click handlers are in place from the
        // moment the list appears.
        setupListeners();

        //Show the popup; the list view is only available after show
        popup.show();

        ListView lv = popup.getListView();
        // The choice mode must be set on the live list view, which is why it follows show() rather
        // than coming with the other setup.
        lv.setChoiceMode(multiChoice ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        if(!multiChoice) {
            if(selectedKeyIndex != SELECTION_INVALID) {
                lv.setItemChecked(selectedKeyIndex, true);
            }
        } else {
            if(adapter.selectedKeys != null) {
                SparseBooleanArray checkedItems = adapter.selectedKeys;
                // Every stored entry is applied, false ones too, so for {2: true, 5: false} row 2
                // is checked and row 5 explicitly unchecked.
                for(int i = 0, size = checkedItems.size(); i < size; i++) {
                    int key = checkedItems.keyAt(i);
                    boolean checked = checkedItems.get(key);
                    lv.setItemChecked(key, checked);
                }
            }
        }
    }

    private void setupListeners() {
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only multi mode reports here; single mode has already reported from the click
                // handler.
                if(multiChoice) {
                    SparseBooleanArray checked = popup.getListView().getCheckedItemPositions();
                    checkedChangeListener.onMultipleItemsChecked(checked);
                }
                // With these nulled the instance cannot be shown again; a new one from newPopup is
                // needed for the next showing.
                adapter = null;
                popup = null;
                checkedChangeListener = null;
            }
        });

        if(!multiChoice) {
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // By the time this listener runs, the list view has already checked the tapped
                    // row in single-choice mode, so its checked position is the tapped one.
                    int checkedSingle = popup.getListView().getCheckedItemPosition();
                    checkedChangeListener.onSingleItemChecked(checkedSingle);
                    // Dismissing fires onDismiss, which nulls popup and the listener, so nothing
                    // may use them after this call.
                    popup.dismiss();
                }
            });
        }
    }

    /**
     * Both callbacks carry row positions, which match indices in the keys and values lists given
     * to pairs.
     */
    public interface CheckedChangeListener {
        void onMultipleItemsChecked(SparseBooleanArray checkedItems);
        void onSingleItemChecked(int selectedKeyIndex);
    }

    /**
     * Row count comes from keys but row text from values, so values must have at least as many
     * entries as keys.
     */
    private static class Adapter extends BaseAdapter {

        private SparseBooleanArray selectedKeys;
        private List<String> values;
        private List<String> keys;

        private final LayoutInflater layoutInflater;

        public Adapter(LayoutInflater inflater) {
            layoutInflater = inflater;
        }

        public void setPairs(List<String> keys, List<String> values) {
            this.keys = keys;
            this.values = values;
        }

        public void setSelectedKeys(SparseBooleanArray selectedKeys) {
            this.selectedKeys = selectedKeys;
        }

        @Override
        public int getCount() {
            // Before pairs is called, keys is null and the list shows no rows.
            return keys == null ? 0 : keys.size();
        }

        @Override
        public String getItem(int i) {
            return values.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply its position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as is; the inflated layout's root must be a TextView for
            // the cast below.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_edit_choice, viewGroup, false);
            }
            ((TextView) view).setText(getItem(i));
            return view;
        }
    }
}
