/*
 * Defines the SQLite schema for clock punches, monthly summaries, salary settings and tags, and
 * opens clockpunch.db through SQLiteOpenHelper, which calls onCreate for a new file and onUpgrade
 * when the stored version is below 3. Table and column names are public constants, so the
 * data-source classes build their queries from the same strings. onCreate builds all four tables
 * and inserts the initial tag, while onUpgrade brings older files to the same shape. readInt and
 * readLong give callers null for SQL NULL columns instead of a number.
 */
package com.client.clockpunch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteDBHelper extends SQLiteOpenHelper {

    public static final String TABLE_CLOCK_PUNCHES = "clock_punches";
    public static final String PUNCHES_COLUMN_ID = "_id";
    public static final String PUNCHES_COLUMN_MONTH_SUMMARY_ID = "month_id";
    public static final String PUNCHES_COLUMN_PUNCHING_IN_TIME = "punching_in_time";
    public static final String PUNCHES_COLUMN_PUNCHING_OUT_TIME = "punching_out_time";
    /**
     * The stored column name is exactly this string and existing database files hold it, so
     * changing the spelling here would make queries miss the column unless an upgrade step renames
     * it.
     */
    public static final String PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES = "totatl_shift_minutes";
    public static final String PUNCHES_COLUMN_LATITUDE = "latitude";
    public static final String PUNCHES_COLUMN_LONGITUDE = "longitude";
    public static final String PUNCHES_COLUMN_REMARK = "remark";
    public static final String PUNCHES_COLUMN_TAG_ID = "tag_id";

    public static final String TABLE_MONTHS_SUMMARY = "months_summary";
    public static final String MONTHS_COLUMN_ID = "_id";
    public static final String MONTHS_COLUMN_MONTH = "month";
    public static final String MONTHS_COLUMN_YEAR = "year";
    public static final String MONTHS_COLUMN_TOTAL_MONTH_MINUTES = "total_month_minutes";
    public static final String MONTHS_COLUMN_TOTAL_MONTH_SHIFTS = "total_month_shifts";

    public static final String TABLE_SALARY_CONFIGURATION = "salary_configuration";
    public static final String SALARY_COLUMN_ID = "_id";
    public static final String SALARY_COLUMN_REQUIRED_HOURS = "required_hours";
    public static final String SALARY_COLUMN_HOUR_RATE = "hour_rate";

    public static final String TABLE_TAG = "tag";
    public static final String TAG_COLUMN_ID = "_id";
    public static final String TAG_COLUMN_NAME = "name";
    public static final String TAG_COLUMN_COLOR = "color";
    public static final String TAG_COLUMN_HIDE_FROM_MAIN = "hide_from_main";
    public static final String TAG_COLUMN_HIDE_FROM_SEARCH = "hide_from_search";

    private static final String DATABASE_NAME = "clockpunch.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file; raising it makes
     * onUpgrade run on existing installs, so each bump needs a matching branch there.
     */
    private static final int DATABASE_VERSION = 3;

    // Database creation sql statement
    private static final String DATABASE_CREATE_CLOCK_PUNCHES = "create table "
            + TABLE_CLOCK_PUNCHES + "(" + PUNCHES_COLUMN_ID
            + " INTEGER primary key autoincrement, "
            + PUNCHES_COLUMN_MONTH_SUMMARY_ID + " INTEGER not null, "
            + PUNCHES_COLUMN_PUNCHING_IN_TIME + " INTEGER not null, "
            + PUNCHES_COLUMN_PUNCHING_OUT_TIME + " INTEGER, "
            + PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES + " INTEGER, "
            + PUNCHES_COLUMN_LATITUDE + " TEXT, "
            + PUNCHES_COLUMN_LONGITUDE + " TEXT, "
            + PUNCHES_COLUMN_REMARK + " TEXT, "
            + PUNCHES_COLUMN_TAG_ID + " INTEGER default null, "
            + "FOREIGN KEY("+ PUNCHES_COLUMN_MONTH_SUMMARY_ID
            + ") REFERENCES " + TABLE_MONTHS_SUMMARY + "("
            + MONTHS_COLUMN_ID + "), "
            + " FOREIGN KEY("
            + PUNCHES_COLUMN_TAG_ID
            + ") REFERENCES "
            + TABLE_TAG
            + "("
            + TAG_COLUMN_ID
            + ")"
            + ");";

    /**
     * Both totals default to 0, so a new month row needs only its month and year to be inserted.
     */
    private static final String DATABASE_CREATE_MONTHS_SUMMARY = "create table "
            + TABLE_MONTHS_SUMMARY
            + "("
            + MONTHS_COLUMN_ID
            + " INTEGER primary key autoincrement, "
            + MONTHS_COLUMN_MONTH + " INTEGER not null, "
            + MONTHS_COLUMN_YEAR + " INTEGER not null, "
            + MONTHS_COLUMN_TOTAL_MONTH_MINUTES + " INTEGER not null default 0, "
            + MONTHS_COLUMN_TOTAL_MONTH_SHIFTS + " INTEGER not null default 0"
            + ");";

    /**
     * Both salary values are nullable REAL columns, so a row may be stored with either one
     * missing.
     */
    private static final String DATABASE_CREATE_SALARY_CONFIGURATION = "create table "
            + TABLE_SALARY_CONFIGURATION + "(" + SALARY_COLUMN_ID
            + " INTEGER primary key autoincrement, "
            + SALARY_COLUMN_REQUIRED_HOURS + " REAL, "
            + SALARY_COLUMN_HOUR_RATE + " REAL" + ");";

    /**
     * New tag tables get both hide flags here with default 0, so a tag inserted without them is
     * shown on the main screen and in search; the version 1 upgrade reuses this same statement.
     */
    private static final String DATABASE_CREATE_TAG = "create table "
            + TABLE_TAG + "(" + TAG_COLUMN_ID
            + " INTEGER primary key autoincrement, "
            + TAG_COLUMN_NAME + " TEXT not null, "
            + TAG_COLUMN_COLOR + " INTEGER not null, "
            + TAG_COLUMN_HIDE_FROM_MAIN + " INTEGER default 0, "
            + TAG_COLUMN_HIDE_FROM_SEARCH + " INTEGER default 0" + ");";

    /**
     * Used only when upgrading from version 1; existing punch rows get a null tag_id until the
     * upgrade assigns the initial tag.
     */
    private static final String DATABASE_ADD_TAG_TO_CLOCK_PUNCHES = "ALTER TABLE "
            + TABLE_CLOCK_PUNCHES
            + " ADD COLUMN "
            + PUNCHES_COLUMN_TAG_ID
            + " INTEGER default null";

    /**
     * These two ALTER statements give a version 2 tag table the same columns and defaults that
     * DATABASE_CREATE_TAG declares for new tables.
     */
    private static final String DATABASE_ADD_HIDE_FROM_MAIN_TO_TAG = "ALTER TABLE "
            + TABLE_TAG
            + " ADD COLUMN "
            + TAG_COLUMN_HIDE_FROM_MAIN
            + " INTEGER default 0";

    private static final String DATABASE_ADD_HIDE_FROM_SEARCH_TO_TAG = "ALTER TABLE "
            + TABLE_TAG
            + " ADD COLUMN "
            + TAG_COLUMN_HIDE_FROM_SEARCH
            + " INTEGER default 0";

    public SQLiteDBHelper(Context context) {
        // A null cursor factory keeps the default Cursor implementation.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // clock_punches is created before the tables its foreign keys name; SQLite allows this
        // because foreign key targets are checked when rows are written, not when a table is
        // created.
        database.execSQL(DATABASE_CREATE_CLOCK_PUNCHES);
        database.execSQL(DATABASE_CREATE_MONTHS_SUMMARY);
        database.execSQL(DATABASE_CREATE_SALARY_CONFIGURATION);
        database.execSQL(DATABASE_CREATE_TAG);
        // Runs after the tag table exists; the first row in a fresh AUTOINCREMENT table gets id 1,
        // the id SharedPreferencesManager falls back to and TagDataSource.getAllUserTagsAsCursor
        // excludes.
        TagDataSource.createAndSaveInitialTag(database); // should return id of 1
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SQLiteDBHelper.class.getName(),
                " Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // A version 1 database gets the tag table in its version 3 form, so only a version 2
        // database needs the hide columns added.
        if (oldVersion < 2) {// upgrade attempt from 1 to 2
            db.execSQL(DATABASE_CREATE_TAG);// create tag table
            db.execSQL(DATABASE_ADD_TAG_TO_CLOCK_PUNCHES);//add tag_id column
            // create and save the initial tag with id=1
            Tag initialTag = TagDataSource.createAndSaveInitialTag(db);
            // update all old records without tag with the initialTag
            ClockPunchDataSource.updateInitialTagForAllCPunches(db,
                    initialTag);
        }
        // Skipped for oldVersion 1: on that path the tag table was just created with these two
        // columns already, and adding them again would fail.
        else if (oldVersion < 3) {// upgrade attempt from 2 to 3
            db.execSQL(DATABASE_ADD_HIDE_FROM_MAIN_TO_TAG); //add hide_from_main column
            db.execSQL(DATABASE_ADD_HIDE_FROM_SEARCH_TO_TAG); //add hide_from_search column
        }
    }

    /**
     * Checks isNull first because getInt cannot return null, so without the check a NULL column
     * would come back as a number such as 0.
     */
    public static Integer readInt(Cursor cursor, int columnIndex) {
        if (!cursor.isNull(columnIndex)) {
            return cursor.getInt(columnIndex);
        }
        return null;
    }

    /**
     * Same check for long columns, so a punch row whose punching_out_time is NULL reads as null
     * rather than as a time value.
     */
    public static Long readLong(Cursor cursor, int columnIndex) {
        if (!cursor.isNull(columnIndex)) {
            return cursor.getLong(columnIndex);
        }
        return null;
    }

}
