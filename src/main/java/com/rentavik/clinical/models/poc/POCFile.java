/*
 * Carries the full content of one POC document read from JSON: metadata, sections with their body
 * blocks, audience lists, references and contributor details. asHeader reduces it to a
 * LibraryHeaderModel so the document can be handled wherever a library node is expected. getJSON
 * and toString serialize it back with Gson and write null fields explicitly.
 */
package com.rentavik.clinical.models.poc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.rentavik.clinical.models.library.LibraryHeaderModel;
import com.rentavik.clinical.models.library.LibraryUserInfo;

import java.io.Serializable;

/**
 * All POC details model
 */
public class POCFile implements Serializable {

    @SerializedName("sub_title")
    private String sub_title; //POC subtitle

    @SerializedName("parent_id")
    private String mParentId; //POC parent id

    @SerializedName("published_status")
    private String mPublishedStatus; //POC file published status

    @SerializedName("title")
    private String mTitle; //POC file title/name

    @SerializedName("_id")
    private String mID; //POC file unique id

    /**
     * Kept as a raw string. asHeader does not copy it and marks the header as a file instead.
     */
    @SerializedName("data_type")
    private String mDataType; //POC file data type

    @SerializedName("thumbnail")
    private String mThumbnail; //POC thumbnail image url

    /**
     * Dimensions stay strings here. LibraryHeaderModel parses them when they are read, turning a
     * missing or non-integer value into 0.
     */
    @SerializedName("theight")
    private String mThumbnailHeight; // Image height

    @SerializedName("twidth")
    private String mThumbnailWidth; // Image width

    @SerializedName("platform")
    private String[] mPlatforms; //POC supported platform details

    @SerializedName("country")
    private String[] mCountries; //POC supported country details

    @SerializedName("reference")
    private String mReferences; //POC references details

    @SerializedName("sources")
    private String mSources; //POC content sources

    /**
     * Maps the JSON key body, so sections arrive under that name. Each Section holds its own body
     * array of POCBody blocks.
     */
    @SerializedName("body")
    private Section[] mSections; //POC sections

    @SerializedName("mUserId")
    private String mUserId; //API user id

    @SerializedName("topics")
    private String[] mTopics; // Topics details

    @SerializedName("is_saved")
    private boolean mIsFav;

    @SerializedName("contributor_ids")
    private LibraryUserInfo[] mContributors;

    @SerializedName("editor_ids")
    private LibraryUserInfo[] mEditors;

    /**
     * Read directly as a JSON number and passed unchanged to the header by asHeader.
     */
    @SerializedName("last_updated")
    private long mLastUpdated;

    /**
     * Has no SerializedName and is not transient, so Gson reads and writes it under the name
     * mIsOutDated. asHeader passes it to the header's updated flag.
     */
    private boolean mIsOutDated;

    public POCFile() {
    }

    public Section[] getSections() {
        return mSections;
    }

    public void setSections(Section[] mSections) {
        this.mSections = mSections;
    }

    public String[] getPlatforms() {
        return mPlatforms;
    }

    public void setPlatforms(String[] mPlatforms) {
        this.mPlatforms = mPlatforms;
    }

    public String getPublishedStatus() {
        return mPublishedStatus;
    }

    public void setPublishedStatus(String mPublishedStatus) {
        this.mPublishedStatus = mPublishedStatus;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public String getThumbnailHeight() {
        return mThumbnailHeight;
    }

    public void setThumbnailHeight(String mThumbnailHeight) {
        this.mThumbnailHeight = mThumbnailHeight;
    }

    public boolean isFav() {
        return mIsFav;
    }

    public String getReferences() {
        return mReferences;
    }

    public void setReferences(String mReferences) {
        this.mReferences = mReferences;
    }

    public String getSources() {
        return mSources;
    }

    public void setSources(String mSources) {
        this.mSources = mSources;
    }

    public String getSubTitle() {
        return sub_title;
    }

    public void setSubTitle(String sub_title) {
        this.sub_title = sub_title;
    }

    public String[] getCountries() {
        return mCountries;
    }

    public void setCountries(String[] mCountries) {
        this.mCountries = mCountries;
    }

    public String[] getTopics() {
        return mTopics;
    }

    public void setTopics(String[] mTopics) {
        this.mTopics = mTopics;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public String getID() {
        return mID;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    public String getDataType() {
        return mDataType;
    }

    public void setDataType(String mDataType) {
        this.mDataType = mDataType;
    }

    public String getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public void setThumbnailWidth(String mThumbnailWidth) {
        this.mThumbnailWidth = mThumbnailWidth;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String mParentId) {
        this.mParentId = mParentId;
    }

    /**
     * serializeNulls keeps unset fields as explicit JSON nulls. Sections and bodies are written
     * through Gson's reflection, not through their own getJSON methods.
     */
    public String getJSON() {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return getJSON();
    }

    public void setFav(boolean mIsFav) {
        this.mIsFav = mIsFav;

    }

    public LibraryUserInfo[] getContributors() {
        return mContributors;
    }

    public void setContributors(LibraryUserInfo[] mContributors) {
        this.mContributors = mContributors;
    }

    public LibraryUserInfo[] getEditors() {
        return mEditors;
    }

    public void setEditors(LibraryUserInfo[] mEditors) {
        this.mEditors = mEditors;
    }

    public boolean isOutDated() {
        return mIsOutDated;
    }

    public void setOutDated(boolean mIsOutDated) {
        this.mIsOutDated = mIsOutDated;
    }

    /**
     * Copies identity, titles, favourite, status, last-updated time and thumbnail size into a new
     * header. The data type is forced to DATA_TYPE_FILE whatever mDataType holds, so getChilds
     * treats the header as a leaf. The outdated flag becomes the header's updated flag, and the
     * header's list type stays 0.
     */
    public LibraryHeaderModel asHeader() {
        LibraryHeaderModel libraryHeaderModel = new LibraryHeaderModel();
        libraryHeaderModel.setTitle(getTitle());
        libraryHeaderModel.setSubTitle(getSubTitle());
        libraryHeaderModel.setFav(isFav());
        libraryHeaderModel.setId(getID());
        libraryHeaderModel.setParentId(getParentId());
        libraryHeaderModel.setPublishedStatus(getPublishedStatus());
        libraryHeaderModel.setDataType(LibraryHeaderModel.DATA_TYPE_FILE);
        libraryHeaderModel.setUpdated(isOutDated());
        libraryHeaderModel.setLastUpdated(getLastUpdated());
        // Calls the String overloads, so the dimensions are copied unparsed. For example, "abc" is
        // kept here and later read as 0.
        libraryHeaderModel.setThumbnailWidth(getThumbnailWidth());
        libraryHeaderModel.setThumbnailHeight(getThumbnailHeight());
        return libraryHeaderModel;
    }

}
