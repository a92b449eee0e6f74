/*
 * Shows the clock punches for one period, taken from the launching intent's extras (a month, a
 * date range or all punches), as a list with a header, a footer and the summed shift time.
 * displayList queries the data source into the shared punchingsCursor field. The first build is
 * posted to the UI thread by populatePunchingsList, and later resumes swap a fresh cursor into the
 * same adapter. A row click copies that row's shown text and view tags into a bundle for the
 * single-punching editor. The menu adds a shift by hand or shares the same period as a
 * spreadsheet, and onPause and onResume close and reopen the database around each visit.
 */
package com.client.clockpunch.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.ActivityOriginEnum;
import com.client.clockpunch.ClockPunchDataSource;
import com.client.clockpunch.ClockTimeUtils;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.PunchingsCursorAdapter;
import com.client.clockpunch.R;
import com.client.clockpunch.SQLiteDBHelper;

public class DisplayPunchingsActivity extends AppCompatActivity {

    protected static final String TAG = "Display Punching Activity";
    /**
     * Keys for the bundle sent to the editing screen on a row click; TAG_ID is also read from this
     * screen's own launching intent.
     */
    public final static String PUNCHING_ID = "PUNCHING_ID";
    public final static String PUNCHING_DATE = "PUNCHING_DATE";
    public final static String PUNCHING_IN_TIME = "PUNCHING_IN_TIME";
    public final static String REMARK = "REMARK";
    public final static String PUNCHING_DATE_2 = "PUNCHING_DATE_2";

    public final static String PUNCHING_OUT_TIME_2 = "PUNCHING_OUT_TIME_2";

    public final static String TOTAL_SHIFT_TIME_2 = "TOTAL_SHIFT_TIME_2";
    public final static String TAG_ID = "TAG_ID";
    public final static String PUNCHING_OUT_TIME = "PUNCHING_OUT_TIME";
    public final static String TOTAL_SHIFT_TIME = "TOTAL_SHIFT_TIME";

    /**
     * Null after displayList means no tag filter, because the -1 passed for all tags is turned
     * into null.
     */
    private Long mSelectedTagId;
    private TextView mTotalTimeTV;

    private PunchingsCursorAdapter punchingCAdapter;
    private ListView listView;
    private TextView mTotalTimeLabelTV;
    private TextView mNoClockPunchesLabel;
    /**
     * Stops the first onResume from building the list a second time right after onCreate has
     * started it.
     */
    private boolean firstCreation = true;

    /**
     * Shared by displayList, the total summing and onDestroy; summing leaves it past its last row.
     */
    private Cursor punchingsCursor;

    /**
     * Kept from the extras so sharing uses the same period and tag as the shown list.
     */
    private int mSelectedActionMode;
    private int mSelectedMonth;
    private int mSelectedYear;

