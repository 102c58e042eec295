/*
 * Binds a list of events to agenda rows in a RecyclerView and lets the user open an event or
 * toggle its favourite star. Each bound row reads its title, subtitle, hall detail and favourite
 * flag from the Event at that position, and picks its divider and ripple color by position.
 * Toggling the star changes the Event object itself, asks UIController to record the change on the
 * server, and on a successful result stores the event through DbHelper; a failed result flips the
 * flag back and rebinds every row. Callers supply the events through a setter and choose whether
 * rows bounce when bound.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.rentavik.clinical.ui.activity.SessionViewActivity;
import com.rentavik.clinical.ui.viewholder.ViewHolder;
import com.rentavik.clinical.utils.DesignUtils;
import com.rentavik.clinical.utils.Fonts;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Adapter class for Events used by a {@code RecyclerView}
 */
public class SessionAdapter extends RecyclerAdapter<SessionAdapter.EventViewHolder> {
    private boolean mStopAnimation = false;
    /**
     * When true, every bind plays the bounce on the star, not just the first one; since a failed
     * favourite call rebinds all rows through notifyDataSetChanged, every visible star bounces
     * again then too.
     */
    private boolean mIsAnimatable;

    /**
     * Colors to be used as indicators for title of event in top of each event item
     */
    private static final int[] DIVIDER_COLORS = new int[]{R.color.agenda_day1_bg,
            R.color.agenda_day2_bg,
            R.color.agenda_day3_bg,
            R.color.agenda_day1_bg,
            R.color.agenda_day4_bg,
            R.color.agenda_day5_bg, R.color.agenda_fav_bg};
    /**
     * Created lazily from the first bound row's context and reused for the title and subtitle
     * typeface of every later row.
     */
    private Fonts mFonts;
    /**
     * Passed unchanged as the last argument of each DbHelper.writeEvent call after a successful
     * favourite change; binding itself does not read it.
     */
    private boolean mIsCalledThroughFavoriteList;

    /**
     * List of event objects
     */
    private ArrayList<Event> mEvents;

    /**
     * Constructs an instance of this class
     *
     * @param context an instance of {@link android.content.Context}
     */
    public SessionAdapter(Context context) {
        super(context, true);
        mEvents = new ArrayList<Event>();
    }

    public ArrayList<Event> getEvents() {
        return mEvents;
    }

    /**
     * Sets the list of events to this adapter
     *
     * @param events list of events to set
     */
    public void setEvents(ArrayList<Event> events) {
        // Keeps the given list itself, so later changes to it show in the adapter; neither setter
        // calls notifyDataSetChanged, so the caller must refresh after setting.
        this.mEvents = events;
    }

    /**
     * Copies the array element by element into a fresh list, so later changes to the array's slots
     * do not reach the adapter; an empty array gives zero rows.
     */
    public void setEvents(Event[] events) {
        ArrayList<Event> list = new ArrayList<>();
        for (int i = 0; i < events.length; i++) {
            list.add(events[i]);
        }
        this.mEvents = list;
    }

