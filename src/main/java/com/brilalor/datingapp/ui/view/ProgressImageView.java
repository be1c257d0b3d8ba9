/*
 * Keeps an ImageView's image state in step with a separate progress view: the progress view is
 * shown while no image is set and hidden once one is. That view is either passed to
 * setProgressView or, when the XML attribute gives an id, looked up in the parent on attach. Each
 * image setter updates visibility before delegating to the superclass.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilalor.datingapp.R;

public class ProgressImageView extends ImageView {
    private final int mProgressViewId;
    private View mProgressView;

    public ProgressImageView(final Context context) {
        super(context);
        // Without attributes the id stays 0, so onAttachedToWindow never looks a view up and one
        // must come from setProgressView.
        mProgressViewId = 0;
    }

    public ProgressImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressImageView);
        try {
            mProgressViewId = attributes.getResourceId(R.styleable.ProgressImageView_progressView, 0);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The lookup waits until attach because only then is the parent known. A view already
        // given through setProgressView is kept.
        if (mProgressView == null && (mProgressViewId != 0)) {
            setProgressView(((ViewGroup) getParent()).findViewById(mProgressViewId));
        }
    }

    public void setProgressView(final View progressView) {
        mProgressView = progressView;
        // Brings the new view in line with the current state, so it is visible only while no
        // drawable is set.
        setProgressVisible(getDrawable() == null);
    }

    private void setProgressVisible(final boolean visible) {
        if (mProgressView != null) {
            mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Unlike the setters, this hides the view whether or not an image has been set.
     */
    public void hideProgress(){
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        setProgressVisible(bm == null);
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        setProgressVisible(drawable == null);
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(final int resId) {
        // Resource id 0 counts as no image, so progress stays visible.
        setProgressVisible(resId == 0);
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(final Uri uri) {
        setProgressVisible(uri == null);
        super.setImageURI(uri);
    }
}
