/*
 * Shows a grid of either an account's photo albums or the photos in one album, chosen by whether a
 * PhotoAlbum came in the arguments. The host activity must implement PhotoPickerInterface; it
 * supplies the AccountProvider and receives the tapped album or photo. Once the view exists, one
 * RxJava request runs on the io scheduler bound to the fragment, its Subscription is kept in
 * mSubscription, and its result flips the ProgressViewAnimator from progress to content or to the
 * empty view. A one-shot layout listener picks the column count and item width once the grid has a
 * real width.
 */
package com.brilalor.datingapp.ui.fragment.account;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.manager.account.AccountProvider;
import com.brilalor.datingapp.manager.account.Photo;
import com.brilalor.datingapp.manager.account.PhotoAlbum;
import com.brilalor.datingapp.ui.adapter.PhotosGridAdapter;
import com.brilalor.datingapp.ui.view.ProgressViewAnimator;
import com.brilalor.datingapp.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.schedulers.Schedulers;

public class PhotosFragment extends Fragment {

	/**
	 * Argument key for a Parcelable PhotoAlbum; when it is present the fragment lists that album's
	 * photos instead of the albums.
	 */
	public static final String EXTRA_PHOTO_ALBUM = "extra.PHOTO_ALBUM";

	@InjectView(R.id.pva_photos) protected ProgressViewAnimator mViewAnimator;
	@InjectView(R.id.grid_view) protected GridView mGridView;
	@InjectView(R.id.tv_list_empty) protected TextView mEmptyTextView;
	
	protected Picasso mPicasso;
	
	private PhotoAlbum mPhotosAlbum;
	private PhotoPickerInterface mPickerInterface;
	
