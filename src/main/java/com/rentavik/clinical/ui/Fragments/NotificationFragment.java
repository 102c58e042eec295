/*
 * Shows stored in-app messages in a RecyclerView, with a progress footer below them,
 * pull-to-refresh and more-on-scroll. onCreateView builds a merged adapter and starts a
 * CursorLoader. Each loaded cursor is swapped into the notifications adapter, so rows come from
 * the content provider, not from the server callbacks. The refresh and load-more callbacks only
 * reset the spinner, the footer and their busy flags. Those flags (isRefreshing, isLoadingMore)
 * allow one request of each kind at a time. onStart zeroes the stored message counts and asks the
 * server to reset the notification count.
 */
package com.rentavik.clinical.ui.Fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IMovable;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.BasicResponse;
import com.rentavik.clinical.server.response.InappMessageResponse;
import com.rentavik.clinical.ui.adapters.MergeRecycleAdapter;
import com.rentavik.clinical.ui.adapters.NotificationsAdapter;
import com.rentavik.clinical.ui.adapters.SingleItemAdapter;
import com.rentavik.clinical.ui.adapters.ViewHolderFactory;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.L;

public class NotificationFragment extends Fragment implements IMovable {

    private final static String TAG = NotificationFragment.class.getSimpleName();
    /**
     * Set by refreshDataTask and cleared in onCreateView, so a refresh asked for before the view
     * exists runs once the adapters and swipe layout are built.
     */
    private boolean mRefreshDataTask;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Context mContext;
    private RecyclerView mListView;
    private MergeRecycleAdapter mAdapter;
    private NotificationsAdapter mNotificationAdapter;
    /**
     * Its hashCode is the loader id for both initLoader and destroyLoader; keeping one final
     * instance keeps those ids equal.
     */
    private final NotificationLoaderCallback mNotificationLoaderCallback = new NotificationLoaderCallback();
    private SingleItemAdapter mFooterAdapter;
    private LinearLayoutManager mLayoutManager;
    private Handler mUIHandler;

    public NotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Only raises the flag and sends nothing; the fetch waits for the next onCreateView.
     */
    public void refreshDataTask() {
        this.mRefreshDataTask = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_str_recyclerview, container, false);
        initializeVariables(v);
        GoogleAnalyticRounds.logEvent(mContext, "App", "CaseList", "View");

        mAdapter = new MergeRecycleAdapter(new ViewHolderFactory(mContext));

        // Starts with no cursor; rows appear when onLoadFinished supplies one.
        mNotificationAdapter = new NotificationsAdapter(getActivity(), null, false);
        mFooterAdapter = new SingleItemAdapter(mContext, false, 1, ViewHolderFactory.TYPE.VHT_FOOTER_PROGRESS);

        // Notifications are added first and the footer last, so the footer is the final item the
        // scroll listener counts when it checks for the end of the list.
        mAdapter.addAdapter(mNotificationAdapter);
        mAdapter.addAdapter(mFooterAdapter);
        mListView.setAdapter(mAdapter);


