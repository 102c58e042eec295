/*
 * Collects first name, last name, email, password and an optional profile photo, checks them, and
 * registers the user through UIController.signUp. initializeVariables finds the views and creates
 * the image picker, whose callback shows the chosen photo and sets mIsProfileImageUploadedByUser.
 * onActivityResult forwards camera and gallery results to that picker. A tap on the sign-up button
 * runs getSignupDataAndAct, which validates the fields, encodes the photo as Base64 and calls
 * signUp when the network is available. Success moves on to ProfessionSelectionActivity flagged
 * with EXTRA_PARAM_IS_FROM_SIGN_UP, an already-registered email leads to LoginActivity, and back
 * press returns to OnBoardingActivity.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.assist.ImagePickHelper;
import com.rentavik.clinical.assist.ImagePickHelperOld;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.SignupResponse;
import com.rentavik.clinical.ui.customviews.ButtonRectangle;
import com.rentavik.clinical.ui.customviews.METValidator;
import com.rentavik.clinical.ui.customviews.MaterialDialog;
import com.rentavik.clinical.ui.customviews.MaterialEditText;
import com.rentavik.clinical.ui.customviews.SnackBar;
import com.rentavik.clinical.utils.BitmapUtils;
import com.rentavik.clinical.utils.ConnectivityUtils;
import com.rentavik.clinical.utils.DailyroundUtils;

public class SignupActivity extends BaseActivity {
    private static final String TAG = SignupActivity.class.getSimpleName();
    private Toolbar mToolBar;
    private MaterialEditText mFirstName;
    private MaterialEditText mLastName;
    private MaterialEditText mEmail;
    private MaterialEditText mPassword;
    private ButtonRectangle mSignupButton;
    private TextView mTerms;
    private ImagePickHelper mImgPickHelper;
    private ImageView mProfileImage;
    /**
     * Set only by the picker callback; while it is false no image is sent, so the layout's
     * placeholder picture is never encoded.
     */
    private boolean mIsProfileImageUploadedByUser = false;
    /**
     * Boolean extra set to true when this screen opens ProfessionSelectionActivity after a
     * successful sign-up.
     */
    public static final String EXTRA_PARAM_IS_FROM_SIGN_UP = "is_sign_up";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Runs first because the validator and listeners below use the views it assigns.
        initializeVariables();

        // The email field gets a pattern check, which is evaluated when mEmail.validate() runs in
        // getSignupDataAndAct.
        mEmail.addValidator(new METValidator(getResources().getString(R.string.email_invalid_message)){

            @Override
            public boolean isValid(@NonNull CharSequence charSequence, boolean isEmpty) {
                return DailyroundUtils.EMAIL_ADDRESS_PATTERN.matcher(charSequence.toString()).matches();
            }
        });

        setActionBarTitle(getResources().getString(R.string.app_name),mToolBar);
        setSupportActionBar(mToolBar);
        setOnClickListeners();



    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    private void initializeVariables() {
        // The picker is built before the views are found; this works because the callback reads
        // mProfileImage only when an image arrives later.
        mImgPickHelper = new ImagePickHelperOld(mContext, null, true, new ImagePickHelper.ImagePickListener() {
            @Override
            public void onPicked(Bitmap image, Uri uri, int orientation) {

                // A small padding frames the chosen photo; a null bitmap falls back to loading the
                // URI, and the flag is set in either case.
                mProfileImage.setPadding(2, 2, 2, 2);
                mIsProfileImageUploadedByUser =true;
                if (image != null) {
                    mProfileImage.setImageBitmap (image);
                } else {
                    mProfileImage.setImageURI (uri);
                }

            }
        });

        mToolBar = findViewById(R.id.tool_bar);
        mFirstName = findViewById(R.id.sign_up_first_name_edit_text);
        mLastName = findViewById(R.id.sign_up_last_name_edit_text);
        mEmail = findViewById(R.id.sign_up_email_edit_text);
        mPassword = findViewById(R.id.sign_up_password_edit_text);
        mSignupButton = findViewById(R.id.sign_up_accept_button);
        mTerms = findViewById(R.id.sign_up_terms_text_view);
        mProfileImage = findViewById(R.id.sign_up_profile_image);
        // Needs mTerms, so it must stay after the view lookups.
        setTermsConditionsSpannable();

    }
    private void setOnClickListeners() {

        mSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSignupDataAndAct();
            }
        });

        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickDialog();
            }
        });
    }
    private void showPickDialog(){
        final MaterialDialog cDialog = new MaterialDialog(this);
        cDialog.setTitle("Profile Picture");
        cDialog.setMessage("Choose Profile Image from");

        cDialog.setPositiveButton("Camera", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImgPickHelper.startCameraActivityForResult();
                cDialog.dismiss();
            }
        });
        cDialog.setNegativeButton("Gallery", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImgPickHelper.startGalleryPickForResult();
                cDialog.dismiss();
            }
        });
        cDialog.setButtonSize(10);
        cDialog.setPositiveButtonColor("#1E88E5");
        cDialog.setNegativeButtonColor("#1E88E5");
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.show();
    }

    private void setTermsConditionsSpannable() {
        // Html.fromHtml removes the tags, so the span offsets below count characters in the
        // resulting text, not in this HTML source.
        Spanned spannedText = Html.fromHtml("<p>By signing up, you accept the <u>Terms & Conditions</u> and <u>Privacy Policy</u></p>");

        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick( View widget ) {
                startActivity(WebViewActivity.getLaunchIntent(mContext, WebViewActivity.BOOKMARK_TERMS_AND_CONDITIONS));
            }
        };
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick( View widget ) {
                startActivity(WebViewActivity.getLaunchIntent(mContext, WebViewActivity.BOOKMARK_PRIVACY_POLICY));
            }
        };

        // Offsets into the plain text: "By signing up, you accept the " is 30 characters, so
        // "Terms & Conditions" (18) spans 30 to 48, " and " (5) moves the start to 53, and
        // "Privacy Policy" (14) ends at 67. Changing the wording means recomputing all four
        // values.
        final int termsStartIndex = 30;
        final int termsEndIndex = 48;
        final int privacyStartIndex = 53;
        final int privacyEndIndex = 67;
        SpannableString ss = new SpannableString( spannedText);
        ss.setSpan(termsClickableSpan, termsStartIndex, termsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(privacyClickableSpan,  privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the spans
        // do not respond.
        mTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mTerms.setText(ss);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what lets the picker receive the camera or gallery result and call
        // onPicked.
        mImgPickHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void getSignupDataAndAct(){

        String userFname = mFirstName.getText().toString();
        String userLname = mLastName.getText().toString();
        String userEmail = mEmail.getText().toString();
        String userPass = mPassword.getText().toString();
        // All four fields must be non-empty before any format validation runs.
        if(userFname.length()> 0 && userLname.length()> 0 && userEmail.length()> 0 && userPass.length()> 0){

            // The && chain stops at the first failing field, so only that field shows its error on
            // this tap; the order is email, first name, last name, password.
            if(mEmail.validate() && mFirstName.validate() && mLastName.validate() && mPassword.validate()){
                String profilePic = null;
                if(mIsProfileImageUploadedByUser) {
                    Drawable d = mProfileImage.getDrawable();
                    // The cast relies on the image view holding a BitmapDrawable once a photo has
                    // been picked.
                    Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                    // The photo is sent as a Base64 string in the mProfileUrl field of the
                    // request.
                    profilePic = BitmapUtils.encodeToBase64(bitmap);
                }
                // Without connectivity no request is made and only a message dialog is shown.
                if(ConnectivityUtils.isInternetAvailable(this.getApplicationContext()))
                {
                    // SignupResponse is used as the request object that carries the entered values
                    // and the encoded photo.
                    SignupResponse response = new SignupResponse();
                    response.mFirstName = userFname;
                    response.mLastName  = userLname;
                    response.mEmail     = userEmail;
                    response.mPassword  = userPass;
                    response.mProfileUrl = profilePic;
                    signUp(response);
                }else{
                    messageDialog(getResources().getString(R.string.please_check_internet_settings));
                }

            }

        }
        else if(userFname.length()== 0 && userLname.length()== 0 && userEmail.length()== 0 && userPass.length()== 0){
            // Reached only when every field is empty, giving a single snackbar instead of four
            // separate errors.
            SnackBar snackBar = new SnackBar(this,"All mandatory fields are empty","",null);
            snackBar.show();
        }else if(mEmail.getText().length()==0) {
            // When only some fields are filled, just the first empty one in the order email, first
            // name, last name, password gets the Required error. For example, with first name and
            // password empty, only first name is marked.
            mEmail.setError("Required");
        }
        else if(mFirstName.getText().length()==0) {
            mFirstName.setError("Required");
        }
        else if(mLastName.getText().length()==0) {
            mLastName.setError("Required");
        }
        else if(mPassword.getText().length()==0) {
            mPassword.setError("Required");
        }
    }

    private void signUp(final SignupResponse response){
        // The progress dialog stays up until the callback arrives and cannot be closed by touching
        // outside it.
        final ProgressDialog progressDialog = new ProgressDialog(SignupActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.progress_bar_one_moment_text));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        UIController.signUp(this, response, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(SignupResponse result) {
                try {
                    // A failure to dismiss is printed and does not stop the routing below.
                    progressDialog.dismiss();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                if(response.success){
                    Intent intent = new Intent(SignupActivity.this, ProfessionSelectionActivity.class);
                    intent.putExtra(EXTRA_PARAM_IS_FROM_SIGN_UP, true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    // finish() removes sign-up from the back stack, so back from profession
                    // selection does not return here.
                    finish();
                }
                else{
                    // Only the email-already-registered code gets its own dialog; any other
                    // failure shows the generic try-again message.
                    if(response.customErrorCode==SignupResponse.EMAIL_ALREADY_REGISTERED_WHILE_SIGNUP)
                    {
                        emailAlreadyRegisteredDialog();
                    }else{
                        messageDialog(getResources().getString(R.string.please_try_again_text));
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the onboarding screen is then
        // started with the left slide transition.
        super.onBackPressed();
        Intent signUp = new Intent(SignupActivity.this, OnBoardingActivity.class);
        startActivity(signUp);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }

    /**
     * The dialog has only an OK button, which replaces this screen with LoginActivity.
     */
    private void emailAlreadyRegisteredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(getResources().getString(R.string.email_already_registered_message));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent startLogin = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(startLogin);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                finish();
            }
        });
        builder.show();
    }

    private void messageDialog(String message) {
        // If building or showing the dialog throws, the same message is shown as a short toast
        // instead.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }catch (Exception e){
            Toast.makeText(mContext,message, Toast.LENGTH_SHORT).show();
        }
    }
}
