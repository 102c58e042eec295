/*
 * Builds the agenda screen: a welcome card greeting the user by first name, a "My Sessions" tile,
 * up to five day tiles and a list of info cards. A loader reads the first event row, that event's
 * published cards and one session row per event day in the background, and onLoadFinished copies
 * the results into the fragment's fields and redraws the cards and tiles. The loader watches the
 * events table's URI for changes. Pull-to-refresh, or a stale sync time when refreshDataTask was
 * called before the view was made, asks the server for the agenda and records the sync time on
 * success. The click handlers read the event name and id that the loader callbacks hold.
 */
package com.rentavik.clinical.ui.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.loader.ObjectAsyncLoader;
import com.rentavik.clinical.models.User;
import com.rentavik.clinical.models.event.Card;
import com.rentavik.clinical.models.event.Event;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.EventCardViewActivity;
import com.rentavik.clinical.ui.activity.EventOptionViewActivity;
import com.rentavik.clinical.ui.activity.EventTimeSlotActivity;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventFragment extends Fragment {

    /**
     * Day number createDay takes for the "My Sessions" tile; 0 keeps it apart from the day tiles,
     * which use 1 to 5.
     */
    private static final int DAY_FAVORITE = 0;
    private Activity mContext;
    private Fonts mFonts;

    /**
     * Set by refreshDataTask and read and cleared in onViewCreated, so one request leads to at
     * most one sync check.
     */
    private boolean mRefreshDataTask = false;
    private View mRootView;
    /**
     * One Event per event day in ascending eday_ts order, replaced as a whole on each load; index
     * i drives the tile for day i + 1.
     */
    private ArrayList<Event> mDayEvents = new ArrayList<Event>();
    /**
     * Cards for the current event whose status is neither deleted nor unpublished, replaced on
     * each load.
     */
    private ArrayList<Card> mCards = new ArrayList<Card>();
    private EventsCallBacks mEventsCallbacks;
    private int mFavoritedSessions = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Takes effect only when the view is next created, because onViewCreated is the only reader of
     * the flag.
     */
    public void refreshDataTask() {
        mRefreshDataTask = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFonts = new Fonts(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_event, container, false);
        // Kept in a field for the delayed refresh runnable, the loader and the preference calls.
        mContext = getActivity();
        Analytics.onCategory(Category.APP).withAction(Action.AGENDA).recordEvent(com.rentavik.clinical.analytics.Event.LOADED);
        return mSwipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRootView = view;

        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        // Both run before the loader starts, so the greeting and five untitled day tiles show
        // until the first load finishes.
        initWelcomeCard();
        initUI();
        if (mRefreshDataTask) {
            mRefreshDataTask = false;
            ((DailyRoundApplication) mContext.getApplication()).postWorkDelayed(new Runnable() {
                @Override
                public void run() {
                    long lastSyncTs = PreferenceGeneral.getInstance(mContext).getLong("agenda_lastsync_ts", -1);
                    // Syncs when there is no saved time (-1) or the last sync is over an hour old:
                    // 60 * 60 * 1000 = 3,600,000 ms. A sync 30 minutes ago gives 1,800,000 and no
                    // refresh.
                    if (lastSyncTs == -1 || System.currentTimeMillis() - lastSyncTs > 60 * 60 * 1000) {
                        ((DailyRoundApplication) mContext.getApplication()).getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshData(false);
                            }
                        });
                    }
                }
            }, 500);
        }
        // Made once per fragment, so a recreated view joins the same loader. The loader id is this
        // callbacks instance's hashCode, by which onDestroy destroys it.
        if (mEventsCallbacks == null)
            mEventsCallbacks = new EventsCallBacks();
        // With an id already in use, initLoader keeps the existing loader and hands its last
        // result to onLoadFinished again, so a recreated view is filled without a new query.
        getLoaderManager().initLoader(mEventsCallbacks.hashCode(), null, mEventsCallbacks);
    }

    /**
     * Places five day tiles in the container with blank titles and no click handlers, reusing any
     * view that already has the ids event_day1 to event_day5 and inflating and appending the rest.
     */
    public void initUI() {

        LinearLayout eventDayContainer = mRootView.findViewById(R.id.layout_event_day_container);
        int[] ids = new int[]{R.id.event_day1, R.id.event_day2, R.id.event_day3, R.id.event_day4, R.id.event_day5};

        for (int k = 0; k < ids.length; k++) {
            View replaceCardView = null;
            if (k < ids.length) {
                replaceCardView = eventDayContainer.findViewById(ids[k]);
            }
            // k + 1 turns indexes 0 to 4 into days 1 to 5, which pick each tile's banner and
            // background color in createDay.
            View dayView = createDay(eventDayContainer, k + 1, replaceCardView);
            ((TextView)dayView.findViewById(R.id.day_title)).setText("");
            dayView.setOnClickListener(null);
            if (replaceCardView == null) {
                eventDayContainer.addView(dayView);
            }
        }
    }

    /**
     * Redraws from mDayEvents: the favorites tile first, then one titled, clickable tile per
     * event, then hides the fixed tiles that no event fills.
     */
    public void drawUI() {
        LinearLayout eventDayContainer = mRootView.findViewById(R.id.layout_event_day_container);
        eventDayContainer.invalidate();
        eventDayContainer.requestLayout();
        drawFavoriteList();
        int[] ids = new int[]{R.id.event_day1, R.id.event_day2, R.id.event_day3, R.id.event_day4, R.id.event_day5};
        for (int i = 0; i < mDayEvents.size(); i++) {
            Event event = mDayEvents.get(i);
            View replaceCardView = null;
            // Only the first five events have fixed ids to reuse; later ones get a newly inflated
            // tile, which createDay leaves without banner or color.
            if (i < ids.length) {
                replaceCardView = eventDayContainer.findViewById(ids[i]);
            }
            View dayView = createDay(eventDayContainer, i + 1, replaceCardView);
            dayView.setVisibility(View.VISIBLE);
            ((TextView) dayView.findViewById(R.id.day_title)).setText(event.getEventDayTitle());
            // The handler keeps its own event, so each tile opens its own day's options along with
            // the event name from the loader callbacks.
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.onCategory(Category.AGENDA).withAction(Action.DATE_SELECTION.setId(event.getEventDayTitle())).recordEvent(com.rentavik.clinical.analytics.Event.TAPPED);
                    startActivity(EventOptionViewActivity.getLaunchIntent(getActivity(), event, mEventsCallbacks.eventName));
                }
            });
            if (replaceCardView == null) {
                eventDayContainer.addView(dayView);
            }
        }
        // With 3 events, event_day4 and event_day5 are set GONE. With no events nothing is hidden,
        // so the blank tiles from initUI stay on screen.
        if (mDayEvents.size() > 0) {
            for (int i = mDayEvents.size(); i < ids.length; i++) {
                View view = eventDayContainer.findViewById(ids[i]);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reuses the view with id fav_list_id when there is one, otherwise inflates a new favorites
     * tile and appends it.
     */
    private void drawFavoriteList() {
        LinearLayout eventDayContainer = mRootView.findViewById(R.id.layout_event_day_container);
        View favListView = eventDayContainer.findViewById(R.id.fav_list_id);
        View favView = createDay(eventDayContainer, DAY_FAVORITE, favListView);
        // Giving the new tile this id lets the next drawUI find and reuse it instead of appending
        // a second one.
        favView.setId(R.id.fav_list_id);
        ((TextView) favView.findViewById(R.id.day_title)).setText("My Sessions");
        favView.setVisibility(View.VISIBLE);
        favView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onCategory(Category.AGENDA).withAction(Action.DATE_SELECTION.setId("My Sessions")).recordEvent(com.rentavik.clinical.analytics.Event.TAPPED);
                // Opens the favorites list using the event name and id the last load stored in the
                // callbacks.
                startActivity(EventTimeSlotActivity.getFavoriteLaunchIntent(getActivity(), mEventsCallbacks.eventName, mEventsCallbacks.eventId));
            }
        });
        if (favListView == null) {
            eventDayContainer.addView(favView);
        }
    }

    @Override
    public void onDestroy() {
        // Uses the same hashCode id as initLoader, so the loader made for these callbacks is the
        // one destroyed.
        getLoaderManager().destroyLoader(mEventsCallbacks.hashCode());
        mEventsCallbacks = null;
        super.onDestroy();
    }

    /**
     * Requires the host activity to be a DashboardActivity, as the cast shows. Sets the greeting
     * from the user's first name, loads the welcome banner and hides the subtitle.
     */
    public void initWelcomeCard() {
        User user = ((DashboardActivity) getActivity()).getRoundsApplication().getAccount().getUser();
        TextView titleView = mRootView.findViewById(R.id.welcome_title);
        TextView subTitleView = mRootView.findViewById(R.id.welcome_sub_title);
        ImageView welcomeImageView = mRootView.findViewById(R.id.welcome_image);

        DisplayImageOptions mTalksDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        String url = "drawable://" + R.drawable.event_welcome;
        ImageLoader.getInstance().displayImage(url, welcomeImageView, mTalksDisplayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        titleView.setText(getString(R.string.welcome_msg, user.firstname));
        titleView.setTypeface(mFonts.getPrimaryBold());
        subTitleView.setTypeface(mFonts.getSecondary());
        subTitleView.setVisibility(View.GONE);
    }


    /**
     * Inflates one info card without attaching it (loadCards adds it), fills title, subtitle and
     * thumbnail, and makes a tap open either an embedded image or the full card.
     */
    public View createCard(LinearLayout container, final Card card) {
        CardView cardLayout = (CardView) getActivity().getLayoutInflater().inflate(R.layout.layout_event_more_area, container, false);
        ImageView cardImage = cardLayout.findViewById(R.id.layout_more_image);
        TextView titleView = cardLayout.findViewById(R.id.layout_more_title);
        TextView contentView = cardLayout.findViewById(R.id.layout_more_content);
        titleView.setTypeface(mFonts.getPrimaryBold());
        contentView.setTypeface(mFonts.getSecondary());
        titleView.setText(card.getTitle());
        contentView.setText(card.getSubTitle());
        DisplayImageOptions mTalksDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        ImageLoader.getInstance().displayImage(card.getThumbnail(), cardImage, mTalksDisplayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A body containing "{img:...}" opens that image full screen. The path is the text
                // between the first "{img:" and the next "}", so "see {img:pic.png} now" gives
                // "pic.png". Any other body opens the card in EventCardViewActivity.
                String body = card.getBody();
                String startDelimiter = "{img:";
                String endDelimiter = "}";
                int index = body.indexOf(startDelimiter);
                if (index >= 0 && body.indexOf(endDelimiter, index) >= 0) {
                    int endIndex = body.indexOf(endDelimiter, index);
                    String url = body.substring(index + startDelimiter.length(), endIndex);
                    Intent fullScreenImageIntent = new Intent(getActivity(), FullScreenImageActivity.class);
                    fullScreenImageIntent.putExtra("image_path", url);
                    getActivity().startActivity(fullScreenImageIntent);
                } else {
                    startActivity(EventCardViewActivity.getLaunchIntent(getActivity(), card));
                }
            }
        });
        return cardLayout;
    }

    /**
     * Reuses replaceView, which must be a CardView, or inflates a new tile without attaching it,
     * leaving the caller to add it. Day 0 is the favorites tile and days 1 to 5 get their own
     * banner and background; any other day leaves image and color as they were.
     */
    private View createDay(LinearLayout container, int day, @Nullable View replaceView) {
        CardView dayLayout;
        if (replaceView != null) {
            dayLayout = ((CardView) replaceView);
        } else {
            dayLayout = (CardView) getActivity().getLayoutInflater().inflate(R.layout.layout_event_day, container, false);
        }
        ImageView dayImage = dayLayout.findViewById(R.id.day_image);
        int drawable = 0;
        switch (day) {
            case DAY_FAVORITE:
                drawable = R.drawable.banner_favorite;
                dayLayout.setCardBackgroundColor(getResources().getColor(R.color.agenda_fav_bg));
                break;
            case 1:
                drawable = R.drawable.banner_day1;
                dayLayout.setCardBackgroundColor(getResources().getColor(R.color.agenda_day1_bg));
                break;
            case 2:
                drawable = R.drawable.banner_day2;
                dayLayout.setCardBackgroundColor(getResources().getColor(R.color.agenda_day2_bg));
                break;
            case 3:
                drawable = R.drawable.banner_day3;
                dayLayout.setCardBackgroundColor(getResources().getColor(R.color.agenda_day3_bg));
                break;
            case 4:
                drawable = R.drawable.banner_day4;
                dayLayout.setCardBackgroundColor(getResources().getColor(R.color.agenda_day4_bg));
                break;
            case 5:
                drawable = R.drawable.banner_day5;
                dayLayout.setCardBackgroundColor(getResources().getColor(R.color.agenda_day5_bg));
                break;
        }

        DisplayImageOptions mTalksDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        // drawable is still 0 only for a day outside 0 to 5, and then no image is loaded.
        if (drawable != 0) {
            String url = "drawable://" + drawable;
            ImageLoader.getInstance().displayImage(url, dayImage, mTalksDisplayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        return dayLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Keeps a second agenda request from starting while one is running; only the result callback
     * clears it.
     */
    boolean isRefreshing = false;

    /**
     * A pull already shows the spinner, so only an analytics event is recorded; an automatic
     * refresh turns the spinner on itself. The result callback hides the spinner whether or not
     * the request succeeded.
     */
    private void refreshData(boolean isPullToRefresh) {
        if(!isRefreshing) {
            isRefreshing = true;
            if (isPullToRefresh) {
                Analytics.onCategory(Category.AGENDA).withAction(Action.PULL_TO_REFRESH).recordEvent(com.rentavik.clinical.analytics.Event.PULLED);
            } else if (!mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            EventResponse response = new EventResponse();
            // Only success is read here, to keep the sync time. The screen only changes when the
            // loader reloads.
            UIController.getAgenda(mContext, response, new IResultListener<EventResponse>() {
                @Override
                public void onResult(EventResponse result) {
                    if (result.success)
                        PreferenceGeneral.getInstance(mContext).addPreference("agenda_lastsync_ts", System.currentTimeMillis());
                    mSwipeRefreshLayout.setRefreshing(false);
                    isRefreshing =false;
                }
            });
        }
    }

    /**
     * Attached in onViewCreated; each pull calls refreshData(true).
     */
    SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData(true);
        }
    };

    /**
     * Clears the card container before adding one view per card, so each load replaces the cards
     * instead of adding to them.
     */
    private void loadCards() {
        LinearLayout moreContainer = mRootView.findViewById(R.id.layout_event_more_container);
        moreContainer.removeAllViews();

        if (mCards.size() > 0) {
            for (int j = 0; j < mCards.size(); j++) {
                Card card = mCards.get(j);
                View cardView = createCard(moreContainer, card);
                moreContainer.addView(cardView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Carries results from the loader thread to onLoadFinished: cards go through Result.object,
     * while the event id, name, day events and favorite count go through these fields. The
     * fragment's click handlers also read eventName and eventId from here.
     */
    private class EventsCallBacks implements LoaderManager.LoaderCallbacks<ObjectAsyncLoader.Result> {
        String eventName, eventId;
        ArrayList<Event> events = new ArrayList<Event>();
        int count;

        @Override
        public Loader<ObjectAsyncLoader.Result> onCreateLoader(int id, Bundle args) {
            return new ObjectAsyncLoader(mContext) {
                @Override
                protected void registerContentObserver(ContentObserver observer) {
                    // Registered on the events table's URI with descendants included, so a change
                    // to that URI or any URI under it notifies the loader.
                    getActivity().getContentResolver().registerContentObserver(Tables.EventsMeta.CONTENT_URI, true, observer);
                }

                @Override
                protected void unRegisterContentObserver(ContentObserver observer) {
                    getActivity().getContentResolver().unregisterContentObserver(observer);
                }

                @Override
                public ObjectAsyncLoader.Result loadInBackground() {
                    ObjectAsyncLoader.Result result = new ObjectAsyncLoader.Result();
                    //load for events.
                    Cursor c = getContext().getContentResolver().query(Tables.EventsMeta.CONTENT_URI, new String[]{"_id", "name"}, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            eventId = c.getString(0);
                            eventName = c.getString(1);
                        }
                        c.close();
                    }

                    ArrayList<Card> cards = new ArrayList<Card>();
                    //load cards for welcome page
                    if (eventId != null) {
                        String selection = "event_id = ?";
                        String[] args = new String[]{eventId};
                        Cursor cardCursor = getContext().getContentResolver().query(Tables.Cards.CONTENT_URI, new String[]{"_id", "data"}, selection, args, null);
                        if (cardCursor != null) {
                            try {
                                if (cardCursor.moveToFirst()) {

                                    do {
                                        JSONObject object = new JSONObject(cardCursor.getString(1));
                                        Gson parser = new GsonBuilder().serializeNulls().create();
                                        Card card = parser.fromJson(object.toString(), Card.class);
                                        // The status check ignores case, so "Deleted" is skipped
                                        // as well; any other status is shown.
                                        if (!card.getPublishedStatus().equalsIgnoreCase("deleted") && !card.getPublishedStatus().equalsIgnoreCase("unpublished")) {
                                            cards.add(card);
                                        }
                                    } while (cardCursor.moveToNext());
                                }
                                cardCursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    result.object = cards;
                    loadSessions();
                    return result;
                }

                private void loadSessions() {
                    // GROUP BY eday_ts yields one row per event day, ascending, so the list order
                    // gives day 1, day 2 and so on.
                    String query = "SELECT * FROM sessions WHERE event_id = '" + eventId + "' GROUP BY eday_ts ORDER BY eday_ts ASC ";
                    L.d("Query:" + query);
                    Cursor c = getContext().getContentResolver().query(Tables.appendCustom(Tables.Sessions.CONTENT_URI_NO_NOTIFICATION.buildUpon()).build(), null, query, null, null);

                    // Also grouped by eday_ts, so each row counts the favorites of one day; only
                    // the first row, the earliest day with favorites, is read into count.
                    String favoriteQuery = "SELECT COUNT(*) FROM sessions WHERE event_id = '" + eventId + "' AND is_fav = '1' GROUP BY eday_ts ORDER BY eday_ts ASC ";
                    Cursor favoriteCursor = getContext().getContentResolver().query(Tables.appendCustom(Tables.Sessions.CONTENT_URI_NO_NOTIFICATION.buildUpon()).build(), null, favoriteQuery, null, null);

                    if (c != null) {
                        // A new list is made on each load, so the list last handed to mDayEvents
                        // is not changed here.
                        events = new ArrayList<Event>(c.getCount());
                        if (c.moveToFirst()) {
                            do {
                                try {
                                    // Each row's data blob is deserialized into an Event; a row
                                    // that fails is skipped and the rest still load.
                                    events.add((Event) DailyroundUtils.deserialize(c.getBlob(c.getColumnIndex("data"))));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    // Reset first so a load with no favorite rows reports 0 instead of the
                    // previous count.
                    count = 0;
                    if (favoriteCursor != null) {
                        if (favoriteCursor.moveToFirst()) {
                            count = favoriteCursor.getInt(0);
                        }
                        favoriteCursor.close();
                    }
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<ObjectAsyncLoader.Result> loader, ObjectAsyncLoader.Result data) {
            // The cast holds because loadInBackground always sets object to an ArrayList of cards.
            mCards = (ArrayList<Card>) data.object;
            loadCards();
            // events and count were filled during loadInBackground, before this result was
            // delivered.
            mDayEvents = events;
            mFavoritedSessions = count;
            L.d("Agenda", "events " + mDayEvents.size());
            drawUI();
        }

        @Override
        public void onLoaderReset(Loader<ObjectAsyncLoader.Result> loader) {
        }
    }
}
