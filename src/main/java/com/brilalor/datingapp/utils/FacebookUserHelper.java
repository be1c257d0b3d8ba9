/*
 * Builds authenticated Graph picture URLs from the active Facebook session and turns the signed-in
 * user's Graph profile into profile updates. requestDefaultUserInfo starts an asynchronous "me"
 * request. On success, processGraphUser posts UserUpdateRequestEvent objects on the default
 * EventBus: one for age when the birthday parses, and one for the first name.
 * PropertyUpdateCallback reaches the same bus through getEventBus, so its updates go to the same
 * subscribers.
 */
package com.brilalor.datingapp.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.brilalor.datingapp.manager.userprofile.event.UserUpdateRequestEvent;
import com.brilalor.datingapp.model.UserProfile;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FacebookUserHelper {
    public static final String IMAGE_SIZE_THUMB = "thumbnail";
    public static final String IMAGE_SIZE_NORMAL = "normal";

    /**
     * The placeholders are filled in this order: image id, size type, access token.
     */
    private static final String IMAGE_URL_PATTERN =
            "https://graph.facebook.com/v2.0/%s/picture?redirect=1&type=%s&access_token=%s";

    private static final EventBus sEventBus = EventBus.getDefault();

    /**
     * Arrays.asList gives a fixed-size list, and getDefaultPermissionList hands out this same
     * instance, so add or remove on the returned list throws UnsupportedOperationException.
     */
    private static final List<String> PERMISSION_LIST = Arrays.asList(
            "public_profile",
            "user_photos",
            "user_birthday"
    );

    private FacebookUserHelper() {
    }

    /**
     * Returns null when there is no active session, when its token is empty, or when id is empty;
     * a null or empty type falls back to the thumbnail size.
     */
    public static String buildUrlForImageId(String id, String type) {
        final String accessToken = Session.getActiveSession() != null ? Session.getActiveSession().getAccessToken() : null;
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(id))
            return null;

        return String.format(IMAGE_URL_PATTERN, id,
                TextUtils.isEmpty(type) ? IMAGE_SIZE_THUMB : type,
                Session.getActiveSession().getAccessToken());
    }

    public static void requestDefaultUserInfo(Session session) {
        retrieveGraphUser(session);
    }

    private static void retrieveGraphUser(Session session) {
        // Runs asynchronously, and the callback drops any response that carries an error, so in
        // that case nothing is posted and no failure is reported.
        Request.newMeRequest(session, new Request.GraphUserCallback() {

            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (response.getError() == null) {
                    processGraphUser(user);
                }
            }
        }).executeAsync();
    }

    private static void processGraphUser(GraphUser user) {
        UserUpdateRequestEvent event = new UserUpdateRequestEvent();
        event.valueType = UserUpdateRequestEvent.ValueType.TEXT;

        String birthDay = user.getBirthday();
        int age;
        // The age event is posted only when the birthday parses; the name event after it is posted
        // regardless of the birthday, carrying the first name even when that is null.
        if ((age = getAgeFromBirthday(birthDay)) != -1) {
            event.propertyId = UserProfile.PROPERTY_AGE;
            event.value = String.valueOf(age);
            sEventBus.post(event);
        }

        event.propertyId = UserProfile.PROPERTY_NAME;
        event.value = user.getFirstName();
        sEventBus.post(event);
    }

    private static int getAgeFromBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday))
            return -1;

        try {
            // A value that does not match MM/dd/yyyy, such as one with no year, throws
            // ParseException and ends in -1; null or empty input returns -1 before any parsing.
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

            final Date birth = sdf.parse(birthday);

            Calendar dateofbirth = Calendar.getInstance();
            dateofbirth.setTime(birth);
            Calendar today = Calendar.getInstance();

            // Subtracts the years, then takes one off if this year's birthday is still ahead. For
            // example, a person born in June of year Y and checked in March of year Y+34 gets 34 -
            // 1 = 33. When the months are equal, the day of the month decides.
            int age = today.get(Calendar.YEAR) - dateofbirth.get(Calendar.YEAR);

            if (today.get(Calendar.MONTH) < dateofbirth.get(Calendar.MONTH)) {
                age--;
            } else if (today.get(Calendar.MONTH) == dateofbirth.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < dateofbirth.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }

            return age;
        } catch (ParseException e) {

        }
        return -1;
    }

    public static List<String> getDefaultPermissionList() {
        return PERMISSION_LIST;
    }


    static EventBus getEventBus() {
        return sEventBus;
    }

    @Nullable
    static String getPagesString(JSONArray array) {
        return null;
    }
}
