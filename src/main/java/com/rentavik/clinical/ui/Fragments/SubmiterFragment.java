/*
 * Builds the second submission screen, which holds an answer description and a second-opinion
 * checkbox whose values are kept on the hosting SubmitActivity. A text watcher and a
 * checked-change listener copy edits into mAnswerDescription and mNeedSecondOpinion only between
 * onStart and onStop. Submitting first checks the title entered on the first screen, then the
 * activity's own readiness check, before asking the activity to submit.
 */
package com.rentavik.clinical.ui.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.activity.SubmitActivity;

public class SubmiterFragment extends Fragment implements SubmitActivity.ToolbarHelper{
	SubmitActivity mContext;
	EditText mAnswerText;
	CheckBox mCheckbox;
	/**
	 * Rewrites the whole answer text into the activity after each edit.
	 */
	private TextWatcher mTextChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mContext.mAnswerDescription = mAnswerText.getText().toString();
		}
	};

	CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mContext.mNeedSecondOpinion = mCheckbox.isChecked();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = (SubmitActivity) getActivity();

		return inflater.inflate(R.layout.fragment_submiter,container,false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCheckbox = view.findViewById(R.id.checkbox);
		mAnswerText = view.findViewById(R.id.answer_description);
		// The answer text and the second-opinion flag are restored from the activity here.
		mAnswerText.setText(mContext.mAnswerDescription);
		mCheckbox.setChecked(mContext.mNeedSecondOpinion);
	}

	@Override
	public void onStart() {
		// Listeners are attached here, after onViewCreated has restored the values, so the restore
		// does not fire them.
		mContext.mAbHelper = this;
		mAnswerText.addTextChangedListener(mTextChangeListener);
		mCheckbox.setOnCheckedChangeListener(mCheckedChangeListener);
		super.onStart();
	}

	@Override
	public void onStop() {
		mAnswerText.removeTextChangedListener(mTextChangeListener);
		// Clearing the checkbox listener matches removing the watcher, so no writes reach the
		// activity while the fragment is stopped.
		mCheckbox.setOnCheckedChangeListener(null);
		super.onStop();
	}

	private View.OnClickListener mSubmitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onSubmitClick();
		}
	};

	@Override
	public void onSubmitClick() {
		// A missing title sends the user back to the first screen, where it is entered;
		// isSubmitReady is consulted only when a title is present.
		if (TextUtils.isEmpty(mContext.mTitle)){
			Toast.makeText(mContext, "Need a title",Toast.LENGTH_SHORT).show();
			mContext.loadFirstScreen();
		} else if (mContext.isSubmitReady()){
			mContext.submit();
		} else {
			Toast.makeText(mContext, "Submission not complete",Toast.LENGTH_SHORT).show();
		}
	}
}
