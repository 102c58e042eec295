/*
 * Describes one titled section of a POC document, holding its ordered body blocks and whether it
 * may collapse. The JSON carries collapsibility as an integer, which the boolean accessors
 * translate.
 */
package com.rentavik.clinical.models.poc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Section implements Serializable {

    public static final int COLLAPSE = 1;
    public static final int DONT_COLLAPSE = 0;
    @SerializedName("body")
    private POCBody[] mBodyContents;
    @SerializedName("title")
    private String mSectionName;

    @SerializedName("collapsible")
    private int mIsCollapsible;

    public Section() {
    }

    /**
     * Only exactly 1 counts as collapsible. An absent field (0) or any other number, such as 2,
     * does not.
     */
    public boolean isCollapsible() {
        return mIsCollapsible == COLLAPSE;
    }

    /**
     * Writes back only 1 or 0, so any call replaces a value such as 2 that was read from JSON.
     */
    public void setCollapsible(boolean mIsCollapsable) {
        this.mIsCollapsible = mIsCollapsable ? COLLAPSE : DONT_COLLAPSE;
    }

    public POCBody[] getBodyContents() {
        return mBodyContents;
    }

    public void setBodyContents(POCBody[] mBodyContents) {
        this.mBodyContents = mBodyContents;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public void setSectionName(String mSectionName) {
        this.mSectionName = mSectionName;
    }

    public String getJSON() {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return getJSON();
    }

    /**
     * Counts body blocks whose type is html and ignores image and untyped blocks. A null body
     * array gives 0, and html, image, html gives 2.
     */
    public int getHtmlContentCount() {
        int contentCount = 0;
        if (mBodyContents != null) {
            for (POCBody content : mBodyContents) {
                if (content.isHtmlContent()) {
                    contentCount++;
                }
            }
        }
        return contentCount;
    }
}
