package com.brilalor.datingapp.ui.view.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles the editing of an ItemView according to the item type it was registered for.
 */
class ProfileEditControl implements TextWatcher, View.OnClickListener, EditChoicePopup.CheckedChangeListener
{
	//Default Number values, used in the number picker if available
	public static final int DEFAULT_NUMBER_MIN = 18;
	public static final int DEFAULT_NUMBER_MAX = 99;
	public static final int DEFAULT_AGE = 25;
	
	//Min and Max values to be passed to the number picker, when it is displayed
	private int mNumberMin = DEFAULT_NUMBER_MIN;
	private int mNumberMax = DEFAULT_NUMBER_MAX;
	
	private final int mRegisteredEditType;
	private final ItemView mItemView;
	
	// Multiple choice or Single choice params
	// Keeps values and text list from choice elements
	private ArrayList<String> mChoiceKeys, mChoiceValues;
	// Keeps track of the selected items, with their positions inside the lists above
	private SparseBooleanArray mSelectedItems;
	
	// String representation of group multi selection. Format and value when all items are selected
	private boolean mGroupMultiSelection;
	private String mGroupMultiSelectionPattern, mGroupMultiSelectionAll;
	
	// For single selection types, this field keeps track of the single selected element (-1 when none)
	private int mSelectedItemKeyIndex = -1;
	
	/**
	 * Edit types as handled here: 0 expand/collapse, 1 text, 2 single choice, 3 multi choice, 4
	 * number picker.
	 */
	public ProfileEditControl(ItemView itemView)
	{
		mItemView = itemView;
		mRegisteredEditType = mItemView.mItemType;
		
		// An editable text item pushes each edit through the watcher, and a click on the row
		// focuses the text field.
		if (!mItemView.mIsReadOnly && mRegisteredEditType == ItemView.TYPE_EDIT_TEXT)
		{
			//Text watchers
			mItemView.mContentView.addTextChangedListener(this);
			mItemView.setOnClickListener(this);
			setupEditTextListener();
		}
		else if (!mItemView.mIsReadOnly || mRegisteredEditType == ItemView.TYPE_TEXT)
		{
			mItemView.setOnClickListener(this);
		}
	}
	
