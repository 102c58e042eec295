/*
 * End-to-end Robolectric tests of the account screens: each test starts at OnBoardingActivity,
 * fills the signup or login fields, taps buttons, follows the activity started next, and checks
 * both the screen reached and the account the app stores. seed() points the base class at the
 * accounts seed, which holds a registered account, so one email is already taken and a password
 * can be right or wrong. Outcomes shown in dialogs are awaited with waitForDialog. A request that
 * was never made is judged by the absence of both a dialog and a started activity.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.LoginActivity;
import com.rentavik.clinical.ui.activity.OnBoardingActivity;
import com.rentavik.clinical.ui.activity.ProfessionSelectionActivity;
import com.rentavik.clinical.ui.activity.SignupActivity;
import com.rentavik.clinical.ui.customviews.MaterialEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in, forgot password and Facebook, from the onboarding screen on. */
public class AccountJobsTest extends AppTest {

    @Override
    protected String seed() {
        // Every test here runs against this seed, which holds the registered account used by the
        // login and taken-email tests.
        return "src/test/resources/seeds/accounts.json";
    }

    @Test
    public void signUpWithEmailReachesProfessionSelection() throws Exception {
        // openSignup reaches the form through the onboarding screen's signup button, as a user
        // would.
        SignupActivity signup = openSignup();
        fillSignup(signup, "Asha", "Rao", "asha@example.com", "secret1");
        signup.findViewById(R.id.sign_up_accept_button).performClick();
        Activity next = next();
        assertEquals(ProfessionSelectionActivity.class, next.getClass());
        // The signup path must flag the started intent with is_sign_up set to true; false is only
        // the fallback for a missing extra.
        assertTrue(next.getIntent().getBooleanExtra("is_sign_up", false));
        // The stored account takes its email and first name from the form and must now also hold a
        // token.
        assertEquals("asha@example.com", app.getAccount().email);
        assertEquals("Asha", app.getAccount().firstname);
        assertNotNull(app.getAccount().token);
    }

