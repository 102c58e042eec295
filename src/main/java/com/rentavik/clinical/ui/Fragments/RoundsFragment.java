/*
 * Shows a scrolling list of rounds for one rounds type, read from a content provider through
 * loaders, with an optional highlight card at the top and a footer at the bottom, all merged into
 * one RecyclerView adapter. onCreateView reads the type, tag id and tag name from the arguments or
 * saved state, builds the merged adapter and starts the loaders, whose results feed the list and
 * highlight adapters. Network fetches go through UIController.getTalk: a pull-to-refresh or a
 * delayed refresh asks for the first page, and scrolling to the end asks for more. The flags
 * isRefreshing and mHasMore are shared between the refresh path and the scroll listener, so
 * load-more waits while a refresh runs.
 */
package com.rentavik.clinical.ui.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.constants.Constants;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IBackPresser;
import com.rentavik.clinical.interfaces.IMovable;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.loader.ObjectAsyncLoader;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.BasicResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.TaggedRoundsActivity;
import com.rentavik.clinical.ui.adapters.MergeRecycleAdapter;
import com.rentavik.clinical.ui.adapters.RoundsListAdapter;
import com.rentavik.clinical.ui.adapters.SingleItemAdapter;
import com.rentavik.clinical.ui.adapters.ViewHolderFactory;
import com.rentavik.clinical.ui.assist.ImageLoaderHelper;
import com.rentavik.clinical.ui.customviews.NewPauseOnScrollListener;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;
import com.rentavik.clinical.ui.viewholder.HighlightHolder;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RoundsFragment extends Fragment implements Constants.ROUNDS_TYPE, IBackPresser, IMovable {


    private static final String TAG = RoundsFragment.class.getSimpleName();
    public static final String EXTRA_TALK_TYPE = "extra_talk_type";
    public static final String EXTRA_TAG_ID = "id";
    public static final String EXTRA_TAG_NAME = "name";
    /**
     * Selects both the query in TalkCallbacks and which parts of the screen exist, and defaults to
     * 1 when neither arguments nor saved state supply one. Type 1 adds the highlight card and
     * hides or shows the toolbar on scroll, and types 1 and 5 allow the delayed refresh.
     */
    private int mRoundsType = 1;
    private String mTagID = null;
    private String mTagName = null;
    private Activity mContext;
    private MergeRecycleAdapter mAdapter;
    private RecyclerView mListView;
    private LinearLayoutManager mLayoutManager;
    private Handler mUIHandler;
    private SingleItemAdapter mTodaysAdapter;
    private SingleItemAdapter mFooterAdapter;
    private RoundsListAdapter mRoundsListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set by refreshDataTask before the view is created. For types 1 and 5, onCreateView uses it
     * once to start a refresh 500 ms later, then clears it so that a rebuilt view does not refresh
     * again.
     */
    private boolean mRefreshDataTask = false;

    public void refreshDataTask() {
        mRefreshDataTask = true;
    }

    /**
     * Each callback object's hashCode is used as its loader id, so initLoader in onCreateView and
     * destroyLoader in onDestroy must both use these same instances.
     */
    private final TalkCallbacks mTalkCallbacks = new TalkCallbacks();
    private final HighlightCallback mHighlightCallback = new HighlightCallback();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_str_recyclerview, container, false);
        // Arguments take precedence; saved state is read only when the fragment has no arguments
        // at all.
        Bundle b = getArguments();
        if (b == null)
            b = savedInstanceState;
        if (b != null) {
            mRoundsType = b.getInt(EXTRA_TALK_TYPE, 1);
            mTagID = b.getString(EXTRA_TAG_ID);
            mTagName = b.getString(EXTRA_TAG_NAME);
        }

        // Screens hosted by TaggedRoundsActivity record the tag name with the load event, and all
        // other hosts log a plain screen view.
        if (isTaggedRoundsActivity())
            Analytics.onCategory(Category.HASHLIST.setId(Category.APP))
                    .withAction(Action.TALK_LIST_SCREEN)
                    .recordEvent(Event.LOADED.setId("> from " + mTagName));
        else
            GoogleAnalyticRounds.logEvent(getActivity(), "App", "TalkListScreen", "View");

        // Must run before the adapters are built, because it sets mContext, which every adapter
        // constructor below receives.
        initializeVariables(v);
        initListeners(v);
        mAdapter = new MergeRecycleAdapter(new ViewHolderFactory(mContext));
        // The list adapter starts with no cursor, and TalkCallbacks.onLoadFinished supplies one.
        mRoundsListAdapter = new RoundsListAdapter(mContext, null, mRoundsType);

        // Adapters are added in display order: the highlight card (type 1 only), then the rounds
        // list, then the footer.
        if (mRoundsType == 1) {
            mTodaysAdapter = new SingleItemAdapter(mContext, false, 2, ViewHolderFactory.TYPE.VHT_HIGHLIGHT);
            mTodaysAdapter.setViewBinder(mHighlightCallback);
            mAdapter.addAdapter(mTodaysAdapter);
        }
        mAdapter.addAdapter(mRoundsListAdapter);

        // Footer item for the loading state or an error message, switched on and off by
        // bindFooter.
        mFooterAdapter = new SingleItemAdapter(mContext, false, 1, ViewHolderFactory.TYPE.VHT_FOOTER_PROGRESS);
        mAdapter.addAdapter(mFooterAdapter);
        mListView.setAdapter(mAdapter);

        // Two scroll listeners run side by side: one built on the shared ImageLoader, and
        // mScrollLisener, which handles load-more and the toolbar.
        mListView.addOnScrollListener(new NewPauseOnScrollListener(
                ImageLoader.getInstance(), false, true));
        mListView.addOnScrollListener(mScrollLisener);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        getLoaderManager().initLoader(mTalkCallbacks.hashCode(), null, mTalkCallbacks);

        if (mRoundsType == 1 || mRoundsType == 5) {
            if (mRoundsType == 1) {
                getLoaderManager().initLoader(mHighlightCallback.hashCode(), null,
                        mHighlightCallback);
            }

            // The delayed task re-posts to mUIHandler, so refreshData, which changes the swipe
            // indicator, runs through the UI handler.
            if (mRefreshDataTask) {
                mRefreshDataTask = false;
                ((DailyRoundApplication) mContext.getApplication())
                        .postWorkDelayed(new Runnable() {
                            @Override
                            public void run() {

                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshData(false);
                                    }
                                });

                            }
                        }, 500);
            }

        }

        return v;
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Loaders are destroyed with the same hashCode ids used to create them; the highlight
        // loader exists only for type 1.
        getLoaderManager().destroyLoader(mTalkCallbacks.hashCode());
        if (mRoundsType == 1)
            getLoaderManager().destroyLoader(mHighlightCallback.hashCode());
        mAdapter.destroy();
        super.onDestroy();
    }

    /**
     * With show false the footer item is disabled. With show true it is enabled, and if its holder
     * is currently bound, loading and message are passed to showLoading. For example, a failed
     * load-more calls bindFooter(true, false, errorText), which leaves the footer showing the
     * error.
     */
    private void bindFooter(boolean show, boolean loading, String message) {
        if (mFooterAdapter != null) {
            if (show) {
                mFooterAdapter.setEnabled(true);
                FooterViewHolder vh = (FooterViewHolder) mFooterAdapter.getViewHolder();
                if (vh != null)
                    vh.showLoading(loading, message);
            } else {
                mFooterAdapter.setEnabled(false);
            }
        }

    }

    /**
     * Caches the host activity as mContext, so it must run after the fragment is attached; every
     * later use of mContext depends on this call.
     */
    private void initializeVariables(View view) {
        mContext = getActivity();
        mUIHandler = ((DailyRoundApplication) mContext.getApplication())
                .getUIHandler();
        mListView = view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(mLayoutManager);
        mSwipeRefreshLayout = view
                .findViewById(R.id.swipe_refresh_layout);
    }

    private void initListeners(View view) {

    }

    /**
     * Loads the unread rows of today's highlights and binds the first one into the single
     * highlight card. It acts both as the loader callbacks and as the card's view binder.
     */
    private class HighlightCallback
            implements LoaderManager.LoaderCallbacks<ObjectAsyncLoader.Result>,
            SingleItemAdapter.IViewBinder<HighlightHolder> {
        /**
         * Latest cursor from the loader, read by onBindView and mainClick; it stays null until the
         * first load finishes.
         */
        Cursor cursor;
        private DisplayImageOptions displayImageOption;

        @Override
        public Loader<ObjectAsyncLoader.Result> onCreateLoader(int id, Bundle args) {
            return new ObjectAsyncLoader(mContext) {
                @Override
                protected void registerContentObserver(ContentObserver observer) {
                    mContext.getContentResolver().registerContentObserver(
                            Tables.TodaysHighlight.CONTENT_URI, true, observer);
                }

                @Override
                protected void unRegisterContentObserver(ContentObserver observer) {
                    mContext.getContentResolver().unregisterContentObserver(observer);
                }

                @Override
                public ObjectAsyncLoader.Result loadInBackground() {
                    Cursor cursor = mContext.getContentResolver().query(
                            Tables.TodaysHighlight.CONTENT_URI, null,
                            "IS_READ = ?", new String[] {
                                    "0"
                            }, null);

                    ObjectAsyncLoader.Result result = new ObjectAsyncLoader.Result();
                    result.object = cursor;
                    return result;
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<ObjectAsyncLoader.Result> loader,
                ObjectAsyncLoader.Result data) {
            cursor = (Cursor) data.object;
            // The card is shown only when at least one unread highlight exists; a null cursor or
            // zero rows disables it.
            mTodaysAdapter.setEnabled(cursor != null && cursor.getCount() > 0);
            mTodaysAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<ObjectAsyncLoader.Result> loader) {

        }

        @Override
        public void onNewView(int id, HighlightHolder holder) {

        }

        /**
         * The update has no selection, so it marks every highlight row as read, not just the one
         * shown. The work runs through the application's postWork.
         */
        View.OnClickListener dismissClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((DailyRoundApplication) mContext.getApplicationContext())
                        .postWork(new Runnable() {

                            @Override
                            public void run() {
                                ContentValues cv = new ContentValues();
                                cv.put("IS_READ", 1);
                                mContext.getContentResolver().update(
                                        Tables.TodaysHighlight.CONTENT_URI, cv,
                                        null, null);

                            }
                        });

            }
        };

        /**
         * Opens the first unread highlight by passing its content type, id and title to the
         * application's route method.
         */
        View.OnClickListener mainClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cursor != null && cursor.moveToFirst()) {
                    String contentId = cursor.getString(cursor
                            .getColumnIndex("content_id"));
                    String contentType = cursor.getString(cursor
                            .getColumnIndex("content_type"));
                    String title = cursor.getString(cursor
                            .getColumnIndex("title"));
                    cursor.getInt(cursor
                            .getColumnIndex("dcard_type"));

                    ((DailyRoundApplication) mContext.getApplicationContext())
                            .route(mContext, contentType, contentId, title);

                }
            }
        };

        @Override
        public void onBindView(int id, HighlightHolder holder) {
            // Only the first row is shown, and moveToFirst also returns false on an empty cursor,
            // which skips binding.
            if (cursor != null && cursor.moveToFirst()) {
                holder.title.setText(cursor.getString(cursor
                        .getColumnIndex("title")));

                String imageUrl = cursor.getString(cursor
                        .getColumnIndex("thumbnail"));

                String cardBG = cursor.getString(cursor
                        .getColumnIndex("card_image"));

                // card_image is parsed as a color; a missing or malformed value throws, the
                // exception is caught here, and the background stays as it was.
                try {
                    holder.itemView.setBackgroundColor(Color.parseColor(cardBG));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Without a thumbnail the image view is removed and the title is centered; with
                // one, the title sits at the left beside the image.
                boolean hasImage = !TextUtils.isEmpty(imageUrl);
                if (hasImage) {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    holder.image.setVisibility(View.GONE);
                    holder.title.setGravity(Gravity.CENTER);
                }

                holder.actionClose.setOnClickListener(dismissClick);
                holder.itemView.setOnClickListener(mainClick);

                if (hasImage) {
                    // Display options are built on the first card that has an image and reused
                    // after that.
                    if (displayImageOption == null) {
                        displayImageOption = ImageLoaderHelper
                                .getDisplayOption_Todays(mContext);
                    }
                    ImageLoader.getInstance().displayImage(imageUrl,
                            holder.image,
                            displayImageOption);
                }

            }

        }

    }

    /**
     * Chooses the local query for the current rounds type, each sorted by sort_order. Types 1 and
     * 5 filter only on type, with 5 reading the published table; type 4 also needs is_fav = 1, and
     * type 3 needs is_myround = 1.
     */
    private class TalkCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = null;

            switch (mRoundsType) {
                case 1:
                    cursorLoader = new CursorLoader(mContext,
                            Tables.Rounds.CONTENT_URI, null, "type = ? ",
                            new String[] {
                                    "1"
                            }, "sort_order ASC");
                    break;
                case 5:
                    cursorLoader = new CursorLoader(mContext,
                            Tables.PublishedRounds.CONTENT_URI, null, "type = ? ",
                            new String[] {
                                    String.valueOf(5)
                            }, "sort_order ASC");
                    break;
                case 4:
                    cursorLoader = new CursorLoader(mContext,
                            Tables.Rounds.CONTENT_URI, null,
                            "type = ? AND is_fav = ? ",
                            new String[] {
                                    String.valueOf(4), "1"
                            }, "sort_order ASC");
                    break;

                case 3:
                    cursorLoader = new CursorLoader(mContext,
                            Tables.Rounds.CONTENT_URI, null,
                            "type = ? AND is_myround = ? ",
                            new String[] {
                                    String.valueOf(3), "1"
                            }, "sort_order ASC");
                    break;

                default:
                    break;
            }

            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The adapter receives each new cursor here, and it receives null when the loader is
            // reset.
            mRoundsListAdapter.changeCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mRoundsListAdapter.changeCursor(null);
        }

    }

    /**
     * Called through IMovable. It does nothing before the view exists, and any exception thrown
     * while scrolling is only printed.
     */
    @Override
    public void moveToTop() {
        try {
            if (mListView != null)
                mListView.smoothScrollToPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to false once a load-more returns NO_RESULTS; a refresh or any other load-more result
     * sets it back to true.
     */
    boolean mHasMore = true;

    /**
     * Keeps the last first-visible position to tell the scroll direction, and uses isLoadingMore
     * so that only one load-more request is in flight at a time.
     */
    private final RecyclerView.OnScrollListener mScrollLisener = new RecyclerView.OnScrollListener() {
        private boolean isLoadingMore = false;
        int visibleItemCount, totalItemCount, firstVisibleItem;
        private int lastFirstVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            // Loads more when the last adapter item is visible, no refresh is running and more
            // pages remain. For example, first visible 8 plus 5 visible children reaches a total
            // of 13.
            if ((!isLoadingMore)
                    && (firstVisibleItem + visibleItemCount >= totalItemCount)
                    && mHasMore && !isRefreshing) {
                isLoadingMore = true;
                // isLoadMore marks this as a next-page request for the current type and tag.
                RoundsResponse response = new RoundsResponse();
                response.isLoadMore = true;
                response.mType = mRoundsType;
                response.tagID = mTagID;
                bindFooter(true, true, null);
                L.d("get url Load more called - rounds fragment");
                UIController.getTalk(mContext, response,
                        new IResultListener<RoundsResponse>() {
                            @Override
                            public void onResult(RoundsResponse result) {
                                // Success with NO_RESULTS ends paging and hides the footer. A
                                // failure keeps paging on and shows the error text in the footer.
                                // Any other success leaves the footer in its loading state.
                                if (result.success
                                        && result.customErrorCode == BasicResponse.NO_RESULTS) {
                                    mHasMore = false;
                                    bindFooter(false, false, null);
                                } else if (!result.success) {
                                    mHasMore = true;
                                    bindFooter(
                                            true,
                                            false,
                                            result.getCustomErrorMessage(mContext));
                                } else {
                                    mHasMore = true;
                                    bindFooter(true, true, null);
                                }
                                // Cleared in the callback whatever the result, so the next scroll
                                // to the end may try again.
                                isLoadingMore = false;
                            }
                        });

            }

            // Type 1 casts the host to DashboardActivity. Scrolling down, where the first visible
            // position grows, hides the toolbar and actions, and scrolling up shows them.
            if (mRoundsType == 1) {
                DashboardActivity activity = (DashboardActivity) mContext;
                if (lastFirstVisibleItem < firstVisibleItem) {
                    activity.hideToolbar();
                    activity.hideActions();
                }
                if (lastFirstVisibleItem > firstVisibleItem) {
                    activity.showToolbar();
                    activity.showActions();
                }
                lastFirstVisibleItem = firstVisibleItem;
            }

        }
    };

    /**
     * Broadcasts a change on the rounds URI only when the list adapter reports uncommitted
     * changes. An exception from that check, including one thrown before the adapter exists, is
     * printed and treated as no changes.
     */
    public void notifyChanges(Context context) {
        boolean hasChanges = false;
        try {
            hasChanges = mRoundsListAdapter.hasUnCommitedChages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasChanges)
            context.getContentResolver()
                    .notifyChange(Tables.Rounds.CONTENT_URI, null);
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }

    SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh items
            refreshData(true);
        }

    };
    boolean isRefreshing = false;

    /**
     * While isRefreshing is set, further refreshes do nothing and load-more is blocked. A pull
     * gesture already shows the spinner, so only a refresh started in code turns it on. The
     * callback turns the spinner off, clears the flag and re-enables paging whatever the result.
     */
    private void refreshData(boolean isPullToRefresh) {
        L.d("REFRSH DATA isPullToRefresh " + isPullToRefresh);
        if (!isRefreshing) {
            isRefreshing = true;
            if (isPullToRefresh) {
                if (isTaggedRoundsActivity())
                    Analytics.onCategory(Category.HASHLIST.setId(Category.TALK))
                            .withAction(Action.PULL_TO_REFRESH)
                            .recordEvent(Event.PULLED.setId("> from " + mTagName));
                else
                    GoogleAnalyticRounds.logEvent(mContext, "Talk",
                            "PushToRefresh", "PullToRefresh");
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            // Without isLoadMore, this request asks for the first page of the current type and
            // tag.
            RoundsResponse response = new RoundsResponse();
            response.mType = mRoundsType;
            response.tagID = mTagID;
            UIController.getTalk(mContext, response,
                    new IResultListener<RoundsResponse>() {

                        @Override
                        public void onResult(RoundsResponse result) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            isRefreshing = false;
                            mHasMore = true;
                        }
                    });
        }
    }

    /**
     * Decides between tag-aware analytics and plain screen logging.
     */
    public boolean isTaggedRoundsActivity() {
        return getActivity() instanceof TaggedRoundsActivity;
    }

}
