package com.brilalor.datingapp.ui.view.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.brilalor.datingapp.ui.view.CircleImageView;
import com.brilalor.datingapp.ui.view.ColorBackgroundWithImage;

/**
 * An extension of CircleImageView which is used in the profile layout.
 * Draws a circular colored background behind the image, and a background image when no image is set.
 */
public class ProfileCircleImageView extends CircleImageView
{
	//Background image allows to display color and a background image
	private final ColorBackgroundWithImage mBackgroundImage;
	//A paint to draw the circular background color
	private final Paint mBackgroundPaint;
	
	public ProfileCircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		//Initialize a background image, configured by the user(if any) like any other ImageView
		mBackgroundImage = new ColorBackgroundWithImage(ProfileCircleImageView.this, attrs);
		// The color is drawn by this view as a circle in draw(), so the background image is told
		// not to draw its own.
		mBackgroundImage.setShouldDrawBackground(false);
		
		//Paint drawn below the background image
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setStyle(Paint.Style.FILL);
		// The fill color is read once from the background image's configured color, so the circle
		// matches it.
		mBackgroundPaint.setColor(mBackgroundImage.getBackgroundColor());
		
		// mBackgroundImage is final but still null while the super constructor runs. The null
		// check in updateColoredBackgroundImageShouldDraw() skips any setter reached from there,
		// and this call then sets the initial state.
		updateColoredBackgroundImageShouldDraw();
	}
	
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		//Notify the internal background image the view's dimensions changed to update it's internal bounds computation
		mBackgroundImage.onViewSizeChanged(w, h);
	}
	
	@Override
	public void draw(@NonNull Canvas canvas)
	{
		//Draw a background color
		canvas.drawCircle(getCenterX(), getCenterY(), getCircleRadius(), mBackgroundPaint);
		mBackgroundImage.draw(canvas);
		
		//Draw the image
		super.draw(canvas);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		updateColoredBackgroundImageShouldDraw();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		updateColoredBackgroundImageShouldDraw();
	}
	
	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		updateColoredBackgroundImageShouldDraw();
	}
	
	@Override
	public void setImageURI(Uri uri)
	{
		super.setImageURI(uri);
		updateColoredBackgroundImageShouldDraw();
	}
	
	
	
	
	//-------------------------------------------------
	//------------ Class specific methods -------------
	//-------------------------------------------------
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Always draws a circle in case no image is set.
	 *
	 * @see #draw(Canvas)
	 */
	@Override
	protected boolean drawCircleIfNoImageIsSet()
	{
		return true;
	}
	
	/**
	 * Make sure that if an image exists, the drawn colored background image will not be displayed.
	 * The background colored image is displayed only if the current image is absent.
	 */
	private void updateColoredBackgroundImageShouldDraw()
	{
		if (mBackgroundImage != null)
		{
			Drawable drawable = getDrawable();
			// The background image shows only when there is no drawable or when a BitmapDrawable
			// holds a null bitmap; any other drawable hides it.
			mBackgroundImage.setShouldDraw(
					drawable == null ||
							(drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() == null)
			);
		}
	}
}
