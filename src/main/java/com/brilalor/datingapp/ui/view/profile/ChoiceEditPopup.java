package com.brilalor.datingapp.ui.view.profile;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ListPopupWindow;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilalor.datingapp.R;

import java.util.List;

/**
 * This is NOT real popup window. It's just a wrapper class for {@link android.support.v7.widget.ListPopupWindow}.
 */
class ChoiceEditPopup {
    /**
     * Equals the not-found result of List.indexOf, so lookups can be compared against it directly.
     */
    public static final int SELECTION_INVALID = -1;

    private Context context;
    private ListPopupWindow popup;
    private Adapter adapter;

    private boolean multiChoice;
    private int selectedKeyIndex;

    // Shows 'any' selection for choice grouping for multi choice. User can
    // select any of the choice options or none of them, which means user
    // selects 'any'. Do NOT use it unless you know what you are doing.
    private boolean groupChoiceWithSelectAny;

    private ChoiceEditPopup.CheckedChangeListener checkedChangeListener;

    private ChoiceEditPopup() {
    }

    /**
     * The only way to create an instance. The listener receives every selection change and the
     * dismiss event.
     */
    public static ChoiceEditPopup newPopup(Context context, ChoiceEditPopup.CheckedChangeListener l) {
        final ChoiceEditPopup editChoicePopup = new ChoiceEditPopup();
        editChoicePopup.context = context;
        editChoicePopup.checkedChangeListener = l;
        editChoicePopup.popup = new ListPopupWindow(context);
        editChoicePopup.adapter = new Adapter(LayoutInflater.from(context));
        return editChoicePopup;
    }

    /**
     * Set up choice pairs to choose from.
     *
     * @param keys   unique keys for choice options.
     * @param values corresponding values to display to user.
     */
    public ChoiceEditPopup pairs(List<String> keys, List<String> values) {
        adapter.keys = keys;
        adapter.values = values;
        // Resets the select-any flag. correctUserSelectionForSelectAnyGrouping must therefore be
        // called after this and after multiChoice.
        groupChoiceWithSelectAny = false;
        return this;
    }

    /**
     * The current selections. Only works for multi choice.
     *
     * @param selectedKeys choice selections.
     */
    public ChoiceEditPopup selectedKeys(SparseBooleanArray selectedKeys) {
        adapter.selectedKeys = selectedKeys;
        return this;
    }

    /**
     * The current selection. Only works for non-multi choice.
     *
     * @param keyIndex selected option index for choice options.
     */
    public ChoiceEditPopup selectedKeyIndex(int keyIndex) {
        selectedKeyIndex = keyIndex;
        return this;
    }

