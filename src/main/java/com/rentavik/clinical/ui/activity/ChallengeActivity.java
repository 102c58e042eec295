package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.Fragments.ChallengeFragment;

/**
 * Hosts ChallengeFragment under a toolbar with an up button.
 */
public class ChallengeActivity extends BaseActivity {

    private Toolbar mToolBar;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, ChallengeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        mToolBar = findViewById(R.id.tool_bar);
        settUpActionBar();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ChallengeFragment fragment = new ChallengeFragment();
        fragment.refreshDataTask();
        ft.replace(R.id.frame, fragment);
        ft.commit();
    }

    private void settUpActionBar() {
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            setActionBarTitle("Challenges", mToolBar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }
    }
}
