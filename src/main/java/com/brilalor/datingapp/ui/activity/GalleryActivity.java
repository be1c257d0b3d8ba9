/*
 * Displays a single user image. The UserMedia passed under EXTRA_USER_MEDIA is read from the
 * intent, and Picasso loads its medium-size image URL into the layout's image view.
 */
package com.brilalor.datingapp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.model.UserMedia;
import com.squareup.picasso.Picasso;

public class GalleryActivity extends FragmentActivity
{
    public static final String EXTRA_USER_MEDIA    = "extra.USER_MEDIA";

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_gallery );

        ImageView galleryImageView = ButterKnife.findById( this, R.id.iv_gallery );

        // This extra is required; without it userMedia is null and the Picasso load below throws.
        UserMedia userMedia = getIntent().getExtras().getParcelable( EXTRA_USER_MEDIA );

        Picasso.with( this )
                .load( userMedia.image.imageUrlMedium )
                .into( galleryImageView );
    }
}
