/*
 * Holds one page of search users, which Gson fills from "users". The list is parceled as a typed
 * list and rebuilt with SearchUser.CREATOR.
 */
package com.brilalor.datingapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of search results.
 */
public class SearchResponse implements Parcelable {
    @SerializedName("users")
    public ArrayList<SearchUser> users;

    public SearchResponse() {
    }

    protected SearchResponse(Parcel in) {
        users = in.createTypedArrayList(SearchUser.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a marker that createTypedArrayList reads back as null, so a
        // response without users survives the round trip.
        dest.writeTypedList(users);
    }

    public static final Creator<SearchResponse> CREATOR = new Creator<SearchResponse>() {
        @Override
        public SearchResponse createFromParcel(Parcel in) {
            return new SearchResponse(in);
        }

        @Override
        public SearchResponse[] newArray(int size) {
            return new SearchResponse[size];
        }
    };
}