    @Test
    public void signUpWithTakenEmailShowsAlreadyRegistered() throws Exception {
        SignupActivity signup = openSignup();
        fillSignup(signup, "Meera", "Iyer", "meera@example.com", "other1");
        signup.findViewById(R.id.sign_up_accept_button).performClick();
        // The email is already in the seed, so the server refuses it and the app shows its
        // already-registered dialog.
        Dialog dialog = waitForDialog(app.getString(R.string.email_already_registered_message));
        // A null account id shows that nothing was stored from the refused signup.
        assertNull(app.getAccount().id);
        // Its OK goes on to the login screen.
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, next().getClass());
    }

    @Test
    public void signUpChecksFieldsBeforeAnyRequest() throws Exception {
        SignupActivity signup = openSignup();
        // An empty last name: validation runs on the tap and puts the error on that field.
        fillSignup(signup, "Asha", "", "asha@example.com", "secret1");
        signup.findViewById(R.id.sign_up_accept_button).performClick();
        assertEquals("Required", field(signup, R.id.sign_up_last_name_edit_text).getError().toString());

        // An email with no dot after the @ must be rejected as invalid.
        fillSignup(signup, "Asha", "Rao", "asha@example", "secret1");
        signup.findViewById(R.id.sign_up_accept_button).performClick();
        assertEquals(app.getString(R.string.email_invalid_message),
                field(signup, R.id.sign_up_email_edit_text).getError().toString());

        // settle(300) lets pending work run first, so the null checks below cannot pass just
        // because nothing had run yet.
        settle(300);
        // No progress dialog, so no request was made.
        assertNull(ShadowDialog.getLatestDialog());
        // No activity was started either.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertNull(app.getAccount().id);
    }

    @Test
    public void logInReachesDashboard() throws Exception {
        LoginActivity login = openLogin();
        // This password matches the seeded account.
        logIn(login, "meera@example.com", "heart22");
        Activity dashboard = next();
        assertEquals(DashboardActivity.class, dashboard.getClass());
        // The dashboard must stay open rather than finish straight away.
        assertFalse(dashboard.isFinishing());
        // u1 is the seeded account's id.
        assertEquals("u1", app.getAccount().id);
        assertEquals("meera@example.com", app.getAccount().email);
    }

    @Test
    public void logInWithWrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = openLogin();
        // One character off from the seeded password.
        logIn(login, "meera@example.com", "heart23");
        // The dialog shows the server's own message text, not a string resource.
        waitForDialog("Incorrect email or password");
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertNull(app.getAccount().id);
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmail() throws Exception {
        LoginActivity login = openLogin();
        // The known email gets the success string, while the unknown one gets the server's
        // message. The login screen stays open, so the second request reuses it.
        forgotPassword(login, "meera@example.com");
        waitForDialog(app.getString(R.string.forgot_password_success_text));

        forgotPassword(login, "nobody@example.com");
        waitForDialog("No account uses this email");
    }

    @Test
    public void facebookErrorStaysOnScreenWithNoAccount() throws Exception {
        OnBoardingActivity onBoarding = launch(OnBoardingActivity.class, new Intent(app, OnBoardingActivity.class));
        // This path ends with no account, so the onboarding screen must not finish.
        onBoarding.findViewById(R.id.facebook_signupButton).performClick();
        settle(300);
        assertFalse(onBoarding.isFinishing());

        onBoarding.findViewById(R.id.loginButton).performClick();
        LoginActivity login = (LoginActivity) next();
        // The login screen has its own Facebook button, checked the same way.
        login.findViewById(R.id.facebook_signupButton).performClick();
        settle(300);
        assertFalse(login.isFinishing());
        // Neither screen may start an activity or show a dialog, and no account may be stored.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(app.getAccount().id);
    }

    private SignupActivity openSignup() throws Exception {
        OnBoardingActivity onBoarding = launch(OnBoardingActivity.class, new Intent(app, OnBoardingActivity.class));
        onBoarding.findViewById(R.id.signupButton).performClick();
        return (SignupActivity) next();
    }

    private LoginActivity openLogin() throws Exception {
        OnBoardingActivity onBoarding = launch(OnBoardingActivity.class, new Intent(app, OnBoardingActivity.class));
        onBoarding.findViewById(R.id.loginButton).performClick();
        return (LoginActivity) next();
    }

    /**
     * The cast means every id passed here must name a MaterialEditText in its layout, otherwise
     * the test fails with ClassCastException.
     */
    private static MaterialEditText field(Activity activity, int id) {
        return (MaterialEditText) activity.findViewById(id);
    }

    /**
     * Overwrites all four fields on each call, so a second call in the same test fully replaces
     * the first values.
     */
    private static void fillSignup(Activity signup, String first, String last, String email, String password) {
        field(signup, R.id.sign_up_first_name_edit_text).setText(first);
        field(signup, R.id.sign_up_last_name_edit_text).setText(last);
        field(signup, R.id.sign_up_email_edit_text).setText(email);
        field(signup, R.id.sign_up_password_edit_text).setText(password);
    }

    private static void logIn(Activity login, String email, String password) {
        field(login, R.id.login_email_edit_text).setText(email);
        field(login, R.id.login_password_edit_text).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private static void forgotPassword(Activity login, String email) {
        // Tapping the link opens the forgot-password dialog, which is then taken as the latest
        // dialog.
        login.findViewById(R.id.login_forgot_password_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.forgot_password_email_edit_text)).setText(email);
        dialog.findViewById(R.id.dialog_send_button).performClick();
        // Send must close this dialog at once; the answer arrives later in another dialog.
        assertFalse(dialog.isShowing());
    }

    /** Waits for a shown dialog whose texts include text. */
    private Dialog waitForDialog(final String text) throws Exception {
        // texts gathers every string drawn in the dialog's window, so text may match a title, a
        // message or a button label.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
        });
        // Returns the latest dialog after the wait; this is the one that matched unless another
        // dialog appeared in between.
        return ShadowDialog.getLatestDialog();
    }
}
