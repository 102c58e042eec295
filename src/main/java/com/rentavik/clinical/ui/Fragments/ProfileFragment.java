/*
 * Shows a user's profile as one scrolling list: a header with the user's details, then either
 * their rounds (published or saved) or a score list, and then a footer for load-more progress and
 * messages. Four adapters are merged into one RecyclerView. configureUI enables the adapters for
 * the chosen state and swaps in the cursor cached by that state's loader callbacks. Cursor loaders
 * read the local tables, while UIController requests here only update the footer, the load-more
 * flags and the refresh spinner. setUser must run before the view is created unless saved state
 * holds the user. Own profiles get tabs, an edit button and the saved and score loaders; public
 * profiles get only the published list.
 */
package com.rentavik.clinical.ui.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.assist.BadgeHelper;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IMovable;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.interfaces.IStage;
import com.rentavik.clinical.models.Affiliation;
import com.rentavik.clinical.models.User;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.BasicResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.server.response.SignupResponse;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.EditProfileActivity;
import com.rentavik.clinical.ui.adapters.MergeRecycleAdapter;
import com.rentavik.clinical.ui.adapters.RoundsListAdapter;
import com.rentavik.clinical.ui.adapters.ScoreAdapter;
import com.rentavik.clinical.ui.adapters.SingleItemAdapter;
import com.rentavik.clinical.ui.adapters.ViewHolderFactory;
import com.rentavik.clinical.ui.assist.ImageLoaderHelper;
import com.rentavik.clinical.ui.customviews.SlidingTabLayout;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;
import com.rentavik.clinical.ui.viewholder.ProfileHeaderHolder;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.L;
import com.rentavik.clinical.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfileFragment extends Fragment implements IMovable, IStage {

    /**
     * Placeholder shown in a header section whose value is empty.
     */
    public static final String EMPTY_TEXT = "--";
    private static final String EXTRA_USER = "extra_user";
    /**
     * The published and saved values also serve as the type filter in the rounds queries and the
     * mType sent with requests; STATE_SCORE is only used locally, since load-more and refresh skip
     * it.
     */
    public static final int STATE_PUBLISHED = 3, STATE_SAVED = 4,STATE_SCORE=-10;
    private Activity mContext;
    private Handler mUIHandler;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private int mCurrentState = STATE_PUBLISHED;
    private SingleItemAdapter mHeaderAdapter, mFooterAdapter;
    private RoundsListAdapter mRoundsListAdapter;
    private MergeRecycleAdapter mAdapter;
    private User mUser;
    private ScoreAdapter mScoreAdapter;
    /**
     * One callback per rounds list; each caches its latest cursor so a tab switch can swap it in
     * without requerying.
     */
    private final TalkCallbacks mPublishedTalkCallbacks = new TalkCallbacks(STATE_PUBLISHED),
            mSavedTalkCallbacks = new TalkCallbacks(STATE_SAVED);
    private final ScoreCallback mScoreCallback = new ScoreCallback();
    private final UserDetailCallback mUserDetailCallback = new UserDetailCallback();
    private boolean mIsPublicProfile = true;
    
    /**
     * Keyed by state; true means load-more may still be tried. get(state, true) treats a missing
     * entry as true, so a state not yet seen may load. It turns false only after a NO_RESULTS
     * answer, and tab clicks and fresh loader results set it back to true.
     */
    SparseBooleanArray mLastLoadMoreFlags = new SparseBooleanArray(3);

    /**
     * onNewView sets up the controls once per holder; onBindView fills in the user data and is
     * also called directly when the user row reloads.
     */
    private SingleItemAdapter.IViewBinder<ProfileHeaderHolder> mHeaderBinder = new SingleItemAdapter.IViewBinder<ProfileHeaderHolder>() {

        @Override
        public void onNewView(int layoutId, ProfileHeaderHolder vh) {
            // Kept so configureUI and the user loader can reach the header after it is created.
            mProfileVH = vh;
            if (mIsPublicProfile) {
                mProfileVH.action_edit.setVisibility(View.GONE);
                vh.profile_tabs.setVisibility(View.GONE);
            } else {
                mProfileVH.action_edit.setVisibility(View.VISIBLE);
                vh.action_edit.setOnClickListener(editClick);
                vh.profile_tabs.setCustomTabView(R.layout.tab_sub_profile, R.id.title);
                // The order of these three calls fixes the positions PUBLISHED 0, SCORE 1, SAVED
                // 2, which getPositionFromState mirrors; reordering needs both changed.
                vh.profile_tabs.addTab("PUBLISHED", STATE_PUBLISHED, R.drawable.selector_ic_tab_published, false);
                vh.profile_tabs.addTab("SCORE", STATE_SCORE, R.drawable.selector_ic_tab_score, true);
                vh.profile_tabs.addTab("SAVED", STATE_SAVED, R.drawable.selector_ic_tab_saved, false);
                vh.profile_tabs.setTabClickListener(tabClickListener);
                vh.profile_tabs.setSelectedTabGetter(tabSelectedListener);
                vh.profile_tabs.setSelectedTab(getPositionFromState(mCurrentState));
            }
            vh.exp_about.reference_title.setText("About".toUpperCase());
            vh.exp_qualification.reference_title.setText("Degree & Diploma".toUpperCase());
            vh.exp_affliation.reference_title.setText("Hospital or clinical affiliations".toUpperCase());
            vh.badge1.setOnClickListener(mBadgeClick);
        }

        @Override
        public void onBindView(int layoutId, ProfileHeaderHolder vh) {
            mProfileVH = vh;
            // Until mUser is set, the fields stay as they were laid out.
            if (mUser != null) {
                vh.textName.setText(mUser.getDisplayName());
                vh.textSpeciality.setText(mUser.getDisplaySpeciality());
                if (!TextUtils.isEmpty(mUser.doctorId)) {
                    vh.textDoctorId.setText("(" + mUser.doctorId + ")");
                }
                vh.textThanks.setText(mContext.getString(R.string.sg_thanked_T_times, mUser.thankedCnt));
                vh.exp_about.reference_text.setText(TextUtils.isEmpty(mUser.about) ? EMPTY_TEXT : mUser.about);
                vh.exp_qualification.reference_text.setText(TextUtils.isEmpty(mUser.degrees) ? EMPTY_TEXT : mUser.degrees);
                // Example: a first affiliation "A" with city "X" and a second "B" with no address
                // fields give "A\nX\n\nB". The text is reset after each pass, so the last pass
                // shows them all.
                StringBuilder sbr = null;
                if (mUser.affiliations.size() == 0) {
                    vh.exp_affliation.reference_text.setText(EMPTY_TEXT);
                } else {
                    for (Affiliation affiliation : mUser.affiliations) {
                        // Each affiliation follows the last, a blank line between them.
                        sbr = (sbr == null ? new StringBuilder() : sbr.append("\n\n")).append(affiliation.name);
                        if (!TextUtils.isEmpty(affiliation.address1)) {
                            sbr.append("\n").append(affiliation.address1);
                        }
                        if (!TextUtils.isEmpty(affiliation.address2)) {
                            sbr.append("\n").append(affiliation.address2);
                        }
                        if (!TextUtils.isEmpty(affiliation.city)) {
                            sbr.append("\n").append(affiliation.city);
                        }
                        vh.exp_affliation.reference_text.setText(sbr);
                    }
                }
                mProfileVH.showBadge(mUser.badgeDump);
                ImageLoaderHelper.loadProfileImage(mUser.firstname, mUser.lastname, mUser.profilePic, vh.userImage);
                // Public profiles have no tabs or edit button and open all three sections
                // expanded.
                if (mIsPublicProfile) {
                    vh.exp_about.expandReference();
                    vh.exp_affliation.expandReference();
                    vh.exp_qualification.expandReference();
                }
            }
        }
    };

    private ProfileHeaderHolder mProfileVH;
    /**
     * Lets the tab strip read its selected position from the fragment's state rather than keep its
     * own.
     */
    private SlidingTabLayout.SelectedTabGetter tabSelectedListener = new SlidingTabLayout.SelectedTabGetter() {
        @Override
        public int getSelectedTabPosition() {
            return getPositionFromState(mCurrentState);
        }
    };
    private SlidingTabLayout.TabClickListener tabClickListener = new SlidingTabLayout.TabClickListener() {
        @Override
        public void onTabClick(View v, int position) {
            // The tag holds the state constant, not the tab position.
            int state = (int) v.getTag(R.integer.tag_id);
            // Re-enables load-more for the chosen state, so a list that earlier hit no results is
            // tried again.
            mLastLoadMoreFlags.put(state,true);
            configureUI(state);
            if (mContext instanceof DashboardActivity) {
                ((DashboardActivity) mContext).showToolbar();
            }
        }
    };
    private View.OnClickListener editClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().startActivity(EditProfileActivity.getLaunchIntent(mContext,mUser));
        }
    };
    /**
     * Drives load-more and toolbar hiding. Load-more fires once the last visible row reaches the
     * end, e.g. first 5 + visible 4 >= total 9. isLoadingMore allows one request at a time.
     */
    private final RecyclerView.OnScrollListener mScrollLisener = new RecyclerView.OnScrollListener() {

        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;
        public int lastFirstVisibleItem;
        private boolean isLoadingMore = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dx == -1 marks a forced load-more check rather than a real scroll
            if (dx != -1){
                super.onScrolled(recyclerView, dx, dy);
            }
            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            // With the counts zeroed and the total set to -1, the test 0 >= -1 holds, so the
            // end-of-list check passes whatever the layout reports.
            if (dx == -1){
                totalItemCount = visibleItemCount = firstVisibleItem = 0;
                totalItemCount = -1;
            }
            // Also skipped on the score tab, while a refresh runs, or when this state's flag is
            // false.
            if (mCurrentState != STATE_SCORE && !isLoadingMore && (firstVisibleItem + visibleItemCount) >= totalItemCount && mLastLoadMoreFlags.get(mCurrentState,true) && !isRefreshing) {
                isLoadingMore = true;
                final RoundsResponse response = new RoundsResponse();
                response.isLoadMore = true;
                response.mType = mCurrentState;
                response.mUserId = mUser.id;
                // Shows the footer spinner before the request goes out.
                bindFooter(true, true, null);
                L.d("get url Load more called - profile fragment ");
                UIController.getTalk(mContext, response, new IResultListener<RoundsResponse>() {
                    @Override
                    public void onResult(RoundsResponse result) {
                        // When nothing more comes back, a message appears only if the list is
                        // empty; otherwise the null message hides the footer. The false flag stops
                        // further tries for this type until it is reset.
                        if (result.success && result.customErrorCode == BasicResponse.NO_RESULTS) {
                            String message=getNoMoreResultMessage(result.mType);
                            bindFooter(message !=null, false,message);
                            mLastLoadMoreFlags.put(result.mType, false);
                        } else if (!result.success) {
                            bindFooter(true, false, result.getCustomErrorMessage(mContext));
                            mLastLoadMoreFlags.put(result.mType, true);
                        } else {
                            bindFooter(true, true, null);
                            mLastLoadMoreFlags.put(result.mType, true);
                        }
                        // Cleared in every branch so the next scroll can request again.
                        isLoadingMore = false;
                    }
                });
            }

            if (getActivity() instanceof DashboardActivity) {
                DashboardActivity activity = (DashboardActivity) getActivity();
                // Scrolling down hides the toolbar and actions, and scrolling up shows them again,
                // with the actions kept hidden on the score tab. After a forced check the first
                // position is 0, so any earlier positive position counts as scrolling up.
                if (lastFirstVisibleItem < firstVisibleItem) {
                    activity.hideToolbar();
                    activity.hideActions();
                }
                if (lastFirstVisibleItem > firstVisibleItem) {
                    activity.showToolbar();
                    if (mCurrentState!=STATE_SCORE) {
                        activity.showActions();
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        }
    };
    /**
     * Set by refreshDataTask and consumed by the next onCreateView.
     */
    private boolean mRefreshDataTask;

    public void refreshDataTask(){
        mRefreshDataTask=true;
    }

    SwipeRefreshLayout.OnRefreshListener mRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData(true,true);
        }
    };

    /**
     * Blocks load-more and a second refresh while set; it is cleared only by the refresh request
     * callbacks.
     */
    boolean isRefreshing=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_str_recyclerview, container, false);
        // A restored user replaces one passed to setUser.
        if (savedInstanceState != null) {
            mUser = (User) savedInstanceState.getSerializable(EXTRA_USER);
        }
        // With neither setUser nor saved state, the next line throws a NullPointerException.
        assert mUser != null;
        // Set before initializeVariables, which pads the list for one's own profile.
        mIsPublicProfile = mUser.isPublicUser(getActivity());
        initializeVariables(v);

        mAdapter = new MergeRecycleAdapter(new ViewHolderFactory(mContext));
        // Rows follow the order of addAdapter below: header, rounds, score, footer.
        mHeaderAdapter = new SingleItemAdapter(mContext, true, 2, ViewHolderFactory.TYPE.VHT_PROFILE_HEADER).setViewBinder(mHeaderBinder);
        mFooterAdapter = new SingleItemAdapter(mContext, false, 1, ViewHolderFactory.TYPE.VHT_FOOTER_PROGRESS);

        mRoundsListAdapter = new RoundsListAdapter<>(mContext, null, 4);
        mRoundsListAdapter.setMiniMode(true);
        mScoreAdapter = new ScoreAdapter(mContext, null);
        mAdapter.addAdapter(mHeaderAdapter);
        mAdapter.addAdapter(mRoundsListAdapter);
        mAdapter.addAdapter(mScoreAdapter);
        mAdapter.addAdapter(mFooterAdapter);
        // Runs before the loaders start, so the cached cursors are still null; each loader swaps
        // its cursor in when it finishes.
        configureUI(mCurrentState);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(mScrollLisener);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        // Loader ids are the callbacks' hashCodes, so onDestroy must destroy them through the same
        // objects.
        getLoaderManager().initLoader(mPublishedTalkCallbacks.hashCode(), null, mPublishedTalkCallbacks);
        getLoaderManager().initLoader(mUserDetailCallback.hashCode(), null, mUserDetailCallback);
        if (!mIsPublicProfile) {
            getLoaderManager().initLoader(mSavedTalkCallbacks.hashCode(), null, mSavedTalkCallbacks);
            getLoaderManager().initLoader(mScoreCallback.hashCode(), null, mScoreCallback);
        }

        if (mRefreshDataTask){
            mRefreshDataTask=false;

            // The refresh runs after 500 ms, shows the spinner itself and also reloads the current
            // rounds.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshData(false,false);
                }
            }, 500);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the user so a recreated fragment has it before the assert.
        outState.putSerializable(EXTRA_USER, mUser);
        super.onSaveInstanceState(outState);
    }

    private void initializeVariables(View view) {
        mContext = getActivity();
        mUIHandler=((DailyRoundApplication)mContext.getApplication()).getUIHandler();
        mRecyclerView = view.findViewById(R.id.recyclerview);
        if (!mIsPublicProfile) {
            mRecyclerView.setPadding(0, UiUtils.getActionBarHeight(mContext)*2, 0, UiUtils.getActionBarHeight(mContext)*2);
        }
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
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
        // Mirrors the ids and the own-profile condition used in onCreateView.
        getLoaderManager().destroyLoader(mPublishedTalkCallbacks.hashCode());
        getLoaderManager().destroyLoader(mUserDetailCallback.hashCode());
        if (!mIsPublicProfile) {
            getLoaderManager().destroyLoader(mSavedTalkCallbacks.hashCode());
            getLoaderManager().destroyLoader(mScoreCallback.hashCode());
        }

        mAdapter.destroy();
        super.onDestroy();
    }

    /**
     * Reads this user's row from the local users table and copies its columns into mUser.
     */
    class UserDetailCallback implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>{
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(mContext, Tables.Users.CONTENT_URI,null,"user_id=?",new String[]{mUser.id},null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null && data.moveToFirst()){
                mUser.firstname=data.getString(data.getColumnIndexOrThrow("firstname"));
                mUser.lastname=data.getString(data.getColumnIndexOrThrow("lastname"));
                mUser.speciality=data.getString(data.getColumnIndexOrThrow("speciality"));
                mUser.profession=data.getString(data.getColumnIndexOrThrow("profession"));
                mUser.doctorId=data.getString(data.getColumnIndexOrThrow("reg_id"));
                mUser.profilePic=data.getString(data.getColumnIndexOrThrow("profile_pic"));
                mUser.about = data.getString(data.getColumnIndexOrThrow("about_me"));
                mUser.degrees = data.getString(data.getColumnIndexOrThrow("degree"));

                mUser.badgeDump=data.getString(data.getColumnIndexOrThrow("user_badge"));
                // Cleared before parsing so a reload does not append duplicates; a JSON error is
                // only printed and the header is still rebound.
                mUser.affiliations.clear();
                String affiliations = data.getString(data.getColumnIndexOrThrow("affiliations"));
                if (affiliations!=null){
                    try {
                        mUser.extractAffiliation(new JSONArray(affiliations));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mUser.thankedCnt = data.getInt(data.getColumnIndexOrThrow("thank_count"));
                // If the header is not created yet, its first bind reads the updated mUser anyway.
                if (mProfileVH!=null){
                    mHeaderBinder.onBindView(1, mProfileVH);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Feeds the score adapter the whole attempted-speciality table, sorted case-insensitively by
     * that column and not filtered by user.
     */
    private class ScoreCallback implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(), Tables.AttemptedSpeciality.CONTENT_URI, null, null, null, "attemted_speciality COLLATE NOCASE");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mScoreAdapter.changeCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Loads one rounds list per state and caches its cursor for configureUI.
     */
    private class TalkCallbacks implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

        public Cursor cursor;

        private final int state;

        TalkCallbacks(int state) {
            this.state = state;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // A state other than published or saved leaves this null.
            CursorLoader cursorLoader = null;
            switch (state) {
                case STATE_PUBLISHED:
                    // Published rounds are filtered by this user's id; saved rounds below are
                    // filtered by the favourite flag alone.
                    cursorLoader =
                            new CursorLoader(mContext,
                                    Tables.PublishedRounds.CONTENT_URI,
                                    null,
                                    "user_id = ? AND type = ? ",
                                    new String[]{mUser.id, String.valueOf(STATE_PUBLISHED)},
                                    "sort_order ASC");
                    break;
                case STATE_SAVED:
                    cursorLoader = new CursorLoader(mContext, Tables.Rounds.CONTENT_URI,
                            null,
                            "type = ? AND is_fav = ? ",
                            new String[]{String.valueOf(STATE_SAVED), "1"},
                            "sort_order ASC");
                    break;
            }

            return cursorLoader;

        }

        @Override

        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Cached whatever the current state, so configureUI can swap it in later.
            this.cursor = data;
            // Only the visible state's list is swapped, and its load-more flag is reset.
            if (state == mCurrentState) {
                mLastLoadMoreFlags.put(state, true);
                mRoundsListAdapter.swapCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            cursor = null;
        }
    }

    /**
     * Switches the list to a state: it stores the state, enables or disables the adapters, updates
     * the dashboard actions and syncs the tab highlight.
     */
    private void configureUI(int state) {
        this.mCurrentState = state;
        DashboardActivity dashboardActivity=null;
        if (mContext instanceof DashboardActivity){
            dashboardActivity=(DashboardActivity) mContext;
        }
        switch (state) {

            case STATE_PUBLISHED:
                mFooterAdapter.setEnabled(true);
                mRoundsListAdapter.setEnabled(true);
                // The cached cursor may still be null before the loader finishes; the loader swaps
                // it in later.
                mRoundsListAdapter.swapCursor(mPublishedTalkCallbacks.cursor);
                mScoreAdapter.setEnabled(false);
                if (dashboardActivity!=null){
                    dashboardActivity.showActions();
                }

                break;

            case STATE_SAVED:
                mFooterAdapter.setEnabled(true);
                mRoundsListAdapter.setEnabled(true);
                mRoundsListAdapter.swapCursor(mSavedTalkCallbacks.cursor);
                mScoreAdapter.setEnabled(false);
                if (dashboardActivity!=null){
                    dashboardActivity.showActions();
                }
                break;

            // The rounds cursor stays in place while its adapter is disabled.
            case STATE_SCORE:
                mFooterAdapter.setEnabled(false);
                mRoundsListAdapter.setEnabled(false);
                mScoreAdapter.setEnabled(true);
                if (dashboardActivity!=null){
                    dashboardActivity.hideActions();
                }
                break;

        }

        // Short lists never scroll, so trigger a load-more check manually
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Three or fewer rows cannot be scrolled, so a forced check with dx -1 runs
                // instead; any exception it throws is ignored.
                if (mAdapter.getItemCount()<=3 && mFooterAdapter.isEnabled()){
                    try {
                        mScrollLisener.onScrolled(mRecyclerView,-1,0);
                    }catch (Exception e){

                    }
                }
            }
        },1000);
        // Keeps the tab highlight in step when the state changes from code.
        if (mProfileVH!=null){
            mProfileVH.profile_tabs.setSelectedTab(getPositionFromState(state));
        }
    }

    /**
     * Example: STATE_SAVED (4) gives 2, STATE_SCORE (-10) gives 1, and any other state gives 0.
     */
    public int getPositionFromState(int state){
        return state == STATE_SCORE ? 1 : state == STATE_SAVED ? 2 : 0;
    }

    /**
     * visible false disables the footer; otherwise loading picks the spinner or the message. The
     * holder may be null if the footer row was never created, and then the footer is only enabled.
     */
    private void bindFooter(boolean visible, boolean loading,String message) {
        if (mFooterAdapter != null) {
            if (visible) {
                mFooterAdapter.setEnabled(true);
                FooterViewHolder vh = (FooterViewHolder) mFooterAdapter.getViewHolder();
                if (vh != null) vh.showLoading(loading,message);
            } else {
                mFooterAdapter.setEnabled(false);
            }
        }
    }

    private View.OnClickListener mBadgeClick = new View.OnClickListener() {
        // Kept so a second tap dismisses the previous dialog before a new one opens.
        Dialog dialog = null;
        @Override
        public void onClick(View v) {
            if (dialog!=null){
                dialog.dismiss();
            }
            // Always shows badge 1, whichever badge was tapped.
            dialog = BadgeHelper.getDialog(mContext, BadgeHelper.getBadge(1));
            dialog.show();
        }
    };

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Must be called before onCreateView unless saved state supplies the user.
     */
    public void setUser(User user) {
        this.mUser = user;
    }

    /**
     * Returns null when the current list already has rows, which makes the load-more callback hide
     * the footer.
     */
    private String getNoMoreResultMessage(int type) {
        String message=null;
        if (type == STATE_PUBLISHED && mRoundsListAdapter.getItemCount()==0){
            if (mIsPublicProfile){
                message="No published cases yet";
            } else {
                message="No cases published yet ! Why don't you go ahead and post one ?";
            }
        } else if (type == STATE_SAVED && mRoundsListAdapter.getItemCount()==0){
            message="No saved cases";
        }
        return message;
    }

    /**
     * Fetches the user, then, if refresRounds is set and the state is not score, fetches the
     * current rounds from the first page (mSkip 0). The spinner and the flag are cleared when the
     * last request answers.
     */
    private void refreshData(final boolean isPullToRefresh,final boolean refresRounds) {
        if (!isRefreshing && mContext!=null && mUser!=null){
            isRefreshing=true;
            // A pull gesture already shows its own spinner.
            if (!isPullToRefresh) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            SignupResponse res = new SignupResponse();
            res.mUserId = mUser.id;
            UIController.getUser(mContext, res, new IResultListener<SignupResponse>() {
                @Override
                public void onResult(SignupResponse result) {
                    if (mCurrentState!=STATE_SCORE && refresRounds) {
                        RoundsResponse response = new RoundsResponse();
                        response.mType = mCurrentState;
                        response.mUserId = mUser.id;
                        response.mSkip=0;
                        L.d("PROFILE FRAG refreshData");
                        UIController.getTalk(mContext, response, new IResultListener<RoundsResponse>() {
                            @Override
                            public void onResult(RoundsResponse result) {
                                process(result);
                            }
                        });
                    } else {
                        process(result);
                    }
                }

                // Ends the refresh for whichever response arrives last and shows a toast on
                // failure.
                private void process(BasicResponse result) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefreshing = false;
                    if (!result.success){
                        Toast.makeText(mContext,result.getCustomErrorMessage(mContext),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Returns whenever a refresh is in flight, including one just started above, so the
        // request below runs only when that block did not start one.
        if (mCurrentState==STATE_SCORE || isRefreshing){
            return;
        }
        isRefreshing=true;
        if (isPullToRefresh){
            GoogleAnalyticRounds.logEvent(mContext,"Talk","PushToRefresh","PullToRefresh");
        }else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        RoundsResponse response = new RoundsResponse();
        response.mType = mCurrentState;
        response.mUserId = mUser.id;
        L.d("PROFILE FRAG refreshData 2nd");
        // This request sets no mSkip, and its result is not checked.
        UIController.getTalk(mContext, response, new IResultListener<RoundsResponse>() {
            @Override
            public void onResult(RoundsResponse result) {
                mSwipeRefreshLayout.setRefreshing(false);
                isRefreshing=false;
            }
        });

    }

    @Override
    public void moveToTop() {
        try {
            if (mRecyclerView != null){
                mRecyclerView.smoothScrollToPosition(0);
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onSpotLight(boolean spotLight) {
        // Becoming the shown stage refreshes the user and the current rounds; losing it does
        // nothing.
        if (spotLight){
            refreshData(false,true);
        }
    }

}
