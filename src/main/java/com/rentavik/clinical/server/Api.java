/*
 * Turns each request object into one JSON POST, then into parsed data and local database writes. A
 * public method packs its fields with json, which drops null values. send calls post, which fills
 * the response's code and content and runs extractBasicResponse. On success, read picks the parser
 * and writer for that method name. Write actions then call keep, which decides whether a failure
 * is queued in NetworkRetry and whether the local change is made. account reads the bearer token
 * and user id from the Account table, and count derives load-more offsets from the rows already
 * stored.
 */
package com.rentavik.clinical.server;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.rentavik.FlavorFile;
import com.rentavik.clinical.BuildConfig;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.models.PhoneContact;
import com.rentavik.clinical.models.Question;
import com.rentavik.clinical.models.library.LibraryHeaderModel;
import com.rentavik.clinical.models.poc.POCFile;
import com.rentavik.clinical.server.response.BasicResponse;
import com.rentavik.clinical.server.response.CommentResponse;
import com.rentavik.clinical.server.response.CommunityResponse;
import com.rentavik.clinical.server.response.ContactResponse;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.server.response.InappMessageResponse;
import com.rentavik.clinical.server.response.LibraryFileResponse;
import com.rentavik.clinical.server.response.LibraryListResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.server.response.SignupResponse;
import com.rentavik.clinical.server.response.TopicResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Synchronous server calls, made on the caller's thread. Each method POSTs a JSON object of its
 * request fields to the base URL plus its own name (e.g. ".../v2/getTalk"), with the account token
 * in "Authorization: Bearer <token>". It fills responseCode and responseContent, runs
 * ExtractResponse.extractBasicResponse and, on success, the parser and database writer for that
 * reply.
 * <p>
 * The int argument is 10 when BackGroundService replays a queued request. Otherwise an action
 * that gets no answer from the server is queued in NetworkRetry under the row type
 * BackGroundService replays it by, and its local write is made as if it had succeeded.
 */
public class Api {

    /**
     * On a replay keep returns false even when the call succeeds, so caseSolved, thankRound and
     * favouriteRound skip their local write; the first attempt made that write when it queued the
     * request.
     */
    private static final int REPLAY = 10;

    /** NetworkRetry row types, as BackGroundService.retryServer maps them back to calls. */
    private static final int RETRY_CASE_SOLVED = 1;
    private static final int RETRY_CREATE_ROUND = 2;
    private static final int RETRY_FAVOURITE_ROUND = 3;
    private static final int RETRY_TALK_SOLVED = 4;
    private static final int RETRY_THANK_ROUND = 5;
    private static final int RETRY_UPDATE_PROFILE = 6;
    /**
     * createRound and uploadImage queue under these types with no rounds_id, so keep deletes
     * nothing first and each failed upload gets its own row.
     */
    private static final int RETRY_UPLOAD_IMAGE = 7;

    /**
     * Used for both the connect and the read timeout; a timeout surfaces as an IOException, so the
     * call ends with IO_EXE.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * The system property "clinical.server.url" when set, else the flavor's host for this build.
     * Either must end with '/'.
     */
    static String getBaseUrl() {
        // Read on every call, so setting the property at run time redirects all later requests.
        String url = System.getProperty("clinical.server.url");
        if (url != null) {
            return url;
        }
        return BuildConfig.DEBUG ? FlavorFile.HOST_NAME_DEV : FlavorFile.HOST_NAME_PROD;
    }

    /**
     * Sends the first image with the round. The remaining ones follow through uploadImage.
     */
    public static void createRound(Context context, RoundsResponse response, int type) {
        // The image file is sent Base64 encoded inside the JSON body; when it can't be read, image
        // returns null and the key is left out. On success read runs extractCreateRound.
        send(context, "createRound", json("title", response.title, "body", response.body, "answer", response.answer,
                "round_type", response.roundType, "image", image(context, response.imageFile),
                "thumbnail_hash", response.mThumbnailHash, "image_count", response.mImageCount,
                "meta", response.mMetaData), response);
        // Queued with no rounds_id, like the upload rows SubmitActivity queues.
        keep(context, response, type, RETRY_CREATE_ROUND, null);
    }

