/*
 * Lets the album and photo fragments get the Facebook session from their host and report which
 * album and photo the user chose.
 */
package com.brilalor.datingapp.ui.activity;

import com.facebook.Session;
import com.brilalor.datingapp.model.app.FacebookAlbum;
import com.brilalor.datingapp.model.app.FacebookMedia;

public interface FacebookImagePickerInterface
{
    Session facebookSession();
    void onFacebookAlbumSelected( FacebookAlbum album );
    void onFacebookPhotoSelected( FacebookMedia facebookMedia );
}
