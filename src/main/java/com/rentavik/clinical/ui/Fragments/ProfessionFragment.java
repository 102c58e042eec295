/*
 * Lets the user pick one of four professions and, for a doctor, a speciality, then saves the
 * choice locally and sends it to the server. Each profession row carries an integer tag that the
 * shared click listener copies into mSelectedProfession. bindUI then redraws the check marks and
 * shows or hides the speciality area. The speciality arrives through setSpeciality, and onResume
 * selects the doctor row again whenever one is set. The continue button checks the choice, and for
 * a doctor it opens a registration dialog whose result becomes mDoctorId. updateProfession then
 * writes the database, calls the server, and closes or leaves the activity depending on
 * mIsFromSignup and the reply.
 */
package com.rentavik.clinical.ui.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.constants.PROFESSIONS;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.SignupResponse;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.ProfessionSelectionActivity;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.ui.customviews.ButtonRectangle;
import com.rentavik.clinical.ui.customviews.SnackBar;
import com.rentavik.clinical.utils.Fonts;

public class ProfessionFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ProfessionFragment.class.getSimpleName();
    private TextView mDoctorCheckTextView, mStudentCheckTextView, mHealthcareCheckedTextView, mNurseCheckedTextView;
    private EditText mSpecialitySelect;
    private ProgressDialog mProgressDialog;
    private ButtonRectangle mContinueButton;
    private TextView mSpecialityTextView;
    private RelativeLayout mSpecialityLayout;
    /**
     * Resource id of the theme's selectableItemBackground, resolved in onCreateView. setChecked
     * gives it to every unselected row so those rows keep the theme's touch feedback. It is 0 if
     * the theme does not define the attribute.
     */
    private int SELECTABLEITEMBG;
    /*These variables are used while
     * Sending string value to server */
    private int mSelectedProfession = -1;
    /**
     * An empty string means no speciality is chosen. The continue button treats it as missing only
     * when the profession is doctor.
     */
    private String selectedSpeciality = "";

    /**
     * Defaults to true, so setIsFromSignup must be called before continue is pressed if the
     * fragment is not part of signup. It decides the progress message and what happens after the
     * server reply.
     */
    private boolean mIsFromSignup = true;
    /**
     * Null until the registration dialog returns. It is only copied into the request when
     * non-empty.
     */
    private String mDoctorId;


    public ProfessionFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profession, container, false);
        initializeVariables(view);
        intiListeners();
        // Resolved after the views exist but before any bindUI call, because bindUI only runs from
        // clicks and onResume, which both come after onCreateView.
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        SELECTABLEITEMBG = typedArray.getResourceId(0, 0);
        // The TypedArray has to be recycled once the id has been read out of it.
        typedArray.recycle();

        return view;
    }

    public void setSpeciality(String s) {
        this.selectedSpeciality = s;
    }

    public void setIsFromSignup(boolean value) {
        this.mIsFromSignup = value;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty speciality marks the doctor row as selected again and refills the speciality
        // field through showSpeciality.
        if (!TextUtils.isEmpty(selectedSpeciality)) {
            bindUI(mDoctorCheckTextView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initializeVariables(View view) {
        mDoctorCheckTextView = view.findViewById(R.id.doctor_checkedtextview);
        mStudentCheckTextView = view.findViewById(R.id.student_checkedtextview);
        mHealthcareCheckedTextView = view.findViewById(R.id.healthcare_checkedtextview);
        mNurseCheckedTextView = view.findViewById(R.id.nurse_checkedtextview);
        mSpecialitySelect = view.findViewById(R.id.selectSpeciality);
        mContinueButton = view.findViewById(R.id.continueButton);
        mContinueButton.setRippleSpeed(50f);
        mSpecialityTextView = view.findViewById(R.id.bottomTagText);
        mSpecialityLayout = view.findViewById(R.id.specialityLayout);
        // These tags are the profession codes: nurse is 3 and healthcare is 4, which does not
        // follow the order of the rows. Code 1 is treated as doctor everywhere in this class.
        mDoctorCheckTextView.setTag(1);
        mStudentCheckTextView.setTag(2);
        mHealthcareCheckedTextView.setTag(4);
        mNurseCheckedTextView.setTag(3);

        Fonts fonts = Fonts.getInstance(getActivity());
        mDoctorCheckTextView.setTypeface(fonts.getSecondaryRegular());
        mHealthcareCheckedTextView.setTypeface(fonts.getSecondaryRegular());
        mNurseCheckedTextView.setTypeface(fonts.getSecondaryRegular());
        mStudentCheckTextView.setTypeface(fonts.getSecondaryRegular());

    }

    View.OnClickListener mProfessionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectedProfession = (Integer) v.getTag();
            ((TextView) v).setTextColor(getActivity().getResources().getColor(R.color.apptheme));
            // bindUI runs after the theme colour has been set, so for the doctor row the text
            // colour ends up red.
            bindUI((TextView) v);
            // Only a doctor has a speciality: for the others the field and selectedSpeciality are
            // emptied, so an empty one is saved and sent.
            if (mSelectedProfession != 1) {
                mSpecialitySelect.setText("");
                selectedSpeciality = "";
            }
        }
    };

    /**
     * INVISIBLE keeps the hidden views' space, so the rows above do not shift. When the area is
     * shown, the field is refilled from selectedSpeciality.
     */
    private void showSpeciality(boolean b) {
        if (b) {
            mSpecialityLayout.setVisibility(View.VISIBLE);
            mSpecialityTextView.setVisibility(View.VISIBLE);
            mSpecialitySelect.setText(selectedSpeciality);
        } else {
            mSpecialityLayout.setVisibility(View.INVISIBLE);
            mSpecialityTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The host must be a ProfessionSelectionActivity, or this cast throws
            // ClassCastException.
            case R.id.selectSpeciality:
                ((ProfessionSelectionActivity) getActivity()).showSpecialityFragment();
                break;
            case R.id.continueButton:
                Log.d(TAG, " Selected profession is = " + mSelectedProfession);
                Log.d(TAG, " Selected specialities is = " + selectedSpeciality);
                // -1 is the starting value and means no row has been tapped yet. Nothing is saved
                // or sent in that case.
                if (mSelectedProfession == -1) {
                    new SnackBar(getActivity(), " Please select profession ").show();
                    break;
                }

                boolean isSelectionComplete = false;

                // For example, with doctor (1) and an empty speciality a snackbar appears and
                // nothing is sent. With student (2) the selection is complete straight away.
                if (mSelectedProfession == 1) {
                    if (TextUtils.isEmpty(selectedSpeciality)) {
                        new SnackBar(getActivity(), " Please select speciality ").show();
                    } else {
                        isSelectionComplete = true;
                    }
                } else {
                    isSelectionComplete = true;
                }

                if (isSelectionComplete) {

                    if (mSelectedProfession != 1) {
                        updateProfession();
                    } else {
                        // For a doctor, updateProfession runs only when the dialog delivers its
                        // result, so the request always waits for mDoctorId to be set.
                        DialogHelper.showMcaRegistration(getActivity(), null, new IResultListener<String>() {
                            @Override
                            public void onResult(String result) {
                                mDoctorId = result;
                                updateProfession();
                            }
                        });
                    }
                }

                break;
            default:
                break;
        }
    }

    private void intiListeners() {
        mSpecialitySelect.setOnClickListener(this);
        mDoctorCheckTextView.setOnClickListener(mProfessionClick);
        mStudentCheckTextView.setOnClickListener(mProfessionClick);
        mHealthcareCheckedTextView.setOnClickListener(mProfessionClick);
        mNurseCheckedTextView.setOnClickListener(mProfessionClick);
        mContinueButton.setOnClickListener(this);
    }


    /**
     * All four rows go through setChecked, so only the selected row gets the check icon and
     * highlighted background. A null selection just hides the speciality area.
     */
    private void bindUI(TextView selected) {

        if (selected != null) {

            setChecked(selected, mStudentCheckTextView);
            setChecked(selected, mHealthcareCheckedTextView);
            setChecked(selected, mNurseCheckedTextView);
            setChecked(selected, mDoctorCheckTextView);

            if (selected.equals(mDoctorCheckTextView)) {
                mDoctorCheckTextView.setTextColor(Color.RED);
                showSpeciality(true);
            } else {
                showSpeciality(false);
            }
        } else {
            showSpeciality(false);
        }
    }

    /**
     * The icon takes the end (right) drawable slot. The other rows drop their icon and go back to
     * the theme background.
     */
    private void setChecked(TextView selected, TextView tv) {

        boolean isSelected = tv.equals(selected);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, isSelected ? R.drawable.icon_speciality_check : 0, 0);
        tv.setBackgroundResource(isSelected ? R.drawable.bg_selection_p : SELECTABLEITEMBG);
    }

    /**
     * A new ProgressDialog is created on every call and stays up until the server reply arrives.
     */
    private void updateProfession() {
        mProgressDialog = new ProgressDialog(getActivity());
        if (mIsFromSignup) {
            mProgressDialog.setMessage((getString(R.string.progress_bar_one_moment_text)));
        } else {
            mProgressDialog.setMessage(" updating data ...");
        }

        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // A SignupResponse object carries the request: the profession code is turned into its
        // server string, and the speciality is whatever is currently stored, which is empty for
        // non-doctors.
        SignupResponse response = new SignupResponse();
        response.mProfession = PROFESSIONS.getServerString(mSelectedProfession);
        response.mSpeciality = selectedSpeciality;
        if (!TextUtils.isEmpty(mDoctorId)) {
            response.mDoctorId = mDoctorId;
        }
        response.mUserId = ((DailyRoundApplication) getActivity().getApplicationContext()).getAccountUserId();
        // The local database is updated before the server call and whatever the call's outcome.
        DbHelper.updateSpecialityProfesion(getActivity(), response);
        // Set after the database write, so only the object passed to updateProfile carries this
        // flag.
        response.mGetMoreData = true;
        UIController.updateProfile(getActivity(), response, new IResultListener<SignupResponse>() {
            @Override
            public void onResult(SignupResponse result) {
                // The dialog is closed first on every reply, success or not.
                mProgressDialog.cancel();
                if (result.success && mIsFromSignup) {
                    // After a successful update at signup, the dashboard opens with is_sign_up set
                    // and the background service starts with type 1. This activity is then finished.
                    Intent startDashBoardActivity = new Intent(getActivity(), DashboardActivity.class);
                    startDashBoardActivity.putExtra("is_sign_up", mIsFromSignup);
                    startActivity(startDashBoardActivity);
                    getActivity().finish();
                    Intent startServiceIntent = new Intent(getActivity(), BackGroundService.class);
                    startServiceIntent.putExtra(BackGroundService.TYPE, BackGroundService.PARSE_ALL);
                    getActivity().startService(startServiceIntent);
                } else {
                    // Outside signup a success just finishes the activity. A failure shows the
                    // error as a toast and finishes in both modes, so a failed signup update does
                    // not open the dashboard.
                    if (result.success) {
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), result.getCustomErrorMessage(getActivity()), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            }
        });
    }

}
