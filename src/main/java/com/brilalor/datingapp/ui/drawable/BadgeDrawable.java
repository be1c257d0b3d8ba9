/*
 * Draws a bitmap and, when enabled, a filled and outlined circle over its top-right corner.
 * setBounds places and sizes the circle, using a larger corner box when a bitmap is set, and
 * setShouldBeDrawn toggles the circle and redraws only when the state changes.
 */
package com.brilalor.datingapp.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;

import com.brilalor.datingapp.R;

public class BadgeDrawable extends BitmapDrawable {

    private float mCenterX;
    private float mCenterY;
    private Paint mFillPaint;
    private Paint mStrokePaint;
    private float mRadius;
    /**
     * False by default, so the circle stays hidden until setShouldBeDrawn(true) is called.
     */
    private boolean mShouldDraw;

    public BadgeDrawable(Resources res) {
        this(res, null);
    }

    public BadgeDrawable(Resources res, @Nullable Bitmap bitmap) {
        super(res, bitmap);
        mFillPaint = createPaint(res, Paint.Style.FILL, R.color.badge_fill);
        mStrokePaint = createPaint(res, Paint.Style.STROKE, R.color.badge_stroke);
        // This gives a hairline outline until setBounds replaces it with a fifth of the radius.
        mStrokePaint.setStrokeWidth(0f);
    }

    private Paint createPaint(Resources res, Paint.Style style, int color) {
        Paint p = new Paint();
        p.setStyle(style);
        p.setColor(res.getColor(color));
        p.setAntiAlias(true);
        return p;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mShouldDraw) {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mFillPaint);
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mStrokePaint);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // compute drawable size
        float ratio = getBitmap() == null ? 0.4f : 0.5f;
        // The corner box is offsetX wide against the right edge and offsetY tall against the top.
        // For example, bounds (0,0,100,100) with no bitmap give a 40x40 box from x 60 to 100 and y
        // 0 to 40.
        int offsetX = (int) ((right - left) * ratio);
        int offsetY = (int) ((bottom - top) * ratio);
        int maxRight = right;
        int maxBottom = top + offsetY;
        int minTop = top;
        int minLeft = right - offsetX;
        float width = maxRight - minLeft;
        float height = maxBottom - minTop;

        // compute bounds
        ratio = getBitmap() == null ? 0.3f : 0f;
        // Without a bitmap the center moves left and down by 0.3 of the box size, so the example
        // gives center (80-12, 20+12) = (68, 32), radius 20 and stroke 4. With a bitmap the box is
        // 50x50 and the center is (75, 25).
        mCenterX = ((minLeft + maxRight) >> 1) - width * ratio;
        mCenterY = ((minTop + maxBottom) >> 1) + height * ratio;
        mRadius = width * 0.5f;

        // update paint
        mStrokePaint.setStrokeWidth(mRadius * 0.2f);
    }

    public void setShouldBeDrawn(boolean shouldBeDrawn) {
        // only update if state changed
        if (mShouldDraw != shouldBeDrawn) {
            mShouldDraw = shouldBeDrawn;
            invalidateSelf();
        }
    }
}
