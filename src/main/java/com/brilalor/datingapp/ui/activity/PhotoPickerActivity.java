/*
 * Lets the user pick a photo from a Facebook account through PhotosFragment and returns it to the
 * caller as a FacebookMedia. The activity owns a FacebookAccountProvider, exposes it to fragments
 * through getAccountProvider, and forwards to it the resume, pause, stop, save-state,
 * activity-result and destroy callbacks. Choosing an album swaps in a PhotosFragment for that
 * album. Choosing a photo converts it using the current access token and finishes with RESULT_OK,
 * echoing the caller's request id.
 */
package com.brilalor.datingapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.brilalor.datingapp.manager.account.AccountController;
import com.brilalor.datingapp.manager.account.AccountProvider;
import com.brilalor.datingapp.manager.account.FacebookAccountProvider;
import com.brilalor.datingapp.manager.account.Photo;
import com.brilalor.datingapp.manager.account.PhotoAlbum;
import com.brilalor.datingapp.model.app.FacebookMedia;
import com.brilalor.datingapp.ui.fragment.account.PhotoPickerInterface;
import com.brilalor.datingapp.ui.fragment.account.PhotosFragment;

public class PhotoPickerActivity extends ActionBarActivity implements AccountController, PhotoPickerInterface {
    /**
     * Extra parameter that contains the id used to identify the request
     */
    public static final String EXTRA_REQUEST_ID   = "extra.request_id";

    public static final String RESULT_SELECTED_PHOTO = "result.selected_photo";

    private static final int CONTAINER_VIEW_ID = android.R.id.content;

    protected AccountProvider mAccountProvider;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // The provider is set up before the first fragment is added, so it already exists when a
        // fragment asks for it. It also receives the saved state written in onSaveInstanceState.
        mAccountProvider = FacebookAccountProvider.getInstance();
        mAccountProvider.onCreate(this, savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(CONTAINER_VIEW_ID, new PhotosFragment())
                    .commit();
        }
    }

    @Override
    public AccountProvider getAccountProvider() {
        return mAccountProvider;
    }

    @Override
    public void onPhotoAlbumSelected(PhotoAlbum photoAlbum) {
        final Bundle args = new Bundle(1);
        args.putParcelable(PhotosFragment.EXTRA_PHOTO_ALBUM, photoAlbum);

        final PhotosFragment photosFragment = new PhotosFragment();
        photosFragment.setArguments(args);

        // The replace adds no back stack entry, so Back from an album's photos leaves the activity
        // rather than returning to the album list.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(CONTAINER_VIEW_ID, photosFragment)
                .commit();
    }

    @Override
    public void onPhotoSelected(Photo photo) {
        Intent intent = new Intent();

        final FacebookMedia selectedPhoto = photoToResultObject(photo);

        intent.putExtra(RESULT_SELECTED_PHOTO, selectedPhoto);
        // The request id from the launching intent is returned unchanged, or null if the caller
        // set none, so the caller can match the result to its request.
        intent.putExtra(EXTRA_REQUEST_ID, getIntent().getStringExtra(EXTRA_REQUEST_ID));
        setResult(RESULT_OK, intent);
        finish();
    }

    private FacebookMedia photoToResultObject(Photo photo) {
        // This assumes the provider returns a non-null token object at this point.
        final String accessToken = mAccountProvider.getAccessToken().accessToken;

        return FacebookMedia.fromPhoto(photo, accessToken);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAccountProvider.onResume();
    }

    @Override
    protected void onPause() {
        // Provider callbacks run before super when the activity winds down and after super in
        // onResume. So the provider is paused, stopped, saved and destroyed before the activity
        // is, and resumed after it.
        mAccountProvider.onPause();

        super.onPause();
    }

    @Override
    protected void onStop() {
        mAccountProvider.onStop();

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mAccountProvider.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAccountProvider.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mAccountProvider.onDestroy();

        super.onDestroy();
    }
}
