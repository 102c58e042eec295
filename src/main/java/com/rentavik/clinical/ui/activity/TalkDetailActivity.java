/*
 * Shows one talk: its detail row from the local content provider, a paged list of comments from
 * the server, and a field for posting new comments. onCreate reads the talk id from the launch
 * intent and starts a loader that queries the local Rounds table, falling back to PublishedRounds.
 * It also builds one merged RecyclerView adapter holding the detail, the comments and a progress
 * footer. Comment pages are requested by the scroll listener, which onCreate also calls once by
 * hand to fetch the first page; each request skips the parent comments already held. Posting goes
 * through sendComment, which blocks with a progress dialog and then scrolls to the new comment,
 * while replies open a nested screen whose result refreshes that parent comment.
 */
package com.rentavik.clinical.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.loader.ObjectAsyncLoader;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.BasicResponse;
import com.rentavik.clinical.server.response.CommentResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.ui.adapters.CommentsAdapter;
import com.rentavik.clinical.ui.adapters.MergeRecycleAdapter;
import com.rentavik.clinical.ui.adapters.RoundsDetailAdapter;
import com.rentavik.clinical.ui.adapters.SingleItemAdapter;
import com.rentavik.clinical.ui.adapters.ViewHolderFactory;
import com.rentavik.clinical.ui.customviews.SnackBar;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;
import com.rentavik.clinical.utils.ConnectivityUtils;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;

import java.util.List;

public class TalkDetailActivity extends BaseActivity {

    public static final int REQUESTCODE = 8930;

	private static final String TAG = TalkDetailActivity.class.getSimpleName();
	private String mRoundId;
	/**
	 * Label used in analytics events and passed to the nested comment screen; when the id-only
	 * launch intent is used it has the form "id-" plus the id.
	 */
	private String mRoundName;
	private View mSendCommentButton;
	private RecyclerView mListView;
	private EditText mCommentEditText;
	private Context mContext;
	/**
	 * Counts comments posted through the send button on this screen; it is raised before the send,
	 * so it also counts sends that later fail.
	 */
	private int mNumberOfComments;
	private ProgressDialog mProgressDialog;
	private CommentsAdapter mCommentAdapter;
	private LinearLayoutManager mLayoutManager;
	/**
	 * When true, the first comments response scrolls the list down past the detail row; it is then
	 * cleared so the scroll happens once.
	 */
	private boolean mGoToComments;

	/**
	 * Merged adapter in the order detail, comments, footer, so positions taken from it count
	 * across all three parts.
	 */
	private MergeRecycleAdapter mAdapter;
	private SingleItemAdapter mFooterAdapter;
	private RoundsDetailAdapter mDetailAdapter;
	private TalkDetailsCallback mTalkDetailsCallback;

	private Toolbar mToolBar;

	/**
	 * Builds the name from the id, so id "42" gives the label "id-42".
	 */
	public static Intent getLaunchIntent(Context context, String round_id,
			boolean gotoComments) {
		Intent intent = new Intent(context, TalkDetailActivity.class);
		intent.putExtra("talk_id", round_id);
		intent.putExtra("talk_name", "id-" + round_id);
		intent.putExtra("gotoComments", gotoComments);
		return intent;

	}

	public static Intent getLaunchIntent(Context context, String round_id,
			String round_name, boolean gotoComments) {
		Intent intent = new Intent(context, TalkDetailActivity.class);
		intent.putExtra("talk_id", round_id);
		intent.putExtra("talk_name", round_name);
		intent.putExtra("gotoComments", gotoComments);
		return intent;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_details);
		mContext = this;
		// Launch intent extras replace the saved state whenever getIntent() is non-null;
		// savedInstanceState is read only when there is no intent.
		Bundle bundle = savedInstanceState;
		if (getIntent() != null)
			bundle = getIntent().getExtras();
		if (bundle != null) {
			mRoundId = bundle.getString("talk_id");
			mRoundName = bundle.getString("talk_name");
			mGoToComments = bundle.getBoolean("gotoComments");
		}
		
