/*
 * Builds Branch short links and sends share intents, taking their values from a plain holder of
 * share fields. generateUrl copies channel, feature and content fields into a
 * BranchShortLinkBuilder and returns the builder without building it, leaving the link request to
 * the caller. share sends the title and an already known URL through ACTION_SEND, with an optional
 * image stream and an optional target app.
 */
package com.rentavik.clinical.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import io.branch.referral.BranchShortLinkBuilder;

public class BranchIoUtils {


	public static BranchShortLinkBuilder generateUrl(Context context,
			BranchShareObject branchShareObject) {

		// Each parameter value comes straight from a public field, so any field the caller has not
		// set is passed as null.
		BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(
				context);

		shortUrlBuilder.setChannel(branchShareObject.mChannel);
		shortUrlBuilder.setFeature(branchShareObject.mFeature);

		shortUrlBuilder.setStage("1");

		shortUrlBuilder.addParameters("contentID",
				branchShareObject.mContentId);
		shortUrlBuilder.addParameters("contentType",
				branchShareObject.mContentType);
		shortUrlBuilder.addParameters("name", branchShareObject.mName);
		shortUrlBuilder.addParameters("profilePic",
				branchShareObject.mProfilePic);
		shortUrlBuilder.addParameters("title", branchShareObject.mTitle);
		shortUrlBuilder.addParameters("userID", branchShareObject.mUserId);
		shortUrlBuilder.addParameters("title", branchShareObject.mTitle);
		return shortUrlBuilder;
	}

	public static void share(Context context,BranchShareObject branchShareObject) {
		try {

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);

			// The text is the title, four spaces, then mUrl. A null field shows up as the word
			// "null".
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					branchShareObject.mTitle + "    "
							+ branchShareObject.mUrl);

			if (branchShareObject.mImageShareUrl == null) {
				sendIntent.setType("text/plain");

			} else {

				sendIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse(branchShareObject.mImageShareUrl));
				sendIntent.setType("image/*");
			}

			// The intent is pinned to mPackageName only when that app is installed. Otherwise the
			// NameNotFoundException is swallowed and the intent stays open to any app that can
			// handle it.
			if (branchShareObject.mPackageName != null) {
				try {
					ApplicationInfo info = context.getPackageManager()
							.getApplicationInfo(
									branchShareObject.mPackageName, 0);
					if (info != null) {
						sendIntent.setPackage(branchShareObject.mPackageName);
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}

			// Any failure, such as no app able to take the intent, is printed, and the share then
			// does nothing.
			context.startActivity(sendIntent);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Plain mutable holder read field by field by generateUrl and share. mUrl is the text that
	 * share sends; generateUrl does not fill it.
	 */
	public static class BranchShareObject {

		public String mChannel, mFeature, mContentId, mContentType, mTitle,
				mUrl;
		public String mName;
		public String mProfilePic, mUserId;
		public String mImageShareUrl;
		public String mPackageName;

	}
}
