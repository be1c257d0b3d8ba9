/*
 * An ImageView that shows a colored placeholder with a centered icon while it has no image. Sizing
 * and drawing are handed to a ColorBackgroundWithImage. Every image setter checks the current
 * drawable again and turns the placeholder on only when the drawable is null or is a
 * BitmapDrawable without a bitmap. The normal View background is replaced: setBackground and
 * setBackgroundDrawable do nothing, and setBackgroundColor sets the placeholder color.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorBackgroundWithImageView extends ImageView {
    private final ColorBackgroundWithImage mBackgroundImage;

    public ColorBackgroundWithImageView(Context context) {
        // Null attrs give the helper its attribute defaults.
        this(context, null);
    }

    public ColorBackgroundWithImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundImage = new ColorBackgroundWithImage(this, attrs);
        // ImageView's constructor can call the overridden setters before the helper exists, so the
        // check runs again here.
        updateColoredBackgroundImageShouldDraw();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBackgroundImage.onViewSizeChanged(w, h);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The placeholder is drawn first so the image and the rest of ImageView paint over it.
        mBackgroundImage.draw(canvas);
        super.draw(canvas);
    }

    public void clearImage(){
        setImageDrawable(null);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateColoredBackgroundImageShouldDraw();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateColoredBackgroundImageShouldDraw();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateColoredBackgroundImageShouldDraw();
    }

    @Override
    public void setImageURI( Uri uri) {
        super.setImageURI(uri);
        updateColoredBackgroundImageShouldDraw();
    }

    @Override
    public void setBackground(Drawable background) {
        // no op
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // no op
    }

    @Override
    public void setBackgroundColor(int color) {
        // This can be called during super construction, before the helper field is assigned.
        if(mBackgroundImage != null) {
            mBackgroundImage.setBackgroundColor(color);
        }
    }

    public void setBackgroundIcon(int resId) {
        // The drawable is resolved without a theme.
        setBackgroundImage(getResources().getDrawable(resId));
    }

    public void setBackgroundImage(Drawable iconDrawable){
        mBackgroundImage.setIcon(iconDrawable);
    }

    public void setBackgroundIconSize(int resId) {
        // resId names a dimension resource and is converted to pixels. setBackgroundIconSizeRaw
        // takes pixels directly.
        mBackgroundImage.setIconSize(getResources().getDimensionPixelSize(resId));
    }

    public void setBackgroundIconSizeRaw(int intValue) {
        mBackgroundImage.setIconSize(intValue);
    }

    private void updateColoredBackgroundImageShouldDraw(){
        if(mBackgroundImage != null) {
            Drawable drawable = getDrawable();
            // A BitmapDrawable with a null bitmap counts as empty, so the placeholder is shown.
            mBackgroundImage.setShouldDraw(
                    drawable == null ||
                           (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null));
        }
    }
}
