/*
 * Drives MainActivity through Robolectric: the terms dialog on first start, punching in and out
 * with a chosen tag, the checks in the add-tag dialog, the rate prompt tied to the start counter,
 * the screens the drawer opens, the fallback when the saved tag was deleted, and how worked
 * minutes are rounded. Most tests seed SharedPreferences or the database before launching, because
 * MainActivity reads them as it starts. Each test then checks views, stored rows or month
 * summaries after its clicks.
 */
package com.client.clockpunch;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.clockpunch.Activity.ChoosePeriodActivity;
import com.client.clockpunch.Activity.EditSinglePunchingActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.client.clockpunch.Activity.ManageTagsActivity;
import com.client.clockpunch.Activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    @Test
    public void termsOfUseMustBeTickedAndAcceptedOnce() {
        // Nothing has been accepted yet, so the latest dialog is the terms dialog.
        MainActivity first = launchMain().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // Exit finishes the activity without saving acceptance.
        terms.findViewById(R.id.exit).performClick();
        assertTrue(first.isFinishing());
        assertFalse(SharedPreferencesManager.getTermsOfUseAcceptedStatus());

        // A second start shows the dialog again, since no acceptance was stored.
        launchMain();
        terms = ShadowDialog.getLatestDialog();
        Button ok = terms.findViewById(R.id.ok);
        CheckBox accept = terms.findViewById(R.id.acceptTOU);
        // OK follows the checkbox both ways, so unticking disables it again.
        assertFalse(ok.isEnabled());
        accept.setChecked(true);
        assertTrue(ok.isEnabled());
        accept.setChecked(false);
        assertFalse(ok.isEnabled());
        accept.setChecked(true);
        ok.performClick();
        assertFalse(terms.isShowing());
        assertTrue(SharedPreferencesManager.getTermsOfUseAcceptedStatus());

        // Counting shown dialogs before and after a third start proves that no new terms dialog
        // appears once the terms are accepted.
        int shown = ShadowDialog.getShownDialogs().size();
        launchMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void punchInAndOutWithTheChosenTag() {
        // The tag is saved before launch so the spinner lists it; position 1 is expected to be
        // Work, which the open punch's tag id confirms.
        Tag work = saveTag("Work", PTUtils.TagColor.GREEN);
        SharedPreferencesManager.saveTermsOfUseAccepted();
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        Spinner tags = main.findViewById(R.id.chooseTagASP);
        tags.setSelection(1);
        ShadowLooper.idleMainLooper();
        Button clock = main.findViewById(R.id.clockInOutB);

        clock.performClick();
        // The open punch is the one without an out time, and its tag comes from the spinner.
        ClockPunch open = ClockPunchDataSource.getLastPartialClockPunch();
        assertEquals(work.getId(), open.getTagId().longValue());
        assertEquals(main.getString(R.string.clock_out), clock.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.timerTV).getVisibility());
        TextView lastClockIn = main.findViewById(R.id.lastClockInTV);
        assertEquals(ClockTimeUtils.convertMillisToTimeString(open.getPunchingInTime()), lastClockIn.getText().toString());

        // Pausing and resuming must keep the clock-out state and the last clock-in time.
        controller.pause().resume();
        assertEquals(main.getString(R.string.clock_out), clock.getText().toString());
        assertEquals(View.VISIBLE, lastClockIn.getVisibility());

        // The shift started 90 minutes ago.
        PTApplication.getDB().execSQL("UPDATE clock_punches SET punching_in_time = punching_in_time - 5400000");
        // Clock-out works from the moved in time to now, so it records 90 minutes, and the current
        // month's summary gains 90 minutes and one shift.
        clock.performClick();
        assertNull(ClockPunchDataSource.getLastPartialClockPunch());
        ClockPunch closed = ClockPunchDataSource.getClockPunchById(open.getId());
        assertEquals(90L, closed.getTotalDayMinutes().longValue());
        assertEquals(main.getString(R.string.clock_in), clock.getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.timerTV).getVisibility());
        Calendar now = Calendar.getInstance();
        // Calendar's month is 0-based and the summary lookup is 1-based, hence + 1.
        MonthSummary month = MonthSummaryDataSource.getMonthSummaryByDate(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
        assertEquals(90L, month.getTotalMonthMinutes());
        assertEquals(1L, month.getTotalMonthShifts());

        // Punching in again leaves a running timer for the teardown below to stop.
        clock.performClick();
        // mTimer is private, so reflection is used to read it before the activity is destroyed.
        final Timer timer = ReflectionHelpers.getField(main, "mTimer");
        controller.pause().stop().destroy();
        // java.util.Timer throws IllegalStateException on schedule once cancelled, so this proves
        // that destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void addTagRefusesBadNamesAndSavesAGoodOne() {
        MainActivity main = startMain();
        main.findViewById(R.id.addTagAB).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.tagNameET);
        TextView error = dialog.findViewById(R.id.tagNameErrorTV);
        Button add = dialog.findViewById(R.id.addTagB);

        // An empty name only turns the hint red and keeps the dialog open.
        add.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(Color.RED, name.getCurrentHintTextColor());
        // Each refusal has its own message: a punctuation mark, a name equal to the no-tag title,
        // and a name of 21 characters.
        String[][] refusals = {
                {"Work!", main.getString(R.string.add_tag_not_valid_error)},
                {main.getString(R.string.no_tag_title), main.getString(R.string.add_tag_exist_error)},
                {"abcdefghijklmnopqrstu", main.getString(R.string.add_tag_len_error)}};
        for (String[] refusal : refusals) {
            name.setText(refusal[0]);
            add.performClick();
            assertTrue(dialog.isShowing());
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(refusal[1], error.getText().toString());
        }

        // Spaces and digits pass the checks.
        name.setText("Night shift 2");
        GridView colors = dialog.findViewById(R.id.chooseColorsGV);
        // Colour cells are found by the enum's ordinal, so the grid must list colours in TagColor
        // order.
        colors.getChildAt(PTUtils.TagColor.BLUE.ordinal()).findViewById(R.id.tagColorB).performClick();
        add.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        Spinner tags = main.findViewById(R.id.chooseTagASP);
        // The new tag is expected first in the spinner, selected there, and saved as the current
        // tag.
        Tag first = (Tag) tags.getItemAtPosition(0);
        assertEquals("Night shift 2", first.getName());
        assertEquals(PTUtils.TagColor.BLUE, TagDataSource.getTagById(first.getId()).getColor());
        assertEquals(first, tags.getSelectedItem());
        assertEquals(first.getId(), SharedPreferencesManager.getCurrentTagId().longValue());
    }

    @Test
    public void rateFromTheDrawerAndFromThePromptOnTheEighthStart() {
        MainActivity main = startMain();
        // ACTION_VIEW with a market URI built from the package name.
        Intent rate = pickDrawerItem(main, R.id.nav_rate_on_google);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.client.clockpunch"), rate.getData());

        // A count of 7 makes the next start the eighth, which shows the rate prompt.
        SharedPreferencesManager.saveAppUseCounter(7);
        main = launchMain().get();
        // The prompt's rate button sends the same URI as the drawer item.
        ShadowDialog.getLatestDialog().findViewById(R.id.rateB).performClick();
        assertEquals(rate.getData(), shadowOf(main).getNextStartedActivity().getData());

        SharedPreferencesManager.saveAppUseCounter(7);
        launchMain();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.closeB).performClick();
        assertFalse(prompt.isShowing());
        // Close leaves the count at 8; Later, below, resets it to 0.
        assertEquals(8, SharedPreferencesManager.getAppUseCounter());

        SharedPreferencesManager.saveAppUseCounter(7);
        launchMain();
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.laterB).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(0, SharedPreferencesManager.getAppUseCounter());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = startMain();
        // Viewing and sharing both open ChoosePeriodActivity and differ only in the
        // ACTIVITY_TARGET extra, 1 or 2.
        Intent view = pickDrawerItem(main, R.id.nav_view_punches);
        assertEquals(ChoosePeriodActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("ACTIVITY_TARGET", 0));
        Intent share = pickDrawerItem(main, R.id.nav_share);
        assertEquals(ChoosePeriodActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("ACTIVITY_TARGET", 0));
        Intent addShift = pickDrawerItem(main, R.id.nav_add_shift);
        assertEquals(EditSinglePunchingActivity.class.getName(), addShift.getComponent().getClassName());
        // Add shift tags its intent with origin 2.
        assertEquals(2, addShift.getIntExtra(ActivityOriginEnum.ACTIVITY_ORIGIN, 0));
        assertEquals(ManageTagsActivity.class.getName(), pickDrawerItem(main, R.id.nav_manage_tags).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), pickDrawerItem(main, R.id.nav_settings).getComponent().getClassName());
    }

    @Test
    public void mainScreenFallsBackToTheLowestTagWhenTheCurrentOneIsGone() {
        Tag work = saveTag("Work", PTUtils.TagColor.RED);
        Tag gone = saveTag("Gone", PTUtils.TagColor.PINK);
        // The current tag now points to a deleted row, so on start the spinner selects tag 1 and
        // the preference is rewritten to 1.
        SharedPreferencesManager.saveCurrentTagId(gone.getId());
        TagDataSource.deleteTagByTagId(gone.getId());
        SharedPreferencesManager.saveTermsOfUseAccepted();

        MainActivity main = launchMain().get();
        Spinner tags = main.findViewById(R.id.chooseTagASP);
        // Only the no-tag entry and Work are listed; Gone is not.
        assertEquals(2, tags.getCount());
        assertEquals(1L, ((Tag) tags.getSelectedItem()).getId());
        assertEquals(1L, SharedPreferencesManager.getCurrentTagId().longValue());
    }

    @Test
    public void workMinutesTruncateButAShortSpanOverAMinuteBoundaryCountsOne() {
        // set() leaves the milliseconds from now, so start is 10:00:50 plus a few milliseconds.
        // Twenty seconds crosses 10:01 and counts 1; 35 seconds inside 10:00 counts 0; 119 seconds
        // counts 1, so longer spans are truncated, not counted by boundaries; 510 minutes counts
        // 510.
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.MARCH, 2, 10, 0, 50);
        long start = cal.getTimeInMillis();
        assertEquals(1L, ClockTimeUtils.calculateTotalWorkMinutes(start, start + 20000));
        assertEquals(0L, ClockTimeUtils.calculateTotalWorkMinutes(start - 45000, start - 10000));
        assertEquals(1L, ClockTimeUtils.calculateTotalWorkMinutes(start, start + 119000));
        assertEquals(510L, ClockTimeUtils.calculateTotalWorkMinutes(start, start + 510 * 60000));
    }
}
