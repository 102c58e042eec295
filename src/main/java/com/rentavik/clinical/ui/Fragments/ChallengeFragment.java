/*
 * Shows a scrolling list of challenges whose rows come from a ChallengeLoader cursor, merged with
 * a single footer row that shows load-more progress or an error. Requests go through
 * UIController.getChallenges on two paths. One is a full refresh, started by pull-to-refresh or by
 * a delayed task armed through refreshDataTask. The other is a load-more, started when scrolling
 * reaches the last item. The isRefreshing, isLoadingMore and mHasMore flags are shared by both
 * paths, so a load-more is suppressed while a refresh runs and after a no-results reply. Scrolling
 * also hides or shows the DashboardActivity toolbar.
 */
package com.rentavik.clinical.ui.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.interfaces.IMovable;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.loader.ChallengeLoader;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.BasicResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.adapters.ChallengesListAdapter;
import com.rentavik.clinical.ui.adapters.MergeRecycleAdapter;
import com.rentavik.clinical.ui.adapters.SingleItemAdapter;
import com.rentavik.clinical.ui.adapters.ViewHolderFactory;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.L;

public class ChallengeFragment extends Fragment implements IMovable {

  private static final String TAG = ChallengeFragment.class.getSimpleName();

  /**
   * Set by refreshDataTask and consumed once in onCreateView, so it only takes effect if armed
   * before the view is created.
   */
  private boolean mRefreshDataTask;
  private MergeRecycleAdapter mAdapter;
  private ChallengesListAdapter mChallengeAdapter;
  private RecyclerView mListView;
  private SingleItemAdapter mFooterAdapter;
  private Context mContext;
  private LinearLayoutManager mLayoutManager;
  /**
   * Its hashCode is the loader id for both initLoader and destroyLoader, so this same instance
   * must live for the whole fragment.
   */
  private final ChallengeLoaderCallback mChallengeLoaderCallback =
      new ChallengeLoaderCallback();
  private SwipeRefreshLayout mSwipeRefreshLayout;
  /**
   * Cleared only when a load-more succeeds with NO_RESULTS; any other load-more reply and every
   * refresh reply set it back to true.
   */
  private boolean mHasMore = true;
  private Handler mUIHandler;

  public void refreshDataTask() {
    mRefreshDataTask = true;
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.layout_str_recyclerview, container, false);
    // Must run first because it sets mContext and mListView, which the adapter setup below uses.
    initializeVariables(v);
    GoogleAnalyticRounds.logEvent(mContext, "App", "CaseList", "View");
    mAdapter = new MergeRecycleAdapter(new ViewHolderFactory(mContext));
    mChallengeAdapter = new ChallengesListAdapter(getActivity(), null, false);
    mFooterAdapter = new SingleItemAdapter(mContext, false, 1, ViewHolderFactory.TYPE.VHT_FOOTER_PROGRESS);
    // Challenge rows are added before the footer, so the footer is always the last position in the
    // merged list.
    mAdapter.addAdapter(mChallengeAdapter);
    mAdapter.addAdapter(mFooterAdapter);
    mListView.setAdapter(mAdapter);
    getLoaderManager().initLoader(mChallengeLoaderCallback.hashCode(), null, mChallengeLoaderCallback);
    if(mRefreshDataTask) {
      mRefreshDataTask = false;
      ((DailyRoundApplication) mContext.getApplicationContext()).postWorkDelayed(new Runnable() {
        @Override public void run() {
          mUIHandler.post(new Runnable() {
            @Override public void run() {
              // Passing false makes refreshData turn the spinner on itself, since no pull gesture
              // has shown it.
              refreshData(false);
            }
          });
        }
      }, 500);
    }
    return v;
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onDestroy() {
    // Uses the same hashCode id as initLoader so the matching loader is destroyed.
    getLoaderManager().destroyLoader(mChallengeLoaderCallback.hashCode());
    super.onDestroy();
  }

  private void initializeVariables(View view) {
    mContext = getActivity();
    // Requires the application object to be a DailyRoundApplication, or this cast throws.
    mUIHandler = ((DailyRoundApplication) getActivity().getApplication()).getUIHandler();
    mListView = view.findViewById(R.id.recyclerview);
    mLayoutManager = new LinearLayoutManager(mContext);
    mListView.setLayoutManager(mLayoutManager);
    mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
    mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
    mListView.setOnScrollListener(mScrollListener);
  }

