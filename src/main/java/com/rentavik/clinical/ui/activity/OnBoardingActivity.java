/*
 * Runs the landing screen, which offers three ways in: a login link, an email signup button and a
 * Facebook signup. The login link and the email signup button each open their own screen and
 * finish this one. The Facebook path runs in order: onFacebookLoginClick registers a callback on
 * the shared LoginManager and starts login, onActivityResult forwards the result to
 * mCallBackManager, and on success a Graph "me" request runs whose completion passes the access
 * token to dologin. dologin sends the token through UIController.signUp; when the result carries
 * EMAIL_NOT_AVAILABLE, dialogToGetEmail asks for an address and signup resends the token with it.
 * On success, both server paths clear the local directory and shared preferences and then open
 * profession selection with is_sign_up set to true.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.rentavik.clinical.ui.customviews.METValidator;
import com.rentavik.clinical.ui.customviews.MaterialEditText;
import com.rentavik.clinical.utils.ConnectivityUtils;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.L;

import java.util.Arrays;

import org.json.JSONObject;

public class OnBoardingActivity extends BaseActivity {

    private static final String TAG = OnBoardingActivity.class.getSimpleName();
    /**
     * Must exist before any Facebook login starts, because the login callback is registered
     * against it and onActivityResult forwards every result to it.
     */
    private CallbackManager mCallBackManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        // init only wires the listeners. The Facebook SDK is first used when the Facebook button
        // is clicked, and by then the two lines below have already run.
        init();
        GoogleAnalyticRounds.logEvent(this, "App", "Landing", "Landing");
        FacebookSdk.sdkInitialize(this);
        mCallBackManager = CallbackManager.Factory.create();
    }

    private void init() {
        // Used only for the entrance animation at the end of init.
        LinearLayout mainContainer = findViewById(R.id.main_container);
        TextView loginTextView = findViewById(R.id.loginButton);
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticRounds.logEvent(getApplicationContext(), "App", "Login", "Login");
                Intent startLoginActivity = new Intent(OnBoardingActivity.this, LoginActivity.class);
                OnBoardingActivity.this.startActivity(startLoginActivity);
                OnBoardingActivity.this.overridePendingTransition(R.anim.trans_left_in,
                        R.anim.trans_left_out);
                // finish removes the landing screen, so going back from the login screen does not
                // return here.
                finish();
            }
        });

        findViewById(R.id.facebook_signupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFacebookLoginClick();
            }
        });

        findViewById(R.id.signupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticRounds.logEvent(OnBoardingActivity.this, "App", "Signup", "EmailSignup");
                Intent signUp = new Intent(OnBoardingActivity.this, SignupActivity.class);
                startActivity(signUp);
                OnBoardingActivity.this.overridePendingTransition(R.anim.trans_left_in,
                        R.anim.trans_left_out);
                finish();
            }
        });

        // The container slides in from the bottom after a 400 ms delay and over 1000 ms, speeding
        // up as it goes. These calls override the offset, duration and interpolator that the
        // resource may set.
        Animation bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        bottomInAnimation.setStartOffset(400);
        bottomInAnimation.setDuration(1000);
        bottomInAnimation.setInterpolator(new AccelerateInterpolator());
        mainContainer.startAnimation(bottomInAnimation);
    }


    // Login with facebook
    public void onFacebookLoginClick() {

        // The callback is registered on every click, before login starts, so the result that
        // arrives through onActivityResult reaches it. Only onSuccess continues the flow; cancel
        // and error are just logged and leave the screen as it is.
        LoginManager
                .getInstance().registerCallback(mCallBackManager, new FacebookCallback<LoginResult>() {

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

        // The signup event is logged even when there is no connection and login never starts.
        GoogleAnalyticRounds.logEvent(this, "App", "Signup", "FacebookSignup");

        // Without a connection a message dialog is shown instead, no login activity is launched
        // and no result comes back.
        if (ConnectivityUtils.isInternetAvailable(this)) {
            // Asks for the public_profile, user_friends and email read permissions.
            LoginManager
                    .getInstance()
                    .logInWithReadPermissions(
                            this,
                            Arrays.asList(new String[]{"public_profile",
                                    "user_friends", "email"}));
        } else {
            messageDialog(getResources().getString(R.string.please_check_internet_settings));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, " Start activity for result ");
        // Hands the result to the Facebook callback manager. Without this call the registered
        // FacebookCallback would never fire.
        mCallBackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the message as the dialog's title, with a single OK button that dismisses it. The
     * shown dialog is returned so that callers can attach a dismiss listener, as signup does.
     */
    private AlertDialog messageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        return builder.show();
    }


    /**
     * Asks the Graph API for the user's own profile fields and runs asynchronously, so dologin is
     * reached only later, on completion. The returned JSON is only logged. The flow goes on with
     * the access token from the login result, whatever the response holds.
     */
    private void getFacebookEmailId(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        try {
                            L.d(TAG, "Face book response from server is = " + response);
                            dologin(loginResult.getAccessToken().getToken().toString());

                        } catch (Exception e) {
                            // Any exception from logging or from dologin is printed, and the flow
                            // stops with nothing shown to the user.
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();

    }

    // Login with facebook

    private void dologin(final String facebooktoken) {
        // The progress dialog stays up until the server answers. Dismissing it is wrapped in a
        // try, so a failure there does not stop the result handling.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("One moment please ...");
        progressDialog.show();
        // A SignupResponse is used as the request payload. Here it carries only the token, and the
        // email is left unset.
        SignupResponse response = new SignupResponse();
        response.mFacebookToken = facebooktoken;

        L.d(TAG, " Facebook token received ");

        UIController.signUp(this, response, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(SignupResponse result) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                // On success, the local directory and shared preferences are cleared before the
                // next screen opens.
                if (result.success) {
                    L.d(TAG, " Result successfull ");
                    DailyroundUtils.deleteLocalDirectory();
                    DailyroundUtils.deleteSharedPref(OnBoardingActivity.this);
                    Intent intent = new Intent(OnBoardingActivity.this,
                            ProfessionSelectionActivity.class);
                    intent.putExtra("is_sign_up", true);
                    startActivity(intent);
                    OnBoardingActivity.this.overridePendingTransition(R.anim.trans_left_in,
                            R.anim.trans_left_out);
                    finish();
                } else if (result.customErrorCode == SignupResponse.EMAIL_NOT_AVAILABLE) {
                    dialogToGetEmail(facebooktoken);
                }
            }
        });
    }

    // dialog get email and then data passed to sever
    private void dialogToGetEmail(final String fbToken) {
        View view = LayoutInflater.from(this).inflate(R.layout.email_dialog, null);
        TextView forgotPasswordTextView = view
                .findViewById(R.id.forgot_password_text_view);
        DailyroundUtils.setPtSansFont(forgotPasswordTextView, this);
        final MaterialEditText emailEditText = view
                .findViewById(R.id.forgot_password_email_edit_text);
        // The validator ignores its isEmpty argument and decides only by whether the whole text
        // matches EMAIL_ADDRESS_PATTERN.
        addValidationForForgotEmail(emailEditText);
        Button cancelButton = view.findViewById(R.id.dialog_cancel_button);
        Button sendButton = view.findViewById(R.id.dialog_send_button);
        final AppCompatDialog dialog = new AppCompatDialog(this,
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setContentView(view);
        // Tapping outside the dialog or pressing Cancel closes it without signing up, which leaves
        // the user on this screen.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailEditText.validate()) {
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
     * The sign-up request that follows sends the typed email together with the Facebook token.
     */
    private void clickEmailAction(String email, String facebookToken) {
        signup(email, facebookToken);
    }

    // add validations for forgot password
    private void addValidationForForgotEmail(MaterialEditText materialEditText) {
        materialEditText.addValidator(new METValidator(getResources().getString(
                R.string.email_invalid_message)) {
            @Override
            public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                return DailyroundUtils.EMAIL_ADDRESS_PATTERN.matcher(text.toString()).matches();
            }
        });
    }

    // Signup Method
    private void signup(String email, String fbtoken) {
        // Follows the same flow as dologin, but sends the email as well and takes the progress
        // message from resources.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(
                R.string.progress_bar_one_moment_text));
        progressDialog.show();
        SignupResponse response = new SignupResponse();
        response.mEmail = email;
        response.mFacebookToken = fbtoken;
        UIController.signUp(this, response, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(SignupResponse result) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                // As in dologin, local data is cleared only on success.
                if (result.success) {
                    DailyroundUtils.deleteLocalDirectory();
                    DailyroundUtils.deleteSharedPref(OnBoardingActivity.this);
                    Intent intent = new Intent(OnBoardingActivity.this,
                            ProfessionSelectionActivity.class);
                    intent.putExtra("is_sign_up", true);
                    startActivity(intent);
                    OnBoardingActivity.this.overridePendingTransition(R.anim.trans_left_in,
                            R.anim.trans_left_out);
                    finish();
                } else if (result.customErrorCode == SignupResponse.EMAIL_ALREADY_REGISTERED) {
                    // The login screen opens once the message has been dismissed.
                    messageDialog(getResources().getString(R.string.email_already_registered_message))
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            // finish closes this screen, so the login screen replaces it rather
                            // than stacking on top of it.
                            Intent startLogin = new Intent(OnBoardingActivity.this, LoginActivity.class);
                            OnBoardingActivity.this.startActivity(startLogin);
                            OnBoardingActivity.this.overridePendingTransition(R.anim.trans_left_in,
                                    R.anim.trans_left_out);
                            finish();
                        }
                    });
                }
            }
        });
    }

}
