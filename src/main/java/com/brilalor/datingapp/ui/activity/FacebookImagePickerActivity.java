/*
 * Hosts a two-step picker: a list of Facebook albums, then the photos of the chosen album. Both
 * fragments report back through FacebookImagePickerInterface. The launching intent must carry a
 * Facebook Session and a request id. The fragments read the session through facebookSession, and
 * the request id is returned unchanged with the chosen photo so the caller can tell which request
 * the result answers.
 */
package com.brilalor.datingapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.facebook.Session;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.app.FacebookAlbum;
import com.brilalor.datingapp.model.app.FacebookMedia;
import com.brilalor.datingapp.ui.fragment.FacebookAlbumsFragment;
import com.brilalor.datingapp.ui.fragment.FacebookPhotosFragment;

public class FacebookImagePickerActivity extends FragmentActivity implements FacebookImagePickerInterface
{
    public static final String EXTRA_FACEBOOK_SESSION      = "extra.FACEBOOK_SESSION";
    public static final String EXTRA_FACEBOOK_MEDIA        = "extra.FACEBOOK_MEDIA";
    public static final String EXTRA_PROFILE_IMAGE_ID      = "extra.PROFILE_IMAGE_ID";

    private Session mActiveSession;
    private String mMediaRequestId;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // getExtras() must not be null here; both extras are expected to have been set by the
        // caller.
        mActiveSession = ( Session ) getIntent().getExtras().getSerializable( EXTRA_FACEBOOK_SESSION );
        mMediaRequestId = getIntent().getExtras().getString( EXTRA_PROFILE_IMAGE_ID );

        setContentView( R.layout.activity_facebook_image_picker );

        // The albums fragment is added only on first creation, because after recreation the
        // fragment manager restores the shown fragment and the back stack itself.
        if ( savedInstanceState == null )
        {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add( R.id.fl_container, new FacebookAlbumsFragment() ).commit();
        }
    }

    @Override
    public Session facebookSession()
    {
        return mActiveSession;
    }

    @Override
    public void onFacebookAlbumSelected( FacebookAlbum album )
    {
        FacebookPhotosFragment photosFragment = new FacebookPhotosFragment();
        Bundle args = new Bundle();
        args.putSerializable( FacebookPhotosFragment.EXTRA_FACEBOOK_ALBUM, album );
        photosFragment.setArguments( args );
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace( R.id.fl_container, photosFragment );

        // The back stack entry lets Back return from the photos to the album list instead of
        // leaving the picker.
        transaction.addToBackStack( null );

        transaction.commit();
    }

    @Override
    public void onFacebookPhotoSelected( FacebookMedia facebookMedia )
    {
        Intent i = new Intent();
        i.putExtra( EXTRA_PROFILE_IMAGE_ID, mMediaRequestId );
        i.putExtra( EXTRA_FACEBOOK_MEDIA, facebookMedia );
        setResult( RESULT_OK, i );
        finish();
    }
}
