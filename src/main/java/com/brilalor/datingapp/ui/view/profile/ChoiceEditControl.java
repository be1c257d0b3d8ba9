package com.brilalor.datingapp.ui.view.profile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;

import com.brilalor.datingapp.model.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * When user clicks on a choice {@link ItemView} item, it uses this
 * control to show a {@link ChoiceEditPopup}.
 */
class ChoiceEditControl implements View.OnClickListener, ChoiceEditPopup.CheckedChangeListener {
    private static final String SELECTION_EMPTY_TEXT = "";
    private static final String[] SELECTION_EMPTY_KEYS = new String[0];

    @NonNull
    private final ItemView mItemView;
    private final boolean mIsMultiChoice;

    /**
     * Pending choice source. It stays unread until ensureChoiceAndSelectionListsValid copies it
     * into mChoiceKeys and mChoiceValues, and is then set to null.
     */
    private ChoicePairWrapper.ChoicePair mChoiceListWrapper;
    private List<String> mChoiceKeys;
    private List<String> mChoiceValues;

    /**
     * Pending selection source. It is resolved into choice indices the same lazy way, then set to
     * null.
     */
    private ChoicePairWrapper.ChoicePair mSelectionListWrapper;
    private String mSelectionText;
    private String[] mSelectionKeys;
    private SparseBooleanArray mMultiChoiceSelection;
    /**
     * Index into mChoiceKeys. When select-any is enabled, that list has the 'any' entry at index
     * 0.
     */
    private int mSingleSelectionIndex = ChoiceEditPopup.SELECTION_INVALID;

    private boolean mChoiceSelectAnyGroupEnabled;
    private String mChoiceSelectAnyGroupLabel;
    private boolean mGroupMultiSelection;
    private String mGroupMultiSelectionPattern;
    private String mGroupChoiceAllSelectedLabel;

    public ChoiceEditControl(@NonNull ItemView itemView) {
        mItemView = itemView;
        if (!itemView.mIsReadOnly) {
            mItemView.setOnClickListener(this);
        }
        mIsMultiChoice = itemView.mItemType == ItemView.TYPE_MULTI_CHOICE;
    }

    /**
     * User can select any number of choice options. The display text will be
     * in the format of 'x Selected', where 'x' is the number of the user selections.
     */
    public void setGroupMultiSelection() {
        mGroupMultiSelection = true;
        mGroupMultiSelectionPattern = "%d Selected";
        // If select-any is already on, its label stays as the all-selected label. Calling
        // setGroupChoiceWithSelectAny afterwards overwrites the label either way.
        if (!mChoiceSelectAnyGroupEnabled) {
            mGroupChoiceAllSelectedLabel = "All Selected";
        }
    }

    /**
     * User can select any number of choice options, or none of them which means
     * choose any of them. Your ChoiceList desn't need to have an element for 'any'.
     *
     * <p>Please use this API carefully, because it takes charge of choice selection
     * organization, as well as choice selection result verification.</p>
     *
     * @param label when the user selects no choice options, this label will be the
     *              display text. Suggested: "Any".
     */
    public void setGroupChoiceWithSelectAny(@Nullable String label) {
        mChoiceSelectAnyGroupLabel = label;
        // A null or empty label turns select-any off. The loop below still removes any existing
        // 'any' entry.
        mChoiceSelectAnyGroupEnabled = !TextUtils.isEmpty(label);

        if (mChoiceSelectAnyGroupEnabled) {
            mGroupChoiceAllSelectedLabel = label;
        }

        setupChoiceListsBasedOnSelectAnyGroupingState();
    }

