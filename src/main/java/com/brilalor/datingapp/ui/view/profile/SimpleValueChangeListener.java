package com.brilalor.datingapp.ui.view.profile;

/**
 * A value change listener that does nothing with the item's value changes.
 * Use this when you don't care for the view's value change.
 */
public class SimpleValueChangeListener implements ItemView.ValueChangedListener
{
	/**
	 * Both callbacks are empty, so every value change is ignored.
	 */
	@Override
	public void onTextValueChanged(ItemView view, String propertyId, String value)
	{
	}
	
	@Override
	public void onMultiChoiceValueChanged(ItemView view, String propertyId, String[] keys)
	{
	}
}
