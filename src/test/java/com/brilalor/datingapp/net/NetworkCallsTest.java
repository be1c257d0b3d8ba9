package com.brilalor.datingapp.net;

import static com.brilalor.datingapp.jobs.JobSupport.await;
import static com.brilalor.datingapp.jobs.JobSupport.id;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilalor.datingapp.data.prefs.Preferences;
import com.brilalor.datingapp.jobs.JobSupport;
import com.brilalor.datingapp.manager.userprofile.event.UserStorageEvent;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorage;
import com.brilalor.datingapp.manager.userprofile.storage.UserStorageFactory;
import com.brilalor.datingapp.model.ManualSignInResponse;
import com.brilalor.datingapp.model.SearchFilter;
import com.brilalor.datingapp.model.SearchResponse;
import com.brilalor.datingapp.model.SearchUser;
import com.brilalor.datingapp.model.UserProfile;
import com.brilalor.datingapp.net.error.Error;
import com.brilalor.datingapp.net.error.ErrorExecutorFactory;
import com.brilalor.datingapp.net.error.RetrofitCallback;
import com.brilalor.datingapp.model.PersonalMessage;
import com.brilalor.datingapp.model.ReportUserResponse;
import com.brilalor.datingapp.model.UserMedia;
import com.brilalor.datingapp.model.app.Promotions;
import com.brilalor.datingapp.model.config.AppSettings;
import com.brilalor.datingapp.model.gcm.GcmRegistration;
import com.brilalor.datingapp.net.request.AppSettingsRequest;
import com.brilalor.datingapp.net.request.ReportUserRequest;
import com.brilalor.datingapp.net.request.gcm.GcmRegisterService;
import com.brilalor.datingapp.net.request.marketplace.ApplicationMarketplaceSettingsRequest;
import com.brilalor.datingapp.net.request.marketplace.PromotionRequest;
import com.brilalor.datingapp.net.request.media.MediaCreateRequest;
import com.brilalor.datingapp.net.request.media.MediaCreateSyncRequest;
import com.brilalor.datingapp.net.request.message.PersonalMessageRequest;
import com.brilalor.datingapp.net.request.auth.ManualSignInRequest;
import com.brilalor.datingapp.net.request.search.SearchRequest;
import com.brilalor.datingapp.net.request.user.AnswerQuestionRequest;
import com.brilalor.datingapp.utils.App;
import com.brilalor.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's own call paths against the stub server: storages, search and manual sign-in, with
 * answers delivered on the main looper as in the app. Run under flock /tmp/stubserver.lock.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCallsTest {

    @Rule
    public final JobSupport.Events<UserStorageEvent> mStorageEvents = new JobSupport.Events<>(UserStorageEvent.class);

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void createdUserIsReadBackByIdAndByToken() {
        UserProfile profile = profile("Bob", 30, UserProfile.GENDER_MALE, "skype", "bob.k", "US");
        profile.insert("question_key", "pet");
        profile.insert("answer", "Rex");

        UserStorage authStorage = UserStorageFactory.createForUserModify(false, false);
        assertTrue(authStorage.saveUser(profile));
        UserStorageEvent saved = awaitEvent();

        assertEquals(UserStorageEvent.Type.SAVE, saved.getType());
        assertFalse(saved.hasErrors());
        UserProfile created = saved.getUser();
        String token = (String) created.getValue(UserProfile.PROPERTY_ACCESS_TOKEN);
        assertNotNull(token);
        long id = ((Number) created.getValue(UserProfile.PROPERTY_USER_ID)).longValue();
        assertEquals("Bob", StubServer.store().user(id).get("name"));

        // Another user's view: by id, without the token and the secret answer.
        UserStorage byId = UserStorageFactory.createForUser(String.valueOf(id));
        assertNull(byId.retrieveUser());
        UserStorageEvent read = awaitEvent();
        assertEquals(UserStorageEvent.Type.READ, read.getType());
        assertFalse(read.hasErrors());
        assertTrue(read.isForThirdParty());
        assertEquals("Bob", read.getUser().getValue("name"));
        assertEquals("US", read.getUser().getCountryCode());
        assertTrue(created.sameAs(read.getUser()));
        assertNull(read.getUser().getValue("token"));
        assertNull(read.getUser().getValue("answer"));

        // The signed-in user's view: named by the token that RestUtil sends.
        Preferences.setIsUserCreated(true, token);
        UserStorageFactory.createRemoteForLoggedInUser().retrieveUser();
        UserStorageEvent own = awaitEvent();
        assertFalse(own.hasErrors());
        assertFalse(own.isForThirdParty());
        assertEquals(token, own.getUser().getValue("token"));
        assertEquals("Rex", own.getUser().getValue("answer"));

        // An unknown id maps to USER_NOT_FOUND.
        UserStorageFactory.createForUser("999").retrieveUser();
        UserStorageEvent missing = awaitEvent();
        assertTrue(missing.hasErrors());
        assertEquals(Error.USER_NOT_FOUND, missing.getError().error);
    }

    @Test
    public void searchReturnsOnlyTheUsersMatchingTheFilter() {
        Map<String, Object> caller = StubServer.store().addUser(
                serverProfile("Me", 28, 1, "heterosexual", "US", "US-CA", "friends"));
        Map<String, Object> match1 = StubServer.store().addUser(
                serverProfile("Anna", 25, 1, "heterosexual", "US", "US-CA", "friends"));
        Map<String, Object> match2 = StubServer.store().addUser(
                serverProfile("Beth", 30, 1, "heterosexual", "US", "US-NY", "dating"));
        StubServer.store().addUser(serverProfile("TooOld", 41, 1, "heterosexual", "US", "US-CA", "friends"));
        StubServer.store().addUser(serverProfile("Man", 25, 0, "heterosexual", "US", "US-CA", "friends"));
        StubServer.store().addUser(serverProfile("Homo", 25, 1, "homosexual", "US", "US-CA", "friends"));
        StubServer.store().addUser(serverProfile("German", 25, 1, "heterosexual", "DE", "DE-BY", "friends"));
        StubServer.store().addUser(serverProfile("OtherInterest", 25, 1, "heterosexual", "US", "US-CA", "chat"));
        Preferences.setIsUserCreated(true, (String) caller.get("token"));

        // Values as the app holds them: numbers read back from JSON are doubles, and multiple
        // choices may be arrays.
        SearchFilter filter = new SearchFilter();
        filter.insert("search_for", new ArrayList<>(Arrays.asList("hetero-women")));
        filter.insert("min_age", 20.0);
        filter.insert("max_age", 35.0);
        filter.insert("country_code", "US");
        filter.insert("looking_for", new String[]{"friends", "dating"});
        filter.insert("page", 1);
        filter.insert("per_page", 20);

        List<Long> ids = searchIds(filter);
        assertEquals(sorted(Arrays.asList(id(match1), id(match2))), sorted(ids));

        // Paging: one per page.
        filter.insert("per_page", 1);
        filter.insert("page", 2);
        assertEquals(1, searchIds(filter).size());
        filter.insert("page", 3);
        assertEquals(0, searchIds(filter).size());

        // Areas narrow it further.
        filter.insert("per_page", 20);
        filter.insert("page", 1);
        filter.insert("area_codes", Arrays.asList("US-NY", "GB-ENG"));
        assertEquals(Arrays.asList(id(match2)), searchIds(filter));
    }

    @Test
    public void refusedManualSignInMapsToItsError() {
        Map<String, Object> facebookUser = serverProfile("Fb", 25, 1, "heterosexual", "US", "US-CA", "friends");
        facebookUser.put("messenger_type_key", "kik");
        facebookUser.put("messenger_username", "fb.user");
        facebookUser.put("facebook_id", "100001");
        StubServer.store().addUser(facebookUser);
        Map<String, Object> manualUser = serverProfile("Man", 25, 0, "heterosexual", "US", "US-CA", "friends");
        manualUser.put("messenger_type_key", "kik");
        manualUser.put("messenger_username", "manual.user");
        manualUser.put("question_key", "pet");
        manualUser.put("answer", "Rex");
        StubServer.store().addUser(manualUser);

        ManualSignInRequest signIn = RestUtil.createService(ManualSignInRequest.class);

        ErrorCapture<ManualSignInResponse> facebookAttempt = new ErrorCapture<>();
        signIn.signIn("kik", "fb.user", facebookAttempt);
        assertEquals(Error.PROFILE_CREATED_WITH_FB, facebookAttempt.await());

        ErrorCapture<ManualSignInResponse> unknown = new ErrorCapture<>();
        signIn.signIn("kik", "nobody", unknown);
        assertEquals(Error.USER_NOT_FOUND, unknown.await());

        ErrorCapture<ManualSignInResponse> step1 = new ErrorCapture<>();
        signIn.signIn("kik", "manual.user", step1);
        assertNull(step1.await());
        assertEquals("pet", step1.result.questionKey);

        AnswerQuestionRequest answer = RestUtil.createService(AnswerQuestionRequest.class);
        ErrorCapture<UserProfile> wrong = new ErrorCapture<>();
        answer.answerQuestion(step1.result.userId, step1.result.questionKey, "Max", wrong);
        assertEquals(Error.WRONG_ANSWER, wrong.await());
        assertTrue(wrong.failureHookCalled);

        ErrorCapture<UserProfile> right = new ErrorCapture<>();
        answer.answerQuestion(step1.result.userId, step1.result.questionKey, "rex", right);
        assertNull(right.await());
        assertNotNull(right.result.getValue("token"));
    }

    @Test
    public void deletingTheAccountRemovesItFromServerAndPhone() {
        Map<String, Object> user = StubServer.store().addUser(
                serverProfile("Me", 28, 1, "heterosexual", "US", "US-CA", "friends"));
        Preferences.setIsUserCreated(true, (String) user.get("token"));

        ErrorExecutorFactory.create(Error.USER_NOT_NEEDED, null, null).execute();
        await(() -> !Preferences.isUserCreated());

        assertNull(StubServer.store().user(id(user)));
        assertEquals("", Preferences.getAccessToken());
    }

    @Test
    public void searchParametersLeaveOutEmptyValuesAndWriteWholeNumbers() {
        SearchFilter filter = new SearchFilter();
        filter.insert("min_age", 18.0);
        filter.insert("country_code", "");
        filter.insert("area_codes", new ArrayList<String>());
        filter.insert("religions", new String[]{"christian", null});
        Map<String, Object> params = RestUtil.createMapForGetRequest(filter);
        assertEquals(2, params.size());
        assertEquals(18L, params.get("min_age"));
        assertEquals("christian", params.get("religions"));
    }

    @Test
    public void picturesAreUploadedImportedFromFacebookAndServed() throws Exception {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        MediaCreateSyncRequest upload = RestUtil.createService(MediaCreateSyncRequest.class);
        UserMedia uploaded = upload.create(ServerConsts.picturePropertyToMediaType(UserProfile.PROPERTY_PIC_KEY_ONE),
                new TypedByteArray("image/jpeg", jpeg, UserProfile.PROPERTY_PIC_KEY_ONE + ".jpeg"));
        assertEquals(2, uploaded.mediaType.intValue());
        assertFalse(uploaded.isInReview());
        assertArrayEquals(jpeg, download(uploaded.largestImage()));
        assertArrayEquals(jpeg, StubServer.store().media(uploaded.mediaKey).data());

        final UserMedia[] imported = new UserMedia[1];
        RestUtil.createService(MediaCreateRequest.class).create(1, "facebook-token", "300001",
                new RetrofitCallback<UserMedia>() {
                    @Override
                    public void success(UserMedia userMedia, Response response) {
                        imported[0] = userMedia;
                    }
                });
        await(() -> imported[0] != null);
        assertEquals(1, imported[0].mediaType.intValue());
        assertTrue(download(imported[0].smallestImage()).length > 100);

        // A created user's pictures follow its picture keys.
        Map<String, Object> profile = serverProfile("Me", 28, 1, "heterosexual", "US", "US-CA", "friends");
        profile.put("profile_images_keys", Arrays.asList(imported[0].mediaKey, uploaded.mediaKey));
        Map<String, Object> user = StubServer.store().addUser(profile);
        UserProfile stored = new UserProfile(user);
        assertEquals(uploaded.mediaKey, stored.getUserMediaById(UserProfile.PROPERTY_PIC_KEY_ONE).mediaKey);
        assertEquals(imported[0].mediaKey, stored.getUserMediaById(UserProfile.PROPERTY_PIC_KEY_MAIN).mediaKey);
    }

    @Test
    public void personalMessagesArePostedRepostedAndListed() {
        Map<String, Object> user = StubServer.store().addUser(
                serverProfile("Me", 28, 1, "heterosexual", "US", "US-CA", "friends"));
        Preferences.setIsUserCreated(true, (String) user.get("token"));
        PersonalMessageRequest messages = RestUtil.createService(PersonalMessageRequest.class);

        PersonalMessage first = messages.postMessage("Hello there").toBlocking().single();
        PersonalMessage second = messages.postMessage("Coffee?").toBlocking().single();
        assertEquals(id(user), first.authorId);
        assertEquals("Coffee?", StubServer.store().user(id(user)).get("personal_message"));

        PersonalMessage reposted = messages.repostMessage(first.id).toBlocking().single();
        assertEquals(first.id, reposted.id);
        assertEquals("Hello there", StubServer.store().user(id(user)).get("personal_message"));

        List<PersonalMessage> latest = messages.getLatest().toBlocking().single();
        assertEquals(2, latest.size());
        assertEquals(first.id, latest.get(0).id);
        assertEquals(second.id, latest.get(1).id);
    }

    @Test
    public void reportsRegistrationsSettingsAndMarketplaceAreAnswered() {
        Map<String, Object> me = StubServer.store().addUser(
                serverProfile("Me", 28, 1, "heterosexual", "US", "US-CA", "friends"));
        Map<String, Object> other = StubServer.store().addUser(
                serverProfile("Other", 28, 0, "heterosexual", "US", "US-CA", "friends"));
        Preferences.setIsUserCreated(true, (String) me.get("token"));

        final ReportUserResponse[] report = new ReportUserResponse[1];
        RestUtil.createService(ReportUserRequest.class).reportUser(String.valueOf(id(other)),
                new RetrofitCallback<ReportUserResponse>() {
                    @Override
                    public void success(ReportUserResponse response, Response response2) {
                        report[0] = response;
                    }
                });
        await(() -> report[0] != null);
        assertEquals(id(other), report[0].reportedUserId);
        assertEquals(id(me), report[0].userId);
        assertEquals(1, StubServer.store().reports().size());

        GcmRegistration registration = new GcmRegistration();
        registration.deviceId = "device-1";
        registration.registrationId = "registration-1";
        final Response[] registered = new Response[1];
        RestUtil.createService(GcmRegisterService.class).registerForPushNotifications(registration,
                new RetrofitCallback<Response>() {
                    @Override
                    public void success(Response data, Response response) {
                        registered[0] = response;
                    }
                });
        await(() -> registered[0] != null);
        assertEquals(200, registered[0].getStatus());
        assertEquals("registration-1", StubServer.store().gcmRegistrations().get(0).get("registration_id"));

        final AppSettings[] settings = new AppSettings[1];
        RestUtil.createService(AppSettingsRequest.class).getApplicationSettings(App.getVersionName(),
                new RetrofitCallback<AppSettings>() {
                    @Override
                    public void success(AppSettings appSettings, Response response) {
                        settings[0] = appSettings;
                    }
                });
        await(() -> settings[0] != null);
        assertEquals("feedback@example.com", settings[0].configuration.feedbackEmail);
        assertEquals("Skype", settings[0].getMessenger("skype").name);

        final HashMap[] info = new HashMap[1];
        RestUtil.createServiceForMarketplace(ApplicationMarketplaceSettingsRequest.class).getApplicationInfo(
                new RetrofitCallback<HashMap>() {
                    @Override
                    public void success(HashMap hashMap, Response response) {
                        info[0] = hashMap;
                    }
                });
        await(() -> info[0] != null);
        assertEquals(Boolean.TRUE, info[0].get("is_available"));

        Promotions promotions = RestUtil.createServiceForMarketplace(PromotionRequest.class).getPromotions();
        assertEquals("E91E63", promotions.style.indicatorStripColor);
        assertEquals(1, promotions.trending.size());
        assertEquals(2, promotions.normal.size());
    }

    // ---------------------------------------------------------------------------------------------

    private List<Long> searchIds(SearchFilter filter) {
        final SearchResponse[] answer = new SearchResponse[1];
        RestUtil.createService(SearchRequest.class).searchUsers(App.getVersionName(),
                RestUtil.createMapForGetRequest(filter), new RetrofitCallback<SearchResponse>() {
                    @Override
                    public void success(SearchResponse searchResponse, Response response) {
                        answer[0] = searchResponse;
                    }
                });
        await(() -> answer[0] != null);
        List<Long> ids = new ArrayList<>();
        for (SearchUser user : answer[0].users) {
            ids.add(user.id);
        }
        return ids;
    }

    private static byte[] download(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static List<Long> sorted(List<Long> ids) {
        List<Long> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }

    /** A RetrofitCallback that keeps the result or the Error. */
    private static class ErrorCapture<T> extends RetrofitCallback<T> {
        T result;
        Error error;
        boolean done;
        boolean failureHookCalled;

        @Override
        public void success(T t, Response response) {
            result = t;
            done = true;
        }

        @Override
        public void failure(RetrofitError retrofitError, Error error) {
            this.error = error;
        }

        @Override
        protected void failure() {
            failureHookCalled = true;
            done = true;
        }

        Error await() {
            JobSupport.await(() -> done);
            return error;
        }
    }

    private UserStorageEvent awaitEvent() {
        List<UserStorageEvent> events = mStorageEvents.list();
        int before = events.size();
        await(() -> events.size() > before);
        return events.get(events.size() - 1);
    }

    private static UserProfile profile(String name, int age, int gender, String messenger,
                                       String messengerId, String countryCode) {
        UserProfile profile = new UserProfile();
        profile.insert("name", name);
        profile.insert("age", age);
        profile.insert("gender", gender);
        profile.insert("sexual_orientation_key", "heterosexual");
        profile.insert("messenger_type_key", messenger);
        profile.insert("messenger_username", messengerId);
        profile.setCountryCode(countryCode);
        return profile;
    }

    private static Map<String, Object> serverProfile(String name, int age, int gender, String orientation,
                                                     String country, String area, String interest) {
        Map<String, Object> profile = JobSupport.serverProfile(name, age, gender, country, area);
        profile.put("sexual_orientation_key", orientation);
        profile.put("dating_interests_keys", Arrays.asList(interest));
        return profile;
    }
}
