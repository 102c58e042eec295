/*
 * Shows one multiple-choice question with four option buttons, an optional scaled image, and
 * buttons to view the case, read the explanation and continue. The host activity must implement
 * both MCQFragmentInterface and HandleUserScoring, and setQuestionData and setShowFooter must be
 * called before the view is created, because onCreateView binds mQuestion and reads
 * mShowViewCaseButton once. When a touch on an option is lifted, the choice is stored in the
 * Question, the host is told, the right and wrong options are colored, and the score is reported.
 * Then every option listener is removed so only one answer counts. Continue asks the host for
 * either the next question or the results, depending on the static mIsResult flag.
 */
package com.rentavik.clinical.ui.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.interfaces.HandleUserScoring;
import com.rentavik.clinical.interfaces.MCQFragmentInterface;
import com.rentavik.clinical.models.Question;
import com.rentavik.clinical.ui.activity.CaseDetailDialog;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.customviews.CustomButtonFlat;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.Sounds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class McqQuestionsFragment extends Fragment {
    /** Constant for tag name. */
    private static final String TAG = McqQuestionsFragment.class.getSimpleName();
    /** Represent the options in string. */
    private static final String[] OPTION_INDEX_CHARS = {"A", "B", "C", "D"};
    /** Whether the continue button leads to the results. */
    public static boolean mIsResult = false;
    /** Callback to the hosting activity for answer and navigation events. */
    private MCQFragmentInterface mMcqFragmentInterface;
    /** Variable to hold value of card questions. */
    private Question mQuestion;
    /** Interface to handle game scoring. */
    private HandleUserScoring mHandleUserScoring;
    /** TextView for displaying question title. */
    private TextView mQuestionTitleTextView;
    /** Button for viewing a case. */
    private Button mViewCaseButton;
    /** Button for showing explanation. */
    private Button mExplanationButton;
    /** Button for moving to next question. */
    private Button mContinueButton;
    /** Button array for holding choices. */
    private CustomButtonFlat[] mOptionButtons;
    /** Variable for storing case id. */
    private String mCaseId;
    /** Font class to fetch font files. */
    private Fonts fonts;
    /** Whether the view case button is shown. */
    private boolean mShowViewCaseButton;
    /** Variable to hold the width of window. */
    private int mWindowWidth;
    /** VIbrator to vibrate device. */
    private Vibrator mVibrator;
    /** ImageLoader object from library. */
    private ImageLoader mImageLoader;
    /** View for holding progress bar and image. */
    private View container_image;
    /** Display options for case. */
    private DisplayImageOptions mCaseDisplayImageOptions;
    /**
     * Keys of the answer options.
     */
    private String OPTION_ONE = "option_1";
    /**
     * Button index i maps to key option_(i+1); the same key is stored as the user's answer and
     * compared case-insensitively against the question's answer key.
     */
    private String OPTION_TWO = "option_2";
    private String OPTION_THREE = "option_3";
    private String OPTION_FOUR = "option_4";
    /**
     * Option ids passed along with the user score.
     */
    private final String QUESTION_1 = "1";
    /**
     * Index 0 maps to id "1", index 1 to "2", and so on; the id is passed to userScore.
     */
    private final String QUESTION_2 = "2";
    private final String QUESTION_3 = "3";
    private final String QUESTION_4 = "4";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host activity implements both interfaces.
        mMcqFragmentInterface = ((MCQFragmentInterface) activity);
        mHandleUserScoring = (HandleUserScoring) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mcq_questions, container, false);
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        initVariables(rootView);
        // Caching in memory and on disk lets the same thumbnail be shown again without a new
        // download.
        mCaseDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // bindUI must run before setClickListeners: it sets the Integer tags that onTouch reads.
        // If no question was set, bindUI does nothing, the tags stay null, and the cast in onTouch
        // fails on the first touch.
        bindUI();
        setClickListeners();
        setButtonColorToNormal();
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sounds is a shared singleton, so this releases its players for the whole app when this
        // fragment is destroyed.
        Sounds.getInstance().releasePlayers();
    }
    /** Initialise variables. */
    private void initVariables(View view) {
        mQuestionTitleTextView = view.findViewById(R.id.mcq_question_title_textView);
        fonts = Fonts.getInstance(getActivity());
        mQuestionTitleTextView.setTypeface(fonts.getSecondary());
        container_image = view.findViewById(R.id.container_image);
        mViewCaseButton = view.findViewById(R.id.mcq_question_viewCaseButton);
        mViewCaseButton.setTypeface(fonts.getSecondary());
        mExplanationButton = view.findViewById(R.id.mcq_question_explanationButton);
        mExplanationButton.setTypeface(fonts.getSecondary());
        mContinueButton = view.findViewById(R.id.mcq_question_continueButton);
        mContinueButton.setTypeface(fonts.getSecondary());
        // Array positions 0–3 line up with OPTION_INDEX_CHARS, the option keys and the tags set in
        // bindUI.
        mOptionButtons = new CustomButtonFlat[4];
        mOptionButtons[0] = view.findViewById(R.id.answerA);
        mOptionButtons[1] = view.findViewById(R.id.answerB);
        mOptionButtons[2] = view.findViewById(R.id.answerC);
        mOptionButtons[3] = view.findViewById(R.id.answerD);
    }
    /** Assigning values into widgets. */
    private void bindUI() {
        if (mQuestion != null) {
            mQuestionTitleTextView.setText(mQuestion.getQuestionTitle());
            /** Initialising padding around Button View. */
            final float density = getResources().getDisplayMetrics().density;
            /** Converting the padding into pixels. */
            int paddingValueInPixel = (Math.round(15 * density));
            Log.d(TAG, " Value for padding in pixels is = " + paddingValueInPixel);
            // Padding is 15 dp converted to pixels, for example 30 px at density 2.0. The loop
            // needs getOptions() to hold at least four entries. Each label reads like " A. text",
            // and tag i tells the touch listener which option was pressed.
            for (int i = 0; i < 4; i++) {
                final CustomButtonFlat b = mOptionButtons[i];
                b.setPadding(paddingValueInPixel, paddingValueInPixel, paddingValueInPixel, paddingValueInPixel);
                b.setTextTypeFace(getActivity());
                b.setTextSize(18f);
                b.setText(" " + OPTION_INDEX_CHARS[i] + ". " + mQuestion.getOptions()[i]);
                b.setTag(i);
            }
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            mWindowWidth = displaymetrics.widthPixels;

            // The image box is the screen width minus 20 dp, and its height keeps the image's
            // aspect ratio. For example, 1080 px at density 3 gives a width of 1020; an 800x600
            // image then gives 1020*600/800 = 765 px. A missing or unparsable size, or a width of
            // zero or less, leaves the height at 400 px.
            float sideMarginInPixel = 20 * density;
            float adjustedWidth = mWindowWidth - sideMarginInPixel;
            float adjustedHeight = 400;
            try{
                int imageWidth = Integer.parseInt(mQuestion.getImageWidth());
                if(imageWidth>0){
                    adjustedHeight = adjustedWidth* Integer.parseInt(mQuestion.getImageHeight())/imageWidth;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            try {
                // With a non-empty thumbnail URL, the box is sized, shows a placeholder and starts
                // an asynchronous load. Without one, or if any step throws, the box is hidden.
                if (mQuestion.getOptionThumbnail()!=null&&mQuestion.getOptionThumbnail().length() > 0) {
                    container_image.getLayoutParams().height = (int) adjustedHeight;
                    container_image.getLayoutParams().width = (int) adjustedWidth;

                    ((ImageView) container_image.findViewById(R.id.image)).setImageResource(R.drawable.image_place_holder);
                    container_image.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage(mQuestion.getOptionThumbnail(),
                            (ImageView) container_image.findViewById(R.id.image),
                            mCaseDisplayImageOptions, mImageLoadingListener);
                } else {
                    container_image.setVisibility(View.GONE);
                }
            } catch (Exception exce) {
                exce.printStackTrace();
                container_image.setVisibility(View.GONE);
            }
            // The listener is attached even when the box is hidden. A tap opens the thumbnail full
            // screen, passing its URL under "image_path".
            container_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent fullScreenImageIntent = new Intent(getActivity(), FullScreenImageActivity.class);
                    fullScreenImageIntent.putExtra("image_path", mQuestion.getOptionThumbnail());
                    startActivity(fullScreenImageIntent);
                }
            });
        }
    }
    /** Set click listeners. */
    private void setClickListeners() {
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            /** Plays the correct answer sound if sounds are enabled. */
            private void playCorrectSound() {
                if (Sounds.getInstance().isSoundEnabled(getActivity())) {
                    Sounds.getInstance().playCorrectOptionSound(getActivity());
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CustomButtonFlat selectedOption = (CustomButtonFlat) v;
                // The tag is the Integer set in bindUI; values outside 0–3 reach the default
                // branch and throw.
                int id = (int) v.getTag();
                String optionString;
                String optionID;
                switch (id) {
                    case 0:
                        optionString = OPTION_ONE;
                        optionID = QUESTION_1;
                        break;
                    case 1:
                        optionString = OPTION_TWO;
                        optionID = QUESTION_2;
                        break;
                    case 2:
                        optionString = OPTION_THREE;
                        optionID = QUESTION_3;
                        break;
                    case 3:
                        optionString = OPTION_FOUR;
                        optionID = QUESTION_4;
                        break;
                    default:
                        throw new IllegalStateException("impossible state " + id);
                }

                // Returning true on ACTION_DOWN keeps this button receiving the gesture; without
                // it, ACTION_UP would not arrive and no answer would be recorded.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectedOption.setRippleSpeed(10f);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {


                    // The selection is first painted as wrong. The matching branch below repaints
                    // it as correct. If the answer key matches none of the four keys, it stays
                    // wrong-colored and no score is reported.
                    selectedOption.setBackgroundResource(R.color.wrong_mcq_color);
                    selectedOption.setRippleSpeed(10f);

                    handleButtonsVisibility();
                    // Clearing every option's listener stops a second tap from answering again or
                    // scoring twice.
                    disableTouchListenersForOptionButtons();
                    mQuestion.setUserAnswer(optionString);
                    mMcqFragmentInterface.onAnswer();
                    // Each branch checks one answer key. A correct pick turns the selection
                    // correct-colored, scores true and plays a sound. A wrong pick also colors the
                    // correct button and vibrates for 100 ms. For example, with key "Option_3" and
                    // B tapped, B stays wrong, C turns correct, and userScore gets id "2" and
                    // false.
                    if (mQuestion.getQuestionAnswer().equalsIgnoreCase(OPTION_ONE)) {
                        if (OPTION_ONE.equals(optionString)) {
                            selectedOption.setBackgroundResource(R.color.correctMCQAnswer);
                            mHandleUserScoring.userScore(mQuestion, optionID, true);
                            playCorrectSound();
                        } else {
                            selectedOption.setBackgroundResource(R.color.wrong_mcq_color);
                            mOptionButtons[0].setBackgroundResource(R.color.correctMCQAnswer);
                            mHandleUserScoring.userScore(mQuestion, optionID, false);
                            mVibrator.vibrate(100);
                        }
                    } else if (mQuestion.getQuestionAnswer().equalsIgnoreCase(OPTION_TWO)) {
                        if (OPTION_TWO.equals(optionString)) {
                            selectedOption.setBackgroundResource(R.color.correctMCQAnswer);
                            mHandleUserScoring.userScore(mQuestion, optionID, true);
                            playCorrectSound();
                        } else {
                            selectedOption.setBackgroundResource(R.color.wrong_mcq_color);
                            mOptionButtons[1].setBackgroundResource(R.color.correctMCQAnswer);
                            mHandleUserScoring.userScore(mQuestion, optionID, false);
                            mVibrator.vibrate(100);
                        }
                    } else if (mQuestion.getQuestionAnswer().equalsIgnoreCase(OPTION_THREE)) {
                        if (OPTION_THREE.equals(optionString)) {
                            selectedOption.setBackgroundResource(R.color.correctMCQAnswer);
                            mHandleUserScoring.userScore(mQuestion, optionID, true);
                            playCorrectSound();
                        } else {
                            selectedOption.setBackgroundResource(R.color.wrong_mcq_color);
                            mOptionButtons[2].setBackgroundResource(R.color.correctMCQAnswer);
                            mHandleUserScoring.userScore(mQuestion, optionID, false);
                            mVibrator.vibrate(100);
                        }
                    } else if (mQuestion.getQuestionAnswer().equalsIgnoreCase(OPTION_FOUR)) {
                        if (OPTION_FOUR.equals(optionString)) {
                            selectedOption.setBackgroundResource(R.color.correctMCQAnswer);
                            mHandleUserScoring.userScore(mQuestion, optionID, true);
                            playCorrectSound();
                        } else {
                            selectedOption.setBackgroundResource(R.color.wrong_mcq_color);
                            mOptionButtons[3].setBackgroundResource(R.color.correctMCQAnswer);
                            mHandleUserScoring.userScore(mQuestion, optionID, false);
                            mVibrator.vibrate(100);
                        }
                    }
                    // Returning false after the lift lets the button's own touch handling run as
                    // well.
                    return false;
                }
                return false;
            }
        };
        for (CustomButtonFlat b : mOptionButtons) {
            b.setOnTouchListener(touchListener);
        }
        // Read only once, when the view is created; a later setShowFooter call has no effect until
        // the view is rebuilt.
        if (mShowViewCaseButton) {
            mViewCaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticRounds.logEvent(getActivity(), "Case", mCaseId, "PopupView");
                    new CaseDetailDialog(getActivity(), mCaseId).show();
                }
            });
        } else {
            // INVISIBLE hides the button but keeps its layout space, so the other buttons do not
            // shift.
            mViewCaseButton.setVisibility(View.INVISIBLE);
        }
        mExplanationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticRounds.logEvent(getActivity(),
                        "Case",
                        mCaseId,
                        "Explanation");
                // A new dialog is built on each tap. Tapping its title or anywhere outside it
                // closes it.
                final AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
                dialog.setContentView(R.layout.explanation_layout);
                TextView explanationTitle = dialog.findViewById(R.id.explanation_title);
                explanationTitle.setTextColor(getResources().getColor(R.color.text_primary));
                explanationTitle.setTypeface(Fonts.getInstance(getActivity()).getPrimaryBold());
                explanationTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView explanationText = dialog.findViewById(R.id.explanation_text);
                explanationText.setTextColor(getResources().getColor(R.color.text_secondary));
                explanationText.setTypeface(Fonts.getInstance(getActivity()).getSecondary());
                explanationText.setText(mQuestion.getAnswerDescription());
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticRounds.logEvent(getActivity(),
                        "CaseQuestion",
                        mQuestion.id,
                        "Continue");
                // In results mode the host is notified first, then the button loses its icons and
                // is relabelled "Results".
                if (mIsResult) {
                    mMcqFragmentInterface.onResultsClicked();
                    mContinueButton.setCompoundDrawables(null, null, null, null);
                    mContinueButton.setText("Results");
                } else {
                    mMcqFragmentInterface.onContinueClicked();
                }
            }
        });
    }
    /** Setting data from list. */
    public void setQuestionData(Question question, String caseId) {
        mQuestion = question;
        mCaseId = caseId;
        // The log line dereferences the question, so passing null throws here.
        Log.d(TAG, " Question title is = " + mQuestion.getQuestionTitle());
    }
    /** Method to handle the visibility of buttons. */
    private void handleButtonsVisibility() {
        mExplanationButton.setVisibility(View.VISIBLE);
        mContinueButton.setVisibility(View.VISIBLE);
        // Once an answer is given, Explanation and Continue appear and View Case is hidden,
        // whatever setShowFooter chose.
        mViewCaseButton.setVisibility(View.INVISIBLE);
    }
    /** Method to disable touch listeners of the option buttons. */
    private void disableTouchListenersForOptionButtons() {
        for (CustomButtonFlat b : mOptionButtons) b.setOnTouchListener(null);

    }
    /** Method to set normal background. */
    private void setButtonColorToNormal() {
    }
    /** Setter method for visibility of view case button. */
    public void setShowFooter(boolean showViewCaseButton) {
        mShowViewCaseButton = showViewCaseButton;
    }
    /**
     * Created with the fragment, before onCreateView. It reaches container_image only inside
     * callbacks, by which time that view has been assigned.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
            container_image.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }
        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            container_image.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            try {
                if (failReason != null) {
                    // An IO_ERROR is reported as a connectivity problem; any other failure gets
                    // the generic image error. Exceptions here, such as from a detached activity,
                    // are caught without action.
                    boolean isNetworkError = failReason.getType() == FailReason.FailType.IO_ERROR;
                    String msg = getActivity().getString(isNetworkError ? R.string.please_check_internet_settings : R.string.error_image_loading);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                }
            } catch (Exception exp) {
            }
        }
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // Hiding the progress bar is all that is needed, because the library has already put
            // the bitmap into the ImageView.
            container_image.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };
}
