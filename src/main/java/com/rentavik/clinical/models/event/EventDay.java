/*
 * Groups time slots into days. formEventDay sorts the slots and walks them in order. It starts a
 * new EventDay for each slot whose day number and day title match no existing group, and otherwise
 * appends the slot to the group it matches.
 */
package com.rentavik.clinical.models.event;

import java.util.ArrayList;
import java.util.Collections;

public class EventDay {
	public ArrayList<EventTimeSlot> mTimeslots;
	public long mEventDay;
	public String mEventDayString;

	public EventDay(EventTimeSlot eventTimeSlot) {
		mEventDay = eventTimeSlot.getEventDayLong();
		mEventDayString = eventTimeSlot.mEventDayString;
		addEventTimeSlot(eventTimeSlot);
	}

	private void addEventTimeSlot(EventTimeSlot timeSlot) {
		if (mTimeslots == null) {
			mTimeslots = new ArrayList<EventTimeSlot>();
		}
		mTimeslots.add(timeSlot);
	}

	public boolean isSameEventDay(EventDay eventDay) {
		// Both the numeric day and the title must be equal. A null title on either side never
		// matches, not even another null title.
		return (mEventDay == eventDay.mEventDay && mEventDayString != null
				&& mEventDayString.equals(eventDay.mEventDayString)) ? true
				: false;
	}

	public ArrayList<EventDay> formEventDay(
			ArrayList<EventTimeSlot> eventTimeSlots) {
		// Sorting first puts the days, and the slots inside each day, in day, then start, then end
		// order.
		Collections.sort(eventTimeSlots, new EventTimeSlot.EventTimeSlotComparator());

		ArrayList<EventDay> eventDays = new ArrayList<EventDay>();
		for (int i = 0; i < eventTimeSlots.size(); i++) {
			EventTimeSlot eventTimeSlot = eventTimeSlots.get(i);
			// A candidate group is built for every slot but kept only when no existing day
			// matches.
			EventDay targetEventDay = new EventDay(eventTimeSlot);
			EventDay eventDay = null;
			for (int j = 0; j < eventDays.size(); j++) {
				if (eventDays.get(j).isSameEventDay(targetEventDay)) {
					eventDay = eventDays.get(j);
					break;
				}
			}
			if (eventDay == null) {
				eventDays.add(targetEventDay);
			} else {
				eventDay.addEventTimeSlot(eventTimeSlot);
			}
		}
		return eventDays;
	}

}
