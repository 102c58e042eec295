/*
 * Lays out a list of event time slots, each row showing a time label, an optional day heading and
 * every session of that slot stacked inline. setEvents stores the slots and precomputes which row
 * opens a new day, and setDayHeader and setTags control how bindView labels each row. For each
 * bound row, bindView fills a fresh SessionAdapter with the slot's events and adds one session
 * view per event to the row's container. Tags, day-start flags and the favourites flag are shared
 * state that bindView reads by position, so they should be set before the list is bound.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.event.Event;
import com.rentavik.clinical.models.event.EventTimeSlot;
import com.rentavik.clinical.ui.viewholder.ViewHolder;

import java.util.ArrayList;

public class TimeSlotAdapter extends CustomArrayAdapter<TimeSlotAdapter.TimeSlotViewHolder, Event[]> {

    /**
     * Kept by reference from setEvents rather than copied, so callers of getEvents see and change
     * the same list.
     */
    private ArrayList<EventTimeSlot> mEventTimeSlots = new ArrayList<>();
    /**
     * Indexed by adapter position in bindView, so it needs at least as many entries as there are
     * time slots.
     */
    private String[] tags = new String[0];
    private boolean mIsSetDayHeader = false;
    private boolean mIsCalledThroughFavoriteList;
    /**
     * Parallel to mEventTimeSlots and rebuilt on every setEvents; true marks the first slot of a
     * new day.
     */
    private boolean[] mIsFirstHeaderOfDay = new boolean[0];
    private boolean isAnimationDone = false;

    public TimeSlotAdapter(Context context) {
        super(context, true);
    }

    @Override
    protected void bindView(TimeSlotViewHolder holder, int position) {
        EventTimeSlot timeSlot = mEventTimeSlots.get(position);
        if (position < getItemCount()) {
            holder.titleView.setTag(tags[position]);

            if (mIsSetDayHeader && mIsFirstHeaderOfDay[position]) {
                holder.titleView.setText(timeSlot.getEventDayString());
                holder.subTitleView.setText(timeSlot.getTimeSlot());
                holder.subTitleViewContainer.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setText(timeSlot.getTimeSlot());
                holder.subTitleViewContainer.setVisibility(View.GONE);
            }
            // Starts from the favourites flag, so session rows are never animated when the list is
            // shown from favourites.
            isAnimationDone = mIsCalledThroughFavoriteList;

            // Example: 2 events at position 3 gives 6, which is over 5, so animation is off; at
            // position 0 the product is always 0, so it stays on unless shown from favourites.
            isAnimationDone = timeSlot.getEvents().size() * position > 5 || isAnimationDone;

            SessionAdapter adapter = new SessionAdapter(holder.itemView.getContext());
            adapter.setAnimatable(!(timeSlot.getEvents().size() * position >= 5 || isAnimationDone));
            adapter.setEvents(timeSlot.getEvents());
            adapter.setCalledThroughFavoriteList(mIsCalledThroughFavoriteList);

            // Recycled holders still hold the previous slot's session views, so they are cleared
            // before this slot's sessions are added.
            holder.eventSessionContainer.removeAllViews();
            for (int i = 0; i < timeSlot.getEvents().size(); i++) {
                // One session view per event is built and bound by hand and placed in the
                // LinearLayout, so every session is laid out inside this row.
                SessionAdapter.EventViewHolder viewHolder = adapter.createViewHolder(holder.eventSessionContainer, 0);
                adapter.onBindViewHolder(viewHolder, i);
                holder.eventSessionContainer.addView(viewHolder.itemView);
            }

        }
    }

    public void setCalledThroughFavoriteList(boolean isFav) {
        mIsCalledThroughFavoriteList = isFav;
    }

    @Override
    protected void newView(TimeSlotViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return mEventTimeSlots.size();
    }

    public ArrayList<EventTimeSlot> getEvents() {
        return mEventTimeSlots;
    }

    /**
     * Day flags come from comparing each slot's day value with the previous one. For example, days
     * A, A, B give true, false, true. Because the tracker starts at 0, a leading slot whose day
     * value is 0 is not flagged.
     */
    public void setEvents(ArrayList<EventTimeSlot> mEvents) {
        this.mEventTimeSlots = mEvents;
        mIsFirstHeaderOfDay = new boolean[mEvents.size()];
        long lastKnowDay = 0;
        for (int i = 0; i < mEvents.size(); i++) {
            long currentDay = mEvents.get(i).getEventDayLong();
            if (lastKnowDay != currentDay) {
                mIsFirstHeaderOfDay[i] = true;
                lastKnowDay = currentDay;
            } else {
                mIsFirstHeaderOfDay[i] = false;
            }
        }
    }

    public void setDayHeader(boolean show) {
        this.mIsSetDayHeader = show;
    }


    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup group, int viewtype) {
        View root = LayoutInflater.from(group.getContext()).inflate(R.layout.listitem_event_timeslot, group, false);
        return new TimeSlotViewHolder(root);
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }


    public static class TimeSlotViewHolder extends ViewHolder{

        TextView titleView, subTitleView;
        LinearLayout subTitleViewContainer, eventSessionContainer;
        public TimeSlotViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.timeslot_title);
            subTitleView = itemView.findViewById(R.id.timeslot_subtitle);
            subTitleViewContainer = itemView.findViewById(R.id.timeslot_subtitle_container);
            eventSessionContainer = itemView.findViewById(R.id.event_session_container);

        }
    }
}
