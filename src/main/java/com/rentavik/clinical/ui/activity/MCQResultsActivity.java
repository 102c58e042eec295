/*
 * Shows the score summary after a case. It reads the running account totals and the per-speciality
 * totals from the content provider, then draws an overall bar, a donut for the case just finished
 * and one labelled bar per speciality. onCreate calls getIntentData first, because
 * initializeVariables uses mScore and mSpecialities to fill the total text and build the
 * speciality rows. initializeVariables must in turn run before the overall bar is set up, since it
 * assigns the views and mLayoutParams. The score and possible score of the finished case come only
 * from intent extras, not from the database.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.models.ProgressColor;
import com.rentavik.clinical.ui.customviews.ProgressBarDrawable;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.L;
import com.rentavik.clinical.utils.Sounds;

import java.util.ArrayList;

/**
 * This class shows a breif summary of userScore individual specialities.
 *
 */
public class MCQResultsActivity extends BaseActivity {
    private final String TAG = MCQResultsActivity.class.getSimpleName();
    private TextView mTotalScoreTextView;
    private ProgressBar mRoundCornerProgressBar;
    private DonutProgress mDonutProgress;
    private ImageButton mCloseButton;
    private TextView mPerformanceBasedTextView;
    private TextView mOverAllRatingPercentageTextView;
    private TextView mReviewAndPearlContainer;
    private LinearLayout.LayoutParams mLayoutParams;
    /**
     * Running account totals read from the first Account row; both stay 0 when that table has no
     * row or the query returns null.
     */
    private int mScore;
    private int mTotalPossibleScore;
    /**
     * Fill and empty colours of the overall bar, parsed with Color.parseColor in onCreate.
     */
    private String mFillColor = "#2D6EB9";
    private String mEmptyColor = "#233952";
    private String mCaseId;
    /**
     * One entry per attempted speciality that has a stored row, in intent order; a speciality
     * named "General" is never added.
     */
    private ArrayList<Speciality> mSpecialities = new ArrayList<>();
    private ArrayList<String> mAttemtedSpecialiy;
    /**
     * Score and possible score of the case just finished, taken from the intent extras; both
     * default to 0 when an extra is absent.
     */
    private int mCurrentPossibleScore = 0;
    private int mCurrentTotalScore = 0;
    private String mSepratorColor = "#FFFFFF";
    /**
     * Four colour pairs filled by addProgressColors; the speciality bars take them in turn.
     */
    private ArrayList<ProgressColor> mProgressColor = new ArrayList<>();
    /**
     * Views to be added dynamically
     */
    private LinearLayout mDyamicProgressLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq_results);
        // case_id is read here so the analytics event below can carry it; getIntentData reads the
        // same extra again.
        mCaseId = getIntent().getStringExtra("case_id");

        /* Google Analytic */
        GoogleAnalyticRounds.logEvent(this , "Case", mCaseId , "Completed");

        // The end-of-case sound plays only when sound is enabled; the rest of the screen is built
        // either way.
        if (Sounds.getInstance().isSoundEnabled(getApplicationContext())) {
            Sounds.getInstance().playCaseEndSound(getApplicationContext());
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Intent and database data must be loaded before initializeVariables, which writes mScore
        // into the total text and builds one row per entry of mSpecialities.
        getIntentData(getIntent());
        initializeVariables();
        ProgressBarDrawable progressBarDrawable = new ProgressBarDrawable(Color.parseColor(mFillColor),
                Color.parseColor(mEmptyColor));
        mRoundCornerProgressBar.setLayoutParams(mLayoutParams);
        mRoundCornerProgressBar.setProgressDrawable(progressBarDrawable);
        // Max and progress are the raw account totals, so the fill ratio of the bar equals the
        // percentage shown below it.
        mRoundCornerProgressBar.setMax(mTotalPossibleScore);
        mRoundCornerProgressBar.setProgress(mScore);
        // Multiplying by 100.0 forces floating division, so small ratios are not truncated to 0.
        // For example, 130 of 200 gives 13000.0 / 200 = 65.0, shown as 65%.
        int valueInPercentage = (int) Math
                .round(mScore * 100.0 / mTotalPossibleScore);
        mOverAllRatingPercentageTextView.setText(String.valueOf(valueInPercentage)
                + "%");

        // This percentage covers this case only. With 3 of 5 answers correct, the extras are 30
        // and 50, giving 60. When both extras are 0, 0.0 / 0 is NaN and Math.round turns it into
        // 0.
        int currentPercentage = (int) Math.round(mCurrentTotalScore * 100.0 / mCurrentPossibleScore);
        mDonutProgress.setMax(100);
        mDonutProgress.setProgress(currentPercentage);

        // The bands are 0–24 bad, 25–49 average, 50–74 good and 75 and up very good, so the 60
        // from the example above shows the good message.
        if (currentPercentage <= 24) {
            mPerformanceBasedTextView.setText(R.string.performance_bad);
        } else if (currentPercentage >= 25 && currentPercentage <= 49) {
            mPerformanceBasedTextView.setText(R.string.performance_average);
        } else if (currentPercentage >= 50 && currentPercentage <= 74) {
            mPerformanceBasedTextView.setText(R.string.performance_good);
        } else if (currentPercentage >= 75) {
            mPerformanceBasedTextView.setText(R.string.performance_very_good);
        }
    }

    /**
     * Binds the views and shows the account score. It then appends one vertical block per
     * speciality to the dynamic layout: a label row with the name on the left and the percentage
     * on the right, followed by a bar coloured from mProgressColor. It also routes both exit views
     * to goToCaseDetail.
     */
    private void initializeVariables() {
        // The colour pairs must be in the list before the loop below indexes into it.
        addProgressColors();
        mPerformanceBasedTextView = findViewById(R.id.you_did_great_text);
        mDonutProgress = findViewById(R.id.donut_progress);
        mReviewAndPearlContainer = findViewById(R.id.review_text_view);
        mRoundCornerProgressBar = findViewById(R.id.progress_bar_test);
        mCloseButton = findViewById(R.id.closeButton);
        mTotalScoreTextView = findViewById(R.id.scores_total_value_textView);
        mOverAllRatingPercentageTextView = findViewById(R.id.overall_rating_percent_textView);
        mDyamicProgressLayout = findViewById(R.id.dynamic_addition_of_progress_bar);
        mTotalScoreTextView.setText(String.valueOf(mScore));

        // This single LayoutParams instance is given to the overall bar in onCreate and to every
        // speciality bar, so changing these margins moves all of them. The margin values are raw
        // pixels, unlike the dpToPx spacing below.
        mLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(32, 20, 32, 0);

        // colorIndex cycles 0, 1, 2, 3, 0 over the four colours, so the fifth speciality reuses the
        // first colour.
        int colorIndex = 0;
        for (int i = 0; i < mSpecialities.size(); i++) {

            // The colour is read before colorIndex advances, so the index never exceeds 3 while the
            // list holds four entries.
            ProgressColor progressColor = mProgressColor.get(colorIndex);

            if (colorIndex == 3) {
                colorIndex = 0;
            } else {
                colorIndex++;
            }

            if (progressColor != null) {

                ProgressBarDrawable progressBarDrawable = new ProgressBarDrawable(
                        progressColor.getProgressColor(),
                        progressColor.getBackgroundColor());

                ProgressBar progressBar = new ProgressBar(this, null,
                        android.R.attr.progressBarStyleHorizontal);

                progressBar.setLayoutParams(mLayoutParams);
                progressBar.setProgressDrawable(progressBarDrawable);
                // Each bar takes its own speciality totals as max and progress, so a speciality at
                // 40 of 80 fills half its bar.
                progressBar.setMax(mSpecialities.get(i).possibleScore);
                progressBar.setProgress(mSpecialities.get(i).totalScore);

                // Uses the same rounding as the overall figure: 40 * 100.0 / 80 = 50.0, shown as
                // 50%.
                int percentageScore = (int) Math.round(mSpecialities.get(i).totalScore * 100.0
                        / mSpecialities.get(i).possibleScore);

                LinearLayout specialityLayout = new LinearLayout(this);
                specialityLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                specialityLayout.setOrientation(LinearLayout.VERTICAL);

                RelativeLayout labelRow = new RelativeLayout(this);
                labelRow.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                RelativeLayout.LayoutParams percentageParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                percentageParams
                        .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // The percentage label gets an 8 dp margin on every side, passed through
                // DailyroundUtils.dpToPx with the current resources.
                percentageParams
                        .setMargins(
                                DailyroundUtils.dpToPx(8f,
                                        getResources()),
                                DailyroundUtils.dpToPx(8f,
                                        getResources()),
                                DailyroundUtils.dpToPx(8f,
                                        getResources()),
                                DailyroundUtils.dpToPx(8f,
                                        getResources()));

                TextView specialityText = new TextView(this);
                TextView percentageText = new TextView(this);


                specialityText
                        .setPadding(
                                DailyroundUtils.dpToPx(8f,
                                        getResources()),
                                DailyroundUtils.dpToPx(8f,
                                        getResources()),
                                DailyroundUtils.dpToPx(8f,
                                        getResources()),
                                DailyroundUtils.dpToPx(8f,
                                        getResources()));

                specialityText.setTextColor(getResources().getColor(R.color.white));
                percentageText.setTextColor(getResources().getColor(R.color.white));

                percentageParams
                        .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                percentageText.setLayoutParams(percentageParams);
                // The speciality text carries no alignment rule, so it sits at the left of the
                // RelativeLayout while the percentage is pinned to the right.
                labelRow.addView(specialityText);
                labelRow.addView(percentageText);

                specialityText.setText(mSpecialities.get(i).speciality);
                percentageText.setText(String.valueOf(percentageScore) + "%");

                // The label row is added before the bar, so each name and percentage appear above
                // their bar.
                specialityLayout.addView(labelRow);
                specialityLayout.addView(progressBar);

                mDyamicProgressLayout.addView(specialityLayout);
                Log.d(TAG, " Code executed till here ");
            }
        }

        // The close button and the review text both lead to the same exit.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCaseDetail();
            }
        });
        mReviewAndPearlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCaseDetail();
            }
        });
    }

    /**
     * Finishes this screen, then opens the case details for mCaseId. FLAG_ACTIVITY_CLEAR_TOP means
     * that if a case details activity already exists in the task, the activities above it are
     * closed rather than a new copy being stacked on top.
     */
    private void goToCaseDetail() {
        finish();
        Intent intent = CaseDetailsActivity.getLaunchIntent(mContext, mCaseId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Holds one row of the AttemptedSpeciality table: the name, the points scored and the points
     * possible, used to size one bar and its percentage.
     */
    class Speciality {
        public String speciality;
        public int totalScore;
        public int possibleScore;
    }


    /**
     * Appends four colour pairs read from resources in a fixed order; the loop in
     * initializeVariables wraps back to the first pair after the fourth.
     */
    private void addProgressColors() {

        mProgressColor.add(new ProgressColor(getResources().getColor(R.color.first_progress_bar_background_color), getResources().getColor(R.color.first_progress_bar_progress_color)));
        mProgressColor.add(new ProgressColor(getResources().getColor(R.color.second_progress_bar_background_color), getResources().getColor(R.color.second_progress_bar_progress_color)));
        mProgressColor.add(new ProgressColor(getResources().getColor(R.color.third_progress_bar_background_color), getResources().getColor(R.color.third_progress_bar_progress_color)));
        mProgressColor.add(new ProgressColor(getResources().getColor(R.color.fourth_progress_bar_background_color), getResources().getColor(R.color.fourth_progress_bar_progress_color)));
    }

    /**
     * Reads the case extras, then loads the account totals and one Speciality per attempted name
     * from the content provider, closing each cursor after use.
     */
    private void getIntentData(final Intent intent) {
        mCurrentPossibleScore = intent.getIntExtra("current_possible_score", 0);
        mCurrentTotalScore = intent.getIntExtra("current_total_score", 0);
        L.d("SPECIALITY in scores in mcq reults  mCurrentPossibleScore "+mCurrentPossibleScore+"  mCurrentTotalScore : "+mCurrentTotalScore);
        mAttemtedSpecialiy = intent.getStringArrayListExtra("attempted_speciality");
        mCaseId = intent.getStringExtra("case_id");
        // Only the first account row is read; with no row, or a null cursor, mScore and
        // mTotalPossibleScore keep their value of 0.
        Cursor accountCursor = getContentResolver().query(Tables.Account.CONTENT_URI, null, null,
                null, null);
        if (accountCursor != null && accountCursor.moveToFirst()) {
            mScore = accountCursor.getInt(accountCursor.getColumnIndex("total_score"));
            mTotalPossibleScore = accountCursor.getInt(accountCursor.getColumnIndex("total_possible_score"));
        }
        if (accountCursor != null) {
            accountCursor.close();
        }
        for (int i = 0; i < mAttemtedSpecialiy.size(); i++) {
            L.d("SPECIALITY in mcqresults from inent " + mAttemtedSpecialiy.get(i));
            // A speciality named General gets no lookup and no bar on this screen.
            if (!mAttemtedSpecialiy.get(i).equals("General")) {
                // Each name is looked up separately and only the first matching row is kept. A
                // name with no stored row adds nothing, so mSpecialities can be shorter than the
                // list from the intent.
                accountCursor = getContentResolver().query(Tables.AttemptedSpeciality.CONTENT_URI, null, "attemted_speciality = ? ",
                        new String[]{mAttemtedSpecialiy.get(i)}, null);
                if (accountCursor != null && accountCursor.moveToFirst()) {
                    Speciality s = new Speciality();
                    s.speciality = accountCursor.getString(accountCursor.getColumnIndex("attemted_speciality"));
                    s.totalScore = accountCursor.getInt(accountCursor.getColumnIndex("speciality_total_score"));
                    s.possibleScore = accountCursor.getInt(accountCursor.getColumnIndex("speciality_possible_score"));
                    mSpecialities.add(s);
                }
                if (accountCursor != null) {
                    accountCursor.close();
                }
            }
        }
    }
}
