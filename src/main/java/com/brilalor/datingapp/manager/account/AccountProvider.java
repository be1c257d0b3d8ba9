/*
 * Contract for an account source that hands out the current access token, opens a session on
 * request and streams photo albums and their photos as lists. The hosting screen forwards its
 * lifecycle callbacks and activity results so the provider can follow the login state.
 */
package com.brilalor.datingapp.manager.account;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public interface AccountProvider {

    AccessToken getAccessToken();

    Subscription openSession(Observer<AccessToken> listener);

    Observable<List<PhotoAlbum>> photoAlbums();

    Observable<List<Photo>> photos(PhotoAlbum photoAlbum);

    /*
     * Lifecycle callbacks
     */
    void onCreate(AccountController controller, Bundle savedState);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
