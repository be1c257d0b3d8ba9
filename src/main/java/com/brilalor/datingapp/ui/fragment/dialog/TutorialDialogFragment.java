package com.brilalor.datingapp.ui.fragment.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.ui.navigation.NavigationFragment;
import com.brilalor.datingapp.utils.UIUtil;
import com.brilalor.datingapp.utils.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.Serializable;

/**
 * A {@link BaseDialogFragment} implementation that displays tutorial
 * information, using a {@link ViewPager} instance.
 */
public class TutorialDialogFragment extends BaseDialogFragment implements NavigationFragment {

	/**
	 * Array order is page order, and the pager position indexes it directly. Only the first page
	 * is top-aligned. The others use the two-argument constructor, which means bottom.
	 */
	private static final Page[] PAGER_IMAGE_PAGES = {
		new Page(R.drawable.tutorial01, R.color.warm_red, Gravity.TOP),
		new Page(R.drawable.tutorial02, R.color.orange),
		new Page(R.drawable.tutorial03, R.color.lime_green),
		new Page(R.drawable.tutorial04, R.color.dodger_blue),
		new Page(R.drawable.tutorial05, R.color.turquise)
	};

	/**
	 * Data class representing a Page contained in the ViewPager instance.
	 */
	private static class Page implements Serializable {

		/**
		 * The image drawable resource id that should be shown in this page.
		 */
		public int srcResId;

		/**
		 * The color resource id wo which background drawable should be bound to.
		 */
		public int colorResId;

		/**
		 * A "gravity" property indicating whether
		 * the image should be top/center/bottom-aligned.
		 */
		public int gravity;

		/**
		 * Full constructor for Page instances.
		 *
		 * @param srcResId the image drawable resource id that should be shown in this page
		 * @param colorResId the color resource id wo which background drawable should be bound to
		 * @param gravity one of {@link Gravity#TOP}, {@link Gravity#CENTER} or {@link Gravity#BOTTOM}
		 */
		public Page(int srcResId, int colorResId, int gravity) {
			// Page is Serializable so that it can be passed to ImageFragment through
			// putSerializable.
			this.srcResId = srcResId;
			this.colorResId = colorResId;
			this.gravity = gravity;
		}

		/**
		 * Partial constructor for Page instances.
		 * Image will be pictured in the bottom if no gravity argument is provided.
		 *
		 * @param srcResId the image drawable resource id that should be shown in this page
		 * @param colorResId the color resource id wo which background drawable should be bound to
		 */
		public Page(int srcResId, int colorResId) {
			this(srcResId, colorResId, Gravity.BOTTOM);
		}
	}

	public TutorialDialogFragment() {
		setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root must be a ViewPager, or this cast throws.
		final ViewPager viewPager = (ViewPager) inflater.inflate(R.layout.fragment_tutorial, container, false);
		// The adapter uses the child fragment manager, so page fragments are nested in this
		// fragment.
		viewPager.setAdapter(new ViewPagerAdapter());
		return viewPager;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Dialog dialog = getDialog();

		// With no dialog, the fragment sits in the activity layout. Its content is pushed below
		// the action bar, and the bar shows the tutorial title.
		if (dialog != null) {
			dialog.getWindow().setWindowAnimations(R.style.TutorialDialog_Animations);
		} else {
			offsetViewByActionbarSize(getView());
			ActionBar ab = getActionBar();
			ab.setDisplayShowTitleEnabled(true);
			ab.setTitle(R.string.title_tutorial);
			ab.setSubtitle(null);
		}
	}

	/**
	 * Offset top padding by the support library ActionBar size.
	 *
	 * @param view the {@link View} whose padding should be offset
	 */
	private void offsetViewByActionbarSize(View view) {
		// The dimension defaults to 0 when the attribute is unset, which leaves the padding
		// unchanged. The TypedArray is recycled right after reading.
		TypedArray a = getActivity().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
		final int abSize = a.getDimensionPixelSize(0, 0);
		a.recycle();

		final int pLeft = view.getPaddingLeft();
		// Example: an existing top padding of 8px plus abSize 56px gives 64px.
		final int pTop = view.getPaddingTop() + abSize;
		final int pRight = view.getPaddingRight();
		final int pBottom = view.getPaddingBottom();

		view.setPadding(pLeft, pTop, pRight, pBottom);
	}

	/**
	 * Method that may find {@link ActionBarActivity} instance.
	 *
	 * @return the {@link ActionBar} in the current Activity
	 */
	protected ActionBar getActionBar() {
		// The host must be an ActionBarActivity, or this cast throws.
		final ActionBarActivity activity = ((ActionBarActivity) getActivity());
		return activity.getSupportActionBar();
	}

	@Override
	public void setResult(Bundle result) {
		// Nothing to do here; tutorial has no results
	}

