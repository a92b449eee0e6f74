/*
 * Lazily created single instance that caches the date and time format strings read from shared
 * preferences. Each setter saves the chosen format enum to preferences, then refreshes the cached
 * string, so getters match what was saved.
 */
package com.client.clockpunch;

public class AppSettings {

	private static AppSettings mInstance = null;
	
    private static Object lock = new Object();
	
	private String mDateFormat;
	private String mTimeFormat;
	
	private AppSettings(){
		mDateFormat = SharedPreferencesManager.getDateFormatSetting();
		mTimeFormat = SharedPreferencesManager.getTimeFormatSetting();
	}
	
	/**
	 * Double-Check Locking Singleton
	 * Returns the settings singleton instance.
	 */
    public static AppSettings getInstance(){
    	// The unsynchronized check skips the lock once the instance exists; the second check
    	// inside stops two threads from both creating one.
    	if (mInstance==null){
			synchronized (lock){
				if (mInstance ==null){
					mInstance = new AppSettings();
				}
			}
		}
        return mInstance;
    }

	public String getDateFormat() {
		return mDateFormat;
	}

	public void setDateFormat(boolean isUSformat) {
		// true picks month-day-year, false picks day-month-year.
		PTUtils.DateFormat dateFormat = isUSformat? PTUtils.DateFormat.MDY : PTUtils.DateFormat.DMY;
		SharedPreferencesManager.saveDateFormatSetting(dateFormat);
		mDateFormat = dateFormat.getValue();
	}

	public String getTimeFormat() {
		return mTimeFormat;
	}

	public void setTimeFormat(boolean is12ClockFormat) {
		// true picks the 12-hour clock, false the 24-hour clock.
		PTUtils.TimeFormat timeFormat = is12ClockFormat? PTUtils.TimeFormat.CLOCK_12_HOUR : PTUtils.TimeFormat.CLOCK_24_HOUR;
		SharedPreferencesManager.saveTimeFormatSetting(timeFormat);
		mTimeFormat = timeFormat.getValue();
	}
}