    /**
     * Number of selections allowed.
     *
     * @param multiChoice true for enabling multiple selections, otherwise false for single selection.
     */
    public ChoiceEditPopup multiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
        adapter.setIsMultiChoice(multiChoice);
        // Also resets the select-any flag, which is only honoured when multi choice is set first.
        groupChoiceWithSelectAny = false;
        return this;
    }

    /**
     * Do NOT use it unless you know what you are doing.
     */
    public ChoiceEditPopup correctUserSelectionForSelectAnyGrouping(boolean enabled) {
        if (multiChoice) {
            groupChoiceWithSelectAny = enabled;
        }
        return this;
    }

    /**
     * The view to which the popup is anchored.
     *
     * @param anchor anchor view.
     */
    public ChoiceEditPopup anchorView(View anchor) {
        popup.setAnchorView(anchor);
        return this;
    }

    /**
     * Shows the popup with the current selection.
     */
    public void show() {
        popup.setAdapter(adapter);

        // Removes any colour filter from the popup's background.
        popup.getBackground().setColorFilter(null);

        popup.setModal(true);
        // The list view is created by show(), so it has to be called before getListView below.
        popup.show();

        final ListView lv = popup.getListView();
        lv.setDivider(getDividerDrawable());
        lv.setDividerHeight(getDividerHeight());
        lv.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        // Set up choice option selection status
        lv.setChoiceMode(multiChoice ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        // The context is released once the divider lookups are done, so the divider getters must
        // not run after this point.
        this.context = null;

        // Adjust view to show selection
        if (!multiChoice && selectedKeyIndex != SELECTION_INVALID) {
            lv.setItemChecked(selectedKeyIndex, true);

            // Scroll the selection into view, a bit below the top
            lv.setSelectionFromTop(selectedKeyIndex, 72);
        }

        if (!multiChoice) {
            // Set up listeners
            setupListeners();
        } else {
            final SparseBooleanArray selectedKeys = adapter.selectedKeys;
            int count = selectedKeys == null ? 0 : selectedKeys.size();

            if (groupChoiceWithSelectAny && count == 0) {
                // With select-any and nothing selected, row 0 ('any') is shown as checked.
                lv.setItemChecked(0, true);
            }

            for (int i = 0; i < count; i ++) {
                final int key = selectedKeys.keyAt(i);
                final boolean checked = selectedKeys.get(key);
                lv.setItemChecked(key, checked);
            }

            // Listener setting must be done AFTER selection setting
            setupListeners();
        }
    }

    private Drawable getDividerDrawable() {
        return new ColorDrawable(context.getResources().getColor(R.color.profile_choice_divider));
    }

    private int getDividerHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.profile_choice_divider_height);
    }

    private void setupListeners() {
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Notifies once and then drops all references, so this instance cannot be shown
                // again.
                checkedChangeListener.onDismissed();
                checkedChangeListener = null;

                adapter = null;
                popup = null;
            }
        });

        popup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ListView listView = popup.getListView();
                final boolean isChecked;
                // In multi choice without select-any, dismissPopupForSingleChoice does nothing, so
                // the popup stays open while options are toggled.
                if (!groupChoiceWithSelectAny) {
                    isChecked = listView.isItemChecked(position);
                    checkedChangeListener.onItemChecked(position, isChecked);
                    // Single-choice, dismiss it
                    dismissPopupForSingleChoice();
                } else { // Correct choice option selection, so 'any' can also be selected
                    if (position == 0) { // 'Any' is selected.
                        // Clear other selections
                        listView.clearChoices();
                        checkedChangeListener.onCheckedItemsCleared();

                        // Treat it as user selects 'any'
                        listView.setItemChecked(position, true);
                        checkedChangeListener.onItemChecked(position, true);
                    } else {
                        // Remove any selected if user makes a valid selection
                        final boolean anySelected = !((isChecked = listView.isItemChecked(position)) == false && listView.getCheckedItemCount() == 0);
                        listView.setItemChecked(0, !anySelected);
                        checkedChangeListener.onItemChecked(0, !anySelected);

                        // Handle the valid choice itself
                        checkedChangeListener.onItemChecked(position, isChecked);
                    }
                }
            }
        });
    }

    /**
     * Dismiss popup window, if it's for single-choice.
     */
    private void dismissPopupForSingleChoice() {
        if (!multiChoice) {
            popup.dismiss();
        }
    }

    private static class Adapter extends BaseAdapter {
        private final LayoutInflater layoutInflater;
        private List<String> keys;
        private List<String> values;

        // Use SparseBooleanArray for multiple checkable options.
        private SparseBooleanArray selectedKeys;
        private int layoutResId;

        {
            layoutResId = R.layout.item_profile_choice_single; // Use single choice by default
        }

        public Adapter(LayoutInflater inflater) {
            layoutInflater = inflater;
        }

        public void setIsMultiChoice(boolean multiChoice) {
            layoutResId = multiChoice ? R.layout.item_profile_choice_multi : R.layout.item_profile_choice_single;
        }

        @Override
        public int getCount() {
            // With no keys set, the list shows no rows.
            return keys == null ? 0 : keys.size();
        }

        @Override
        public String getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, and only their text is replaced.
                convertView = layoutInflater.inflate(layoutResId, parent, false);
            }

            final ViewGroup layout = (ViewGroup)convertView;
            // The row layout's first child must be a TextView.
            final TextView text = (TextView)layout.getChildAt(0);
            text.setText(getItem(position));

            return convertView;
        }
    }

    /**
     * Used internally in {@link ChoiceEditControl} to handle user selection interactions.
     */
    public interface CheckedChangeListener {
        void onItemChecked(int position, boolean isChecked);

        void onCheckedItemsCleared();

        /**
         * User dismisses popup window.
         */
        void onDismissed();
    }
}