    public static void uploadImage(Context context, RoundsResponse response, int type) {
        // round_id ties the extra image to a round the server already has.
        send(context, "uploadImage", json("round_id", response.mRoundId, "image", image(context, response.imageFile),
                "thumbnail_hash", response.mThumbnailHash, "meta", response.mMetaData), response);
        keep(context, response, type, RETRY_UPLOAD_IMAGE, null);
    }

    /**
     * mType 1 feed, 3 a user's published talks, 4 saved, 5 a tag's talks; mRoundId fetches one
     * talk. A load-more asks for the rows after those already stored for that list.
     */
    public static void getTalk(Context context, RoundsResponse response, int type) {
        // A type 3 flush deletes by user_id, so the id must be known.
        if (response.mType == 3 && response.mUserId == null) {
            // Taken from the stored account; it stays null when no account row exists.
            response.mUserId = account(context, "user_id");
        }
        // The offset is derived only when the caller did not set one. For example, a feed
        // load-more (type 1) with 20 stored rows whose dont_consider is 0 asks the server to skip
        // 20.
        if (response.isLoadMore && response.mSkip == 0) {
            if (response.mType == 3) {
                // Published talks are counted per user in their own table, so another user's
                // stored talks don't shift the offset.
                response.mSkip = count(context, Tables.PublishedRounds.CONTENT_URI, "type = ? AND user_id = ? ",
                        new String[]{"3", response.mUserId});
            } else if (response.mType == 5) {
                // Counts every stored type 5 row, whatever tag_id it was fetched for.
                response.mSkip = count(context, Tables.PublishedRounds.CONTENT_URI, "type = ? ", new String[]{"5"});
            } else {
                // Rows with a nonzero dont_consider are left out of the count, so they don't shift
                // the offset.
                response.mSkip = count(context, Tables.Rounds.CONTENT_URI, "type = ? AND dont_consider = 0 ",
                        new String[]{response.mType + ""});
            }
        }
        // On success the reply goes to DbHelper.updateRoundsData with this mType.
        send(context, "getTalk", json("type", response.mType, "user_id", response.mUserId, "tag_id", response.tagID,
                "round_id", response.mRoundId, "load_more", response.isLoadMore, "skip", response.mSkip), response);
    }

    public static void getChallenges(Context context, RoundsResponse response, int type) {
        if (response.isLoadMore && response.mSkip == 0) {
            // Challenges are always counted as type 2 rows, whatever response.mType holds.
            response.mSkip = count(context, Tables.Rounds.CONTENT_URI, "type = ? AND dont_consider = 0 ", new String[]{"2"});
        }
        send(context, "getChallenges", json("type", response.mType, "round_id", response.mRoundId,
                "load_more", response.isLoadMore, "skip", response.mSkip), response);
    }

    public static void getUser(Context context, SignupResponse response, int type) {
        // The raw reply text, not a parsed object, goes to DbHelper.updateUser.
        send(context, "getUser", json("user_id", response.mUserId), response);
    }

    public static void getAccount(Context context, SignupResponse response, int type) {
        // The body is empty; the bearer token alone tells the server which account to return.
        send(context, "getAccount", json(), response);
    }

    public static void login(Context context, SignupResponse response) {
        // post still adds a bearer token if an account row with a token exists. On success
        // updateProfileData writes the account with response.mEmail.
        send(context, "login", json("email", response.mEmail, "password", response.mPassword), response);
    }

    /**
     * Either the form fields or a Facebook token, with an email when the server asked for one.
     */
    public static void signUp(Context context, SignupResponse response) {
        // Unset fields are null and drop out of the body, so a form sign-up and a Facebook sign-up
        // each send only their own fields.
        send(context, "signUp", json("fname", response.mFirstName, "lname", response.mLastName, "email", response.mEmail,
                "password", response.mPassword, "profile_pic", response.mProfileUrl,
                "facebook_token", response.mFacebookToken), response);
    }

