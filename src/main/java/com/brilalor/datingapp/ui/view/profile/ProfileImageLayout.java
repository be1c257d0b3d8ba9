/*
 * Builds a square profile picture preview from two stacked children: the picture, cropped to fill
 * and clipped to a circle, and above it a plain ImageView whose background is the overlay drawable
 * from XML. Callers set the picture through setImage or by loading straight into the view returned
 * by getTargetImageView. The clip circle is rebuilt on every size change, before the next draw
 * uses it.
 */
package com.brilalor.datingapp.ui.view.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.utils.Util;

/**
 * Contains the profileImage preview layout: an image clipped to a circle, with a background image drawn on top of it.
 */
public class ProfileImageLayout extends FrameLayout
{
	/**
	 * The child that holds the picture; the overlay child never receives an image.
	 */
	private RoundCornersImageView mImage;
	
	public ProfileImageLayout(Context context)
	{
		this(context, null);
	}
	
	public ProfileImageLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public ProfileImageLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		// Added first so the overlay ImageView added at the end of the constructor draws on top of
		// it.
		mImage = new RoundCornersImageView(context);
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImage);
		
		ImageView circleImageView = new ImageView(context);
		
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProfileImageLayout, 0, 0);
		// The overlay background is read only when XML attributes exist, so a layout built in code
		// gets an overlay with no background.
		if (attrs != null)
		{
			Drawable bg = typedArray.getDrawable(R.styleable.ProfileImageLayout_overlayBackground);
			// setBackground only exists from Jelly Bean; older devices fall back to
			// setBackgroundDrawable.
			if (Util.hasJellyBean())
			{
				circleImageView.setBackground(bg);
			}
			else
			{
				circleImageView.setBackgroundDrawable(bg);
			}
		}
		typedArray.recycle();
		addView(circleImageView);
	}
	
	/**
	 * Height reuses the width spec, so an exact width of 300 also gives a height of 300.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		//Force height to be the same as width
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	public ImageView getTargetImageView()
	{
		return mImage;
	}
	
	
	public void setImage(Bitmap bmp)
	{
		mImage.setImageBitmap(bmp);
	}
	
	
	
	private class RoundCornersImageView extends ImageView
	{
		private Path mClipPath;
		
		public RoundCornersImageView(Context context)
		{
			super(context);
			init();
		}
		
		public RoundCornersImageView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			init();
		}
		
		public RoundCornersImageView(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			init();
		}
		
		
		private void init()
		{
			mClipPath = new Path();
			// A software layer keeps clipPath working where hardware acceleration may not support
			// it; the layout editor preview skips it.
			if (!isInEditMode())
			{
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			
			mClipPath.reset();
			// The radius comes from the width only: with w = 230 the radius is 100, leaving a 15
			// pixel margin on each side.
			mClipPath.addCircle(w / 2f, h / 2f, (w / 2.3f), Path.Direction.CW);
		}
		
		@Override
		public void draw(Canvas canvas)
		{
			// Clipping before super.draw limits everything the ImageView paints, its background
			// included, to the circle.
			canvas.clipPath(mClipPath, Region.Op.INTERSECT);
			super.draw(canvas);
		}
	}
}
