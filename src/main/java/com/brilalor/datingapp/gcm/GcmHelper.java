package com.brilalor.datingapp.gcm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.model.gcm.GcmRegistration;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.net.request.gcm.GcmRegisterService;
import com.brilalor.datingapp.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Process-wide singleton that gets a GCM registration ID and sends it to the backend. init must
 * run once, on the UI thread, with the Application.
 */
public class GcmHelper {
    private static final String TAG = Logger.makeLogTag(GcmHelper.class);

    public static final String PROPERTY_REG_ID = "gcm_registration_id";
    private static final String PROPERTY_APP_VERSION = "gcm_app_version";

    /**
     * GCM sender ID (project number).
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private Handler mUiThreadHandler;

    private String mRegistrationId;
    private GoogleCloudMessaging mGcmInstance;
    /**
     * Set when registration starts and cleared on a GCM or backend failure, so a later
     * registerDevice call tries again. clearRegistrationInfo clears it too.
     */
    private boolean mAlreadyRegistered;

    private Context mAppContext;

    private static GcmHelper sInstance;

    private GcmHelper(Context appContext) {
        // new Handler() binds to the calling thread's Looper. Requiring the main thread makes the
        // posts in registerForPushNotifications run on the UI thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalThreadStateException("GcmHelper can be initialized only from the UI thread");
        }
        mAppContext = appContext.getApplicationContext();
        mUiThreadHandler = new Handler();
    }

    public static void init(Context appContext) {
        // Only the Application is accepted, so the singleton holds no shorter-lived context.
        if (!(appContext instanceof Application)) {
            throw new IllegalArgumentException("Can be initialized only with app context");
        }
        // A second init throws instead of replacing the instance.
        if (sInstance != null) {
            throw new IllegalStateException("GcmHelper already initialized");
        }
        sInstance = new GcmHelper(appContext);
    }

    public static GcmHelper getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Not initialized");
        }
        return sInstance;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public boolean registerDevice(Context context) {

        // Runs at most once until a failure or clearRegistrationInfo, and only for a created user
        // with Play Services available. Returns false otherwise.
        if (!mAlreadyRegistered && Preferences.isUserCreated() && checkPlayServices(context)) {
            mGcmInstance = GoogleCloudMessaging.getInstance(context);
            mRegistrationId = getRegistrationId(context);
            mAlreadyRegistered = true;

            // Empty means no stored ID or a different app version, so a new registration is
            // needed. A valid stored ID is reused without calling the backend.
            if (mRegistrationId.isEmpty()) {
                registerInBackground();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the stored ID and version, so the next registerDevice registers from scratch.
     */
    public void clearRegistrationInfo() {
        mAlreadyRegistered = false;
        getGcmPreferences().edit()
                .remove(PROPERTY_APP_VERSION)
                .remove(PROPERTY_REG_ID)
                .commit();
    }

    /**
     * Checks whether the Google Play Services APK is available on the device.
     */
    private boolean checkPlayServices(Context activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * Returns an empty string if there is no stored registration ID or the stored app version
     * is different from the current app version.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Logger.LOGI(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger.LOGI(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGcmPreferences() {
        return Preferences.getSharedPreferences(false);
    }

    /**
     * Registers the application with GCM servers asynchronously and then
     * sends the registration ID to the backend.
     */
    private void registerInBackground() {
        // register does blocking network I/O, so it runs on a new thread and not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                try {
                    if (mGcmInstance == null) {
                        mGcmInstance = GoogleCloudMessaging.getInstance(mAppContext);
                    }
                    // Written here on the worker thread and read later on the UI thread in
                    // registerForPushNotifications.
                    mRegistrationId = mGcmInstance.register(SENDER_ID);
                    msg = "Device registered";
                    Logger.LOGD(TAG, msg);

                    registerForPushNotifications();
                } catch (IOException ex) {
                    // Allows the next registerDevice call to try again.
                    mAlreadyRegistered = false;
                    msg = "Error:" + ex.getMessage();
                    Logger.LOGI(TAG, msg);
                }
            }
        }).start();
    }

    private void registerForPushNotifications() {
        // The backend call is posted through the handler bound to the main thread in the
        // constructor.
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                GcmRegisterService service = RestUtil.createService(GcmRegisterService.class);
                GcmRegistration registration = new GcmRegistration();
                registration.deviceId = Preferences.getDeviceId();
                registration.registrationId = mRegistrationId;
                service.registerForPushNotifications(registration, new Callback<Response>() {
                    @Override
                    public void success(Response data, Response response) {
                        Logger.LOGV("GcmRequest", "[success] " + response.getStatus());
                        // register GCM in shared prefs here, so we do not register it again.
                        storeRegistrationId(mAppContext, mRegistrationId);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Nothing is stored, so the next registerDevice registers with GCM again.
                        mAlreadyRegistered = false;
                        Logger.LOGE("GcmRequest", "[failure] " + RestUtil.parseError(error).errorCode);
                    }
                });
            }
        });
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences();
        // The versionCode stored with the ID lets getRegistrationId discard the ID after an app
        // update.
        int appVersion = getAppVersion(context);
        prefs.edit()
                .putString(PROPERTY_REG_ID, regId)
                .putInt(PROPERTY_APP_VERSION, appVersion)
                .commit();
    }
}
