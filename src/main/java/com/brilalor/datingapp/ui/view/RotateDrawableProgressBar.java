package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.drawable.RotateAnimatedDrawable;

/**
 * View which shows a RotateAnimatedDrawable.
 */
public class RotateDrawableProgressBar extends ProgressBar {
    /**
     * Icon used when the style supplies no RotateAnimatedDrawable.
     */
    private static final int PROGRESS_ICON = R.drawable.icon_picview_load;

    /**
     * Creates a progress view using the given context.
     * @param context the context.
     */
    public RotateDrawableProgressBar(final Context context) {
        super(context);

        init();
    }

    /**
     * Creates a progress view using the given context and attributes.
     * @param context the context.
     * @param attrs the attributes.
     */
    public RotateDrawableProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Creates a progress view using the given context and attributes and defStyle.
     * @param context the context.
     * @param attrs the attributes.
     * @param defStyleAttr the defStyle.
     */
    public RotateDrawableProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Runs after the super constructor has applied attributes. A RotateAnimatedDrawable set via
     * XML or style is kept. Anything else, including the platform default spinner, is replaced.
     */
    private void init() {
        Drawable indeterminateDrawable = getIndeterminateDrawable();
        if (!(indeterminateDrawable instanceof RotateAnimatedDrawable)) {
            indeterminateDrawable = new RotateAnimatedDrawable(getResources(), PROGRESS_ICON);
            setIndeterminateDrawable(indeterminateDrawable);
        }
    }
}