		GoogleAnalyticRounds.logEvent(mContext, "Talk", mRoundName, "DetailView");

		Log.d(TAG, " Talk id here is ========  " + mRoundId);
		// Must run before settUpActionBar and initListeners, which use the toolbar, list, edit
		// text and button that it looks up.
		initializeVariables();
		settUpActionBar();
		initListeners();

		mTalkDetailsCallback = new TalkDetailsCallback();
		// The loader id is this callback's hashCode, and onDestroy destroys the loader with the
		// same value, so the same callback instance must stay in mTalkDetailsCallback.
		getSupportLoaderManager().initLoader(mTalkDetailsCallback.hashCode(),
				null, mTalkDetailsCallback);

		mAdapter = new MergeRecycleAdapter(new ViewHolderFactory(mContext));
		mDetailAdapter = new RoundsDetailAdapter(mContext, null);
		mCommentAdapter = new CommentsAdapter(mContext, CommentsAdapter.MODE_ROUNDS_NORMAL);
		// Set before any rows are bound, so reply taps in the comment list reach mNestedCommentor
		// and start the nested screen with request code 4211.
		mCommentAdapter.setNestedCommentor(mNestedCommentor);
		// The footer starts enabled with one progress row; the scroll listener only asks for a
		// page while the footer reports at least one item.
		mFooterAdapter = new SingleItemAdapter(mContext, true,
				1,
				ViewHolderFactory.TYPE.VHT_FOOTER_PROGRESS);

		mAdapter.addAdapter(mDetailAdapter);
		mAdapter.addAdapter(mCommentAdapter);
		mAdapter.addAdapter(mFooterAdapter);
		mListView.setAdapter(mAdapter);
		
		// Triggers the first page of comments to load
		mScrollListener.onScrolled(mListView, -1, -1);
		
