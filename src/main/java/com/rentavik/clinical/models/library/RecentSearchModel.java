/*
 * Pairs a library node with when and how often it was searched. isRecentSearchItem treats either
 * value at 0 as not yet recorded.
 */
package com.rentavik.clinical.models.library;

public class RecentSearchModel {

    private LibraryHeaderModel mLibraryHeaderModel;

    /**
     * Held as a string and parsed on read. Both setter overloads write here.
     */
    private String mLastSearchTime;
    private long mSearchCount;

    public RecentSearchModel() {
    }

    /**
     * Null or non-numeric values give 0, which isRecentSearchItem reads as having no search time.
     */
    public long getLastSearchTime() {
        long searchTime = 0;
        try {
            searchTime = Long.parseLong(mLastSearchTime);
        } catch (Exception e) {

        }
        return searchTime;
    }

    public void setLastSearchTime(String mLastSearchTime) {
        this.mLastSearchTime = mLastSearchTime;
    }

    public long getSearchCount() {
        return mSearchCount;
    }

    public void setSearchCount(long mSearchCount) {
        this.mSearchCount = mSearchCount;
    }

    public LibraryHeaderModel getLibraryHeaderModel() {
        return mLibraryHeaderModel;
    }

    public void setLibraryHeaderModel(LibraryHeaderModel mLibraryHeaderModel) {
        this.mLibraryHeaderModel = mLibraryHeaderModel;
    }

    public void setLastSearchTime(long timeMillis) {
        this.mLastSearchTime = String.valueOf(timeMillis);
    }

    /**
     * Needs both a parsed time and a count other than zero, so a negative count still qualifies.
     */
    public boolean isRecentSearchItem() {
        return getLastSearchTime() != 0 && getSearchCount() != 0;
    }
}
