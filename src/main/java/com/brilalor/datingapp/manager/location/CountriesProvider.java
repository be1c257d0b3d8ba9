/*
 * Loads the country list from a bundled JSON resource and keeps areas per country in memory, in a
 * file and from the server, reading on IO threads and delivering to Rx observers on the main
 * thread. Countries are read once, and callers that arrive during the read share one
 * PublishSubject. Areas come from memory, or else from the storage file, or else from a bundled
 * last-known response that is copied into storage; outdated areas start a server request whose
 * result is merged into memory and saved. mAreasAccessLock guards mAreas across these threads, and
 * the lazily cached Observables keep each fallback chain from being assembled more than once.
 */
package com.brilalor.datingapp.manager.location;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.brilalor.datingapp.R;
import com.brilalor.datingapp.data.rx.EmptyObserver;
import com.brilalor.datingapp.data.rx.Observables;
import com.brilalor.datingapp.data.storage.FlatFileStorage;
import com.brilalor.datingapp.data.storage.Storage;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.utils.App;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * - Provide countries and areas per country, without blocking user-interactive threads.
 */
public class CountriesProvider {
    private static final String TAG = CountriesProvider.class.getSimpleName();
    private static final int COUNTRIES_JSON_RAW_ID = R.raw.countries_cldr26;
    private static final int INITIAL_AREAS_JSON_RAW_ID = R.raw.last_known_areas_response;

    /**
     * Name of the file, in the app's private files directory, that holds the serialized
     * AreasByCountry.
     */
    private static final String FILENAME_AREAS_BY_COUNTRY = "areas_by_country";
    private static CountriesProvider sInstance;

    private final Resources mResources;

    private List<Country> mCountries;
    /**
     * Non-null only while the country read is running, so that later callers join it instead of
     * starting a second read.
     */
    private PublishSubject<List<Country>> mCountriesRequest;
    private AreasByCountry mAreas;
    private final Object mAreasAccessLock = new Object();
    private Storage<AreasByCountry> mAreasStorage;
    private AreaRequest mAreasServerRequest;
    /**
     * Set when a server request is subscribed and cleared when it completes or fails; both callers
     * that start a refresh check it so as not to start another one.
     */
    private final AtomicBoolean mIsAreaServerRequestActive;
    private final Gson mGson;
    /**
     * These three chains are built on first use and reused afterwards.
     */
    private Observable<AreasByCountry> retrieveAreasFromStorageAndRevalidate;
    private Observable<AreasByCountry> copyBundledAreasToStorage;
    private Observable<AreasByCountry> retrieveLatestSavedAreas;

    /**
     * Lazily creates the shared instance from the application context and the app-wide Gson.
     */
    public static CountriesProvider getInstance() {
        if (sInstance == null) {
            synchronized (CountriesProvider.class) {
                if (sInstance == null) {
                    sInstance = new CountriesProvider(App.getInstance(), App.GSON);
                }
            }
        }
        return sInstance;
    }

    /**
     * Areas are persisted as JSON through the given Gson in a file under the context's files
     * directory.
     */
    public CountriesProvider(Context context, Gson gson) {
        mResources = context.getResources();
        mGson = gson;
        File areasFile = new File(context.getFilesDir(), FILENAME_AREAS_BY_COUNTRY);
        mAreasStorage = new FlatFileStorage<>(AreasByCountry.class, areasFile, mGson);
        mIsAreaServerRequestActive = new AtomicBoolean();
    }

    /**
     * Returns null when the countries are already loaded, because they are delivered synchronously
     * on the calling thread.
     */
    public Subscription getCountries(Observer<List<Country>> observer) {
        Subscription s;
        if (mCountriesRequest != null) {
            s = mCountriesRequest.subscribe(observer);
        } else if (mCountries != null) {
            observer.onNext(mCountries);
            observer.onCompleted();
            s = null;
        } else {
            mCountriesRequest = PublishSubject.create();
            s = mCountriesRequest.subscribe(observer);
            // A PublishSubject only emits to its current subscribers, so the observer subscribes
            // before the read is started.
            readCountriesFromResources().subscribe(mCountriesRequest);
            // Start warming up areas while the countries are being loaded.
            warmUpAreasList();
        }
        return s;
    }

    /**
     * Asks for one country only to fill memory and storage; the list itself is thrown away by the
     * EmptyObserver.
     */
    public void warmUpAreasList() {
        getAreasByCountry("us", EmptyObserver.<List<Area>> instance());
    }

