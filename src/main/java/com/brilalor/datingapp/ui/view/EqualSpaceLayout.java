package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brilalor.datingapp.R;

/**
 * ViewGroup that equally spaces out the known number of child views that fit in the available width
 * using default or supplied attributes.
 * - equal spaces between child views
 * - child views are equally sized in width; the layout height is the tallest child plus padding
 */
public class EqualSpaceLayout extends ViewGroup {

    //defaults
    private static final int DEF_CHILD_SPACING_DIPS = 8;
    private static final int DEF_CHILD_MIN_SIZE_DIPS = 56;
    private static final int DEF_CHILD_MAX_SIZE_DIPS = 120;

    private int mChildSpacing;
    private int mMinChildSize;
    private int mMaxChildSize;

    public EqualSpaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final float density = getResources().getDisplayMetrics().density;
        // Defaults in pixels. At density 2.0 they are 16, 112 and 240 px. The attributes below
        // override them.
        mChildSpacing = (int) (DEF_CHILD_SPACING_DIPS * density);
        mMinChildSize = (int) (DEF_CHILD_MIN_SIZE_DIPS * density);
        mMaxChildSize = (int) (DEF_CHILD_MAX_SIZE_DIPS * density);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EqualSpaceLayout);
        try {
            // 0: max size, 1: min size, 2: spacing
            mChildSpacing = a.getDimensionPixelSize(R.styleable.EqualSpaceLayout_childSpacing, mChildSpacing);
            mMinChildSize = a.getDimensionPixelSize(R.styleable.EqualSpaceLayout_minChildSize, mMinChildSize);
            mMaxChildSize = a.getDimensionPixelSize(R.styleable.EqualSpaceLayout_maxChildSize, mMaxChildSize);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        final int childCount = getChildCount();

        int myWidth;
        int myHeight = 0;

        int childWidthSpec;
        int childHeightSpec;

        final int paddingWidth = getPaddingLeft() + getPaddingRight();
        final int paddingHeight = getPaddingTop() + getPaddingBottom();

        // With no width limit every child gets the minimum size and is square.
        if (measuredWidthMode == MeasureSpec.UNSPECIFIED) {
            // Example: 3 children, a 112 px minimum, 16 px spacing and no padding give 3*112 +
            // 2*16 = 368 px.
            myWidth = mMinChildSize * childCount + paddingWidth + (Math.max(childCount - 1, 0) * mChildSpacing);

            childWidthSpec = MeasureSpec.makeMeasureSpec(mMinChildSize, MeasureSpec.EXACTLY);
            childHeightSpec = childWidthSpec;

            myWidth = resolveSize(myWidth, widthMeasureSpec);
        } else {
            // Integer division drops the remainder. Example: 400 px, no padding, 16 px spacing and
            // 3 children give (400 - 32) / 3 = 122 px, which is then capped at the maximum size.
            // With no children there is nothing to size, and no spacing either.
            int childWidth = childCount == 0 ? 0 : (measuredWidth - paddingWidth - ((childCount - 1) * mChildSpacing)) / childCount;
            childWidth = Math.min(childWidth, mMaxChildSize);

            childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);

            // This can be narrower than the offered width after the cap or the dropped remainder.
            // onLayout starts at the left padding, so the unused space ends up on the right.
            myWidth = childWidth * childCount + (Math.max(childCount - 1, 0) * mChildSpacing) + paddingWidth;

            // Children are square when the height is unbounded. Otherwise they may be at most the
            // available height minus padding.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
                childHeightSpec = childWidthSpec;
            else
                childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - paddingHeight, MeasureSpec.AT_MOST);
        }

        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            myHeight = Math.max(child.getMeasuredHeight(), myHeight);
        }

        myHeight += paddingHeight;
        setMeasuredDimension(myWidth, myHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();

        // Children are placed left to right at their measured sizes, top-aligned, with spacing
        // only between them.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();

            child.layout(childLeft, childTop, (childLeft + w), (childTop + h));
            childLeft += w + mChildSpacing;
        }
    }

}
