/*
 * Runs the multiple-choice part of a case: it loads the case's questions from the content
 * provider, shows one per page in a pager, and tallies the answers. The page fragments call back
 * through MCQFragmentInterface and HandleUserScoring: userScore records each answer, onAnswer
 * advances the progress bar, onContinueClicked moves to the next page and onResultsClicked ends
 * the case. Ending the case sends the answers through UIController.caseSolved. When that call
 * replies, the case score is added to the stored account and speciality totals before
 * MCQResultsActivity opens, so the results screen reads the updated totals. Each question is worth
 * 10 points.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.HandleUserScoring;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.interfaces.MCQFragmentInterface;
import com.rentavik.clinical.models.Question;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.ui.Fragments.McqQuestionsFragment;
import com.rentavik.clinical.ui.adapters.McqViewPagerAdapter;
import com.rentavik.clinical.ui.customviews.NoSwipeViewPager;
import com.rentavik.clinical.utils.L;
import com.rentavik.clinical.utils.Sounds;

import java.util.ArrayList;

/**
 * This screen shows the MCQ questions of a case
 */
public class MCQquestionActivity extends BaseActivity implements MCQFragmentInterface, HandleUserScoring {
    private static final String TAG = MCQquestionActivity.class.getSimpleName();
    private ImageButton mCloseButton;
    private TextView mTextPagerValue;
    private RoundCornerProgressBar mProgressBar;
    private NoSwipeViewPager mPager;
    private McqViewPagerAdapter mMcqViewPagerAdapter;
    /**
     * Holds only questions with exactly four options, in cursor order; these are the pager's
     * pages.
     */
    private ArrayList<Question> mQuestions = new ArrayList<>();
    /**
     * mAnsweredList and mUserSelected grow together in userScore, so index i in one list matches
     * index i in the other.
     */
    private ArrayList<Question> mAnsweredList = new ArrayList<>();
    ArrayList<String> mUserSelected = new ArrayList<>();
    private int mQuestionCount = 0;
    private String mRoundsId;
    private ImageView mSoundsImageView;
    private int mCurrentPosition = 0;
    /**
     * Counts only answers that userScore reports as correct; multiplied by 10, it gives the case
     * score.
     */
    private int mCorrectAnswerCount = 0;
    private int mCaseType;
    /**
     * Speciality names from the launch intent. Each one gets the case score added in
     * updateSpecialityScore and is passed on to the results screen.
     */
    private ArrayList<String> mCaseSpeciality;

    /**
     * Static intent to trigger from anywhere
     *
     * @param context        calling activity
     * @param caseType       type of the case
     * @param caseId         unique id of the case
     * @param caseSpeciality String List containing the case specialities
     */
    public static Intent getLaunchIntent(final Context context, final int caseType, final String caseId, final ArrayList<String> caseSpeciality) {
        // The extra keys set here, id, case_speciality and case_type, are the ones onCreate reads
        // back.
        Intent in = new Intent(context, MCQquestionActivity.class);
        in.putExtra("case_type", caseType);
        in.putExtra("id", caseId);
        in.putExtra("case_speciality", caseSpeciality);
        return in;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mcq_question);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The extras of the launching intent are used whenever an intent is present;
        // savedInstanceState is read only when there is none.
        Bundle bundle = getIntent() != null ? getIntent().getExtras() : savedInstanceState;
        if (bundle != null) {
            mRoundsId = bundle.getString("id");
            mCaseSpeciality = bundle.getStringArrayList("case_speciality");
            mCaseType = bundle.getInt("case_type");
        }

        // Questions must be loaded before setupPagers, which uses mQuestions and mQuestionCount.
        // initializeVariables must run in between, because it binds mPager and the progress views
        // that setupPagers uses.
        getTheQuestionsData();
        initializeVariables();
        setupPagers();
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Background sound plays only while this screen is in the foreground; onPause stops it.
        Sounds.getInstance().playBackgroundSound(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        Sounds.getInstance().stopBackgroundSound(getApplicationContext());
    }

