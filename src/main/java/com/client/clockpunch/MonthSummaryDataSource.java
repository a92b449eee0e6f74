/*
 * Stores per-month totals of minutes and shifts in SQLite, keyed by month and year, and reads them
 * back as MonthSummary objects. Every method fetches the shared writable database from
 * PTApplication, so the application's onCreate must have run first. getSuitableMonthSummaryId
 * finds or creates the row for a month, and addToTotalMonthMinutesAndShifts then adds minutes and
 * shifts to that row in place. Full-row reads pass mAllColumns and map each row through
 * cursorToMonthSummary.
 */
package com.client.clockpunch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MonthSummaryDataSource {

	/**
	 * Projection for full-row queries; cursorToMonthSummary looks up each of these columns by name
	 * and throws if one is left out.
	 */
	public static String[] mAllColumns = { 
		SQLiteDBHelper.MONTHS_COLUMN_ID,
		SQLiteDBHelper.MONTHS_COLUMN_MONTH, 
		SQLiteDBHelper.MONTHS_COLUMN_YEAR, 
		SQLiteDBHelper.MONTHS_COLUMN_TOTAL_MONTH_MINUTES,
		SQLiteDBHelper.MONTHS_COLUMN_TOTAL_MONTH_SHIFTS
		};

	/**
	 * Inserts the summary's month, year and totals, leaving its id unused so the database assigns
	 * one, and returns the row as stored by re-reading it with the id that insert returned.
	 */
	public static MonthSummary saveMonthSummary(MonthSummary monthSummary) {
		SQLiteDatabase db = PTApplication.getDB();

		ContentValues values = new ContentValues();
		values.put(SQLiteDBHelper.MONTHS_COLUMN_MONTH, monthSummary.getMonth());
		values.put(SQLiteDBHelper.MONTHS_COLUMN_YEAR, monthSummary.getYear());
		values.put(SQLiteDBHelper.MONTHS_COLUMN_TOTAL_MONTH_MINUTES, monthSummary.getTotalMonthMinutes());
		values.put(SQLiteDBHelper.MONTHS_COLUMN_TOTAL_MONTH_SHIFTS, monthSummary.getTotalMonthShifts());
		long insertId = db.insert(SQLiteDBHelper.TABLE_MONTHS_SUMMARY, null, values);

		Cursor cursor = db.query(SQLiteDBHelper.TABLE_MONTHS_SUMMARY, mAllColumns, 
				"_id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		MonthSummary createdMonthSummary = cursorToMonthSummary(cursor);
		cursor.close();

		return createdMonthSummary;
	}

	public static void deleteMonthSummary(MonthSummary monthSummary) {
		SQLiteDatabase db = PTApplication.getDB();

		long id = monthSummary.getId();
		System.out.println("Month Summary deleted with id: " + id);
		db.delete(SQLiteDBHelper.TABLE_MONTHS_SUMMARY, "_id = " + id, null);
	}

	/**
	 * Returns every row ordered by id; an empty table gives an empty list, because moveToFirst
	 * then leaves the cursor after the last row and the loop never runs.
	 */
	public static List<MonthSummary> getAllMonthSummaries() {
		SQLiteDatabase db = PTApplication.getDB();

		List<MonthSummary> monthSummaries = new ArrayList<MonthSummary>();

		Cursor cursor = db.query(SQLiteDBHelper.TABLE_MONTHS_SUMMARY, mAllColumns, null, null,
				null, null, SQLiteDBHelper.MONTHS_COLUMN_ID);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MonthSummary monthSummary = cursorToMonthSummary(cursor);
			monthSummaries.add(monthSummary);
			cursor.moveToNext();
		}
		cursor.close();
		return monthSummaries;
	}

	public static MonthSummary getMonthSummaryById(long monthSummaryId) {
		SQLiteDatabase db = PTApplication.getDB();

		Cursor cursor = db.query(SQLiteDBHelper.TABLE_MONTHS_SUMMARY, mAllColumns, 
				"_id = " + monthSummaryId, null, 
				null, null, null);
		cursor.moveToFirst();
		MonthSummary monthSummary = null;
		if (!cursor.isAfterLast()) {
			monthSummary = cursorToMonthSummary(cursor);
		}
		cursor.close();

		return monthSummary;
	}

	/**
	 * Returns the id of the first row for that month and year, or -1 when none exists.
	 */
	public static long getMonthSummaryId(int month, int year) {
		SQLiteDatabase db = PTApplication.getDB();

		Cursor cursor = db.query(SQLiteDBHelper.TABLE_MONTHS_SUMMARY,
				new String[] { SQLiteDBHelper.MONTHS_COLUMN_ID }, 
				"month = " + month + " and year = " + year, null, null, null, null);
		cursor.moveToFirst();
		long id = -1;
		if (!cursor.isAfterLast()) {
			id = cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.MONTHS_COLUMN_ID));
		}
		cursor.close();

		return id;
	}

	public static MonthSummary getMonthSummaryByDate(int month, int year) {
		SQLiteDatabase db = PTApplication.getDB();

		Cursor cursor = db.query(SQLiteDBHelper.TABLE_MONTHS_SUMMARY, mAllColumns,
				"month = " + month + " and year = " + year, null, null, null, null);
		cursor.moveToFirst();
		MonthSummary monthSummary = null; 
		if (!cursor.isAfterLast()) {
			monthSummary = cursorToMonthSummary(cursor);
		}
		cursor.close();

		return monthSummary;
	}

	/**
	 * Returns the month's row id, inserting a row with only month and year set when
	 * getMonthSummaryId reports -1, so callers can add to the totals without checking first.
	 */
	public static long getSuitableMonthSummaryId(int month, int year) {
		long monthSummaryId = getMonthSummaryId(month, year);
		if (monthSummaryId == -1) {
			// saves a new MonthSummary
			MonthSummary monthSummary = new MonthSummary();
			monthSummary.setMonth(month);
			monthSummary.setYear(year);
			monthSummary = saveMonthSummary(monthSummary);
			monthSummaryId = monthSummary.getId();
		}

		return monthSummaryId;
	}

	public static MonthSummary addToTotalMonthMinutesAndShifts(long monthSummaryId, long minutes,
			int shifts) {
		SQLiteDatabase db = PTApplication.getDB();

		// The addition is done by SQL on the stored values, so no separate read is needed; for
		// example 480 minutes and 1 shift plus 510 and 1 become 990 and 2. The table and column
		// names are literal here and must match the SQLiteDBHelper constants.
		String query = "UPDATE months_summary"
				+ " SET total_month_minutes = total_month_minutes + " + minutes
				+ ",total_month_shifts = total_month_shifts + " + shifts
				+ " WHERE _id = " + monthSummaryId;
		db.execSQL(query);
		
		// Re-reads the updated row, which gives null if the id matches no row.
		return getMonthSummaryById(monthSummaryId);
	}

	/**
	 * Maps the cursor's current row; the caller must have moved the cursor onto a row and closes
	 * it afterwards.
	 */
	private static MonthSummary cursorToMonthSummary(Cursor cursor) {
		MonthSummary monthSummary = new MonthSummary();

		monthSummary.setId(cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.MONTHS_COLUMN_ID)));
		monthSummary.setMonth(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteDBHelper.MONTHS_COLUMN_MONTH)));
		monthSummary.setYear(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteDBHelper.MONTHS_COLUMN_YEAR)));
		monthSummary.setTotalMonthMinutes(cursor.getLong(cursor
				.getColumnIndexOrThrow(SQLiteDBHelper.MONTHS_COLUMN_TOTAL_MONTH_MINUTES)));
		monthSummary.setTotalMonthShifts(cursor.getLong(cursor
				.getColumnIndexOrThrow(SQLiteDBHelper.MONTHS_COLUMN_TOTAL_MONTH_SHIFTS)));

		return monthSummary;
	}

}
