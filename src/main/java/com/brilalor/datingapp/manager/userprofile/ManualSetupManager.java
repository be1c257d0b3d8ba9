package com.brilalor.datingapp.manager.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilalor.datingapp.manager.userprofile.media.MediaUploaderFactory;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorage;
import com.brilalor.datingapp.manager.userprofile.validation.UserValidator;
import com.brilalor.datingapp.manager.userprofile.viewcontroller.ProfileViewController;
import com.brilalor.datingapp.net.ServerConsts;
import com.brilalor.datingapp.ui.activity.ImageCropActivity;

import java.io.File;

/**
 * Manager to edit a manual setup local {@link com.brilalor.datingapp.model.UserProfile}
 */
class ManualSetupManager extends SetupManager {

    ManualSetupManager(ProfileViewController viewController, UserStorage userLocalStorage,
            UserStorage userRemoteStorage, UserValidator userValidator) {
        super(viewController, userLocalStorage, userRemoteStorage, userValidator);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // no action required
    }

    @Override
    public void attach() {
        // no action required
    }

    @Override
    public void onStart() {
        // no action required
    }

    @Override
    public void onResume() {
        // no action required
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        // no action required
    }

    @Override
    public void requestImageUpload(String requestId) {
        // The request code is the media type for this property. onActivityResult maps it back with
        // mediaTypeToPicturePropertyId, so the two mappings must stay inverse. With a fragment the
        // code must also fit in the lower 16 bits.
        int mediaType = ServerConsts.picturePropertyToMediaType(requestId);

        final Intent prepareImageIntent = new Intent(getActivity(), ImageCropActivity.class);
        prepareImageIntent.putExtra("extra.request_id", String.valueOf(requestId));

        if (getFragment() != null) {
            getFragment().startActivityForResult(prepareImageIntent, mediaType);
        } else {
            getActivity().startActivityForResult(prepareImageIntent, mediaType);
        }
    }

    /**
     * Our onActivityResult, when called by us (where we requested a manual picture),
     * comes with a request code that maps to our image properties. We can use this to filter by properties
     * first and validate the result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes that map to no picture property give null and are ignored, so results meant for
        // other handlers pass through untouched.
        String propertyId = ServerConsts.mediaTypeToPicturePropertyId(requestCode);

        // Is this a picture ?
        if (null != propertyId) {

            // Is result valid ?
            if (Activity.RESULT_OK == resultCode) {

                // A missing intent or path uploads nothing and does not notify the view
                // controller.
                final String dataPath = (data == null)? null : data.getData().getPath();
                if (dataPath != null) {
                    final File bitmapFile = new File(dataPath);
                    // Upload is keyed by property id, and the same id is then reported back to the
                    // view controller.
                    MediaUploaderFactory.createRequestForType(File.class).upload(null, propertyId, bitmapFile);
                    notifyImageRequestProcessed(propertyId);
                }
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // no action required
    }

    @Override
    public void onPause() {
        // no action required
    }

    @Override
    public void onStop() {
        // no action required
    }

    @Override
    public void detach() {
        // no action required
    }
}
