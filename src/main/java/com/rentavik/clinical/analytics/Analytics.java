package com.rentavik.clinical.analytics;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;

/**
 * Fluent builder: onCategory, then withAction, then recordEvent, which sends the event at once.
 */
public class Analytics {

    private Category mCategory;
    private Action mAction;
    private Event mEvent;

    /**
     * Sets the action performed within the category of this analytics
     *
     * @param action
     * @return
     */
    public Analytics withAction(Action action) {
        mAction = action;
        return this;
    }

    /**
     * Creates and Returns an instance of the Analytics Class with {@link #mCategory} set as category
     *
     * @param category Category of the analyzed content
     * @return
     */
    public static Analytics onCategory(Category category) {
        // Each call returns a fresh instance, so no action or event carries over from an earlier
        // record.
        Analytics analytics = new Analytics();
        analytics.mCategory = category;
        return analytics;
    }

    /**
     * Sets the event and records the analytics
     *
     * @param event Event used for this analytics
     */
    public void recordEvent(Event event) {
        mEvent = event;
        record();
    }

    /**
     * Logs the category, action and event to the analytics
     */
    private void record() {
        // Category, action and event must all be set, because a null one throws
        // NullPointerException on toString here.
        GoogleAnalyticRounds.logEvent(DailyRoundApplication.getInstance(), mCategory.toString(), mAction.toString(), mEvent.toString());
    }
}
