/*
 * Shows one comment thread, a parent comment with its nested replies, and lets the user post
 * replies to it. The parent comment and the round name come from intent extras or from restored
 * state. They feed a CommentsAdapter that sits inside a MergeRecycleAdapter. Typing toggles an
 * animated send button. Sending checks connectivity, shows a blocking progress dialog and calls
 * UIController.addNewComment. On success the reply is merged into the adapter, the refreshed
 * parent becomes the activity result, and the list scrolls to the reply after a short delay.
 * onStart and onStop bracket an App Indexing view action on a GoogleApiClient.
 */
package com.rentavik.clinical.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.CommentResponse;
import com.rentavik.clinical.ui.adapters.CommentsAdapter;
import com.rentavik.clinical.ui.adapters.MergeRecycleAdapter;
import com.rentavik.clinical.ui.adapters.ViewHolderFactory;
import com.rentavik.clinical.ui.customviews.SnackBar;
import com.rentavik.clinical.utils.ConnectivityUtils;

import java.util.List;

public class NestedCommentActivity extends BaseActivity {

    /**
     * This key is used by the launch intent, by saved state and by the result intent set in
     * saveProgress.
     */
    public static final String EXTRA_PARENT_COMMENT = "extra_parent_comment";
    public static final String EXTRA_ROUND_NAME = "extra_round_name";

    private RecyclerView mListView;

    private Toolbar mToolBar;
    private EditText mCommentEditText;
    private View mSendCommentButton;
    private ProgressDialog mProgressDialog;

    /**
     * Connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;
    private LinearLayoutManager mLayoutManager;
    private CommentsAdapter mCommentAdapter;
    /**
     * The outer adapter given to the list, with mCommentAdapter as its only child. It is destroyed
     * in onDestroy.
     */
    private MergeRecycleAdapter mAdapter;

    private String mRoundName;
    /**
     * After each successful reply this is replaced by the adapter's copy of the parent. That way
     * saved state and the result carry the grown thread.
     */
    private Comment mParentComment;

    /**
     * The Comment goes in as a Serializable extra and is read back in onCreate with
     * getSerializable.
     */
    public static Intent getLaunchIntent(Context context, String roundName, Comment parentComment) {
        Intent in = new Intent(context, NestedCommentActivity.class);
        in.putExtra(EXTRA_PARENT_COMMENT, parentComment);
        in.putExtra(EXTRA_ROUND_NAME, roundName);
        return in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = savedInstanceState;
        // Saved state takes precedence, so after recreation the parent with this session's replies
        // is used instead of the launch copy. The activity must be started with the extras that
        // getLaunchIntent puts in.
        if (b == null) {
            b = getIntent().getExtras();
        }
        mParentComment = (Comment) b.getSerializable(EXTRA_PARENT_COMMENT);
        mRoundName = b.getString(EXTRA_ROUND_NAME);
        // The layout must be set before initializeVariables, because findViewById searches it.
        setContentView(R.layout.activity_talk_details);
        initializeVariables();
        settUpActionBar();
        initListeners();
        mAdapter = new MergeRecycleAdapter(new ViewHolderFactory(mContext));
        mCommentAdapter = new CommentsAdapter(mContext, CommentsAdapter.MODE_ROUNDS_INNER);
        // The parent is added with a null parent id. Replies later pass the parent's commentId
        // instead.
        mCommentAdapter.addData(mParentComment, null);
        mCommentAdapter.setCommentDeleteListener(new CommentsAdapter.ICommentDeleteListener() {
            @Override
            public void onCommentDeleted(Comment comment) {
                // Deleting the top comment of the thread closes the screen. Deleting a nested
                // reply keeps it open.
                if(!comment.isNestedComment) {
                    finish();
                }
            }
        });
        mAdapter.addAdapter(mCommentAdapter);
        mListView.setAdapter(mAdapter);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public boolean isTransitionAnimationEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // A reply still being sent must not leave its dialog on a window that is going away.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mAdapter.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current parent, including any replies merged so far, rather than the launch
        // copy.
        outState.putSerializable(EXTRA_PARENT_COMMENT, mParentComment);
        outState.putString(EXTRA_ROUND_NAME, mRoundName);
        super.onSaveInstanceState(outState);
    }

    private void initializeVariables() {
        mToolBar = findViewById(R.id.tool_bar);
        mListView = findViewById(R.id.talk_details_list);
        mLayoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(mLayoutManager);
        mCommentEditText = findViewById(R.id.new_comment);
        mSendCommentButton = findViewById(R.id.send_comment_button);
    }

