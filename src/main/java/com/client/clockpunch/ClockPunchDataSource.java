/*
 * Stores and reads clock punches in the "clock_punches" SQLite table through the database returned
 * by PTApplication.getDB(). Each row becomes a ClockPunch through cursorToClockPunch. A shift
 * starts as an open row from savePunchingIn, with no out time. savePunchingOut later finds the
 * newest open row through getLastPartialClockPunch, fills in the out time and minutes, and adds
 * them to the month summary. The other methods edit, retag, delete or list rows, either as lists
 * or as open cursors ordered by punching-in time.
 */
package com.client.clockpunch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ClockPunchDataSource {

	/**
	 * Columns requested by every query here; cursorToClockPunch looks columns up by name, so their
	 * order here does not matter.
	 */
	public static String[] mAllColumns = {
			SQLiteDBHelper.PUNCHES_COLUMN_ID,
			SQLiteDBHelper.PUNCHES_COLUMN_LATITUDE,
			SQLiteDBHelper.PUNCHES_COLUMN_LONGITUDE,
			SQLiteDBHelper.PUNCHES_COLUMN_MONTH_SUMMARY_ID,
			SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME,
			SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_OUT_TIME,
			SQLiteDBHelper.PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES,
			SQLiteDBHelper.PUNCHES_COLUMN_REMARK,
			SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID};

	/**
	 * Inserts every field of the given punch, then reads the row back by the id that insert
	 * returned, so the result carries the database-assigned _id.
	 */
	public static ClockPunch saveNewClockPunch(ClockPunch clockPunch){
		SQLiteDatabase database = PTApplication.getDB();
		ContentValues values = new ContentValues();
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_MONTH_SUMMARY_ID, clockPunch.getMonthSummaryId());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME, clockPunch.getPunchingInTime());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_OUT_TIME, clockPunch.getPunchingOutTime());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES, clockPunch.getTotalDayMinutes());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_LATITUDE, clockPunch.getLatitude());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_LONGITUDE, clockPunch.getLongitude());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_REMARK, clockPunch.getRemark());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID, clockPunch.getTagId());
		long insertId = database.insert(SQLiteDBHelper.TABLE_CLOCK_PUNCHES, null, values);
		Cursor cursor = database.query(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				mAllColumns, SQLiteDBHelper.PUNCHES_COLUMN_ID + " = " 
						+ insertId, null, null, null, null);
		cursor.moveToFirst();
		ClockPunch newClockPunch = cursorToClockPunch(cursor);
		cursor.close();
		return newClockPunch;
	}

	/**
	 * Creates an open punch: punching_out_time and totatl_shift_minutes are never set here, which
	 * is the state getLastPartialClockPunch searches for.
	 */
	public static ClockPunch savePunchingIn(long punchingInTime, long monthSummaryId, Tag tag,
											String latitude, String longitude){
		SQLiteDatabase database = PTApplication.getDB();
		ContentValues values = new ContentValues();
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME, punchingInTime);
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_MONTH_SUMMARY_ID, monthSummaryId);
		// With a null tag the tag_id column is simply not written, so it takes whatever the table
		// gives it.
		if(tag != null)
			values.put(SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID, tag.getId());

		values.put(SQLiteDBHelper.PUNCHES_COLUMN_LATITUDE, latitude);
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_LONGITUDE, longitude);

		long insertId = database.insert(SQLiteDBHelper.TABLE_CLOCK_PUNCHES, null, values);
		Cursor cursor = database.query(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				mAllColumns, SQLiteDBHelper.PUNCHES_COLUMN_ID + " = " 
						+ insertId, null, null, null, null);
		cursor.moveToFirst();
		ClockPunch newClockPunch = cursorToClockPunch(cursor);
		cursor.close();
		return newClockPunch;
	}

	/**
	 * Works on the database passed in rather than PTApplication.getDB(). The update has no where
	 * clause, so every row gets the tag; an empty table yields false.
	 */
	public static boolean updateInitialTagForAllCPunches(SQLiteDatabase database, Tag initialTag){
		ContentValues values = new ContentValues();
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID, initialTag.getId());
		int affected = database.update(SQLiteDBHelper.TABLE_CLOCK_PUNCHES, values, null, null);

		if(affected > 0){
			Log.d("CLOCK PUNCH", "INIT TAG!! SUCCESS!!!");
			return true;
		}

		else
			return false;
	}

	/**
	 * Moves every punch with the given tag onto the no-tag id. Zero matching rows counts as
	 * success without an update; otherwise success means the update touched exactly as many rows
	 * as were counted, e.g. 3 counted and 3 updated gives true.
	 */
	public static boolean setNoTagForClockPunchesByTagId(long tagId){
		SQLiteDatabase database = PTApplication.getDB();
		ContentValues values = new ContentValues();
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID, PTUtils.NO_TAG_ID);
		int numberOfTaggedCPunches = getNumberOfClockPunchesByTagId(tagId);
		if(numberOfTaggedCPunches == 0)
			return true;
		int affected = database.update(SQLiteDBHelper.TABLE_CLOCK_PUNCHES, values, 
				SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID + " = " + tagId, null);

		if(affected != numberOfTaggedCPunches)
			return false;

		return true;
	}

	/**
	 * Closes the newest open punch. Returns null when none is open, the reloaded row when exactly
	 * one row changed, and otherwise the unchanged open punch.
	 */
	public static ClockPunch savePunchingOut(long punchingOutTime, Tag tag, String remark){
		SQLiteDatabase database = PTApplication.getDB();

		ClockPunch cp = getLastPartialClockPunch();
		if(cp != null){
			// Minutes run from the stored punching-in time to the given out time, e.g. 09:00 to
			// 17:30 gives 510.
			long totalMinutes = ClockTimeUtils.calculateTotalWorkMinutes(cp.getPunchingInTime(), punchingOutTime);

			ContentValues values = new ContentValues();
			values.put(SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_OUT_TIME, punchingOutTime);
			values.put(SQLiteDBHelper.PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES, totalMinutes);
			values.put(SQLiteDBHelper.PUNCHES_COLUMN_REMARK, remark);
			if(tag != null)
				values.put(SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID, tag.getId());
			int affected = database.update(SQLiteDBHelper.TABLE_CLOCK_PUNCHES, values, 
					SQLiteDBHelper.PUNCHES_COLUMN_ID + " = " + cp.getId(), null);
			
			// if got one change then update total month minutes and shifts
			if(affected == 1){
				Cursor cursor = database.query(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
						mAllColumns, SQLiteDBHelper.PUNCHES_COLUMN_ID + " = " 
								+ cp.getId(), null, null, null, null);
				cursor.moveToFirst();
				ClockPunch newClockPunch = cursorToClockPunch(cursor);
				cursor.close();

				// Month totals grow by the shift's minutes and by one shift only after a
				// successful update; a repeated call finds no open punch and adds nothing.
				MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(cp.getMonthSummaryId(), totalMinutes, 1);
				return newClockPunch;
			}
		}
		return cp;		
	}

	/**
	 * Removes only the row; month summary totals are left as they are. Returns true when at least
	 * one row was deleted.
	 */
	public static boolean deleteClockPunch(ClockPunch clockPunch){
		SQLiteDatabase database = PTApplication.getDB();

		int affected = database.delete(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				SQLiteDBHelper.PUNCHES_COLUMN_ID + " = " + clockPunch.getId(), null);

		return affected != 0;
	}

	/**
	 * Same count-then-compare rule as setNoTagForClockPunchesByTagId, but deletes the rows instead
	 * of retagging them.
	 */
	public static boolean deleteClockPunchesByTagId(long tagId){
		SQLiteDatabase database = PTApplication.getDB();
		int numberOfTaggedCPunches = getNumberOfClockPunchesByTagId(tagId);
		if(numberOfTaggedCPunches == 0)
			return true;
		int affected = database.delete(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID + " = " + tagId, null);
		if(affected != numberOfTaggedCPunches)
				return false;
		return true;
	}

	/**
	 * The "last" punch is the one with the latest punching_in_time, not the highest _id. Returns
	 * null for an empty table.
	 */
	public static ClockPunch getLastInsertedClockPunch(){
		String query = "SELECT * from " + SQLiteDBHelper.TABLE_CLOCK_PUNCHES + " order by " + SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME + 
				" DESC limit 1";

		SQLiteDatabase database = PTApplication.getDB();

		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		ClockPunch cp = null;

		if(!cursor.isAfterLast())
			cp = cursorToClockPunch(cursor);
		cursor.close();
		return cp;
	}

	public static ClockPunch getLastPartialClockPunch(){
		// Concatenating the null literal yields the text "is null", so the query picks the newest
		// row whose out time is unset.
		String query = "SELECT * from " + SQLiteDBHelper.TABLE_CLOCK_PUNCHES + " where " + SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_OUT_TIME + " is " + null + " order by " + SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME + 
				" DESC limit 1";

		SQLiteDatabase database = PTApplication.getDB();

		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();

		ClockPunch cp = null;

		if(!cursor.isAfterLast())
			cp = cursorToClockPunch(cursor);
		cursor.close();
		return cp;
	}

	/**
	 * Writes every field except latitude and longitude. Returns the same object when exactly one
	 * row changed, and null when the update throws or no row matches the id.
	 */
	public static ClockPunch updateClockPunch(ClockPunch clockPunch){
		SQLiteDatabase database = PTApplication.getDB();

		ContentValues values = new ContentValues();
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_MONTH_SUMMARY_ID, clockPunch.getMonthSummaryId());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME, clockPunch.getPunchingInTime());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_OUT_TIME, clockPunch.getPunchingOutTime());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES, clockPunch.getTotalDayMinutes());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_REMARK, clockPunch.getRemark());
		values.put(SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID, clockPunch.getTagId());

		int affected;
		try
		{
			affected = database.update(SQLiteDBHelper.TABLE_CLOCK_PUNCHES, values, 
					SQLiteDBHelper.PUNCHES_COLUMN_ID + " = " + clockPunch.getId(), null);
		}

		catch (Exception e) {
			return null;
		}

		if(affected == 1){
			return clockPunch;
		}		
		return null;
	}

	public static int getNumberOfClockPunchesByTagId(long tagId){
		// Counts by fetching the matching rows and reading the cursor's row count.
		String query = "SELECT  * FROM " + SQLiteDBHelper.TABLE_CLOCK_PUNCHES + " WHERE " + SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID + " = " + tagId ;
		SQLiteDatabase database = PTApplication.getDB();
		Cursor cursor = database.rawQuery(query, null);
		int numberOfRows =  cursor.getCount();
		cursor.close();
		return numberOfRows;
	}

	public static ClockPunch getClockPunchById(long clockPunchId){
		SQLiteDatabase database = PTApplication.getDB();

		Cursor cursor = database.query(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				mAllColumns, SQLiteDBHelper.PUNCHES_COLUMN_ID + " = " 
						+ clockPunchId, null, null, null, null);
		cursor.moveToFirst();

		ClockPunch clockPunch = null;

		if(!cursor.isAfterLast())
			clockPunch = cursorToClockPunch(cursor);
		cursor.close();
		return clockPunch;
	}

	/**
	 * Ordered by punching_in_time ascending; an empty table gives an empty list, never null.
	 */
	public static List<ClockPunch> getAllClockPunches(){

		SQLiteDatabase database = PTApplication.getDB();
		List<ClockPunch> clockPunches = new ArrayList<ClockPunch>();
		Cursor cursor = database.query(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				mAllColumns, null, null, null, null, SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClockPunch clockPunch = cursorToClockPunch(cursor);
			clockPunches.add(clockPunch);
			cursor.moveToNext();
		}
		cursor.close();
		return clockPunches;
	}

	public static List<ClockPunch> getClockPunchesByDates(long startDate, long endDate, Long tagId){

		SQLiteDatabase database = PTApplication.getDB();
		List<ClockPunch> clockPunches = new ArrayList<ClockPunch>();
		// Both bounds are inclusive, so an end from convertToEndDateMillis (23:59:59) keeps that
		// day's punches. A null tagId means any tag.
		String filter = SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME + " >= " + startDate + " and " + SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME + 
				" <= " + endDate;
		if(tagId != null)
			filter += " and " + SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID + " = " + tagId;

		Cursor cursor = database.query(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				mAllColumns, filter, null, null, null, SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClockPunch clockPunch = cursorToClockPunch(cursor);
			clockPunches.add(clockPunch);
			cursor.moveToNext();
		}
		cursor.close();
		return clockPunches;
	}

	public static List<ClockPunch> getClockPunchesByMonthSummaryId(long monthSummaryId, Long tagId){

		SQLiteDatabase database = PTApplication.getDB();
		List<ClockPunch> clockPunches = new ArrayList<ClockPunch>();
		String filter = SQLiteDBHelper.PUNCHES_COLUMN_MONTH_SUMMARY_ID + " = " + monthSummaryId;
		if(tagId != null)
			filter += " and " + SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID + " = " + tagId;
		Cursor cursor = database.query(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				mAllColumns, filter, null, null, null, SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClockPunch clockPunch = cursorToClockPunch(cursor);
			clockPunches.add(clockPunch);
			cursor.moveToNext();
		}
		cursor.close();
		return clockPunches;
	}


	/**
	 * The cursor is returned already on its first row and stays open, so the caller must close it.
	 * Null is returned instead of an empty cursor.
	 */
	public static Cursor getAllClockPunchesAsCursor(){

		SQLiteDatabase database = PTApplication.getDB();
		Cursor cursor = database.query(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				mAllColumns, null, null, null, null, SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			return cursor;
		}
		cursor.close();
		return null;
	}

	public static Cursor getClockPunchesByMonthAsCursor(int year, int month, Long tagId){

		SQLiteDatabase database = PTApplication.getDB();
		long monthSummaryId = MonthSummaryDataSource.getMonthSummaryId(year, month);
		// -1 from getMonthSummaryId means no summary exists for that month, so no query is run.
		if(monthSummaryId == -1)
			return null;
		String filter = SQLiteDBHelper.PUNCHES_COLUMN_MONTH_SUMMARY_ID + " = " + monthSummaryId;
		if(tagId != null)
			filter += " and " + SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID + " = " + tagId;
		Cursor cursor = database.query(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				mAllColumns, filter, null, null, null, SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			return cursor;
		}
		cursor.close();
		return null;
	}

	public static Cursor getClockPunchesByDatesAsCursor(long startDate, long endDate, Long tagId){
		SQLiteDatabase database = PTApplication.getDB();
		String filter = SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME + " >= " + startDate + " and " + SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME + 
				" <= " + endDate;
		if(tagId != null)
			filter += " and " + SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID + " = " + tagId;
		Cursor cursor = database.query(SQLiteDBHelper.TABLE_CLOCK_PUNCHES,
				mAllColumns, filter, null, null, null, SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			return cursor;
		}
		cursor.close();
		return null;
	}

	private static ClockPunch cursorToClockPunch(Cursor cursor) {
		ClockPunch clockPunch = new ClockPunch();
		
		clockPunch.setId(cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_ID)));
		clockPunch.setMonthSummaryId(cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_MONTH_SUMMARY_ID)));
		clockPunch.setPunchingInTime(cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME)));
		// Out time and total minutes go through SQLiteDBHelper.readLong because open punches leave
		// these columns unset.
		clockPunch.setPunchingOutTime(SQLiteDBHelper.readLong(cursor, cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_OUT_TIME)));
		clockPunch.setTotalDayMinutes(SQLiteDBHelper.readLong(cursor, cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES)));
		clockPunch.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_LATITUDE)));
		clockPunch.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_LONGITUDE)));
		clockPunch.setRemark(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_REMARK)));
		clockPunch.setTagId(cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID)));
		
		return clockPunch;
	}
}
