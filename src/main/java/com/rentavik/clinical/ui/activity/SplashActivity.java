/*
 * Shows the splash screen and, after a short delay, decides where to send the user. If email and
 * password are stored under legacy preference keys, it signs in with them. If only the email is
 * stored, it runs a Facebook login and then a Facebook sign-up, asking for an email in a dialog
 * when the sign-up needs one. Otherwise it picks the dashboard, migration or onboarding screen
 * from local account state. The Facebook result arrives through onActivityResult, which forwards
 * it to the callback registered in userMigration. Each login path shares one progress-dialog
 * field.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.BasicResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.server.response.SignupResponse;
import com.rentavik.clinical.ui.customviews.METValidator;
import com.rentavik.clinical.ui.customviews.MaterialEditText;
import com.rentavik.clinical.utils.ConnectivityUtils;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.L;

import java.util.Arrays;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    public final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Delay in milliseconds passed to postDelayed before the legacy-preference check runs.
     */
    private final int SPLASH_TIME_OUT = 100;

    private CallbackManager mCallBackManager;
    /**
     * A stored "pswd" longer than this many characters counts as a password account. A length of
     * 0, or a missing key, sends a stored email down the Facebook path instead.
     */
    public static final int PASSWORD_LENGTH_MIGRATION = 0;
    Context mContext;
    /**
     * Shared by login, loginwithFb and loginWithFBandMail. Each call replaces it, and its callback
     * dismisses whatever the field holds when the result arrives.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the later callbacks, which build Intents and read PreferenceGeneral with it.
        mContext = SplashActivity.this;
        
        setContentView(R.layout.activity_splash);
        // The SDK is initialized before the CallbackManager is created and before userMigration
        // registers the login callback, which depends on both.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallBackManager = CallbackManager.Factory.create();
        // Registers the Facebook callback and schedules the delayed routing check.
        userMigration();
    }

    private void userMigration() {
        // Registered before the delayed check can call logInWithReadPermissions, so a login
        // started there always has a receiver for its result.
        LoginManager.getInstance().registerCallback(mCallBackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        loginResult.getAccessToken().getToken();
                        Log.d(TAG, " Inside facebook success call back ");
                        // Starts the Graph request whose completion goes on to loginwithFb with
                        // this login's access token.
                        getFacebookEmailId(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel only logs, so the user stays on the splash screen with no
                        // navigation.
                        Log.d(TAG, " Facebook Login got canceled ");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Errors are likewise only logged, with no retry and no navigation.
                        Log.d(TAG, " Error in the facebook login with exception is =  " + e);
                    }
                });

        ((DailyRoundApplication) getApplicationContext()).getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The migration keys "myemail" and "pswd" are read from this file.
                SharedPreferences pref = getSharedPreferences("MEDENGAGELOG", Context.MODE_PRIVATE);
               // doing code for migration
               if (pref.contains("myemail") && pref.contains("pswd") && pref.getString("pswd", null).length() > PASSWORD_LENGTH_MIGRATION) {
                    String userEmail = pref.getString("myemail", null);
                    String userPassword = pref.getString("pswd", null);
                    // Without a connection only a toast is shown; the activity stays on the splash
                    // screen.
                    if (ConnectivityUtils.isInternetAvailable(getApplicationContext())) {
                        L.d(" migration green app ", " inside is internet available ");
                        login(userEmail,userPassword);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.please_check_internet_settings)
                                , Toast.LENGTH_LONG).show();
                    }
                } else if (pref.contains("myemail") && (pref.getString("pswd", "").length() <= PASSWORD_LENGTH_MIGRATION)) {
                    if (ConnectivityUtils.isInternetAvailable(getApplicationContext())) {
                        // The permission request opens Facebook's login UI; its outcome comes back
                        // through onActivityResult to the callback registered above.
                        LoginManager.getInstance().logInWithReadPermissions(SplashActivity.this, Arrays.asList("public_profile", "user_friends", "email"));
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.please_check_internet_settings)
                                , Toast.LENGTH_LONG).show();
                    }

                } else {
                    updateDataAndToHome();
                }
            }

        }, SPLASH_TIME_OUT);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required for the registered FacebookCallback to receive onSuccess,
        // onCancel or onError.
        mCallBackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the user's Graph "me" fields, but the completion handler ignores the returned JSON
     * and response. Only the access token is passed on, so a missing email is handled later
     * through the sign-up's EMAIL_NOT_AVAILABLE error.
     */
    private void getFacebookEmailId(final LoginResult loginResult) {
        Log.d(TAG, " Inside getFacebookEmailId ");
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Any exception from loginwithFb is printed and swallowed, leaving the
                        // user on the splash screen.
                        try {
                            Log.d(TAG, " inside oncompleted ");
                            loginwithFb(loginResult.getAccessToken().getToken());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Chooses the next screen for a launch with no legacy credentials. No account user id goes
     * straight to the dashboard. An unset agenda-refresh flag goes to MigrationActivity. Otherwise
     * it checks for a locally stored type-1 round, fetching one from the server if none exists.
     */
    private void updateDataAndToHome() {
    	
    	if (((DailyRoundApplication) getApplicationContext()).getAccountUserId() == null) {
    		gotoHome();
    	} else if (!PreferenceGeneral.getInstance(mContext).getBoolean("dbagenda_refreshed_v2.5.1", false)) {
    		// The agenda is rebuilt once; MigrationActivity then opens the dashboard.
    		startActivity(new Intent(mContext, MigrationActivity.class));
    		// Finishing removes the splash from the back stack, so Back from the next screen does
    		// not return here.
    		finish();
    	} else {
    		Cursor cursorTalk = getContentResolver().query(
                    Tables.Rounds.CONTENT_URI, 
                    new String[]{"last_updated", "rounds_id", "type"}, 
                    "type = ? ", 
                    new String[]{"1"},
                    "last_updated DESC");  
    		
    		// Only the existence of a local type-1 round is checked, so the DESC ordering does not
    		// affect the outcome; the cursor is closed once that is known.
    		boolean hasTalk = cursorTalk != null && cursorTalk.moveToFirst();
    		if (cursorTalk != null)
    			cursorTalk.close();
    		if (hasTalk) {
    	    	gotoHome();
    	    } else {
    	    	// No local type-1 round exists, so one is requested with mType 1. Success opens
    	    	// the dashboard; failure shows the error and sends the user to onboarding.
    	    	final RoundsResponse response = new RoundsResponse();
                response.mType = 1;
                UIController.getTalk(SplashActivity.this, response, new IResultListener<RoundsResponse>() {
                    @Override
                    public void onResult(RoundsResponse result) {
                        if (result.success) {
                        	gotoHome();
                        } else {
                        	showErrorMessage(result);
                        	Intent startOnBoradingActivity = new Intent(mContext, OnBoardingActivity.class);
                            startActivity(startOnBoradingActivity);
                            L.d(TAG, " Starting On Boarding Activity  ");
                            finish();
                        }
                    }
                });            	
    	    }
    	}

    }
    
    /**
     * Shared exit to the dashboard. finish keeps the splash out of the back stack.
     */
    private void gotoHome() {
    	Intent startDashBoardActivity = new Intent(SplashActivity.this, DashboardActivity.class);
        startActivity(startDashBoardActivity);
        finish();
    }

    /**
     * The server-supplied message is shown with the application context, so it still appears after
     * the activity finishes.
     */
    private void showErrorMessage(BasicResponse result) {
        Log.d(TAG, " Custome error message is = " + result.customErrorMessage);
        Toast.makeText(getApplicationContext(), result.customErrorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Signs in with the legacy email and password behind a progress dialog that outside touches
     * cannot dismiss. On success it clears the local directory and shared preferences before
     * opening the dashboard. On failure it opens onboarding and leaves the stored preferences
     * untouched here.
     */
    private void login(String email, String password) {
        mProgressDialog = new ProgressDialog(SplashActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.welcome_message_for_new_user));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        final SignupResponse response = new SignupResponse();
        response.mEmail = email;
        response.mPassword = password;
        UIController.login(SplashActivity.this, response, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(SignupResponse result) {
                mProgressDialog.dismiss();
                if (result.success) {
                    DailyroundUtils.deleteLocalDirectory();
                    DailyroundUtils.deleteSharedPref(getApplicationContext());
                    Intent startDashBoardActivity = new Intent(SplashActivity.this, DashboardActivity.class);
                    startActivity(startDashBoardActivity);
                    finish();
                } else {
                    Intent startOnBoradingActivity = new Intent(mContext, OnBoardingActivity.class);
                    startActivity(startOnBoradingActivity);
                    L.d(TAG, " Starting On Boarding Activity  ");
                    finish();
                    // Runs after finish, which is why showErrorMessage uses the application
                    // context for its toast.
                    showErrorMessage(result);
                }
            }
        });
    }

    /**
     * Signs up with only the Facebook token. Success clears local data and opens profession
     * selection with "is_sign_up" set to true. EMAIL_NOT_AVAILABLE opens the email dialog, which
     * retries with an email. Any other error only shows a toast and stays on the splash screen.
     */
    private void loginwithFb(final String fbtoken) {
        Log.d(TAG, " Inside login with fb ");
        mProgressDialog = new ProgressDialog(SplashActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.welcome_message_for_new_user));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        final SignupResponse response = new SignupResponse();
        response.mFacebookToken = fbtoken;
        UIController.signUp(SplashActivity.this, response, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(SignupResponse result) {
                mProgressDialog.dismiss();
                if (result.success) {
                    L.d("face book token ", " Inside result success ");
                    DailyroundUtils.deleteLocalDirectory();
                    DailyroundUtils.deleteSharedPref(getApplicationContext());
                    Intent intent = new Intent(SplashActivity.this, ProfessionSelectionActivity.class);
                    intent.putExtra("is_sign_up", true);
                    startActivity(intent);
                    finish();
                } else {
                    if (result.customErrorCode == SignupResponse.EMAIL_NOT_AVAILABLE) {
                        dialogToGetEmail(fbtoken);
                    } else {
                        L.d("face book token ", " Inside custom error message =  " + result.customErrorMessage);
                        Toast.makeText(SplashActivity.this, result.customErrorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Repeats the Facebook sign-up with a user-entered email as well as the token. Success matches
     * loginwithFb but adds a left-slide transition.
     */
    private void loginWithFBandMail(String email, String fbtoken) {
        mProgressDialog = new ProgressDialog(SplashActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.welcome_message_for_new_user));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        final SignupResponse response = new SignupResponse();
        response.mEmail = email;
        response.mFacebookToken = fbtoken;
        UIController.signUp(SplashActivity.this, response, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(SignupResponse result) {
                mProgressDialog.dismiss();
                if (result.success) {
                    DailyroundUtils.deleteLocalDirectory();
                    DailyroundUtils.deleteSharedPref(getApplicationContext());
                    Intent intent = new Intent(SplashActivity.this, ProfessionSelectionActivity.class);
                    intent.putExtra("is_sign_up", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    finish();

                } else {
                    // An already registered email redirects to LoginActivity. Any other failure
                    // only dismisses the progress dialog, with no message and no navigation.
                    if (result.customErrorCode == SignupResponse.EMAIL_ALREADY_REGISTERED) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_already_registered_message)
                                , Toast.LENGTH_LONG).show();
                        Intent startLogin = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(startLogin);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Builds a dialog from the email_dialog layout, whose views carry forgot-password ids, to
     * collect an email after a Facebook sign-up without one. Send acts only when validation
     * passes; Cancel or an outside touch closes it without signing up.
     */
    private void dialogToGetEmail(final String fbToken) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.email_dialog, null);

        TextView forgotPasswordTextView = view.findViewById(R.id.forgot_password_text_view);
        DailyroundUtils.setPtSansFont(forgotPasswordTextView, SplashActivity.this);

        final MaterialEditText emailEditText = view.findViewById(R.id.forgot_password_email_edit_text);
        addValidationForForgotEmail(emailEditText);

        Button cancelButton = view.findViewById(R.id.dialog_cancel_button);
        Button sendButton = view.findViewById(R.id.dialog_send_button);

        final AppCompatDialog dialog = new AppCompatDialog(SplashActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate runs the email-pattern validator added by addValidationForForgotEmail.
                // If it fails, the dialog stays open and nothing is sent.
                if (emailEditText.validate()) {
                    // Trimming happens only here, after validation has already checked the
                    // untrimmed text.
                    String email = emailEditText.getText().toString().trim();
                    clickEmailAction(email, fbToken);
                    dialog.cancel();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Thin bridge from the dialog's send action to the email-plus-token sign-up.
     */
    private void clickEmailAction(String email, String facebookToken) {
        loginWithFBandMail(email, facebookToken);

    }

    /**
     * Attaches a validator whose message is the invalid-email string. matches() requires the whole
     * text to fit EMAIL_ADDRESS_PATTERN, not just a substring, and the isEmpty flag is ignored.
     */
    private void addValidationForForgotEmail(MaterialEditText materialEditText) {
        materialEditText.addValidator(new METValidator(getResources().getString(R.string.email_invalid_message)) {
            @Override
            public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                return DailyroundUtils.EMAIL_ADDRESS_PATTERN.matcher(text.toString()).matches();
            }
        });
    }

}
