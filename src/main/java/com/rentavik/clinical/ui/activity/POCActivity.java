/*
 * Hosts a POCFragment in the base fragment holder, under a toolbar with an Up button and the app's
 * action bar title. getLaunchIntent stores a file id extra under PARAM_FILE_ID, but nothing in
 * this class reads it back, and the fragment comes from newInstance without arguments.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.Fragments.POCFragment;

public class POCActivity extends BaseActivity {

    public static final String PARAM_FILE_ID = "Param_File_Id";
    private Toolbar mToolbar;

    public static Intent getLaunchIntent(Context context, String fileId) {
        Intent intent = new Intent(context, POCActivity.class);
        intent.putExtra(PARAM_FILE_ID, fileId);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_holder);

        mToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(getString(R.string.app_name_actionbar));

        // Every onCreate, including one after a recreation, puts a fresh POCFragment into the
        // container with replace.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        POCFragment pocFragment = POCFragment.newInstance();

        fragmentTransaction.replace(R.id.act_base_frag_container, pocFragment);
        fragmentTransaction.commit();

    }

    /**
     * Passes the stored toolbar to the base class's two-argument setter.
     */
    public void setActionBarTitle(String title) {
        super.setActionBarTitle(title, mToolbar);
    }
}
