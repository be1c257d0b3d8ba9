/*
 * Keeps the local user profile in step with the server. sync() checks that a user exists and the
 * device is online, and startSync() applies a 15-minute throttle kept in a static timestamp that
 * every instance shares. The request itself runs on the app's multi-thread executor. A successful
 * response is written to local storage, and only a confirmed save posts a UserUpdateEvent on the
 * default EventBus for listeners such as profile view controllers.
 */
package com.brilalor.datingapp.manager.userprofile.sync;

import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateEvent;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorage;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorageFactory;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.RestUtil;
import com.brilalor.datingapp.utils.App;
import com.brilalor.datingapp.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;

import retrofit.RetrofitError;
import retrofit.http.POST;

/**
 * <p>Manages synchronization of the user local profile with the server version.</p>
 */
public class UserSync {
        private static final String TAG = Logger.makeLogTag(UserSync.class);
        /**
         * 900,000 ms; a new sync starts only when more than this has passed since the last
         * successful one.
         */
        private static final long DENY_SYNC_FOR = 1000 * 60 * 15;  // 15 minutes

        /**
         * Zero until the first success, so the first call in a process always passes the throttle.
         * It is written from the executor thread, and only after a response that threw no
         * RetrofitError.
         */
        private static long sLastUserSyncTime;

        private interface SyncRequest {
                /**
                 * Retrofit interface built by RestUtil.createService; the call is synchronous and
                 * blocks the executor thread until the server answers or a RetrofitError is
                 * thrown.
                 */
                @POST("/user/sync")
                UserProfile sync();
        }

        private UserSync() {}

        /**
         * Returns true when the preconditions hold and startSync ran, even if the throttle then
         * skips the request, so true does not mean new data arrived.
         */
        public static boolean sync() {
                boolean synced = false;
                if (Preferences.isUserCreated() && App.isDeviceOnline()) {
                        new UserSync().startSync();
                        synced = true;
                }
                return synced;
        }

        private void startSync() {
                boolean canSync = canSyncWithServer(sLastUserSyncTime);
                if (!canSync) {
                        Logger.LOGV(TAG, "Skipping user sync");
                } else {
                        ExecutorService executor = App.getInstance().getMultiThreadExecutor();

                        // Network work is moved off the caller's thread; sync() returns before the
                        // request completes.
                        executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                        syncWithServer();
                                }
                        });
                }
        }

        private boolean canSyncWithServer(long lastSync) {
                long current = System.currentTimeMillis();
                // Example: last success at 1,000,000 ms and now 1,600,000 ms gives 600,000, which
                // is not above 900,000, so the sync is skipped; at 1,900,001 ms it proceeds.
                return (current - lastSync) > DENY_SYNC_FOR;
        }

        private void syncWithServer() {
                try {
                        SyncRequest request = RestUtil.createService(SyncRequest.class);
                        UserProfile user = request.sync();
                        saveUser(user);
                        // Set after saveUser returns, including when the response had no id and
                        // was not stored; on RetrofitError this line is skipped, so the next call
                        // retries at once.
                        sLastUserSyncTime = System.currentTimeMillis();
                } catch (RetrofitError error) {
                        Logger.LOGE(TAG, "[syncWithServer] " + RestUtil.parseError(error).errorCode);
                }
        }

        private static void saveUser(final UserProfile user) {
                // A missing or id-less response is dropped without touching local storage or
                // posting an event.
                if (user == null || !user.hasValueFor("id")) {
                        return;
                }

                UserStorage storage = UserStorageFactory.createLocalStorage();
                boolean saved = storage.saveUser(user);

                if (saved) {
                        // Notify local listeners that some user properties have changed
                        UserUpdateEvent event = new UserUpdateEvent(user);
                        // greenrobot EventBus delivers this to onEventMainThread subscribers on
                        // the main thread, although it is posted from the executor thread.
                        EventBus.getDefault().post(event);
                }
        }
}