    private void initListeners() {
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int previousVisibility = mSendCommentButton.getVisibility();
                // Button visibility follows whether the text is empty, and only a change of
                // visibility animates. Clearing the last character plays a 200 ms slide-out, and
                // the button becomes GONE only in onAnimationEnd. Typing the first character makes
                // the button visible at once and then slides it in.
                final int visibility = s.length() > 0 ? View.VISIBLE : View.GONE;
                if (previousVisibility == View.VISIBLE && visibility == View.GONE) {
                    Animation animation = AnimationUtils.loadAnimation(NestedCommentActivity.this, android.R.anim.slide_out_right);
                    animation.setDuration(200);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mSendCommentButton.setVisibility(visibility);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mSendCommentButton.startAnimation(animation);
                }else if(previousVisibility == View.GONE && visibility == View.VISIBLE) {
                    mSendCommentButton.setVisibility(visibility);
                    Animation animation = AnimationUtils.loadAnimation(NestedCommentActivity.this, R.anim.slide_in_right);
                    animation.setDuration(200);
                    mSendCommentButton.startAnimation(animation);
                }
            }
        });
        mSendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, then non-empty text. Each failure shows its own
                // snack bar.
                if (ConnectivityUtils.isInternetAvailable(getApplicationContext())) {

                    // Only empty text is rejected, so text made only of spaces is still sent.
                    if (mCommentEditText.getText().toString().length() > 0) {
                        sendComment(mCommentEditText.getText().toString());
                        // The field is cleared as soon as the request is handed off, before any
                        // result arrives.
                        mCommentEditText.setText("");
                    } else {
                        SnackBar snackBar = new SnackBar((Activity) mContext, getResources().getString(R.string.please_enter_comment_text));
                        snackBar.show();
                    }
                } else {
                    SnackBar snackBar = new SnackBar((Activity) mContext, getResources().getString(R.string.io_error));
                    snackBar.show();
                }
            }
        });
    }

    public void sendComment(String comment) {
        // The tap is recorded on every call, including calls skipped below because the dialog is
        // already showing.
        Analytics.onCategory(Category.TALK)
                .withAction(new Action(mRoundName).setId(Action.SEND_COMMENT.setId("Sub"))).recordEvent(Event.TAPPED);

        // A second tap while the dialog is showing is ignored, which prevents duplicate posts. The
        // dialog is created once, reused, and not cancelable, so it stays up until the result
        // arrives or the screen is destroyed.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            if(mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.sending_text));
            }
            mProgressDialog.show();
            // The request names the current parent's id and marks the comment as nested.
            CommentResponse response = new CommentResponse();
            response.parentId = mParentComment.commentId;
            response.comment = comment;
            response.isNestedComment = true;
            UIController.addNewComment(mContext, response, new IResultListener<CommentResponse>() {
                @Override
                public void onResult(final CommentResponse result) {
                    // Success needs the success flag and at least one returned comment. The first
                    // returned comment is treated as the new reply.
                    if (result.success && result.comments != null && result.comments.size() > 0) {
                        final Comment addedComment = result.comments.get(0);
                        final String addedId = addedComment.commentId;
                        mCommentAdapter.addData(addedComment, mParentComment.commentId);
                        // The parent is re-read from the adapter after the merge, and saveProgress
                        // publishes that copy as the result.
                        mParentComment = mCommentAdapter.getParentComment(addedComment);
                        saveProgress();
                        ((DailyRoundApplication) getApplication()).getUIHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                List<Comment> data = mCommentAdapter.getData();
                                // The probe is built from the reply id, true and the parent id.
                                // indexOf finds the row only if Comment.equals matches the probe
                                // against the stored reply. A result of -1 leaves the list where
                                // it is.
                                Comment probe = new Comment(addedId, true, mParentComment.commentId);
                                int listPostion = data.indexOf(probe);
                                if (listPostion > -1) {
                                    mListView.smoothScrollToPosition(listPostion);
                                }
                            }
                        }, 400);
                    } else {
                        // The failure text comes from the response's own getCustomErrorMessage.
                        Toast.makeText(mContext, result.getCustomErrorMessage(mContext), Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed on both success and failure, which lets the next tap send again.
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Each successful reply overwrites the previous result with the latest parent under the same
     * extra key.
     */
    private void saveProgress() {
        Intent in = new Intent();
        in.putExtra(EXTRA_PARENT_COMMENT, mParentComment);
        setResult(RESULT_OK, in);
    }

    private void settUpActionBar() {
        // Without a toolbar in the layout, no support action bar is installed and the title and
        // back arrow are skipped.
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            setActionBarTitle(getResources().getString(R.string.comment_thread_action_bar_text), mToolBar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        // The same action values are built in onStop, so the start and end calls describe the same
        // view.
        com.google.android.gms.appindexing.Action viewAction = com.google.android.gms.appindexing.Action.newAction(
                "http://schema.org/ViewAction",
                "NestedComment Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getPackageName() + "/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        com.google.android.gms.appindexing.Action viewAction = com.google.android.gms.appindexing.Action.newAction(
                "http://schema.org/ViewAction",
                "NestedComment Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getPackageName() + "/http/host/path")
        );
        // The action is ended while the client is still connected and disconnected only
        // afterwards.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
