/*
 * Lets the user edit a subject and description, prefilled from the launch extras, and returns them
 * to the caller. Send puts both texts in the result under the same keys used for input, with
 * RESULT_OK, while the up button returns RESULT_CANCELED with no data. It reuses the report-error
 * layout with the phone field hidden, and shows the attach action only when the attachment extra
 * is true, which getLaunchIntent always sets to false.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.customviews.MaterialEditText;

public class TextInputActivity extends BaseActivity {
	public static final String PARAM_SUBJECT = "Subject" ;
	public static final String PARAM_DESCRIPTION = "Description" ;
	/**
	 * Private key, so within the code shown only getLaunchIntent sets it.
	 */
	private static final String ACCEPT_ATTACHMENT = "Attachment_Accept" ;

	private MaterialEditText mEditorSubject;
	private MaterialEditText mEditorDescription;
	private Toolbar mToolBar;
	public static final int REQ_CODE = 11;
	
	
	public static Intent getLaunchIntent(
			Context context, String subject, String description) {
		Intent intent = new Intent(context, TextInputActivity.class);
		intent.putExtra(PARAM_SUBJECT, subject );
		intent.putExtra(PARAM_DESCRIPTION, description);
		intent.putExtra(ACCEPT_ATTACHMENT, false);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_error);
		// Hidden because only the subject and description are returned.
		findViewById(R.id.contact_phone).setVisibility(View.GONE);
		initialiseVariables();
		settUpActionBar();
	}

	private void settUpActionBar() {
		if (mToolBar != null) {
			setSupportActionBar(mToolBar);
			setActionBarTitle(getResources()
					.getString(R.string.app_name_actionbar), mToolBar);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(
					R.drawable.ic_action_back);
		}

	}
	
	

	private void initialiseVariables() {
		mToolBar = findViewById(R.id.tool_bar);
		mEditorSubject = findViewById(R.id.editor_subject);
		mEditorDescription = findViewById(R.id.editor_description);
		String subject = getIntent().getStringExtra(
				PARAM_SUBJECT);
		String desc = getIntent().getStringExtra(PARAM_DESCRIPTION);
		mEditorSubject.setText(subject);
		mEditorDescription.setText(desc);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_report_error, menu);
		MenuItem attachItem = menu.findItem( R.id.action_attach ) ; 
		// The extra defaults to false when absent, so the attach item is hidden unless a caller
		// sets it to true.
		attachItem.setVisible( getIntent().getBooleanExtra(ACCEPT_ATTACHMENT, false ));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() ){
			case R.id.action_send :
				send() ;
				break ;
			case R.id.action_attach :
				
				break; 
			case android.R.id.home :
				// Up is handled as a cancel, so the caller gets RESULT_CANCELED instead of the
				// default navigation.
				cancel() ;
				break ;
			default : 
				return super.onOptionsItemSelected(item);
		}
		return true ;
	} 
	
	
	/**
	 * Returns the current text of both fields even when empty; the caller reads them back under
	 * PARAM_SUBJECT and PARAM_DESCRIPTION.
	 */
	public void send(){
		Intent returnIntent = new Intent();
		returnIntent.putExtra(PARAM_SUBJECT, mEditorSubject.getText().toString());
		returnIntent.putExtra(PARAM_DESCRIPTION, mEditorDescription.getText().toString());
		setResult(RESULT_OK, returnIntent);        
		finish();
	}
	public void cancel(){
		setResult(RESULT_CANCELED);
		finish();
	}
}