    public static void forgotPassword(Context context, SignupResponse response) {
        // read has no case for this method, so only the basic response is set.
        send(context, "forgotPassword", json("email", response.mEmail), response);
    }

    public static void updateProfile(Context context, SignupResponse response, int type) {
        if (response.mUserId == null) {
            // The id is needed both in the body and as the key of the retry row.
            response.mUserId = account(context, "user_id");
        }
        send(context, "updateProfile", json("profession", response.mProfession, "specialty", response.mSpeciality,
                "doctor_id", response.mDoctorId, "user_id", response.mUserId, "get_more_data", response.mGetMoreData,
                "fname", response.mFirstName, "lname", response.mLastName, "about_me", response.mAboutMe,
                "degree", response.mDegree, "affiliation", response.mAffiliation, "profile_pic", response.mProfileUrl), response);
        // Keyed by user id, so a newer failed profile update replaces the queued one. The result
        // is unused because the profile is written locally only by read, on success.
        keep(context, response, type, RETRY_UPDATE_PROFILE, response.mUserId);
    }

    public static void caseSolved(Context context, EventResponse response, int type) {
        JSONArray answers = new JSONArray();
        if (response.questionAndAnswer != null) {
            for (Question question : response.questionAndAnswer) {
                // One entry per question, pairing its id with the code of the user's answer.
                answers.put(json("question_id", question.id, "answer", question.getUserAnswerCode()));
            }
        }
        send(context, "caseSolved", json("round_id", response.mRoundId, "answers", answers,
                "user_answers", response.userAnswers == null ? null : new JSONArray(response.userAnswers),
                "total_score", response.totalScore, "possible_score", response.possibleScore), response);
        // The case is marked solved locally on success or when queued, but not on a replay or
        // after a refusal that carries a message.
        if (keep(context, response, type, RETRY_CASE_SOLVED, response.mRoundId)) {
            DbHelper.solveCase(context, response);
        }
    }

    /**
     * The caller has already written the answer locally.
     */
    public static void talkSolved(Context context, EventResponse response, int type) {
        send(context, "talkSolved", json("round_id", response.mRoundId, "answer_no", response.answerNo,
                "is_solved", response.isSolved, "option_dump", response.optionDump), response);
        // The result is unused, since the answer is already stored.
        keep(context, response, type, RETRY_TALK_SOLVED, response.mRoundId);
    }

    public static void thankRound(Context context, EventResponse response, int type) {
        send(context, "thankRound", json("round_id", response.mRoundId, "no_of_thank", response.noOfThank), response);
        // Same rule as caseSolved: the local thank count changes only when keep returns true.
        if (keep(context, response, type, RETRY_THANK_ROUND, response.mRoundId)) {
            DbHelper.thankRound(context, response);
        }
    }

    public static void favouriteRound(Context context, EventResponse response, int type) {
        send(context, "favouriteRound", json("round_id", response.mRoundId, "is_fav", response.mIsFav), response);
        // Same rule: the favourite flag is written locally only when keep returns true.
        if (keep(context, response, type, RETRY_FAVOURITE_ROUND, response.mRoundId)) {
            DbHelper.favouriteRound(context, response);
        }
    }

    public static void thankComment(Context context, EventResponse response, int type) {
        // Not queued: a failure only shows in the response.
        send(context, "thankComment", json("comment_id", response.mCommentId, "no_of_thank", response.noOfThank), response);
    }

    /**
     * mSkip counts the top-level comments already shown.
     */
    public static void getComments(Context context, CommentResponse response, int type) {
        // On success extractComments parses and stores the page.
        send(context, "getComments", json("round_id", response.mRoundId, "skip", response.mSkip), response);
    }

