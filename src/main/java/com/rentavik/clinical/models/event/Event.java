package com.rentavik.clinical.models.event;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Gson-mapped session. Equality rests on _id alone; ordering comes from EventComparator.
 */
public class Event implements Serializable {

	@SerializedName("_id")
	private String mId;

	@SerializedName("event_id")
	private String mEventId;
	@SerializedName("time_slot")
	private String mTimeSlot;

	/**
	 * etime, stime and eday are primitive longs, so a missing key reads as 0. The comparators
	 * order events by these raw values.
	 */
	@SerializedName("etime")
	private long mEndTimeLong;
	@SerializedName("stime")
	private long mStartTimeLong;
	@SerializedName("eday")
	private long mEventDayLong;

	@SerializedName("eday_title")
	private String mEventDayTitle;

	@SerializedName("eday_stitle")
	private String mEventDaySubTitle;

	@SerializedName("etime_display")
	private String mEndTimeDisplay;
	@SerializedName("stime_display")
	private String mStartTimeDisplay;

	@SerializedName("hall_no")
	private String mHallNumber;

	@SerializedName("hall_detail")
	private String mHallDetail;

	@SerializedName("published_status")
	private String mPublishedStatus;

	@SerializedName("sub_title")
	private String mSubTitle;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("duration")
	private String mDuration;

	/**
	 * The getter and setter hand over this array itself, so a change made through either is seen
	 * by both.
	 */
	@SerializedName("speaker_ids")
	private String[] mSepeakerIds;

	@SerializedName("body")
	private String mBody;

	@SerializedName("eday_opt_title")
	private String mEventDayOptionTitle;

	@SerializedName("eday_opt_stitle")
	private String mEventDayOptionSubTitle;

	@SerializedName("last_updated")
	private long mLastUpdated;
	
	/**
	 * Primitive boolean, so an event whose JSON has no is_favourited reads as false.
	 */
	@SerializedName("is_favourited")
	private boolean mIsFavorited;

