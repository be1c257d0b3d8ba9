/*
 * Keeps a user's profile as an ExtendedMap under the keys below and adds typed helpers on top.
 * Location codes sit in a location sub-map, picture keys in a list under profile_images_keys, and
 * media items as plain maps under profile_pictures. Those maps are converted with
 * UserMedia.fromMap and UserMedia.toMap. When a list holds exactly three entries, neither insert
 * helper appends to it, and a missing list is created on first insert.
 */
package com.brilalor.datingapp.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brilalor.datingapp.net.ServerConsts;
import com.brilalor.datingapp.utils.ExtendedMap;
import com.brilalor.datingapp.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfile extends ExtendedMap {

    /**
     * Top-level keys of the profile map; the entries below that contain a slash are paths into
     * nested maps and lists.
     */
    public static final String PROPERTY_ACCESS_TOKEN = "token";
    public static final String PROPERTY_FB_TOKEN = "facebook_token";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_AGE = "age";
    public static final String PROPERTY_GENDER = "gender";
    public static final String PROPERTY_ETHNICITY = "ethnicity_key";
    public static final String PROPERTY_RELIGION = "religion_key";
    public static final String PROPERTY_SEX_ORIENTATION = "sexual_orientation_key";
    public static final String PROPERTY_LOCATION = "location";
    public static final String PROPERTY_LOC_COUNTRY = "location/country";
    public static final String PROPERTY_LOC_COUNTRY_CODE = "location/country_code";
    public static final String PROPERTY_LOC_AREA = "location/area";
    public static final String PROPERTY_LOC_AREA_CODE = "location/area_code";
    public static final String PROPERTY_PICTURES_KEYS = "profile_images_keys";
    /**
     * Paths to the first, second and third entries of the picture key list.
     */
    public static final String PROPERTY_PIC_KEY_MAIN = PROPERTY_PICTURES_KEYS + "/0";
    public static final String PROPERTY_PIC_KEY_ONE = PROPERTY_PICTURES_KEYS + "/1";
    public static final String PROPERTY_PIC_KEY_TWO = PROPERTY_PICTURES_KEYS + "/2";
    public static final String PROPERTY_MESSENGER = "messenger_type_key";
    public static final String PROPERTY_MESSENGER_ID = "messenger_username";
    public static final String PROPERTY_PROFILE_PICTURES = "profile_pictures";
    public static final String PROPERTY_LAST_UPDATED = "updated_at";
    public static final String PROPERTY_LAST_ACTIVE = "last_active";
    public static final String PROPERTY_USER_ID = "id";
    public static final String PROPERTY_PERSONAL_MESSAGE = "personal_message";
    public static final String PROPERTY_LOOKING_FOR = "dating_interests_keys";
    public static final String PROPERTY_SECRET_QUESTION = "question_key";
    public static final String PROPERTY_SECRET_ANSWER = "answer";

    /**
     * Integer gender codes; SearchFilter.getDefaultSearchFor treats any value other than
     * GENDER_MALE as female.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    /**
     * Keys inside the location sub-map, used by the country and area code accessors.
     */
    private static final String COUNTRY_CODE = "country_code";
    private static final String AREA_CODE = "area_code";
    public static final String SEX_ORIENTATION_HETERO = "heterosexual";
    public static final String SEX_ORIENTATION_HOMO = "homosexual";
    public static final String SEX_ORIENTATION_BI = "bisexual";

    public UserProfile() {
        // nothing to do here
    }

    public UserProfile(Map map) {
        super(map);
    }

    /**
     * Swaps oldKey for newKey at the same index when oldKey is present. Otherwise newKey is
     * appended, or written to index 0 when the list holds exactly three keys. Example: [a, b, c]
     * with old x and new d gives [d, b, c]. A missing or empty list is replaced by a new one
     * holding only newKey.
     */
    public void insertUserMediaIdForUpdate(String oldKey, String newKey) {
        @SuppressWarnings("unchecked")
        List<String> picturesList = (List<String>) getValue(PROPERTY_PICTURES_KEYS);
        if (picturesList == null || picturesList.isEmpty()) {
            picturesList = new ArrayList<>(3);
            picturesList.add(newKey);
            put(PROPERTY_PICTURES_KEYS, picturesList);
        } else {
            int oldKeyIdx = picturesList.indexOf(oldKey);
            if (-1 != oldKeyIdx) {
                picturesList.remove(oldKeyIdx);
                picturesList.add(oldKeyIdx, newKey);
            } else if (picturesList.size() == 3) // full
                picturesList.set(0, newKey);
            else
                picturesList.add(newKey);
        }
    }

    @SuppressWarnings("unchecked")
    public UserMedia getUserMediaById(String id) {
        UserMedia userMedia = null;

        // A result of -1 means the id maps to no media type, so null is returned without scanning.
        int mediaType = ServerConsts.picturePropertyToMediaType(id);

        if (-1 != mediaType) {
            List<Map> maps = (List<Map>) get(PROPERTY_PROFILE_PICTURES);
            if (maps != null && !maps.isEmpty())
                for (Map map : maps) {
                    Number type = (Number) map.get(UserMedia.PROPERTY_TYPE);
                    if (type != null && type.intValue() == mediaType) {
                        userMedia = UserMedia.fromMap(map);
                        break;
                    }
                }
        }

        return userMedia;
    }

    /**
     * Examples: area Paris with country France gives Paris, France. Only an area gives that area,
     * only a country gives the country, and neither gives an empty string.
     */
    public String getFormattedLocation() {
        String area = (String) getByPath(PROPERTY_LOC_AREA);
        String country = (String) getByPath(PROPERTY_LOC_COUNTRY);
        if (TextUtils.isEmpty(area) || TextUtils.isEmpty(country)) {
            if (area != null)
                country = area;
            else if (country == null)
                country = "";
        } else
            country = area + ", " + country;
        return country;
    }

    public boolean hasPersonalMessage() {
        return hasValueFor(PROPERTY_PERSONAL_MESSAGE);
    }

    public void setPersonalMessage(String message) {
        insert(PROPERTY_PERSONAL_MESSAGE, message);
    }

    /**
     * Returns null when location is missing, is not a map or lacks the code. A non-string code is
     * turned into text with toString.
     */
    @Nullable
    public String getCountryCode() {
        Object o = getValue(UserProfile.PROPERTY_LOCATION);
        Object code = o instanceof Map ? ((Map) o).get(UserProfile.COUNTRY_CODE) : null;
        return code != null ? code.toString() : null;
    }

    @Nullable
    public String getAreaCode() {
        Object o = getValue(UserProfile.PROPERTY_LOCATION);
        Object code = o instanceof Map ? ((Map) o).get(UserProfile.AREA_CODE) : null;
        return code != null ? code.toString() : null;
    }

    /**
     * Goes through setCountryAreaPair with a null area, which removes any stored area code, so
     * setting a country also clears the area.
     */
    public void setCountryCode(@NonNull String countryCode) {
        setCountryAreaPair(countryCode, null);
    }

    /**
     * Leaves the country code untouched; a null or empty area removes the area code.
     */
    public void setAreaCode(@Nullable String areaCode) {
        setCountryAreaPair(null, areaCode);
    }

    private void setCountryAreaPair(String countryCode, String areaCode) {
        // A missing or non-map location value is replaced by a new map stored under location.
        Object o = get(PROPERTY_LOCATION);
        Map location;
        if (o instanceof Map)
            location = (Map) o;
        else {
            location = new HashMap(2);
            put(PROPERTY_LOCATION, location);
        }

        if (countryCode != null)
            location.put(COUNTRY_CODE, countryCode);

        if (TextUtils.isEmpty(areaCode))
            location.remove(AREA_CODE);
        else
            location.put(AREA_CODE, areaCode);
    }

    /**
     * Returns null, not an empty list, when there are no pictures. Empty maps are skipped, so the
     * result is an empty list when every entry is empty.
     */
    @SuppressWarnings("unchecked")
    public List<UserMedia> getUserMediaList() {
        List<Map> mediaMaps = (List<Map>) get(UserProfile.PROPERTY_PROFILE_PICTURES);
        List<UserMedia> displayedMedia = null;

        if (mediaMaps != null && !mediaMaps.isEmpty()) {
            displayedMedia = new ArrayList<>(mediaMaps.size());
            for (Map map : mediaMaps)
                if (!map.isEmpty())
                    displayedMedia.add(UserMedia.fromMap(map));
        }

        return displayedMedia;
    }

    /**
     * Replaces the entry with the same media type in place, keeping its position. Otherwise it
     * appends, unless three entries are held, in which case it logs and drops the item. toMap
     * needs non-null mediaType and reviewStatus.
     */
    @SuppressWarnings("unchecked")
    public void insertUserMedia(@NonNull UserMedia userMedia) {
        List<Map> mediaMaps = (List<Map>) get(UserProfile.PROPERTY_PROFILE_PICTURES);
        if (mediaMaps != null) {
            boolean shouldInsert = true;

            Number existingMediaType;
            for (int i = 0; i < mediaMaps.size(); i++) {
                existingMediaType = (Number) mediaMaps.get(i).get(UserMedia.PROPERTY_TYPE);
                if (existingMediaType != null && userMedia.mediaType != null &&
                        existingMediaType.intValue() == userMedia.mediaType.intValue()) {
                    mediaMaps.remove(i);
                    mediaMaps.add(i, UserMedia.toMap(userMedia));
                    shouldInsert = false;
                    break;
                }
            }

            if (shouldInsert) {
                if (mediaMaps.size() == 3) {
                    Logger.LOGE("UserProfile", "[insertUserMedia] list is full and a UserMedia object with the provided id is not already in it");
                    return;
                }
                mediaMaps.add(UserMedia.toMap(userMedia));
            }
        } else {
            mediaMaps = new ArrayList<>(3);
            mediaMaps.add(UserMedia.toMap(userMedia));
            put(UserProfile.PROPERTY_PROFILE_PICTURES, mediaMaps);
        }
    }

    /**
     * Compares ids as int values; returns false when either id is missing or user is null.
     */
    public boolean sameAs(UserProfile user) {
        Number thisId = (Number) getValue(UserProfile.PROPERTY_USER_ID);
        Number thatId = user != null ? (Number) user.getValue(UserProfile.PROPERTY_USER_ID) : null;
        return thisId != null && thatId != null && thisId.intValue() == thatId.intValue();
    }

    /**
     * Orders by ascending mediaType, so types 2, 0, 1 become 0, 1, 2; both items must have a
     * non-null mediaType.
     */
    public static final Comparator<UserMedia> MEDIA_TYPE_COMPARATOR = new Comparator<UserMedia>() {
        @Override
        public int compare(UserMedia lhs, UserMedia rhs) {
            return lhs.mediaType.intValue() - rhs.mediaType.intValue();
        }
    };

    /**
     * Sorts the given list in place.
     */
    public static void sortMediaByType(List<UserMedia> mediaList) {
        Collections.sort(mediaList, MEDIA_TYPE_COMPARATOR);
    }

    /**
     * An area code of exactly a single slash is cleared through setAreaCode, which removes the key
     * from the location map; any other value is kept.
     */
    public void removeAreaIfDoesNotBelongToAnyCountry() {
        String areaCode = getAreaCode();
        if ("/".equals(areaCode))
            setAreaCode(null);
    }
}
