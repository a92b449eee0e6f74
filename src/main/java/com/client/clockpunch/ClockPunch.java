/*
 * Plain data holder for one punch row: its id, the id of the month summary it counts toward, and
 * the punch-in time in milliseconds. It also holds a nullable out time and total minutes, location
 * strings, a remark and an optional tag id. It has no logic of its own. ActionManager sets the
 * summary id and reads the total.
 */
package com.client.clockpunch;

public class ClockPunch {
	
	private long mId;
	/**
	 * ActionManager sets this from the punch-in month before every add, update or delete.
	 */
	private long mMonth_Summary_Id;
	/**
	 * Epoch milliseconds; the month summary is derived from this value.
	 */
	private long mPunching_In_Time;
	/**
	 * Null while the punch is still open.
	 */
	private Long mPunching_Out_Time;
	/**
	 * Nullable while the punch is open; ActionManager treats null as 0 when updating and skips it
	 * when deleting, but unboxes it directly when adding.
	 */
	private Long mTotal_Day_Minutes;
	private String mLatitude;
	private String mLongitude;
	private String mRemark;
	/**
	 * Boxed so that a punch can have no tag; ActionManager.deleteTag can detach all of a tag's
	 * punches.
	 */
	private Long mTagId;
	
	public long getId() {
		return mId;
	}
	public void setId(long id) {
		this.mId = id;
	}
	public long getMonthSummaryId() {
		return mMonth_Summary_Id;
	}
	public void setMonthSummaryId(long month_Summary_Id) {
		this.mMonth_Summary_Id = month_Summary_Id;
	}
	public long getPunchingInTime() {
		return mPunching_In_Time;
	}
	public void setPunchingInTime(long punching_In_Time) {
		this.mPunching_In_Time = punching_In_Time;
	}
	public Long getPunchingOutTime() {
		return mPunching_Out_Time;
	}
	public void setPunchingOutTime(Long punching_Out_Time) {
		this.mPunching_Out_Time = punching_Out_Time;
	}
	public Long getTotalDayMinutes() {
		return mTotal_Day_Minutes;
	}
	public void setTotalDayMinutes(Long total_Day_Minutes) {
		this.mTotal_Day_Minutes = total_Day_Minutes;
	}
	public String getLatitude() {
		return mLatitude;
	}
	public void setLatitude(String latitude) {
		this.mLatitude = latitude;
	}
	public String getLongitude() {
		return mLongitude;
	}
	public void setLongitude(String longitude) {
		this.mLongitude = longitude;
	}
	public String getRemark() {
		return mRemark;
	}
	public void setRemark(String remark) {
		this.mRemark = remark;
	}
	public Long getTagId() {
		return mTagId;
	}
	public void setTagId(Long tagId) {
		this.mTagId = tagId;
	}
}