    /**
     * parentId is the round for a top-level comment and the parent comment for a reply.
     */
    public static void addComment(Context context, CommentResponse response, int type) {
        send(context, "addComment", json("parent_id", response.parentId, "comment", response.comment,
                "is_nested", response.isNestedComment), response);
        // A reply names only its parent comment, so the round is known only if the caller set it.
        String roundId = response.isNestedComment ? response.mRoundId : response.parentId;
        // The count changes only on success; a failed comment is not queued. extractNewComment has
        // already run inside send by this point.
        if (response.success && roundId != null) {
            DbHelper.updateCommentCount(context, roundId);
        }
    }

    /**
     * Callers put the comment id in mRoundId.
     */
    public static void deleteComment(Context context, CommentResponse response, int type) {
        // The server field is comment_id, filled from mRoundId.
        send(context, "deleteComment", json("comment_id", response.mRoundId), response);
    }

    public static void addGcmDeviceId(Context context, SignupResponse response, int type) {
        send(context, "addGcmDeviceId", json("device_id", response.mGcmDeviceId), response);
    }

    public static void getInappMessages(Context context, InappMessageResponse response, int type) {
        if (response.mIsloadMore && response.mSkip == 0) {
            // The count row ExtractResponse keeps in this table has no content_id.
            response.mSkip = count(context, Tables.InAppMessages.CONTENT_URI, "content_id IS NOT NULL", null);
        }
        // reset_count asks the server to reset the unread count together with the fetch.
        send(context, "getInappMessages", json("load_more", response.mIsloadMore, "skip", response.mSkip,
                "reset_count", response.mResetNotificationCount), response);
    }

    public static void resetNotificationCount(Context context, InappMessageResponse response, int type) {
        send(context, "resetNotificationCount", json(), response);
    }

    /**
     * Callers put the message id in mRoundId.
     */
    public static void markNotificationRead(Context context, InappMessageResponse response, int type) {
        send(context, "markNotificationRead", json("id", response.mRoundId), response);
    }

    public static void getCommunity(Context context, CommunityResponse response, int type) {
        // This and the next three send an empty body; read writes the reply.
        send(context, "getCommunity", json(), response);
    }

    public static void getTopics(Context context, TopicResponse response, int type) {
        send(context, "getTopics", json(), response);
    }

    public static void getTags(Context context, TopicResponse response, int type) {
        send(context, "getTags", json(), response);
    }

    public static void getAgenda(Context context, EventResponse response, int type) {
        send(context, "getAgenda", json(), response);
    }

    public static void updateAttending(Context context, EventResponse response, int type) {
        // No local write or retry here; the caller handles the result.
        send(context, "updateAttending", json("event_id", response.mEventId, "attending", response.isAddedingEvent), response);
    }

    /**
     * The caller writes the session on success.
     */
    public static void favouriteSession(Context context, EventResponse response, int type) {
        send(context, "favouriteSession", json("session_id", response.mSessionId, "event_id", response.mEventId,
                "is_fav", response.mIsFav), response);
    }

    public static void fetchLibraryList(Context context, LibraryListResponse response, int type) {
        // On success the folder headers are parsed and written with false; a reply that parses to
        // null writes nothing.
        send(context, "fetchLibraryList", json("id", response.id), response);
    }

    public static void fetchLibraryFile(Context context, LibraryFileResponse response, int type) {
        // On success the parsed file, when not null, is written with writeFileDetail.
        send(context, "fetchLibraryFile", json("file_id", response.mFileId), response);
    }

