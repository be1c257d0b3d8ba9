/*
 * Connects the app to Facebook through the SDK session and exposes the user's access token, albums
 * and photos as RxJava streams. The host Activity or Fragment forwards its lifecycle, and onCreate
 * must come first: it binds the activity and tries to reopen a session without showing login.
 * openSession asks for login when needed, and the SDK reports progress through call, which updates
 * the shared session field and settles the one pending open request. photoAlbums and photos read
 * every page of Graph results when subscribed, convert them and emit a single list.
 */
package com.brilalor.datingapp.manager.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.brilalor.datingapp.R;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.Objects;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class FacebookAccountProvider implements Session.StatusCallback, AccountProvider {

    /**
     * Bundle key for mIsSessionOpenStarted, so the flag survives recreation of the activity while
     * a login is in progress.
     */
    private static final String STATE_IS_OPEN_SESSION_STARTED = "state.session_request";

    private static final List<String> PERMISSION_LIST = Arrays.asList("user_photos");
    /**
     * The %s takes the album id, e.g. "42" gives "/42/photos".
     */
    private static final String REQUEST_ALBUM_PHOTOS = "/%s/photos"; // album_id
    private static final String REQUEST_ALBUMS = "/me/albums";
    /** Follows the Graph address in the string resource facebook_graph_url. */
    private static final String IMAGE_URL_PATTERN
            = "%s/%s/picture?redirect=1&type=%s&access_token=%s";
    private static final String IMAGE_SIZE_THUMB  = "thumbnail";
    private static final String IMAGE_SIZE_NORMAL = "normal";

    /**
     * Created on the first getInstance call and returned unchanged by later calls.
     */
    private static FacebookAccountProvider sInstance;

    private final Gson mGson;

    private Activity mActivity;
    private Fragment mFragment;

    private UiLifecycleHelper mLifecycleHelper;

    /**
     * Set by onCreate or by call when the SDK reports an open session, and cleared when a started
     * open ends closed.
     */
    private Session mActiveSession;
    /**
     * Cached wrapper that getAccessToken reuses while the session's token string is unchanged.
     */
    private AccessToken mAccessToken;

    /**
     * Becomes true once the SDK reports OPENING; call treats a later closure as a failed open only
     * while it is true.
     */
    private boolean mIsSessionOpenStarted;
    /**
     * Non-null only while an interactive open is pending; every openSession caller in that time
     * subscribes to the same subject.
     */
    private PublishSubject<AccessToken> mOpenSessionRequest;

    public static FacebookAccountProvider getInstance() {
        if (null == sInstance) {
            synchronized (FacebookAccountProvider.class) {
                if (null == sInstance) {
                    sInstance = new FacebookAccountProvider(App.GSON);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null when the token or image id is empty; an empty size falls back to "thumbnail".
     * E.g. id "123" with "normal" gives
     * ".../123/picture?redirect=1&type=normal&access_token=" plus the active session's token.
     */
    private static String buildUrlForImageId(final String accessToken,
            final String imageId, final String size) {
        String result = null;
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(imageId)) {
            result = String.format(IMAGE_URL_PATTERN,
                    App.getInstance().getString(R.string.facebook_graph_url), imageId,
                    TextUtils.isEmpty(size) ? IMAGE_SIZE_THUMB : size,
                            Session.getActiveSession().getAccessToken());
        }
        return result;
    }

    @SuppressWarnings("ConstantConditions")
    public FacebookAccountProvider(final Gson gson) {
        mGson = gson;
        // Picks up a session the SDK may already hold; this can be null or closed until onCreate
        // or call replaces it.
        mActiveSession = Session.getActiveSession();
    }

    @Override
    public Subscription openSession(final Observer<AccessToken> listener) {
        Subscription result = null;
        // With an open session the listener receives the token and completion at once, and null is
        // returned because nothing is pending.
        if (hasActiveSession()) {
            listener.onNext(getAccessToken());
            listener.onCompleted();
        } else {
            // A login is already under way, so this caller joins it instead of starting a second
            // one.
            if (null != mOpenSessionRequest) {
                result = mOpenSessionRequest.subscribe(listener);
            } else {
                mOpenSessionRequest = PublishSubject.create();
                // Passing true lets the SDK show its login UI; this depends on mActivity having
                // been set by onCreate.
                openFacebookSession(true);
                result = mOpenSessionRequest.subscribe(listener);
            }
        }
        return result;
    }

    @Override
    public Observable<List<PhotoAlbum>> photoAlbums() {
        // The Graph requests run on the subscribing thread when subscribed, because getAllPages
        // blocks on each page.
        return Observable.create(new Observable.OnSubscribe<FBAlbum>() {

            @Override
            public void call(Subscriber<? super FBAlbum> subscriber) {
                List<FBAlbum> photoAlbums = null;
                final boolean hasActiveSession = hasActiveSession();
                if (hasActiveSession) {
                    photoAlbums = getAlbums(mActiveSession, mGson);
                }
                // A null list from a failed request and an empty list both end in onError:
                // FacebookException when the session is open, SessionClosedException when it is
                // not.
                if (null != photoAlbums && !photoAlbums.isEmpty()) {
                    for (int i = 0, size = photoAlbums.size(); i < size; i++) {
                        subscriber.onNext(photoAlbums.get(i));
                    }
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(hasActiveSession
                            ? new FacebookException() : new SessionClosedException());
                }
            }
        }).filter(new Func1<FBAlbum, Boolean>() {

            @Override
            public Boolean call(FBAlbum fbAlbum) {
                // Albums with a count of 0 are dropped, so if every album is empty the result is
                // an empty list, not an error.
                return !fbAlbum.isEmpty();
            }
        }).map(new Func1<FBAlbum, PhotoAlbum>() {

            @Override
            public PhotoAlbum call(FBAlbum fbAlbum) {
                String accessToken = getAccessToken().accessToken;
                // The cover URL is built at "normal" size; it stays null when the album has no
                // cover photo id.
                fbAlbum.coverPhotoUri = buildUrlForImageId(accessToken, fbAlbum.coverPhotoId, IMAGE_SIZE_NORMAL);
                return PhotoAlbum.create(fbAlbum);
            }
        }).toList();
    }

    @Override
    public Observable<List<Photo>> photos(final PhotoAlbum photoAlbum) {
        return Observable.create(new Observable.OnSubscribe<FBPhoto>() {

            @Override
            public void call(Subscriber<? super FBPhoto> subscriber) {
                List<FBPhoto> photos = null;
                final boolean hasActiveSession = hasActiveSession();
                if (hasActiveSession) {
                    photos = getPhotosForAlbum(mActiveSession, photoAlbum.albumId, mGson);
                }
                if (null != photos && !photos.isEmpty()) {
                    for (int i = 0, size = photos.size(); i < size; i++) {
                        subscriber.onNext(photos.get(i));
                    }
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(hasActiveSession
                            ? new FacebookException() : new SessionClosedException());
                }
            }
        }).map(new Func1<FBPhoto, Photo>() {

            @Override
            public Photo call(FBPhoto fbPhoto) {
                // Each photo is stamped with the requested album's id before conversion.
                fbPhoto.albumId = photoAlbum.albumId;
                return Photo.createFor(fbPhoto);
            }
        }).toList();
    }

    private Session openFacebookSession(final boolean allowLogin) {
        // Registers this object as the status callback, so the outcome of the open arrives in
        // call.
        return Session.openActiveSession(mActivity, allowLogin, PERMISSION_LIST, this);
    }

    private boolean hasActiveSession() {
        return null != mActiveSession && mActiveSession.isOpened();
    }

    @Override
    public AccessToken getAccessToken() {
        AccessToken result = null;
        if (null != mActiveSession && mActiveSession.isOpened()) {
            // A new wrapper is made only on first use or when the session's token string changes;
            // otherwise the same instance is returned.
            if (null == mAccessToken
                    || !Objects.equals(mAccessToken.accessToken, mActiveSession.getAccessToken())) {
                mAccessToken = new AccessToken(mActiveSession.getAccessToken()); // NOSONAR
            }
            result = mAccessToken;
        }
        return result;
    }

    /*
     * Lifecycle callbacks implementation
     */
    @Override
    public void onCreate(final AccountController controller, final Bundle savedState) {
        // This call initializes mActivity and mFragment
        setController(controller);
        if (null != savedState) {
            // Restores the flag saved by onSaveInstanceState, so a closure after recreation still
            // fails the pending open.
            mIsSessionOpenStarted = savedState.getBoolean(STATE_IS_OPEN_SESSION_STARTED);
        }
        // Created after setController because the helper needs the bound activity.
        mLifecycleHelper = new UiLifecycleHelper(mActivity, this);
        mLifecycleHelper.onCreate(savedState);
        // Tries to reopen a cached session with allowLogin false, so no login UI appears here; the
        // result may be null or still opening.
        if (null == mActiveSession || !mActiveSession.isOpened()) {
            mActiveSession = openFacebookSession(false);
        }
    }

    @Override
    public void onResume() {
        if (null != mLifecycleHelper) {
            mLifecycleHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        if (null != mLifecycleHelper) {
            mLifecycleHelper.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (null != mLifecycleHelper) {
            mLifecycleHelper.onSaveInstanceState(outState);
        }
        // Written even when no helper exists, so the flag is always available to the next
        // onCreate.
        outState.putBoolean(STATE_IS_OPEN_SESSION_STARTED, mIsSessionOpenStarted);
    }

    @Override
    public void onStop() {
        if (null != mLifecycleHelper) {
            mLifecycleHelper.onStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mLifecycleHelper) {
            mLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (null != mLifecycleHelper) {
            mLifecycleHelper.onDestroy();
            mLifecycleHelper = null;
        }
        // Drops the screen references after the helper is destroyed; openSession needs another
        // onCreate before it can open a session again.
        mActivity = null;
        mFragment = null;
    }

    /*
     * Session.StatusCallback implementation
     */
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // An opened session is stored, and any pending request receives the token and completes;
        // it is then cleared so a later openSession starts a fresh request.
        if (state.isOpened()) {
            mActiveSession = session;
            if (null != mOpenSessionRequest) {
                mOpenSessionRequest.onNext(getAccessToken());
                mOpenSessionRequest.onCompleted();
                mOpenSessionRequest = null;
            }
        } else if (mIsSessionOpenStarted && (SessionState.CLOSED == state
                || SessionState.CLOSED_LOGIN_FAILED == state)) {
            mIsSessionOpenStarted = false;
            mActiveSession = null;
            if (null != mOpenSessionRequest) {
                mOpenSessionRequest.onError(new SessionClosedException());
                mOpenSessionRequest = null;
            }
        }
        // Checked after the branches above, so OPENING itself only arms the flag for a later
        // closure.
        if (SessionState.OPENING == state) {
            mIsSessionOpenStarted = true;
        }
    }

    private List<FBPhoto> getPhotosForAlbum(final Session session,
            final String albumId, final Gson gson) {
        // Any exception, including a failure on a later page, returns null and discards pages
        // already read; photos then emits an error.
        List<FBPhoto> photos = null;
        try {
            String albumPhotosRequestAddress = String.format(REQUEST_ALBUM_PHOTOS, albumId);
            Request request = Request.newGraphPathRequest(session, albumPhotosRequestAddress, null);
            // The anonymous TypeToken subclass keeps the generic type List<FBPhoto> for Gson to
            // read.
            Type photosListType = new TypeToken<List<FBPhoto>>(){}.getType();
            photos = getAllPages(request, gson, photosListType);
        } catch (Exception e) { /* NOP */ }
        return photos;
    }

    private static List<FBAlbum> getAlbums(final Session session, final Gson gson) {
        // Like getPhotosForAlbum, any failure yields null, which photoAlbums reports as an error.
        List<FBAlbum> albums = null;
        try {
            Request request = Request.newGraphPathRequest(session, REQUEST_ALBUMS, null);
            Type albumsList = new TypeToken<List<FBAlbum>>(){}.getType();
            albums = getAllPages(request, gson, albumsList);
        } catch (Exception e) { /* NOP */ }
        return albums;
    }

    /** The Graph answers in pages: each names the next one until the last, and all are read. */
    private static <T> List<T> getAllPages(Request request, final Gson gson, Type listType)
            throws JSONException {
        // Pages are appended in the order they arrive; e.g. three pages of 25, 25 and 10 items
        // give 60 items after three blocking requests.
        List<T> allPages = new ArrayList<>();
        while (null != request) {
            Response response = request.executeAndWait();
            GraphObject graphObject = response.getGraphObject();
            // Each page lists its items under "data"; a response without a graph object throws
            // here, and the caller's catch handles it.
            JSONArray jArr = graphObject.getInnerJSONObject().getJSONArray("data");
            allPages.addAll(gson.<List<T>>fromJson(jArr.toString(), listType));
            // A null request for the next page ends the loop after the last page.
            request = response.getRequestForPagedResults(Response.PagingDirection.NEXT);
        }
        return allPages;
    }

    private void setController(final AccountController controller) {
        // An Activity is used directly; a Fragment supplies its own activity.
        if (controller instanceof Activity) {
            mActivity = (Activity) controller;
        } else if (controller instanceof Fragment) {
            mFragment = (Fragment) controller;
            mActivity = mFragment.getActivity();
        }
        // Any other implementation, or a Fragment not attached to an activity, leaves mActivity
        // null and is rejected.
        if (null == mActivity) {
            throw new IllegalArgumentException("Only Activity or Fragment can implement AccountController");
        }
    }
}