	/**
	 * A {@link FragmentPagerAdapter} implementation that binds image fragments
	 * to the contained ViewPager instance.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter() {
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// getCount bounds position to 0..length-1, so the index stays in range.
			Page page = PAGER_IMAGE_PAGES[position];

			Bundle args = new Bundle(1);
			args.putSerializable(ImageFragment.EXTRA_PAGE, page);

			Fragment fr = new ImageFragment();
			fr.setArguments(args);
			return fr;
		}

		@Override
		public int getCount() {
			return PAGER_IMAGE_PAGES.length;
		}
	}

	/**
	 * A {@link Fragment} implementation that just displays a full-page image.
	 * At the background, colorized accordingly to the {@link #PAGER_IMAGE_PAGES} values.
	 * <p/>
	 * Mandatory extra {@link #EXTRA_PAGE} must be provided to instantiate an {@link ImageFragment}.
	 */
	public static class ImageFragment extends Fragment implements Target {

		/**
		 * Serializable extra which can be set to an instance of {@link TutorialDialogFragment.Page}.
		 */
		public static final String EXTRA_PAGE = "extra.PAGE";

		private View mContentView;
		private ImageView mImageView;
		private Bitmap mLoadedBitmap;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// EXTRA_PAGE must be set. A null page fails on the gravity read below.
			final Page page = (Page) getArguments().getSerializable(EXTRA_PAGE);

			mContentView = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
			mImageView = ButterKnife.findById(mContentView, R.id.iv_webview);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
			// Only TOP maps to top alignment. CENTER and any other value align to the bottom.
			lp.addRule(Gravity.TOP == page.gravity ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);

			//noinspection ResourceType
			final int topPadding = page.gravity == Gravity.TOP ? 0 : getVerticalPadding();
			//noinspection ResourceType
			final int bottomPadding = page.gravity == Gravity.BOTTOM ? 0 : getVerticalPadding();

			// Padding goes only on the side away from the anchored edge. TOP pads the bottom,
			// BOTTOM pads the top, and any other gravity pads both.
			mImageView.setPadding(mImageView.getPaddingLeft(),
					topPadding,
					mImageView.getPaddingRight(),
					bottomPadding);

			// The fragment itself is the Picasso target, so the result arrives in onBitmapLoaded.
			Picasso.with(getActivity())
				.load(page.srcResId)
				.into(this);

			mContentView.setBackgroundResource(page.colorResId);

			return mContentView;
		}

		@Override
		public void onDestroyView() {
			// With the fields cleared, a bitmap that arrives after the view is gone is ignored by
			// the null check in onBitmapLoaded.
			mLoadedBitmap = null;
			mImageView = null;
			mContentView = null;
			super.onDestroyView();
		}

		/**
		 * Little helper method that returns the default vertical padding.
		 *
		 * @return the default vertical padding in pixels
		 */
		private int getVerticalPadding() {
			return getResources().getDimensionPixelSize(R.dimen.tutorial_vertical_padding);
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			if (mContentView != null) {
				mLoadedBitmap = bitmap;

				// Width and height are 0 before the first layout pass, so resizing waits for a
				// layout.
				if ((mContentView.getWidth() > 0) && (mContentView.getHeight() > 0)) {
					resizeImageView();
				} else {
					resizeOnGlobalLayout();
				}
			}
		}

		/**
		 * Method invoked when an image was loaded but the content view's
		 * dimensions are not set; the image view will be resized
		 * as soon as the content view dimensions are updated.
		 */
		private void resizeOnGlobalLayout() {
			mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation") /* Method deprecated in API 16 */
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onGlobalLayout() {
					// The listener stays registered until a layout with nonzero width. After one
					// resize it removes itself.
					if ((mContentView != null) && (mContentView.getWidth() > 0)) {
						resizeImageView();

						ViewTreeObserver vto = mContentView.getViewTreeObserver();
						// removeOnGlobalLayoutListener exists from API 16. Older versions only
						// have the deprecated name.
						if (Util.hasJellyBean()) {
							vto.removeOnGlobalLayoutListener(this);
						} else {
							vto.removeGlobalOnLayoutListener(this);
						}
					}
				}
			});
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			/* no-op */
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			/* no-op */
		}

		private void resizeImageView() {
			// On non-tablets the bitmap is set without resizing.
			final boolean isTablet = UIUtil.isTablet(getActivity());

			if (isTablet) {
				// Let's find image aspect ratio
				int bmpW = mLoadedBitmap.getWidth(),
					bmpH = mLoadedBitmap.getHeight();
				float bmpRatio = (float) bmpW / bmpH;

				// Now get the content dimensions
				int ctnW = mContentView.getWidth(),
					ctnH = mContentView.getHeight();

				// Set dimensions keeping aspect ratio
				ViewGroup.LayoutParams lp = mImageView.getLayoutParams();

				// Example: a 1000x500 bitmap (ratio 2.0) in 800x1200 content gives 800x400. In
				// 800x300 content, 400 exceeds 300, so it becomes 600x300.
				lp.width = ctnW;
				lp.height = (int) (lp.width / bmpRatio);

				if (lp.height > ctnH) {
					lp.height = ctnH;
					lp.width = (int) (lp.height * bmpRatio);
				}

				mImageView.setLayoutParams(lp);
			}

			mImageView.setImageBitmap(mLoadedBitmap);
			// The bitmap reference is dropped once the view holds it.
			mLoadedBitmap = null;
		}
	}
	
}
