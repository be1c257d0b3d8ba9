/*
 * Shows a view's label as a short toast placed next to the view when it is long-pressed. Each
 * setup overload installs a long-click listener that takes its text from one source: the content
 * description, a string resource, or fixed text. remove clears that listener. Every listener calls
 * showCheatSheet, which centres the toast horizontally on the view. It places the toast above the
 * view, or below it when the view sits too near the top of the screen.
 */
package com.brilalor.datingapp.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class CheatSheet {
	private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

	public static void setup(View v) {
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return showCheatSheet(v, v.getContentDescription());
			}
		});
	}

	public static void setup(View v, final int textResourceId) {
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The resource is read on each long press, not when setup is called.
				return showCheatSheet(v, v.getContext().getString(textResourceId));
			}
		});
	}
	
	public static void setup(View v, final CharSequence text) {
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return showCheatSheet(v, text);
			}
		});
	}

	public static void remove(View v) {
		v.setOnLongClickListener(null);
	}

	/**
	 * The listeners return this value, so with empty text the long click counts as unhandled.
	 */
	private static boolean showCheatSheet(View view, CharSequence text) {
		boolean tooltipShown;
		
		if (TextUtils.isEmpty(text)) {
			tooltipShown = false;

		} else {
			final int[] screenPos = new int[2];
			final Rect displayFrame = new Rect();
			view.getLocationOnScreen(screenPos);
			view.getWindowVisibleDisplayFrame(displayFrame);
			final Context context = view.getContext();
			final int width = view.getWidth();
			final int height = view.getHeight();
			final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			// Dips are converted to pixels; at density 2.0 this gives 96 px.
			final int estimateToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);
			Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			// With a 96 px estimate, a view whose top is at screen y=60 gets its toast below.
			final boolean showBelow = screenPos[1] < estimateToastHeight;
			
			// With CENTER_HORIZONTAL the x offset is measured from the screen centre. A view at
			// x=100 with width 80 on a 1080 px screen gives 100+40-540 = -400.
			if (showBelow) { 
				// Show below
				// Offsets are after decorations (e.g. status bar) are factored in
				cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 
						screenPos[0] + width / 2 - screenWidth / 2, screenPos[1] - displayFrame.top + height);
				
			} else {                
				// Show above
				// Offsets are after decorations (e.g. status bar) are factored in
				// NOTE: We can't use Gravity.BOTTOM because when the keyboard is up 
				//       its height isn't factored in.
				cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, screenPos[0] + width / 2 - screenWidth / 2, 
						screenPos[1] - displayFrame.top - estimateToastHeight);
			}

			cheatSheet.show();
			tooltipShown = true;
		}
		
		return tooltipShown;
	}
}
