/*
 * Holds the two integer ids that Gson reads from the reported_id and user_id JSON fields.
 */
package com.brilalor.datingapp.model;

import com.google.gson.annotations.SerializedName;

public class ReportUserResponse {

    @SerializedName("reported_id")
    public int reportedUserId;

    @SerializedName("user_id")
    public int userId;
}
