/*
 * Runs the choice of profession and then speciality inside one fragment container. onCreate adds a
 * ProfessionFragment and tells it whether the user came from signup. showSpecialityFragment swaps
 * in a SpecialityFragment on the back stack, and changedSpeciality hands the chosen value back to
 * the profession fragment and pops the stack. The toolbar title follows whichever fragment is
 * showing. Leaving through Back or Up opens the dashboard, starts BackGroundService with PARSE_ALL
 * and finishes this screen.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.rentavik.clinical.R;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.Fragments.ProfessionFragment;
import com.rentavik.clinical.ui.Fragments.SpecialityFragment;

public class ProfessionSelectionActivity extends BaseActivity implements
		SpecialityFragment.SpecialityChangeListener {

	FragmentManager fragmentManager;
	private Toolbar mToolBar;
	/**
	 * Set to true when the speciality fragment is shown, and back to false when the profession
	 * fragment returns.
	 */
	boolean isSpecialityShown = false;
	SpecialityFragment specialityFragment;
	ProfessionFragment professionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profession_selection);
		intializeValues();
		// Must be assigned before loadProfessionFragment, which looks up and adds fragments
		// through it.
		fragmentManager = getSupportFragmentManager();
		// Defaults to true when the intent has no is_sign_up extra.
		loadProfessionFragment(getIntent().getBooleanExtra("is_sign_up",
				true));
	}

	/**
	 * Does nothing when the layout has no tool_bar view. Otherwise it resets the title and the Up
	 * indicator each time the visible fragment changes.
	 */
	private void settUpActionBar(String title) {
		if (mToolBar != null) {
			setSupportActionBar(mToolBar);
			setActionBarTitle(title, mToolBar);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
		}

	}

	private void intializeValues() {
		mToolBar = findViewById(R.id.tool_bar);
	}

	
	private void loadProfessionFragment(boolean isFromSignup) {
		settUpActionBar(getResources().getString(
				R.string.profession_action_bar_text));
		// After a recreation the fragment manager has restored the profession fragment already,
		// so that one is kept instead of adding a second.
		professionFragment = (ProfessionFragment) fragmentManager.findFragmentByTag("profession");
		if (professionFragment == null) {
			professionFragment = new ProfessionFragment();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.profession_selection_fragment, professionFragment, "profession");
			ft.commit();
		}
		// Called on both a new and a restored fragment, so the flag always follows the current
		// intent.
		professionFragment.setIsFromSignup(isFromSignup);
		isSpecialityShown = false;
	}

	public void showSpecialityFragment() {
		settUpActionBar(getResources().getString(
				R.string.speciality_action_bar_text));
		isSpecialityShown = true;
		// A new SpecialityFragment is made on each call. Its back stack entry lets the pop in
		// changedSpeciality bring the profession fragment back.
		specialityFragment = new SpecialityFragment();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.profession_selection_fragment, specialityFragment);
		ft.addToBackStack("prof");
		ft.commit();
	}
	
	@Override
	public void changedSpeciality(String speciality) {
		// The speciality reaches the profession fragment before the pop shows it again, with its
		// own title and Up button.
		professionFragment.setSpeciality(speciality);
		settUpActionBar(getResources().getString(
				R.string.profession_action_bar_text));
		getSupportFragmentManager().popBackStack();
		isSpecialityShown = false;
	}

	@Override
	public void onBackPressed() {		
		// Back always leaves for the dashboard, whichever of the two fragments is showing.
		goToDashBoard();
		super.onBackPressed();		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			goToDashBoard();			
			break;
		}

		// Returns true for every item, so no selection falls through to the base class.
		return true;
	}

	private void goToDashBoard() {
		Intent startDashBoardActivity = new Intent(ProfessionSelectionActivity.this,
				DashboardActivity.class);
		startActivity(startDashBoardActivity);
		
		Intent startServiceIntent = new Intent(ProfessionSelectionActivity.this,
				BackGroundService.class);
		// The service is started with the PARSE_ALL type at the same moment the dashboard opens.
		startServiceIntent.putExtra(BackGroundService.TYPE, BackGroundService.PARSE_ALL);
		startService(startServiceIntent);
		
		finish();
	}


}