    private void setupPagers() {
        // The adapter receives the list and count computed by getTheQuestionsData, so the page
        // count equals the number of kept questions.
        mMcqViewPagerAdapter = new McqViewPagerAdapter(getSupportFragmentManager(), mQuestionCount, mQuestions, mRoundsId, (mCaseType != 1));
        mPager.setAdapter(mMcqViewPagerAdapter);

        mTextPagerValue.setText("1/" + mQuestionCount);
        mCurrentPosition = mPager.getCurrentItem() + 1;
        // The first page gets no onPageSelected, so a one-question case starts on its last page.
        McqQuestionsFragment.mIsResult = mCurrentPosition == mQuestionCount;
        // The bar uses ten units per question: with 5 questions the max is 50, and each onAnswer
        // call adds 10, so the bar is full once all five are answered.
        mProgressBar.setMax(mQuestionCount * 10.0F);
        mProgressBar.setProgress(0.0F);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page indices start at 0 and the counter starts at 1, so page index 2 of 5 shows
                // 3/5.
                mCurrentPosition = position + 1;
                mTextPagerValue.setText(mCurrentPosition + "/" + mQuestionCount);
                if (mCurrentPosition == mQuestionCount) {
                    // This static flag is set on reaching the last page; setupPagers resets it.
                    McqQuestionsFragment.mIsResult = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initializeVariables() {
        mTextPagerValue = findViewById(R.id.mcq_textPagerValue);
        mCloseButton = findViewById(R.id.mcq_closeButton);
        mProgressBar = findViewById(R.id.mcq_indicator);
        mPager = findViewById(R.id.mcq_pager);
        mSoundsImageView = findViewById(R.id.sounds_on_image_view);

        if (Sounds.getInstance().isSoundEnabled(getApplicationContext())) {
            mSoundsImageView.setImageResource(R.drawable.icon_sounds);
        } else {
            mSoundsImageView.setImageResource(R.drawable.sound_mute);
        }

        // Turning sound off also stops the background sound at once, and turning it on restarts
        // it, so playback matches the icon.
        mSoundsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Sounds.getInstance().isSoundEnabled(getApplicationContext())) {
                    Sounds.getInstance().disableSound(getApplicationContext());
                    Sounds.getInstance().stopBackgroundSound(getApplicationContext());
                    mSoundsImageView.setImageResource(R.drawable.sound_mute);
                } else {
                    Sounds.getInstance().enableSound(getApplicationContext());
                    Sounds.getInstance().playBackgroundSound(getApplicationContext());
                    mSoundsImageView.setImageResource(R.drawable.icon_sounds);
                }
            }
        });
    }

    /**
     * This methods fetches the questions data from the content provider and populates the {@link MCQquestionActivity#mQuestions}
     */
    private void getTheQuestionsData() {
        L.d("ROUND ID CASE GET QUESTION " + mRoundsId);
        // This query on the rounds table only logs the case type; the questions come from the
        // query after it.
        Cursor cursor = getContentResolver().query(Tables.Rounds.CONTENT_URI, null, "rounds_id= ? ", new String[]{mRoundsId}, null);
        if (cursor != null && cursor.moveToFirst()) {

            L.d("Type " + cursor.getInt(cursor.getColumnIndex("type")));
        }
        if (cursor != null) {
            cursor.close();
        }

        Cursor c = getContentResolver().query(Tables.Question.CONTENT_URI, null, "rounds_id = ?", new String[]{mRoundsId}, null);

        if (c != null && c.moveToFirst()) {
            do {
                L.d("Read qustion");
                Question question = new Question(c.getString(c.getColumnIndexOrThrow("question_id")));
                question.setQuestionTitle(c.getString(c.getColumnIndexOrThrow("title")));
                question.setQuestionAnswer(c.getString(c.getColumnIndexOrThrow("answer")));

                // Options are stored as one string joined by "><". A value such as A><B><C><D
                // splits into four parts; a question whose split yields any other count is read
                // but not kept.
                String[] options = c.getString(c.getColumnIndexOrThrow("options")).split("><");
                question.setOptions(options);

                question.setOptionSequence(c.getString(c.getColumnIndexOrThrow("sequence")));
                question.setOptionThumbnail(c.getString(c.getColumnIndexOrThrow("thumbnail")));
                question.setAnswerDescription(c.getString(c.getColumnIndexOrThrow("answer_dis")));
                question.setImageHeight(c.getString(c.getColumnIndexOrThrow("img_height")));
                question.setImageWidth(c.getString(c.getColumnIndexOrThrow("img_width")));
                question.setLastUpdated(c.getString(c.getColumnIndexOrThrow("last_updated")));

                if (options.length == 4) {
                    mQuestions.add(question);
                }
            } while (c.moveToNext());
        }
        // Only the kept questions are counted: they are the pages, and each is worth 10 points.
        mQuestionCount = mQuestions.size();

        // When no usable question exists the screen is finished, although onCreate still goes on
        // to set up the views and the pager.
        if (mQuestions.size() == 0) {
            finish();
        }

        if (c != null) {
            c.close();
        }

    }


    @Override
    public void onContinueClicked() {
        // Moves one page forward with animation; ViewPager clamps a position past the last page to
        // the last page.
        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
    }

    @Override
    public void onAnswer() {
        // Adds one question's worth of progress, 10 units, each time a fragment reports an answer.
        mProgressBar.setProgress(mProgressBar.getProgress() + 10.0F);
    }

    @Override
    public void onResultsClicked() {
        caseDone();
    }

    private void caseDone() {
        // For example, 5 questions with 3 correct give a possible score of 50 and a score of 30.
        final int possibleScoreForCase = mQuestionCount * 10;
        final int caseScore = mCorrectAnswerCount * 10;

        // The dialog stays up until caseSolved returns its result.
        final ProgressDialog progressDialog = new ProgressDialog(MCQquestionActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.normal_loading_message));
        progressDialog.show();
        EventResponse response = new EventResponse();

        response.mRoundId = mRoundsId;
        response.questionAndAnswer = mAnsweredList;
        response.userAnswers = mUserSelected;
        response.totalScore = caseScore;
        response.possibleScore = possibleScoreForCase;

        // Local totals change only inside this callback, so they are updated after the server call
        // returns. They are also updated before the results screen starts, because that screen
        // reads them back.
        UIController.caseSolved(this, response, new IResultListener<EventResponse>() {
            @Override
            public void onResult(EventResponse result) {
                updateAccountScore(caseScore, possibleScoreForCase);
                updateSpecialityScore(caseScore, possibleScoreForCase);
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                Intent startMcqResults = new Intent(MCQquestionActivity.this, MCQResultsActivity.class);
                startMcqResults.putExtra("attempted_speciality", mCaseSpeciality);
                startMcqResults.putExtra("current_possible_score", possibleScoreForCase);
                startMcqResults.putExtra("current_total_score", caseScore);
                startMcqResults.putExtra("case_id", mRoundsId);
                startActivity(startMcqResults);
                // Finishing here removes the question screen, so going back from the results does
                // not return to the answered questions.
                finish();
            }
        });
    }

    /**
     * For each speciality, adds the case score to the stored totals when a row exists, otherwise
     * writes the case values alone. For example, stored totals of 20/40 plus a case of 30/50
     * become 50/90.
     */
    private void updateSpecialityScore(final int caseScore, final int possibleScoreForCase) {
        for (int i = 0; i < mCaseSpeciality.size(); i++) {
            Cursor cursor = getContentResolver().query(Tables.AttemptedSpeciality.CONTENT_URI,
                    null, "attemted_speciality=?",
                    new String[]{mCaseSpeciality.get(i)},
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                int totalStoredPossibleScore = cursor.getInt(cursor.getColumnIndexOrThrow("speciality_possible_score"));
                int totalStoredScore = cursor.getInt(cursor.getColumnIndexOrThrow("speciality_total_score"));
                cursor.close();
                DbHelper.updateAttemptedSpecialityScore(MCQquestionActivity.this, totalStoredScore + caseScore,
                        totalStoredPossibleScore + possibleScoreForCase, mCaseSpeciality.get(i));
            } else {
                DbHelper.updateAttemptedSpecialityScore(MCQquestionActivity.this, caseScore, possibleScoreForCase, mCaseSpeciality.get(i));
            }

        }
    }

    /**
     * Adds the case score to the totals in the first Account row; when there is no row, nothing is
     * written.
     */
    private void updateAccountScore(int caseScore, int possibleScoreForCase) {
        Cursor cursor = getContentResolver().query(Tables.Account.CONTENT_URI,
                null,
                null,
                null,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int totalStoredPossibleScore = cursor.getInt(cursor.getColumnIndexOrThrow("total_possible_score"));
            int totalStoredScore = cursor.getInt(cursor.getColumnIndexOrThrow("total_score"));
            cursor.close();
            DbHelper.updateScore(MCQquestionActivity.this, totalStoredScore + caseScore, totalStoredPossibleScore + possibleScoreForCase);
        }
    }

    @Override
    public void userScore(final Question question, String answer, boolean isCorrectAnswer) {
        if (isCorrectAnswer) {
            mCorrectAnswerCount++;
        }
        mAnsweredList.add(question);
        mUserSelected.add(answer);
        L.d("USER ANSWER " + question.getUserAnswer());
    }
}