	private Subscription mSubscription;
	private PhotosGridAdapter mAdapter;
	/**
	 * Item width from the last layout pass, 0 until measured; it is kept across view recreation so
	 * a new adapter gets it straight away.
	 */
	private int mItemsColumnWidth;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails at attach time with
			// IllegalStateException; every later callback and request relies on mPickerInterface.
			mPickerInterface = (PhotoPickerInterface) activity;
		} catch (ClassCastException e) {
			throw new IllegalStateException("Parent Activity must implement PhotoPickerInterface");
		}
		mPicasso = Picasso.with(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPhotosAlbum = getArguments().getParcelable(EXTRA_PHOTO_ALBUM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_photos, container, false);
		ButterKnife.inject(this, contentView);
		
		// Starts in the progress state until a request callback switches to the content or the
		// secondary (empty) view.
		mViewAnimator.showProgressView();
		mEmptyTextView.setText(getString(R.string.no_photo_albums_fb));
		
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A new adapter is made for each view, and it must exist before measureItemSize, whose
		// layout listener calls mAdapter.setItemsWidth.
		mAdapter = new PhotosGridAdapter(LayoutInflater.from(getActivity()), mPicasso);
		mGridView.setAdapter(mAdapter);
		
		// A width measured for an earlier view is applied at once, so items are sized before the
		// new layout pass completes.
		if (mItemsColumnWidth != 0) {
			mAdapter.setItemsWidth(mItemsColumnWidth);
		}
		
		measureItemSize();
		
		// A request still running for an earlier view of this fragment is released before the new one.
		if (mSubscription != null) {
			mSubscription.unsubscribe();
		}
		
		// The mode follows mPhotosAlbum from the arguments: photos of that album if set, otherwise
		// the account's albums.
		if (showingPhotosForAlbum()) {
			retrievePhotos();
		} else {
			retrievePhotoAlbums();
		}
	}
	
	private void showContentView(){
		if (mViewAnimator != null) {
			mViewAnimator.showContentView();
		}
	}
	
	private void showEmptyView(){
		if (mViewAnimator != null) {
			// The secondary view is the empty state, shown when a load fails.
			mViewAnimator.showSecondaryView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending request is released here, in onDestroy, not when the view is destroyed; a
		// recreated view releases the earlier one before it asks again.
		if (mSubscription != null && !mSubscription.isUnsubscribed()) {
			mSubscription.unsubscribe();
		}
	}
	
	private boolean showingPhotosForAlbum(){
		return mPhotosAlbum != null;
	}
	
	@SuppressWarnings("unchecked")
	@OnItemClick(R.id.grid_view)
	protected void onItemClick(int position){
		// The item's type depends on the mode: a Photo when an album was given, a PhotoAlbum
		// otherwise, matching the list the retrieve method put into the adapter.
		Object item = mAdapter.getItem(position);
		if (showingPhotosForAlbum()) {
			mPickerInterface.onPhotoSelected((Photo)item);
		} else {
			mPickerInterface.onPhotoAlbumSelected((PhotoAlbum) item);
		}
	}
	
	private void retrievePhotoAlbums(){
		final AccountProvider accountProvider = mPickerInterface.getAccountProvider();
		// subscribeOn runs the provider's work on the io scheduler; bindFragment delivers results
		// on the main thread and only while the fragment is attached.
		Observable<List<PhotoAlbum>> observable = accountProvider.photoAlbums().subscribeOn(Schedulers.io());
		mSubscription = AndroidObservable.bindFragment(this, observable).subscribe(new Observer<List<PhotoAlbum>>() {
			
			@Override
			public void onNext(List<PhotoAlbum> photoAlbums) {
				// Each emitted list is handed to the adapter and the grid is revealed.
				mAdapter.showPhotoAlbums(photoAlbums);
				showContentView();
			}
			
			@Override
			public void onError(Throwable e) {
				// Any error ends in the empty view; the error itself is not shown or logged.
				showEmptyView();
			}
			
			@Override
			public void onCompleted() {
			}
		});
	}
	
	private void retrievePhotos() {
		final AccountProvider accountProvider = mPickerInterface.getAccountProvider();
		// Same flow as retrievePhotoAlbums, but loads the photos of the album from the arguments.
		Observable<List<Photo>> observable = accountProvider.photos(mPhotosAlbum).subscribeOn(Schedulers.io());
		mSubscription = AndroidObservable.bindFragment(this, observable).subscribe(new Observer<List<Photo>>() {
			
			@Override
			public void onNext(List<Photo> photos) {
				mAdapter.showPhotos(photos);
				showContentView();
			}
			
			@Override
			public void onError(Throwable e) {
				showEmptyView();
			}
			
			@Override
			public void onCompleted() {
			}
		});
	}
	
	/**
	 * Forces a measurement of the layout to calculate the best fitting width for the grid view items
	 */
	private void measureItemSize() {
		final int gridColumnWidth = getResources().getDimensionPixelSize(R.dimen.grid_item_width);
		final int gridItemSpacing = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
		
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				// call the deprecated method (ViewTreeObserver.removeGlobalOnLayoutListener) only when we have to for compatibility reasons
				// otherwise call the up to date method (ViewTreeObserver.removeOnGlobalLayoutListener) 
				
				if (mGridView.getWidth() != 0) {
					// Runs only once the grid has a non-zero width; for example a 1080 px grid
					// with 300 px items and 16 px spacing gives 1080 / 316 = 3 columns, since
					// integer division truncates.
					int columnCount = (int) Math.floor(mGridView.getWidth() / (gridColumnWidth + gridItemSpacing));
					
					// if there is only 1 column the item will occupy the full width of the grid view
					if (columnCount <= 1) {
						// At least two columns are used, so even a narrow grid shows two items per
						// row.
						columnCount = 2;
					}
					
					// Continuing the example, each item gets 1080 / 3 - 16 = 344 px.
					mItemsColumnWidth = (mGridView.getWidth() / columnCount) - gridItemSpacing; // subtract item spacing for each column to avoid overflows
					
					mGridView.setNumColumns(columnCount);
					
					mAdapter.setItemsWidth(mItemsColumnWidth);
					
					// The listener is removed after the first non-zero width, so the sizing runs
					// once per view.
					if (Util.hasJellyBean()) {
						mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
				
			}
		});
	}
}