    private void setupChoiceListsBasedOnSelectAnyGroupingState() {
        // Not initalized yet?
        // Setup will be done in #ensureChoiceAndSelectionListsValid()
        if (mChoiceKeys == null || mChoiceValues == null) {
            // Not initalized yet!
            return;
        }

        // Remove 'any' grouping on key starts with ':'. We choose to use colon to
        // start the key, to make sure it's not conflicting with normal choice keys.
        // An empty list gives a null first key, which never equals the 'any' key.
        final String firstKey = mChoiceKeys.size() != 0 ? mChoiceKeys.get(0) : null;
        // Removing first and re-adding below keeps exactly one 'any' entry at index 0, however
        // many times this runs.
        if (ItemView.CHOICE_GROUP_SELECT_ANY_KEY.equals(firstKey)) {
            // We'll add to the beginning later, remove it.
            mChoiceKeys.remove(0);
            mChoiceValues.remove(0);
            // Keeps the single selection pointing at the same option after the list shifts by one.
            if (mSingleSelectionIndex != ChoiceEditPopup.SELECTION_INVALID) {
                // Shift the selection index along with the removed pair.
                mSingleSelectionIndex --;
            }
            shiftMultiChoiceSelection(-1);
        }

        if (mChoiceSelectAnyGroupEnabled) {
            mChoiceKeys.add(0, ItemView.CHOICE_GROUP_SELECT_ANY_KEY);
            mChoiceValues.add(0, mChoiceSelectAnyGroupLabel);

            if (mSingleSelectionIndex != ChoiceEditPopup.SELECTION_INVALID) {
                mSingleSelectionIndex ++;
            }
            shiftMultiChoiceSelection(1);
        }
    }

    /**
     * Moves the multi-choice indices along with the lists; an index shifted below 0 was the 'any'
     * entry and is dropped.
     */
    private void shiftMultiChoiceSelection(int by) {
        if (mMultiChoiceSelection == null) {
            return;
        }
        final SparseBooleanArray shifted = new SparseBooleanArray(mMultiChoiceSelection.size());
        for (int i = 0; i < mMultiChoiceSelection.size(); i ++) {
            if (mMultiChoiceSelection.keyAt(i) + by >= 0) {
                shifted.append(mMultiChoiceSelection.keyAt(i) + by, mMultiChoiceSelection.valueAt(i));
            }
        }
        mMultiChoiceSelection = shifted;
    }

    /**
     * Sets the choice options. They are copied into key and value lists lazily,
     * when first needed.
     */
    public void setChoiceKeyValuePairList(List<? extends KeyValuePair> choiceList) {
        // New choices reset every selection state, because old indices no longer apply.
        setChoiceListWrapper(new ChoicePairWrapper.KeyValuePairChoiceWrapper(choiceList));
    }

    public void setChoiceStringList(List<String> choiceKeys, List<String> choiceValues) {
        setChoiceListWrapper(new ChoicePairWrapper.ListChoiceWrapper(choiceKeys, choiceValues));
    }

    public void setChoiceStringArray(String[] choiceKeys, String[] choiceValues) {
        setChoiceListWrapper(new ChoicePairWrapper.ArrayChoiceWrapper(choiceKeys, choiceValues));
    }

    public int getChoiceCount() {
        // Before the lists are built, the count comes from the wrapper and excludes the 'any'
        // entry. After they are built, it includes it.
        return mChoiceListWrapper != null
                ? mChoiceListWrapper.size()
                : mChoiceKeys != null ? mChoiceKeys.size() : 0;
    }

    @Nullable
    public List<String> getChoiceKeys() {
        // Pending choices are built first, so keys set again after a build are not left empty.
        ensureChoiceAndSelectionListsValid();
        return mChoiceKeys;
    }

    @Nullable
    public List<String> getChoiceValues() {
        ensureChoiceAndSelectionListsValid();
        return mChoiceValues;
    }

    private void setChoiceListWrapper(@NonNull ChoicePairWrapper.ChoicePair choiceWrapper) {
        // Stored indices refer to the old options, so they are dropped here.
        this.mChoiceListWrapper = choiceWrapper;
        this.mSelectionListWrapper = null;
        this.mSingleSelectionIndex = ChoiceEditPopup.SELECTION_INVALID;
        // Clear existed data
        if (mMultiChoiceSelection != null) {
            mMultiChoiceSelection.clear();
        }
        if (mChoiceKeys != null) {
            mChoiceKeys.clear();
        }
        if (mChoiceValues != null) {
            mChoiceValues.clear();
        }
    }

    /**
     * User selection list.
     *
     * @param selectionKeys option keys, matching keys from the choice options or it'll be
     *        ignored.
     */
    public void setSelectionKeyValuePairList(List<? extends KeyValuePair> selectionKeys) {
        // Clearing the cached text and keys is what lets onSelectionFinished proceed, since it
        // returns early while either one is set.
        clearSelection();
        this.mSelectionListWrapper = new ChoicePairWrapper.KeyValuePairChoiceWrapper(selectionKeys);
        onSelectionFinished();
    }

