package com.brilalor.datingapp.utils;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.gcm.GcmHelper;
import com.brilalor.datingapp.model.app.MarketplaceAvailableEvent;
import com.brilalor.datingapp.model.app.NetworkConnectionEvent;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.services.NetworkChangedReceiver;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {
	public static final String ORIGINAL_PACKAGE_NAME = "com.brilalor.datingapp";
	public static final Gson GSON = new Gson();
	public static final EventBus BUS = EventBus.getDefault();
	public static final boolean DEV_MODE = false;
	
	private static final String TAG = Logger.makeLogTag(App.class);
	private static final float EXECUTOR_POOL_SIZE_PER_CORE = 1.5f;
	
	private static App sInstance;
	private static boolean sIsDeviceOnline;
	private static AppSettings sAppSettings; // refreshed via EventBus
	private static boolean sIsMarketplaceAvailable;
	private static String sAppVersion;
	private static boolean sLocationProviderActive; // last state read by isLocationServiceEnabled()
	
	private ExecutorService mMultiThreadExecutorService;
	
	/**
	 * Set in the constructor so getInstance() works as soon as the Application object exists,
	 * before onCreate().
	 */
	public App() {
		sInstance = this;
	}
	
	public static App getInstance() {
		return sInstance;
	}
	
	public static boolean isDeviceOnline() {
		return sIsDeviceOnline;
	}
	
	/**
	 * Non-null only once onCreate() has run. It assigns either the stored settings or a
	 * placeholder.
	 */
	@NonNull
	public static AppSettings getAppSettings() {
		return sAppSettings;
	}
	
	public static boolean isMarketplaceAvailable() {
		return sIsMarketplaceAvailable;
	}
	
	/**
	 * Whether a location provider was on when isLocationServiceEnabled() last looked.
	 */
	public static boolean activeLocationProvider() {
		return sLocationProviderActive;
	}
	
	/**
	 * Whether the GPS or the network location provider is on now. The answer is kept for
	 * activeLocationProvider().
	 */
	public boolean isLocationServiceEnabled() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		sLocationProviderActive = lm != null
				&& (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
						|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		return sLocationProviderActive;
	}
	
	/**
	 * Retrieves the version name of this app as defined in the manifest.
	 * This will be something like "3.2" or "1.0.33".
	 * 
	 * @return
	 * 		The current version, or null on error.
	 */
	public static String getVersionName() {
		// Cached after the first successful lookup. On NameNotFoundException it stays null and the
		// lookup is retried on the next call.
		if (sAppVersion == null) {
			try {
				PackageManager pm = sInstance.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(sInstance.getPackageName(), 0);
				sAppVersion = pi.versionName;
				
			} catch (PackageManager.NameNotFoundException ex) {
			}
		}
		
		return sAppVersion;
	}
	
	public void onCreate() {
		super.onCreate();
		
		// Instantiate components.
		Crashlytics.start(this);		
		// Preferences.init() must come before readSettings() and isMarketplaceAvailable() below.
		// Analytics.init() throws if called twice, so these inits must run only here.
		Preferences.init(this);
		GcmHelper.init(this);
		FileHelper.init(this);
		Analytics.init(this);
		sAppSettings = Preferences.readSettings();
		
		if (sAppSettings != null) {
			sAppSettings.initMessengerLists();
		} else {	
			// Create a placeholder AppSettings but mark it as coming from a cache. 
			sAppSettings = new AppSettings();
			sAppSettings.fromCache = true;
		}
		
		// Posted sticky so subscribers that register later still get the current settings.
		BUS.postSticky(sAppSettings);
		sIsMarketplaceAvailable = Preferences.isMarketplaceAvailable();				
		// Plain register(), not registerSticky(), so the settings just posted are not delivered
		// back here and saved again.
		EventBus.getDefault().register(this);
		sIsDeviceOnline = Util.hasNetworkConnection(this);
		// An app that targets SDK 24 or later gets the connectivity change only at run time.
		registerReceiver(new NetworkChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		isLocationServiceEnabled();
	}
	
	/**
	 * Every later AppSettings post is saved, replaces the current copy, and has its messenger
	 * lists initialised.
	 */
	public void onEventMainThread(AppSettings s) {
		// Got new settings info.
		Preferences.saveSettings(s);
		sAppSettings = s;
		sAppSettings.initMessengerLists();
	}
	
	public void onEventMainThread(NetworkConnectionEvent event) {
		sIsDeviceOnline = event.isOnline;
	}
	
	public void onEventMainThread(MarketplaceAvailableEvent event) {
		sIsMarketplaceAvailable = event.marketplaceAvailable;
	}
	
	public ExecutorService getMultiThreadExecutor() {
	    // The pool is created lazily and recreated if someone shut it down.
	    if (mMultiThreadExecutorService == null || mMultiThreadExecutorService.isShutdown()) {
	        int availableProcessors = Runtime.getRuntime().availableProcessors();
	        // For example, 4 cores give 6 threads, and 1 core gives round(1.5) = 2.
	        int numThreads = Math.round(availableProcessors * EXECUTOR_POOL_SIZE_PER_CORE);
	        mMultiThreadExecutorService = Executors.newFixedThreadPool(numThreads);
	    }
	    
	    return mMultiThreadExecutorService;
	}
}
