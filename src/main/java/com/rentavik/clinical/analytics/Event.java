/*
 * Names an analytics event and can tie it to a content ID. Analytics passes this object's toString
 * result as the third value it logs. The shared constants cover common events, and setId changes
 * the object it is called on and returns it for chaining.
 */
package com.rentavik.clinical.analytics;

public class Event {

    /**
     * These constants are shared instances, so calling setId on one keeps that ID for every later
     * use of the same constant.
     */
    public static final Event OPENED = new Event("Opened");
    public static final Event CLOSED = new Event("Closed");
    public static final Event LOADED = new Event("Loaded");
    public static final Event TAPPED = new Event("Tapped");
    public static final Event PULLED = new Event("Pulled");
    public static final Event VIEWED = new Event("Viewed");
    public static final Event FRESH_LOAD = new Event("Fresh Start");
    public static final Event BG_TO_FG_LOAD = new Event("Load from background");
    public static final Event WENT_BACKGROUND = new Event("Went Background");
    public static final Event FAVOURITED = new Event("Favourited");
    public static final Event UNFAVOURITED = new Event("Unfavourited");
    public static final Event SEND_SUGGESTION = new Event("Send Suggestion");
    public static final Event SHARE = new Event("Share");
    public static final Event SUGGEST = new Event("Suggest");
    public static final Event DETAIL_VIEW = new Event("Detail View");

    // The Event Name
    private String mName;

    // The Event ID
    private String mId;

    public Event(String name) {
        mName = name;
    }

    /**
     * link the Event to some content by setting the ID
     *
     * @param id The ID of the analyzed content
     * @return
     */
    public Event setId(String id) {
        // String.valueOf on a null String gives the text "null", so setId(null) still makes
        // toString append " - null".
        mId = String.valueOf(id);
        return this;
    }

    public Event setId(int id) {
        mId = String.valueOf(id);
        return this;
    }

    public Event setId(double id) {
        mId = String.valueOf(id);
        return this;
    }

    public Event setId(long id) {
        mId = String.valueOf(id);
        return this;
    }

    @Override
    public String toString() {

        String value = mName;

        // Only the name is cut to 50 characters and the ID is appended whole, so a 60-character
        // name with ID 7 gives its first 50 characters plus " - 7".
        if (value != null && value.length() > 50) {
            value = value.substring(0, 50);
        }

        if (mId != null) {
            value += " - " + mId;
        }
        return value;
    }
}
