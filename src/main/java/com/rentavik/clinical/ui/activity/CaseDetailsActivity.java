/*
 * Shows one case, chosen by the "case_id" launch extra, as a list whose header holds the author,
 * title, badge, body blocks, solve button and references, and whose footer shares the case. The
 * header loader queries the Rounds table for that id and binds the first row. If no row exists, it
 * shows a progress dialog and asks UIController.getChallenges for the case instead of binding.
 * When the row says the case is solved, a second loader fills the review list from the Question
 * table with the same id. Views must be looked up and mRoundId set before either loader starts,
 * which is the order onCreate keeps.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.assist.BadgeHelper;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.models.Badge;
import com.rentavik.clinical.models.User;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.ui.adapters.ReviewListAdapter;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.ui.viewholder.ReferenceViewHolder;
import com.rentavik.clinical.utils.BranchIoUtils;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.LetterTileProvider;
import com.rentavik.clinical.utils.Sounds;
import com.rentavik.clinical.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.branch.referral.BranchShortLinkBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseDetailsActivity extends BaseActivity {

	private static final String TAG = CaseDetailsActivity.class.getSimpleName();

	private int mWindowHeight;
	/**
	 * Screen width in pixels. Body images are sized to this minus 60, the two 30-pixel side
	 * margins, and the review adapter receives it too.
	 */
	private int mWindowWidth;
	private Toolbar mToolBar;

	private Button mSolveCaseButton;
	private ListView mListView;
	private Context mContext;
	private ReviewListAdapter mReviewListAdapter;
	private Fonts mFonts;
	private LinearLayout mDynamicAdditonOfViewLayout;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mCaseDisplayImageOptions;
	private DisplayImageOptions mProfileDisplayImageOption;
	private LetterTileProvider mLetterHelper;

	// Keeps the case body from being added again when the header loader delivers new data.
	private boolean mCaseBodyReptionBlocker = false;
	private TextView mUserNameTextView;
	private TextView mUserSpecialityTextView;
	private TextView mCaseTitleTextView;
	private View mUserProfileContainer;
	private ReferenceViewHolder mReferenceViewHolder;

	private ImageView mBadge;
	private ImageView mCaseShareOnWhatsApp;
    private ImageView mUserProfileImageView;

	/**
	 * Read from the "case_type" column. Only 0 builds the body views, and the value is passed on
	 * to the MCQ screen.
	 */
	private int mCaseType;
	/**
	 * Filled from the JSON "answer" column by the header loader and handed to the MCQ screen when
	 * the solve button is clicked.
	 */
	private ArrayList<String> mCaseSpeciality;
	/**
	 * Case id from the launch intent. Both loaders use it as the selection argument, so it must be
	 * set before either loader is created.
	 */
	private String mRoundId;
	private String mCaseTitle;
	/**
	 * The author fields stay null until the header loader binds a row, and the profile and share
	 * clicks read whatever they hold at that moment.
	 */
	private String mUserId;
	private String mUserProfilePic;
    private String mUserName;
    private String mUserProfession;
    private String mUserSpeciality;

	/**
	 * Each callback's hashCode serves as its loader id, so init, restart and destroy must all go
	 * through these same instances to reach the same loader.
	 */
	private ListViewHeaderCallback mListViewHeaderCallback = new ListViewHeaderCallback();
	private ReviewListCallback mReviewListCallback = new ReviewListCallback();

	/**
	 * Stores the id under "case_id", the key fetchDataAndPopulateToViews reads back.
	 */
	public static Intent getLaunchIntent(Context context, String case_id) {
		Intent intent = new Intent(context, CaseDetailsActivity.class);
		intent.putExtra("case_id", case_id);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_detail);
		mContext = this;

		mFonts = Fonts.getInstance(getApplicationContext());
		// Must run before the action bar setup and before fetchDataAndPopulateToViews, because
		// both use views looked up here.
		initializeVariables();

		settUpActionBar();

		fetchDataAndPopulateToViews(getIntent());

		mSolveCaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Logs the solve event and plays the sound only when it is enabled, then opens the
                // MCQ screen with the type, id and specialities taken from the bound row.
                GoogleAnalyticRounds.logEvent(mContext,"Case",mRoundId,"Solve");
                if(Sounds.getInstance().isSoundEnabled(getApplicationContext()))
                    Sounds.getInstance().playSolveCaseSound(getApplicationContext());
                Intent startMcqIntent = MCQquestionActivity.getLaunchIntent(mContext, mCaseType,mRoundId,mCaseSpeciality);
                startActivity(startMcqIntent);
                overridePendingTransition(R.anim.abc_grow_fade_in_from_bottom,R.anim.abc_shrink_fade_out_from_bottom);
			}
		});

        // Started after fetchDataAndPopulateToViews so that onCreateLoader sees the case id in its
        // selection.
        getSupportLoaderManager().initLoader(mListViewHeaderCallback.hashCode(), null, mListViewHeaderCallback);
        // The adapter starts with no cursor. Rows arrive only from the review loader, which is
        // started only for solved cases.
        mReviewListAdapter = new ReviewListAdapter(mContext, null, false, mWindowWidth);
        mListView.setAdapter(mReviewListAdapter);
        
        // Runs on the application's worker. It reads the counter and writes it back one higher, so
        // 4 becomes 5 on each opening.
        getRoundsApplication().postWork(new Runnable() {
            
            @Override
            public void run() {
                
                PreferenceGeneral preference = PreferenceGeneral.getInstance(mContext);
                int challengeDetailUsed = preference.getInt("challengedetailused", 0);
                preference.addPreference("challengedetailused", ++challengeDetailUsed);
                
            }
        });

	}

    private void settUpActionBar() {
        // Without a toolbar in the layout, no action bar is set up and the screen keeps no title
        // or back arrow.
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            setActionBarTitle(getResources().getString(R.string.challenge_action_bar_text), mToolBar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }
    }

	@Override
	protected void onStop() {
        super.onStop();
		// Frees the sound players whenever the screen stops being visible.
		Sounds.getInstance().releasePlayers();
	}

	@Override
	public void onDestroy() {
        // Both ids are destroyed, even for the review loader, which exists only after a solved row
        // was bound.
        getSupportLoaderManager().destroyLoader(mListViewHeaderCallback.hashCode());
        getSupportLoaderManager().destroyLoader(mReviewListCallback.hashCode());
		super.onDestroy();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reruns the Rounds query on every resume, so changes made elsewhere, such as the solved
        // flag, are bound again. The body blocker keeps the body views from being added twice.
        getSupportLoaderManager().restartLoader(mListViewHeaderCallback.hashCode(), null, mListViewHeaderCallback);
    }

    @Override
    public boolean isTransitionAnimationEnabled() {
        return true;
    }

    private void initializeVariables() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mWindowHeight = displayMetrics.heightPixels;
		mWindowWidth = displayMetrics.widthPixels;
		mToolBar = findViewById(R.id.tool_bar);

		mListView = findViewById(R.id.case_details_list);

		LayoutInflater layoutInflater = getLayoutInflater();

		ViewGroup header = (ViewGroup) layoutInflater.inflate(R.layout.case_detail_header, mListView, false);
		// The header is not selectable. Header and footer are both added here, before onCreate
		// sets the adapter.
		mListView.addHeaderView(header, null, false);

		ViewGroup footer = (ViewGroup) layoutInflater.inflate(R.layout.review_list_footer, mListView, false);
		mListView.addFooterView(footer);

		mCaseShareOnWhatsApp = footer.findViewById(R.id.case_share_whats_app);

		mLetterHelper = LetterTileProvider.getInstance(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.img_size_user));
		// Builds the share object from the case and author fields as they are at click time, with
		// the case title followed by the share text as its title.
		mCaseShareOnWhatsApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                GoogleAnalyticRounds.logEvent(mContext,"Case",mRoundId,"WhatsAppShare");

				String title = mCaseTitle + mContext.getResources().getString(R.string.branch_io_share_text);

                final ProgressDialog progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("Initiating WhatsApp, please wait");
                progressDialog.show();

                final BranchIoUtils.BranchShareObject branchShareObject = new BranchIoUtils.BranchShareObject();
                branchShareObject.mChannel = "WhatsApp";
                branchShareObject.mPackageName = "com.whatsapp";
                branchShareObject.mFeature = "Share";
                branchShareObject.mContentId = mRoundId;
                branchShareObject.mContentType = "case";
                branchShareObject.mUserId = mUserId;
                branchShareObject.mName = mUserName;
                branchShareObject.mProfilePic = mUserProfilePic;
                branchShareObject.mTitle = title;

                // getShortUrl waits for Branch's link service, so it runs on the application's
                // worker, as on the share screen. When it returns null, a fixed fallback URL is
                // shared instead.
                getRoundsApplication().postWork(new Runnable() {
                    @Override
                    public void run() {
                        BranchShortLinkBuilder branchShortLinkBuilder = BranchIoUtils.generateUrl(mContext, branchShareObject);
                        String myUrl = branchShortLinkBuilder.getShortUrl();
                        if(myUrl == null)
                            myUrl = "http://links.example/share.html?";
                        branchShareObject.mUrl = myUrl;

                        // The dialog stays up while the link is being built and closes before the
                        // share opens.
                        try{
                            progressDialog.dismiss();
                        } catch (Exception e) {}

                        BranchIoUtils.share(mContext, branchShareObject);
                    }
                });
			}
		});

		// The second argument is passed through unchanged to ReferenceViewHolder.
		mReferenceViewHolder = new ReferenceViewHolder(header.findViewById(R.id.container_reference), true);
		mSolveCaseButton = header.findViewById(R.id.case_detail_solveCaseButton);

		mCaseTitleTextView = header.findViewById(R.id.case_detail_case_title);
		DailyroundUtils.setPtSansFont(mCaseTitleTextView, getApplicationContext());
		mUserNameTextView = header.findViewById(R.id.case_detail_user_name);
		mUserSpecialityTextView = header.findViewById(R.id.case_detail_user_speciality);

		// The profile image and the badge both sit inside the container_user_image view of the
		// header.
		mUserProfileImageView = header.findViewById(R.id.container_user_image).findViewById(R.id.user_image);

		mBadge = header.findViewById(R.id.container_user_image).findViewById(R.id.user_badge);
		mUserProfileContainer = header.findViewById(R.id.container_one);
		mDynamicAdditonOfViewLayout = header.findViewById(R.id.case_detail_add_dynamic_view_layout);

        // Body images are cached in memory and on disk. Profile pictures also fall back to the
        // avatar drawable when the URI is empty or loading fails.
        mCaseDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        mProfileDisplayImageOption = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_avatar).showImageOnFail(R.drawable.icon_avatar).cacheInMemory(true).cacheOnDisk(true).build();

		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

	}

	private void fetchDataAndPopulateToViews(Intent intent) {

		// Sets the id every query and event below depends on. Without the extra it stays null.
		mRoundId = intent.getStringExtra("case_id");

        GoogleAnalyticRounds.logEvent(mContext,"Case",mRoundId,"DetailView");

		// Clicking the author area opens their public profile with the fields last bound by the
		// header loader.
		mUserProfileContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPublicProfileActivity();
			}
		});


	}

	/**
	 * Passes the name, profession, speciality and picture along with the id, so the profile screen
	 * has them to show.
	 */
	private void startPublicProfileActivity(){
        Intent intent = PublicProfileActivity.getLaunchIntent(mContext, mUserId);
        intent.putExtra("user_name",mUserName);
        intent.putExtra("user_profession",mUserProfession);
        intent.putExtra("user_speciality",mUserSpeciality);
        intent.putExtra("user_image",mUserProfilePic);
        mContext.startActivity(intent);
	}

	public void showBadge(String value) {
		// Double quotes are removed before BadgeHelper.extract parses the ids, and a null value is
		// passed as it is.
		int[] badgeIds = BadgeHelper.extract(value!=null?value.replace("\"",""):value);
		// No ids hides the badge. Otherwise each id is bound in turn.
		if (badgeIds == null || badgeIds.length==0) {
			 mBadge.setVisibility(View.GONE);
		} else {
			// Only a top-editor id shows the badge. Other ids leave its visibility as it was.
			for (int id : badgeIds) {
				bindBadge(BadgeHelper.getBadge(id));
			}
		}
	}

	private void bindBadge(Badge badge){
		if(badge.id==Badge.BADGE_TOP_EDITOR){
			mBadge.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads reviews for the current case from the Question table. The header loader starts it only
	 * once the row is marked solved.
	 */
	private class ReviewListCallback implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(mContext, Tables.Question.CONTENT_URI, null, "rounds_id = ? ", new String[] { mRoundId }, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (data != null) {
				// The share dialog is shown after every delivery that has at least one row.
				mReviewListAdapter.changeCursor(data);
				if(data.getCount() > 0)
                    DialogHelper.showShareDialog(mContext);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Removes the cursor from the adapter so it keeps no cursor the loader has released.
			mReviewListAdapter.changeCursor(null);
		}
	}

	private class ListViewHeaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

		/**
		 * Created on the first empty delivery and reused by later ones, so only one dialog
		 * instance exists per callback.
		 */
		ProgressDialog progressDialog;
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(mContext, Tables.Rounds.CONTENT_URI, null, "rounds_id=?", new String[] { mRoundId }, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

			try{

				// A missing row means the case is not stored locally. It is requested from the
				// server with type 2, the case id and doNotConsider set, and nothing is bound for
				// this delivery.
				if(cursor==null || cursor.getCount()==0){
					if(progressDialog == null){
						progressDialog = new ProgressDialog(mContext);
						progressDialog.setMessage(getResources().getString(R.string.normal_loading_message));
					}
					progressDialog.show();
					RoundsResponse roundsResponse = new RoundsResponse();
					roundsResponse.mType=2;
					roundsResponse.mRoundId = mRoundId;
					roundsResponse.doNotConsider=true;

					UIController.getChallenges(mContext, roundsResponse, new IResultListener<RoundsResponse>() {
						@Override
						public void onResult(RoundsResponse result) {
							// Cancels the dialog when the request ends. Only a failed result shows
							// a toast with the error message.
							try {
								if(progressDialog.isShowing())
									progressDialog.cancel();
							} catch (Exception e){}
							if(!result.success)
							{
								Toast.makeText(mContext, result.getCustomErrorMessage(mContext), Toast.LENGTH_SHORT).show();
							}
							return;
						}
					});
					return;
				}

				// Only the first row is bound, since the query selects a single case id.
				if (cursor.moveToFirst()) {

					mUserId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                    mUserName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
					mUserProfession = cursor.getString(cursor.getColumnIndexOrThrow("user_profession"));
					mUserSpeciality = cursor.getString(cursor.getColumnIndexOrThrow("user_speciality"));
					mUserProfilePic = cursor.getString(cursor.getColumnIndexOrThrow("profile_pic"));
					mCaseType = cursor.getInt(cursor.getColumnIndexOrThrow("case_type"));

					// The "answer" column holds a JSON array of strings. It becomes the speciality
					// list passed to the MCQ screen. One that is not valid JSON leaves the list
					// empty, and the rest of the page is still bound.
					mCaseSpeciality = new ArrayList<>();
					try {
						// For example, the value ["Cardiology","ENT"] gives a two-item list.
						JSONArray caseSpeciality = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("answer")));
						for(int i=0;i<caseSpeciality.length();i++)
							mCaseSpeciality.add(caseSpeciality.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mCaseTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					mCaseTitleTextView.setText(mCaseTitle);
					mUserNameTextView.setText(mUserName);

                    showBadge(cursor.getString(cursor.getColumnIndexOrThrow("user_badge")));

					// The speciality line combines the speciality and profession columns through
					// User.getDisplaySpeciality.
					mUserSpecialityTextView.setText(User.getDisplaySpeciality(cursor, cursor.getColumnIndexOrThrow("user_speciality"), cursor.getColumnIndexOrThrow("user_profession")));

					// A null or blank picture URL shows a letter tile made from the author's name.
					if (mUserProfilePic != null && mUserProfilePic.trim().length() != 0)
                        mImageLoader.displayImage(mUserProfilePic, mUserProfileImageView, mProfileDisplayImageOption);
					else
                        mUserProfileImageView.setImageBitmap (mLetterHelper.getBitmap(mUserName));

					// The blocker is set only after type-0 body views are added, so later
					// deliveries from restarts skip rebuilding them.
					if (mCaseBodyReptionBlocker == false) {
						if (mCaseType == 0) {

							int textColorPrimary = getResources().getColor(R.color.text_secondary);
							// A body that is not valid JSON adds no views, and the solve button and
							// the references below are still bound.
							JSONArray bodyArray;
							try {
								bodyArray = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("body")));
							} catch (JSONException e) {
								e.printStackTrace();
								bodyArray = new JSONArray();
							}

							LinearLayout.LayoutParams layoutParams;
							for (int i = 0; i < bodyArray.length(); i++) {
								layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								// The 30-pixel margins on each side match the 60 subtracted from
								// the screen width for images.
								layoutParams.setMargins(30, 0, 30, 0);
								final JSONObject bodyJson = bodyArray.getJSONObject(i);
								// An element may carry "html", "img" or both. When both are
								// present, text is added above the image.
								if(!bodyJson.isNull("html")) {
									final String htmlBody = bodyJson.getString("html");
									final TextView caseDetailsTextView = new TextView(mContext);
									caseDetailsTextView.setLayoutParams(layoutParams);
									caseDetailsTextView.setTextColor(textColorPrimary);
									caseDetailsTextView.setLineSpacing(0f, 1.3f);
									caseDetailsTextView.setTextSize(15);
									caseDetailsTextView.setTypeface(mFonts.getSecondary());
									mDynamicAdditonOfViewLayout.addView(caseDetailsTextView);
									// The HTML is converted to styled text, with trailing
									// whitespace trimmed so no blank gap is left below the block.
									caseDetailsTextView.setText(StringUtils.trimTrailingWhitespace(Html.fromHtml(htmlBody)));
								}
								if(!bodyJson.isNull("img")) {
									final ImageView caseaddedImage = new ImageView(mContext);
									caseaddedImage.setLayoutParams(layoutParams);

									final String imageUrl = bodyJson.getString("img");

									// A missing theight or twidth reads as 0, so the image still
									// shows and the rest of the body, the solve button and the
									// references below are still bound.
									int thumbnailHeight = bodyJson.optInt("theight");
									int thumbnailWidth = bodyJson.optInt("twidth");

									// The image takes the screen width minus the margins, and its
									// height keeps the thumbnail's ratio. For example, width 1080
									// gives 1020, and theight 300 with twidth 600 gives 300 * 1020
									// / 600 = 510. Without a positive twidth, the height stays
									// 400.
									int cWidth = mWindowWidth - 60;
									int cHeight = 400;
									if (thumbnailWidth > 0) {
										try {
											cHeight = thumbnailHeight * cWidth / thumbnailWidth;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									caseaddedImage.getLayoutParams().height = cHeight;
									caseaddedImage.getLayoutParams().width = cWidth;
									mDynamicAdditonOfViewLayout.addView(caseaddedImage);

                                    mImageLoader.displayImage(imageUrl, caseaddedImage, mCaseDisplayImageOptions);

									caseaddedImage.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The tapped image opens full screen, with its URL
											// passed as "image_path".
											Intent fullScreenImageIntent = new Intent(mContext, FullScreenImageActivity.class);
											fullScreenImageIntent.putExtra("image_path", imageUrl);
											startActivity(fullScreenImageIntent);
										}
									});
								}
							}
							mCaseBodyReptionBlocker = true;
						}
					}

					// A solved case hides the button and starts the review loader. A later
					// initLoader call with the same id reuses the existing loader instead of
					// creating another.
					boolean isSolved = cursor.getInt(cursor.getColumnIndexOrThrow("is_solved"))==1;

					// hide/show solve button
					mSolveCaseButton.setVisibility(isSolved ? View.GONE : View.VISIBLE);
					if (isSolved)
                        getSupportLoaderManager().initLoader(mReviewListCallback.hashCode(), null, mReviewListCallback);

					// References are HTML. Null or whitespace-only text hides the reference
					// section, and anything else is shown as formatted text.
					String references = cursor.getString(cursor.getColumnIndexOrThrow("rounds_ref"));

					if (references != null) {
						if (references.trim().length() <= 0) {
							mReferenceViewHolder.setVisibility(View.GONE);
						} else {
							mReferenceViewHolder.setVisibility(View.VISIBLE);
							mReferenceViewHolder.reference_text.setText(Html.fromHtml(references));
						}
					} else {
						mReferenceViewHolder.setVisibility(View.GONE);
					}
				}

			}catch (JSONException exception)
			{
				// JSON errors raised while reading body elements reach here and are only logged.
				exception.printStackTrace();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}

}