    public void setSelectionStringList(List<String> selectionKeys) {
        clearSelection();
        this.mSelectionListWrapper = new ChoicePairWrapper.SingleListChoiceWrapper(selectionKeys);
        onSelectionFinished();
    }

    public void setSelectionStringArray(String[] selectionKeys) {
        clearSelection();
        this.mSelectionListWrapper = new ChoicePairWrapper.SingleArrayChoiceWrapper(selectionKeys);
        onSelectionFinished();
    }

    private void clearSelection() {
        this.mSelectionText = null;
        this.mSelectionKeys = null;
    }

    private void onSelectionFinished() {
        // Returns early when results are already computed and nothing has changed since, or when
        // there are no choices. In those cases the item view is not updated.
        if (mSelectionText != null || mSelectionKeys != null || !ensureChoiceAndSelectionListsValid()) {
            return;
        }

        if (!mIsMultiChoice) {
            setupSingleChoiceSelectionValuesBeforeNotify();
        } else {
            setupMultiChoiceSelectionValuesBeforeNotify();
        }

        mItemView.updateChoiceValue(mSelectionText, mSelectionKeys);
    }

    private boolean ensureChoiceAndSelectionListsValid() {
        // Builds the key and value lists from pending wrappers and maps pending selection keys to
        // indices. Returns true only if there is at least one choice value.
        boolean exceptionalResult = true;

        final int selectionKeysCount;
        boolean addAnyGroupingToChoiceList = false;

        if (mChoiceListWrapper != null) {
            final int size = mChoiceListWrapper.size();
            mChoiceKeys = new ArrayList<>(size);
            mChoiceValues = new ArrayList<>(size);
            for (int i = 0; i < size; i ++) {
                final Object item = mChoiceListWrapper.get(i);
                mChoiceKeys.add(mChoiceListWrapper.getKey(item));
                mChoiceValues.add(mChoiceListWrapper.getValue(item));
            }

            mChoiceListWrapper = null;
            addAnyGroupingToChoiceList = true;
        }

        // 'Any' grouping is applied only when the lists were freshly built here.
        // setGroupChoiceWithSelectAny handles lists that already exist.
        if (addAnyGroupingToChoiceList) {
            setupChoiceListsBasedOnSelectAnyGroupingState();
        }

        // Before any choices there is nothing to match a selection against.
        if (mSelectionListWrapper != null && mChoiceKeys != null) {
            selectionKeysCount = mSelectionListWrapper.size();
            if (mIsMultiChoice) {
                // A fresh array replaces the previous multi selection rather than merging with it.
                mMultiChoiceSelection = new SparseBooleanArray(selectionKeysCount);
            }

            for (int i = 0; i < selectionKeysCount; i ++) {
                final Object selectionKey = mSelectionListWrapper.get(i);
                final String key = mSelectionListWrapper.getKey(selectionKey);
                // Keys missing from the choices give -1 and are skipped. For single choice the
                // last matching key wins.
                final int index = mChoiceKeys.indexOf(key);
                if (index != ChoiceEditPopup.SELECTION_INVALID) {
                    if (mIsMultiChoice) {
                        mMultiChoiceSelection.append(index, true);
                    } else {
                        mSingleSelectionIndex = index;
                    }
                }
            }

            mSelectionListWrapper = null;
        }

        if (mIsMultiChoice && mMultiChoiceSelection == null) {
            mMultiChoiceSelection = new SparseBooleanArray(10);
        }

        // An in-range single index is also marked in the multi-choice set.
        if (mIsMultiChoice
                && mSingleSelectionIndex != ChoiceEditPopup.SELECTION_INVALID
                && mChoiceKeys != null && mChoiceKeys.size() > mSingleSelectionIndex) {
            mMultiChoiceSelection.append(mSingleSelectionIndex, true);
        }

        exceptionalResult = mChoiceValues == null || mChoiceValues.isEmpty();

        return !exceptionalResult;
    }

    private void setupSingleChoiceSelectionValuesBeforeNotify() {
        if (mSingleSelectionIndex != ChoiceEditPopup.SELECTION_INVALID) {
            mSelectionText = mChoiceValues.get(mSingleSelectionIndex);
            mSelectionKeys = new String[] { mChoiceKeys.get(mSingleSelectionIndex) };
        } else {
            // Empty, non-null results mean onSelectionFinished will not recompute until the
            // selection changes again.
            mSelectionText = SELECTION_EMPTY_TEXT;
            mSelectionKeys = SELECTION_EMPTY_KEYS;
        }
    }

