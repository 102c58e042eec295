/*
 * BasicResponse for profile data, replayed from the retry queue for type 6 rows. Its status
 * constants reuse values from BasicResponse: 409 equals DUPLICATE_ENTRY and 412 equals
 * TOKEN_EXPIRED, so getCustomErrorMessage handles them under those codes, and 405 falls to
 * "Unknown error".
 */
package com.rentavik.clinical.server.response;

import java.util.ArrayList;

public class SignupResponse extends BasicResponse {

	public static final int EMAIL_ALREADY_REGISTERED = 405;
	public static final int EMAIL_ALREADY_REGISTERED_WHILE_SIGNUP = 409;
	public static final int EMAIL_NOT_AVAILABLE = 412;

	public String mFirstName;

	public String mLastName;

	public String mPassword;

	public String mDegree;

	public String mAboutMe;

	public String mAffiliation;

	public String mSpeciality;

	public String mFacebookToken;

	public String mProfession;

	public String mProfileUrl;

	public ArrayList<String> mTopicIds = new ArrayList<>();

	public String mGcmDeviceId;

	public String mDoctorId;
}
