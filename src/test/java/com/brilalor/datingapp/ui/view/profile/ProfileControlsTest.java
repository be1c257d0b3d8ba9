/*
 * Checks profile edit controls built on an ItemView whose mItemType the test sets directly. The
 * cases are: choices used out of order, a multi-choice popup with a select-any entry, choice keys
 * replaced after being read, a selected single-choice key set again, and read-only expandable text
 * with labels.
 */
package com.brilalor.datingapp.ui.view.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The profile rows' edit controls at inputs that no job reaches. */
@RunWith(RobolectricTestRunner.class)
public class ProfileControlsTest {

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	private ItemView item(int type) {
		ItemView item = new ItemView(mActivity);
		item.mItemType = type;
		return item;
	}

	@Test
	public void choiceSelectionBeforeChoicesDoesNotCrash() {
		// Setting a selection before any choices exist must not throw; nothing is asserted.
		new ChoiceEditControl(item(ItemView.TYPE_SINGLE_CHOICE)).setSelectionStringArray(new String[]{"a"});
	}

	@Test
	public void choiceSelectAnyKeepsTheMultiSelection() {
		ItemView item = item(ItemView.TYPE_MULTI_CHOICE);
		ChoiceEditControl control = new ChoiceEditControl(item);
		control.setChoiceStringArray(new String[]{"a", "b", "c"}, new String[]{"A", "B", "C"});
		control.setSelectionStringArray(new String[]{"b"});
		control.setGroupChoiceWithSelectAny("Any");
		// The user checks "c" in the popup, whose list now starts with "Any".
		control.onItemChecked(3, true);
		// With Any at index 0, index 3 is c. After onDismissed the item must hold b, picked
		// earlier, together with c.
		control.onDismissed();
		assertArrayEquals(new String[]{"b", "c"}, item.getSelectedChoiceValues());
	}

	@Test
	public void choiceKeysFollowNewChoices() {
		ChoiceEditControl control = new ChoiceEditControl(item(ItemView.TYPE_SINGLE_CHOICE));
		control.setChoiceStringArray(new String[]{"a"}, new String[]{"A"});
		// This first read comes before the choices change; the second read must reflect the new
		// arrays, not what the first one saw.
		control.getChoiceKeys();
		control.setChoiceStringArray(new String[]{"x", "y"}, new String[]{"X", "Y"});
		assertEquals(Arrays.asList("x", "y"), control.getChoiceKeys());
	}

	@Test
	public void profileSingleChoiceKeepsASelectedKeySetAgain() {
		ItemView item = item(ItemView.TYPE_SINGLE_CHOICE);
		ProfileEditControl control = new ProfileEditControl(item);
		control.setChoiceValues(new String[]{"a", "b"}, new String[]{"A", "B"}, "a");
		// Setting the already selected key a again must leave a as the item's selected value.
		control.setSelectedKeys("a");
		assertEquals("a", item.getSelectedChoiceValue());
	}

	@Test
	public void readOnlyTextWithShortLinesGetsLabels() {
		ExpandableEditText text = new ExpandableEditText(mActivity);
		text.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
		text.setMaxLines(2);
		text.showLabels(Color.BLUE);
		text.setEnabled(false);
		text.setText("a\nb\nc\nd");
		text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		text.layout(0, 0, 400, 400);
		// With two max lines, labels on and editing off, the expected text ends the first part
		// after b with a more label, then a blank line and the remaining lines.
		assertEquals("a\nb more\n\nc\nd", text.getText().toString());
	}
}
