/*
 * Holds the user_id and question_key strings that Gson reads from a JSON response.
 */
package com.brilalor.datingapp.model;

import com.google.gson.annotations.SerializedName;

public class ManualSignInResponse {

    @SerializedName("user_id") public String userId;
    @SerializedName("question_key") public String questionKey;

}
