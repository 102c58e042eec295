/*
 * Carries one request's inputs and its outcome between the request code and its callers: callers
 * fill the id and paging fields, and after the call success, responseCode and customErrorMessage
 * hold the result. It is Serializable and the retry queue stores such objects as blobs, so with
 * the default computed version id, adding or removing fields makes blobs stored earlier fail to
 * deserialize.
 */
package com.rentavik.clinical.server.response;

import android.content.Context;

import com.rentavik.clinical.R;

import java.io.Serializable;

public class BasicResponse implements Serializable {
	public boolean success;

	public int responseCode;

	public String responseContent;

	public String customErrorMessage = null;

	public String mRoundId = null;

	public int mSkip = 0;

	public boolean mFlushData = false;

	public boolean mResetNotificationCount = false;

	public boolean mLoadMoreLibFiles = false;

	public long mLastUpdated = -1;

	public boolean mGetMoreData = false;

	public boolean isAddedingEvent;

	public int mType;

	public String mEventId;

	public static final int OKAY = 200;
	public static final int CREATED = 201;
	public static final int ACCEPTED = 202;

	public static final int BAD_REQUEST = 400;
	public static final int FORBIDDEN = 403;
	public static final int TOKEN_EXPIRED = 412;
	public static final int NOT_FOUND = 404;
	public static final int DUPLICATE_ENTRY = 409;
	public static final int REQUEST_TIMEOUT = 408;
	public static final int THROTTLED = 503;
	public static final int INTERNAL_SERVER_ERROR = 500;
	/**
	 * IO_EXE, JSON_EXE and NO_RESULTS lie above the HTTP status range, so they cannot clash with a
	 * server status.
	 */
	public static final int IO_EXE = 1001;
	public static final int JSON_EXE = 1003;
	public static final int NO_RESULTS = 1004;

	public String mToken;

	public String mUserId;

	public String mSinceId;

	public String mMaxId;

	public String mEmail;

	public String mFileId;

	public String mSessionId;

	public int customErrorCode;

	public boolean mIsFav;

	public String mCommentId;

	public String tagID;

	/**
	 * Maps responseCode to a user message; only OKAY passes customErrorMessage through, and that
	 * may be null. Codes with no case, such as 412 (TOKEN_EXPIRED), 1003 or 201, return "Unknown
	 * error".
	 */
	public String getCustomErrorMessage(Context context) {
		switch (responseCode) {
			case OKAY:
				return customErrorMessage;
			case IO_EXE:
				return context.getString(R.string.please_check_internet_settings);
			case BAD_REQUEST:
				return context.getString(R.string.bad_request);
			case INTERNAL_SERVER_ERROR:
				return context.getString(R.string.default_error);
			case DUPLICATE_ENTRY:
				return context.getString(R.string.duplicate_entry);
			case THROTTLED:
				return context.getString(R.string.throttled);
			case NO_RESULTS:
				return "No result found";
			case FORBIDDEN:
				return context.getString(R.string.auto_logout_message);
			case REQUEST_TIMEOUT:
				return context.getString(R.string.io_error);
			case NOT_FOUND:
				return context.getString(R.string.not_implemented);
			default:
				return "Unknown error";
		}
	}
}