	private void setupEditTextListener()
	{
		mItemView.mContentView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Unfocused, the parent may scroll. Focused, the parent is kept from intercepting
				// from down until up, cancel or outside, so the field can scroll its own text.
				if (!v.hasFocus())
				{
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				else
				{
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN)
					{
						// Disallow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(true);
					}
					else if (MotionEvent.ACTION_CANCEL == action ||
							 MotionEvent.ACTION_OUTSIDE == action ||
							 MotionEvent.ACTION_UP == action)
					{
						// Allow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				
				/* Return false so that EditText handles the event and the
				 * scrollview does not get stuck on to edit text.
				 */
				return false;
			}
		});
	}
	
	
	public void setGroupMultiSelection()
	{
		mGroupMultiSelection = true;
		mGroupMultiSelectionPattern = "%d Selected";
		mGroupMultiSelectionAll = "All Selected";
	}
	
	
	public void setNumberRange(int min, int max)
	{
		mNumberMin = min;
		mNumberMax = max;
	}
	
	
	/**
	 * Keys and values are paired by index and must have equal, non-zero length, or showPopup()
	 * throws.
	 */
	public void setChoiceValues(String[] keys, String[] values, String... selectedChoiceKeys)
	{
		setChoiceValues(Arrays.asList(keys), Arrays.asList(values), selectedChoiceKeys);
	}
	
	
	public void setChoiceValues(List<String> keys, List<String> values, String... selectedChoiceKeys)
	{
		// Only the single (2) and multi (3) choice types accept choice lists.
		if (mRegisteredEditType != ItemView.TYPE_MULTI_CHOICE &&
			mRegisteredEditType != ItemView.TYPE_SINGLE_CHOICE)
		{
			throw new IllegalStateException("The EditControl was registered for type " + mRegisteredEditType + " and cannot display choice modes");
		}
		
		// The lists are allocated on the first call and cleared and refilled on later calls.
		if (mChoiceKeys == null)
		{
			int size = keys.size();
			mChoiceKeys = new ArrayList<>(size);
			mChoiceValues = new ArrayList<>(size);
			mSelectedItems = new SparseBooleanArray(size);
		}
		
		mChoiceKeys.clear();
		mChoiceValues.clear();
		mSelectedItems.clear();
		
		mChoiceKeys.addAll(keys);
		mChoiceValues.addAll(values);
		
		setSelectedKeys(selectedChoiceKeys);
	}
	
	
	/**
	 * @return the options number for single or multi selection types
	 */
	public int getOptionValuesCount()
	{
		// Requires setChoiceValues() to have run first.
		return mChoiceKeys.size();
	}
	
	
	/**
	 * Sets the items to be selected
	 *
	 * @param keys the desired selected keys
	 */
	public void setSelectedKeys(String... keys)
	{
		if (mRegisteredEditType == ItemView.TYPE_SINGLE_CHOICE)
		{
			//Keys must not be null at this point. It may be empty, in that case, simulate and call onSingleItemChecked(-1);
			// The old index is dropped first, so a key that is already selected stays selected.
			mSelectedItemKeyIndex = -1;
			onSingleItemChecked(keys.length != 0 ? mChoiceKeys.indexOf(keys[0]) : -1);
		}
		else
		{
			//Keys must not be null at this point. It may be empty, in this case use default empty SparseBooleanArray
			if (keys.length != 0)
			{
				// Unknown keys are skipped. append() falls back to put() for indexes that are out
				// of order or repeated, so duplicates collapse to one entry.
				SparseBooleanArray selectedKeys = new SparseBooleanArray(keys.length);
				for (String choice : keys)
				{
					int index = mChoiceKeys.indexOf(choice);
					if (index != -1)
					{
						selectedKeys.append(mChoiceKeys.indexOf(choice), true);
					}
				}
				onMultipleItemsChecked(selectedKeys);
			}
			else
			{
				onMultipleItemsChecked(new SparseBooleanArray());
			}
		}
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (mRegisteredEditType)
		{
			case ItemView.TYPE_TEXT:
				animateExpandOrCollapse();
				break;
			case ItemView.TYPE_EDIT_TEXT:
				mItemView.mContentView.requestFocus();
				break;
			case ItemView.TYPE_SINGLE_CHOICE:
				showPopup(false);
				break;
			case ItemView.TYPE_MULTI_CHOICE:
				showPopup(true);
				break;
			case ItemView.TYPE_NUMBER_PICKER:
				showNumberPicker();
				break;
		}
	}
	
	
	private void animateExpandOrCollapse()
	{
		if (mItemView.mContentView instanceof ExpandableEditText)
		{
			((ExpandableEditText) mItemView.mContentView).expandOrCollapse();
		}
	}
	
	
	/**
	 * Show a number picker popup. The picker is implemented using {@link NumberPicker}
	 */
	private void showNumberPicker()
	{
		final Context context = mItemView.getContext();
		
		final NumberPicker numberPicker = new NumberPicker(context);
		numberPicker.setMinValue(mNumberMin);
		numberPicker.setMaxValue(mNumberMax);
		numberPicker.setValue(DEFAULT_AGE);
		numberPicker.setMinimumWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		numberPicker.setWrapSelectorWheel(true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(numberPicker);
		builder.setTitle(mItemView.mContentView.getHint());
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				int value = numberPicker.getValue();
				mItemView.updateNumberValue(value);
			}
		});
		builder.show();
	}
	
	private void showPopup(boolean multiChoice)
	{
		// The popup needs matched, non-empty key and value lists.
		if (mChoiceKeys == null || mChoiceValues == null ||
			mChoiceKeys.size() != mChoiceValues.size() ||
			mChoiceKeys.size() == 0 || mChoiceValues.size() == 0)
		{
			throw new IllegalStateException("Choice pairs not set");
		}
		
		EditChoicePopup popupBuilder = EditChoicePopup.newPopup(mItemView.getContext(), this)
		                                              .pairs(mChoiceKeys, mChoiceValues)
		                                              .multiChoice(multiChoice)
		                                              .anchorView(mItemView);
		
		//Selected keys should be updated inside onSingle/MultipleItemChecked() methods. Remember #setSelectedKeys(String...)
		if (multiChoice)
		{
			popupBuilder.selectedKeys(mSelectedItems);
		}
		else
		{
			popupBuilder.selectedKeyIndex(mSelectedItemKeyIndex);
		}
		
		popupBuilder.show();
	}
	
	
	@Override
	public void onSingleItemChecked(int position)
	{
		// Checking the already selected position again, or passing -1, clears the selection. With
		// 2 selected, onSingleItemChecked(2) sets -1 and passes a null value.
		if (mSelectedItemKeyIndex != position && position != -1)
		{
			mSelectedItemKeyIndex = position;
			mItemView.updateChoiceValue(mChoiceValues.get(position), mChoiceKeys.get(position));
		}
		else
		{
			mSelectedItemKeyIndex = -1;
			mItemView.updateChoiceValue(null);
		}
	}
	
	
	@Override
	public void onMultipleItemsChecked(SparseBooleanArray checkedItems)
	{
		if (mGroupMultiSelection)
		{
			updateMultiChoiceGroupText(checkedItems);
		}
		else
		{
			updateMultiChoiceText(checkedItems);
		}
		//Keep the selected items
		mSelectedItems = checkedItems;
	}
	
	
	private void updateMultiChoiceText(SparseBooleanArray checkedItems)
	{
		StringBuilder res = new StringBuilder("");
		
		int size = checkedItems.size();
		ArrayList<String> resKeys = new ArrayList<>(size);
		
		for (int i = 0; i < size; i++)
		{
			int key = checkedItems.keyAt(i);
			boolean checked = checkedItems.get(key);
			
			if (checked)
			{
				//Update selected keys
				resKeys.add(mChoiceKeys.get(key));
				res.append(mChoiceValues.get(key)).append(", ");
			}
		}
		
		//Remove trailing coma from text
		if (res.length() > 0)
		{
			// Drops the final ", " (two characters): "A, B, " becomes "A, B".
			res.delete(res.length() - 2, res.length());
		}
		
		mItemView.updateChoiceValue(res.toString(), resKeys.toArray(new String[resKeys.size()]));
	}
	
	
	private void updateMultiChoiceGroupText(SparseBooleanArray checkedItems)
	{
		String text;
		int itemsCount = mChoiceKeys.size();
		int size = checkedItems.size();
		int checkedCount = 0;
		
		ArrayList<String> resKeys = new ArrayList<>(size);
		
		for (int i = 0; i < size; i++)
		{
			int key = checkedItems.keyAt(i);
			boolean checked = checkedItems.get(key);
			if (checked)
			{
				//Keep track of the checked keys
				resKeys.add(mChoiceKeys.get(key));
				checkedCount++;
			}
		}
		
		String[] checkedKeys = resKeys.toArray(new String[resKeys.size()]);
		//If items are none selected or all items are selected, do not display a count, display all
		if (checkedCount == 0 || checkedCount == itemsCount)
		{
			text = mGroupMultiSelectionAll;
			
			mItemView.updateChoiceValue(text, checkedKeys);
		}
		else
		{
			//If only one item is selected, display it's text
			text = "";
			if (checkedCount == 1)
			{
				int index = mChoiceKeys.indexOf(checkedKeys[0]);
				if (index != -1)
				{
					text = mChoiceValues.get(index);
				}
			}
			else
			{
				text = String.format(mGroupMultiSelectionPattern, checkedCount);
			}
			
			mItemView.updateChoiceValue(text, checkedKeys);
		}
	}
	
	
	@Override
	public void afterTextChanged(Editable s)
	{
		// Any validation error is cleared on every edit, before the new text is pushed to the
		// item.
		mItemView.mContentView.setError(null);
		
		mItemView.updateTextValue(s.toString());
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
