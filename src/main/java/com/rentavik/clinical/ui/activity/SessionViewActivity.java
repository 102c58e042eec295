/*
 * Shows one Event passed in through the launch intent: its title in the toolbar and header, its
 * hall details, and its HTML body in a WebView, and records a viewed analytics event.
 * getLauncherIntent stores the Event under EVENT_PARAM and onCreate reads it back from the same
 * key, closing the activity with a toast if it is missing. The favourite button toggles the
 * event's favourite flag and keeps the selected state of the button's parent view equal to
 * event.isFavorite(). It sends the change through UIController.favouriteSession and writes the
 * event through DbHelper only when the server reports success.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.models.event.Event;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.EventResponse;

import java.io.IOException;

/**
 * @see Event
 */
public class SessionViewActivity extends BaseActivity {
    /**
     * Extra key shared by getLauncherIntent and onCreate; both must use the same key for the event
     * to arrive.
     */
    private static final String EVENT_PARAM = "Event";

    /**
     * Builds the only intent shape onCreate accepts, with the Event put as a Serializable extra.
     */
    public static Intent getLauncherIntent(Context context, Event event) {
        Intent intent = new Intent(context, SessionViewActivity.class);
        intent.putExtra(EVENT_PARAM, event);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_view);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Null when the activity was started without getLauncherIntent or the extra is absent; the
        // cast relies on Event having been stored as a Serializable.
        Event event = (Event) getIntent().getSerializableExtra(EVENT_PARAM);
        if (event == null) {
            Toast.makeText(this, "Failed to load event", Toast.LENGTH_SHORT).show();
            // finish() only schedules the close and does not return from onCreate, so it is the
            // else branch that keeps the rest of setup from touching a null event.
            finish();
        }else{
            setActionBarTitle(event.getTitle(),toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The listeners set up here capture this event instance and change its favourite flag
            // in place, so later taps see the flag the last tap left.
            initFavoriteButton(event);
            ((TextView) findViewById(R.id.session_title)).setText(event.getTitle());
            ((TextView) findViewById(R.id.session_hall_info)).setText(event.getHallDetail());

            // Runs on every onCreate, so a recreated activity, for example after rotation, records
            // another view.
            Analytics.onCategory(Category.SESSION).withAction(new Action(event.getTitle()))
                    .recordEvent(com.rentavik.clinical.analytics.Event.VIEWED);
            WebView webView = findViewById(R.id.event_description_web_content);
            // With a null base URL the page is loaded as about:blank, so relative links and images
            // in the body have no site to resolve against.
            webView.loadDataWithBaseURL(null, event.getBody(), "text/html", "UTF-8", null);
        }
    }

    /**
     * Wires the star button: a long press only plays a bounce, and a tap either unfavourites or
     * favourites depending on the event's current flag.
     */
    private void initFavoriteButton(final Event event){
        final ImageView favoriteView = findViewById(R.id.event_favorite_button);
        favoriteView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                Animation bounceAnimation = AnimationUtils.loadAnimation(SessionViewActivity.this, R.anim.bounce);
                v.startAnimation(bounceAnimation);
                // Returning true consumes the long press, so the tap listener below does not also
                // fire when the finger lifts.
                return true;
            }
        });
        ((View) favoriteView.getParent()).setSelected(event.isFavorite());
        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                 /**
                  * if it is favorite , remove it from favorite
                  */
                if (event.isFavorite()) {
                    Analytics.onCategory(Category.SESSION).withAction(new Action(event.getTitle()))
                            .recordEvent(com.rentavik.clinical.analytics.Event.UNFAVOURITED);
                    ((View)favoriteView.getParent()).setSelected(false);
                    // The view and the event change before the server replies; the database write
                    // waits for a successful result, and a failure puts the favourite back.
                    event.setFavorite(false);
                    // The request carries the new flag plus both ids: getId() as the session id
                    // and getEventId() as the event id.
                    EventResponse response = new EventResponse();
                    response.mIsFav = false;
                    response.mSessionId = event.getId();
                    response.mEventId = event.getEventId();
                    UIController.favouriteSession(favoriteView.getContext(), response, new IResultListener<EventResponse>() {
                        @Override
                        public void onResult(EventResponse result) {
                            // Success persists the already-cleared flag; an IOException from the
                            // write is printed and otherwise ignored.
                            if (result.success) {
                                try {
                                    DbHelper.writeEvent(favoriteView.getContext(), event, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                event.setFavorite(true);
                                ((View) favoriteView.getParent()).setSelected(true);
                            }
                        }
                    });

                }else{
                    /**
                     * mark this as favorite
                     */
                    Analytics.onCategory(Category.SESSION).withAction(new Action(event.getTitle()))
                            .recordEvent(com.rentavik.clinical.analytics.Event.FAVOURITED);
                    // Favouriting waits for the highlight animation: nothing changes until
                    // onAnimationEnd, so the request goes out only after the animation finishes.
                    Animation animation = AnimationUtils.loadAnimation(SessionViewActivity.this, R.anim.star_highlight_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            ((View)favoriteView.getParent()).setSelected(true);
                            // The flag and the view are set first and the request follows; the
                            // database write and the toast happen only when the result reports
                            // success.
                            event.setFavorite(true);
                            EventResponse response = new EventResponse();
                            response.mIsFav = true;
                            response.mSessionId = event.getId();
                            response.mEventId = event.getEventId();
                            UIController.favouriteSession(favoriteView.getContext(), response, new IResultListener<EventResponse>() {
                                @Override
                                public void onResult(EventResponse result) {
                                    if (result.success) {
                                        try {
                                            // The toast comes before the database write, so it
                                            // appears even if the write then throws.
                                            Toast.makeText(SessionViewActivity.this,"Session Favourited & added to \"My Sessions\"",Toast.LENGTH_SHORT).show();
                                            DbHelper.writeEvent(favoriteView.getContext(), event, true);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            favoriteView.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, 200);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Starting the animation is the last step of a favouriting tap; a second tap
                    // before it ends still sees isFavorite() as false and starts another
                    // animation.
                    favoriteView.startAnimation(animation);

                }
            }
        });

    }

    @Override
    public boolean isTransitionAnimationEnabled() {
        return true;
    }
}