    /**
     * Called before notification callback is sent out. This is done, so we don't
     * have to populate the callback on user option select interaction.
     */
    private void setupMultiChoiceSelectionValuesBeforeNotify() {

        // Checked choices' display text and keys list
        final StringBuilder selectionText = new StringBuilder(SELECTION_EMPTY_TEXT);
        // Unchecked entries are deleted while iterating. i and size step back so that the entry
        // shifted into slot i is not skipped.
        int size = mMultiChoiceSelection.size();
        final ArrayList<String> selectionKeys = new ArrayList<>(size);
        for (int i = 0; i < size; i ++) {
            final int key = mMultiChoiceSelection.keyAt(i);
            final boolean checked = mMultiChoiceSelection.get(key);
            if (checked) {
                // The sparse array key is the choice index.
                selectionKeys.add(mChoiceKeys.get(key));
                if (!mGroupMultiSelection) {
                    selectionText.append(mChoiceValues.get(key)).append(", ");
                }
            } else { // No longer valid
                mMultiChoiceSelection.delete(key);
                size --;
                i --;
            }
        }

        mSelectionKeys = selectionKeys.toArray(new String[selectionKeys.size()]);
        if (mGroupMultiSelection) {
            mSelectionText = getSelectAllGroupingDisplayText();
        } else {
            // Remove trailing ", "
            if (selectionText.length() > 0) {
                // Drops the trailing separator, e.g. "Red, Blue, " becomes "Red, Blue".
                selectionText.delete(selectionText.length() - 2, selectionText.length());
            }
            mSelectionText = selectionText.toString();
        }
    }

    private String getSelectAllGroupingDisplayText() {
        String displayText = SELECTION_EMPTY_TEXT;
        final int itemsCount = mChoiceKeys.size();
        final int checkedItemsCount = mSelectionKeys.length;
        // Shows the all-selected label when none or all are checked. With 5 choices and 3 checked,
        // the text is "3 Selected".
        if (checkedItemsCount == 0 || checkedItemsCount == itemsCount) {
            displayText = mGroupChoiceAllSelectedLabel;
        } else if (checkedItemsCount == 1) {
            // Find the only one
            final int index = mChoiceKeys.indexOf(mSelectionKeys[0]);
            if (index != ChoiceEditPopup.SELECTION_INVALID) {
                displayText = mChoiceValues.get(index);
            }
        } else {
            displayText = String.format(mGroupMultiSelectionPattern, checkedItemsCount);
        }

        return displayText;
    }

    // View.OnClickListener BEGIN
    @Override
    public void onClick(View v) {
        // Click on the choice item should show popup
        showPopup();
    }
    // View.OnClickListener END

    private void showPopup() {
        // The popup opens only when there is at least one choice.
        if (ensureChoiceAndSelectionListsValid()) {
            ChoiceEditPopup.newPopup(
                    mItemView.getContext(),
                    this)
                    .pairs(mChoiceKeys, mChoiceValues)
                    .multiChoice(mIsMultiChoice)
                    .anchorView(mItemView)
                    .selectedKeys(mMultiChoiceSelection)
                    .selectedKeyIndex(mSingleSelectionIndex)
                    .correctUserSelectionForSelectAnyGrouping(mChoiceSelectAnyGroupEnabled)
                    .show();
        }
    }

    //
    // OnCheckedChangeListener members BEGIN
    //
    @Override
    public void onItemChecked(int position, boolean isChecked) {
        if (mIsMultiChoice) {
            // Unchecking stores false instead of removing the entry. False entries are deleted in
            // setupMultiChoiceSelectionValuesBeforeNotify.
            mMultiChoiceSelection.append(position, isChecked);
        } else {
            mSingleSelectionIndex = position;
        }

        // Clear data
        clearSelection();
    }

    @Override
    public void onCheckedItemsCleared() {
        if (mIsMultiChoice) {
            mMultiChoiceSelection.clear();
        } else {
            mSingleSelectionIndex = ChoiceEditPopup.SELECTION_INVALID;
        }

        // Clear data
        clearSelection();
    }

    @Override
    public void onDismissed() {
        // The item view is notified once, when the popup closes, not on every click.
        onSelectionFinished();
    }
    //
    // OnCheckedChangeListener members END
    //
}
