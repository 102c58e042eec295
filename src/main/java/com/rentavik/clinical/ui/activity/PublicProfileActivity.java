/*
 * Shows another user's profile in a ProfileFragment, under a toolbar titled for public profiles.
 * The User is built from a bundle: the id key, plus name, speciality, profession and picture keys
 * that callers can add to the intent. The fragment receives the user and starts its data refresh
 * before it is placed in the frame.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.User;
import com.rentavik.clinical.ui.Fragments.ProfileFragment;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;

public class PublicProfileActivity extends BaseActivity {
	
	/**
	 * Private, so only getLaunchIntent sets the id. The other keys are public so that callers can
	 * add the displayed fields themselves.
	 */
	private static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_USER_NAME = "user_name";
	public static final String EXTRA_USER_SPECIALITY = "user_speciality";
	public static final String EXTRA_USER_PROFESSION = "user_profession";
	public static final String EXTRA_USER_IMAGE = "user_image";
	
	private final String TAG = PublicProfileActivity.class.getSimpleName();
	
	private User mUser;
	private Toolbar mToolBar;
	
	public static Intent getLaunchIntent(Context context,  String userID){	    	
    	Intent in = new Intent(context, PublicProfileActivity.class);
    	in.putExtra(EXTRA_USER_ID, userID);
    	    	    	
		return in;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		
		Bundle b = getIntent().getExtras();
		// Falls back to the saved state only when the intent has no extras at all. Any key missing
		// from the bundle leaves its field null.
		if(b == null)
			b = savedInstanceState;
		if(b != null){
			mUser = new User(b.getString(EXTRA_USER_ID));
			mUser.firstname = b.getString(EXTRA_USER_NAME); 
			mUser.speciality = b.getString(EXTRA_USER_SPECIALITY);
			mUser.profession = b.getString(EXTRA_USER_PROFESSION); 
			mUser.profilePic = b.getString(EXTRA_USER_IMAGE);
		}
		
		// The user id goes in as one of the analytics event's fields.
		GoogleAnalyticRounds.logEvent(this, "Profile", mUser.id, "View");
		
		mToolBar = findViewById(R.id.tool_bar);
		settUpActionBar();
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		ProfileFragment fragment = new ProfileFragment();
		fragment.setUser(mUser);
		// The refresh starts before the transaction commits, and so before the fragment is
		// attached.
		fragment.refreshDataTask();
		ft.replace(R.id.frame, fragment);
		ft.commit();
	}

	@Override
	public boolean isTransitionAnimationEnabled(){
		return true;
	}
	
	private void settUpActionBar() {
		if (mToolBar != null) {
			setSupportActionBar(mToolBar);
			setActionBarTitle(getResources().getString(
					R.string.public_profile_action_bar_text), mToolBar);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
		}
	}
}