    public void setCalledThroughFavoriteList(boolean isCalledThroughFavoriteList) {
        mIsCalledThroughFavoriteList = isCalledThroughFavoriteList;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent for its layout params but not attached, because the
        // RecyclerView attaches the holder's view itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_agenda_event_info, parent, false);

        return new EventViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final EventViewHolder holder, int position) {

        final Event event = mEvents.get(position);
        // In the animated path the star's parent stays selected for the whole bounce and only
        // takes the event's real favourite state when the bounce ends; otherwise that state is set
        // at once.
        if (mIsAnimatable) {
            Animation anim = AnimationUtils.loadAnimation(holder.favoriteView.getContext(), R.anim.bounce);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    View parent = ((View) holder.favoriteView.getParent());
                    parent.setSelected(true);
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    View parent = ((View) holder.favoriteView.getParent());
                    // Reads the flag when the bounce ends rather than when it started, so a change
                    // made during the bounce is what the star shows.
                    parent.setSelected(event.isFavorite());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // nothing.
                }
            });
            holder.favoriteView.startAnimation(anim);
        } else {
            View parent = ((View) holder.favoriteView.getParent());
            parent.setSelected(event.isFavorite());
        }
        if (mFonts == null) mFonts = new Fonts(holder.itemView.getContext());
        // Colors cycle through the seven entries by position: position 9 gives 9 % 7 = 2, the
        // third color, and the same color feeds both the ripple and the divider set below.
        final int colorId = DIVIDER_COLORS[position % DIVIDER_COLORS.length];
        DesignUtils.addRipple(colorId, new View[]{holder.itemRoot});
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the session screen for the event captured when this row was bound, not for
                // whatever sits at the holder's position later.
                holder.itemRoot.getContext().startActivity(SessionViewActivity.getLauncherIntent(holder.itemView.getContext(), event));
            }
        });

        holder.titleView.setText(event.getTitle());
        holder.titleView.setTypeface(mFonts.getSecondary());

        // A recycled holder may have hidden the subtitle for an earlier event, so both branches
        // set visibility explicitly.
        if (event.getSubTitleLength() > 0) {
            holder.subTitleView.setVisibility(View.VISIBLE);
            holder.subTitleView.setText(event.getSubTitle());
            holder.subTitleView.setTypeface(mFonts.getSecondary());
        } else {
            holder.subTitleView.setVisibility(View.GONE);
        }
        holder.divider.setBackgroundResource(colorId);
        holder.hallNumberView.setText(event.getHallDetail());

        // Returning true consumes the long press, so the star only bounces and the favourite click
        // listener does not also fire.
        holder.favoriteView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.bounce);
                v.startAnimation(anim);
                return true;
            }

        });

        holder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Unfavouriting updates the star and the model at once, before the server call.
                // Local storage is written only on a successful result, and a failure restores the
                // flag and the star.
                if (event.isFavorite()) {
                    Analytics.onCategory(com.rentavik.clinical.analytics.Category.SESSION)
                            .withAction(new Action(event.getTitle()))
                            .recordEvent(com.rentavik.clinical.analytics.Event.UNFAVOURITED);
                    ((View) holder.favoriteView.getParent()).setSelected(false);
                    event.setFavorite(false);
                    EventResponse request = new EventResponse();
                    request.mIsFav = false;
                    request.mSessionId = event.getId();
                    request.mEventId = event.getEventId();
                    UIController.favouriteSession(holder.itemView.getContext(), request, new IResultListener<EventResponse>() {
                        @Override
                        public void onResult(EventResponse result) {
                            if (result.success) {
                                try {
                                    DbHelper.writeEvent(holder.itemView.getContext(), event, mIsCalledThroughFavoriteList);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                event.setFavorite(true);
                                // notifyDataSetChanged rebinds every row, and onBindViewHolder
                                // sets the star's parent from event.isFavorite(), which is how the
                                // restored flag reaches the star.
                                notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    Analytics.onCategory(com.rentavik.clinical.analytics.Category.SESSION)
                            .withAction(new Action(event.getTitle()))
                            .recordEvent(com.rentavik.clinical.analytics.Event.FAVOURITED);
                    // Favouriting waits for the highlight animation: the star, the model flag and
                    // the server request are all set in onAnimationEnd, so until it ends the event
                    // still reads as not favourite.
                    Animation anim = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.star_highlight_anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            ((View) holder.favoriteView.getParent()).setSelected(true);
                            event.setFavorite(true);
                            EventResponse request = new EventResponse();
                            request.mIsFav = true;
                            request.mSessionId = event.getId();
                            request.mEventId = event.getEventId();
                            // The toast and the local write happen only on a successful result;
                            // a failure takes the favourite mark off the model and the star again.
                            UIController.favouriteSession(holder.itemView.getContext(), request, new IResultListener<EventResponse>() {
                                @Override
                                public void onResult(EventResponse result) {
                                    if (result.success) {
                                        try {
                                            // The toast is shown before the write, so it appears
                                            // even when writeEvent throws and the exception is
                                            // only printed.
                                            Toast.makeText(holder.itemView.getContext(), "Session Favourited & added to \"My Sessions\"", Toast.LENGTH_SHORT).show();
                                            DbHelper.writeEvent(holder.itemView.getContext(), event, mIsCalledThroughFavoriteList);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        event.setFavorite(false);
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                            holder.favoriteView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 200);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    holder.favoriteView.startAnimation(anim);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list last given to a setter; an empty list gives zero rows.
        return mEvents.size();
    }

    /**
     * Takes effect on the next bind; rows already on screen keep their state until they are
     * rebound.
     */
    public void setAnimatable(boolean isAnimatable) {
        mIsAnimatable = isAnimatable;
    }


    /**
     * Holds the row's views, looked up once when the holder is created so each bind does not
     * search the layout again.
     */
    public static class EventViewHolder extends ViewHolder {
        TextView titleView;
        TextView subTitleView;
        ImageView favoriteView;
        View divider, itemRoot;
        TextView hallNumberView;

        public EventViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.event_title);
            subTitleView = itemView.findViewById(R.id.event_subtitle);
            favoriteView = itemView.findViewById(R.id.event_favorite_button);
            divider = itemView.findViewById(R.id.divider);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            hallNumberView = itemView.findViewById(R.id.event_hall_num);
        }
    }
}