        // Started after the adapter is in place, so onLoadFinished always has mNotificationAdapter
        // to fill.
        getLoaderManager().initLoader(mNotificationLoaderCallback.hashCode(), null, mNotificationLoaderCallback);
        if (mRefreshDataTask) {
            mRefreshDataTask = false;
            // Passing false marks this as not a pull gesture, so the spinner is turned on in code
            // and no pull analytics event is recorded.
            refreshData(false);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((DailyRoundApplication) mContext.getApplicationContext()).postWork(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("count", 0);
                mContext.getContentResolver().update(Tables.InAppMessages.CONTENT_URI, cv, "count != 0", null);
            }
        });
        // Sent with a null listener, so nothing here reacts to the reply.
        InappMessageResponse response=new InappMessageResponse();
        response.mResetNotificationCount=true;
        UIController.getInappMessages(mContext, response, null);
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(mNotificationLoaderCallback.hashCode());
        super.onDestroy();
    }

    private void initializeVariables(View view) {
        // mContext is the host activity, so later work needs the fragment attached; the
        // getActivity() checks below guard the request paths.
        mContext = getActivity();
        mUIHandler = ((DailyRoundApplication) getActivity().getApplication()).getUIHandler();
        mListView = view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(mLayoutManager);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        // Both listener fields are set by field initializers when the fragment is constructed, so
        // they are already non-null here.
        mListView.setOnScrollListener(mScrollListener);
    }

    private class NotificationLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Loads every row except the one with _id -1, in ascending sort_order.
            return new CursorLoader(mContext, Tables.InAppMessages.CONTENT_URI, null, "_id != -1", null, "sort_order ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            L.d("NOTIFICTION onLoadFinished" + data.getCount());
            mNotificationAdapter.changeCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor so it no longer reads one the loader is releasing.
            mNotificationAdapter.changeCursor(null);

        }

    }

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        // isLoadingMore blocks a second request while one is pending; hasMore turns false after a
        // NO_RESULTS reply and stops further requests.
        private boolean isLoadingMore = false;
        private boolean hasMore = true;
        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            // Fires when the last visible position reaches the item count, footer included. For
            // example, first visible 12 plus 8 children gives 20, and with 20 items this sends a
            // request.
            if (!isLoadingMore && (firstVisibleItem + visibleItemCount >= totalItemCount) && mNotificationAdapter != null &&
                    hasMore && getActivity() != null) {
                isLoadingMore = true;
                bindFooter(true, true, null);
                InappMessageResponse response=new InappMessageResponse();
                response.mIsloadMore=true;
                UIController.getInappMessages(mContext, response, new IResultListener<InappMessageResponse>() {

                    @Override
                    public void onResult(InappMessageResponse result) {
                        // A success with NO_RESULTS hides the footer and ends paging. A failure
                        // keeps hasMore true, so the next scroll retries, and shows the error text
                        // with the spinner off. Any other success keeps the spinner shown.
                        if (result.success && result.customErrorCode == BasicResponse.NO_RESULTS) {
                            hasMore = false;
                            bindFooter(false, false, null);
                        } else if (!result.success) {
                            hasMore = true;
                            bindFooter(true, false, result.getCustomErrorMessage(mContext));
                        } else {
                            hasMore = true;
                            bindFooter(true, true, null);
                        }
                        // Cleared after every outcome so the next scroll to the bottom can send a
                        // request.
                        isLoadingMore = false;
                    }
                });
            }
        }
    };

    /**
     * show=false disables the footer. show=true enables it and sets loading and message on its
     * holder, but if the footer has no bound holder yet, only the enabled state changes.
     */
    private void bindFooter(boolean show, boolean loading, String message) {
        if (mFooterAdapter != null) {
            if (show) {
                mFooterAdapter.setEnabled(true);
                FooterViewHolder vh = (FooterViewHolder) mFooterAdapter.getViewHolder();
                if (vh != null) {
                    vh.showLoading(loading, message);
                }
            } else {
                mFooterAdapter.setEnabled(false);
            }

        }
    }

    @Override
    public void moveToTop() {
        // Null before onCreateView, when there is nothing to scroll.
        if (mListView != null) {
            mListView.smoothScrollToPosition(0);
        }
    }


    /**
     * Guards refreshData so a pull during a running refresh sends no second request.
     */
    private boolean isRefreshing = false;

    private void refreshData(boolean isPullToRefresh) {
        if (!isRefreshing && getActivity() != null) {
            isRefreshing = true;
            if (!isPullToRefresh) {
                // A pull gesture already shows the spinner, so only a code-started refresh turns
                // it on by hand.
                mSwipeRefreshLayout.setRefreshing(true);
            } else {
                Analytics.onCategory(Category.NOTIFICATIONS).withAction(Action.PULL_TO_REFRESH).recordEvent(Event.PULLED);
            }
            InappMessageResponse response=new InappMessageResponse();
            // A first-page fetch, unlike the load-more request from the scroll listener.
            response.mIsloadMore=false;
            UIController.getInappMessages(mContext, response, new IResultListener<InappMessageResponse>() {
                @Override
                public void onResult(InappMessageResponse result) {
                    // Runs on success and on failure alike, so the spinner and flag never stay
                    // stuck after a reply.
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefreshing = false;
                }
            });
        }
    }

    SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshData(true);
        }
    };


}
