/*
 * Paints a solid color and a centered square icon onto a host View's canvas, set up from XML
 * attributes or setters. The host passes its size through onViewSizeChanged and calls draw. The
 * helper keeps the icon bounds current and invalidates the host when something visible is turned
 * on. Nothing is drawn while mShouldDraw is off. The icon needs both a drawable and a positive
 * size, and a color of 0 means no background.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.brilalor.datingapp.R;

/**
 * Draws a color background with an image inside (optional)
 *
 */
public class ColorBackgroundWithImage {

    /**
     * The order here fixes the ATTR_ index constants below.
     */
    private static final int[] ATTRS = new int[]{
            R.attr.emptyBackgroundColor,
            R.attr.emptyIconSize,
            R.attr.emptyIconSrc
    };

    private static final int ATTR_BACKGROUND_COLOR = 0;
    private static final int ATTR_ICON_SIZE = 1;
    private static final int ATTR_ICON = 2;

    private Drawable mIconDrawable;
    private View mView;
    /**
     * Both constructors set this gate to true after setup.
     */
    private boolean mShouldDraw = false;
    private boolean mShouldDrawIcon = false;
    private boolean mShouldDrawBackground = false;
    /**
     * Icon side in pixels. A value of 0 or less disables the icon.
     */
    private int mIconSize;
    private int mBackgroundColor;
    /**
     * The last known view size, kept so that setters can place the icon without a new size event.
     */
    private int mViewWidth;
    private int mViewHeight;

    public ColorBackgroundWithImage(View view){
        this.mView = view;
        mShouldDraw = true;
    }
    public ColorBackgroundWithImage(View view, AttributeSet attrs){
        this.mView = view;
        // The setters run while mShouldDraw is still false, so they do not invalidate during
        // construction.
        initFromAttrs(attrs);
        mShouldDraw = true;
    }

    private void initFromAttrs(AttributeSet attrs) {
        Context context = mView.getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);

        try{
            // The size is still 0 at this point, so the icon stays off until setIconSize
            // recomputes the flag.
            setIcon(a.getDrawable(ATTR_ICON));
            // -1 when the attribute is absent, which keeps the icon disabled.
            setIconSize(a.getDimensionPixelSize(ATTR_ICON_SIZE, -1));
            // The default of 0 leaves the background disabled.
            setBackgroundColor(a.getColor(ATTR_BACKGROUND_COLOR, 0));
        }finally {
            a.recycle();
        }
    }

    public void setIcon(@Nullable Drawable iconDrawable){
        this.mIconDrawable = iconDrawable;
        // Recomputing the flag here overrides an earlier setShouldDrawIcon(false).
        this.mShouldDrawIcon = mIconDrawable != null && mIconSize > 0;
        updateIconBounds(mViewWidth, mViewHeight);
        if(mShouldDraw && mShouldDrawIcon) {
            mView.invalidate();
        }
    }

    public void setIconSize(int iconSize){
        this.mIconSize = iconSize;
        this.mShouldDrawIcon = mIconDrawable != null && mIconSize > 0;
        updateIconBounds(mViewWidth, mViewHeight);
        if(mShouldDraw && mShouldDrawIcon) {
            mView.invalidate();
        }
    }

    public void setBackgroundColor(int backgroundColor){
        this.mBackgroundColor = backgroundColor;
        this.mShouldDrawBackground = backgroundColor != 0;
        // Only a nonzero color triggers a redraw.
        if(mShouldDraw && mShouldDrawBackground) {
            mView.invalidate();
        }
    }

    public void onViewSizeChanged(int w, int h) {
        updateIconBounds(w, h);
    }
    private void updateIconBounds(int w, int h) {
        mViewWidth = w;
        mViewHeight = h;
        // A zero width or height leaves the previous bounds in place.
        if(mIconDrawable != null && mIconSize > 0 && w != 0 && h != 0) {
            // For example, with w=300, h=200 and a size of 48: half is 24, so left=126, top=76,
            // right=174, bottom=124. An odd size such as 49 still ends at left plus 49.
            int iconHalfSize = mIconSize  >> 1;
            int iLeft = (w >> 1) - iconHalfSize;
            int iTop = (h >> 1) - iconHalfSize;
            int iRight = iLeft + mIconSize;
            int iBottom = iTop + mIconSize;
            mIconDrawable.setBounds(iLeft, iTop, iRight, iBottom);
        }
    }

    public void setShouldDraw(boolean shouldDraw){
        this.mShouldDraw = shouldDraw;
        // Only turning drawing on requests a redraw.
        if(shouldDraw) {
            mView.invalidate();
        }
    }

    public void setShouldDrawBackground(boolean shouldDrawBackground){
        // The background cannot be turned on without a nonzero color. setBackgroundColor resets
        // this flag.
        mShouldDrawBackground = shouldDrawBackground && mBackgroundColor != 0;
    }

    public void setShouldDrawIcon(boolean shouldDrawIcon){
        mShouldDrawIcon = shouldDrawIcon && mIconDrawable != null && mIconSize > 0;
    }

    public void draw(Canvas canvas) {
        if(mShouldDraw) {
            if(mShouldDrawBackground){
                // drawColor fills the whole canvas clip, not only the icon area.
                canvas.drawColor(mBackgroundColor);
            }
            if(mShouldDrawIcon){
                mIconDrawable.draw(canvas);
            }
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }
}
