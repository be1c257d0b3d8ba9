/*
 * Draws a filled right triangle across half the view, split along a diagonal, and then draws the
 * image on top of it. The image is pushed by padding into the quadrant where the triangle's right
 * angle sits. mPosition chooses the corner: 1 is bottom-right, 2 is top-right, and any other value
 * is bottom-left. Each size change rebuilds the path and padding from the new width and height. An
 * optional extra padding is added to all four sides.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.brilalor.datingapp.R;

/**
 * Image View drawn over a filled triangle
 */
public class TriangleImageView extends ImageView {
    public static final int POSITION_BOTTOM_LEFT = 0;
    public static final int POSITION_BOTTOM_RIGHT = 1;
    public static final int POSITION_TOP_RIGHT = 2;

    private Path mTrianglePath;
    private Paint mTrianglePaint;
    private int mPosition = POSITION_BOTTOM_LEFT;
    private int mAdditionalPadding;
    private int mPadding;

    public TriangleImageView(Context context) {
        this(context, null);
    }

    public TriangleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int defaultPrimary = 0x000000;
        if (attrs != null) {
            // The styled attributes supply the triangle color, the corner and the extra padding; a
            // view built from code with no attributes keeps the defaults.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TriangleImageView, defStyle, 0);
            defaultPrimary = a.getColor(R.styleable.TriangleImageView_triangleColor, defaultPrimary);
            mPosition = a.getInt(R.styleable.TriangleImageView_trianglePosition, mPosition);
            mAdditionalPadding = a.getDimensionPixelSize(R.styleable.TriangleImageView_triangleAdditionalPadding, 0);
            a.recycle();
        }

        mTrianglePath = new Path();
        mTrianglePaint = new Paint();
        mTrianglePaint.setColor(defaultPrimary);
        mTrianglePaint.setStyle(Paint.Style.FILL);

        // This is 4 dp in pixels, for example 12 px at density 3. It is the padding used on the
        // two sides of the image facing the triangle's corner.
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4.0f, getResources().getDisplayMetrics());
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Scale type is ignored
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTrianglePath(w, h);
    }

    private void updateTrianglePath(int w, int h) {
        int startX, startY;
        int endX, endY;
        int left, top, right, bottom;

        // Each branch picks the diagonal's endpoints and padding. Half the width and height goes
        // on the sides away from the corner, which confines the image to that quadrant.
        if (POSITION_BOTTOM_RIGHT == mPosition) {
            startX = w;
            startY = 0;
            endX = 0;
            endY = h;
            left = w/2;
            top = h/2;
            right = mPadding;
            bottom = mPadding;
        } else if (POSITION_TOP_RIGHT == mPosition) {
            startX = w;
            startY = h;
            endX = 0;
            endY = 0;
            left = w/2;
            top = mPadding;
            right = mPadding;
            bottom = h/2;
        } else {
            startX = 0;
            startY = 0;
            endX = w;
            endY = h;
            left = mPadding;
            top = h/2;
            right = w/2;
            bottom = mPadding;
        }

        mTrianglePath.reset();
        mTrianglePath.moveTo(startX, startY);
        mTrianglePath.lineTo(endX, endY);
        // The third vertex takes start's x and end's y, forming the right angle. Bottom-left at
        // 100x80 traces (0,0), (100,80), (0,80) and back to (0,0).
        mTrianglePath.lineTo(startX, endY);
        mTrianglePath.lineTo(startX, startY);

        left += mAdditionalPadding;
        top += mAdditionalPadding;
        right += mAdditionalPadding;
        bottom += mAdditionalPadding;
        // Setting padding here shrinks the area the image is drawn into, while the triangle still
        // covers the full bounds.
        setPadding(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mTrianglePath, mTrianglePaint);

        // Draw after triangle so image appears over it
        super.onDraw(canvas);
    }

    /**
     * Updates the position of the triangle
     * @param position must be POSITION_BOTTOM_LEFT or POSITION_BOTTOM_RIGHT
     */
    private void setPosition(int position) {
        if (position < 0 || position > 1) {
            throw new IllegalArgumentException("Invalid position " + position);
        }

        // Recomputing only on an actual change avoids extra work. Before layout the width and
        // height are 0, and the later onSizeChanged call rebuilds the path with real sizes.
        if (mPosition != position) {
            mPosition = position;
            updateTrianglePath(getWidth(), getHeight());
            invalidate();
        }
    }

    public void setTriangleColor(int color) {
        // The view is redrawn only when the color actually changes.
        if (mTrianglePaint.getColor() != color) {
            mTrianglePaint.setColor(color);
            invalidate();
        }
    }
}
