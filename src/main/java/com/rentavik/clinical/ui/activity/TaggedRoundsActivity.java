/*
 * Shows the rounds for one tag. The tag's name and id arrive as intent extras, old type 5 rows are
 * deleted from the published-rounds table, and a RoundsFragment is placed in the frame with
 * arguments naming the tag and type 5. The toolbar title is the tag name.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.models.Topic;
import com.rentavik.clinical.ui.Fragments.RoundsFragment;

public class TaggedRoundsActivity extends BaseActivity {

    private static final String EXTRA_TAG_NAME = "name";
    private static final String EXTRA_TAG_ID = "id";

    private String mTagName;
    private String mTagId;

    private final String TAG = TaggedRoundsActivity.class.getSimpleName();
    private Toolbar mToolBar;

    public static Intent getLaunchIntent(Context context, Topic tag) {

        Intent i = new Intent(context, TaggedRoundsActivity.class);
        // These keys are read back in onCreate and passed to the fragment as its "name" and "id"
        // arguments.
        i.putExtra(EXTRA_TAG_NAME, tag.title);
        i.putExtra(EXTRA_TAG_ID, tag.id);

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame);

        Bundle extras = getIntent().getExtras();
        // With no intent extras the saved-state bundle is read instead; if both are null, the tag
        // name and id stay null.
        if (extras == null)
            extras = savedInstanceState;

        if (extras != null) {

            mTagName = extras.getString(EXTRA_TAG_NAME, null);
            mTagId = extras.getString(EXTRA_TAG_ID, null);

        }


        // Rows of type 5 are removed before the fragment is created, and the same 5 is passed as
        // extra_talk_type, so rows of that type from earlier loads are not shown.
        deleteOldTagdata();

        mToolBar = findViewById(R.id.tool_bar);
        settUpActionBar();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RoundsFragment fragment = new RoundsFragment();
        fragment.refreshDataTask();
        Bundle args = new Bundle();
        args.putInt("extra_talk_type", 5);
        args.putString("id", mTagId);
        args.putString("name", mTagName);

        fragment.setArguments(args);


        fragment.refreshDataTask();

        ft.replace(R.id.frame, fragment);
        ft.commit();

    }

    @Override
    public boolean isTransitionAnimationEnabled() {
        return true;
    }

    private void deleteOldTagdata() {
        mContext.getContentResolver().delete(Tables.PublishedRounds.CONTENT_URI_NO_NOTIFICATION,
                "type = ? ", new String[]{"5"});
    }

    private void settUpActionBar(){
        if(mToolBar!=null){
            setSupportActionBar(mToolBar);
            // The title is the tag name, which is null when no extras were found.
            setActionBarTitle(mTagName, mToolBar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }
    }
}
