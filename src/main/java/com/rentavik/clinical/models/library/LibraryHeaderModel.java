/*
 * Models one node of a library tree read from JSON, where a node is either a library that holds
 * further nodes or a file. Nodes arrive as a flat list linked only by parent ids. getChilds
 * rebuilds the tree by matching each node's parent id to another node's id, starting from nodes
 * whose parent id is the root marker, and stores each node's children in its own child list.
 * Search then walks that tree through isMatchForSearchString. Numeric JSON values kept as strings
 * are parsed on every read and fall back to 0.
 */
package com.rentavik.clinical.models.library;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LibraryHeaderModel implements Serializable {

    /**
     * Values of the parsed data_type field. Because getDataType falls back to 0, a node with a
     * missing or non-numeric type counts as a library.
     */
    public static final int DATA_TYPE_LIBRARY = 0;
    public static final int DATA_TYPE_FILE = 1;
    /**
     * Values of list_view. LIST_TYPE_EXPAND_IN_NEW_SCREEN is 0, which is also what an absent
     * list_view leaves in the int field.
     */
    public static final int LIST_TYPE_EXPAND_IN_NEW_SCREEN = 0;
    public static final int LIST_TYPE_COLLAPSED = 1;
    public static final int LIST_TYPE_EXPANDED = 2;

    /**
     * Parent id that marks a top-level node. It is compared as a string, so "100" matches but
     * "0100" does not.
     */
    public static final String ROOT_PARENT_ID = "100";

    @SerializedName("sub_title")
    private String mSubTitle;
    @SerializedName("parent_id")
    private String mParentId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("_id")
    private String mId;
    @SerializedName("data_type")
    private String mDataType;
    @SerializedName("thumbnail")
    private String mThumbnail;
    @SerializedName("theight")
    private String mThumbnailHeight;
    @SerializedName("published_status")
    private String mPublishedStatus;
    @SerializedName("twidth")
    private String mThumbnailWidth;
    @SerializedName("is_saved")
    private boolean mIsFav;
    @SerializedName("list_view")
    private int mListType;
    @SerializedName("last_updated")
    private long mLastUpdated;
    @SerializedName("is_updated")
    private boolean mIsUpdated;


    /**
     * getChilds fills this by replacing the whole list. It starts empty, so search on a node that
     * never passed through getChilds sees no children rather than null.
     */
    private ArrayList<LibraryHeaderModel> mChildElements = new ArrayList<>();

    public boolean isFav() {
        return mIsFav;
    }

    public LibraryHeaderModel() {
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Parses the stored string on each call. Null, empty or non-numeric values are swallowed by
     * the catch and give 0 (DATA_TYPE_LIBRARY). For example, "1" gives DATA_TYPE_FILE, while "abc"
     * gives a library.
     */
    public int getDataType() {
        int dataType = 0;
        try {
            dataType = Integer.parseInt(mDataType);
        } catch (Exception e) {

        }
        return dataType;
    }

    public void setDataType(int dataType) {
        mDataType = String.valueOf(dataType);
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public String getPublishedStatus() {
        return mPublishedStatus;
    }

    public void setPublishedStatus(String publishedStatus) {
        mPublishedStatus = publishedStatus;
    }

    /**
     * Uses the same lenient parse as getDataType: "320" gives 320, while a missing or non-integer
     * value such as "320.5" gives 0. The height getter below works the same way.
     */
    public int getThumbnailWidth() {
        int tWidth = 0;
        try {
            tWidth = Integer.parseInt(mThumbnailWidth);
        } catch (Exception e) {

        }
        return tWidth;

    }

    /**
     * Both the String and int overloads store a string, so either form is read back through the
     * parse above.
     */
    public void setThumbnailWidth(String tWidth) {
        mThumbnailWidth = tWidth;
    }

    public void setThumbnailWidth(int tWidth) {
        mThumbnailWidth = String.valueOf(tWidth);
    }

    public int getThumbnailHeight() {
        int tHeight = 0;
        try {
            tHeight = Integer.parseInt(mThumbnailHeight);
        } catch (Exception e) {
        }
        return tHeight;
    }

    public void setThumbnailHeight(String tHeight) {
        mThumbnailHeight = tHeight;
    }

    public void setThumbnailHeight(int tHeight) {
        mThumbnailHeight = String.valueOf(tHeight);
    }

    @Override
    public String toString() {
        return "ClassPojo [id = " + mId + ", " + "subTitle = " + mSubTitle
                + ", parentId = " + mParentId + ", title = " + mTitle
                + ", dataType = " + mDataType + ", thumbnail = " + mThumbnail
                + ", publishedStatus = " + mPublishedStatus + ", tWidth = " + mThumbnailWidth
                + ", tHeight = " + mThumbnailHeight
                + "]";
    }

    public boolean isFile() {
        return getDataType() == DATA_TYPE_FILE;
    }

    /**
     * True for a library whose list type is 0 or 1. LIST_TYPE_EXPANDED or any other value makes it
     * false, and files are always false.
     */
    public boolean isLibraryCollapsed() {
        return getDataType() == DATA_TYPE_LIBRARY && (getListType() == LIST_TYPE_COLLAPSED || getListType() == LIST_TYPE_EXPAND_IN_NEW_SCREEN);
    }

    public int getListType() {
        return mListType;
    }

    public void setListType(int mLibraryType) {
        this.mListType = mLibraryType;
    }

    public boolean isRootParent() {
        return ROOT_PARENT_ID.equals(mParentId);
    }

    /**
     * Returns the direct children of parentModel, or the top-level nodes when parentModel is null,
     * each with its whole subtree attached. The returned nodes are the same objects as in models
     * with their child lists replaced, so a later call overwrites earlier results. Example: A(id
     * "1", parent "100", library), B(id "2", parent "1", file) and C(id "3", parent "1", library)
     * with a null parent give [A]. A's children are [B, C], and B's and C's children are empty.
     */
    public static ArrayList<LibraryHeaderModel> getChilds(LibraryHeaderModel parentModel, List<LibraryHeaderModel> models) {
        ArrayList<LibraryHeaderModel> childElements = new ArrayList<>();
        ArrayList<LibraryHeaderModel> mainList = new ArrayList<>();
        if (parentModel == null) {
            childElements = getRootParents(models);
        } else {
            for (LibraryHeaderModel model : models) {
                // Parent ids are matched by string equality, and the result keeps the input order
                // of models.
                if (parentModel.getId().equals(model.getParentId())) {
                    childElements.add(model);
                }
            }
        }

        for (LibraryHeaderModel childModel : childElements) {
            ArrayList<LibraryHeaderModel> subChilds;
            // Files are leaves, so nothing is searched for them and they get an empty list.
            // Libraries recurse with themselves as the parent.
            if (childModel.isFile()) {
                subChilds = new ArrayList<>();
            } else {
                subChilds = getChilds(childModel, models);
            }
            childModel.setChildElements(subChilds);
            mainList.add(childModel);
        }

        return mainList;
    }

    /**
     * Keeps input order and returns only nodes whose parent id is exactly ROOT_PARENT_ID.
     */
    public static ArrayList<LibraryHeaderModel> getRootParents(List<LibraryHeaderModel> allModels) {

        ArrayList<LibraryHeaderModel> list = new ArrayList<>();

        for (LibraryHeaderModel model : allModels) {
            if (model.isRootParent()) {
                list.add(model);
            }
        }

        return list;
    }

    public ArrayList<LibraryHeaderModel> getChildElements() {
        return mChildElements;
    }

    public void setChildElements(ArrayList<LibraryHeaderModel> mChildElements) {
        this.mChildElements = mChildElements;
    }

    /**
     * A null or empty search string matches every node. Otherwise this is a case-insensitive
     * substring test, so "card" matches "Cardiology".
     */
    public boolean isTitleMatch(String searchString) {
        if (searchString == null || searchString.length() == 0) {
            return true;
        }
        return getTitle().toLowerCase().contains(searchString.toLowerCase());
    }

    /**
     * Searches depth-first over the tree built by getChilds. A node matches if its own title
     * matches or any descendant's does, and the loop stops at the first matching child.
     */
    public boolean isMatchForSearchString(String searchString) {
        boolean isMatch = isTitleMatch(searchString);
        int childIndex = 0;

        while (!isMatch && childIndex < getChildElements().size()) {
            isMatch = getChildElements().get(childIndex).isMatchForSearchString(searchString);
            childIndex++;
        }

        return isMatch;
    }

    public void setFav(boolean isFav) {
        mIsFav = isFav;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(long mLastUpdated) {
        this.mLastUpdated = mLastUpdated;
    }

    /**
     * Null or non-numeric input is caught and stored as 0 instead of being thrown.
     */
    public void setLastUpdated(String lastUpdated) {
        try {
            mLastUpdated = Long.parseLong(lastUpdated);
        } catch (Exception e) {
            mLastUpdated = 0;
        }
    }

    public boolean isUpdated() {
        return mIsUpdated;
    }

    public void setUpdated(boolean mIsUpdated) {
        this.mIsUpdated = mIsUpdated;
    }
}
