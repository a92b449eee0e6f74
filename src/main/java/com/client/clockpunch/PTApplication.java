/*
 * Holds the application context and one SQLiteDBHelper in static fields that are set in onCreate,
 * so the static getters, and the data sources that call them, depend on onCreate having run.
 */
package com.client.clockpunch;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Defines a custom application
 * 
 *
 */
public class PTApplication extends Application {
	
	private static Context mContext;
	private static SQLiteOpenHelper mOpenHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		
		mContext = getApplicationContext();
		mOpenHelper = new SQLiteDBHelper(mContext);
	}
	
	public static Context getAppContext() {
		return mContext;
	}
	
	public static SQLiteDatabase getDB() {
		return mOpenHelper.getWritableDatabase();
	}
	
	public static void closeDB() {
		mOpenHelper.close();
	}
	
	/**
	 * Reports PUNCH_IN_MODE when a last partial punch exists with no punch-out time, and
	 * PUNCH_OUT_MODE otherwise, including when there is none.
	 */
	public static SharedPreferencesManager.PunchState checkButtonsState()  {
		ClockPunch clockPunch = ClockPunchDataSource.getLastPartialClockPunch();
		if (clockPunch != null && clockPunch.getPunchingOutTime() == null) {
			return SharedPreferencesManager.PunchState.PUNCH_IN_MODE;
		} else {
			return SharedPreferencesManager.PunchState.PUNCH_OUT_MODE;
		}
	}
	
	/**
	 * Example: the file name "a.xls" gives the cache directory's path followed by "/a.xls".
	 */
	public static String getFilePath(String fileName) {
		return PTApplication.getAppContext().getCacheDir().getPath() + "/" + fileName;
	}
}
