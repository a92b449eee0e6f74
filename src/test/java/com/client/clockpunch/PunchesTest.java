/*
 * Walks the punch screens end to end on the data from startWithPunches: choosing a period, listing
 * punches between a header and a footer row, opening a row in the editor, editing, deleting and
 * adding shifts, and checking that month summaries follow each change. The helpers chain screens
 * as the app does, taking the intent the previous activity queued and starting the next activity
 * with it. The display activity is paused while the editor is in front and resumed afterwards, so
 * its reloaded total can be checked. Two tests call ActionManager and ClockTimeUtils directly, to
 * check summary arithmetic and date parsing.
 */
package com.client.clockpunch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.clockpunch.Activity.ChoosePeriodActivity;
import com.client.clockpunch.Activity.DisplayPunchingsActivity;
import com.client.clockpunch.Activity.EditSinglePunchingActivity;
import com.client.clockpunch.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PunchesTest extends AppTest {

    /**
     * Started with the drawer's view-punches intent, so it runs with ACTIVITY_TARGET 1.
     */
    private static ChoosePeriodActivity choosePeriod(MainActivity main) {
        return start(ChoosePeriodActivity.class, pickDrawerItem(main, R.id.nav_view_punches)).get();
    }

    private static ActivityController<DisplayPunchingsActivity> show(ChoosePeriodActivity choose) {
        // Takes the intent that the last OK or All queued; each call consumes one, so the same
        // choose screen can run several queries in turn.
        Intent display = shadowOf(choose).getNextStartedActivity();
        return start(DisplayPunchingsActivity.class, display);
    }

    private static ActivityController<EditSinglePunchingActivity> openRow(DisplayPunchingsActivity display, int row) {
        ListView list = display.findViewById(R.id.punchingsList);
        // The header row shifts every position, so row 0 is the first punch.
        int position = row + list.getHeaderViewsCount();
        // performItemClick needs a row view, and getView builds one for the position without
        // attaching it to the list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent edit = shadowOf(display).getNextStartedActivity();
        // Resolved through the package manager, so the intent must reach the editor by way of the
        // manifest.
        assertEquals(EditSinglePunchingActivity.class.getName(), PTApplication.getAppContext().getPackageManager()
                .resolveActivity(edit, 0).activityInfo.name);
        return start(EditSinglePunchingActivity.class, edit);
    }

    @Test
    public void viewPunchesByMonthDatesAndAllWithATagFilter() {
        MainActivity main = startWithPunches();
        ChoosePeriodActivity choose = choosePeriod(main);
        assertEquals(choose.getString(R.string.show), text(choose, R.id.okB));
        // Month position 2 is expected to be March and year position 25 to be 2026, as the 16:00
        // total below shows.
        choose.findViewById(R.id.byMonthB).performClick();
        ((Spinner) choose.findViewById(R.id.chooseMonthSP)).setSelection(2);
        ((Spinner) choose.findViewById(R.id.chooseYearSP)).setSelection(25);
        choose.findViewById(R.id.okB).performClick();
        DisplayPunchingsActivity display = show(choose).get();
        ListView list = display.findViewById(R.id.punchingsList);
        // One header and one footer row, so an adapter count of 4 holds two punches.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(4, list.getAdapter().getCount());
        // The two 480-minute March shifts make 960 minutes, shown as 16:00.
        assertEquals("16:00", text(display, R.id.totalTimeTV));
        // Position 2 is the second punch after the header, the night shift, shown with its out
        // date and time on the next day.
        View night = list.getAdapter().getView(2, null, list);
        assertEquals("21/03/2026", ((TextView) night.findViewById(R.id.punchingDate2TV)).getText().toString());
        assertEquals("06:00", ((TextView) night.findViewById(R.id.punchingOutTime2TV)).getText().toString());

        ((Spinner) choose.findViewById(R.id.chooseTagCSP)).setSelection(1);
        // Tag position 1 keeps only Work, leaving the 480-minute day shift, 08:00.
        choose.findViewById(R.id.okB).performClick();
        display = show(choose).get();
        assertEquals("08:00", text(display, R.id.totalTimeTV));

        // Tag position 0 is expected to cover every tag, since the April list then holds both
        // Work's shift and the tag-1 open punch.
        choose.findViewById(R.id.byDatesB).performClick();
        ((Spinner) choose.findViewById(R.id.chooseTagCSP)).setSelection(0);
        pickDate(choose.findViewById(R.id.fromDateET), 2026, 4, 1);
        pickDate(choose.findViewById(R.id.toDateET), 2026, 4, 30);
        assertEquals("01/04/2026", text(choose, R.id.fromDateET));
        choose.findViewById(R.id.okB).performClick();
        display = show(choose).get();
        // Two April rows: the 240-minute Work shift and the open punch, which adds nothing to the
        // 04:00 total.
        assertEquals(2, ((ListView) display.findViewById(R.id.punchingsList)).getAdapter().getCount() - 2);
        assertEquals("04:00", text(display, R.id.totalTimeTV));

        // The All button queues the display intent without OK being pressed, and the list holds
        // all four punches, the open one included.
        choose.findViewById(R.id.allB).performClick();
        display = show(choose).get();
        assertEquals(4, ((ListView) display.findViewById(R.id.punchingsList)).getAdapter().getCount() - 2);

        // Position 4 is May 2026, which has no punches, so the empty label replaces the list.
        choose.findViewById(R.id.byMonthB).performClick();
        ((Spinner) choose.findViewById(R.id.chooseMonthSP)).setSelection(4);
        choose.findViewById(R.id.okB).performClick();
        display = show(choose).get();
        assertEquals(View.VISIBLE, display.findViewById(R.id.noClockPunchesLabel).getVisibility());
        assertEquals(View.INVISIBLE, display.findViewById(R.id.punchingsList).getVisibility());
    }

    @Test
    public void editAPunchFromTheListThenDeleteAnother() {
        MainActivity main = startWithPunches();
        ChoosePeriodActivity choose = choosePeriod(main);
        choose.findViewById(R.id.allB).performClick();
        ActivityController<DisplayPunchingsActivity> displayController = show(choose);
        DisplayPunchingsActivity display = displayController.get();

        // Row 0 of the full list is the 10 March day shift.
        ActivityController<EditSinglePunchingActivity> editing = openRow(display, 0);
        EditSinglePunchingActivity editor = editing.get();
        // The display is paused here so that resuming it later matches a return from the editor.
        displayController.pause();
        assertEquals("10/03/2026", text(editor, R.id.editPunchingInDateET));
        assertEquals("09:00", text(editor, R.id.editPunchingInTimeET));
        assertEquals("10/03/2026", text(editor, R.id.editPunchingOutDateET));
        assertEquals("17:00", text(editor, R.id.editPunchingOutTimeET));
        assertEquals("08:00", text(editor, R.id.editTotalShiftTimeET));
        assertEquals("day", text(editor, R.id.editRemarkET));
        assertEquals(workTagId, ((Tag) ((Spinner) editor.findViewById(R.id.editTagSP)).getSelectedItem()).getId());

        // 09:00 to 18:30 is 570 minutes, shown as 09:30.
        pickTime(editor.findViewById(R.id.editPunchingOutTimeET), 18, 30);
        assertEquals("09:30", text(editor, R.id.editTotalShiftTimeET));
        // The screen turns with the time dialog open, after Android dropped the app's process.
        editor.findViewById(R.id.editPunchingInTimeET).performClick();
        ShadowLooper.idleMainLooper();
        // With the shared static listener null, OK in the restored dialog changes nothing, and the
        // editor must keep the 18:30 it had before recreation.
        TimeDialogFragment.sListener = null;
        // recreate destroys and rebuilds the editor, and the dialog fragment comes back from saved
        // state.
        editing.recreate();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor = editing.get();
        assertEquals("18:30", text(editor, R.id.editPunchingOutTimeET));
        // An in time of 19:00 after the 18:30 out time on the same date turns the in time red, and
        // save is refused.
        pickTime(editor.findViewById(R.id.editPunchingInTimeET), 19, 0);
        assertEquals(Color.RED, ((EditText) editor.findViewById(R.id.editPunchingInTimeET)).getCurrentTextColor());
        editor.findViewById(R.id.saveSinglePunchingB).performClick();
        assertFalse(editor.isFinishing());
        // 09:00 makes the span valid again, so save finishes the editor.
        pickTime(editor.findViewById(R.id.editPunchingInTimeET), 9, 0);
        ((EditText) editor.findViewById(R.id.editRemarkET)).setText("long day");
        editor.findViewById(R.id.saveSinglePunchingB).performClick();
        assertTrue(editor.isFinishing());

        ClockPunch edited = ClockPunchDataSource.getClockPunchById(marchDayId);
        assertEquals(at(2026, 3, 10, 18, 30), edited.getPunchingOutTime().longValue());
        assertEquals("long day", edited.getRemark());
        // March now holds 570 + 480 = 1050 minutes.
        assertEquals(1050L, month(3).getTotalMonthMinutes());
        displayController.resume();
        ShadowLooper.idleMainLooper();
        // After resume the display reloads: 570 + 480 + 240 = 1290 minutes, shown as 21:30.
        assertEquals("21:30", text(display, R.id.totalTimeTV));

        // Row 2 is the April Work shift, after the two March shifts.
        editor = openRow(display, 2).get();
        displayController.pause();
        editor.findViewById(R.id.deleteSinglePunchingB).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.delete_cpunch_confirmation_text), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertNull(ClockPunchDataSource.getClockPunchById(aprilId));
        // Deleting April's only finished shift empties its summary, and the open punch was never
        // counted.
        assertEquals(0L, month(4).getTotalMonthMinutes());
        assertEquals(0L, month(4).getTotalMonthShifts());
        displayController.resume();
        ShadowLooper.idleMainLooper();
        // 1290 − 240 = 1050 minutes, shown as 17:30.
        assertEquals("17:30", text(display, R.id.totalTimeTV));
    }

    @Test
    public void addAShiftByHandNeedsAllFourFields() {
        MainActivity main = startWithPunches();
        EditSinglePunchingActivity editor = start(EditSinglePunchingActivity.class,
                pickDrawerItem(main, R.id.nav_add_shift)).get();
        // The editor opened from the drawer has no row behind it, and its delete button is hidden.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.deleteSinglePunchingB).getVisibility());
        // Saving with all four fields empty is refused and turns every field's hint red.
        editor.findViewById(R.id.saveSinglePunchingB).performClick();
        assertFalse(editor.isFinishing());
        for (int id : new int[]{R.id.editPunchingInDateET, R.id.editPunchingInTimeET, R.id.editPunchingOutDateET, R.id.editPunchingOutTimeET}) {
            assertEquals(Color.RED, ((EditText) editor.findViewById(id)).getCurrentHintTextColor());
        }

        // 07:15 to 15:45 on 2 May is 510 minutes.
        pickDate(editor.findViewById(R.id.editPunchingInDateET), 2026, 5, 2);
        pickTime(editor.findViewById(R.id.editPunchingInTimeET), 7, 15);
        pickDate(editor.findViewById(R.id.editPunchingOutDateET), 2026, 5, 2);
        pickTime(editor.findViewById(R.id.editPunchingOutTimeET), 15, 45);
        ((Spinner) editor.findViewById(R.id.editTagSP)).setSelection(1);
        ((EditText) editor.findViewById(R.id.editRemarkET)).setText("by hand");
        editor.findViewById(R.id.saveSinglePunchingB).performClick();

        assertTrue(editor.isFinishing());
        ClockPunch added = ClockPunchDataSource.getLastInsertedClockPunch();
        assertEquals(workTagId, added.getTagId().longValue());
        assertEquals("by hand", added.getRemark());
        assertEquals(510L, added.getTotalDayMinutes().longValue());
        // Compared after dividing by 60000, so only the minute has to match.
        assertEquals(at(2026, 5, 2, 7, 15) / 60000, added.getPunchingInTime() / 60000);
        assertEquals(510L, month(5).getTotalMonthMinutes());
        assertEquals(1L, month(5).getTotalMonthShifts());
    }

    @Test
    public void monthSummariesFollowUpdatesMovesAndDeletes() {
        startWithPunches();
        ClockPunch punch = ClockPunchDataSource.getClockPunchById(marchDayId);
        // With the dates unchanged, 500 replaces the punch's 480 in March: 960 − 480 + 500 = 980,
        // and the shift count stays 2.
        punch.setTotalDayMinutes(500L);
        ActionManager.updateClockPunch(punch);
        assertEquals(980L, month(3).getTotalMonthMinutes());
        assertEquals(2L, month(3).getTotalMonthShifts());

        // Moving the punch to 10 April takes its 500 minutes and one shift out of March, leaving
        // 480, and adds them to April: 240 + 500 = 740 over two shifts.
        punch.setPunchingInTime(at(2026, 4, 10, 9, 0));
        punch.setPunchingOutTime(at(2026, 4, 10, 17, 20));
        ActionManager.updateClockPunch(punch);
        assertEquals(480L, month(3).getTotalMonthMinutes());
        assertEquals(1L, month(3).getTotalMonthShifts());
        assertEquals(740L, month(4).getTotalMonthMinutes());
        assertEquals(2L, month(4).getTotalMonthShifts());

        // Deleting the punch removes its 500 minutes and one shift from April.
        ActionManager.deleteClockPunch(punch);
        assertEquals(240L, month(4).getTotalMonthMinutes());
        assertEquals(1L, month(4).getTotalMonthShifts());

        // The open punch can be moved and deleted while April's totals stay at 240 minutes and one
        // shift.
        ClockPunch open = ClockPunchDataSource.getLastPartialClockPunch();
        open.setPunchingInTime(at(2026, 4, 7, 9, 0));
        ActionManager.updateClockPunch(open);
        assertEquals(at(2026, 4, 7, 9, 0), ClockPunchDataSource.getClockPunchById(open.getId()).getPunchingInTime());
        ActionManager.deleteClockPunch(open);
        assertNull(ClockPunchDataSource.getClockPunchById(open.getId()));
        assertEquals(240L, month(4).getTotalMonthMinutes());
        assertEquals(1L, month(4).getTotalMonthShifts());
    }

    @Test
    public void datesParseInTheChosenFormat() {
        startMain();
        // The default format reads 10/03/2026 as 10 March; after setDateFormat(true) it reads as 3
        // October.
        assertEquals(at(2026, 3, 10, 9, 5), ClockTimeUtils.convertStringToDateTime("10/03/2026", "09:05").getTime());
        AppSettings.getInstance().setDateFormat(true);
        assertEquals(at(2026, 10, 3, 9, 5), ClockTimeUtils.convertStringToDateTime("10/03/2026", "09:05").getTime());
    }

    @Test
    public void choosePeriodMarksEmptyAndReversedDates() {
        MainActivity main = startMain();
        ChoosePeriodActivity choose = choosePeriod(main);
        choose.findViewById(R.id.byDatesB).performClick();
        // OK with both dates empty starts nothing and turns both hints red.
        choose.findViewById(R.id.okB).performClick();
        assertNull(shadowOf(choose).getNextStartedActivity());
        EditText from = choose.findViewById(R.id.fromDateET);
        EditText to = choose.findViewById(R.id.toDateET);
        assertEquals(Color.RED, from.getCurrentHintTextColor());
        assertEquals(Color.RED, to.getCurrentHintTextColor());

        // A from date after the to date turns both red, and OK is refused.
        pickDate(from, 2026, 4, 10);
        pickDate(to, 2026, 4, 9);
        assertEquals(Color.RED, from.getCurrentTextColor());
        assertEquals(Color.RED, to.getCurrentTextColor());
        choose.findViewById(R.id.okB).performClick();
        assertNull(shadowOf(choose).getNextStartedActivity());

        pickDate(to, 2026, 4, 10);
        // Equal dates are accepted, and the text goes back to black.
        assertEquals(Color.BLACK, from.getCurrentTextColor());
        choose.findViewById(R.id.okB).performClick();
        Intent display = shadowOf(choose).getNextStartedActivity();
        // The range runs from the start of the from day to the last millisecond of the to day:
        // 23:59 plus 59999 ms is 23:59:59.999.
        assertEquals(at(2026, 4, 10, 0, 0), display.getLongExtra(ChoosePeriodActivity.FROM_DATE_MILLIS, 0));
        assertEquals(at(2026, 4, 10, 23, 59) + 59999, display.getLongExtra(ChoosePeriodActivity.TO_DATE_MILLIS, 0));
    }
}
