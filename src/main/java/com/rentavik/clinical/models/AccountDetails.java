/*
 * Mirrors the signed-in account: it copies the first row of the account table into inherited User
 * fields plus the two token fields. The constructor registers an observer on the account URI and
 * then calls refresh. Each later change under that URI runs refresh again, on the application's
 * work handler. refresh either fills every field from the row or, when there is no row, resets
 * them all to null and empties both lists. getUser copies the profile fields into a plain User
 * without email, token, refreshToken or doctorId.
 */
package com.rentavik.clinical.models;

import android.database.ContentObserver;
import android.database.Cursor;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.Tables;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountDetails extends User {
    private final DailyRoundApplication application;
    private CustomObserver mObserver;
    public String refreshToken = null, token = null;
    /**
     * Each read in refresh uses a fixed index into this array, so reordering or inserting a column
     * shifts every field read after it.
     */
    private static final String[] PROJECTION = {
            "user_id",
            "token",
            "refresh_token",
            "user_email",
            "fname",
            "lname",
            "speciality",
            "profile_pic",
            "profession",
            "affiliations",
            "topics",
            "reg_id"
    };

    public AccountDetails(DailyRoundApplication app) {
        // The account starts with a null id; refresh sets it from the table.
        super(null);
        // application must be assigned before the CustomObserver is created, because its
        // constructor reads application.getWorkHandler().
        this.application = app;
        mObserver = new CustomObserver();
        app.getContentResolver().registerContentObserver(Tables.Account.CONTENT_URI, true,
                mObserver);
        // This first refresh runs on the constructor's thread; refreshes caused by the observer
        // run on the work handler's thread.
        refresh();
    }

    public void refresh() {

        Cursor c = application.getContentResolver().query(Tables.Account.CONTENT_URI, PROJECTION, null, null, null);
        // Only the first row is read; any further rows are ignored.
        if (c != null && c.moveToFirst()) {
            this.id = c.getString(0);
            this.token = c.getString(1);
            this.refreshToken = c.getString(2);
            this.email = c.getString(3);
            this.firstname = c.getString(4);
            this.lastname = c.getString(5);
            this.speciality = c.getString(6);
            this.profilePic = c.getString(7);
            this.profession = c.getString(8);
            String affiliation = c.getString(9);
            // The list is cleared before parsing, because extractAffiliation only appends. Without
            // the clear, repeated refreshes would pile up duplicate entries.
            affiliations.clear();
            if (affiliation != null)
                try {
                    extractAffiliation(new JSONArray(affiliation));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            String topicsDump = c.getString(10);
            topics.clear();
            if (topicsDump != null)
                try {
                    extractTopicIds(new JSONArray(topicsDump));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            // Column 11 is reg_id, and it is stored in doctorId.
            this.doctorId = c.getString(11);
        } else{
            // With no row, or a null cursor, every field is reset, so isComplete() turns false.
            this.id = null;
            this.token = null;
            this.refreshToken = null;
            this.email = null;
            this.firstname = null;
            this.lastname = null;
            this.speciality = null;
            this.profilePic = null;
            this.profession = null;
            this.doctorId = null;
            affiliations.clear();
            topics.clear();
        }

        if(c!=null)
        c.close();
    }

    public User getUser() {
        // This is a new User, so later refreshes of this account do not change it; list entries
        // are added by reference, not deep-copied.
        User user = new User(this.id);
        user.firstname = firstname;
        user.lastname = lastname;
        user.profession = profession;
        user.profilePic = profilePic;
        user.speciality = speciality;
        user.affiliations.addAll(affiliations);
        user.topics.addAll(topics);
        return user;
    }

    private class CustomObserver extends ContentObserver {

        public CustomObserver() {
            super(application.getWorkHandler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }
    }

    /**
     * Only the id decides completeness. The other fields can be null while this still returns
     * true.
     */
    public boolean isComplete() {
        return id != null;
    }

    @Override
    public String getDisplayName(){
        // Concatenates first and last name with a space; a null part appears as the text "null".
        return firstname + " " + lastname;
    }
}
