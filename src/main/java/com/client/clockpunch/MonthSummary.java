/*
 * Plain mutable holder with one private field per column and a getter and setter for each. Setters
 * accept any value, negative totals included, and nothing here ties month, year and totals
 * together, so callers must keep them consistent.
 */
package com.client.clockpunch;

/**
 * Holds one row of months_summary: the total minutes and shifts punched in one month of one year.
 */
public class MonthSummary {
	private long mId;
	private int mMonth;
	private int mYear;
	private long mTotal_Month_Minutes;
	private long mTotal_Month_Shifts;

	public long getId() {
		return mId;
	}
	public void setId(long id) {
		this.mId = id;
	}
	public int getMonth() {
		return mMonth;
	}
	public void setMonth(int month) {
		this.mMonth = month;
	}
	public int getYear() {
		return mYear;
	}
	public void setYear(int year) {
		this.mYear = year;
	}
	public long getTotalMonthMinutes() {
		return mTotal_Month_Minutes;
	}
	public void setTotalMonthMinutes(long totalMonthMinutes) {
		this.mTotal_Month_Minutes = totalMonthMinutes;
	}
	public long getTotalMonthShifts() {
		return mTotal_Month_Shifts;
	}
	public void setTotalMonthShifts(long totalMonthShifts) {
		this.mTotal_Month_Shifts = totalMonthShifts;
	}
}
