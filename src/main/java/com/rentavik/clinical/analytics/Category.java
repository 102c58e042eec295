package com.rentavik.clinical.analytics;

/**
 *
 * Class representing Analytics Categories in the app
 *
 * examples of categories can be {@code User, Library, Session, Comment, AppLaunch, Hamburger}
 *
 * Usage:
 * <pre>
 * {@code
 * <br>
 * Category category = new Category("Category Name"); <br>
 * } <br>
 * </pre>
 *
 * Categories can be linked to specific contents using {@link #setId(String)} method
 *
 */
public class Category {

    /**
     * These constants are shared, and setId changes the instance it is called on. An ID set on one
     * stays for every later user of that constant.
     */
    public static final Category AGENDA = new Category("Agenda");
    public static final Category APP = new Category("App");
    public static final Category USER = new Category("User");
    public static final Category NOTIFICATIONS = new Category("Notifications");

    public static final Category HASHLIST = new Category("Hashlist");

    public static final Category TALK = new Category("Talk");

    public static final Category HAMBURGER = new Category("Hamburger");

    public static final Category COMMENT = new Category("Comment");

    public static final Category SESSION = new Category("Session");

    public static final Category LIBRARY = new Category("Library");

    private String mName;

    private String mId;

    public Category(String name) {
        mName = name;
    }

    /**
     * link the Category to some content by setting the ID
     *
     * @param id The ID of the analyzed content
     * @return
     */
    public Category setId(String id) {
        // A null String is stored as the text "null", so LIBRARY.setId((String) null) prints
        // "Library - null".
        mId = String.valueOf(id);
        return this;
    }

    public Category setId(Category category)
    {
        // Nests the other category's full text, so LIBRARY.setId(TALK) prints "Library - Talk". A
        // null category throws NullPointerException.
        mId = category.toString();
        return this;
    }

    public Category setId(int id) {
        mId = String.valueOf(id);
        return this;
    }

    /**
     * Doubles print with a decimal part, so 3 passed as a double gives "3.0".
     */
    public Category setId(double id) {
        mId = String.valueOf(id);
        return this;
    }

    public Category setId(long id) {
        mId = String.valueOf(id);
        return this;
    }

    @Override
    public String toString() {
        // Unlike Action and Event, the name is not shortened to 50 characters before the ID is
        // appended.
        if (mId != null) {
            return mName + " - " + mId;
        } else {
            return mName;
        }
    }


}
