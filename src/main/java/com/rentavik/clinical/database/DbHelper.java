/*
 * Writes server responses and local user actions into the app's content-provider tables through
 * ContentResolver. Most writers parse a {"data":{"data":...}} envelope, optionally flush a table
 * first, delete items whose published_status is "deleted" or "unpublished", and upsert the rest by
 * updating and inserting only when no row matched. Round rows are split by type: types 1, 2 and 4
 * live in Rounds, types 3 and 5 in PublishedRounds. Batches mostly write through the
 * _NO_NOTIFICATION URIs and then call notifyChange once. updateProfileData fans out to updateUser,
 * writeChallenges and updateRoundsData, while clearData empties the listed tables and both
 * preference stores.
 */
package com.rentavik.clinical.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentavik.clinical.R;
import com.rentavik.clinical.models.Badge;
import com.rentavik.clinical.models.ExternalLink;
import com.rentavik.clinical.models.ImageData;
import com.rentavik.clinical.models.PhoneContact;
import com.rentavik.clinical.models.Question;
import com.rentavik.clinical.models.Topic;
import com.rentavik.clinical.models.event.Card;
import com.rentavik.clinical.models.event.Event;
import com.rentavik.clinical.models.event.EventMeta;
import com.rentavik.clinical.models.library.LibraryHeaderModel;
import com.rentavik.clinical.models.library.RecentSearchModel;
import com.rentavik.clinical.models.poc.POCFile;
import com.rentavik.clinical.server.response.BasicResponse;
import com.rentavik.clinical.server.response.CommunityResponse;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.server.response.InappMessageResponse;
import com.rentavik.clinical.server.response.LibraryFileResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.server.response.SignupResponse;
import com.rentavik.clinical.server.response.TopicResponse;
import com.rentavik.clinical.utils.AssetUtils;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbHelper {

    private static final String TAG = DbHelper.class.getSimpleName();

    /**
     * Records the solved state of a round. The selection is rounds_id alone, so every Rounds row
     * with that id changes together, including a type 4 favourite copy made by favouriteRound.
     * PublishedRounds rows are not touched here.
     */
    public static void updateTalkSolved(Context context, EventResponse response) {

        ContentValues values = new ContentValues();
        values.put("is_solved", response.isSolved ? 1 : 0);
        // The stored options JSON is replaced only when the response carries a new dump. Without
        // one, whatever updateRoundsData stored, such as poll answer counts, stays as it was.
        if (response.optionDump != null) {
            values.put("options", response.optionDump);
        }
        // notifyDBListeners chooses between the notifying URI and the _NO_NOTIFICATION one, so a
        // caller that is batching can hold observers back.
        context.getContentResolver().update(response.notifyDBListeners ? Tables.Rounds.CONTENT_URI : Tables.Rounds.CONTENT_URI_NO_NOTIFICATION,
                values, "rounds_id = ? ", new String[]{response.mRoundId});

    }

    /**
     * Turns the tag list in data.data into Topic objects appended to response.topics, where the
     * caller picks them up. It also caches the raw array and a sync timestamp in
     * PreferenceGeneral. If either "data" level is missing, nothing is added and neither
     * preference is written.
     */
    public static void writeTags(Context context, TopicResponse response) throws JSONException {


        JSONObject responseJsonObject = new JSONObject(response.responseContent);

        if (responseJsonObject.has("data")) {
            JSONObject rootDataObject = responseJsonObject.getJSONObject("data");

            if (rootDataObject.has("data")) {

                JSONArray innerdata = rootDataObject.getJSONArray("data");

                // A missing "_id" makes getString throw, and the JSONException leaves the method.
                // Topics added before that element stay in response.topics, and the two
                // preferences below are not written.
                for (int i = 0; i < innerdata.length(); i++) {

                    JSONObject tagObject = innerdata.getJSONObject(i);

                    Topic topic = new Topic(tagObject.getString("_id"));
                    // The null fallback leaves title as null rather than an empty string when the
                    // key is absent.
                    topic.title = tagObject.optString("title", null);
                    response.topics.add(topic);
                }

                // The whole array is cached as JSON text, including any fields the Topic objects
                // do not keep. The timestamp is stored in milliseconds.
                PreferenceGeneral.getInstance(context).addPreference("tags", innerdata.toString());
                PreferenceGeneral.getInstance(context).addPreference("tagslastsyncts", System.currentTimeMillis());
            }
        }


    }

    /**
     * Favouriting keeps a second Rounds row with type 4 for the same rounds_id. It is cloned from
     * the current row, read from PublishedRounds when mType is 3 or 5 and from Rounds otherwise.
     * Unfavouriting deletes only that type 4 copy. If no source row exists, nothing is cloned, but
     * the is_fav update below still runs.
     */
    public static void favouriteRound(Context context, EventResponse response) {

        // Only favouriting clones a row. Unfavouriting skips straight to the is_fav update and the
        // delete below.
        if (response.mIsFav) {
            Cursor cursor = null;
            // Types 3 and 5 are stored in PublishedRounds by updateRoundsData, so their source row
            // has to be read from there.
            if (response.mType == 3 || response.mType == 5) {
                cursor = context.getContentResolver().query(Tables.PublishedRounds.CONTENT_URI, null, "rounds_id = ? ",
                        new String[]{response.mRoundId}, null);
            } else {
                cursor = context.getContentResolver().query(Tables.Rounds.CONTENT_URI, null, "rounds_id = ? ",
                        new String[]{response.mRoundId}, null);
            }

            // moveToFirst takes whichever matching row the provider returns first. When a
            // rounds_id already has several rows, for example a type 1 row plus an earlier type 4
            // copy, only that first one is cloned.
            if (cursor != null && cursor.moveToFirst()) {
                // Only the columns listed below are copied. Others written by updateRoundsData,
                // such as source, is_verified_comment or round_dismissed, are not part of the
                // clone.
                ContentValues contentValues = new ContentValues();
                // The copy always gets dont_consider 0, whatever the source row held.
                contentValues.put("dont_consider", 0);
                contentValues.put("rounds_id", response.mRoundId);
                contentValues.put("answer", cursor.getString(cursor.getColumnIndex("answer")));
                contentValues.put("body", cursor.getString(cursor.getColumnIndex("body")));
                contentValues.put("topics", cursor.getString(cursor.getColumnIndex("topics")));
                contentValues.put("user_comment_count", cursor.getInt(cursor.getColumnIndex("user_comment_count")));
                contentValues.put("is_fav", cursor.getInt(cursor.getColumnIndex("is_fav")));
                contentValues.put("is_solved", cursor.getInt(cursor.getColumnIndex("is_solved")));
                contentValues.put("is_thanked", cursor.getInt(cursor.getColumnIndex("is_thanked")));
                contentValues.put("last_updated", cursor.getLong(cursor.getColumnIndex("last_updated")));
                contentValues.put("options", cursor.getString(cursor.getColumnIndex("options")));
                contentValues.put("published", cursor.getLong(cursor.getColumnIndex("published")));
                contentValues.put("sort_order", cursor.getInt(cursor.getColumnIndex("sort_order")));

                contentValues.put("case_type", cursor.getString(cursor.getColumnIndex("case_type")));
                contentValues.put("user_thank_count", cursor.getInt(cursor.getColumnIndex("user_thank_count")));

                contentValues.put("img_height", cursor.getInt(cursor.getColumnIndex("img_height")));
                contentValues.put("img_width", cursor.getInt(cursor.getColumnIndex("img_width")));
                contentValues.put("thumbnail_url", cursor.getString(cursor.getColumnIndex("thumbnail_url")));
                contentValues.put("thumbnails", cursor.getBlob(cursor.getColumnIndex("thumbnails")));

                contentValues.put("title", cursor.getString(cursor.getColumnIndex("title")));
                contentValues.put("share_title", cursor.getString(cursor.getColumnIndex("share_title")));
                contentValues.put("rounds_ref", cursor.getString(cursor.getColumnIndex("rounds_ref")));
                contentValues.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
                contentValues.put("user_name", cursor.getString(cursor.getColumnIndex("user_name")));
                contentValues.put("user_profession", cursor.getString(cursor.getColumnIndex("user_profession")));
                contentValues.put("profile_pic", cursor.getString(cursor.getColumnIndex("profile_pic")));
                contentValues.put("user_speciality", cursor.getString(cursor.getColumnIndex("user_speciality")));
                contentValues.put("user_badge", cursor.getString(cursor.getColumnIndex("user_badge")));
                contentValues.put("external_content", cursor.getString(cursor.getColumnIndex("external_content")));

                // These two values overwrite the copied is_fav and mark the clone as a type 4 row.
                // The unfavourite delete and a type 4 flush in updateRoundsData both select on
                // that type.
                contentValues.put("is_fav", 1);
                contentValues.put("type", 4);
                // The clone goes into Rounds even when the source came from PublishedRounds. A
                // favourited type 3 or 5 round therefore gains a type 4 row in Rounds.
                context.getContentResolver().insert(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, contentValues);
            }
            // The cursor is closed on both paths, including when no source row was found.
            if (cursor != null) {
                cursor.close();
            }
        }

        // This update covers every Rounds row with the id, including the clone just inserted.
        // PublishedRounds rows keep their old is_fav.
        ContentValues values = new ContentValues();
        values.put("is_fav", response.mIsFav ? 1 : 0);

        context.getContentResolver().update(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, values, "rounds_id = ? ",
                new String[]{response.mRoundId});

        // The delete runs after the update, so the non-type-4 rows are left with is_fav 0 and only
        // the favourite copy disappears.
        if (!response.mIsFav) {
            context.getContentResolver().delete(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, "rounds_id = ? AND type = ? ",
                    new String[]{response.mRoundId, 4 + ""});
        }

        // All the writes above used the _NO_NOTIFICATION URI. This single notifyChange on Rounds
        // is the only signal observers get, and only when notifyDBListeners is set.
        if (response.notifyDBListeners) {
            context.getContentResolver().notifyChange(Tables.Rounds.CONTENT_URI, null);
        }
    }

    /**
     * Marks a round as thanked. The count is taken from the server's noOfThank instead of being
     * incremented locally, and there is no branch here that sets is_thanked back to 0. Every row
     * sharing the rounds_id is updated.
     */
    public static void thankRound(Context context, EventResponse response) {

        ContentValues values = new ContentValues();
        values.put("is_thanked", 1);
        values.put("user_thank_count", response.noOfThank);

        context.getContentResolver().update(response.notifyDBListeners ? Tables.Rounds.CONTENT_URI : Tables.Rounds.CONTENT_URI_NO_NOTIFICATION,
                values, "rounds_id = ? ", new String[]{response.mRoundId});

    }

    /**
     * Loads one page of rounds from data.data. The type argument picks the flush rule, the type
     * stamped on each row and the destination table: 3 and 5 go to PublishedRounds, everything
     * else to Rounds. Items that carry is_dcard are diverted to TodaysHighlight instead.
     * updateProfileData calls this with 3 for my_talk, 4 for saved and 1 for talk.
     */
    public static void updateRoundsData(Context context, RoundsResponse response, int type) throws JSONException, IOException {

        JSONObject responseJsonObject = new JSONObject(response.responseContent);

        if (responseJsonObject.has("data")) {
            JSONObject rootDataObject = responseJsonObject.getJSONObject("data");

            if (rootDataObject.has("data")) {

                JSONArray roundsJsonArray = rootDataObject.getJSONArray("data");

                // The flush rules differ by type. Type 3 deletes the PublishedRounds rows of
                // response.mUserId without filtering on type, so that user's type 5 rows go too.
                // Type 5 deletes all type 5 rows on any page that is not a load-more, even without
                // mFlushData. Every other type deletes its own type from Rounds when mFlushData is
                // set.
                if (type == 3) {
                    if (response.mFlushData) {
                        context.getContentResolver().delete(Tables.PublishedRounds.CONTENT_URI_NO_NOTIFICATION, "user_id = ? ", new String[]{response.mUserId});// Load my talk again
                    }
                } else if (type == 5 && !response.isLoadMore) {
                    context.getContentResolver().delete(Tables.PublishedRounds.CONTENT_URI_NO_NOTIFICATION, "type = ? ", new String[]{"5"});
                } else if (response.mFlushData) {
                    context.getContentResolver().delete(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, "type = ? ", new String[]{type + ""});// Load TALK again
                }

                // An empty page writes nothing and reports NO_RESULTS, but a flush above has
                // already taken effect, so the caller can end up with an emptied list.
                if (roundsJsonArray.length() != 0) {
                    for (int count = 0; count < roundsJsonArray.length(); count++) {

                        // Each item has its own try block. An item missing a required key, such as
                        // comment_count, talk_type or user_details, is logged and skipped while
                        // the rest still load.
                        try {

                            JSONObject jsonObject = roundsJsonArray.getJSONObject(count);

                            // A removed round is deleted from both tables whatever the requested
                            // type, through the notifying URIs, so observers hear about each
                            // removal straight away.
                            if (jsonObject.getString("published_status").equalsIgnoreCase("deleted") || jsonObject.getString("published_status").equalsIgnoreCase("unpublished")) {
                                context.getContentResolver().delete(Tables.Rounds.CONTENT_URI, "rounds_id =? ", new String[]{jsonObject.getString("_id")});
                                context.getContentResolver().delete(Tables.PublishedRounds.CONTENT_URI, "rounds_id =? ", new String[]{jsonObject.getString("_id")});
                            } else {

                                // Only the presence of is_dcard is checked, not its value. Such an
                                // item becomes a TodaysHighlight card and is never stored as a
                                // round.
                                if (jsonObject.has("is_dcard")) {
                                    try {
                                        ContentValues cv = new ContentValues();
                                        cv.put("title", jsonObject.optString("title"));
                                        cv.put("sub_title", jsonObject.optString("sub_title"));
                                        cv.put("thumbnail", jsonObject.optString("thumbnail"));
                                        cv.put("card_image", jsonObject.optString("card_image"));
                                        cv.put("content_type", jsonObject.optString("content_type"));
                                        cv.put("content_id", jsonObject.optString("content_id"));
                                        cv.put("id", jsonObject.optString("_id"));
                                        cv.put("dcard_type", jsonObject.optString("dcard_type"));
                                        // Every card is stored as unread with IS_READ 0, even if
                                        // an earlier copy had been read.
                                        cv.put("IS_READ", 0);

                                        Uri uri = context.getContentResolver().insert(Tables.TodaysHighlight.CONTENT_URI, cv);

                                        // After a successful insert, every other highlight row is
                                        // deleted, so the table keeps only the newest card. A null
                                        // Uri, or a SQLiteConstraintException caught below, skips
                                        // that delete and leaves older cards in place.
                                        if (uri != null) {
                                            context.getContentResolver().delete(Tables.TodaysHighlight.CONTENT_URI_NO_NOTIFICATION, "id != ? ",
                                                    new String[]{jsonObject.optString("_id")});
                                        }

                                    } catch (SQLiteConstraintException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ContentValues contentValues = new ContentValues();

                                    // doNotConsider from the response is stamped on every row of
                                    // this page.
                                    if (response.doNotConsider) {
                                        contentValues.put("dont_consider", 1);
                                    } else {
                                        contentValues.put("dont_consider", 0);
                                    }


                                    contentValues.put("rounds_id", jsonObject.getString("_id"));

                                    // body and topics are stored as JSON array text, or null when
                                    // absent. A present value that is not an array throws and
                                    // skips the item.
                                    contentValues.put("body", jsonObject.has("body") ? jsonObject.getJSONArray("body").toString() : null);
                                    contentValues.put("topics", jsonObject.has("topics") ? jsonObject.getJSONArray("topics").toString() : null);
                                    contentValues.put("user_comment_count", jsonObject.getInt("comment_count"));
                                    contentValues.put("is_fav", jsonObject.getBoolean("is_favourited") ? 1 : 0);
                                    contentValues.put("is_solved", jsonObject.getBoolean("is_solved") ? 1 : 0);
                                    contentValues.put("is_thanked", jsonObject.getBoolean("is_thanked") ? 1 : 0);
                                    contentValues.put("is_verified_comment", jsonObject.optBoolean("has_verified_comment", false) ? 1 : 0);
                                    contentValues.put("last_updated", jsonObject.getLong("last_updated"));
                                    // talk_type is required. Polls never get an answer column,
                                    // while mcq and other talks take answer with a null fallback.
                                    boolean isPoll = jsonObject.getString("talk_type").equalsIgnoreCase("poll");
                                    if (!isPoll) {
                                        contentValues.put("answer", jsonObject.optString("answer", null));
                                    }
                                    // Polls and mcqs store their four option texts as one JSON
                                    // object. Polls add solved and the per-option answered counts,
                                    // which default to 0. org.json drops a key put with null, so
                                    // an absent option leaves no key. Other talk types store no
                                    // options.
                                    if (isPoll || jsonObject.getString("talk_type").equalsIgnoreCase("mcq")) {
                                        JSONObject optionfirst = new JSONObject();
                                        optionfirst.put("option_1", jsonObject.optString("option_1", null));
                                        optionfirst.put("option_2", jsonObject.optString("option_2", null));
                                        optionfirst.put("option_3", jsonObject.optString("option_3", null));
                                        optionfirst.put("option_4", jsonObject.optString("option_4", null));
                                        if (isPoll) {
                                            optionfirst.put("solved", jsonObject.optInt("solved"));
                                            optionfirst.put("answered_option_1", jsonObject.optInt("answered_option_1"));
                                            optionfirst.put("answered_option_2", jsonObject.optInt("answered_option_2"));
                                            optionfirst.put("answered_option_3", jsonObject.optInt("answered_option_3"));
                                            optionfirst.put("answered_option_4", jsonObject.optInt("answered_option_4"));
                                        }
                                        contentValues.put("options", optionfirst.toString());
                                    }

                                    // published_on, thanked_count and, above, comment_count,
                                    // is_favourited, is_solved, is_thanked and last_updated are
                                    // read with strict getters. A missing one skips the whole
                                    // item.
                                    contentValues.put("published", jsonObject.getLong("published_on"));
                                    contentValues.put("user_thank_count", jsonObject.getInt("thanked_count"));
                                    contentValues.put("sort_order", jsonObject.optInt("sort_order", 0));

                                    // The server's theight and twidth fill img_height and
                                    // img_width, with 0 when absent.
                                    contentValues.put("img_height", jsonObject.optInt("theight", 0));
                                    contentValues.put("img_width", jsonObject.optInt("twidth", 0));
                                    contentValues.put("thumbnail_url", jsonObject.optString("thumbnail", null));

                                    // Multiple images
                                    if (jsonObject.has("multi_thumbnail")) {
                                        L.d("MULTIIMAGE " + jsonObject.getJSONArray("multi_thumbnail") + " : " + jsonObject.getString("_id"));
                                        JSONArray thumbnails = jsonObject.getJSONArray("multi_thumbnail");
                                        ArrayList<ImageData> thmblist = new ArrayList<>();
                                        for (int i = 0; i < thumbnails.length(); i++) {
                                            JSONObject thumbnail = thumbnails.getJSONObject(i);
                                            ImageData imageData = new ImageData(thumbnail.getString("url"));
                                            imageData.height = thumbnail.getInt("theight");
                                            imageData.width = thumbnail.getInt("twidth");
                                            thmblist.add(imageData);
                                        }
                                        contentValues.put("thumbnails", DailyroundUtils.serialize(thmblist));
                                    }

                                    contentValues.put("title", jsonObject.optString("title", null));
                                    contentValues.put("share_title", jsonObject.optString("share_title", null));
                                    // source is filled only when both badge_talk and its badge_1
                                    // exist. badge_1 must then have a title, or the item is
                                    // skipped.
                                    if (jsonObject.has("badge_talk") && jsonObject.getJSONObject("badge_talk").has("badge_1")) {
                                        contentValues.put("source", jsonObject.getJSONObject("badge_talk").getJSONObject("badge_1").getString("title"));
                                    }
                                    // references is stored as text whatever JSON type it holds,
                                    // and as null when absent.
                                    contentValues.put("rounds_ref", jsonObject.has("references") ? jsonObject.getString("references") : null);

                                    JSONObject userJsonObject = jsonObject.getJSONObject("user_details");

                                    contentValues.put("user_id", userJsonObject.getString("_id"));
                                    // lname falls back to an empty string, so a user without a
                                    // last name is stored as fname followed by a trailing space.
                                    // For example, fname "A" becomes "A ".
                                    contentValues.put("user_name", userJsonObject.getString("fname") + " " + userJsonObject.optString("lname"));
                                    contentValues.put("user_profession", userJsonObject.optString("profession", null));
                                    contentValues.put("profile_pic", userJsonObject.optString("profile_pic", null));
                                    contentValues.put("user_speciality", userJsonObject.optString("specialty", null));

                                    // Add badge info to database
                                    if (userJsonObject.has("badge")) {
                                        JSONArray outarray = new JSONArray();
                                        JSONObject badgeObject = userJsonObject.getJSONObject("badge");

                                        if (badgeObject.has("badge_star_list") && badgeObject.getBoolean("badge_star_list")) {
                                            outarray.put(Badge.BADGE_TOP_EDITOR);
                                        }

                                        if (badgeObject.has("badge_square_list") && badgeObject.getBoolean("badge_square_list")) {
                                            outarray.put(Badge.BADGE_TOP_EXPERT);
                                        }

                                        contentValues.put("user_badge", outarray.toString());

                                    } else {
                                        contentValues.putNull("user_badge");
                                    }


                                    // optString turns an ext_link array into its JSON text, so
                                    // external_content holds the whole link list, or null when the
                                    // key is absent.
                                    contentValues.put("external_content", jsonObject.optString("ext_link", null));

                                    // case_type follows the url_type of the first link only: pdf,
                                    // html or youtube. Any other value leaves case_type unset. An
                                    // ext_link that is not an array throws here and skips the
                                    // item.
                                    if (jsonObject.has("ext_link") && jsonObject.getJSONArray("ext_link").length() > 0) {
                                        if (jsonObject.getJSONArray("ext_link").getJSONObject(0).getString("url_type").equals("pdf")) {
                                            contentValues.put("case_type", ExternalLink.TYPE_ID_PDF);
                                        } else if (jsonObject.getJSONArray("ext_link").getJSONObject(0).getString("url_type").equals("html")) {
                                            contentValues.put("case_type", ExternalLink.TYPE_ID_WEB);
                                        } else if (jsonObject.getJSONArray("ext_link").getJSONObject(0).getString("url_type").equals("youtube")) {
                                            contentValues.put("case_type", ExternalLink.TYPE_ID_YOUTUBE);
                                        }
                                    }

                                    // Types 1, 3, 4 and 5 are stamped on the row, and type 4 also
                                    // forces is_fav to 1 because it is the saved list. Any other
                                    // type value leaves the type column unset.
                                    switch (type) {
                                        case 1:
                                            contentValues.put("type", 1);
                                            break;

                                        case 3:
                                            contentValues.put("type", 3);
                                            break;

                                        case 4:
                                            contentValues.put("is_fav", 1);
                                            contentValues.put("type", 4);
                                            break;

                                        case 5:
                                            contentValues.put("type", 5);
                                            break;

                                        default:
                                            break;
                                    }
                                    // The destination follows the same split as the flush rules
                                    // above: types 3 and 5 go to PublishedRounds, everything else
                                    // to Rounds.
                                    if (type != 3 && type != 5) {
                                        context.getContentResolver().insert(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, contentValues);
                                    } else {
                                        context.getContentResolver().insert(Tables.PublishedRounds.CONTENT_URI_NO_NOTIFICATION, contentValues);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    response.customErrorCode = BasicResponse.NO_RESULTS;
                }

                // Both tables are notified when something was flushed or when at least one item
                // arrived, even if every item was skipped by its catch.
                if (response.mFlushData || roundsJsonArray.length() != 0) {
                    context.getContentResolver().notifyChange(Tables.Rounds.CONTENT_URI, null);
                    context.getContentResolver().notifyChange(Tables.PublishedRounds.CONTENT_URI, null);
                }
            }
        }
    }

    /**
     * Appends one question option to a "><"-separated list. Any "><" inside the option is removed
     * first so the separator stays unambiguous. Empty and null options are skipped, which shifts
     * later options forward. For example, "A", "", "B><C", null yields "A><BC" with only two
     * entries.
     */
    private static void buildOptions(StringBuilder sbr, String option) {

        if (!TextUtils.isEmpty(option)) {
            String curatedOption = option.replace("><", "");

            if (sbr.length() == 0) {
                sbr.append(curatedOption);
            } else {
                sbr.append("><").append(curatedOption);
            }
        }
    }

    /**
     * Upserts the Users row for the profile object at data.data, keyed on its _id. Here data.data
     * is an object, not an array. fname and _id are required. updateProfileData calls this with
     * its own raw response string.
     */
    public static void updateUser(Context context, String response) throws JSONException {

        JSONObject responseJsonObject = new JSONObject(response);

        if (responseJsonObject.has("data")) {
            JSONObject rootDataObject = responseJsonObject.getJSONObject("data");

            if (rootDataObject.has("data")) {

                JSONObject mainDataObject = rootDataObject.getJSONObject("data");

                ContentValues contentValues = new ContentValues();
                contentValues.put("user_id", mainDataObject.getString("_id"));
                // optString without a fallback stores an empty string for missing about_me,
                // country, lastname or location. The fields with a null fallback store null
                // instead.
                contentValues.put("about_me", mainDataObject.optString("about_me"));
                contentValues.put("country", mainDataObject.optString("country"));
                contentValues.put("degree", mainDataObject.optString("degree", null));
                contentValues.put("firstname", mainDataObject.getString("fname"));
                contentValues.put("lastname", mainDataObject.optString("lname"));
                contentValues.put("location", mainDataObject.optString("location"));
                contentValues.put("profession", mainDataObject.optString("profession", null));
                contentValues.put("reg_id", mainDataObject.optString("reg_id", null));
                contentValues.put("profile_pic", mainDataObject.optString("profile_pic", null));
                contentValues.put("speciality", mainDataObject.optString("specialty", null));
                // thanked_count is stored as a string here. updateProfileData stores the same
                // value in Account through optInt.
                contentValues.put("thank_count", mainDataObject.optString("thanked_count", null));

                // When affiliation is absent the column is left out of the values, so an existing
                // row keeps its old affiliations after the update.
                if (mainDataObject.has("affiliation")) {
                    contentValues.put("affiliations", mainDataObject.getJSONArray("affiliation").toString());
                }

                // Add badge info to database
                if (mainDataObject.has("badge")) {
                    JSONArray outarray = new JSONArray();
                    JSONObject badgeObject = mainDataObject.getJSONObject("badge");

                    if (badgeObject.has("badge_star_list") && badgeObject.getBoolean("badge_star_list")) {
                        outarray.put(Badge.BADGE_TOP_EDITOR);
                    }

                    if (badgeObject.has("badge_square_list") && badgeObject.getBoolean("badge_square_list")) {
                        outarray.put(Badge.BADGE_TOP_EXPERT);
                    }

                    contentValues.put("user_badge", outarray.toString());
                } else {
                    contentValues.putNull("user_badge");
                }

                // An update count of 0 means no row had this user_id yet, so the same values are
                // inserted as a new row.
                int cnt = context.getContentResolver().update(Tables.Users.CONTENT_URI, contentValues, "user_id = ? ", new String[]{mainDataObject.getString("_id")});
                if (cnt == 0) {
                    context.getContentResolver().insert(Tables.Users.CONTENT_URI, contentValues);
                }
            }
        }
    }

    /**
     * Writes profession and speciality onto every Account row, because the selection is null. When
     * the table is empty, a row holding only these two columns is inserted.
     */
    public static void updateSpecialityProfesion(Context context, SignupResponse response) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("profession", response.mProfession);
        contentValues.put("speciality", response.mSpeciality);

        int cnt = context.getContentResolver().update(Tables.Account.CONTENT_URI, contentValues, null, null);
        if (cnt == 0) {
            context.getContentResolver().insert(Tables.Account.CONTENT_URI, contentValues);
        }
    }

    /**
     * Stores the signed-in user's profile in Account and then fans out embedded sections to other
     * writers. A null response, a missing data level or an empty data.data object leaves
     * everything untouched. The email parameter is not read in this body.
     */
    public static void updateProfileData(Context context, SignupResponse response, String email) throws JSONException, IOException {

        Log.d(TAG, " Profile data updated ");
        if (response != null) {
            JSONObject responseJsonObject = new JSONObject(response.responseContent);

            if (responseJsonObject.has("data")) {
                JSONObject rootDataObject = responseJsonObject.getJSONObject("data");

                if (rootDataObject.has("data")) {

                    if (rootDataObject.getJSONObject("data").length() != 0) {

                        JSONObject mainDataObject = rootDataObject.getJSONObject("data");

                        ContentValues contentValues = new ContentValues();

                        // user_email is written only when ext_link_url is present. Otherwise the
                        // update leaves the stored email as it was.
                        if (mainDataObject.has("ext_link_url")) {
                            L.d("Profile DATA email " + mainDataObject.getString("ext_link_url"));
                            contentValues.put("user_email", mainDataObject.getString("ext_link_url"));
                        }

                        contentValues.put("user_id", mainDataObject.getString("_id"));
                        contentValues.put("about_me", mainDataObject.optString("about_me", null));
                        contentValues.put("country", mainDataObject.optString("country", null));
                        contentValues.put("degree", mainDataObject.optString("degree", null));
                        contentValues.put("reg_id", mainDataObject.optString("reg_id", null));
                        contentValues.put("fname", mainDataObject.getString("fname"));
                        contentValues.put("lname", mainDataObject.optString("lname"));
                        contentValues.put("location", mainDataObject.optString("location", null));
                        // possible_score, score, fname and _id are strict reads. All of them
                        // happen before the first write, so a missing one throws out of the method
                        // with nothing stored.
                        contentValues.put("total_possible_score", mainDataObject.getInt("possible_score"));
                        contentValues.put("total_score", mainDataObject.getInt("score"));
                        contentValues.put("profession", mainDataObject.optString("profession", null));
                        contentValues.put("profile_pic", mainDataObject.optString("profile_pic", null));
                        contentValues.put("speciality", mainDataObject.optString("specialty", null));
                        contentValues.put("topics", mainDataObject.optString("topics", null));
                        contentValues.put("thank_count", mainDataObject.optInt("thanked_count"));

                        if (mainDataObject.has("affiliation")) {
                            contentValues.put("affiliations", mainDataObject.getJSONArray("affiliation").toString());
                        }

                        // A token must come with a refresh_token. If one is present without the
                        // other, the JSONException is thrown before any write.
                        if (mainDataObject.has("token")) {
                            contentValues.put("token", mainDataObject.getString("token"));
                            contentValues.put("refresh_token", mainDataObject.getString("refresh_token"));
                        }

                        // Add badge info to database
                        if (mainDataObject.has("badge")) {
                            JSONArray outarray = new JSONArray();
                            JSONObject badgeObject = mainDataObject.getJSONObject("badge");

                            if (badgeObject.has("badge_star_list") && badgeObject.getBoolean("badge_star_list")) {
                                outarray.put(Badge.BADGE_TOP_EDITOR);
                            }

                            if (badgeObject.has("badge_square_list") && badgeObject.getBoolean("badge_square_list")) {
                                outarray.put(Badge.BADGE_TOP_EXPERT);
                            }

                            contentValues.put("user_badge", outarray.toString());
                        } else {
                            contentValues.putNull("user_badge");
                        }

                        // Account is updated with no selection, so every Account row is
                        // overwritten. A fresh row is inserted only when the table is empty.
                        int cnt = context.getContentResolver().update(Tables.Account.CONTENT_URI, contentValues, null, null);
                        if (cnt == 0) {
                            context.getContentResolver().insert(Tables.Account.CONTENT_URI, contentValues);
                        }

                        // updateUser parses responseContent again and reaches the same data.data
                        // object, so the Users row mirrors what was just written to Account.
                        DbHelper.updateUser(context, response.responseContent);

                        // Propagate the profile picture to the rounds and messages of this user
                        ContentValues roundsvalues = new ContentValues();
                        roundsvalues.put("profile_pic", mainDataObject.optString("profile_pic", null));
                        context.getContentResolver().update(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, roundsvalues, "user_id = ? ", new String[]{mainDataObject.getString("_id")});
                        context.getContentResolver().update(Tables.PublishedRounds.CONTENT_URI_NO_NOTIFICATION, roundsvalues, "user_id = ? ", new String[]{mainDataObject.getString("_id")});

                        ContentValues inappvalues = new ContentValues();
                        inappvalues.put("user_profile_pic", mainDataObject.optString("profile_pic", null));
                        context.getContentResolver().update(Tables.InAppMessages.CONTENT_URI_NO_NOTIFICATION, inappvalues, "user_id = ? ", new String[]{mainDataObject.getString("_id")});
                        // populatSpecialityValues inserts zero-score rows for every speciality in
                        // the resource list. It runs before the specialty_score loop below, so
                        // those updates land on the new rows and overwrite the zeros.
                        if (mainDataObject.has("my_talk")) {
                            populatSpecialityValues(context);
                        }


                        // Updating the score for each attempted speciality
                        if (mainDataObject.has("specialty_score") && mainDataObject.getJSONObject("specialty_score").length() != 0) {

                            JSONObject specialityScoreObject = mainDataObject.getJSONObject("specialty_score");
                            Iterator<String> iterator = specialityScoreObject.keys();


                            while (iterator.hasNext()) {
                                String key = iterator.next();   //which is speciality

                                Log.d("Speciality", "Speciality value which is key is =" + key);

                                // A value that is not an object, or that lacks either score, is
                                // logged and skipped, and the remaining specialities still load.
                                try {
                                    JSONObject value = (JSONObject) specialityScoreObject.get(key);
                                    int possibleSpecialityScore = value.getInt("possible_score");
                                    int totalSpecialityScore = value.getInt("score");

                                    ContentValues specialityContentValues = new ContentValues();
                                    specialityContentValues.put("attemted_speciality", key);
                                    specialityContentValues.put("speciality_possible_score", possibleSpecialityScore);
                                    specialityContentValues.put("speciality_total_score", totalSpecialityScore);

                                    int count = context.getContentResolver().update(Tables.AttemptedSpeciality.CONTENT_URI, specialityContentValues, "attemted_speciality = ? ", new String[]{key});
                                    if (count == 0) {
                                        context.getContentResolver().insert(Tables.AttemptedSpeciality.CONTENT_URI, specialityContentValues);
                                    }

                                    Log.d("SCORE SPECIALITY", " Data inserted into speciality table : " + key + " SCORE " + totalSpecialityScore);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        //Write data to case table
                        if (mainDataObject.has("case")) {

                            JSONObject caseObj = mainDataObject.getJSONObject("case");
                            RoundsResponse responsecase = new RoundsResponse();
                            responsecase.responseContent = caseObj.toString();
                            if (caseObj.has("data")) {
                                // The case section takes its flush flag from its own
                                // data.flush_cache, defaulting to false, and not from
                                // response.mFlushData.
                                responsecase.mFlushData = caseObj.getJSONObject("data").optBoolean("flush_cache", false);
                            }
                            L.d("Flush", "case " + responsecase.mFlushData);
                            writeChallenges(context, responsecase);
                        }

                        //Write Data to publishedrounds table (my talks)
                        if (mainDataObject.has("my_talk")) {
                            RoundsResponse responsemytalk = new RoundsResponse();
                            responsemytalk.responseContent = mainDataObject.getJSONObject("my_talk").toString();
                            // my_talk and saved inherit response.mFlushData. With type 3, a flush
                            // removes this user's PublishedRounds rows before the page is
                            // reloaded.
                            responsemytalk.mFlushData = response.mFlushData;
                            L.d("Flush", "talk " + responsemytalk.mFlushData);
                            updateRoundsData(context, responsemytalk, 3);
                        }


                        //Write data to rounds table  saved
                        if (mainDataObject.has("saved")) {

                            RoundsResponse responsefav = new RoundsResponse();
                            responsefav.responseContent = mainDataObject.getJSONObject("saved").toString();
                            responsefav.mFlushData = response.mFlushData;
                            // Type 4 forces is_fav 1. A flush here deletes every type 4 row,
                            // including copies created earlier by favouriteRound.
                            updateRoundsData(context, responsefav, 4);
                        }

                        //Write Data to Rounds table talk
                        if (mainDataObject.has("talk")) {
                            JSONObject talkObj = mainDataObject.getJSONObject("talk");
                            RoundsResponse responsetalk = new RoundsResponse();
                            responsetalk.responseContent = talkObj.toString();
                            if (talkObj.has("data")) {
                                // Like case, the talk section flushes only on its own flush_cache
                                // flag.
                                responsetalk.mFlushData = talkObj.getJSONObject("data").optBoolean("flush_cache", false);
                            }
                            L.d("Flush", "talk " + responsetalk.mFlushData);
                            updateRoundsData(context, responsetalk, 1);
                        }

                    }
                }
            }
        }
    }

    /**
     * Overwrites the totals on every Account row. Unlike the other Account writers, it inserts
     * nothing when the table is empty.
     */
    public static void updateScore(Context context, int score, int possiblescore) {
        ContentValues values = new ContentValues();
        values.put("total_score", score);
        values.put("total_possible_score", possiblescore);
        context.getContentResolver().update(Tables.Account.CONTENT_URI, values, null, null);
    }

    /**
     * Function used to update the the score for the attempted speciality in profile speciality breakdown
     */
    public static void updateAttemptedSpecialityScore(Context context, int score, int possiblescore, String speciality) {
        ContentValues specialityValues = new ContentValues();
        specialityValues.put("speciality_possible_score", possiblescore);
        specialityValues.put("speciality_total_score", score);
        specialityValues.put("attemted_speciality", speciality);
        // The row is updated by speciality name and inserted when none matched. The name is also
        // put in the values, so the inserted row carries its key.
        int updateCount = context.getContentResolver().update(Tables.AttemptedSpeciality.CONTENT_URI, specialityValues, "attemted_speciality= ? ", new String[]{speciality});

        if (updateCount == 0) { //row count is zero
            context.getContentResolver().insert(Tables.AttemptedSpeciality.CONTENT_URI, specialityValues);
        }
        Log.d("SCORE SPECIALITY", " Data inserted into speciality table : " + speciality + " SCORE " + score);

    }


    /**
     * Syncs in-app messages from data.data, keyed on _id. A flush empties the table first, removed
     * items are deleted, and the rest are upserted. Items are isolated by try blocks, and one
     * notifyChange follows when anything was flushed or received.
     */
    public static void writeInappMessages(Context context, InappMessageResponse response) throws JSONException {
        JSONObject responseJsonObject = new JSONObject(response.responseContent);

        if (responseJsonObject.has("data")) {
            JSONObject rootDataObject = responseJsonObject.getJSONObject("data");

            if (rootDataObject.has("data")) {

                JSONArray messagesArray = rootDataObject.getJSONArray("data");

                if (response.mFlushData) {
                    context.getContentResolver().delete(Tables.InAppMessages.CONTENT_URI_NO_NOTIFICATION, null, null);
                }

                if (messagesArray.length() != 0) {
                    for (int i = 0; i < messagesArray.length(); i++) {
                        try {

                            JSONObject jsonObject = messagesArray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // Removals use the notifying URI, while the upserts below use the
                            // _NO_NOTIFICATION one and rely on the notifyChange after the loop.
                            if (jsonObject.getString("published_status").equalsIgnoreCase("deleted") || jsonObject.getString("published_status").equalsIgnoreCase("unpublished")) {
                                context.getContentResolver().delete(Tables.InAppMessages.CONTENT_URI, "_id =? ", new String[]{jsonObject.getString("_id")});
                            } else {
                                cv.put("_id", jsonObject.getString("_id"));
                                cv.put("content_id", jsonObject.getString("content_id"));
                                cv.put("content_type", jsonObject.getString("content_type"));
                                cv.put("published", jsonObject.getLong("published_on"));
                                cv.put("last_updated", jsonObject.getLong("last_updated"));
                                cv.put("thumbnail", jsonObject.optString("thumbnail", null));
                                cv.put("title", jsonObject.getString("title"));
                                cv.put("sort_order", jsonObject.optInt("sort_order", 0));
                                // status is 2 only when is_read is present and true, and 1
                                // otherwise. Because the update overwrites status, a message
                                // marked read locally returns to 1 if the server omits is_read.
                                if (jsonObject.has("is_read") && jsonObject.getBoolean("is_read")) {
                                    cv.put("status", 2);
                                } else {
                                    cv.put("status", 1);
                                }

                                int cnt = context.getContentResolver().update(Tables.InAppMessages.CONTENT_URI_NO_NOTIFICATION, cv, "_id = ? ", new String[]{jsonObject.getString("_id")});
                                if (cnt == 0) {
                                    context.getContentResolver().insert(Tables.InAppMessages.CONTENT_URI_NO_NOTIFICATION, cv);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    response.customErrorCode = BasicResponse.NO_RESULTS;
                }
                if (response.mFlushData || messagesArray.length() != 0) {
                    context.getContentResolver().notifyChange(Tables.InAppMessages.CONTENT_URI, null);
                }
            }
        }
    }

    /**
     * Rebuilds the Community table from the first element of data.data only. Each entry of its
     * user_data_ids becomes one row sharing the element's title. Each user's badge is also copied
     * onto their rows in Rounds, PublishedRounds, Users and InAppMessages.
     */
    public static void writeCommunity(Context context, CommunityResponse response) throws JSONException {

        JSONObject responseJsonObject = new JSONObject(response.responseContent);

        if (responseJsonObject.has("data")) {
            JSONObject rootDataObject = responseJsonObject.getJSONObject("data");

            if (rootDataObject.has("data")) {

                if (response.mFlushData) {
                    context.getContentResolver().delete(Tables.Community.CONTENT_URI_NO_NOTIFICATION, null, null); // Load Community again
                }

                JSONArray communityArray = rootDataObject.getJSONArray("data");

                // With an empty array nothing below runs. The table is then emptied only by an
                // mFlushData delete, and the sync timestamp is not written.
                if (communityArray != null && communityArray.length() != 0) {

                    JSONObject communityJsonObject = communityArray.getJSONObject(0);
                    ContentValues cv = new ContentValues();
                    ContentValues contentBadge = new ContentValues();

                    // user_data_ids is a strict read. If it is missing, the JSONException leaves
                    // the method before the table is cleared.
                    JSONArray userdata = communityJsonObject.getJSONArray("user_data_ids");
                    // The table is emptied again here whatever mFlushData says, so after a
                    // non-empty response it holds exactly these users.
                    context.getContentResolver().delete(Tables.Community.CONTENT_URI_NO_NOTIFICATION, null, null); // Load Community again
                    for (int i = 0; i < userdata.length(); i++) {

                        JSONObject user = userdata.getJSONObject(i);
                        // The two ContentValues are reused across users. Clearing them keeps one
                        // user's fields, such as a badge, from leaking into the next row.
                        cv.clear();
                        contentBadge.clear();

                        cv.put("title", communityJsonObject.getString("title"));
                        cv.put("user_id", user.getString("_id"));
                        cv.put("first_name", user.getString("fname"));
                        // A missing lname is stored as an empty string here, unlike the null used
                        // for the other optional fields.
                        cv.put("last_name", user.optString("lname", ""));
                        cv.put("user_profession", user.optString("profession", null));
                        cv.put("user_profile_pic", user.optString("profile_pic", null));
                        cv.put("user_speciality", user.optString("specialty", null));
                        cv.put("thank_count", user.optInt("thanked_count", 0));
                        // Add badge info to database
                        if (user.has("badge")) {
                            JSONArray outarray = new JSONArray();
                            JSONObject badgeObject = user.getJSONObject("badge");
                            if (badgeObject.has("badge_star_list") && badgeObject.getBoolean("badge_star_list")) {
                                outarray.put(Badge.BADGE_TOP_EDITOR);
                            }
                            if (badgeObject.has("badge_square_list") && badgeObject.getBoolean("badge_square_list")) {
                                outarray.put(Badge.BADGE_TOP_EXPERT);
                            }
                            cv.put("user_badge", outarray.toString());
                            // contentBadge carries only user_badge, so the four updates below
                            // change that one column and leave the rest of those rows alone.
                            contentBadge.put("user_badge", outarray.toString());
                        } else {
                            cv.putNull("user_badge");
                            contentBadge.putNull("user_badge");
                        }

                        // There is no per-user try block. A user without _id or fname stops the
                        // loop with earlier users already inserted, and the timestamp and
                        // notification are skipped.
                        context.getContentResolver().insert(Tables.Community.CONTENT_URI_NO_NOTIFICATION, cv); // Insert Community for these users
                        // Just to notify other badge might have been added
                        context.getContentResolver().update(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, contentBadge, "user_id = ? ", new String[]{user.getString("_id")});
                        context.getContentResolver().update(Tables.PublishedRounds.CONTENT_URI_NO_NOTIFICATION, contentBadge, "user_id = ? ", new String[]{user.getString("_id")});
                        context.getContentResolver().update(Tables.Users.CONTENT_URI_NO_NOTIFICATION, contentBadge, "user_id = ? ", new String[]{user.getString("_id")});
                        context.getContentResolver().update(Tables.InAppMessages.CONTENT_URI_NO_NOTIFICATION, contentBadge, "user_id = ? ", new String[]{user.getString("_id")});
                    }

                    // The sync timestamp, in milliseconds, and the single Community notification
                    // are only reached after every user was written.
                    PreferenceGeneral.getInstance(context).addPreference("communitylastsyncts", System.currentTimeMillis());
                    context.getContentResolver().notifyChange(Tables.Community.CONTENT_URI, null);
                }
            }
        }
    }


    /**
     * Stores cases as type 2 Rounds rows and their questions as Question rows. A flush deletes all
     * type 2 rounds and the whole Question table. Each case is then either removed through
     * deleteUnpublishedQuestions or upserted by rounds_id and type, with its questions inserted.
     * The case sync timestamp is written whenever data.data exists, even when it is empty.
     */
    public static void writeChallenges(Context context, RoundsResponse response) throws JSONException {

        JSONObject responseJsonObject = new JSONObject(response.responseContent);

        if (responseJsonObject.has("data")) {
            JSONObject rootDataObject = responseJsonObject.getJSONObject("data");

            if (rootDataObject.has("data")) {

                JSONArray challengesJsonArray = rootDataObject.getJSONArray("data");

                if (response.mFlushData) {
                    context.getContentResolver().delete(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, "type = ? ", new String[]{"2"});// Load CASE again
                    context.getContentResolver().delete(Tables.Question.CONTENT_URI_NO_NOTIFICATION, null, null);
                }

                if (challengesJsonArray.length() != 0) {

                    for (int count = 0; count < challengesJsonArray.length(); count++) {


                        try {

                            JSONObject jsonObject = challengesJsonArray.getJSONObject(count);

                            if (jsonObject.getString("published_status").equalsIgnoreCase("deleted") || jsonObject.getString("published_status").equalsIgnoreCase("unpublished")) {
                                deleteUnpublishedQuestions(context, jsonObject);
                            } else {

                                ContentValues cv = new ContentValues();
                                // These reads are strict: body, specialty, published_on,
                                // is_solved, title, thumbnail and user_details. A missing one
                                // skips the case, because the catch below surrounds the whole
                                // item.
                                cv.put("dont_consider", response.doNotConsider ? 1 : 0);
                                cv.put("rounds_id", jsonObject.getString("_id"));
                                cv.put("case_type", jsonObject.optInt("case_type", 0));
                                cv.put("body", jsonObject.getJSONArray("body").toString());
                                // For cases, the answer column holds the specialty array as JSON
                                // text rather than an answer.
                                cv.put("answer", jsonObject.getJSONArray("specialty").toString());
                                cv.put("published", jsonObject.getLong("published_on"));
                                cv.put("sort_order", jsonObject.optInt("sort_order", 0));
                                cv.put("is_solved", jsonObject.getBoolean("is_solved") ? 1 : 0);
                                cv.put("title", jsonObject.getString("title"));
                                L.d("TITLE CASE " + jsonObject.getString("title") + " SORT " + jsonObject.optInt("sort_order", 0));
                                cv.put("share_title", jsonObject.optString("share_title", null));
                                cv.put("thumbnail_url", jsonObject.getString("thumbnail"));
                                cv.put("img_width", jsonObject.optInt("twidth", 0));
                                cv.put("img_height", jsonObject.optInt("theight", 0));
                                cv.put("type", 2);
                                cv.put("rounds_ref", jsonObject.has("references") ? jsonObject.getString("references") : null);
                                JSONObject userJsonObject = jsonObject.getJSONObject("user_details");

                                cv.put("user_id", userJsonObject.getString("_id"));
                                cv.put("user_name", userJsonObject.getString("fname") + " " + userJsonObject.optString("lname"));
                                cv.put("user_profession", userJsonObject.optString("profession", null));
                                cv.put("profile_pic", userJsonObject.optString("profile_pic", null));
                                cv.put("user_speciality", userJsonObject.optString("specialty", null));

                                // Add badge info to database
                                if (userJsonObject.has("badge")) {
                                    JSONArray outarray = new JSONArray();
                                    JSONObject badgeObject = userJsonObject.getJSONObject("badge");

                                    if (badgeObject.has("badge_star_list") && badgeObject.getBoolean("badge_star_list")) {
                                        outarray.put(Badge.BADGE_TOP_EDITOR);
                                    }


                                    if (badgeObject.has("badge_square_list") && badgeObject.getBoolean("badge_square_list")) {
                                        outarray.put(Badge.BADGE_TOP_EXPERT);
                                    }

                                    cv.put("user_badge", outarray.toString());
                                } else {
                                    cv.putNull("user_badge");
                                }

                                // A non-null mRoundId means the caller wants one case's state
                                // echoed back on the response. The id is not compared, so with
                                // several cases the last one written overwrites the fields.
                                if (response.mRoundId != null) {
                                    response.caseType = jsonObject.optInt("case_type", 0);
                                    response.isSolved = jsonObject.optBoolean("is_solved", false);
                                    response.answer = jsonObject.getJSONArray("specialty").toString();
                                }

                                // The update is scoped to type 2, so a talk or favourite row that
                                // happens to share the id is not overwritten.
                                int count2 = context.getContentResolver().update(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, cv, "rounds_id = ? AND type = ? ", new String[]{jsonObject.getString("_id"), "2"});
                                if (count2 == 0) {
                                    context.getContentResolver().insert(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, cv);
                                }

                                // questions is required. Because the case row is written just
                                // above, a case without questions is stored with no Question rows.
                                JSONArray questionJsonArray = jsonObject.getJSONArray("questions");
                                JSONArray answerArray = jsonObject.optJSONArray("my_answer");

                                for (int questionCount = 0; questionCount < questionJsonArray.length(); questionCount++) {
                                    JSONObject q = questionJsonArray.getJSONObject(questionCount);
                                    ContentValues qcv = new ContentValues();

                                    // Questions are linked through their own case_id field rather
                                    // than the parent's _id.
                                    qcv.put("rounds_id", q.getString("case_id"));
                                    qcv.put("question_id", q.getString("_id"));
                                    qcv.put("type", q.optInt("cquestion_type", 0));
                                    qcv.put("body", q.optString("body_html", null));
                                    qcv.put("questionrefer", q.optString("references", null));
                                    qcv.put("answer", q.getString("answer"));
                                    qcv.put("answer_dis", q.getString("answer_desc"));
                                    qcv.put("last_updated", q.getInt("last_updated"));

                                    // The up to four options are joined with "><" by buildOptions.
                                    // For example, "X", "Y" and two absent options are stored as
                                    // "X><Y".
                                    StringBuilder builder = new StringBuilder();
                                    buildOptions(builder, q.optString("option_1", null));
                                    buildOptions(builder, q.optString("option_2", null));
                                    buildOptions(builder, q.optString("option_3", null));
                                    buildOptions(builder, q.optString("option_4", null));

                                    qcv.put("options", builder.toString());

                                    qcv.put("title", q.getString("title"));
                                    qcv.put("thumbnail", q.optString("thumbnail", null));
                                    qcv.put("img_width", q.optInt("twidth", 0));
                                    qcv.put("img_height", q.optInt("theight", 0));

                                    // The user's answer for a solved case is taken from my_answer
                                    // at the same index as the question. If my_answer has fewer
                                    // entries than there are questions, getInt throws and the
                                    // remaining questions of that case are skipped.
                                    if (jsonObject.getBoolean("is_solved") && answerArray != null) {
                                        qcv.put("user_answer", answerArray.getInt(questionCount));
                                    }

                                    // Each question is a plain insert through the notifying URI.
                                    // There is no update-first step as there is for the case row.
                                    context.getContentResolver().insert(Tables.Question.CONTENT_URI, qcv);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    response.customErrorCode = BasicResponse.NO_RESULTS;
                }

                // Rounds observers are notified when something was flushed or received. Question
                // observers rely on the per-insert URI above.
                if (response.mFlushData || challengesJsonArray.length() != 0) {
                    context.getContentResolver().notifyChange(Tables.Rounds.CONTENT_URI, null);
                }

                PreferenceGeneral.getInstance(context).addPreference("caselastsyncts_1", System.currentTimeMillis());
            }
        }
    }

    /**
     * Removes a withdrawn case: all Rounds rows with its id, whatever their type, its questions,
     * and the Users row of its author from user_details. Every exception is caught and logged, so
     * the caller's loop continues even if user_details is missing.
     */
    private static void deleteUnpublishedQuestions(Context context, JSONObject jsonObject) throws JSONException {
        try {
            context.getContentResolver().delete(Tables.Rounds.CONTENT_URI_NO_NOTIFICATION, "rounds_id = ? ", new String[]{jsonObject.getString("_id")});
            context.getContentResolver().delete(Tables.Question.CONTENT_URI_NO_NOTIFICATION, "rounds_id = ? ", new String[]{jsonObject.getString("_id")});
            context.getContentResolver().delete(Tables.Users.CONTENT_URI_NO_NOTIFICATION, "user_id = ? ", new String[]{jsonObject.getJSONObject("user_details").getString("_id")});

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Marks a case solved and dismissed in both round tables through the notifying URIs. It then
     * stores each answered question's code in Question by question_id. A question whose id has no
     * row is silently not updated.
     */
    public static void solveCase(Context context, EventResponse response) {

        //Update case table for is solved
        ContentValues caseSolvedValues = new ContentValues();
        caseSolvedValues.put("is_solved", 1);
        caseSolvedValues.put("round_dismissed", 1);
        context.getContentResolver().update(Tables.Rounds.CONTENT_URI, caseSolvedValues, "rounds_id =? ", new String[]{response.mRoundId});
        context.getContentResolver().update(Tables.PublishedRounds.CONTENT_URI, caseSolvedValues, "rounds_id =? ", new String[]{response.mRoundId});
        Log.d("Solve case", " DATA updated in case table for solved ");
        //Write the question and answer data to question table
        Log.d(TAG, "Hash map size in service is  = " + response.questionAndAnswer.size());
        // Every entry of questionAndAnswer is written, one update per question.
        for (Question question : response.questionAndAnswer) {

            ContentValues questionContentValues = new ContentValues();
            questionContentValues.put("user_answer", question.getUserAnswerCode());
            context.getContentResolver().update(Tables.Question.CONTENT_URI, questionContentValues, "question_id = ? ",
                    new String[]{question.id});
        }
    }

    /**
     * Stores the skipped case id as a single preference, replacing any earlier one. Then it
     * notifies Rounds observers so they re-read, even though no row changed.
     */
    public static void skipCase(Context context, String skipValueCaseID) {
        PreferenceGeneral.getInstance(context).addPreference("skip_round_id", skipValueCaseID);
        context.getContentResolver().notifyChange(Tables.Rounds.CONTENT_URI, null);
    }

    /**
     * Logs out of the Facebook LoginManager, empties the listed tables through their notifying
     * URIs, then clears PreferenceGeneral and the default SharedPreferences.
     */
    public static void clearData(Context context) {

        L.d("clear data");

        //Clear facebook
        try {
            // Any exception from the logout is swallowed, so the tables and preferences are still
            // cleared.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
        }


        context.getContentResolver().delete(Tables.Account.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Rounds.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.PublishedRounds.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Users.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Question.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.AttemptedSpeciality.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Registry.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Community.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.InAppMessages.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.EventsMeta.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Cards.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Sessions.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Contacts.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.LibraryFile.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.Folders.CONTENT_URI, null, null);
        context.getContentResolver().delete(Tables.TodaysHighlight.CONTENT_URI, null, null);

        PreferenceGeneral.getInstance(context).clearPreference(context);
        // commit writes the cleared preferences synchronously before the method returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    /**
     * Queues a request in NetworkRetry. The serialized BasicResponse goes in request, along with
     * the type and the round id when one is given. A null roundsid leaves that column unset. An
     * IOException from serialize is thrown before anything is inserted.
     */
    public static void writeToRetry(Context context, BasicResponse response, int type, String roundsid) throws IOException {
        ContentValues cv = new ContentValues();
        if (roundsid != null) {
            cv.put("rounds_id", roundsid);
        }
        cv.put("type", type);
        cv.put("request", DailyroundUtils.serialize(response));
        context.getContentResolver().insert(Tables.NetworkRetry.CONTENT_URI, cv);
        L.d("WRITE RETRY ROUNDS DONE");
    }

    /**
     * Bumps a round's comment count by reading the first matching row and writing that value plus
     * one to every Rounds row with the id. For example, a stored 4 becomes 5 on both the type 1
     * row and its type 4 copy. With no row, the count computes as 1 and the update matches
     * nothing.
     */
    public static void updateCommentCount(Context context, String roundId) {
        String selection = "rounds_id = ?";
        String[] selArgs = {roundId};
        int oldCout = 0;
        Cursor c = context.getContentResolver().query(Tables.Rounds.CONTENT_URI, new String[]{"user_comment_count"}, selection, selArgs, null);
        if (c != null) {
            if (c.moveToFirst()) {
                oldCout = c.getInt(0);
            }
            c.close();
        }
        ContentValues cv = new ContentValues();
        cv.put("user_comment_count", oldCout + 1);
        context.getContentResolver().update(Tables.Rounds.CONTENT_URI, cv, selection, selArgs);
    }

    /**
     * Inserts one zero-score AttemptedSpeciality row for each name in the
     * speciality_list_array_new resource. These are plain inserts with no check for rows that
     * already exist. updateProfileData calls this before writing the server's scores.
     */
    public static void populatSpecialityValues(Context context) {
        List<String> specialities = Arrays.asList(context.getResources().getStringArray(R.array.speciality_list_array_new));
        for (int i = 0; i < specialities.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("attemted_speciality", specialities.get(i));
            cv.put("speciality_possible_score", 0);
            cv.put("speciality_total_score", 0);

            context.getContentResolver().insert(Tables.AttemptedSpeciality.CONTENT_URI_NO_NOTIFICATION, cv);

        }


    }

    /**
     * Empties all three agenda tables through the _NO_NOTIFICATION URIs. Callers send their own
     * notifications afterwards.
     */
    public static void clearAgenda(Context context) {
        context.getContentResolver().delete(Tables.EventsMeta.CONTENT_URI_NO_NOTIFICATION, null, null);
        context.getContentResolver().delete(Tables.Cards.CONTENT_URI_NO_NOTIFICATION, null, null);
        context.getContentResolver().delete(Tables.Sessions.CONTENT_URI_NO_NOTIFICATION, null, null);
    }

    /**
     * Seeds the agenda from the bundled json/agenda.json only when EventsMeta has no rows. The
     * local agendastatus preference is set to 1 only after writeAgenda succeeds. IO and JSON
     * failures are logged and skipped. EventsMeta observers are notified in every case.
     */
    public static void initAgenda(Context context) {
        Cursor cursor = context.getContentResolver().query(Tables.EventsMeta.CONTENT_URI_NO_NOTIFICATION, new String[]{"_id"},
                null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (count == 0) {
            try {
                String content = AssetUtils.readAssetStream(context, "json/agenda.json");
                EventResponse response = new EventResponse();
                response.responseContent = content;
                writeAgenda(context, response);
                PreferenceGeneral.getInstance(context).addLocalPreference("agendastatus", 1);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        context.getContentResolver().notifyChange(Tables.EventsMeta.CONTENT_URI, null);
    }

    /**
     * Upserts each agenda entry in data.data into EventsMeta and stores the entry's raw JSON in
     * data. Its cards and sessions are then removed or upserted through writeCard and writeEvent
     * without notification. A missing key in an entry throws out of the method, leaving earlier
     * entries written.
     */
    public static void writeAgenda(Context context, EventResponse response) throws JSONException, IOException {
        JSONObject responseJsonObject = new JSONObject(response.responseContent);

        if (responseJsonObject.has("data")) {
            JSONObject rootDataObject = responseJsonObject.getJSONObject("data");

            if (rootDataObject.has("data")) {
                JSONArray agendaList = rootDataObject.getJSONArray("data");

                if (response.mFlushData) {
                    // A flush clears events, cards and sessions before the new entries are
                    // written.
                    clearAgenda(context);
                }

                for (int j = 0; j < agendaList.length(); j++) {
                    JSONObject agendaObj = agendaList.getJSONObject(j);

                    // Gson maps the entry onto EventMeta. serializeNulls affects only Gson's
                    // output, not how this JSON is parsed.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    EventMeta eventMeta = gson.fromJson(agendaObj.toString(), EventMeta.class);

                    ContentValues cv = new ContentValues();
                    cv.put("_id", eventMeta.getId());
                    cv.put("name", eventMeta.getEventName());
                    cv.put("last_updated", eventMeta.getLastUpdated());
                    cv.put("data", agendaObj.toString());

                    // An update count of 0 means the _id is new, so the row is inserted.
                    if (context.getContentResolver().update(Tables.EventsMeta.CONTENT_URI_NO_NOTIFICATION, cv, "_id = ? ",
                            new String[]{eventMeta.getId()}) == 0) {
                        context.getContentResolver().insert(Tables.EventsMeta.CONTENT_URI_NO_NOTIFICATION, cv);
                    }

                    if (agendaObj.has("cards")) {
                        Card[] cards = gson.fromJson(agendaObj.optJSONArray("cards").toString(), Card[].class);
                        for (int i = 0; i < cards.length; i++) {
                            // The status comes from the Gson-mapped Card. A card whose published
                            // status is null would fail this check.
                            if (cards[i].getPublishedStatus().equalsIgnoreCase("deleted") || cards[i].getPublishedStatus().equalsIgnoreCase("unpublished")) {
                                context.getContentResolver().delete(Tables.Cards.CONTENT_URI_NO_NOTIFICATION, "_id =  ? ", new String[]{cards[i].getId()});
                            } else {
                                writeCard(context, cards[i], false);
                            }
                        }
                    }

                    if (agendaObj.has("sessions")) {
                        JSONArray sessionsArray = agendaObj.getJSONArray("sessions");
                        for (int i = 0; i < sessionsArray.length(); i++) {
                            JSONObject sessionObj = sessionsArray.getJSONObject(i);
                            if (sessionObj.getString("published_status").equalsIgnoreCase("deleted") || sessionObj.getString("published_status").equalsIgnoreCase("unpublished")) {
                                context.getContentResolver().delete(Tables.Sessions.CONTENT_URI_NO_NOTIFICATION, "_id =  ? ", new String[]{sessionObj.getString("_id")});
                            } else {
                                Gson parser = new GsonBuilder().serializeNulls().create();
                                Event event = parser.fromJson(sessionObj.toString(), Event.class);
                                writeEvent(context, event, false);
                            }
                        }
                        // The three agenda notifications are sent only inside the sessions branch,
                        // once per entry that has sessions. An entry without sessions writes
                        // silently.
                        context.getContentResolver().notifyChange(Tables.EventsMeta.CONTENT_URI, null);
                        context.getContentResolver().notifyChange(Tables.Cards.CONTENT_URI, null);
                        context.getContentResolver().notifyChange(Tables.Sessions.CONTENT_URI, null);
                    }
                }
            }
        }
    }

    /**
     * Upserts one card, keyed on both event_id and _id, and stores the card's JSON in data.
     * toNotify chooses the notifying or _NO_NOTIFICATION URI for both the update and the insert.
     */
    public static void writeCard(Context context, Card card, boolean toNotify) {

        ContentValues cv = new ContentValues();
        cv.put("_id", card.getId());
        cv.put("event_id", card.getEventId());
        cv.put("last_updated", card.getLastUpdated());
        cv.put("data", card.getJSON());

        int count = context.getContentResolver().update(toNotify ? Tables.Cards.CONTENT_URI : Tables.Cards.CONTENT_URI_NO_NOTIFICATION, cv,
                "event_id = ?  AND _id = ? ", new String[]{card.getEventId(), card.getId()});
        if (count == 0) {
            context.getContentResolver().insert(toNotify ? Tables.Cards.CONTENT_URI : Tables.Cards.CONTENT_URI_NO_NOTIFICATION, cv);
        }
    }

    /**
     * Upserts one session, keyed on event_id and _id. The day timestamp, favourite flag, hall
     * number and start time are stored as columns next to the serialized Event in data. An
     * IOException from serialize is thrown before any write.
     */
    public static void writeEvent(Context context, Event event, boolean toNotify) throws IOException {

        ContentValues cv = new ContentValues();
        cv.put("event_id", event.getEventId());
        cv.put("_id", event.getId());
        cv.put("eday_ts", event.getEventDayLong());
        cv.put("is_fav", event.isFavorite() ? 1 : 0);
        cv.put("eday_title", event.getEventDayTitle());
        cv.put("eday_opt_title", event.getEventDayOptionTitle());
        cv.put("last_updated", event.getLastUpdated());
        cv.put("hall_no", event.getHallNumberInt());
        cv.put("start_time_ts", event.getStartTimeLong());
        cv.put("data", DailyroundUtils.serialize(event));

        int count = context.getContentResolver().update(toNotify ? Tables.Sessions.CONTENT_URI : Tables.Sessions.CONTENT_URI_NO_NOTIFICATION, cv,
                "event_id = ?  AND _id = ? ", new String[]{event.getEventId(), event.getId()});
        if (count == 0) {
            context.getContentResolver().insert(toNotify ? Tables.Sessions.CONTENT_URI : Tables.Sessions.CONTENT_URI_NO_NOTIFICATION, cv);
        }
    }

    /**
     * A single-file fetch stores dont_consider 1 and is_part_of_bulk_dwnld 0, the reverse of
     * writeFilesList. The fetched copy is current, so is_outdated is cleared as writeFilesList does.
     */
    public static void writeFileDetail(Context context, POCFile reponseFile) throws JSONException, IOException {

        // A withdrawn file is deleted by id without notification. Nothing is written for it.
        if (reponseFile.getPublishedStatus().equalsIgnoreCase("deleted") || reponseFile.getPublishedStatus().equalsIgnoreCase("unpublished")) {
            context.getContentResolver().delete(Tables.LibraryFile.CONTENT_URI_NO_NOTIFICATION, "id =  ? ", new String[]{reponseFile.getID()});
        } else {

            ContentValues cv = new ContentValues();
            cv.put("id", reponseFile.getID());
            cv.put("is_fav", reponseFile.isFav() ? 1 : 0);
            cv.put("dont_consider", 1);
            cv.put("data", reponseFile.getJSON());
            cv.put("published_status", reponseFile.getPublishedStatus());
            cv.put("is_part_of_bulk_dwnld", 0);
            cv.put("last_updated", reponseFile.getLastUpdated());
            cv.put("is_outdated", reponseFile.isOutDated() ? 1 : 0);

            // The update and the insert both go through the notifying LibraryFile URI, so
            // observers hear about this single file immediately.
            int count = context.getContentResolver().update(Tables.LibraryFile.CONTENT_URI, cv, "id = ?", new String[]{reponseFile.getID()});
            if (count == 0) {
                context.getContentResolver().insert(Tables.LibraryFile.CONTENT_URI, cv);
            }
        }
    }

    /**
     * Syncs a batch of library files keyed on id. Withdrawn files are deleted, and the others are
     * upserted with dont_consider 0 and is_part_of_bulk_dwnld 1. A file first stored by
     * writeFileDetail is thus flipped to the bulk values when it appears in a list. One
     * LibraryFile notification follows, even for an empty array.
     */
    public static void writeFilesList(Context context, POCFile[] files) {

        for (int i = 0; i < files.length; i++) {

            POCFile file = files[i];

            if (file.getPublishedStatus().equalsIgnoreCase("deleted") || file.getPublishedStatus().equalsIgnoreCase("unpublished")) {
                context.getContentResolver().delete(Tables.LibraryFile.CONTENT_URI_NO_NOTIFICATION, "id =  ? ", new String[]{file.getID()});
            } else {

                ContentValues cv = new ContentValues();
                cv.put("id", file.getID());
                cv.put("is_fav", file.isFav() ? 1 : 0);
                cv.put("last_updated", file.getLastUpdated());
                cv.put("is_outdated", file.isOutDated() ? 1 : 0);
                cv.put("data", file.getJSON());
                cv.put("dont_consider", 0);
                cv.put("published_status", file.getPublishedStatus());
                cv.put("is_part_of_bulk_dwnld", 1);

                // Updates go through the notifying URI while inserts use the _NO_NOTIFICATION one.
                // New rows are announced only by the notifyChange after the loop.
                int count = context.getContentResolver().update(Tables.LibraryFile.CONTENT_URI, cv, "id = ?", new String[]{file.getID()});
                if (count == 0) {
                    context.getContentResolver().insert(Tables.LibraryFile.CONTENT_URI_NO_NOTIFICATION, cv);
                }
            }
        }
        context.getContentResolver().notifyChange(Tables.LibraryFile.CONTENT_URI, null);
    }

    /**
     * Syncs library folder entries into Folders keyed on id, stamping whether they came from login
     * data. A withdrawn entry is also deleted from LibraryFile under the same id, since a file
     * entry shares its id with its file row. After the loop, Folders and RecentFileSearch
     * observers are notified.
     */
    public static void writeFolderDetails(Context context, LibraryHeaderModel[] folders, boolean isLoginData) {
        for (int i = 0; i < folders.length; i++) {
            LibraryHeaderModel folder = folders[i];

            if (folder.getPublishedStatus().equalsIgnoreCase("deleted") || folder.getPublishedStatus().equalsIgnoreCase("unpublished")) {
                context.getContentResolver().delete(Tables.Folders.CONTENT_URI_NO_NOTIFICATION, "id =  ? ", new String[]{folder.getId()});
                context.getContentResolver().delete(Tables.LibraryFile.CONTENT_URI_NO_NOTIFICATION, "id =  ? ", new String[]{folder.getId()});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("id", folder.getId());
                cv.put("is_fav", folder.isFav() ? 1 : 0);
                cv.put("type", folder.getDataType());
                cv.put("list_type", folder.getListType());
                cv.put("parentid", folder.getParentId());
                cv.put("sub_title", folder.getSubTitle());
                cv.put("img_height", folder.getThumbnailHeight());
                cv.put("img_width", folder.getThumbnailWidth());
                cv.put("title", folder.getTitle());
                cv.put("thumbnail", folder.getThumbnail());
                cv.put("published_status", folder.getPublishedStatus());
                cv.put("last_updated", folder.getLastUpdated());
                cv.put("is_data_from_login", isLoginData ? 1 : 0);

                // For a file entry flagged as updated, only an existing LibraryFile row is marked
                // outdated. No file row is created, and this path never sets is_outdated back to
                // false.
                if (folder.isUpdated() && folder.isFile()) { // when file
                    ContentValues fileValues = new ContentValues();
                    fileValues.put("is_outdated", folder.isUpdated());
                    fileValues.put("id", folder.getId());
                    context.getContentResolver().update(Tables.LibraryFile.CONTENT_URI_NO_NOTIFICATION, fileValues, "id = ? ",
                            new String[]{folder.getId()});
                }

                int count = context.getContentResolver().update(Tables.Folders.CONTENT_URI_NO_NOTIFICATION, cv, "id = ? ",
                        new String[]{folder.getId()});
                if (count == 0) {
                    context.getContentResolver().insert(Tables.Folders.CONTENT_URI_NO_NOTIFICATION, cv);
                }
            }
        }
        context.getContentResolver().notifyChange(Tables.Folders.CONTENT_URI, null);
        context.getContentResolver().notifyChange(Tables.RecentFileSearch.CONTENT_URI, null);
    }


    /**
     * Applies the server's saved state for response.mFileId to both its Folders row and its
     * LibraryFile row. is_fav is written as the string "1" or "0". Only RecentFileSearch observers
     * are notified.
     */
    public static void writeFavouriteFile(Context context, LibraryFileResponse response) throws JSONException {
        JSONObject responseJsonObject = new JSONObject(response.responseContent);
        if (responseJsonObject.has("data")) {
            JSONObject rootDataObject = responseJsonObject.getJSONObject("data");

            if (rootDataObject.has("data")) {
                JSONObject favObj = rootDataObject.getJSONObject("data");

                ContentValues cv = new ContentValues();
                String fileId = response.mFileId;
                cv.put("is_fav", favObj.getBoolean("is_saved") ? "1" : "0");
                context.getContentResolver().update(Tables.Folders.CONTENT_URI_NO_NOTIFICATION, cv, "id = ? ",
                        new String[]{fileId});
                context.getContentResolver().update(Tables.LibraryFile.CONTENT_URI_NO_NOTIFICATION, cv, "id = ? ",
                        new String[]{fileId});

                context.getContentResolver().notifyChange(Tables.RecentFileSearch.CONTENT_URI, null);
            }
        }
    }


    /**
     * Upserts a recent-search entry keyed on the searched item's id. The last search time and
     * count come from the model as given, so any counting happens in the caller.
     */
    public static void writeRecentSearchFileItem(Context context, RecentSearchModel item) {

        ContentValues cv = new ContentValues();
        cv.put("recentsearch_fileid", item.getLibraryHeaderModel().getId());
        cv.put("lastsearchtime", Long.valueOf(item.getLastSearchTime()));
        cv.put("search_count", Long.valueOf(item.getSearchCount()));


        int count = context.getContentResolver().update(Tables.RecentFileSearch.CONTENT_URI, cv, "recentsearch_fileid"
                + " = ? ", new String[]{item.getLibraryHeaderModel().getId()});

        if (count == 0) {
            context.getContentResolver().insert(Tables.RecentFileSearch.CONTENT_URI, cv);
        }
    }

    public static void deleteRecentSearchFileItem(Context context, RecentSearchModel item) {
        context.getContentResolver().delete(Tables.RecentFileSearch.CONTENT_URI, "recentsearch_fileid"
                + " = ? ", new String[]{item.getLibraryHeaderModel().getId()});
    }


    /**
     * The cutoff is the current time minus one calendar month, in epoch milliseconds, compared
     * against lastsearchtime. Calendar clamps the day of month when the previous month is shorter.
     */
    public static void deleteRecentSearchFileItems(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);

        long oneMonthBack = calendar.getTime().getTime();
        String condition = "SELECT recentsearch_fileid WHERE lastsearchtime < " + oneMonthBack;

        String where = "recentsearch_fileid in (" + condition + ")";
        context.getContentResolver().delete(Tables.RecentFileSearch.CONTENT_URI, where, null);
    }


    /**
     * Stores phone contacts with an is_sent flag. Contacts already sent to the server are upserted
     * by Id, so a row inserted earlier as unsent flips to is_sent 1. Unsent contacts are plain
     * inserts with no existence check.
     */
    public static void writeContacts(Context context, ArrayList<PhoneContact> contacts, boolean isSentServer) {
        for (PhoneContact contact : contacts) {
            ContentValues cv = new ContentValues();
            cv.put("Id", contact.id);
            cv.put("is_sent", isSentServer ? 1 : 0);
            cv.put("name", contact.name);
            cv.put("phone", contact.phone);
            cv.put("email", contact.email);
            if (isSentServer) {
                int count = context.getContentResolver().update(Tables.Contacts.CONTENT_URI, cv,
                        "Id = ? ", new String[]{contact.id});
                if (count == 0) {
                    context.getContentResolver().insert(Tables.Contacts.CONTENT_URI, cv);
                }
            } else {
                context.getContentResolver().insert(Tables.Contacts.CONTENT_URI, cv);
            }
        }
    }

}
