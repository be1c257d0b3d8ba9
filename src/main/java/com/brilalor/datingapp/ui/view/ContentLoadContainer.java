/*
 * Hosts a content layout plus optional progress and secondary layouts, each held in a ViewStub so
 * a layout is inflated only when it is needed. The constructor creates the three stubs and applies
 * layout resources from XML attributes. It then runs the onBeforeAddViewStub hook, adds the stubs
 * as children and inflates any stubs flagged in inflateImmediately. The progress and secondary
 * getters inflate on first call and then drop the stub. Once a stub is gone, later layout or
 * inflated-id changes for it are ignored.
 */
package com.brilalor.datingapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.brilalor.datingapp.R;

/**
 * Supports progress and secondary views
 */
public class ContentLoadContainer extends ProgressViewAnimator {

    private static final String TAG = ContentLoadContainer.class.getSimpleName();
    private static final int FLAG_INFLATE_NONE = 0;
    /**
     * Bit flags for inflateImmediately; a value of 3 sets both bits and inflates the progress and
     * secondary views in the constructor.
     */
    private static final int FLAG_INFLATE_PROGRESS = 0x1;
    private static final int FLAG_INFLATE_SECONDARY = 0x2;

    private ViewStub mContentViewStub;
    private View mContentView;
    private ViewStub mSecondaryViewStub;
    private View mSecondaryView;
    private ViewStub mProgressViewStub;
    private View mProgressView;

    public ContentLoadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The stubs must exist before the layout attributes below are applied to them.
        createViewStubs();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContentLoadContainer);
        int flagImmediateInflateOf;
        try {
            // A missing content layout only logs a warning, and construction continues.
            if (a.hasValue(R.styleable.ContentLoadContainer_contentLayout))
                setContentLayoutId(a.getResourceId(R.styleable.ContentLoadContainer_contentLayout, 0));
            else
                Log.w(TAG, "No contentLayoutId set");
            if (a.hasValue(R.styleable.ContentLoadContainer_progressLayout))
                setProgressLayoutId(a.getResourceId(R.styleable.ContentLoadContainer_progressLayout, 0));
            if (a.hasValue(R.styleable.ContentLoadContainer_secondaryLayout))
                setSecondaryLayoutId(a.getResourceId(R.styleable.ContentLoadContainer_secondaryLayout, 0));

            flagImmediateInflateOf = a.getInt(R.styleable.ContentLoadContainer_inflateImmediately, FLAG_INFLATE_NONE);

        } finally {
            a.recycle();
        }
        // Runs after the layout ids are set but before the stubs become children. It runs inside
        // this constructor, so a subclass override sees its own field initialisers not yet
        // applied.
        onBeforeAddViewStub();
        addViewStubs();
        inflateViewStubs(flagImmediateInflateOf);
    }

    protected void onBeforeAddViewStub() {
    }

    private void createViewStubs() {
        mContentViewStub = new ViewStub(getContext());
        mContentViewStub.setLayoutParams(generateDefaultLayoutParams());
        // The inflated ids are the superclass fields at this moment; the setAnimator...ViewId
        // overrides can change them only while the matching stub still exists.
        mContentViewStub.setInflatedId(mContentViewId);

        mProgressViewStub = new ViewStub(getContext());
        // These two generators are overridable and run during construction; by default both give
        // wrap-content params centred in the container.
        mProgressViewStub.setLayoutParams(generateProgressViewLayoutParams());
        mProgressViewStub.setInflatedId(mProgressViewId);

        mSecondaryViewStub = new ViewStub(getContext());
        mSecondaryViewStub.setLayoutParams(generateSecondaryViewLayoutParams());
        mSecondaryViewStub.setInflatedId(mSecondaryViewId);
    }

    private void addViewStubs() {
        addView(mContentViewStub);
        // The content stub reference is cleared right after adding. After construction,
        // setContentLayoutId only logs a warning and setAnimatorContentViewId no longer reaches a
        // stub.
        mContentView = findViewById(mContentViewId);
        mContentViewStub = null;

        addView(mProgressViewStub);
        addView(mSecondaryViewStub);
    }

    private void inflateViewStubs(int flagImmediateInflateOf) {
        if (flagImmediateInflateOf != FLAG_INFLATE_NONE) {
            if ((flagImmediateInflateOf & FLAG_INFLATE_PROGRESS) == FLAG_INFLATE_PROGRESS) {
                getProgressView();
            }
            if ((flagImmediateInflateOf & FLAG_INFLATE_SECONDARY) == FLAG_INFLATE_SECONDARY) {
                getSecondaryView();
            }
        }
    }

    public void setContentLayoutId(int layoutId) {
        setLayoutId(mContentViewStub, layoutId);
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    public void setAnimatorContentViewId(int contentId) {
        super.setAnimatorContentViewId(contentId);
        setInflatedLayoutViewId(mContentViewStub, contentId);
    }

    public void setProgressLayoutId(int layoutId) {
        setLayoutId(mProgressViewStub, layoutId);
    }

    public View getProgressView() {
        if (mProgressView == null) {
            // Inflating replaces the stub in this container with the layout's view. The stub is
            // then cleared because a ViewStub inflates only once, and later setProgressLayoutId
            // calls become ignored requests.
            mProgressView = mProgressViewStub.inflate();
            mProgressViewStub = null;
        }
        return mProgressView;
    }

    @Override
    public void setAnimatorProgressViewId(int progressId) {
        super.setAnimatorProgressViewId(progressId);
        setInflatedLayoutViewId(mProgressViewStub, progressId);
    }

    public void setSecondaryLayoutId(int layoutId) {
        setLayoutId(mSecondaryViewStub, layoutId);
    }

    public View getSecondaryView() {
        if (mSecondaryView == null) {
            // Same single-inflation pattern as the progress view.
            mSecondaryView = mSecondaryViewStub.inflate();
            mSecondaryViewStub = null;
        }
        return mSecondaryView;
    }

    @Override
    public void setAnimatorSecondaryViewId(int secondaryId) {
        super.setAnimatorSecondaryViewId(secondaryId);
        setInflatedLayoutViewId(mSecondaryViewStub, secondaryId);
    }

    @Override
    public void showContentView() {
        getContentView();
        super.showContentView();
    }

    @Override
    public void showProgressView() {
        // Each show method fetches its view first, so a lazily inflated view exists before the
        // base class switches to it.
        getProgressView();
        super.showProgressView();
    }

    @Override
    public void showSecondaryView() {
        getSecondaryView();
        super.showSecondaryView();
    }

    private void setLayoutId(ViewStub viewStub, int layoutId) {
        // A null stub means it was already inflated or, for content, already added. A layout id of
        // 0 is refused because it names no resource.
        if (viewStub == null) {
            Log.w(TAG, "ViewStub already inflated, ignoring request");
        } else if (layoutId == 0) {
            Log.w(TAG, "Cannot set layoutId of 0 to a ViewStub, ignoring request");
        } else {
            viewStub.setLayoutResource(layoutId);
        }
    }

    private void setInflatedLayoutViewId(ViewStub viewStub, int id) {
        if (viewStub != null)
            viewStub.setInflatedId(id);
    }

    protected FrameLayout.LayoutParams generateProgressViewLayoutParams() {
        return generateWrapContentInCenterLp();
    }

    protected FrameLayout.LayoutParams generateSecondaryViewLayoutParams() {
        return generateWrapContentInCenterLp();
    }

    protected final FrameLayout.LayoutParams generateWrapContentInCenterLp() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        return lp;
    }

}
