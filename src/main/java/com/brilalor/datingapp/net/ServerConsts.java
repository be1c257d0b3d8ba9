package com.brilalor.datingapp.net;

import com.brilalor.datingapp.model.UserProfile;

/**
 * Values shared with the server. A picture's media type is both its "media_type" in the server's
 * JSON and the request code that ManualSetupManager starts ImageCropActivity with, so the values
 * stay small, positive and distinct from the other request codes (50 is FacebookSetupManager's).
 */
public final class ServerConsts {

    public static final int MEDIA_TYPE_MAIN_PICTURE = 1;
    public static final int MEDIA_TYPE_PICTURE_ONE = 2;
    public static final int MEDIA_TYPE_PICTURE_TWO = 3;

    private static final String[] PICTURE_PROPERTIES = {
            UserProfile.PROPERTY_PIC_KEY_MAIN,
            UserProfile.PROPERTY_PIC_KEY_ONE,
            UserProfile.PROPERTY_PIC_KEY_TWO
    };

    private static final int[] MEDIA_TYPES = {
            MEDIA_TYPE_MAIN_PICTURE,
            MEDIA_TYPE_PICTURE_ONE,
            MEDIA_TYPE_PICTURE_TWO
    };

    private ServerConsts() {
    }

    /**
     * @return the media type of a picture property ("profile_images_keys/0" gives 1), or -1 when
     * the id is not a picture property.
     */
    public static int picturePropertyToMediaType(String picturePropertyId) {
        for (int i = 0; i < PICTURE_PROPERTIES.length; i++) {
            if (PICTURE_PROPERTIES[i].equals(picturePropertyId)) {
                return MEDIA_TYPES[i];
            }
        }
        return -1;
    }

    /**
     * Inverse of {@link #picturePropertyToMediaType(String)}: null for any other number.
     */
    public static String mediaTypeToPicturePropertyId(int mediaType) {
        for (int i = 0; i < MEDIA_TYPES.length; i++) {
            if (MEDIA_TYPES[i] == mediaType) {
                return PICTURE_PROPERTIES[i];
            }
        }
        return null;
    }
}
