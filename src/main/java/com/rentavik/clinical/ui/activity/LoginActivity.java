/*
 * Runs the login screen: email-and-password login, Facebook login that is sent to the server as a
 * sign-up, a forgot-password dialog, and links to sign-up and onboarding. onCreate starts the
 * Facebook SDK and its callback manager, then finds the views and wires their taps through
 * clickListeners. On the Facebook path, onFacebookLoginClick registers a callback and starts the
 * login. The result returns through onActivityResult to mCallBackManager, then to
 * getFacebookEmailId, then dologin. If the server reports EMAIL_NOT_AVAILABLE, dialogToGetEmail
 * asks for an email and signup retries with it. A successful sign-up opens
 * ProfessionSelectionActivity and a successful email login opens DashboardActivity;
 * mProgressDialog is shared by loginUser and forgotPassword.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rentavik.clinical.R;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.SignupResponse;
import com.rentavik.clinical.ui.customviews.ButtonRectangle;
import com.rentavik.clinical.ui.customviews.METValidator;
import com.rentavik.clinical.ui.customviews.MaterialEditText;
import com.rentavik.clinical.ui.customviews.PtSansTextView;
import com.rentavik.clinical.utils.ConnectivityUtils;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.L;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private RelativeLayout mFacebookLogin;
    private MaterialEditText mEmailEditText;
    private TextView mForgotPasswordTextView;
    private MaterialEditText mPasswordEditText;
    private ButtonRectangle mLoginButton;
    private Toolbar mToolBar;
    private LinearLayout mSignupLinearLayout;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Created in onCreate and fed by onActivityResult; this is the only route by which Facebook
     * login results reach the callback registered in onFacebookLoginClick.
     */
    private CallbackManager mCallBackManager;
    /**
     * Shared by loginUser and forgotPassword: each call puts a new dialog here, and its result
     * callback cancels whatever dialog the field holds when the result arrives.
     */
    ProgressDialog mProgressDialog;

    /**
     * OnCreate method for the login screen
     * @param savedInstanceState Bundle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        GoogleAnalyticRounds.logEvent(this, "App", "Login", "Login");
        // The SDK is initialized before the CallbackManager is created and before any LoginManager
        // call made later from a tap.
        FacebookSdk.sdkInitialize(this);
        mCallBackManager = CallbackManager.Factory.create();
        // Must run before addValidationFields and setActionBarTitle, because both use view fields
        // that are assigned only inside initializeVariables.
        initializeVariables();
        addValidationFields();
        setActionBarTitle(getResources().getString(R.string.login_action_bar_text), mToolBar);
        setSupportActionBar(mToolBar);
    }



    /**
     * onResume called when activity comes to front again
     */

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * called when activity goes to the background
     */

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * called when activity is destroyed
     */

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     *initialize all the variable required in the class
     */

    private void initializeVariables() {
        mFacebookLogin = findViewById(R.id.facebook_signupButton);
        mToolBar = findViewById(R.id.tool_bar);
        mEmailEditText = findViewById(R.id.login_email_edit_text);
        mPasswordEditText = findViewById(R.id.login_password_edit_text);
        mForgotPasswordTextView = findViewById(R.id.login_forgot_password_text_view);
        mLoginButton = findViewById(R.id.login_button);
        mLoginButton.setRippleSpeed(100);
        mSignupLinearLayout = findViewById(R.id.login_signup_linear_layout);
        // Listeners are attached only after every view field above has been looked up, since the
        // handlers read those fields.
        clickListeners();
    }

    /**
     * set OnClickListeners for the buttons which are present in the layout
     */

    private void clickListeners() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLoginButtonAction();
            }
        });
        mForgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticRounds.logEvent(LoginActivity.this, "App", "ForgotPassword", "ForgotPassword");
                // Inflated with no parent, because the view becomes the dialog's content in
                // setContentView below.
                View forgotPasswordView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.forgot_password_dialog, null);

                TextView forgotPasswordTextView = forgotPasswordView.findViewById(R.id.forgot_password_text_view);
                DailyroundUtils.setPtSansFont(forgotPasswordTextView,LoginActivity.this);
                final MaterialEditText emailEdittext = forgotPasswordView.findViewById(R.id.forgot_password_email_edit_text);

                // The validator is attached to the dialog's own email field, so the send handler
                // can check it with validate() before anything is sent.
                addValidationForForgotEmail(emailEdittext);

                PtSansTextView cancelButton = forgotPasswordView.findViewById(R.id.dialog_cancel_button);
                PtSansTextView sendButton = forgotPasswordView.findViewById(R.id.dialog_send_button);

                final AppCompatDialog dialog = new AppCompatDialog(LoginActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.setContentView(forgotPasswordView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();


                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the email fails validation the dialog stays open, so the user can
                        // correct it. Only a valid address is trimmed, sent and then closes the
                        // dialog.
                        if (emailEdittext.validate()) {
                            final String email = emailEdittext.getText().toString().trim();
                            clickForgotPasswordAction(email);
                            dialog.cancel();
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }
        });
        mSignupLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSignupLayoutAction();
            }
        });
        mFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookLoginClick();
            }
        });
    }

    public void onFacebookLoginClick(){
        // The callback is registered on each tap, before logInWithReadPermissions. It is therefore
        // in place when the result comes back through onActivityResult.
        LoginManager.getInstance().registerCallback(mCallBackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(" Facebook ", " Facebook login succeeded ");
                getFacebookEmailId(loginResult);
            }

            @Override
            public void onCancel() {
                Log.d(" Facebook ", " Login got canceled ");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(" Facebook ", " Error in the login with exception is =  " + exception);
            }
        });
        // The event is logged before the connectivity check, so it is recorded even when the
        // device is offline and no login starts.
        GoogleAnalyticRounds.logEvent(this, "App", "Signup", "FacebookSignup");
        if (ConnectivityUtils.isInternetAvailable(this)) {
            // Asks for the public_profile, user_friends and email read permissions; the login
            // screen is shown by the Facebook SDK.
            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile","user_friends","email"));
        } else {
            messageDialog(getResources().getString(R.string.please_check_internet_settings));
        }
    }

    private void getFacebookEmailId(final LoginResult loginResult) {
        // Requests the current user's profile with the new access token. The callback only logs
        // the response and never reads the returned JSON fields; it sends just the token on.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            L.d(TAG,"Face book response from server is = "+response);
                            // The access token string is the only value passed to dologin, and the
                            // server sign-up uses it as the Facebook credential.
                            String facebook_token = loginResult.getAccessToken().getToken().toString();
                            dologin(facebook_token);
                        } catch (Exception e) {
                            // Any exception in this callback is printed and dropped, so the user
                            // sees no message and no sign-up request is made.
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        // Runs off the calling thread; onCompleted above is called once the Graph response
        // arrives.
        request.executeAsync();
    }

    private void dologin(final String facebook_token) {
        // A local dialog rather than mProgressDialog, so this Facebook flow does not replace a
        // dialog held by loginUser or forgotPassword.
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("One moment please ...");
        progressDialog.show();

        SignupResponse signupInfo = new SignupResponse();
        signupInfo.mFacebookToken = facebook_token;
        L.d(TAG," Facebook token received ");
        UIController.signUp(LoginActivity.this, signupInfo, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(SignupResponse result) {
                // Any exception while dismissing is ignored, so the result below is still handled.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                // On success the local directory and shared preferences are cleared before
                // ProfessionSelectionActivity starts with is_sign_up true. finish() then removes
                // the login screen from the back stack.
                if (result.success) {
                    L.d(TAG," Result successfull " );
                    DailyroundUtils.deleteLocalDirectory();
                    DailyroundUtils.deleteSharedPref(LoginActivity.this);
                    Intent professionalActivity = new Intent(LoginActivity.this,ProfessionSelectionActivity.class);
                    professionalActivity.putExtra("is_sign_up",true);
                    startActivity(professionalActivity);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    finish();

                } else if (result.customErrorCode == SignupResponse.EMAIL_NOT_AVAILABLE) {
                    // the server needs an email address for this Facebook account
                    dialogToGetEmail(facebook_token);
                }
            }
        });
    }

    /**
     * This retries the Facebook sign-up with the same token plus an email the user types. The
     * email_dialog layout reuses the forgot-password view ids, but here the buttons are taken as
     * Button. Their types must match whatever each layout declares.
     */
    private void dialogToGetEmail(final String fbToken){
        //Email Getting
        View forgotPasswordView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.email_dialog, null);

        TextView forgotPasswordTextView = forgotPasswordView.findViewById(R.id.forgot_password_text_view);
        DailyroundUtils.setPtSansFont(forgotPasswordTextView,LoginActivity.this);
        final MaterialEditText emailEdittext = forgotPasswordView.findViewById(R.id.forgot_password_email_edit_text);

        addValidationForForgotEmail(emailEdittext);
        final Button cancelButton = forgotPasswordView.findViewById(R.id.dialog_cancel_button);
        final Button sendButton = forgotPasswordView.findViewById(R.id.dialog_send_button);

        final AppCompatDialog dialog = new AppCompatDialog(LoginActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setContentView(forgotPasswordView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


        // The retried sign-up runs only after the typed email passes the same pattern check that
        // the forgot-password dialog uses.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (emailEdittext.validate()) {
                    final String email = emailEdittext.getText().toString().trim();
                    clickEmailAction(email,fbToken);
                    dialog.cancel();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    private void clickEmailAction(String email, String fbToken) {
        // Forwards straight to signup; it adds no checks of its own, so no connectivity check
        // happens on this path.
        signup(email,fbToken);
    }

    /**
     * Unlike dologin, this sign-up sends both the email and the Facebook token in one
     * SignupResponse.
     */
    private void signup(String email, String fbtoken){
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.progress_bar_one_moment_text));
        progressDialog.show();
        SignupResponse signupInfo = new SignupResponse();
        signupInfo.mEmail = email;
        signupInfo.mFacebookToken = fbtoken;


        UIController.signUp(LoginActivity.this, signupInfo, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(SignupResponse result) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

                // As in dologin, local files and shared preferences are cleared only on success,
                // so a failed sign-up keeps the local data.
                if (result.success) {
                    DailyroundUtils.deleteLocalDirectory();
                    DailyroundUtils.deleteSharedPref(LoginActivity.this);
                    Intent professionalActivity = new Intent(LoginActivity.this,ProfessionSelectionActivity.class);
                    professionalActivity.putExtra("is_sign_up",true);
                    startActivity(professionalActivity);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    finish();
                } else if (result.customErrorCode == SignupResponse.EMAIL_ALREADY_REGISTERED) {
                    messageDialog(getResources().getString(R.string.email_already_registered_message));
                }
            }
        });
    }

    private void addValidationForForgotEmail(final MaterialEditText materialEditText) {
        // The error text is a fixed string here, while the main email field uses a string
        // resource; both check the same EMAIL_ADDRESS_PATTERN.
        materialEditText.addValidator(new METValidator("Invalid Email address , please check again") {
            @Override
            public boolean isValid(@NonNull CharSequence charSequence, boolean b) {
                // The whole text must match the pattern, because matches() is used rather than
                // find().
                return DailyroundUtils.EMAIL_ADDRESS_PATTERN.matcher(charSequence.toString()).matches();
            }
        });
    }

    /**
     * add validation fields for the edit text so that user does not make mistakes while entering the email address and password
     */
    private void addValidationFields() {
        mEmailEditText.addValidator(new METValidator(getResources().getString(R.string.email_invalid_message)) {
            @Override
            public boolean isValid(@NonNull CharSequence charSequence, boolean b) {
                return DailyroundUtils.EMAIL_ADDRESS_PATTERN.matcher(charSequence.toString()).matches();
            }
        });
        // The password gets two validators: this one rejects an empty field with
        // password_invalid_message. The next one rejects any text with a hyphen, so "ab-c" fails
        // with invalid_char_message.
        mPasswordEditText.addValidator(new METValidator(getResources().getString(R.string.password_invalid_message)) {
            @Override
            public boolean isValid(@NonNull CharSequence charSequence, boolean isEmpty) {
                return charSequence.length() >= 1;
            }
        });
        mPasswordEditText.addValidator(new METValidator(getResources().getString(R.string.invalid_char_message)) {
            @Override
            public boolean isValid(@NonNull CharSequence charSequence, boolean b) {
                if (charSequence.toString().contains("-")) {
                    return false;
                } else
                    return true;
            }
        });
    }

    /**
     * clickForgotPasswordAction only requires email address so this method accepts email address as the parameter
     * @param email of type String
     */

    private void clickForgotPasswordAction(String email) {
        // Uses the application context only for the connectivity check; the dialogs still need the
        // activity.
        if (ConnectivityUtils.isInternetAvailable(getApplicationContext())) {
            forgotPassword(email);
        } else {
            messageDialog(getResources().getString(R.string.please_check_internet_settings));
        }
    }

    private void clickLoginButtonAction() {
        // Both values are trimmed and read before validation, but they are used only if both
        // fields pass.
        String emailText = mEmailEditText.getText().toString().trim();
        String passwordText = mPasswordEditText.getText().toString().trim();
        // The && stops at the first failure: if the email is invalid, the password's validate() is
        // not run and its error is not shown yet.
        if (mEmailEditText.validate() && mPasswordEditText.validate()) {
            if (ConnectivityUtils.isInternetAvailable(getApplicationContext())) {
                // A SignupResponse carries the login request fields; only mEmail and mPassword are
                // set here.
                final SignupResponse userLoginInfo = new SignupResponse();
                userLoginInfo.mEmail = emailText;
                userLoginInfo.mPassword = passwordText;
                loginUser(userLoginInfo);

            } else {
                messageDialog(getResources().getString(R.string.please_check_internet_settings));
            }
        }
    }

    /**
     * messageDialog method displays simple dialog which is to display simple message
     * @param messageContent String
     */

    private void messageDialog(String messageContent) {
        // The message is shown as the dialog title, and there is no separate body text.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(messageContent);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * clickSignupLayoutAction method will navigate user to the signup activity
     */

    private void clickSignupLayoutAction() {
        // The login screen is not finished, so the back button returns here from sign-up.
        Intent startSignupActivity = new Intent(LoginActivity.this, SignupActivity.class);
        startActivity(startSignupActivity);
    }

    /**
     * this is separate method which will do actual login action and display the loader
     * @param userLoginInfo
     */

    private void loginUser(final SignupResponse userLoginInfo) {
        mProgressDialog = new ProgressDialog(LoginActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.initial_message));
        // A touch outside the dialog cannot close it, so it stays up until onResult cancels it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        UIController.login(LoginActivity.this, userLoginInfo, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(SignupResponse result) {
                mProgressDialog.cancel();
                if(result.success)
                {
                    Intent startDashBoardActivity = new Intent(LoginActivity.this, DashboardActivity.class);
                    // The is_sign_up extra is set to true here too, even though this path is an
                    // email login.
                    startDashBoardActivity.putExtra("is_sign_up", true);
                    startActivity(startDashBoardActivity);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    finish();
                } else {
                    L.d(" wrong password message ", result.getCustomErrorMessage(LoginActivity.this));
                    // The server's error is turned into text by getCustomErrorMessage; the same
                    // text is logged and then shown.
                    messageDialog(result.getCustomErrorMessage(LoginActivity.this));
                }
            }
        });
    }

    private void forgotPassword(String email) {
        mProgressDialog = new ProgressDialog(LoginActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.normal_loading_message));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        SignupResponse signupInfo = new SignupResponse();
        signupInfo.mEmail = email;
        UIController.forgotPassword(LoginActivity.this, signupInfo, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(final SignupResponse result) {
                // Both outcomes end in a message dialog: a fixed success text, or the server's
                // error message.
                mProgressDialog.cancel();
                if (result.success) {
                    messageDialog(getResources().getString(R.string.forgot_password_success_text));
                } else {
                    messageDialog(result.getCustomErrorMessage(LoginActivity.this));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Without this call the Facebook callback in onFacebookLoginClick would never fire,
        // because the login result is returned only as an activity result.
        mCallBackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, OnBoardingActivity is always started, so back leads to
        // onboarding whatever screen came before.
        super.onBackPressed();
        Intent signUp = new Intent(this,OnBoardingActivity.class);
        startActivity(signUp);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }
}
