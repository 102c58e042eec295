/*
 * Lists an event's sessions grouped into time slots, with a horizontal tab strip of start times
 * kept in step with the list. A loader queries the sessions provider either for favourites or for
 * one day (optionally one option title), deserializes each row's blob into an Event, and
 * onLoadFinished passes the list to drawUI. drawUI turns events into time slots, builds one tab
 * per run of equal start times, and fills mTabPositions so any list position maps to its tab
 * index. Scrolling uses two listeners in turn: scrolListener selects the tab of the first visible
 * row, while a tab tap swaps in tabSelectListener during the jump. The tab-change listener is
 * detached whenever tabs are rebuilt or selected from code, so a programmatic selection never
 * scrolls the list.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.loader.ObjectAsyncLoader;
import com.rentavik.clinical.models.event.Event;
import com.rentavik.clinical.models.event.EventTimeSlot;
import com.rentavik.clinical.ui.adapters.TimeSlotAdapter;
import com.rentavik.clinical.ui.customviews.WindowView;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.L;
import com.rentavik.clinical.utils.UiUtils;

import java.util.ArrayList;

public class EventTimeSlotActivity extends BaseActivity {

    private static final String PARAM_DAY_ID = "dayID";
    private static final String PARAM_SESSION_ID = "sessionID";
    private static final String PARAM_EVENT_ID = "eventId";
    private static final String PARAM_EVENT_NAME = "eventName";
    private static final String PARAM_SESSION_FAVORITE = "sessionFavorite";
    private RecyclerView timeslotRecyclerView;
    /**
     * One entry per time-slot list position, holding the index of the tab that position belongs
     * to; null until the first drawUI.
     */
    private int[] mTabPositions;
    /**
     * Counter for the ids of tab content views; it keeps rising across reloads, so each new view
     * gets a fresh id.
     */
    private int id = 0;

    private LinearLayoutManager linearLayoutManager;
    private SessionCallbacks mSessionCallbacks = new SessionCallbacks();

    private String mDayID;
    private String mSessionId;
    private String mEventId;
    private String mEventName;

    /**
     * returns a Intent to start this activity
     *
     * @param context   Context
     * @param dayID     long
     * @param sessionID String
     * @param eventName String
     * @param eventId   String
     * @return Intent
     */
    public static Intent getLaunchIntent(Context context, long dayID,
                                         String sessionID, String eventName,
                                         String eventId) {
        Intent intent = new Intent(context, EventTimeSlotActivity.class);
        intent.putExtra(PARAM_DAY_ID, dayID);
        intent.putExtra(PARAM_SESSION_ID, sessionID);
        intent.putExtra(PARAM_EVENT_ID, eventId);
        intent.putExtra(PARAM_EVENT_NAME, eventName);
        // A regular launch is never in favourites mode, which turns on the day/option query in the
        // loader.
        intent.putExtra(PARAM_SESSION_FAVORITE, false);
        return intent;
    }

    /**
     * returns a Intent to start this activity showing only the favourite sessions of an event
     *
     * @param context   Context
     * @param eventName String
     * @param eventID   String
     * @return Intent
     */
    public static Intent getFavoriteLaunchIntent(Context context, String eventName, String eventID) {
        // No day or option is set, so onCreate's getLong gives 0 and mDayID becomes "0", which the
        // favourites query does not use.
        Intent intent = new Intent(context, EventTimeSlotActivity.class);
        intent.putExtra(PARAM_SESSION_FAVORITE, true);
        intent.putExtra(PARAM_EVENT_ID, eventID);
        intent.putExtra(PARAM_EVENT_NAME, eventName);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_timeslots);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = savedInstanceState;
        }
        if (extras != null) {
            // Stored as a string because it is passed as a selection argument in the loader.
            mDayID = String.valueOf(extras.getLong(PARAM_DAY_ID));
            mSessionId = extras.getString(PARAM_SESSION_ID);
            mEventId = extras.getString(PARAM_EVENT_ID);
            mEventName = extras.getString(PARAM_EVENT_NAME);
        }

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setActionBarTitle(mEventName, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        timeslotRecyclerView = findViewById(R.id.timeslot_recycler_view);
        linearLayoutManager = new LinearLayoutManager(this);
        timeslotRecyclerView.setLayoutManager(linearLayoutManager);

        TabHost tabs = findViewById(android.R.id.tabhost);
        // A TabHost found by id must be set up before tabs can be added to it.
        tabs.setup();

        // Starts with the user-scroll listener so scrolling selects tabs once data arrives.
        changeScrollListener(scrolListener);
        getSupportLoaderManager().initLoader(mSessionCallbacks.hashCode(), null, mSessionCallbacks);
    }

    @Override
    protected void onDestroy() {
        // Destroying the loader here also stops its content observer from triggering reloads.
        getSupportLoaderManager().destroyLoader(mSessionCallbacks.hashCode());
        super.onDestroy();
    }

    /**
     * replaces the active scroll listener of the recycler view
     *
     * @param l the listener to use
     */
    public void changeScrollListener(RecyclerView.OnScrollListener l) {
        // Removing both known listeners first keeps them from being attached together or twice.
        timeslotRecyclerView.removeOnScrollListener(tabSelectListener);
        timeslotRecyclerView.removeOnScrollListener(scrolListener);
        timeslotRecyclerView.addOnScrollListener(l);
    }

    /**
     * when a tab is chosen, selects it and scrolls the list to its first timeslot
     */
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            // Tab tags are list position + 1 (set in drawUI), so tag "4" gives position 3, and
            // mTabPositions[3] is that row's tab index.
            int pos = Integer.valueOf(tabId) - 1;
            selectTab(mTabPositions[pos]);

            // The swap comes before the jump so scrolLener-driven selection does not fight the
            // chosen tab while the list moves.
            changeScrollListener(tabSelectListener);
            linearLayoutManager.scrollToPositionWithOffset(pos, 0);
        }
    };

    /**
     * sets the tab change listener of the tab host
     *
     * @param l the listener, or null to remove it
     */
    public void changeTabListener(TabHost.OnTabChangeListener l) {
        TabHost tabs = findViewById(android.R.id.tabhost);
        tabs.setOnTabChangedListener(l);
    }

    /**
     * UI drawing starts here
     *
     * @param events list of timeslot events
     */
    public void drawUI(ArrayList<Event> events) {

        // An empty favourites list closes the screen; an empty day list goes on and draws zero
        // tabs.
        if (isFavoriteOnlyList() && events.size() == 0) {
            Toast.makeText(this, "No favourited sessions", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final ArrayList<EventTimeSlot> eventTimeSlots = EventTimeSlot.formTimeSlot(events);
            //============== prepare Tabs=========================
            final int length = eventTimeSlots.size();
            String[] tags = new String[length];
            TabHost tabs = findViewById(android.R.id.tabhost);
            // A reload replaces the last load's tabs and content views; the listener is off so
            // that the first new tab does not scroll the list.
            changeTabListener(null);
            // A reload (from the content observer) calls drawUI again, so the old tabs are cleared
            // before the new ones are added.
            tabs.clearAllTabs();
            mTabPositions = new int[length];// list position -> tab index
            // Starting at 0 makes the first slot open a tab unless its own start time is 0.
            long startTime = 0;
            int tabIndex = 0;
            // Each change of start time opens a tab, so equal start times must be adjacent to
            // share one. Example: starts 9, 9, 10 give tags ["1", null, "3"], mTabPositions [0, 0,
            // 1] and two tabs.
            for (int i = 0; i < length; i++) {
                long slotStart = eventTimeSlots.get(i).getStartTimeLong();
                if (startTime != slotStart) {// a new start time begins a new tab
                    startTime = slotStart;

                    int newid = ++id;
                    String tabTag = String.valueOf(i + 1);// list position + 1, used to scroll there when the tab is chosen
                    View view = new View(this);
                    view.setId(newid);
                    tags[i] = tabTag;// tag only the first timeslot of each start time
                    ((FrameLayout) findViewById(android.R.id.tabcontent)).addView(view);
                    if (!isFavoriteOnlyList()) {// no tabs in the favourites list
                        TabHost.TabSpec tabSpec = tabs.newTabSpec(tabTag);
                        tabSpec.setContent(view.getId());
                        tabSpec.setIndicator(eventTimeSlots.get(i).getStartTimeDisplay());
                        tabs.addTab(tabSpec);
                    }
                    mTabPositions[i] = tabIndex;// tab index of this timeslot
                    tabIndex++;
                } else {
                    tags[i] = null;
                    // A row sharing the previous start time maps to the tab opened most recently.
                    mTabPositions[i] = tabIndex - 1;
                }
            }

            TimeSlotAdapter adapter = new TimeSlotAdapter(this);
            // The favourites list shows day headers instead of tabs.
            adapter.setDayHeader(isFavoriteOnlyList());
            adapter.setEvents(EventTimeSlot.formTimeSlot(events));
            adapter.setTags(tags);
            adapter.setCalledThroughFavoriteList(isFavoriteOnlyList());
            timeslotRecyclerView.setAdapter(adapter);
            TabWidget tabWidget = tabs.getTabWidget();
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                View tab = tabWidget.getChildAt(i);
                TextView tv = tab.findViewById(android.R.id.title);
                // Only indicators that have a title view get the bottom-line tab background.
                if (tv != null) {
                    tab.setBackgroundResource(R.drawable.selector_tab_primary_color_bottom);
                }
            }
            final PreferenceGeneral pref = PreferenceGeneral.getInstance(mContext);
            final boolean isFavoriteIntroShownAlready = pref.getBoolean("agenda_favorite_intro", false);
            // Reattached only after all tabs exist, so building them did not fire scrolling.
            changeTabListener(tabChangeListener);

            if (!isFavoriteIntroShownAlready) {
                // Posted so the first row has been laid out before the intro measures its
                // favourite button. The preference is set even when there is no row, so the intro
                // is tried once.
                timeslotRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        showFavoriteIntro(timeslotRecyclerView.getChildAt(0));
                        pref.addPreference("agenda_favorite_intro", true);
                    }
                });
            }
        }
    }


    /**
     * whether only the favourite sessions are listed
     *
     * @return boolean
     */
    private boolean isFavoriteOnlyList() {
        // Read from the launch intent each time, defaulting to false when the extra is absent.
        return getIntent().getBooleanExtra(PARAM_SESSION_FAVORITE, false);
    }

    /**
     * seletc tab pos
     *
     * @param pos      int
     * @param selected Boolean
     */
    public void selectTab(int pos, boolean selected) {
        TabHost tabs = findViewById(android.R.id.tabhost);
        HorizontalScrollView horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        TabWidget tabWidget = tabs.getTabWidget();
        View tab = tabWidget.getChildAt(pos);
        // A position with no tab, such as -1, is ignored.
        if (tab == null)
            return;
        int left = tab.getLeft();
        if (selected) {
            // Scrolls the tab strip so the selected tab's left edge is at the left of the view.
            horizontalScrollView.smoothScrollTo(left, 0);
        }
        tab.setSelected(selected);
        if (selected) {
            changeTabListener(null);//in listener we are again calling changeScrollListener() leadig to infinte looping
            tabs.setCurrentTab(pos);
            changeTabListener(tabChangeListener);
        }
    }

    public void selectTab(int pos) {
        TabHost tabs = findViewById(android.R.id.tabhost);
        TabWidget tabWidget = tabs.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            // Every tab is deselected except pos; a pos with no tab leaves all deselected.
            selectTab(i, i == pos);
        }
    }

    /**
     * used while the list scrolls to a chosen tab; switches back to {@link #scrolListener} once the list settles
     */
    RecyclerView.OnScrollListener tabSelectListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                // Once the jump settles, control goes back to the user-scroll listener.
                case RecyclerView.SCROLL_STATE_SETTLING:
                    changeScrollListener(scrolListener);
                    break;
            }
        }
    };

    /**
     * selects the tab of the first visible timeslot while the user scrolls
     */
    RecyclerView.OnScrollListener scrolListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            // Guards the time before the first drawUI and the -1 returned when no row is visible.
            if (mTabPositions == null || firstVisiblePosition < 0 || firstVisiblePosition >= mTabPositions.length) {
                return;
            }
            int pos = mTabPositions[firstVisiblePosition];
            selectTab(pos);
        }
    };

    private void showFavoriteIntro(View root) {// shows a spotlight intro over the favourite button

        // root is null when the list has no rows, and the favourites list never shows the intro.
        if (!isFavoriteOnlyList() && root != null) {
            // show intro only in agenda page
            final FrameLayout limeLightContainer = findViewById(R.id.container_limelight);
            WindowView wv = limeLightContainer.findViewById(R.id.limelight);
            wv.setScale(3);

            TextView tv = limeLightContainer.findViewById(R.id.text_intro);
            wv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the spotlight hides the whole intro container.
                    limeLightContainer.setVisibility(View.GONE);
                }
            });
            tv.setText(R.string.favorite_intro_text);
            wv.setTransparentBackGroundColor(Color.parseColor("#66000000"));
            View favBtn = root.findViewById(R.id.event_favorite_button);
            int fWidth = favBtn.getWidth();

            int fHeight = favBtn.getHeight();
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            Rect r = new Rect(0, 0, fHeight, fHeight);
            r.offset(screenWidth - fWidth * 3 + UiUtils.dpToPx(mContext, 8), 0);
            float m = -0.075f;
            wv.setAnchorView(favBtn, favBtn != null ? null : r, new float[]
                    {m, m, m, m});


            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) limeLightContainer.findViewById(R.id.container_actions_detail).getLayoutParams();
            int[] xy = new int[2];
            favBtn.getLocationOnScreen(xy);
            // The explanation block is placed just below the favourite button, using its on-screen
            // y plus its height.
            lp.topMargin = xy[1] + favBtn.getHeight();
            limeLightContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean isTransitionAnimationEnabled() {
        return true;
    }

    private class SessionCallbacks implements LoaderManager.LoaderCallbacks<ObjectAsyncLoader.Result> {

        @Override
        public Loader<ObjectAsyncLoader.Result> onCreateLoader(int id, Bundle args) {


            return new ObjectAsyncLoader(mContext) {
                @Override
                public ObjectAsyncLoader.Result loadInBackground() {
                    ObjectAsyncLoader.Result result = new Result();
                    String[] selectionArgs;
                    String selection;
                    if (isFavoriteOnlyList()) {  // called from favourites section
                        selection = "event_id = ? AND is_fav = ?";
                        // Favourites are the event's sessions whose is_fav column equals "1".
                        selectionArgs = new String[]{mEventId, String.valueOf(1)};
                        Cursor unread = getContentResolver().query(Tables.Sessions.CONTENT_URI, new String[]{"data"},
                                selection, selectionArgs, "eday_ts , start_time_ts DESC");
                        // Nothing reads this cursor (the query below fetches the rows), so it is closed here.
                        if (unread != null) {
                            unread.close();
                        }
                    } else {

                        selection = "event_id = ? AND eday_ts = ?";
                        // A null or empty option, as sent by the option screen when there is at
                        // most one option, returns every session of the day.
                        if (TextUtils.isEmpty(mSessionId)) { // called from agenda section with out any option
                            selectionArgs = new String[]{mEventId, mDayID};
                        } else {
                            selection = selection + " AND eday_opt_title = ?";
                            // mSessionId holds the chosen option title, which narrows the day's
                            // sessions to that option.
                            selectionArgs = new String[]{mEventId, mDayID, mSessionId};
                        }
                    }
                    final Cursor cursor = getContentResolver().query(Tables.Sessions.CONTENT_URI,
                            new String[]{"data"}, selection, selectionArgs
                            , "eday_ts , start_time_ts DESC");
                    if (cursor != null) {
                        final ArrayList<Event> events = new ArrayList<Event>(cursor.getCount());
                        if (cursor.moveToFirst()) {
                            do {
                                try {
                                    // Column 0 is the "data" blob from the projection; a row that
                                    // fails to deserialize is skipped, so the list can be shorter
                                    // than the cursor count.
                                    events.add((Event) DailyroundUtils.deserialize(cursor.getBlob(0)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } while (cursor.moveToNext());
                        }

                        cursor.close();
                        result.object = events;
                    }
                    return result;
                }

                @Override
                protected void registerContentObserver(
                        ContentObserver observer) {
                    // Any change under the sessions URI reloads and redraws, which is why drawUI
                    // clears the old tabs.
                    getContentResolver().registerContentObserver(
                            Tables.Sessions.CONTENT_URI, true, observer);
                }

                @Override
                protected void unRegisterContentObserver(
                        ContentObserver observer) {
                    getContentResolver().unregisterContentObserver(observer);
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<ObjectAsyncLoader.Result> loader, ObjectAsyncLoader.Result data) {
            // The cast matches the ArrayList<Event> stored by loadInBackground.
            final ArrayList<Event> events = (ArrayList<Event>) data.object;
            // A null cursor leaves data.object unset, and then there is nothing to draw.
            if (events == null) {
                return;
            }
            L.d("Agenda", "events " + events.size());

            // draw
            drawUI(events);
        }

        @Override
        public void onLoaderReset(Loader<ObjectAsyncLoader.Result> loader) {

        }
    }
}
