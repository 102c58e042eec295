package com.rentavik.clinical.models.library;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One contributor or editor of a POC file. Only people with a user id have a public profile to
 * open.
 */
public class LibraryUserInfo implements Serializable {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("user_id")
    private String mUserId;

    /**
     * Never null, so callers can measure the name.
     */
    public String getTitle() {
        return mTitle == null ? "" : mTitle;
    }

    public boolean isDailyRoundUser() {
        return !TextUtils.isEmpty(mUserId);
    }

    public String getUserId() {
        return mUserId;
    }
}