	/**
	 * @return the body
	 */
	public String getBody() {
		return mBody;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(String body) {
		this.mBody = body;
	}

	/**
	 * @return the mEventDayLong
	 */
	public long getEventDayLong() {
		return mEventDayLong;
	}

	/**
	 * @param mEventDayLong
	 *            the mEventDayLong to set
	 */
	public void setEventDayLong(long mEventDayLong) {
		this.mEventDayLong = mEventDayLong;
	}

	/**
	 * @return the mStartTimeLong
	 */
	public long getStartTimeLong() {
		return mStartTimeLong;
	}

	/**
	 * @param mStartTimeLong
	 *            the mStartTimeLong to set
	 */
	public void setStartTimeLong(long mStartTimeLong) {
		this.mStartTimeLong = mStartTimeLong;
	}

	/**
	 * @return the mStartTimeDisplay
	 */
	public String getStartTimeDisplay() {
		return mStartTimeDisplay;
	}

	/**
	 * @param mStartTimeDisplay
	 *            the mStartTimeDisplay to set
	 */
	public void setStartTimeDisplay(String mStartTimeDisplay) {
		this.mStartTimeDisplay = mStartTimeDisplay;
	}

	/**
	 * @return the mEndTimeDisplay
	 */
	public String getEndTimeDisplay() {
		return mEndTimeDisplay;
	}

	/**
	 * @param mEndTimeDisplay
	 *            the mEndTimeDisplay to set
	 */
	public void setEndTimeDisplay(String mEndTimeDisplay) {
		this.mEndTimeDisplay = mEndTimeDisplay;
	}

	/**
	 * @return the mPublishedStatus
	 */
	public String getPublishedStatus() {
		return mPublishedStatus;
	}

	/**
	 * @param mPublishedStatus
	 *            the mPublishedStatus to set
	 */
	public void setPublishedStatus(String mPublishedStatus) {
		this.mPublishedStatus = mPublishedStatus;
	}

	/**
	 * @return the mEventId
	 */
	public String getEventId() {
		return mEventId;
	}

	/**
	 * @param mEventId
	 *            the mEventId to set
	 */
	public void setEventId(String mEventId) {
		this.mEventId = mEventId;
	}

	/**
	 * @return the mHallNumber
	 */
	public String getHallNumber() {
		return mHallNumber;
	}

	/**
	 * @param mHallNumber
	 *            the mHallNumber to set
	 */
	public void setHallNumber(String mHallNumber) {
		this.mHallNumber = mHallNumber;
	}

	/**
	 * @return the mEventDayTitle
	 */
	public String getEventDayTitle() {
		return mEventDayTitle;
	}

	/**
	 * @param mEventDayTitle
	 *            the mEventDayTitle to set
	 */
	public void setEventDayTitle(String mEventDayTitle) {
		this.mEventDayTitle = mEventDayTitle;
	}

	/**
	 * @return the mSubTitle
	 */
	public String getSubTitle() {
		return mSubTitle;
	}

	/**
	 * @param mSubTitle
	 *            the mSubTitle to set
	 */
	public void setSubTitle(String mSubTitle) {
		this.mSubTitle = mSubTitle;
	}

	/**
	 * @return the mSepeakerIds
	 */
	public String[] getSepeakerIds() {
		return mSepeakerIds;
	}

	/**
	 * @param mSepeakerIds
	 *            the mSepeakerIds to set
	 */
	public void setSepeakerIds(String[] mSepeakerIds) {
		this.mSepeakerIds = mSepeakerIds;
	}

	/**
	 * @return the mHallDetail
	 */
	public String getHallDetail() {
		return mHallDetail;
	}

	/**
	 * @param mHallDetail
	 *            the mHallDetail to set
	 */
	public void setHallDetail(String mHallDetail) {
		this.mHallDetail = mHallDetail;
	}

	/**
	 * @return the mTitle
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * @param mTitle
	 *            the mTitle to set
	 */
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * @return the mDuration
	 */
	public String getDuration() {
		return mDuration;
	}

	/**
	 * @param mDuration
	 *            the mDuration to set
	 */
	public void setDuration(String mDuration) {
		this.mDuration = mDuration;
	}

	/**
	 * @return the mEventDaySubTitle
	 */
	public String getEventDaySubTitle() {
		return mEventDaySubTitle;
	}

	/**
	 * @param mEventDaySubTitle
	 *            the mEventDaySubTitle to set
	 */
	public void setEventDaySubTitle(String mEventDaySubTitle) {
		this.mEventDaySubTitle = mEventDaySubTitle;
	}

	/**
	 * @return the mId
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @param mId
	 *            the mId to set
	 */
	public void setId(String mId) {
		this.mId = mId;
	}

	/**
	 * @return the mEventDayOptionSubTitle
	 */
	public String getEventDayOptionSubTitle() {
		return mEventDayOptionSubTitle;
	}

	/**
	 * @param mEventDayOptionSubTitle
	 *            the mEventDayOptionSubTitle to set
	 */
	public void setEventDayOptionSubTitle(String mEventDayOptionSubTitle) {
		this.mEventDayOptionSubTitle = mEventDayOptionSubTitle;
	}

	public long getEndTimeLong() {
		return mEndTimeLong;
	}

	public void setEndTimeLong(long mEndTimeLong) {
		this.mEndTimeLong = mEndTimeLong;
	}

	/**
	 * @return the mTimeSlot
	 */
	public String getTimeSlot() {
		return mTimeSlot;
	}

	/**
	 * @param mTimeSlot
	 *            the mTimeSlot to set
	 */
	public void setTimeSlot(String mTimeSlot) {
		this.mTimeSlot = mTimeSlot;
	}

	/**
	 * @return the mEventDayOptionTitle
	 */
	public String getEventDayOptionTitle() {
		return mEventDayOptionTitle;
	}

	/**
	 * @param mEventDayOptionTitle
	 *            the mEventDayOptionTitle to set
	 */
	public void setEventDayOptionTitle(String mEventDayOptionTitle) {
		this.mEventDayOptionTitle = mEventDayOptionTitle;
	}

	public boolean isFavorite() {
		return mIsFavorited;
	}
	
	/**
	 * This event's id must be non-null, or equals throws NullPointerException. A null id on the
	 * other event just gives false. Two events with the same id are equal even when every other
	 * field differs.
	 */
	@Override
	public boolean equals(Object object) {
		if(object instanceof Event){
			return (getId().equals(((Event)object).getId()));
		}
		return false;
	}

	public void setFavorite(boolean isFavorite) {
		mIsFavorited = isFavorite;
	}

	/**
	 * Null gives 0, and surrounding whitespace is not counted, so "  Q&A " gives 3 and "   " gives
	 * 0.
	 */
	public int getSubTitleLength() {
		return mSubTitle != null ? mSubTitle.trim().length() : 0;
	}

	/**
	 * Returns -1 when hall_no is null, empty or not a plain integer. For example, "3" gives 3,
	 * while "Hall A" and " 3" give -1, because parseInt does not trim.
	 */
	public int getHallNumberInt() {
		int hallNumber = -1;
		try {
			hallNumber = Integer.parseInt(getHallNumber());
		} catch (Exception e) {
			
		}
		return hallNumber;
	}
	
	public long getLastUpdated(){
		return mLastUpdated;
	}
	
	/**
	 * Orders by day, then start, then end, then hall number. Events whose hall_no does not parse
	 * sort as -1, ahead of numbered halls. A result of 0 does not mean equals() holds.
	 */
	public static class EventComparator implements Comparator<Event>{

		@Override
		public int compare(Event lhs, Event rhs) {
			// compareTo is used instead of subtracting, so large or negative values cannot
			// overflow the int result.
			int value = Long.valueOf(lhs.getEventDayLong()).compareTo(rhs.getEventDayLong());
			if (value == 0) {
				value = Long.valueOf(lhs.getStartTimeLong()).compareTo(
						rhs.getStartTimeLong());
				if (value == 0) {
					value = Long.valueOf(lhs.getEndTimeLong())
							.compareTo(rhs.getEndTimeLong());

					if (value == 0) {
						value = Integer.valueOf(lhs.getHallNumberInt())
								.compareTo(rhs.getHallNumberInt());
					}
				}
			}
			return value;
		};
		
	}

}