    /**
     * Fetches again the stored library files marked outdated, if there are any.
     */
    public static void fetchLibraryFilesOutdated(Context context) {
        LibraryFileResponse response = new LibraryFileResponse();
        Cursor cursor = context.getContentResolver().query(Tables.LibraryFile.CONTENT_URI, new String[]{"id"},
                "is_outdated = 1", null, null);
        // With no cursor no request is sent.
        if (cursor == null) {
            return;
        }
        // The array is sized by the row count and filled by cursor position, so each row lands at
        // its own index.
        response.mFileIds = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            response.mFileIds[cursor.getPosition()] = cursor.getString(0);
        }
        cursor.close();
        // With no outdated rows nothing is sent.
        if (response.mFileIds.length > 0) {
            // Set before posting, so the response is marked as a many-file request throughout the
            // call.
            response.isArrayRequest = true;
            // On success the reply is parsed as a list of files and written with writeFilesList.
            send(context, "fetchLibraryFilesOutdated", json("file_ids", new JSONArray(Arrays.asList(response.mFileIds))),
                    response);
        }
    }

    public static void favouriteLibFile(Context context, LibraryFileResponse response, int type) {
        send(context, "favouriteLibFile", json("file_id", response.mFileId, "is_fav", response.mIsFav), response);
    }

    public static void addSuggestion(Context context, LibraryFileResponse response, int type) {
        send(context, "addSuggestion", json("file_id", response.mFileId, "suggestion", response.mSuggestion), response);
    }

    public static void sendContact(Context context, ContactResponse response, int type) {
        JSONArray contacts = null;
        if (response.mContacts != null) {
            try {
                // If the contacts don't convert, contacts stays null and the request goes out
                // without that key.
                contacts = new JSONArray(PhoneContact.toJSON(response.mContacts));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // On success read writes the contacts with true, and only when mContacts is not null.
        send(context, "sendContact", json("contacts", contacts), response);
    }

    /**
     * Posts the request, then on success runs the method's parser and writer. A reply that does
     * not parse leaves success false with responseCode JSON_EXE.
     */
    private static void send(Context context, String method, JSONObject body, BasicResponse response) {
        post(context, method, body, response);
        // Parsing and writing run only on a success; a failed reply leaves the local tables as
        // they are.
        if (response.success) {
            try {
                read(context, method, response);
            } catch (Exception e) {
                e.printStackTrace();
                response.success = false;
                response.responseCode = BasicResponse.JSON_EXE;
            }
        }
    }

    private static void post(Context context, String method, JSONObject body, BasicResponse response) {
        HttpURLConnection connection = null;
        try {
            // For example, a base ending in '/' plus "getTalk" yields ".../getTalk".
            connection = (HttpURLConnection) new URL(getBaseUrl() + method).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The token is read from the account table on each request, so a new login is used at
            // once.
            String token = account(context, "token");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            response.responseCode = connection.getResponseCode();
            // Codes of 400 and up are read from the error stream, which may be null; the content
            // is then null.
            InputStream in = response.responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.responseContent = in == null ? null : new String(readAll(in), "UTF-8");
            // Runs for error codes too, so the server's reply is examined on failure as well.
            ExtractResponse.extractBasicResponse(context, response);
        } catch (IOException e) {
            // An unreachable server or a timeout ends here; keep treats this as a failure to
            // queue.
            response.responseCode = BasicResponse.IO_EXE;
        } catch (JSONException e) {
            // Thrown by extractBasicResponse when the reply is not the expected JSON.
            response.success = false;
            response.responseCode = BasicResponse.JSON_EXE;
        } finally {
            if (connection != null) {
                // Released on every path, the exception paths included.
                connection.disconnect();
            }
        }
    }

    /**
     * The parser and the database writer for each successful reply that carries data.
     */
    private static void read(Context context, String method, BasicResponse response) throws JSONException, IOException {
        // Methods with no case here, such as forgotPassword or thankComment, write nothing beyond
        // the basic response.
        switch (method) {
            case "createRound":
                ExtractResponse.extractCreateRound(context, (RoundsResponse) response);
                break;
            case "getTalk":
                DbHelper.updateRoundsData(context, (RoundsResponse) response, response.mType);
                break;
            case "getChallenges":
                DbHelper.writeChallenges(context, (RoundsResponse) response);
                break;
            case "getUser":
                DbHelper.updateUser(context, response.responseContent);
                break;
            case "getAccount":
            case "login":
            case "signUp":
            case "updateProfile":
                DbHelper.updateProfileData(context, (SignupResponse) response, response.mEmail);
                break;
            case "getComments":
                ExtractResponse.extractComments(context, (CommentResponse) response);
                break;
            case "addComment":
                ExtractResponse.extractNewComment(context, (CommentResponse) response);
                break;
            case "getInappMessages":
                DbHelper.writeInappMessages(context, (InappMessageResponse) response);
                break;
            case "getCommunity":
                DbHelper.writeCommunity(context, (CommunityResponse) response);
                break;
            case "getTopics":
                ExtractResponse.extractTopics(context, (TopicResponse) response);
                break;
            case "getTags":
                DbHelper.writeTags(context, (TopicResponse) response);
                break;
            case "getAgenda":
                DbHelper.writeAgenda(context, (EventResponse) response);
                break;
            case "fetchLibraryList":
                LibraryHeaderModel[] folders = ExtractResponse.extractHeaders(response.responseContent);
                if (folders != null) {
                    DbHelper.writeFolderDetails(context, folders, false);
                }
                break;
            case "fetchLibraryFile":
                POCFile file = ExtractResponse.extractLibraryFile(response.responseContent);
                if (file != null) {
                    DbHelper.writeFileDetail(context, file);
                }
                break;
            case "fetchLibraryFilesOutdated":
                POCFile[] files = ExtractResponse.extractLibraryFilesList(response.responseContent);
                if (files != null) {
                    DbHelper.writeFilesList(context, files);
                }
                break;
            case "favouriteLibFile":
                DbHelper.writeFavouriteFile(context, (LibraryFileResponse) response);
                break;
            case "sendContact":
                if (((ContactResponse) response).mContacts != null) {
                    DbHelper.writeContacts(context, ((ContactResponse) response).mContacts, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queues a failed action for BackGroundService unless this is its replay or the server
     * refused it with a message. Returns true when the action stands locally: it succeeded, or it
     * was queued now.
     */
    private static boolean keep(Context context, BasicResponse response, int type, int retryType, String roundsId) {
        // For example, a replayed thankRound returns false here even when it succeeds, and a
        // refusal with a message is neither queued nor written locally.
        if (type == REPLAY || (!response.success && !TextUtils.isEmpty(response.customErrorMessage))) {
            return false;
        }
        if (response.success) {
            return true;
        }
        try {
            // NetworkRetry holds one row per round and type, and the newer request replaces it.
            if (roundsId != null) {
                // For example, caseSolved on round "r1" failing twice leaves one row for r1 and
                // type 1, holding the newer request.
                context.getContentResolver().delete(Tables.NetworkRetry.CONTENT_URI, "rounds_id = ? AND type = ? ",
                        new String[]{roundsId, retryType + ""});
            }
            DbHelper.writeToRetry(context, response, retryType, roundsId);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // If the row can't be written the action is neither queued nor applied locally.
            return false;
        }
    }

    /**
     * A column of the signed-in account's row, or null when there is none.
     */
    private static String account(Context context, String column) {
        String value = null;
        // Only the first row is read.
        Cursor cursor = context.getContentResolver().query(Tables.Account.CONTENT_URI, new String[]{column}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }

    private static int count(Context context, Uri uri, String selection, String[] args) {
        int count = 0;
        // Every column is fetched just to count rows; only getCount is used.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * The image behind a content or file Uri string in Base64, or null when it can't be read, so
     * the request still goes out without it.
     */
    private static String image(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        try {
            // The content resolver opens both content and file URIs.
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            // The whole image is read into memory. NO_WRAP keeps line breaks out of the string
            // placed in the JSON body.
            return in == null ? null : Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * A JSON object from alternating keys and values. A null value leaves its key out.
     */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            // Arguments must come in key and value pairs; a trailing key with no value would read
            // past the end of the array.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // Thrown only for a non-finite number, and no field here is a double.
            e.printStackTrace();
        }
        return object;
    }
}
