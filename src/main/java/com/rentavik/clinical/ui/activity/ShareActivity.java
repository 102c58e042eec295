/*
 * Offers two actions on one screen: the rating bar opens the rate-us flow and the WhatsApp image
 * starts an app invite, and each logs a Google Analytics event first. onCreate must call
 * intializeValues before settUpActionBar and before attaching the listeners, because that method
 * fills the toolbar, bar and image fields they use. The share reads the first account row (user
 * id, name, profile picture) inside getRoundsApplication().postWork. It builds a
 * BranchIoUtils.BranchShareObject from that row and hands it to BranchIoUtils.share. A separate
 * confirm dialog leads to a Facebook link share through ShareDialog.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.utils.BranchIoUtils;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;

import io.branch.referral.BranchShortLinkBuilder;

public class ShareActivity extends BaseActivity {
	private ImageView mWhatAppShareImageView;
	private RatingBar mRateUsLayout;
	private Toolbar mToolBar;
	/**
	 * Created in shareOnFacebook and used only for that share.
	 */
	private ShareDialog mShareDialog;
	private TextView mGoodDcotorsAreGoodTeachers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		intializeValues();
		settUpActionBar();
		// onTouch runs for each event of a gesture (down, move, up), so only the down acts, once
		// per tap or drag; returning false leaves every event to the bar's own handling.
		mRateUsLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
					return false;
				GoogleAnalyticRounds.logEvent(ShareActivity.this,"AppShare","Rate Us","Rate Us");
				DailyroundUtils.rateUs(ShareActivity.this);
				return false;
			}
		});
		// Same touch rule as above: one share per tap.
		mWhatAppShareImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
					return false;
				GoogleAnalyticRounds.logEvent(ShareActivity.this,"AppShare","Share","WhatsApp Share");
				// Shown before the work is posted and dismissed inside it once a URL is ready;
				// when there is no account row, no share is made.
				final ProgressDialog progressDialog = new ProgressDialog(ShareActivity.this);

				progressDialog.setMessage(getResources().getString(R.string.initiate_whats_app_text));
				progressDialog.show();
				getRoundsApplication().postWork(new Runnable() {
					@Override
					public void run() {
						try {
							// Any failure here, including a null cursor or a column missing for
							// getColumnIndexOrThrow, lands in the outer catch and is only printed.
							Cursor localUsercursor = getContentResolver().query(Tables.Account.CONTENT_URI, null, null, null, null);
							if (localUsercursor.moveToFirst()) {
								String localUserId = localUsercursor.getString(localUsercursor.getColumnIndexOrThrow("user_id"));
								// A null first or last name concatenates as the text "null", e.g.
								// "Ann null".
								String localUserName = localUsercursor.getString(localUsercursor.getColumnIndexOrThrow("fname"))+" "+
															localUsercursor.getString(localUsercursor.getColumnIndexOrThrow("lname"));
								String localUserProfilePic = localUsercursor.getString(localUsercursor.getColumnIndexOrThrow("profile_pic"));
								localUsercursor.close();

								BranchIoUtils.BranchShareObject branchShareObject = new BranchIoUtils.BranchShareObject();
								branchShareObject.mChannel = "WhatsApp";
								branchShareObject.mPackageName = "com.whatsapp";
								branchShareObject.mFeature = "Invite";
								branchShareObject.mContentType = "case";
								branchShareObject.mUserId = localUserId;
								branchShareObject.mName = localUserName;
								branchShareObject.mProfilePic = localUserProfilePic;
								branchShareObject.mTitle = getResources().getString(R.string.whats_app_share_text_from_share_screen);

								// The short URL comes from the builder returned by generateUrl; a
								// null result falls back to the fixed share page URL below.
								BranchShortLinkBuilder branchShortLinkBuilder = BranchIoUtils.generateUrl(mContext, branchShareObject);
								String myUrl = branchShortLinkBuilder.getShortUrl();
								// if no short url was generated, fall back to a static site url
								if (myUrl == null) {
									myUrl = "http://share.example/share.html?";
								}
								branchShareObject.mUrl = myUrl;

								try {
									// Any exception from dismissing is swallowed so the share
									// still proceeds.
									progressDialog.dismiss();
								} catch (Exception e) {
								}
								// The title and URL set above are overwritten here, so
								// BranchIoUtils.share receives the share_msg text and the Play
								// Store page for this app's own package, the details?id= query
								// followed by getPackageName().
								String url = "https://play.google.com/store/apps/details?id="
										+ mContext.getPackageName();
								String msg = mContext.getString(R.string.share_msg);
								branchShareObject.mTitle = msg;
								branchShareObject.mUrl = url;
								BranchIoUtils.share(mContext, branchShareObject);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				return false;
			}
		});
	}

	/**
	 * Does nothing when the layout has no tool_bar view; otherwise it installs the toolbar and
	 * shows a back arrow drawn with ic_action_back.
	 */
	private void settUpActionBar(){
		if (mToolBar != null) {
			setSupportActionBar(mToolBar);
			setActionBarTitle(getResources().getString(R.string.share_activity_action_bar_text),mToolBar);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

		}
	}

	private void intializeValues(){
		mToolBar = findViewById(R.id.tool_bar);
		mWhatAppShareImageView = findViewById(R.id.whatapp_share_layout);
		mRateUsLayout = findViewById(R.id.rating_bar_layout);
		mGoodDcotorsAreGoodTeachers = findViewById(R.id.good_doctors_are_good_teachers);
		// The tagline view is looked up just above, so the font can only be applied after that
		// lookup.
		DailyroundUtils.setPtSansFont(mGoodDcotorsAreGoodTeachers,this);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		// Every item is reported as handled by returning true; only the home (up) item closes the
		// screen.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Asks for confirmation first: only OK logs the FacebookShare event and opens the share, and
	 * Cancel just dismisses.
	 */
	private void dialogForFacebookShare(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
		builder.setTitle(getResources().getString(R.string.share_app_on_fb_text));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GoogleAnalyticRounds.logEvent(ShareActivity.this,"AppShare","Share","FacebookShare");
				shareOnFacebook();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	private void shareOnFacebook(){
		mShareDialog = new ShareDialog(ShareActivity.this);
		// The link content uses a fixed content URL with the daily_rounds_text title and the
		// clinical_case_text description.
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentTitle(getResources().getString(R.string.daily_rounds_text))
				.setContentDescription(
						getResources().getString(R.string.clinical_case_text))
				.setContentUrl(Uri.parse("https://bnc.lt/m/SiY6CNLtgl"))
				.build();
		mShareDialog.show(linkContent);
	}

}
