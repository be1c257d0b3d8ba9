/*
 * Connects an ItemView's input to its value updates, based on the item type read at construction.
 * Editable text rows register this as a TextWatcher, so every edit clears the content view's error
 * and is pushed through updateTextValue. A touch listener on the whole row routes touches into the
 * content view. Other rows that are not read-only, and plain text rows, get this as their click
 * listener. Only the number picker type reacts to the click, opening a dialog whose OK button
 * sends the chosen number to updateNumberValue.
 */
package com.brilalor.datingapp.ui.view.profile;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brilalor.datingapp.R;

import net.simonvt.numberpicker.NumberPicker;

class TextEditControl implements TextWatcher, View.OnClickListener
{
	//Default Number values, used in the number picker if available
	public static final int DEFAULT_NUMBER_MIN = 18;
	public static final int DEFAULT_NUMBER_MAX = 99;
	/**
	 * Equal to the minimum, so with the default range the picker opens at 18.
	 */
	public static final int DEFAULT_AGE = DEFAULT_NUMBER_MIN;
	
	//Min and Max values to be passed to the number picker, when it is displayed
	private int mNumberMin = DEFAULT_NUMBER_MIN;
	private int mNumberMax = DEFAULT_NUMBER_MAX;
	private final int mRegisteredEditType;
	private final ItemView mItemView;
	
	public TextEditControl(ItemView itemView)
	{
		mItemView = itemView;
		mRegisteredEditType = mItemView.mItemType;
		
		if (!mItemView.mIsReadOnly && mRegisteredEditType == ItemView.TYPE_EDIT_TEXT)
		{
			//Text watchers
			mItemView.mContentView.addTextChangedListener(this);
			setupEditTextListener();
		}
		else if (!mItemView.mIsReadOnly || mRegisteredEditType == ItemView.TYPE_TEXT)
		{
			// Reached by non read-only rows of any non edit-text type and by plain text rows even
			// when read-only; other read-only rows get no listener.
			mItemView.setOnClickListener(this);
		}
	}
	
	private void setupEditTextListener()
	{
		mItemView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The first touch focuses the field; the event is then forwarded, and the field's
				// own result decides whether the row consumes it.
				if (!mItemView.mContentView.hasFocus())
				{
					mItemView.mContentView.requestFocus();
				}
				
				return mItemView.mContentView.onTouchEvent(event);
			}
		});
	}
	
	
	public void setNumberRange(int min, int max)
	{
		mNumberMin = min;
		mNumberMax = max;
	}
	
	
	
	@Override
	public void onClick(View v)
	{
		switch (mRegisteredEditType)
		{
			// Clicks on any other type do nothing.
			case ItemView.TYPE_NUMBER_PICKER:
				showNumberPicker();
				break;
		}
	}
	
	
	/**
	 * Show a number picker popup. The picker is implemented using {@link net.simonvt.numberpicker.NumberPicker}
	 */
	private void showNumberPicker()
	{
		Context context = mItemView.getContext();
		
		final NumberPicker numberPicker = new NumberPicker(context);
		// The range comes from setNumberRange, so it must be called before the click to take
		// effect.
		numberPicker.setMinValue(mNumberMin);
		numberPicker.setMaxValue(mNumberMax);
		numberPicker.setValue(DEFAULT_AGE);
		numberPicker.setMinimumWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		numberPicker.setWrapSelectorWheel(true);
		
		new MaterialDialog.Builder(context)
				.customView(numberPicker, true)
				.title(mItemView.mContentView.getHint())
				.positiveColorRes(R.color.primary_color)
				.positiveText("OK")
				.callback(new MaterialDialog.ButtonCallback()
				{
					@Override
					public void onPositive(MaterialDialog materialDialog)
					{
						int value = numberPicker.getValue();
						mItemView.updateNumberValue(value);
					}
				})
				.show();
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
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
