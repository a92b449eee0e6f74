/*
 * Checks that opening an old database file upgrades it in place: a version 1 file with punches but
 * no tags, and a version 2 file with tags but no hide columns. Both tests write the file with raw
 * SQL and close it before the first getDB call, so the app's own open performs the upgrade. The
 * results are then read back through the data sources and, for version 1, through the display
 * screen and the export.
 */
package com.client.clockpunch;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.client.clockpunch.Activity.ChoosePeriodActivity;
import com.client.clockpunch.Activity.DisplayPunchingsActivity;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseUpgradeTest extends AppTest {

    /** Writes clockpunch.db as version 1 of the app left it, with two punches in March 2026. */
    private static SQLiteDatabase createVersionOne() {
        // The parent folder may not exist yet in a new test, hence mkdirs.
        File file = PTApplication.getAppContext().getDatabasePath("clockpunch.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This schema has neither a tag table nor a tag_id column; the test expects the upgrade to
        // add both.
        db.execSQL("create table clock_punches(_id INTEGER primary key autoincrement, month_id INTEGER not null, "
                + "punching_in_time INTEGER not null, punching_out_time INTEGER, totatl_shift_minutes INTEGER, "
                + "latitude TEXT, longitude TEXT, remark TEXT)");
        db.execSQL("create table months_summary(_id INTEGER primary key autoincrement, month INTEGER not null, "
                + "year INTEGER not null, total_month_minutes INTEGER not null default 0, "
                + "total_month_shifts INTEGER not null default 0)");
        db.execSQL("create table salary_configuration(_id INTEGER primary key autoincrement, required_hours REAL, hour_rate REAL)");
        // This summary is row 1, the row month_id points to below, and its 720 minutes over 2
        // shifts match the two punches: 480 + 240.
        db.execSQL("insert into months_summary(month, year, total_month_minutes, total_month_shifts) values (3, 2026, 720, 2)");
        db.execSQL("insert into clock_punches(month_id, punching_in_time, punching_out_time, totatl_shift_minutes, remark) values (1, ?, ?, 480, 'old')",
                new Object[]{at(2026, 3, 2, 9, 0), at(2026, 3, 2, 17, 0)});
        db.execSQL("insert into clock_punches(month_id, punching_in_time, punching_out_time, totatl_shift_minutes) values (1, ?, ?, 240)",
                new Object[]{at(2026, 3, 3, 9, 0), at(2026, 3, 3, 13, 0)});
        // setVersion stores SQLite's user_version, the number an opener compares with its own
        // version.
        db.setVersion(1);
        return db;
    }

    @Test
    public void versionOneOpensAtVersionThreeWithItsPunchesOnTagOne() throws Exception {
        // Closed first, so the app opens the file itself and upgrades it.
        createVersionOne().close();

        assertEquals(3, PTApplication.getDB().getVersion());
        Tag initialTag = TagDataSource.getTagById(1);
        assertEquals(PTApplication.getAppContext().getString(R.string.no_tag_title), initialTag.getName());
        // Both hide flags read false on tag 1, so the version 3 columns exist for it.
        assertFalse(initialTag.getHideFromMain() || initialTag.getHideFromSearch());
        List<ClockPunch> punches = ClockPunchDataSource.getAllClockPunches();
        assertEquals(2, punches.size());
        // Version 1 punches had no tag; after the upgrade every one should point at tag 1.
        for (ClockPunch punch : punches) {
            assertEquals(1L, punch.getTagId().longValue());
        }

        Intent all = new Intent(PTApplication.getAppContext(), DisplayPunchingsActivity.class)
                .putExtra(ChoosePeriodActivity.ACTION_MODE, ChoosePeriodActivity.BY_ALL);
        DisplayPunchingsActivity display = start(DisplayPunchingsActivity.class, all).get();
        // One header and one footer row are subtracted, leaving the two punches.
        assertEquals(2, ((ListView) display.findViewById(R.id.punchingsList)).getAdapter().getCount() - 2);
        // 720 minutes show as 12:00.
        assertEquals("12:00", text(display, R.id.totalTimeTV));
        // Only the existence of the exported file is checked.
        String fileName = ActionManager.exportClockPunchesByMonthToExcelFile(3, 2026, null);
        assertTrue(new File(PTApplication.getFilePath(fileName)).exists());
    }

    @Test
    public void versionTwoGetsTheHideColumns() {
        SQLiteDatabase db = createVersionOne();
        db.execSQL("alter table clock_punches add column tag_id INTEGER default null");
        db.execSQL("create table tag(_id INTEGER primary key autoincrement, name TEXT not null, color INTEGER not null)");
        db.execSQL("insert into tag(name, color) values ('No tag', ?), ('Work', ?)",
                new Object[]{PTUtils.TagColor.DEFAULT.getValue(), PTUtils.TagColor.BLUE.getValue()});
        // Both punches use tag 2, Work, so the check below shows the upgrade keeps existing tag
        // ids.
        db.execSQL("update clock_punches set tag_id = 2");
        db.setVersion(2);
        db.close();

        assertEquals(3, PTApplication.getDB().getVersion());
        // Both tags survive the upgrade.
        assertEquals(2, TagDataSource.getAllTags(true, true).size());
        assertEquals(2L, ClockPunchDataSource.getAllClockPunches().get(0).getTagId().longValue());
    }
}