  private class ChallengeLoaderCallback
      implements android.support.v4.app.LoaderManager.LoaderCallbacks<ChallengeLoader.Result> {

    @Override public Loader<ChallengeLoader.Result> onCreateLoader(int id, Bundle args) {
      return new ChallengeLoader(mContext);
    }

    @Override public void onLoadFinished(Loader<ChallengeLoader.Result> loader,
        ChallengeLoader.Result data) {
      // Every load result replaces the adapter cursor, so the list changes only through this
      // callback, never directly from the network replies.
      mChallengeAdapter.changeCursor(data.cursor);
    }

    @Override public void onLoaderReset(Loader<ChallengeLoader.Result> loader) {
      mChallengeAdapter.changeCursor(null);
    }
  }

  private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
    // Holds the previous first-visible position, compared on each scroll to tell scroll direction.
    private int lastFirstVisibleItem;

    // Blocks overlapping load-more requests; it is cleared only inside the reply listener.
    private boolean isLoadingMore = false;

    int visibleItemCount, totalItemCount, firstVisibleItem;

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      visibleItemCount = mLayoutManager.getChildCount();
      totalItemCount = mLayoutManager.getItemCount();
      firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

      // Item count includes the footer row. For example, first visible 10 with 6 children and 16
      // items gives 16 >= 16, so a load-more starts unless one is running, no more data exists, or
      // a refresh is in progress.
      if(!isLoadingMore && (firstVisibleItem + visibleItemCount) >= totalItemCount
          && mChallengeAdapter != null && mHasMore && getActivity() != null && !isRefreshing) {
        isLoadingMore = true;
        RoundsResponse response = new RoundsResponse();
        // Uses the same type value as refreshData, but flagged as a load-more.
        response.mType = 2;
        response.isLoadMore = true;
        // Shows the footer spinner before the request is sent.
        bindFooter(true, true, null);
        L.d("get url Load more called - challenge fragment");
        UIController.getChallenges(getActivity(), response, new IResultListener<RoundsResponse>() {
          @Override public void onResult(RoundsResponse result) {
            // Three outcomes. No results hides the footer and stops further load-mores. A failure
            // keeps the footer with the error message so the next scroll retries. A success keeps
            // the spinner for the next page.
            if(result.success && result.customErrorCode == BasicResponse.NO_RESULTS) {
              mHasMore = false;
              bindFooter(false, false, null);
            } else if(!result.success) {
              mHasMore = true;
              bindFooter(true, false, result.getCustomErrorMessage(mContext));
            } else {
              mHasMore = true;
              bindFooter(true, true, null);
            }
            isLoadingMore = false;
          }
        });
      }
      if(getActivity() instanceof DashboardActivity) {
        DashboardActivity activity = (DashboardActivity) getActivity();
        // A larger first-visible index means the list scrolled down, so the toolbar hides. A
        // smaller one shows it. An equal index leaves it unchanged.
        if(lastFirstVisibleItem < firstVisibleItem) {
          activity.hideToolbar();
        }
        if(lastFirstVisibleItem > firstVisibleItem) {
          activity.showToolbar();
        }
      }
      lastFirstVisibleItem = firstVisibleItem;
    }
  };

  /**
   * When show is false the footer is disabled. Otherwise it is enabled, and loading or the message
   * is applied only if its view holder is currently bound.
   */
  private void bindFooter(boolean show, boolean loading, String message) {
    if(mFooterAdapter != null) {
      if(show) {
        mFooterAdapter.setEnabled(true);
        FooterViewHolder vh = (FooterViewHolder) mFooterAdapter.getViewHolder();
        if(vh != null) {
          vh.showLoading(loading, message);
        }
      } else {
        mFooterAdapter.setEnabled(false);
      }
    }
  }

  @Override public void moveToTop() {
    // Any exception from scrolling is caught and printed, so this call never throws to the caller.
    try {
      if(mListView != null) {
        mListView.smoothScrollToPosition(0);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shared with the scroll listener so no load-more starts during a refresh.
   */
  private boolean isRefreshing = false;
  SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    @Override public void onRefresh() {
      refreshData(true);
    }
  };

  private void refreshData(boolean isPullToRefresh) {
    // Skips the request if one is already running or the fragment is detached.
    if(!isRefreshing && (getActivity() != null)) {
      isRefreshing = true;
      // A pull gesture already shows the spinner, so it is only forced on for programmatic
      // refreshes.
      if(!isPullToRefresh) {
        mSwipeRefreshLayout.setRefreshing(true);
      }
      RoundsResponse response = new RoundsResponse();
      response.mType = 2;
      UIController.getChallenges(getActivity(), response, new IResultListener<RoundsResponse>() {
        @Override public void onResult(RoundsResponse result) {
          // The reply only resets the spinner and flags. Whatever the outcome, mHasMore becomes
          // true so load-more can resume.
          mSwipeRefreshLayout.setRefreshing(false);
          isRefreshing = false;
          mHasMore = true;
        }
      });
    }
  }
}
