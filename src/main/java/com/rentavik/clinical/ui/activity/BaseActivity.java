/*
 * Gives the app's activities shared behaviour: slide transitions when an activity opens, finishes
 * or goes back, plus navigation that depends on how the activity was launched. onCreate records
 * whether the launching intent's EXTRA_FROM extra equals "notification". If it does, both the back
 * key and the toolbar home item call goHome, which brings DashboardActivity forward. Otherwise
 * they take the normal back or finish path. Subclasses can override isTransitionAnimationEnabled
 * to turn off every transition these methods apply.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.UiUtils;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    public static final float SCALE_ACTIONBAR_TEXTSIZE = 0.9f;
    /**
     * Intent extra key; only the value "notification" changes back and home navigation.
     */
    public static String EXTRA_FROM = "started_from";
    protected Context mContext;
    boolean misFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        if (isTransitionAnimationEnabled())
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // equals is called on the literal, so a missing extra (null) simply gives false.
        misFromNotification = "notification".equals(getIntent().getStringExtra(EXTRA_FROM));

        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied after super.finish so the right-slide animation replaces the
        // default exit animation.
        if (isTransitionAnimationEnabled())
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onBackPressed() {
        if (misFromNotification) {
            goHome();
        } else {
            super.onBackPressed();
            if (isTransitionAnimationEnabled())
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    protected void setActionBarTitle(String title, Toolbar toolbar) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getFontedTitle(title));
        } else if (toolbar != null) {
            toolbar.setTitle(getFontedTitle(title));
        }
    }

    protected CharSequence getFontedTitle(String title) {
        // The title is upper-cased in the device's default locale and scaled to 0.9 of normal
        // size.
        return UiUtils.getFonted(title.toUpperCase(Locale.getDefault()), Fonts.getInstance(this).getActionBarTitleFont(), SCALE_ACTIONBAR_TEXTSIZE);
    }

    public DailyRoundApplication getRoundsApplication() {
        // The cast throws ClassCastException if the manifest's application class is not
        // DailyRoundApplication.
        return (DailyRoundApplication) getApplication();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Up/home follows the same rule as back, except that it uses finish, which plays its own
        // transition.
        if (item.getItemId() == android.R.id.home) {
            if (misFromNotification) {
                goHome();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void goHome() {
        // The dashboard itself has nowhere further home to go, so it just closes.
        if (this instanceof DashboardActivity) {
            finish();
        } else {
            try {
                Intent intent = new Intent(mContext, DashboardActivity.class);
                // REORDER_TO_FRONT reuses an existing dashboard instance in the task rather than
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                if (isTransitionAnimationEnabled())
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            } catch (Exception e) {
                e.printStackTrace();
                // If the dashboard cannot be started, the current activity closes instead.
                finish();
            }
        }
    }

    public boolean isTransitionAnimationEnabled() {
        // Default is on; subclasses return false to skip all four transition calls.
        return true;
    }
}
