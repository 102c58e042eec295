package com.rentavik.clinical.analytics;

/**
 *
 * Class representing Actions performed on the contents
 *
 * example of an action can be {@code Share, Favorite, Unfavorite}
 *
 * Usage:
 * <pre>
 * {@code
 * <br>
 * Action action = new Action("Action Name"); <br>
 * } <br>
 * </pre>
 *
 * Actions can be linked to specific contents using {@link #setId(String)} method
 *
 */
public class Action {

    // All Actions

    public static final Action AGENDA = new Action("Agenda");
    /**
     * The shared constants are single instances, and setId changes the instance itself. An ID set
     * on one of these constants stays on it for every later use of that constant.
     */
    public static final Action PULL_TO_REFRESH = new Action("Pull to Refresh");
    public static final Action DATE_SELECTION = new Action("Date Selection");
    public static final Action HAMBURGER = new Action("Hamburger");
    public static final Action NOTIFICATIONS = new Action("Notifications");
    public static final Action ID = new Action("Id");
    public static final Action TAB = new Action("Tab");
    public static final Action HASH = new Action("Hash");

    public static final Action TALK = new Action("Talk");
    public static final Action TALK_LIST_SCREEN = new Action("TalkListScreen");

    public static final Action TODAY_CHALLENGE = new Action("Today Challenge");

    public static final Action PROFILE = new Action("Profile");
    public static final Action RATE_US = new Action("Rate Us");
    public static final Action CONTACT_US = new Action("Contact Us");
    public static final Action TERMS_OF_SERVICE = new Action("Terms of Service");
    public static final Action ABOUT_US = new Action("About Us");
    public static final Action FAQ = new Action("FAQ");
    public static final Action SIGN_OUT = new Action("Sign Out");
    public static final Action DELETE = new Action("Delete");
    public static final Action COMMENT = new Action("Comment");
    public static final Action SEND_COMMENT = new Action("Send Comment");

    public static final Action SEARCH = new Action("Search");
    public static final Action FILE = new Action("File");

    public static final Action SEARCH_FAVORITE = new Action("Search Favorite");
    public static final Action SEARCH_RECENT = new Action("Search Recent");
    public static final Action SEARCH_NOT_FOUND = new Action("Search Not Found");
    public static final Action FAVORITE = new Action("Favorite");

    public static final Action CHALLENGES = new Action("Challenges");

    // The Action Name
    private String mName;

    // The Action ID
    private String mId;

    /**
     * The name may be null. toString then returns null when no ID is set, or text such as "null -
     * 7" when one is.
     */
    public Action(String name) {
        mName = name;
    }

    /**
     * link the Action to some content by setting the ID
     *
     * @param id The ID of the analyzed content
     * @return
     */
    public Action setId(String id) {
        // A null String is stored as the text "null", so setId(null) on FAVORITE prints "Favorite
        // - null".
        mId = String.valueOf(id);
        return this;
    }

    public Action setId(int id) {
        mId = String.valueOf(id);
        return this;
    }

    /**
     * Doubles keep their decimal form, so setId(5) on a double prints "5.0", while the int
     * overload prints "5".
     */
    public Action setId(double id) {
        mId = String.valueOf(id);
        return this;
    }

    public Action setId(long id) {
        mId = String.valueOf(id);
        return this;
    }

    @Override
    public String toString() {

        String value = mName;

        // Only the name is cut to 50 characters, and the ID is never cut. A 60-character name with
        // ID 12 becomes its first 50 characters plus " - 12".
        if (value != null && value.length() > 50) {
            value = value.substring(0, 50);
        }

        if (mId != null) {
            value += " - " + mId;
        }
        return value;
    }

    public Action setId(Action action) {
        // Nests the other action's full text, including its ID. TAB.setId(FAVORITE) prints "Tab -
        // Favorite". A null action throws NullPointerException.
        mId = action.toString();
        return this;
    }
}
