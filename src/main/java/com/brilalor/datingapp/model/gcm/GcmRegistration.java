package com.brilalor.datingapp.model.gcm;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the push registration request: this device and its GCM registration id.
 */
public class GcmRegistration {
    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("registration_id")
    public String registrationId;

    public GcmRegistration() {
    }
}
