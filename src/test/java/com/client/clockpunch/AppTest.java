/*
 * Shared Robolectric base for the app's screen tests: it resets the date and time formats before
 * every test, and closes the database and empties FileProvider's cache after it. The start helpers
 * build an activity through ActivityController and then drain the main looper, so work posted
 * during startup has run before any assertion. Other helpers save tags and finished punches
 * straight through the data layer, and drive a date or time field by clicking it, changing the
 * latest dialog and pressing its positive button. startWithPunches builds shared data that
 * subclasses read back through workTagId, marchDayId and aprilId.
 */
package com.client.clockpunch;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.client.clockpunch.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each runs in a new PTApplication, created from the manifest, and
 * starts screens as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * False keeps the day-first date form: PunchesTest shows that after setDateFormat(true),
     * 10/03/2026 parses as 3 October.
     */
    @Before
    public void useDefaultFormats() {
        // The settings singleton outlives each test's application.
        AppSettings.getInstance().setDateFormat(false);
        AppSettings.getInstance().setTimeFormat(false);
    }

    @After
    public void closeDatabase() {
        // As an @After method this runs after every test, including one that failed.
        PTApplication.closeDB();
        // FileProvider keeps the first test's cache folder for the process; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Starts the launcher activity from the package manager's launch intent. */
    protected static ActivityController<MainActivity> launchMain() {
        // getLaunchIntentForPackage builds the intent from the manifest's launcher entry, so the
        // test starts the app through that same entry.
        Intent launch = PTApplication.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(PTApplication.getAppContext().getPackageName());
        return start(MainActivity.class, launch);
    }

    /** Starts MainActivity after the terms were accepted on an earlier start. */
    protected static MainActivity startMain() {
        // The acceptance is saved before launching so the terms dialog is skipped;
        // termsOfUseMustBeTickedAndAcceptedOnce covers the other path.
        SharedPreferencesManager.saveTermsOfUseAccepted();
        return launchMain().get();
    }

    /** Picks a drawer item and returns the Intent it started. */
    protected static Intent pickDrawerItem(MainActivity main, int itemId) {
        NavigationView navView = main.findViewById(R.id.navView);
        main.onNavigationItemSelected(navView.getMenu().findItem(itemId));
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // what this pick started, or null if it started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts an activity with the Intent that opens it. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible; idling the looper
        // then runs whatever those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    protected static Tag saveTag(String name, PTUtils.TagColor color) {
        Tag tag = new Tag();
        tag.setName(name);
        tag.setColor(color);
        return TagDataSource.saveTag(tag);
    }

    /**
     * These ids stay zero until startWithPunches fills them.
     */
    protected long workTagId;
    protected long marchDayId;
    protected long aprilId;

    /**
     * clear() zeroes seconds and milliseconds and the month is 1-based here, so at(2026, 3, 10, 9,
     * 0) is 10 March 2026 09:00 local time.
     */
    protected static long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTimeInMillis();
    }

    protected static long savePunch(long in, long out, long tagId, String remark) {
        ClockPunch punch = new ClockPunch();
        punch.setPunchingInTime(in);
        punch.setPunchingOutTime(out);
        // Whole minutes by integer division: 8 hours is 28800000 ms, giving 480.
        punch.setTotalDayMinutes((out - in) / 60000);
        punch.setTagId(tagId);
        punch.setRemark(remark);
        ActionManager.addNewClockPunch(punch);
        // The highest id is taken as the new row's id, which holds only while nothing else inserts
        // a punch between the add and this query.
        return DatabaseUtils.longForQuery(PTApplication.getDB(), "SELECT max(_id) FROM clock_punches", null);
    }

    /** Punches in March and April 2026 on two tags, a night shift and an open punch. */
    protected MainActivity startWithPunches() {
        MainActivity main = startMain();
        workTagId = saveTag("Work", PTUtils.TagColor.GREEN).getId();
        // March gets two 480-minute shifts, one per tag, and the second runs past midnight into 21
        // March; April gets one 240-minute Work shift. Tag 1 is the no-tag entry the database
        // already holds.
        marchDayId = savePunch(at(2026, 3, 10, 9, 0), at(2026, 3, 10, 17, 0), workTagId, "day");
        savePunch(at(2026, 3, 20, 22, 0), at(2026, 3, 21, 6, 0), 1L, "night");
        aprilId = savePunch(at(2026, 4, 5, 8, 0), at(2026, 4, 5, 12, 0), workTagId, null);
        // The open punch goes straight to the data source with April's summary id and has no out
        // time; later tests show April's totals still read 240 minutes and one shift with it
        // present.
        ClockPunchDataSource.savePunchingIn(at(2026, 4, 6, 9, 0),
                MonthSummaryDataSource.getSuitableMonthSummaryId(4, 2026), TagDataSource.getTagById(1), null, null);
        return main;
    }

    protected static MonthSummary month(int month) {
        // The year is fixed at 2026 to match startWithPunches; the month is 1-based.
        return MonthSummaryDataSource.getMonthSummaryByDate(month, 2026);
    }

    /**
     * Month is 1-based like at(), while the dialog takes a 0-based month. The second idle lets the
     * field show the picked date.
     */
    protected static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Same steps as pickDate for a time dialog; the hour runs from 0 to 23.
     */
    protected static void pickTime(View field, int hour, int minute) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity activity, int id) {
        // EditText ids work here because EditText extends TextView; any other view type throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
