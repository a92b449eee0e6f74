/*
 * Date and time helpers for clock punches: formatting millis with the date and time patterns from
 * AppSettings, parsing them back, building day-boundary millis and counting worked minutes. Most
 * static helpers set and read one shared static Calendar, so a Calendar returned by
 * convertMillisToCalendar reflects whichever helper ran last. Instances replace that shared
 * calendar with the current time, and the getters read from it.
 */
package com.client.clockpunch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ClockTimeUtils {

	public static final String fullTimeFormat = "HH:mm:ss";
	private static final int startDateTimeValue = 00; // start date time is date with hour: 00:00:00 , end date time is date with hour : 23:59:59
	private static final int endDateHourValue = 23;
	private static final int endDateMinuteSecondValue = 59;
	private static Calendar mCal = Calendar.getInstance(); 

	/**
	 * Replaces the shared calendar with the current time truncated to whole seconds; a later
	 * static helper call changes what the getters return.
	 */
	public ClockTimeUtils(){		
		mCal = Calendar.getInstance();
		mCal.set(Calendar.MILLISECOND, 00); // clear fraction of seconds
	}

	public int getCurrentMonth(){		
		return mCal.get(Calendar.MONTH) + 1; // calendar month is zero based
	}

	public int getCurrentYear(){		
		return mCal.get(Calendar.YEAR);		
	}
	
	public long getCurrentTimeInMillis(){
		return mCal.getTimeInMillis();
	}

	public static String convertMillisToDateString(long timeMillis) {
		mCal.setTimeInMillis(timeMillis);
		SimpleDateFormat sdf = new SimpleDateFormat(AppSettings.getInstance().getDateFormat());
		return sdf.format(mCal.getTime());
	}

	public static String convertMillisToTimeString(long timeMillis) {
		SimpleDateFormat sdf = new SimpleDateFormat(AppSettings.getInstance().getTimeFormat());
		mCal.setTimeInMillis(timeMillis);
		return sdf.format(mCal.getTime());
	}
	
	/**
	 * Formats a duration, not a clock time: 3,723,000 ms gives 1 h, 62-60=2 min and 3723-3720=3 s,
	 * so "01:02:03". Hours do not wrap at 24.
	 */
	public static String convertMillisToFullTimeString(long timeMillis){
		return String.format("%02d:%02d:%02d", 
				TimeUnit.MILLISECONDS.toHours(timeMillis),
				TimeUnit.MILLISECONDS.toMinutes(timeMillis) - 
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeMillis)),
				TimeUnit.MILLISECONDS.toSeconds(timeMillis) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMillis)));
		
	}

	public static Calendar convertMillisToCalendar(long timeMillis){
		mCal.setTimeInMillis(timeMillis);
		return mCal;
	}

	public static String displayAsTimeString(int hour, int minute){
		SimpleDateFormat sdf = new SimpleDateFormat(AppSettings.getInstance().getTimeFormat());
		// Only hour and minute reach the output pattern, so the date set here does not affect the
		// result.
		mCal.set(1, 2, 5, hour, minute); // just some made up date
		return sdf.format(mCal.getTime());
	}

	public static long convertDateToMillis(Date date){
		mCal.setTime(date);
		return mCal.getTimeInMillis();
	}

	/**
	 * Whole minutes are truncated, so 90 s gives 1. A span under a minute that crosses a minute
	 * boundary still counts as 1: 10:00:50 to 10:01:10 gives 1, while 10:00:05 to 10:00:40 gives
	 * 0.
	 */
	public static long calculateTotalWorkMinutes(long startDate, long endDate){
		long totalMinutes = TimeUnit.MINUTES.convert((endDate - startDate), TimeUnit.MILLISECONDS);
		if(totalMinutes == 0 && convertMillisToCalendar(startDate).get(Calendar.MINUTE) !=
				convertMillisToCalendar(endDate).get(Calendar.MINUTE))
			return 1; // make sure that even if difference is less than 1 minute you get one minute
		return totalMinutes;
	}

	/**
	 * Zero-pads both parts to two digits: 125 gives "02:05" and 605 gives "10:05"; hours are not
	 * capped.
	 */
	public static String convertMinutesToHoursDisplayText(long totalMinutes){
		long hours = totalMinutes / 60;
		long minutes = totalMinutes % 60;		
		String hoursStr = String.valueOf(hours);
		String minutesStr = String.valueOf(minutes);
		if(hours < 10)
			hoursStr = "0" + hoursStr;

		if(minutes < 10)
			minutesStr = "0" + minutesStr;

		return hoursStr + ":" + minutesStr;
	}

	public static String convertDateToString(Calendar cal){		
		SimpleDateFormat sdf = new SimpleDateFormat(AppSettings.getInstance().getDateFormat());
		return sdf.format(cal.getTime());
	}

	/**
	 * Returns null when the text does not match the AppSettings date pattern.
	 */
	public static Date convertStringToDate(String date){
		SimpleDateFormat sdf = new SimpleDateFormat(AppSettings.getInstance().getDateFormat());
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Date convertStringToDateTime(String date, String time){
		// Missing or empty input yields the current time rather than null; only a parse failure
		// returns null.
		if(date == null || time == null || date.length() == 0 || time.length() == 0)
			return new Date();
		try {
			String dateTime = date + " " + time;
			String formatString = AppSettings.getInstance().getDateFormat() + " " + AppSettings.getInstance().getTimeFormat();
			SimpleDateFormat sdf = new SimpleDateFormat(formatString);
			return sdf.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * month is passed straight to Calendar.set, so it is zero-based here, unlike getCurrentMonth.
	 */
	public static Long convertToStartDateMillis(int year, int month, int day){
		mCal.set(year, month, day, startDateTimeValue, startDateTimeValue, startDateTimeValue);
		mCal.set(Calendar.MILLISECOND, 0);
		return mCal.getTimeInMillis();
	}
	
	public static Long convertToEndDateMillis(int year, int month, int day){
		mCal.set(year, month, day, endDateHourValue, endDateMinuteSecondValue, endDateMinuteSecondValue);
		mCal.set(Calendar.MILLISECOND, 999);
		return mCal.getTimeInMillis();
	}
}