    private Long mSelectedFromDateMillis;
    private Long mSelectedToDateMillis;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_punchings);

        mNoClockPunchesLabel = (TextView) findViewById(R.id.noClockPunchesLabel);
        mTotalTimeLabelTV = (TextView) findViewById(R.id.totalTimeLabelTV);
        mTotalTimeTV = (TextView) findViewById(R.id.totalTimeTV);

        listView = (ListView) findViewById(R.id.punchingsList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                Bundle b = new Bundle();
                b.putInt(ActivityOriginEnum.ACTIVITY_ORIGIN, ActivityOriginEnum.DISPLAY_PUNCHINGS_ACT);
                // The punch id and tag id come from the views' tags, not their text;
                // Long.parseLong throws NumberFormatException if a tag's text is not a whole
                // number.
                b.putLong(PUNCHING_ID, Long.parseLong(((TextView) v.findViewById(R.id.punchingIdTV)).getTag().toString()));
                b.putString(PUNCHING_DATE, ((TextView) v.findViewById(R.id.punchingDateTV)).getText().toString());
                b.putString(PUNCHING_IN_TIME, ((TextView) v.findViewById(R.id.punchingInTimeTV)).getText().toString());
                b.putLong(TAG_ID, Long.parseLong(((TextView) v.findViewById(R.id.tagIdTV)).getTag().toString()));
                b.putString(REMARK, ((TextView) v.findViewById(R.id.remarkTV)).getText().toString());

                String punchingOutTime = ((TextView) v.findViewById(R.id.punchingOutTimeTV)).getText().toString();
                String punchingDate2 = ((TextView) v.findViewById(R.id.punchingDate2TV)).getText().toString();

                // A non-empty second date wins: only the *_2 keys are sent, and the plain out time
                // and total are left out. If both are empty, as for a shift with no out punch, no
                // out or total key is sent.
                if (punchingDate2 != null && punchingDate2.length()!=0) {
                    b.putString(PUNCHING_DATE_2, punchingDate2);
                    b.putString(PUNCHING_OUT_TIME_2, ((TextView) v.findViewById(R.id.punchingOutTime2TV)).getText().toString());
                    b.putString(TOTAL_SHIFT_TIME_2, ((TextView) v.findViewById(R.id.totatlShiftTime2TV)).getText().toString());
                } else if (punchingOutTime != null && punchingOutTime.length()!=0) {

                    b.putString(PUNCHING_OUT_TIME, punchingOutTime);
                    b.putString(TOTAL_SHIFT_TIME, ((TextView) v.findViewById(R.id.totatlShiftTimeTV)).getText().toString());
                }

                // Opened by action string, while the menu's manual add opens
                // EditSinglePunchingActivity by class.
                Intent punchingDisplay = new Intent("com.client.clockpunch.EDITSINGLEPUNCHING");
                punchingDisplay.putExtras(b);
                startActivity(punchingDisplay);

            }
        });
        // false builds the list from scratch, adding the header and footer views.
        displayList(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.display_punchings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true is returned for every item, including ids not handled below.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case R.id.menu_add_shift_manually:
                Intent todayPunchingDisplay = new Intent(this, EditSinglePunchingActivity.class);
                Bundle b = new Bundle();
                // The manual add is tagged with MAIN_ACT as its origin, not DISPLAY_PUNCHINGS_ACT.
                b.putInt(ActivityOriginEnum.ACTIVITY_ORIGIN, ActivityOriginEnum.MAIN_ACT);
                todayPunchingDisplay.putExtras(b);
                startActivity(todayPunchingDisplay);
                break;
            case R.id.menu_share_as_excel:
                sharePunchingsAsExcel(this);
                break;
        }

        return true;
    }

    private void populatePunchingsList(final Cursor punchingsCursor, final boolean isUpdate) {
        // A Handler made with no Looper binds to the calling thread, so the list is built on the
        // UI thread after the current message, such as onCreate, has finished.
        Handler h = new Handler();
        h.post(new Runnable() {

            @Override
            public void run() {

                if (punchingsCursor != null) {

                    LayoutInflater inflater = getLayoutInflater();
                    if(!isUpdate) {
                        // The header is added before setAdapter, the order older Android versions
                        // require; with isUpdate true no second header or footer is added.
                        View header = inflater.inflate(R.layout.punchings_list_header, null);
                        listView.addHeaderView(header, null, false);
                    }

                    punchingCAdapter = new PunchingsCursorAdapter(DisplayPunchingsActivity.this, punchingsCursor, false);
                    listView.setAdapter(punchingCAdapter);

                    // Sums the punchingsCursor field, the same object as the parameter here, and
                    // walks it to its end; the adapter moves to each row position itself, so its
                    // rows are unaffected.
                    long totalShiftsMinutes = getTotalShiftsMinutesFromCursor();

                    if (!isUpdate) {
                        View footer = inflater.inflate(R.layout.punchings_list_footer, null);
                        listView.addFooterView(footer, null, false);
                    }

                    mTotalTimeTV.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(totalShiftsMinutes));
                }
            }
        });
    }

    /**
     * Adds up the total-shift-minutes column from the cursor's current position to its end without
     * rewinding, skipping null values. For rows of 90, null and 30 the result is 120. A null
     * cursor gives -1 instead of 0.
     */
    private long getTotalShiftsMinutesFromCursor() {

        long nullLong = -1;
        Long totalShiftsMinutes = 0l;

        if (punchingsCursor != null) {

            while (!punchingsCursor.isAfterLast()) {
                Long currentShiftTotalMinutes = SQLiteDBHelper.readLong(punchingsCursor,
                        punchingsCursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES));
                if (currentShiftTotalMinutes != null) {
                    totalShiftsMinutes += currentShiftTotalMinutes;
                }
                punchingsCursor.moveToNext();
            }
        }else{
            totalShiftsMinutes = nullLong;
        }


        return totalShiftsMinutes;
    }

    /**
     * Rereads the period from the intent on every call and queries a new cursor. With refresh true
     * the existing adapter takes the new cursor; otherwise populatePunchingsList builds the
     * adapter.
     */
    private void displayList(boolean refresh) {

        Bundle extras = getIntent().getExtras();
        // A missing mode reads as 0 and a missing tag id as 0, since getInt and getLong return 0
        // for absent keys.
        mSelectedActionMode = extras.getInt(ChoosePeriodActivity.ACTION_MODE);
        mSelectedTagId = extras.getLong(TAG_ID);

        // -1 stands for all tags
        if(mSelectedTagId.longValue() == -1L){
            mSelectedTagId = null;
        }

        // A mode that matches no case leaves punchingsCursor unchanged, null on the first call.
        switch (mSelectedActionMode) {
            case ChoosePeriodActivity.BY_MONTH:
                mSelectedMonth = extras.getInt(ChoosePeriodActivity.MONTH);
                mSelectedYear = extras.getInt(ChoosePeriodActivity.YEAR);
                punchingsCursor = ClockPunchDataSource.getClockPunchesByMonthAsCursor(mSelectedMonth, mSelectedYear, mSelectedTagId);
                break;
            case ChoosePeriodActivity.BY_DATES:
                mSelectedFromDateMillis = extras.getLong(ChoosePeriodActivity.FROM_DATE_MILLIS);
                mSelectedToDateMillis = extras.getLong(ChoosePeriodActivity.TO_DATE_MILLIS);
                punchingsCursor = ClockPunchDataSource.getClockPunchesByDatesAsCursor(mSelectedFromDateMillis, mSelectedToDateMillis, mSelectedTagId);
                break;
            case ChoosePeriodActivity.BY_ALL:
                // The all-punches query takes no tag, so a chosen tag is ignored in this mode.
                punchingsCursor = ClockPunchDataSource.getAllClockPunchesAsCursor();
                break;
        }

        // Only a null cursor counts as no punches; an empty one shows the list with a zero total.
        if (punchingsCursor != null) {
            mNoClockPunchesLabel.setVisibility(View.INVISIBLE);
            mTotalTimeTV.setVisibility(View.VISIBLE);
            mTotalTimeLabelTV.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

            if (refresh) {
                mTotalTimeTV.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(getTotalShiftsMinutesFromCursor()));
                // CursorAdapter.changeCursor closes the cursor it replaces, so only the current
                // one is left for onDestroy.
                punchingCAdapter.changeCursor(punchingsCursor);
                punchingCAdapter.notifyDataSetChanged();
            }else{
                populatePunchingsList(punchingsCursor, false);
            }
        } else {
            listView.setVisibility(View.INVISIBLE);
            mNoClockPunchesLabel.setVisibility(View.VISIBLE);
            mTotalTimeTV.setVisibility(View.INVISIBLE);
            mTotalTimeLabelTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the dialog first but shows it only when the export throws; on success nothing is
     * shown here.
     */
    private void sharePunchingsAsExcel(Activity act) {

        AlertDialog alertDialog = new AlertDialog.Builder(
                act).create();
        alertDialog.setTitle(act.getResources().getString(R.string.share_as_excel_action));
        alertDialog.setCancelable(false);

        // The button needs no code, since an AlertDialog button dismisses the dialog after its
        // listener runs.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, act.getResources().getString(R.string.ok_tou),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do here
                    }
                });

        try {

            // Mode 1 shares a month, mode 2 a date range and mode 3 every punch.
            if (mSelectedActionMode == ChoosePeriodActivity.BY_MONTH) {

                ActionManager.shareClockPunchesByMonthAsExcelFile(this, null, mSelectedMonth, mSelectedYear, mSelectedTagId);
            } else if (mSelectedActionMode == ChoosePeriodActivity.BY_DATES) {

                ActionManager.shareClockPunchesByDatesAsExcelFile(this, null, mSelectedFromDateMillis,
                        mSelectedToDateMillis, mSelectedTagId);
            } else if (mSelectedActionMode == ChoosePeriodActivity.BY_ALL) {

                // Like the list query for all punches, this export passes no tag id.
                ActionManager.sendEmailWithAllClockPunchesAsExcelFile(this, null);
            }
        } catch (ActionManager.NoPunchesForMonthException npfe) {
            // The same month message is shown whichever mode was shared.
            alertDialog.setMessage(getResources().getString(R.string.month_without_punches_error));
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);
            alertDialog.show();
        } catch (Exception e) {
            alertDialog.setMessage(getResources().getString(R.string.export_error));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cursor stays open while the database is closed; onResume reopens the database before
        // it queries again.
        PTApplication.closeDB();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed only here, when the screen is destroyed, because the adapter goes
        // on reading it while the screen is paused and resumed. After a refresh that found no
        // punches, only the adapter still holds the last cursor.
        if (punchingsCursor != null) {
            punchingsCursor.close();
        } else if (punchingCAdapter != null) {
            punchingCAdapter.changeCursor(null);
        }
    }


    @Override
    protected void onResume() {
        // Three cases: an existing adapter gets a refresh with a new cursor; no adapter after an
        // earlier visit, because the first query returned null, gets a full build; the first
        // resume does nothing, as onCreate has already started the build, whose posted runnable
        // may not have created the adapter yet.
        super.onResume();
        PTApplication.getDB();
        if (punchingCAdapter != null) {
            displayList(true);
        }else if(!firstCreation){
            displayList(false);
        }
        firstCreation = false;
    }
}
