/*
 * Holds one entry of a body block's multi_thumbnail list: the image URL, its title and the
 * thumbnail size.
 */
package com.rentavik.clinical.models.poc;

import com.google.gson.annotations.SerializedName;

public class POCImageInfo {

    /**
     * Width and height stay as the raw JSON strings and are never parsed here. The height
     * accessors keep the Thumnail spelling.
     */
    @SerializedName("twidth")
    private String mThumbnailWidth;

    @SerializedName("theight")
    private String mThumnailHeight;

    @SerializedName("url")
    private String mImageUrl;

    @SerializedName("title")
    private String mImageTitle;

    public POCImageInfo() {

    }

    public String getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public void setThumbnailWidth(String mThumbnailWidth) {
        this.mThumbnailWidth = mThumbnailWidth;
    }

    public String getThumnailHeight() {
        return mThumnailHeight;
    }

    public void setThumnailHeight(String mThumnailHeight) {
        this.mThumnailHeight = mThumnailHeight;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getImageTitle() {
        return mImageTitle;
    }

    public void setImageTitle(String mImageTitle) {
        this.mImageTitle = mImageTitle;
    }

    /**
     * Shows only the URL and title and leaves out the dimensions.
     */
    @Override
    public String toString() {
        return "ClassPojo [mImageUrl = " + mImageUrl + ", mImageSubtitle = " + mImageTitle + "]";
    }

}
