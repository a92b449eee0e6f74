/*
 * Drives the app's share, settings and feedback screens under Robolectric and checks what they
 * hand to other apps. The sharing tests pick a period, click the button, then take the chooser
 * intent from the shadow activity. sharedSheet checks the mail extras and the file provider link,
 * then reads the written .xls back with jxl so that row can compare its cells. AppTest's
 * startWithPunches supplies the punches that every expected row and total comes from.
 */
package com.client.clockpunch;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.client.clockpunch.Activity.ChoosePeriodActivity;
import com.client.clockpunch.Activity.DisplayPunchingsActivity;
import com.client.clockpunch.Activity.EditSinglePunchingActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.client.clockpunch.Activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareSettingsFeedbackTest extends AppTest {

    /**
     * Picks the share drawer item and starts the intent it returns, so the period screen opens in
     * share mode.
     */
    private static ChoosePeriodActivity chooseToShare(MainActivity main) {
        return start(ChoosePeriodActivity.class, pickDrawerItem(main, R.id.nav_share)).get();
    }

    /**
     * Switches to month mode before setting the spinners; the month spinner is zero-based, so
     * month 3 selects index 2. The year spinner always gets the same index, so only the month
     * differs between callers.
     */
    private static void chooseMonth(ChoosePeriodActivity choose, int month) {
        choose.findViewById(R.id.byMonthB).performClick();
        ((Spinner) choose.findViewById(R.id.chooseMonthSP)).setSelection(month - 1);
        ((Spinner) choose.findViewById(R.id.chooseYearSP)).setSelection(25);
    }

    /** Checks the chooser's mail and returns the .xls it shares, read back with jxl. */
    private static Sheet sharedSheet(Intent chooser, String period) throws Exception {
        // The share goes through a chooser wrapping an ACTION_SEND, so the real mail intent is
        // read from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Clock Punches - " + period, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(period));
        // The attachment must be a content URI from the app's file provider, and its last segment
        // must be the subject plus ".xls".
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.client.clockpunch.fileprovider", uri.getAuthority());
        String fileName = "Clock Punches - " + period + ".xls";
        assertEquals(fileName, uri.getLastPathSegment());
        // Resolves the same file name to the app's local path, so the sheet read is the file the
        // share produced; a missing file makes jxl throw.
        return Workbook.getWorkbook(new File(PTApplication.getFilePath(fileName))).getSheet(0);
    }

    /**
     * Reads the six columns the header row defines; jxl returns "" for an empty cell, which the
     * expected arrays rely on.
     */
    private static String[] row(Sheet sheet, int row) {
        String[] cells = new String[6];
        for (int column = 0; column < 6; column++) {
            cells[column] = sheet.getCell(column, row).getContents();
        }
        return cells;
    }

    @Test
    public void shareAMonthOrDatesAsASpreadsheet() throws Exception {
        MainActivity main = startWithPunches();
        ChoosePeriodActivity choose = chooseToShare(main);
        assertEquals(choose.getString(R.string.share), ((TextView) choose.findViewById(R.id.okB)).getText().toString());
        chooseMonth(choose, 3);
        choose.findViewById(R.id.okB).performClick();
        Sheet sheet = sharedSheet(shadowOf(choose).getNextStartedActivity(), "3.2026");
        // Row 0 is the header, and data rows follow in date order.
        assertArrayEquals(new String[]{"Date", "In", "Out", "Tag", "Remark", "Total"}, row(sheet, 0));
        assertArrayEquals(new String[]{"10/03/2026", "09:00", "17:00", "Work", "day", "08:00"}, row(sheet, 1));
        // A shift that crosses midnight fills two rows: the in time on the first day, and the out
        // time, remark and total on the next. Here 22:00 to 06:00 gives 08:00.
        assertArrayEquals(new String[]{"20/03/2026", "22:00", "", "", "", ""}, row(sheet, 2));
        assertArrayEquals(new String[]{"21/03/2026", "", "06:00", "", "night", "08:00"}, row(sheet, 3));
        // The row after the data holds only the total in the last column: 08:00 + 08:00 = 16:00.
        assertEquals("16:00", sheet.getCell(5, 4).getContents());

        // The same screen is reused for a date range; a range gives a dotted from-to label instead
        // of month.year.
        choose.findViewById(R.id.byDatesB).performClick();
        pickDate(choose.findViewById(R.id.fromDateET), 2026, 4, 1);
        pickDate(choose.findViewById(R.id.toDateET), 2026, 4, 30);
        ((Spinner) choose.findViewById(R.id.chooseTagCSP)).setSelection(1);
        // With tag index 1 selected, only the Work punch is kept, so the total row equals its
        // 04:00. Compare the unfiltered month sheet below, which has two data rows.
        choose.findViewById(R.id.okB).performClick();
        sheet = sharedSheet(shadowOf(choose).getNextStartedActivity(), "01.04.2026 - 30.04.2026");
        assertArrayEquals(new String[]{"05/04/2026", "08:00", "12:00", "Work", "", "04:00"}, row(sheet, 1));
        assertEquals("04:00", sheet.getCell(5, 2).getContents());
    }

    @Test
    public void aMonthWithoutPunchesSaysSoAndTheListMenuSharesTheShownMonthOrAll() throws Exception {
        MainActivity main = startWithPunches();
        ChoosePeriodActivity choose = chooseToShare(main);
        chooseMonth(choose, 5);
        // Month 5 has no punches, so no share starts and an alert carries the error instead.
        choose.findViewById(R.id.okB).performClick();
        assertEquals(choose.getString(R.string.month_without_punches_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Starts the list screen directly with the extras the period screen would send. With
        // TAG_ID -1, both punches of month 4 appear: the open shift is row 2 and the total row is
        // row 3.
        Intent show = new Intent(choose, DisplayPunchingsActivity.class)
                .putExtra(ChoosePeriodActivity.ACTION_MODE, ChoosePeriodActivity.BY_MONTH)
                .putExtra(ChoosePeriodActivity.MONTH, 4).putExtra(ChoosePeriodActivity.YEAR, 2026)
                .putExtra(ChoosePeriodActivity.TAG_ID, -1L);
        DisplayPunchingsActivity display = start(DisplayPunchingsActivity.class, show).get();
        shadowOf(display).clickMenuItem(R.id.menu_share_as_excel);
        Sheet sheet = sharedSheet(shadowOf(display).getNextStartedActivity(), "4.2026");
        assertEquals("06/04/2026", sheet.getCell(0, 2).getContents());
        assertEquals("04:00", sheet.getCell(5, 3).getContents());

        shadowOf(display).clickMenuItem(R.id.menu_add_shift_manually);
        Intent addShift = shadowOf(display).getNextStartedActivity();
        assertEquals(EditSinglePunchingActivity.class.getName(), addShift.getComponent().getClassName());
        // Adding a shift from the list passes origin 2. The default of 0 makes a missing extra
        // fail this check.
        assertEquals(2, addShift.getIntExtra(ActivityOriginEnum.ACTIVITY_ORIGIN, 0));

        display = start(DisplayPunchingsActivity.class, new Intent(choose, DisplayPunchingsActivity.class)
                .putExtra(ChoosePeriodActivity.ACTION_MODE, ChoosePeriodActivity.BY_ALL)).get();
        shadowOf(display).clickMenuItem(R.id.menu_share_as_excel);
        // BY_ALL labels the period "All". Rows 1 to 5 hold every punch, and row 6 sums them: 8 + 8
        // + 4 = 20:00.
        sheet = sharedSheet(shadowOf(display).getNextStartedActivity(), "All");
        assertArrayEquals(new String[]{"10/03/2026", "09:00", "17:00", "Work", "day", "08:00"}, row(sheet, 1));
        assertArrayEquals(new String[]{"06/04/2026", "09:00", "", "", "", ""}, row(sheet, 5));
        assertEquals("20:00", sheet.getCell(5, 6).getContents());
    }

    @Test
    public void aFailedExportFallsBackToTheHtmlMail() {
        MainActivity main = startWithPunches();
        // A directory created at the spreadsheet's path makes the export fail, which drives the
        // fallback.
        new File(PTApplication.getFilePath("Clock Punches - 3.2026.xls")).mkdirs();
        ChoosePeriodActivity choose = chooseToShare(main);
        chooseMonth(choose, 3);
        choose.findViewById(R.id.okB).performClick();
        // The fallback mail is a plain ACTION_SEND, not wrapped in a chooser, with the punches and
        // total written into an HTML body.
        Intent mail = shadowOf(choose).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertEquals("Clock Punches - 3.2026", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("3.2026") && body.contains("21/03/2026") && body.contains("Total hours: 16:00"));
    }

    @Test
    public void settingsSwitchToMonthFirstDatesAndTheTwelveHourClock() throws Exception {
        MainActivity main = startWithPunches();
        SettingsActivity settings = start(SettingsActivity.class, pickDrawerItem(main, R.id.nav_settings)).get();
        Switch mdy = settings.findViewById(R.id.useMDYDateFormatSW);
        Switch clock12 = settings.findViewById(R.id.use12HourClockSW);
        // Both switches start off.
        assertTrue(!mdy.isChecked() && !clock12.isChecked());
        // No save button is clicked, so the preferences checked next must be written as soon as a
        // switch changes.
        mdy.setChecked(true);
        clock12.setChecked(true);
        assertEquals(PTUtils.DateFormat.MDY.getValue(), SharedPreferencesManager.getDateFormatSetting());
        assertEquals(PTUtils.TimeFormat.CLOCK_12_HOUR.getValue(), SharedPreferencesManager.getTimeFormatSetting());
        // A fresh SettingsActivity must read the stored choice back into its switch.
        settings = start(SettingsActivity.class, new Intent(main, SettingsActivity.class)).get();
        assertTrue(((Switch) settings.findViewById(R.id.useMDYDateFormatSW)).isChecked());

        Intent all = new Intent(main, DisplayPunchingsActivity.class)
                .putExtra(ChoosePeriodActivity.ACTION_MODE, ChoosePeriodActivity.BY_ALL);
        DisplayPunchingsActivity display = start(DisplayPunchingsActivity.class, all).get();
        ListView list = display.findViewById(R.id.punchingsList);
        // Opening a shift from the list shows the editor in the new formats. The out time 17:00
        // reads as "05:00 PM", but the total keeps its hour:minute form.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        EditSinglePunchingActivity editor = start(EditSinglePunchingActivity.class,
                shadowOf(display).getNextStartedActivity()).get();
        assertEquals("03/10/2026", text(editor, R.id.editPunchingInDateET));
        assertEquals("05:00 PM", text(editor, R.id.editPunchingOutTimeET));
        assertEquals("08:00", text(editor, R.id.editTotalShiftTimeET));

        ChoosePeriodActivity choose = chooseToShare(main);
        chooseMonth(choose, 3);
        choose.findViewById(R.id.okB).performClick();
        Sheet sheet = sharedSheet(shadowOf(choose).getNextStartedActivity(), "3.2026");
        // The export follows the same settings: month-first dates and AM/PM times in the cells.
        assertArrayEquals(new String[]{"03/21/2026", "", "06:00 AM", "", "night", "08:00"}, row(sheet, 3));
    }

    @Test
    public void sendFeedbackMailsTheAppVersionAndDevice() {
        MainActivity main = startMain();
        Intent mail = pickDrawerItem(main, R.id.nav_send_feedback);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.my_feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Build.MODEL and Build.VERSION.RELEASE come from Robolectric's simulated device, so the
        // expected text is built from the same fields.
        assertTrue(body, body.contains("Clock Punch 1.0") && body.contains(Build.MODEL + " runs on OS: " + Build.VERSION.RELEASE));
    }
}
