/*
 * Holds one card record that Gson reads from or writes to JSON, with each @SerializedName key
 * binding a snake_case JSON name to a field. The getters and setters expose these fields under
 * camel-case names, for example twidth through getThumbnailWidth. getJSON turns the current field
 * values back into JSON. The class is Serializable, so instances can also go through Java
 * serialization.
 */
package com.rentavik.clinical.models.event;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card implements Serializable {

	/**
	 * The JSON key "_id" is stored here and is reached through getId and setId.
	 */
	@SerializedName("_id")
	private String _id;

	@SerializedName("body")
	private String body;

	@SerializedName("title")
	private String title;

	@SerializedName("thumbnail")
	private String thumbnail;

	@SerializedName("card_type")
	private String card_type;

	/**
	 * twidth is kept as a string and is reached only through getThumbnailWidth and
	 * setThumbnailWidth.
	 */
	@SerializedName("twidth")
	private String twidth;

	@SerializedName("published_status")
	private String published_status;

	@SerializedName("event_id")
	private String event_id;

	/**
	 * This is a primitive long, so if the JSON has no last_updated key the value stays 0 rather
	 * than null.
	 */
	@SerializedName("last_updated")
	private long last_updated;

	@SerializedName("sub_title")
	private String sub_title;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getCardType() {
		return card_type;
	}

	public void setCardType(String card_type) {
		this.card_type = card_type;
	}

	public String getThumbnailWidth() {
		return twidth;
	}

	public void setThumbnailWidth(String twidth) {
		this.twidth = twidth;
	}

	public String getPublishedStatus() {
		return published_status;
	}

	public void setPublishedStatus(String published_status) {
		this.published_status = published_status;
	}

	public String getEventId() {
		return event_id;
	}

	public void setEventId(String event_id) {
		this.event_id = event_id;
	}

	public long getLastUpdated() {
		return last_updated;
	}

	public void setLastUpdated(long last_updated) {
		this.last_updated = last_updated;
	}

	public String getSubTitle() {
		return sub_title;
	}

	public void setSubTitle(String sub_title) {
		this.sub_title = sub_title;
	}

	public String getId() {
		return _id;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	/**
	 * Lists every field under its JSON name, for logging, with the id last.
	 */
	@Override
	public java.lang.String toString() {
		return "ClassPojo [body = " + body + ", title = " + title + ", thumbnail = " + thumbnail + ", card_type = "
				+ card_type + ", twidth = " + twidth + ", published_status = " + published_status + ", event_id = "
				+ event_id + ", last_updated = " + last_updated + ", sub_title = " + sub_title + ", _id= " + _id + " + ]";
	}

	public String getJSON() {
		// serializeNulls writes unset fields as "key": null instead of leaving them out, so the
		// output always carries all ten keys.
		Gson gson = new GsonBuilder().serializeNulls().create();
		// Output keys follow the @SerializedName values, so the same Gson mapping can read the
		// result back into a Card.
		return gson.toJson(this);
	}

}
