/*
 * Holds an event's descriptive record as Gson maps it from JSON through the @SerializedName keys:
 * name, dates, venue, location, thumbnail, attendance and publish state. Every field, including
 * the dates and last_updated, is stored as the string the JSON gave. getLastUpdatedLong is the
 * only accessor that converts a value, parsing last_updated into a long.
 */
package com.rentavik.clinical.models.event;

import com.google.gson.annotations.SerializedName;

public class EventMeta {

	@SerializedName("end_date")
	private String end_date;

	@SerializedName("thumbnail")
	private String thumbnail;

	@SerializedName("_id")
	private String _id;

	@SerializedName("location")
	private String location;

	@SerializedName("twidth")
	private String twidth;

	@SerializedName("published_status")
	private String published_status;

	/**
	 * Kept as whatever string the JSON holds. No boolean conversion is done here.
	 */
	@SerializedName("is_attending")
	private String is_attending;

	/**
	 * Kept as text. getLastUpdatedLong gives its numeric form.
	 */
	@SerializedName("last_updated")
	private String last_updated;

	@SerializedName("venue")
	private String venue;

	@SerializedName("start_date")
	private String start_date;

	@SerializedName("event_name")
	private String event_name;

	public String getEndDate() {
		return end_date;
	}

	public void setEndDate(String end_date) {
		this.end_date = end_date;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getId() {
		return _id;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public String getIsAttending() {
		return is_attending;
	}

	public void setIsAttending(String is_attending) {
		this.is_attending = is_attending;
	}

	public String getLastUpdated() {
		return last_updated;
	}
	/**
	 * Parses last_updated as a base-10 long. A null, empty or non-numeric value such as "12a", or
	 * one outside the long range, throws inside the try, and the method returns 0. So 0 stands for
	 * both a missing value and an unparseable one.
	 */
	public long getLastUpdatedLong(){
		long value = 0;
		try {
			value = Long.parseLong(last_updated);
		} catch (Exception e) {
			
		}
		return value;
	}

	public void setLastUpdated(String last_updated) {
		this.last_updated = last_updated;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public String getStartDate() {
		return start_date;
	}

	public void setStartDate(String start_date) {
		this.start_date = start_date;
	}

	public String getEventName() {
		return event_name;
	}

	public void setEventName(String event_name) {
		this.event_name = event_name;
	}

	/**
	 * Lists every field under its JSON name, for logging.
	 */
	@Override
	public java.lang.String toString() {
		return "ClassPojo [end_date = " + end_date + ", thumbnail = "
				+ thumbnail + ", _id = " + _id + ", location = " + location
				+ ", twidth = " + twidth + ", published_status = "
				+ published_status + ", is_attending = " + is_attending
				+ ", last_updated = " + last_updated + ", venue = " + venue
				+ ", start_date = " + start_date + ", event_name = "
				+ event_name + "]";
	}
}
