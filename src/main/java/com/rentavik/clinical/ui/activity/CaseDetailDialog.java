/*
 * Shows one case in a dialog. The constructor inflates the layout, builds image options and wires
 * the close and profile-tap listeners. It then queries the rounds content provider on a background
 * thread for the row whose rounds_id equals caseId. onPostExecute fills in the title, author name,
 * speciality and avatar. It then walks the JSON "body" array, adding a TextView for each "html"
 * entry and a tappable ImageView for each "img" entry; tapping an image opens
 * FullScreenImageActivity. The author fields saved from the cursor feed
 * startPublicProfileActivity, so a profile tap before the query returns passes null values.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatDialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseDetailDialog extends AppCompatDialog {

    private TextView mCaseTitleTextView;
    private TextView mUserNameTextView;
    private TextView mUserSpecialityTextView;
    private ImageView mUserProfileImageView;
    /**
     * Container that receives the text and image views generated from the case body, in array
     * order.
     */
    private LinearLayout mDynamicAdditonOfViewLayout;
    private LinearLayout mUserProfileContainer;
    private ImageView mCloseImageView;
    private Fonts mFonts;
    private Context context;

    private String mCaseId;
    private String mUserId;
    private String mUserName;
    private String mUserProfession;
    private String mUserSpeciality;
    private String mUserProfilePic;
    private String mCaseSpeciality;
    /**
     * Set true once the body has been rendered; while true, the body block is skipped so its views
     * are not appended a second time.
     */
    private boolean mCaseBodyReptionBlocker = false;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mCaseDisplayImageOptions;
    private DisplayImageOptions mProfileDisplayImageOption;

    /**
     * caseId is matched against the rounds_id column of the rounds table.
     */
    public CaseDetailDialog(Context context, String caseId) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
        setContentView(R.layout.dialog_case_detail);

        // Tapping outside the dialog dismisses it, as does the close button wired in
        // initListeners.
        setCanceledOnTouchOutside(true);

        this.context = context;
        mFonts = Fonts.getInstance(context);
        mCaseId = caseId;

        mCloseImageView = findViewById(R.id.closeButton);
        mCaseTitleTextView = findViewById(R.id.case_detail_case_title);
        mCaseTitleTextView.setTypeface(mFonts.getPrimaryBold());
        mUserNameTextView = findViewById(R.id.case_detail_user_name);
        mUserSpecialityTextView = findViewById(R.id.case_detail_user_speciality);
        mUserProfileImageView = findViewById(R.id.case_detail_user_profile_pic);
        mUserProfileContainer = findViewById(R.id.sub_container_one);
        mDynamicAdditonOfViewLayout = findViewById(R.id.case_detail_add_dynamic_view_layout);


        // Case body images are cached in memory and on disk, with no placeholder for empty or
        // failed loads.
        mCaseDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Profile pictures fall back to the avatar icon when the URI is empty or loading fails,
        // and are drawn with corners rounded to the round_corner_image dimension.
        mProfileDisplayImageOption = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_avatar)
                .showImageOnFail(R.drawable.icon_avatar)
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.round_corner_image)))
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        //initializing Image loader & adding Configuration
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(context));

        initListeners();

        // The query runs off the main thread; onPostExecute runs on the main thread, so all view
        // binding and the cursor close happen there.
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... params) {
                // The selection is parameterised with caseId, and the null projection returns
                // every column.
                return context.getContentResolver().query(Tables.Rounds.CONTENT_URI, null, "rounds_id=?", new String[]{mCaseId}, null);
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                // With no matching row, the dialog keeps the layout's default contents and the
                // author fields stay null.
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        int colorCode = context.getResources().getColor(R.color.text_secondary);
                        // The author fields are kept in members so that a later profile tap can
                        // pass them to PublicProfileActivity.
                        mUserId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                        mUserName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
                        mUserProfession = cursor.getString(cursor.getColumnIndexOrThrow("user_profession"));
                        mUserSpeciality = cursor.getString(cursor.getColumnIndexOrThrow("user_speciality"));
                        mUserProfilePic = cursor.getString(cursor.getColumnIndexOrThrow("profile_pic"));
                        mCaseSpeciality = cursor.getString(cursor.getColumnIndexOrThrow("answer"));
                        // The "answer" column holds a JSON array, and its first element becomes
                        // the case speciality; an empty array gives "". A malformed array throws
                        // JSONException, which skips all the binding below.
                        JSONArray specialityArray = new JSONArray(mCaseSpeciality);
                        mCaseSpeciality = specialityArray.optString(0);
                        mCaseTitleTextView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                        mUserNameTextView.setText(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
                        mUserSpecialityTextView.setText(cursor.getString(cursor.getColumnIndexOrThrow("user_speciality")));
                        mImageLoader.displayImage(cursor.getString(cursor.getColumnIndexOrThrow("profile_pic")), mUserProfileImageView, mProfileDisplayImageOption);
                        if (!mCaseBodyReptionBlocker) {
                            JSONArray caseJsonArray = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("body")));

                            // Each element is an object that may carry "html", "img", or both.
                            // When both are present, the text view is added before the image view.
                            // isNull is true for a missing key as well as a JSON null, so either
                            // case skips that view.
                            for (int count = 0; count < caseJsonArray.length(); count++) {
                                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                // setMargins takes pixels, so the 30-pixel side margins are not
                                // scaled by screen density.
                                layoutparams.setMargins(30, 0, 30, 0);
                                JSONObject jsonObject = caseJsonArray.getJSONObject(count);
                                if (!jsonObject.isNull("html")) {
                                    String htmlBody = jsonObject.getString("html");
                                    TextView caseDetailsTextView = new TextView(context);
                                    caseDetailsTextView.setLayoutParams(layoutparams);
                                    caseDetailsTextView.setTextColor(colorCode);
                                    caseDetailsTextView.setLineSpacing(0, 1.3f);
                                    // The single-argument setTextSize interprets 15 as scaled
                                    // pixels (sp).
                                    caseDetailsTextView.setTextSize(15);

                                    caseDetailsTextView.setTypeface(mFonts.getSecondary());
                                    mDynamicAdditonOfViewLayout.addView(caseDetailsTextView);
                                    // Html.fromHtml turns the markup into styled text before it is
                                    // trimmed and shown.
                                    caseDetailsTextView.setText(StringUtils.trimTrailingWhitespace(Html.fromHtml(htmlBody)));
                                }
                                if (!jsonObject.isNull("img")) {
                                    final ImageView caseaddedImage = new ImageView(context);
                                    caseaddedImage.setLayoutParams(layoutparams);
                                    mDynamicAdditonOfViewLayout.addView(caseaddedImage);
                                    // imageUrl is final so the click listener can capture it and
                                    // pass it as the "image_path" extra.
                                    final String imageUrl = jsonObject.getString("img");
                                    mImageLoader.displayImage(imageUrl, caseaddedImage, mCaseDisplayImageOptions);
                                    caseaddedImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent fullScreenImageIntent = new Intent(context, FullScreenImageActivity.class);
                                            fullScreenImageIntent.putExtra("image_path", imageUrl);
                                            context.startActivity(fullScreenImageIntent);
                                        }
                                    });
                                }
                            }
                            mCaseBodyReptionBlocker = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The cursor is closed whether or not a row was found and whether or not JSON
                // parsing failed.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }.execute();
    }

    private void initListeners() {

        mUserProfileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the author block opens that author's public profile.
                startPublicProfileActivity();
            }
        });

        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void startPublicProfileActivity() {
        // The launch intent is built from the user id loaded in onPostExecute, and the extras
        // carry the cached name, profession, speciality and picture URL.
        Intent intent = PublicProfileActivity.getLaunchIntent(context, mUserId);
        intent.putExtra("user_name", mUserName);
        intent.putExtra("user_profession", mUserProfession);
        intent.putExtra("user_speciality", mUserSpeciality);
        intent.putExtra("user_image", mUserProfilePic);
        context.startActivity(intent);
    }
}