    private Observable<List<Country>> readCountriesFromResources() {
        return Observable.create(new Observable.OnSubscribe<List<Country>>() {
            @Override
            public void call(Subscriber<? super List<Country>> subscriber) {
                InputStream inputStream =
                        mResources.openRawResource(COUNTRIES_JSON_RAW_ID);
                Type collectionType = new TypeToken<List<Country>>() {}.getType();

                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                try {
                    List<Country> countries = mGson.fromJson(br, collectionType);
                    // Wrapped as unmodifiable because every later caller receives this same list.
                    mCountries = Collections.unmodifiableList(countries);
                    Observables.notifyWithData(subscriber, mCountries);
                } catch (JsonParseException e) {
                    Log.e("CountryList", "Failed to parse countries", e);
                    Observables.notifyWithError(subscriber, e);
                } finally {
                    closeQuietly(br);
                }
                // Cleared after success and after a parse failure alike; after a failure
                // mCountries stays null, so the next getCountries starts a fresh read.
                mCountriesRequest = null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null or empty country code gets an empty list and completion at once, and the method
     * returns null; it also returns null whenever only the in-memory areas are delivered.
     */
    public Subscription getAreasByCountry(final String countryCode, Observer<List<Area>> observer) {
        Subscription subscription = null;

        if (TextUtils.isEmpty(countryCode)) {
            observer.onNext(Collections.<Area> emptyList());
            observer.onCompleted();

        } else {
            Observable<AreasByCountry> o = null;
            boolean notifyImmediatelyWithLoadedAreas = true;

            synchronized (mAreasAccessLock) {
                if (mAreas == null) {
                    // Areas are not loaded yet: retrieve them from storage, then revalidate them.
                    notifyImmediatelyWithLoadedAreas = false;
                    // Nothing is in memory to show yet, so the observer receives only the result
                    // of the storage chain.
                    o = retrieveAreasFromStorageAndRevalidate();

                } else if (mAreas.isValid() || isRetrieveAreaServerRequestInProgress()) {
                    // Loaded areas are still valid or about to be refreshed:
                    // only notify the Observer with them.

                } else {
                    // Loaded areas are outdated and no refresh is running.
                    o = retrieveAndSaveLatestServerAreas();
                }
            }
            if (notifyImmediatelyWithLoadedAreas) {
                // Runs outside the lock and on the caller's thread, before any asynchronous result
                // arrives.
                immediateNotifyOnNextWithMemoryAreas(countryCode, observer);
            }
            if (o != null) {
                subscription = o.map(new Func1<AreasByCountry, List<Area>>() {
                    @Override
                    public List<Area> call(AreasByCountry areas) {
                        // Reduces the whole set to the requested country; a null set becomes an
                        // empty list.
                        return areas != null ?
                                areas.forCountry(countryCode) : Collections.<Area> emptyList();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
            } else {
                // Only the in-memory areas were delivered, so the observer is completed right
                // away.
                observer.onCompleted();
            }
        }
        return subscription;
    }

    /**
     * Error resilience: when retrieving from storage fails, attempt to retrieve from the server.
     */
    private Observable<AreasByCountry> retrieveAreasFromStorageAndRevalidate() {
        // The observer receives the stored areas without waiting for the network; stale stored
        // areas start a background refresh of their own, and if the whole storage chain fails the
        // server answer is used instead.
        return retrieveAreasFromStorageAndRevalidate != null ?
                retrieveAreasFromStorageAndRevalidate :
                (retrieveAreasFromStorageAndRevalidate = retrieveLatestSavedAreas()
                        .doOnNext(new Action1<AreasByCountry>() {
                            @Override
                            public void call(AreasByCountry areasByCountry) {
                                if (!areasByCountry.isValid() && !isRetrieveAreaServerRequestInProgress()) {
                                    // Subscribed separately with an EmptyObserver, so the observer
                                    // of the storage chain is not held up by the request.
                                    retrieveAndSaveLatestServerAreas()
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(EmptyObserver.<AreasByCountry> instance());
                                }
                            }
                        })
                        .onErrorResumeNext(
                                Observable.create(new Observable.OnSubscribe<AreasByCountry>() {
                            @Override
                            public void call(Subscriber<? super AreasByCountry> subscriber) {
                                // Built only at subscription time, so the last-update time sent to
                                // the server is read from mAreas when storage has failed rather
                                // than when the chain was assembled.
                                retrieveAndSaveLatestServerAreas().subscribe(subscriber);
                            }
                        })));
    }

    /**
     * Merges the response into the existing mAreas, or creates mAreas from it, and emits that
     * shared object.
     */
    private Observable<AreasByCountry> retrieveAndSaveLatestServerAreas() {
        return retrieveNewerFromLastUpdate().map(new Func1<AreaRequest.Response, AreasByCountry>() {
            @Override
            public AreasByCountry call(AreaRequest.Response response) {
                synchronized (mAreasAccessLock) {
                    if (mAreas != null) {
                        mAreas.copyAreasFrom(response.areas);
                        mAreas.setValidUntil(response.valid_until);
                        mAreas.setLastUpdated(response.last_updated);
                    } else {
                        mAreas = AreasByCountry.from(response);
                    }
                    // The save is started under the lock but not waited for, and its result is
                    // ignored.
                    mAreasStorage.save(mAreas).subscribe(EmptyObserver.<AreasByCountry> instance());
                }
                return mAreas;
            }
        });
    }

    private void immediateNotifyOnNextWithMemoryAreas(String countryCode, Observer<List<Area>> o) {
        List<Area> areas;
        // The list is read under the lock, but onNext runs after the lock is released so observer
        // code never holds it.
        synchronized (mAreasAccessLock) {
            areas = mAreas != null ?
                    mAreas.forCountry(countryCode) :
                    Collections.<Area> emptyList();
        }
        o.onNext(areas);
    }

    /**
     * A stored value becomes mAreas only while memory is still empty; any storage error falls back
     * to the bundled areas.
     */
    private Observable<AreasByCountry> retrieveLatestSavedAreas() {
        // The observable is created once and reused.
        return retrieveLatestSavedAreas != null ?
                retrieveLatestSavedAreas :
                (retrieveLatestSavedAreas = mAreasStorage.retrieve()
                        .doOnNext(new Action1<AreasByCountry>() {
                            @Override
                            public void call(AreasByCountry areasByCountry) {
                                synchronized (mAreasAccessLock) {
                                    if (mAreas == null) {
                                        mAreas = areasByCountry;
                                    } else {
                                        // The value passed downstream is still the stored one, not
                                        // the mAreas kept in memory.
                                        Log.w(TAG, "[retrieveLatestSavedAreas] will not override mAreas");
                                    }
                                }
                            }
                        })
                        .onErrorResumeNext(copyBundledAreasToStorage()));
    }

    /**
     * Reads the bundled response, merges it into memory and waits for it to be saved, so the
     * storage file holds these areas before subscribers are notified.
     */
    private Observable<? extends AreasByCountry> copyBundledAreasToStorage() {
        return copyBundledAreasToStorage != null ?
                copyBundledAreasToStorage :
                (copyBundledAreasToStorage = Observable.create(
                        new Observable.OnSubscribe<AreasByCountry>() {
                    @Override
                    public void call(Subscriber<? super AreasByCountry> subscriber) {
                        InputStream inputStream =
                                mResources.openRawResource(INITIAL_AREAS_JSON_RAW_ID);
                        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                        try {
                            AreaRequest.Response initialResponse =
                                    mGson.fromJson(br, AreaRequest.Response.class);
                            synchronized (mAreasAccessLock) {
                                if (mAreas == null) {
                                    mAreas = AreasByCountry.from(initialResponse);
                                } else if (initialResponse.last_updated > mAreas.getLastUpdateTime()) {
                                    // Only bundled areas newer than those in memory replace them.
                                    mAreas.setValidUntil(initialResponse.valid_until);
                                    mAreas.setLastUpdated(initialResponse.last_updated);
                                    mAreas.copyAreasFrom(initialResponse.areas);
                                }
                                mAreasStorage.save(mAreas).toBlocking().single(); // might throw
                            }
                            Observables.notifyWithData(subscriber, mAreas);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "Failed to parse areas", e);
                            Observables.notifyWithError(subscriber, e);
                        } finally {
                            closeQuietly(br);
                        }
                    }
                }));
    }

    /**
     * Errors on close are ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // All that was needed has been read.
        }
    }

    private boolean isRetrieveAreaServerRequestInProgress() {
        return mIsAreaServerRequestActive.get();
    }

    /**
     * Synchronized on the instance so that the Retrofit service is created only once. With nothing
     * in memory it sends 0 as the last update time.
     */
    private synchronized Observable<AreaRequest.Response> retrieveNewerFromLastUpdate() {
        if (mAreasServerRequest == null) {
            mAreasServerRequest = RestUtil.createService(AreaRequest.class);
        }
        long lastUpdateTime = mAreas != null ? mAreas.getLastUpdateTime() : 0;
        return mAreasServerRequest.getNewerAreas(lastUpdateTime)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        mIsAreaServerRequestActive.set(true);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        mIsAreaServerRequestActive.set(false);
                    }
                });
    }
}
