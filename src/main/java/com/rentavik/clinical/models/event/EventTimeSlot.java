/*
 * Groups events that share a day and a time slot. formTimeSlot sorts the events with
 * Event.EventComparator. It starts a new EventTimeSlot from each event that matches no existing
 * slot and otherwise appends the event to the slot it matches. It then sorts the slots by day,
 * start and end. Each slot copies its day, title, label and times from the event that created it,
 * so events added later do not change those values. EventDay.formEventDay groups such slots by
 * day.
 */
package com.rentavik.clinical.models.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EventTimeSlot {
	public ArrayList<Event> mEvents;
	public String mTimeSlot;
	public long mEventDay;
	public long mStartTime;
	/**
	 * Holds the end time of the first event only. It affects ordering but not isSameEventTimeSlot.
	 */
	public long mEventEndTime;
	public String mEventDayString;
	public String mStartTimeDisplay;

	/**
	 * @return the mEvents
	 */
	public ArrayList<Event> getEvents() {
		return mEvents;
	}

	/**
	 * @param mEvents
	 *            the mEvents to set
	 */
	public void setEvents(ArrayList<Event> mEvents) {
		this.mEvents = mEvents;
	}

	/**
	 * @return the mTimeSlot
	 */
	public String getTimeSlot() {
		return mTimeSlot;
	}

	/**
	 * @param mTimeSlot
	 *            the mTimeSlot to set
	 */
	public void setTimeSlot(String mTimeSlot) {
		this.mTimeSlot = mTimeSlot;
	}

	/**
	 * @return the mEventDayString
	 */
	public String getEventDayString() {
		return mEventDayString;
	}

	/**
	 * @param mEventDayString
	 *            the mEventDayString to set
	 */
	public void setEventDayString(String mEventDayString) {
		this.mEventDayString = mEventDayString;
	}

	/**
	 * @return the mStartTimeDisplay
	 */
	public String getStartTimeDisplay() {
		return mStartTimeDisplay;
	}

	/**
	 * @param mStartTimeDisplay
	 *            the mStartTimeDisplay to set
	 */
	public void setStartTimeDisplay(String mStartTimeDisplay) {
		this.mStartTimeDisplay = mStartTimeDisplay;
	}

	/**
	 * Copies the grouping keys from the event, then adds the event as the first member, so a slot
	 * built here always holds at least one event.
	 */
	public EventTimeSlot(Event event) {
		mEventDay = event.getEventDayLong();
		mEventDayString = event.getEventDayTitle();
		mStartTime = event.getStartTimeLong();
		mTimeSlot = event.getTimeSlot();
		mEventEndTime = event.getEndTimeLong();
		mStartTimeDisplay = event.getStartTimeDisplay();
		addEvent(event);
	}

	/**
	 * The list is created on first use, so adding to a slot whose list was never set still works.
	 */
	public void addEvent(Event event) {
		if (mEvents == null) {
			mEvents = new ArrayList<Event>();
		}
		mEvents.add(event);
	}

	/**
	 * Equality follows isSameEventTimeSlot, so it ignores the end time and the member events.
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof EventTimeSlot) {
			return isSameEventTimeSlot((EventTimeSlot) object);
		}
		return false;
	}

	/**
	 * Two slots match only when day number, day title, time-slot label and start time are all
	 * equal. A null title or label on this slot makes the match false. End time is not compared,
	 * so events that start together but end at different times share one slot.
	 */
	public boolean isSameEventTimeSlot(EventTimeSlot eventTimeSlot) {
		boolean dayMatch = false;
		boolean timeSlot = false;
		dayMatch = (mEventDay == eventTimeSlot.mEventDay
				&& mEventDayString != null && mEventDayString
					.equals(eventTimeSlot.mEventDayString)) ? true : false;

		timeSlot = ((mTimeSlot != null && mTimeSlot
				.equals(eventTimeSlot.mTimeSlot)) && (mStartTime == eventTimeSlot.mStartTime)) ? true
				: false;

		return (dayMatch && timeSlot) ? true : false;
	}

	public static ArrayList<EventTimeSlot> formTimeSlot(ArrayList<Event> events) {
		// Sorts the caller's list in place, and ties on day, start and end are broken by hall
		// number.
		Collections.sort(events, new Event.EventComparator());

		ArrayList<EventTimeSlot> eventTimeSlots = new ArrayList<EventTimeSlot>();
		for (int i = 0; i < events.size(); i++) {
			Event event = events.get(i);
			EventTimeSlot targetEventTimeSlot = new EventTimeSlot(event);
			EventTimeSlot eventTimeSlot = null;
			for (int j = 0; j < eventTimeSlots.size(); j++) {
				if(eventTimeSlots.get(j).isSameEventTimeSlot(targetEventTimeSlot)){
					eventTimeSlot = eventTimeSlots.get(j);
					break;
				}	
			}
			if (eventTimeSlot == null) {
				eventTimeSlots.add(targetEventTimeSlot);
			} else {
				eventTimeSlot.addEvent(event);
			}
		}
		// Collections.sort is stable, so slots that tie on day, start and end keep their creation
		// order.
		Collections.sort(eventTimeSlots, new EventTimeSlotComparator());
		return eventTimeSlots;
	}

	public long getStartTimeLong() {
		return mStartTime;
	}

	public long getEndTimeLong() {
		return mEventEndTime;
	}

	public long getEventDayLong() {
		return mEventDay;
	}

	public static class EventTimeSlotComparator implements
			Comparator<EventTimeSlot> {

		@Override
		public int compare(EventTimeSlot lhs, EventTimeSlot rhs) {
			// Compares day, then start time, then end time, and unlike Event.EventComparator does
			// not use hall number. For example, two slots on day 5 that both start at 900 but end
			// at 1000 and 1100 are ordered with the 1000 slot first.
			int value = Long.valueOf(lhs.getEventDayLong()).compareTo(
					rhs.getEventDayLong());
			if (value == 0) {
				value = Long.valueOf(lhs.getStartTimeLong()).compareTo(
						rhs.getStartTimeLong());
				if (value == 0) {
					value = Long.valueOf(lhs.getEndTimeLong()).compareTo(
							rhs.getEndTimeLong());
				}
			}
			return value;
		}
	}
}
