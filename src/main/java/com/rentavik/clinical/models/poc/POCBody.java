/*
 * Describes one block of a section's body that holds either HTML text or a set of images, with the
 * type field choosing which of them applies.
 */
package com.rentavik.clinical.models.poc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class POCBody implements Serializable {

    public static final String HTML = "html";
    public static final String IMAGE = "image";

    @SerializedName("body_html")
    private String mHtmlContent;
    @SerializedName("type")
    private String mBodyType;
    @SerializedName("multi_thumbnail")
    private POCImageInfo[] mImagesInfo;

    public POCBody() {
    }

    /**
     * The constant-first equals means a null type is neither HTML nor image instead of raising an
     * error. Type matching is case-sensitive.
     */
    public boolean isHtmlContent() {
        return HTML.equals(mBodyType);
    }

    public boolean isImageContent() {
        return IMAGE.equals(mBodyType);
    }

    public POCImageInfo[] getImagesInfo() {
        return mImagesInfo;
    }

    public void setImagesInfo(POCImageInfo[] mImagesInfo) {
        this.mImagesInfo = mImagesInfo;
    }

    public String getHtmlContent() {
        return mHtmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        mHtmlContent = htmlContent;
    }

    public String getBodyType() {
        return mBodyType;
    }

    public void setBodyType(String mBodyType) {
        this.mBodyType = mBodyType;
    }

    /**
     * serializeNulls makes unset fields appear as JSON null instead of being dropped. A new Gson
     * is built on every call, and toString returns the same text.
     */
    public String getJSON() {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return getJSON();
    }
}
