/*
 * Shows community entries in a grid backed by a CursorLoader over Tables.Community, sorted by
 * title descending. The column count comes from the screen width, and header positions span the
 * full row. Refreshes call UIController.getCommunity from three places: pull-to-refresh,
 * onSpotLight gaining focus, and one delayed check armed by refreshDataTask that refreshes only
 * when the stored sync time is stale. isRefreshing prevents overlapping requests. The grid itself
 * changes only when the loader delivers a new cursor.
 */
package com.rentavik.clinical.ui.Fragments;

import android.app.Activity;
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IMovable;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.interfaces.IStage;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.CommunityResponse;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.adapters.EditorAdapter;
import com.rentavik.clinical.ui.assist.ContentMarginHelper;
import com.rentavik.clinical.utils.UiUtils;

/**
 * Grid view of community entries.
 */
public class EditorFragment extends Fragment implements IMovable, IStage {

  private Context mContext;
  private GridLayoutManager mLayoutManager;
  private RecyclerView mRecyclerView;
  /**
   * Set by refreshDataTask and consumed once in onCreateView, so it only matters if armed before
   * the view is created.
   */
  private boolean mRefreshDataTask;
  private EditorAdapter mAdapter;
  private ContentMarginHelper mContentMarginHelper = null;
  private EditorCallback mEditorCallback = new EditorCallback();
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private Handler mUIHandler;

  public void refreshDataTask() {
    mRefreshDataTask = true;
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.layout_str_recyclerview, container, false);
    initializeVariables(view);
    // The callback's hashCode is the loader id, matched again in onDestroy.
    getLoaderManager().initLoader(mEditorCallback.hashCode(), null, mEditorCallback);
    if(mRefreshDataTask) {
      mRefreshDataTask = false;
      ((DailyRoundApplication) mContext.getApplicationContext()).postWorkDelayed(new Runnable() {
        @Override public void run() {
          // Read when the delayed work runs, not when it is armed; -1 is the default when no sync
          // time is stored.
          long lastSyncTs = PreferenceGeneral.getInstance(mContext)
              .getLong("communitylastsyncts", -1);
          // Refresh only if never synced or the last sync is older than one hour
          if(lastSyncTs == -1 || System.currentTimeMillis() - lastSyncTs > 3600000L) {
            // Posted to the handler from getUIHandler so refreshData, which touches the refresh
            // view, runs there.
            mUIHandler.post(new Runnable() {
              @Override public void run() {
                refreshData(false);
              }
            });
          }
        }
      }, 500);
    }
    return view;
  }

  private void initializeVariables(View view) {
    mContext = getActivity();
    mUIHandler = ((DailyRoundApplication) getActivity().getApplication()).getUIHandler();
    mAdapter = new EditorAdapter(mContext);
    mRecyclerView = view.findViewById(R.id.recyclerview);
    // Top padding is twice the action bar height only when hosted in DashboardActivity, for
    // example 56px gives 112px. Otherwise it is zero.
    mRecyclerView.setPadding(0,
        mContext instanceof DashboardActivity ? UiUtils.getActionBarHeight(mContext) * 2 : 0, 0, 0);
    mLayoutManager = new GridLayoutManager(mContext, getSpanCount());
    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        // Header positions take every column, for example all 3 when the span count is 3, while
        // each entry takes one.
        return mAdapter.isHeader(position) ? mLayoutManager.getSpanCount() : 1;
      }
    });
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
    mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
    mRecyclerView.setAdapter(mAdapter);
  }

  /**
   * Width divided by column width, floored. For example 1080px over (200 + 16*2) = 232 gives 4
   * columns, and Math.max keeps at least 1 on narrow screens. Requires mContext to be an Activity.
   */
  private int getSpanCount() {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int columnWidth = getResources().getDimensionPixelSize(R.dimen.img_size_editor) + (
        getResources().getDimensionPixelSize(R.dimen.padding_default_double) * 2);
    return Math.max(1, displaymetrics.widthPixels / columnWidth);
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onDestroy() {
    // Destroys the loader under the same hashCode id used in onCreateView.
    getLoaderManager().destroyLoader(mEditorCallback.hashCode());
    super.onDestroy();
  }

  @Override public void moveToTop() {
    // Any exception from scrolling is caught and printed rather than thrown.
    try {
      if(mRecyclerView != null) {
        mRecyclerView.smoothScrollToPosition(0);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Guards refreshData against a second request until the current reply arrives.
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
      if(!isPullToRefresh) {
        // A pull gesture already shows the spinner, so it is forced on only for other callers.
        mSwipeRefreshLayout.setRefreshing(true);
      }
      CommunityResponse response = new CommunityResponse();
      UIController.getCommunity(mContext, response, new IResultListener<CommunityResponse>() {
        @Override public void onResult(CommunityResponse result) {
          // The reply only resets the spinner and the flag; new entries reach the grid through the
          // loader.
          mSwipeRefreshLayout.setRefreshing(false);
          isRefreshing = false;
        }
      });
    }
  }

  /**
   * Gaining focus refreshes without the one-hour staleness check used by the delayed task. Losing
   * focus does nothing.
   */
  @Override public void onSpotLight(boolean focus) {
    if(focus) {
      refreshData(false);
    }
  }

  private class EditorCallback implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // A null projection and selection load every column of every row.
      return new CursorLoader(mContext, Tables.Community.CONTENT_URI, null, null, null, "title DESC");
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      mAdapter.changeCursor(data);
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {

    }
  }
}
