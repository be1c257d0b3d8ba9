/*
 * Builds a vertical tutorial page from a title, a subtitle and an image resource, and keeps the
 * position its factory assigns so the pager can identify it.
 */
package com.brilalor.datingapp.ui.view.wizard;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalor.datingapp.R;
import com.squareup.picasso.Picasso;

class ImageTutorialPageView extends LinearLayout implements PageWithPosition {
	private int mPagePosition;

	public ImageTutorialPageView(Context context, @StringRes int titleResId,
			@StringRes int subtitleResId, @DrawableRes int imageResId) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.wizard_image_tutorial, this);
		// Children are read by index, so the inflated layout must hold the title, subtitle and
		// image views in exactly that order, or the casts fail.
		final TextView title = (TextView) getChildAt(0), subtitle = (TextView) getChildAt(1);
		final ImageView phoneImage = (ImageView) getChildAt(2);
		title.setText(titleResId);
		subtitle.setText(subtitleResId);
		// Picasso loads the drawable into the image view instead of the view setting it directly.
		final Picasso picasso = Picasso.with(context);
		picasso.load(imageResId).into(phoneImage);
	}

	@NonNull
	@Override
	public View getPageView() {
		return this;
	}

	@Override
	public int getPosition() {
		return mPagePosition;
	}

	@Override
	public void setPosition(int position) {
		mPagePosition = position;
	}
}