		// Counts how many times this screen was opened, off the UI thread through postWork; the
		// read defaults to 0, so the first open stores 1.
		getRoundsApplication().postWork(new Runnable() {
			@Override
			public void run() {
				PreferenceGeneral pref = PreferenceGeneral.getInstance(mContext);
				pref.addPreference(
						"talkdetailused",
						pref.getInt(
								"talkdetailused", 0) + 1);
			}
		});

	}

	private void settUpActionBar() {
		if (mToolBar != null) {
			setSupportActionBar(mToolBar);
			setActionBarTitle(getResources().getString(R.string.rounds_text),
					mToolBar);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
		}

	}

	@Override
	protected void onDestroy() {
		// Same id as used in initLoader, so the loader for this callback is the one torn down.
		getSupportLoaderManager().destroyLoader(
				mTalkDetailsCallback.hashCode());
		// A comment still being sent must not leave its dialog on a window that is going away.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
        mAdapter.destroy();
		super.onDestroy();
	}

	@Override
	public boolean isTransitionAnimationEnabled() {
		return true;
	}

	private void initializeVariables() {
		mToolBar = findViewById(R.id.tool_bar);
		mListView = findViewById(R.id.talk_details_list);
		mLayoutManager = new LinearLayoutManager(mContext);
		mListView.setLayoutManager(mLayoutManager);

		mCommentEditText = findViewById(R.id.new_comment);
		mSendCommentButton = findViewById(R.id.send_comment_button);

	}

	/**
	 * With hasEnoughItems false the footer is disabled; otherwise it is enabled and, if its view
	 * holder exists, shows or hides the progress bar with the given message; a null holder is
	 * skipped.
	 */
	private void bindFooter(boolean hasEnoughItems,
			boolean showProgressBar, String message) {
		if(mFooterAdapter != null){
			if (hasEnoughItems) {
				mFooterAdapter.setEnabled(true);
				FooterViewHolder holder = (FooterViewHolder) mFooterAdapter.getViewHolder();
				if(holder != null) {
					holder.showLoading(showProgressBar, message);
				}
			} else {
				mFooterAdapter.setEnabled(false);
			}
		}
	}
	
	private void initListeners() {

		mCommentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the VISIBLE to GONE and GONE to VISIBLE changes animate; any other pair of
				// states leaves the button as it is.
				int currentVis = mSendCommentButton.getVisibility() ;
				int newvis = s.length() > 0 ? View.VISIBLE : View.GONE;
				// The button stays visible while it slides out and becomes GONE only at animation
				// end; setting GONE first would hide it before the animation plays.
				if( currentVis== View.VISIBLE && newvis== View.GONE){
					Animation anim = AnimationUtils.loadAnimation(TalkDetailActivity.this,
							android.R.anim.slide_out_right);
					anim.setDuration(200);
					final int endVisibility = newvis;
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							mSendCommentButton.setVisibility(endVisibility);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {}
					});
					mSendCommentButton.startAnimation(anim);
				}
				else if( currentVis== View.GONE && newvis== View.VISIBLE){
					// Made visible before the slide-in starts so the animation has a visible view
					// to draw.
					mSendCommentButton.setVisibility(newvis);
					Animation anim = AnimationUtils.loadAnimation(TalkDetailActivity.this,
							R.anim.slide_in_right);
					anim.setDuration(200);
					mSendCommentButton.startAnimation(anim);
				}
			}
		});
		mSendCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticRounds.logEvent(mContext, "Talk", mRoundName,
						"Comment");
				// Offline, a snackbar shows the I/O error and nothing is sent; the typed text
				// stays in the field.
				if (ConnectivityUtils
						.isInternetAvailable(getApplicationContext())) {
					if (mCommentEditText.getText().toString().length() > 0) {
						mNumberOfComments++;
						// The text is read before the field is cleared; a top-level comment passes
						// the talk id as parent and isNested false.
						sendComment(false,mRoundId,mCommentEditText.getText().toString());
						mCommentEditText.setText("");
					} else {
						SnackBar snackBar = new SnackBar((Activity) mContext,
								getResources().getString(
										R.string.please_enter_comment_text));
						snackBar.show();
					}
				} else {
					SnackBar snackBar = new SnackBar((Activity) mContext,
							getResources().getString(R.string.io_error));
					snackBar.show();
				}
			}
		});
		mListView.setOnScrollListener(mScrollListener);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // 4211 is the request code used by mNestedCommentor; the result code is not checked, a
        // missing extra is skipped by the null check, and a null intent throws inside the try and
        // is ignored.
        if (  requestCode == 4211){
            try {
                Comment comment = (Comment) intent.getSerializableExtra("extra_parent_comment");
                if( comment != null){
                    mCommentAdapter.updateParentCommentData(comment);
                }
            }catch (Exception e){}
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Asks for the next comments page when the last visible position reaches the total item count,
     * i.e. the user has scrolled to the footer.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

		int visibleItemCount, totalItemCount, firstVisibleItem;

		private boolean isLoading = false;

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// dx of -1 marks the manual call from onCreate, which is not a real scroll, so the
			// base method is skipped.
			if( dx != -1 )
				super.onScrolled(recyclerView, dx, dy);
			visibleItemCount = mLayoutManager.getChildCount();
			totalItemCount = mLayoutManager.getItemCount();
			firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            // Forced values make the check pass before anything is laid out: 0 + 0 >= -1 is true,
            // so the first page is requested at once.
            if( dx == -1){
                firstVisibleItem = 0;
                visibleItemCount = 0;
				totalItemCount = -1;
			}
			if (!isLoading
					&& (firstVisibleItem + visibleItemCount) >= totalItemCount
					&& mCommentAdapter != null && mFooterAdapter.getItemCount() > 0) {
				// isLoading is cleared when a page with comments arrives or the request fails, so
				// at most one comments request is in flight and a failed page is asked for again.
				isLoading = true;
				CommentResponse commentResponse = new CommentResponse();
				// The offset is the number of parent comments already loaded; with 20 loaded the
				// next request skips 20, and replies do not move it.
				commentResponse.mSkip = mCommentAdapter.getParentCommentCount();
				commentResponse.mRoundId = mRoundId;
				UIController.getComments(mContext, commentResponse,
                        new IResultListener<CommentResponse>() {
                            @Override
                            public void onResult(CommentResponse result) {
                                // A success carrying 1004 ends paging by hiding the footer. A
                                // failure keeps the footer, shows the error message in it and lets
                                // the next scroll ask again.
                                if (result.success
                                        && result.customErrorCode == BasicResponse.NO_RESULTS) {
                                    bindFooter(false, false, null);
                                } else if (!result.success) {
                                    bindFooter(true, false, result.getCustomErrorMessage(mContext));
                                    isLoading = false;
                                } else {
                                    bindFooter(true, true, null);
                                    if (result.comments != null) {
                                        mCommentAdapter.addData(result.comments, null);
                                        isLoading = false;
                                    }
                                }
                                // Runs only on the first response when the screen was opened to go
                                // to the comments.
                                if( mGoToComments) {
                                    mGoToComments = false;
                                    ((DailyRoundApplication) getApplication()).getUIHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Scrolls by the height of the first child, which at
                                                // this point is the detail row, bringing the
                                                // comments into view; the 400 ms delay lets rows lay
                                                // out, and any exception, such as having no child,
                                                // is ignored.
                                                mListView.smoothScrollBy(0, mLayoutManager.getChildAt(0).getHeight());
                                            }catch(Exception e){}
                                        }
                                    },400);
                                }
                            }
                        });
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView view, int scrollState) {
		}
	};

    CommentsAdapter.INestedCommentor mNestedCommentor  = new CommentsAdapter.INestedCommentor() {
        @Override
        public void startNestedCommentActivity(Comment comment) {
            // The reply comes back through onActivityResult under the same request code 4211.
            startActivityForResult(NestedCommentActivity.getLaunchIntent(mContext,mRoundName,comment),4211);
        }
    };


	/**
	 * Records a send tap, then posts unless the progress dialog is already showing, so a call
	 * while a send is in flight is ignored. For a nested comment id is the parent comment id, and
	 * only then is it passed to the adapter as the parent.
	 */
	public void sendComment(final boolean isNested,final String id,String comment) {
		Analytics.onCategory(Category.TALK)
				.withAction(new Action(mRoundName).setId(Action.SEND_COMMENT))
				.recordEvent(Event.TAPPED);
		// The dialog is created once and reused; it is not cancelable, so the screen is blocked
		// until the result arrives.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			if( mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(getResources().getString(R.string.sending_text));
			}
			mProgressDialog.show();
			CommentResponse response = new CommentResponse();
			response.parentId = id;
			response.comment = comment;
			response.isNestedComment = isNested;
			UIController.addNewComment(mContext,response, new IResultListener<CommentResponse>() {
				@Override
				public void onResult(CommentResponse result) {
					// Success needs at least one returned comment; the first one is taken as the
					// new comment and its id is used to find it in the list.
					if (result.success && result.comments != null && result.comments.size() > 0 ) {
						final String addedId = result.comments.get(0).commentId;
						mCommentAdapter.addData(result.comments, isNested ? id : null);
						((DailyRoundApplication) getApplication()).getUIHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								int listPostion;
								if (isNested) {
									List<Comment> data = mCommentAdapter.getData();
									// Finds the new reply through Comment equality with a probe
									// built from its id and parent id, then shifts its data index
									// by one.
									Comment probe = new Comment(addedId,true,id);
									listPostion = data.indexOf(probe) + 1;
								} else {
									// A top-level comment is added at the end, so the scroll goes
									// to the last position of the merged list, the footer.
									listPostion = mAdapter.getItemCount() - 1;
								}
								if (listPostion > -1) {
									mListView.smoothScrollToPosition(listPostion);
								}
							}
						}, 400);
					} else {
						Toast.makeText(mContext, result.getCustomErrorMessage(mContext), Toast.LENGTH_SHORT ).show();
					}
					// Dismissed on success and failure alike, so the next send can show it again.
					mProgressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Loader callbacks for the detail row; hasNoLocalData is written by the background load and
	 * read in onLoadFinished for that same load.
	 */
	private class TalkDetailsCallback implements
			LoaderManager.LoaderCallbacks<ObjectAsyncLoader.Result> {

		ProgressDialog progressDialog;
		boolean hasNoLocalData = false;
		/**
		 * Ensures the talk is requested from the server at most once for this callback, however
		 * many empty loads arrive.
		 */
		boolean firstFetch = true;

		@Override
		public Loader<ObjectAsyncLoader.Result> onCreateLoader(int id,
				Bundle args) {
			return new ObjectAsyncLoader(mContext) {

				@Override
				protected void registerContentObserver(
						ContentObserver observer) {
					// Any change under either URI or its descendants makes the loader reload, so
					// rows written after an empty first load are picked up.
					getContentResolver().registerContentObserver(
							Tables.Rounds.CONTENT_URI, true, observer);
					getContentResolver().registerContentObserver(
							Tables.PublishedRounds.CONTENT_URI, true, observer);
				}

				@Override
				protected void unRegisterContentObserver(
						ContentObserver observer) {
					getContentResolver().unregisterContentObserver(observer);
				}

				@Override
				public ObjectAsyncLoader.Result loadInBackground() {
					ObjectAsyncLoader.Result result = new ObjectAsyncLoader.Result();
					Cursor cursor = getCursor(Tables.Rounds.CONTENT_URI);
					// Falls back to PublishedRounds only when the Rounds query returned zero rows;
					// a null cursor is not retried.
					if (cursor != null && cursor.getCount() == 0) {
						cursor.close();
						cursor = getCursor(Tables.PublishedRounds.CONTENT_URI);
					}
					result.object = cursor;
					if (cursor == null || cursor.getCount() == 0
							) {
						hasNoLocalData = true;
					} else {
						hasNoLocalData = false;
					}

					return result;
				}

				private Cursor getCursor(Uri uri) {
					// Newest row for this talk by last_updated; LIMIT 1 is appended to the sort
					// order, so the cursor holds at most one row.
					String selection = "rounds_id = ?";
					return getContentResolver().query(uri, null, selection,
							new String[] { mRoundId },
							"last_updated DESC LIMIT 1");
				}

			};
		}

		@Override
		public void onLoadFinished(Loader<ObjectAsyncLoader.Result> loader,
				ObjectAsyncLoader.Result result) {
			// The cursor, even when null or empty, is always handed to the detail adapter through
			// changeCursor.
			mDetailAdapter.changeCursor((Cursor) result.object);
			// Every empty load shows the loading dialog, but only the first one sends the server
			// request.
			if (hasNoLocalData) {
				RoundsResponse request = new RoundsResponse();
				request.mType = 1;
				request.mRoundId = mRoundId;
				request.doNotConsider = true;
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(mContext);
					progressDialog
							.setMessage(getResources()
									.getString(R.string.normal_loading_message));
				}
				progressDialog.show();
				// The talk is fetched from the server only once
				if (firstFetch) {
					firstFetch = false;
					UIController.getTalk(mContext, request,
                            new IResultListener<RoundsResponse>() {
                                @Override
                                public void onResult(RoundsResponse result) {
                                    try {
                                        // Any exception thrown by cancel is ignored so the result
                                        // is still handled.
                                        progressDialog.cancel();
                                    }catch(Exception e){}
                                    // A toast appears on failure or when the server reports no
                                    // results; a successful result shows nothing here.
                                    if (!result.success
                                            || result.customErrorCode == BasicResponse.NO_RESULTS) {
                                        Toast.makeText(mContext, result.getCustomErrorMessage(mContext), Toast.LENGTH_SHORT ).show();
                                    }
                                }
                            });

				}
			}
		}

		@Override
		public void onLoaderReset(Loader<ObjectAsyncLoader.Result> loader) {
			// Detaches the cursor when the loader resets so the adapter no longer reads from it.
			mDetailAdapter.changeCursor(null);
		}
	}

}
