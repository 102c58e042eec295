/*
 * A serializable user profile, with a list of affiliations and a list of topic id strings. The
 * JSON extractors append to these lists; they never clear them. getDisplaySpeciality falls back
 * from speciality to profession, and its cursor form returns "" when both are empty. Two users are
 * equal when their ids match. isPublicUser compares this id with the signed-in account's id.
 */
package com.rentavik.clinical.models;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.rentavik.clinical.DailyRoundApplication;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    public final ArrayList<Affiliation> affiliations = new ArrayList<Affiliation>(3);
    public final ArrayList<String> topics = new ArrayList<String>(5);
    public String id = null;
    public String firstname;
    /**
     * lastname defaults to "", so a user with only a first name displays as "Name " and not with
     * "null".
     */
    public String lastname = "";
    public String email = null;
    public String profilePic;
    public String speciality;
    public String profession;
    public String badgeDump = null;
    public String doctorId;
    public String about;
    public String degrees;
    public int thankedCnt;

    public User(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return firstname + " " + lastname;
    }

    public String getDisplaySpeciality() {
        String t;
        t = speciality;
        if (TextUtils.isEmpty(t)) {
            // An empty or null speciality falls back to profession, which may itself be null.
            t = profession;
        }
        return t;
    }

    /**
     * Returns the speciality column, else the profession column, or "" when both are null or empty.
     */
    public static String getDisplaySpeciality(Cursor c, int indexSpeciality, int indexProfession) {
        String t;
        t = c.getString(indexSpeciality);
        if (TextUtils.isEmpty(t)) {
            t = c.getString(indexProfession);
        }
        // Unlike the instance method, this form never returns null.
        if (TextUtils.isEmpty(t)) {
            t = "";
        }
        return t;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof User) {
            User u = (User) o;
            // The other user's id must be non-null, because equals is called on it.
            return u.id.equals(id);
        }
        return false;
    }

    public boolean isPublicUser(Context c) {
        try {
            // Any exception, such as a null id or a missing account, falls through to true, so the
            // user is then treated as public.
            return !id.equals(((DailyRoundApplication)c.getApplicationContext()).getAccount().id);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Appends to affiliations without clearing them. A missing "title" becomes "", because
     * optString defaults to empty, while missing address, city and contact fields become null.
     */
    public void extractAffiliation(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject affiliationJson = jsonArray.getJSONObject(i);
            Affiliation affiliation = new Affiliation(affiliationJson.optString("title"));
            affiliation.address1 = affiliationJson.optString("address_line_1", null);
            affiliation.address2 = affiliationJson.optString("address_line_2", null);
            affiliation.city = affiliationJson.optString("city", null);
            affiliation.phone = affiliationJson.optString("contact", null);
            affiliations.add(affiliation);
        }
    }

    /**
     * Appends each element as a string, in array order, without removing duplicates; a bad element
     * throws JSONException after the earlier ones have been added.
     */
    public void extractTopicIds(JSONArray topicarray ) throws JSONException  {
        for (int i = 0; i < topicarray.length(); i++) {
            topics.add(topicarray.getString(i));

        }
    }
}
