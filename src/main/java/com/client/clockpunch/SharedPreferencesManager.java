/*
 * Reads and writes the app's persisted settings in one private preferences file: current tag,
 * terms-of-use acceptance, disabled punch button, use counter, and date and time format. Every
 * method fetches the file again from the application context, so calls need no setup order. Every
 * save uses commit, which writes synchronously before returning. Each getter supplies its own
 * default for a key that was never saved.
 */
package com.client.clockpunch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesManager {
	
	private static String mSPFileName  = "PTSharedPrefs";
	private static int mReadMode = Context.MODE_PRIVATE;
	/**
	 * Reassigned on every call; it only holds the last fetched instance and is never read before
	 * being refreshed.
	 */
	private static SharedPreferences mSavedData = null;

    public static final int DEFAULT_APP_USE_COUNTER = 0;
    private static String mAppUseCounter = "AppUseCounter";
	private static String mCurrentTagId = "CurrentTagId";
    /**
     * Falls back to tag id 1, the id the initial tag receives in a newly created database.
     */
    private static final long DEFAULT_TAG_ID = 1l;
	private static String mTermsOfUseAccepted = "TermsOfUseAccepted";
	private static String mDisabledPunchButton = "DisabledPunchButton";
	private static String mDateFormatSetting = "DateFormatSetting";
    private static String mTimeFormatSetting = "TimeFormatSetting";

	/**
	 * The int value, not the enum name or position, is what gets stored, so reordering the
	 * constants leaves saved settings readable but changing a value does not.
	 */
	public enum PunchState {
		PUNCH_IN_MODE(0),
		PUNCH_OUT_MODE(1);
		private int value;
		PunchState(int value) {
			this.value = value;
		}
	}

	public static void saveCurrentTagId(long currentTagId){
		mSavedData = PTApplication.getAppContext().getSharedPreferences(
				mSPFileName, mReadMode);
		Editor editor = mSavedData.edit();
		editor.putLong(mCurrentTagId, currentTagId);
		editor.commit();
	}

	public static Long getCurrentTagId(){
		mSavedData = PTApplication.getAppContext().getSharedPreferences(
				mSPFileName, mReadMode);
		return mSavedData.getLong(mCurrentTagId, DEFAULT_TAG_ID);
	}

	public static void saveTermsOfUseAccepted(){
		mSavedData = PTApplication.getAppContext().getSharedPreferences(
				mSPFileName, mReadMode);
		Editor editor = mSavedData.edit();
		editor.putBoolean(mTermsOfUseAccepted, true);
		editor.commit();
	}
	
	public static boolean getTermsOfUseAcceptedStatus(){
		mSavedData = PTApplication.getAppContext().getSharedPreferences(
				mSPFileName, mReadMode);
		return mSavedData.getBoolean(mTermsOfUseAccepted, false);//if flag wasn't set return false
	}
	
	public static void saveDisabledPunchButton(PunchState disabledButton){
		mSavedData = PTApplication.getAppContext().getSharedPreferences(
				mSPFileName, mReadMode);
		Editor editor = mSavedData.edit();
		editor.putInt(mDisabledPunchButton, disabledButton.value);
		editor.commit();
	}
	
	public static PunchState getDisabledPunchButton(){
		mSavedData = PTApplication.getAppContext().getSharedPreferences(
				mSPFileName, mReadMode);
		// -1 marks a key that was never saved, and that case returns null.
		int punchButton = mSavedData.getInt(mDisabledPunchButton, -1);
		if (punchButton!=-1){
			if (punchButton == PunchState.PUNCH_IN_MODE.value){
				return PunchState.PUNCH_IN_MODE;
			} else {
				return PunchState.PUNCH_OUT_MODE;
			}
		}
		return null;
	}

    public static void saveAppUseCounter(int appUseCounterDef){
        mSavedData = PTApplication.getAppContext().getSharedPreferences(
                mSPFileName, mReadMode);
        Editor editor = mSavedData.edit();
        editor.putInt(mAppUseCounter, appUseCounterDef);
        editor.commit();
    }

    public static int getAppUseCounter(){
        mSavedData = PTApplication.getAppContext().getSharedPreferences(
                mSPFileName, mReadMode);
        return mSavedData.getInt(mAppUseCounter, DEFAULT_APP_USE_COUNTER);//default value is 0
    }

    public static void saveDateFormatSetting(PTUtils.DateFormat dateFormat){
        mSavedData = PTApplication.getAppContext().getSharedPreferences(
                mSPFileName, mReadMode);
        Editor editor = mSavedData.edit();
        editor.putString(mDateFormatSetting, dateFormat.getValue());
        editor.commit();
    }

    public static String getDateFormatSetting(){
        mSavedData = PTApplication.getAppContext().getSharedPreferences(
                mSPFileName, mReadMode);
        // Returns the stored string rather than the enum, defaulting to the DMY value when nothing
        // was saved, so callers compare against getValue() strings.
        return mSavedData.getString(mDateFormatSetting, PTUtils.DateFormat.DMY.getValue());
    }

    public static void saveTimeFormatSetting(PTUtils.TimeFormat timeFormat){
        mSavedData = PTApplication.getAppContext().getSharedPreferences(
                mSPFileName, mReadMode);
        Editor editor = mSavedData.edit();
        editor.putString(mTimeFormatSetting, timeFormat.getValue());
        editor.commit();
    }

    public static String getTimeFormatSetting(){
        mSavedData = PTApplication.getAppContext().getSharedPreferences(
                mSPFileName, mReadMode);
        // Same pattern as the date format, with the 24-hour value as the default.
        return mSavedData.getString(mTimeFormatSetting, PTUtils.TimeFormat.CLOCK_24_HOUR.getValue());
    }
}
