/*
 * Lets the user pick a period of punches and an optional tag, then either opens
 * DisplayPunchingsActivity or exports the punches as an Excel share. The period is either a month
 * and year or a from/to date range. onCreate wires the widgets, fills the spinners and reads
 * ACTIVITY_TARGET from the starting intent, which fixes what the OK button does. The mode buttons
 * set actionMode and show the matching widgets, and the date dialogs store fromDateMillis and
 * toDateMillis. OK then reads these fields to build the request, while the all button skips OK and
 * opens the display screen at once.
 */
package com.client.clockpunch.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.ClockTimeUtils;
import com.client.clockpunch.DateDialogFragment;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.R;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.TagsAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChoosePeriodActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Values of actionMode and of the ACTION_MODE extra sent to DisplayPunchingsActivity; BY_ALL
     * is only sent by the all button and is never stored in actionMode.
     */
    public static final int BY_MONTH = 1;
    public static final int BY_DATES = 2;
    public static final int BY_ALL = 3;
    /**
     * Values of the ACTIVITY_TARGET extra; any other value leaves the OK button with its layout
     * text and makes a press do nothing.
     */
    public static final int DISPLAY_PUNCHINGS = 1;
    public static final int SHARE_AS_EXCEL = 2;
    /**
     * The year loop starts at offset 1 and stops before numOfYears, so the spinner lists
     * startYear+1 to startYear+29, that is 2001 to 2029.
     */
    private final int startYear = 2000;
    private final int numOfYears = 30;
    private final int numOfMonths = 12;
    /**
     * Bundle keys for the extras this screen reads and sends; the receiving side must look them up
     * with the same strings.
     */
    public static final String MONTH = "MONTH";
    public static final String YEAR = "YEAR";
    public static final String TAG_ID = "TAG_ID";
    public static final String ACTION_MODE = "ACTION_MODE";
    public static final String FROM_DATE_MILLIS = "FROM_DATE_MILLIS";
    public static final String TO_DATE_MILLIS = "TO_DATE_MILLIS";
    public static final String ACTIVITY_TARGET = "ACTIVITY_TARGET";
    static final String TAG = "ChooseDatePeriod";
    /**
     * Passed to DateDialogFragment.newInstance to tell the two date pickers apart.
     */
    static final int FROM_DATE_DIALOG_ID = 0;
    static final int TO_DATE_DIALOG_ID = 1;

    private Button byMonthB;
    private Button byDatesB;
    private Button allB;
    private Button okB;
    private Spinner chooseMonthSpinner;
    private Spinner chooseYearSpinner;
    private Spinner chooseTagSpinner;
    private EditText fromDateET;
    private EditText toDateET;
    /**
     * Read once from the intent in initControls; it decides whether OK displays or shares.
     */
    private int activityTarget;
    /**
     * Stays 0 until a mode button is pressed, and with 0 the OK handlers match neither branch and
     * do nothing.
     */
    private int actionMode;
    /**
     * Set only by the date dialog listeners and 0 until a date is picked; validateDates checks the
     * text fields, so an unpicked date never reaches an intent or export.
     */
    private long fromDateMillis;
    private long toDateMillis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_period);
        // Must run before the spinner and ad steps, because they use the fields it assigns.
        initControls();
        addItemsToMonthAndYearSpinners();
        fillChooseTagSpinnerFromDB();
        loadGoogleAds();
        // Keeps the soft keyboard hidden, since the date fields are filled from date dialogs
        // rather than typed.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void loadGoogleAds() {
        // Any failure while loading the ad is printed and swallowed so the screen still opens.
        try {
            AdView mAdView = (AdView) findViewById(R.id.adView2);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initControls() {
        chooseMonthSpinner = (Spinner) findViewById(R.id.chooseMonthSP);
        chooseYearSpinner = (Spinner) findViewById(R.id.chooseYearSP);
        chooseTagSpinner = (Spinner) findViewById(R.id.chooseTagCSP);
        byMonthB = (Button) findViewById(R.id.byMonthB);
        byDatesB = (Button) findViewById(R.id.byDatesB);
        allB = (Button) findViewById(R.id.allB);
        okB = (Button) findViewById(R.id.okB);
        fromDateET = (EditText) findViewById(R.id.fromDateET);
        toDateET = (EditText) findViewById(R.id.toDateET);
        byMonthB.setOnClickListener(this);
        byDatesB.setOnClickListener(this);
        allB.setOnClickListener(this);
        okB.setOnClickListener(this);
        // Precondition: the starting intent must carry extras, since getExtras() is null otherwise
        // and this line throws; a missing ACTIVITY_TARGET reads as 0.
        activityTarget = getIntent().getExtras().getInt(ACTIVITY_TARGET);
        setButtonName();
        fromDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picker opens on today's date from a fresh Calendar, not on the date already
                // shown in the field.
                if(view == fromDateET){
                    Calendar calendar = Calendar.getInstance();
                    DateDialogFragment frag = DateDialogFragment.newInstance(ChoosePeriodActivity.this,FROM_DATE_DIALOG_ID, calendar);
                    frag.setDateDialogFragmentListener(mFromDateSetListener);
                    frag.show(getSupportFragmentManager(), "from date dialog");
                }
            }
        });
        toDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == toDateET){
                    Calendar calendar = Calendar.getInstance();
                    DateDialogFragment frag = DateDialogFragment.newInstance(ChoosePeriodActivity.this,TO_DATE_DIALOG_ID, calendar);
                    frag.setDateDialogFragmentListener(mToDateSetListener);
                    frag.show(getSupportFragmentManager(), "to date dialog");
                }
            }
        });
    }

    /**
     * Stores the picked day as start millis and shows it as text. It resets both fields to black,
     * clearing red left by an earlier mismatch, then revalidates so a from date after the to date
     * turns both red at once. Calendar.MONTH is zero-based, so March reaches the converter as 2.
     */
    private DateDialogFragment.DateDialogFragmentListener mFromDateSetListener = new DateDialogFragment.DateDialogFragmentListener() {
        @Override
        public void dateDialogFragmentDateSet(Calendar calendar) {
            Long fromDate = ClockTimeUtils.convertToStartDateMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            fromDateMillis = fromDate;
            fromDateET.setText(ClockTimeUtils.convertMillisToDateString(fromDate));
            fromDateET.setTextColor(Color.BLACK);
            toDateET.setTextColor(Color.BLACK);
            validateDates();
        }
    };

    /**
     * Mirror of the from listener, but the stored value comes from convertToEndDateMillis.
     */
    private DateDialogFragment.DateDialogFragmentListener mToDateSetListener = new DateDialogFragment.DateDialogFragmentListener() {
        @Override
        public void dateDialogFragmentDateSet(Calendar calendar) {
            Long toDate = ClockTimeUtils.convertToEndDateMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            toDateMillis = toDate;
            toDateET.setText(ClockTimeUtils.convertMillisToDateString(toDate));
            toDateET.setTextColor(Color.BLACK);
            fromDateET.setTextColor(Color.BLACK);
            validateDates();
        }
    };

    private void setButtonName() {
        // With any other target the button keeps the text from the layout.
        if (activityTarget == DISPLAY_PUNCHINGS) {
            okB.setText(getResources().getString(R.string.show));
        } else if (activityTarget == SHARE_AS_EXCEL) {
            okB.setText(getResources().getString(R.string.share));
        }
    }

    private void addItemsToMonthAndYearSpinners() {
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to match the 1 to 12 labels; in July cal
        // gives 6, curMonth is 7 and index 6 is selected.
        int curMonth = cal.get(Calendar.MONTH) + 1;
        // Add months items to Month spinner
        List<String> monthsList = new ArrayList<String>();
        // A spinner index, not a month number: label i sits at index i-1.
        int monthItemToSelect = 1;
        for (int i = 1; i < numOfMonths + 1; i++) {
            if (i == curMonth) {
                monthItemToSelect = i - 1;
            }
            monthsList.add(String.valueOf(i));
        }
        ArrayAdapter<String> monthDataAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, monthsList);
        monthDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseMonthSpinner.setAdapter(monthDataAdapter);
        chooseMonthSpinner.setSelection(monthItemToSelect);

        // Add years items to Year spinner
        List<String> yearsList = new ArrayList<String>();
        // Stays at index 1, the 2002 entry, when the current year is outside 2001 to 2029.
        int yearItemToSelect = 1;
        // Add the years following startYear
        for (int i = 1; i < numOfYears; i++) {
            int year = startYear + i;
            if (year == curYear) {
                // Year startYear+i sits at index i-1; for 2024, i is 24 and index 23 is selected.
                yearItemToSelect = i - 1;
            }
            yearsList.add(String.valueOf(year));
        }
        ArrayAdapter<String> yearDataAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, yearsList);
        yearDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseYearSpinner.setAdapter(yearDataAdapter);
        chooseYearSpinner.setSelection(yearItemToSelect);
    }

    private void fillChooseTagSpinnerFromDB() {
        List<Tag> tagList = TagDataSource.getAllTags(false, true);
        // Copied into an ArrayList because that is the type TagsAdapter takes.
        ArrayList<Tag> tagArrayList = new ArrayList<>();
        for (Tag tag : tagList) {
            tagArrayList.add(tag);
        }
        TagsAdapter tagsAdapter = new TagsAdapter(this, tagArrayList);
        chooseTagSpinner.setAdapter(tagsAdapter);
    }

    /**
     * Returns null both when nothing is selected and when the selected entry's id equals
     * PTUtils.NO_TAG_ID; each caller decides what to pass on for null.
     */
    private Long getSelectedTagId() {
        Long tagId = null;
        Tag tag = (Tag) chooseTagSpinner.getSelectedItem();
        if (tag != null && tag.getId() != PTUtils.NO_TAG_ID) {
            tagId = tag.getId();
        }
        return tagId;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.byMonthB:
                chooseMonthSpinner.setVisibility(View.VISIBLE);
                chooseYearSpinner.setVisibility(View.VISIBLE);
                okB.setVisibility(View.VISIBLE);
                choosePeriodButton(byMonthB, byDatesB);
                fromDateET.setVisibility(View.GONE);
                toDateET.setVisibility(View.INVISIBLE);
                // Later OK presses read this to take the month path.
                actionMode = BY_MONTH;
                break;

            case R.id.byDatesB:
                fromDateET.setVisibility(View.VISIBLE);
                toDateET.setVisibility(View.VISIBLE);
                okB.setVisibility(View.VISIBLE);
                choosePeriodButton(byDatesB, byMonthB);
                chooseMonthSpinner.setVisibility(View.INVISIBLE);
                chooseYearSpinner.setVisibility(View.INVISIBLE);
                actionMode = BY_DATES;
                break;

            case R.id.allB:
                // Opens the display screen with only ACTION_MODE set: no tag, no dates and no
                // activityTarget check, so it acts the same whether this screen was opened to
                // display or to share.
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION_MODE, BY_ALL);
                Intent intent = new Intent(this, DisplayPunchingsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.okB:
                // activityTarget, fixed at creation, chooses between display and export.
                if (activityTarget == DISPLAY_PUNCHINGS) {
                    sendToDisplayPunchingsActivity();
                } else if (activityTarget == SHARE_AS_EXCEL) {
                    sharePunchingsAsExcel(this);
                }
                break;

            default:
                break;
        }
    }

    private void sendToDisplayPunchingsActivity() {
        Long tagId = getSelectedTagId();
        // The display screen gets -1 for no tag, whereas the export path passes null on.
        if(tagId == null) {
            tagId = -1L;
        }
        if (actionMode == BY_MONTH) {
            Bundle bundle = new Bundle();
            bundle.putInt(ACTION_MODE, BY_MONTH);
            // Spinner items are numeric strings built in addItemsToMonthAndYearSpinners, so
            // parsing succeeds; the month sent is 1 to 12, not Calendar's zero-based value.
            String month = chooseMonthSpinner.getSelectedItem().toString();
            String year = chooseYearSpinner.getSelectedItem().toString();
            bundle.putInt(MONTH, Integer.valueOf(month));
            bundle.putInt(YEAR, Integer.valueOf(year));
            bundle.putLong(TAG_ID, tagId);
            Intent intent = new Intent(this, DisplayPunchingsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (actionMode == BY_DATES) {
            // Validation runs again at press time, so an empty or reversed range keeps the user
            // here with the fields marked red.
            if (validateDates()) {
                Bundle bundle = new Bundle();
                bundle.putInt(ACTION_MODE, BY_DATES);
                bundle.putLong(FROM_DATE_MILLIS, fromDateMillis);
                bundle.putLong(TO_DATE_MILLIS, toDateMillis);
                bundle.putLong(TAG_ID, tagId);
                Intent intent = new Intent(this, DisplayPunchingsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    private void sharePunchingsAsExcel(Activity activity) {
        // Built up front but shown only from the catch blocks, so a successful export shows
        // nothing from here.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(activity.getResources().getString(R.string.share_as_excel_action));
        dialog.setCancelable(false);
        // The handler is empty, so pressing the button just dismisses the dialog; that is the only
        // way out because the dialog is not cancelable.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.ok_tou), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // May be null here, unlike the -1 used for display.
        Long tagId = getSelectedTagId();

        try {
            if (actionMode == BY_MONTH) {
                String month = chooseMonthSpinner.getSelectedItem().toString();
                String year = chooseYearSpinner.getSelectedItem().toString();
                ActionManager.shareClockPunchesByMonthAsExcelFile(this, null, Integer.valueOf(month), Integer.valueOf(year), tagId);
            } else if (actionMode == BY_DATES) {
                if (validateDates()) {
                    ActionManager.shareClockPunchesByDatesAsExcelFile(this, null, fromDateMillis, toDateMillis, tagId);
                }
            }
        } catch (ActionManager.NoPunchesForMonthException e) {
            dialog.setMessage(getResources().getString(R.string.month_without_punches_error));
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.show();
        } catch (Exception e) {
            dialog.setMessage(getResources().getString(R.string.export_error));
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.show();
        }
    }

    /**
     * Marks b1 as the chosen mode and restores b2 to the normal look.
     */
    private void choosePeriodButton(Button b1, Button b2) {
        b1.setBackgroundResource(R.drawable.button_pressed);
        b1.setTextColor(PTUtils.MAIN_TEXT_LIGHT_COLOR);
        b2.setBackgroundResource(R.drawable.menu_button_bg);
        b2.setTextColor(PTUtils.MAIN_TEXT_DARK_COLOR);
    }

    /**
     * Returns true only when both fields hold text, both texts parse to a Date, and the from date
     * is not after the to date; equal dates pass. Empty fields get a red hint and a reversed pair
     * gets red text. It reads the displayed text, not the millis fields.
     */
    private boolean validateDates() {
        boolean validate = true;
        Date fromDate = null;
        Date toDate = null;
        String fromDateEM = fromDateET.getText().toString();
        String toDateEM = toDateET.getText().toString();

        if (fromDateEM.length() != 0) {
            fromDate = ClockTimeUtils.convertStringToDate(fromDateEM);
        } else {
            fromDateET.setHintTextColor(Color.RED);
            validate = false;
        }
        if (toDateEM.length() != 0) {
            toDate = ClockTimeUtils.convertStringToDate(toDateEM);
        } else {
            toDateET.setHintTextColor(Color.RED);
            validate = false;
        }
        // A false result from the empty checks also lands in the else branch and logs the parse
        // warning.
        if (validate && fromDate != null && toDate != null) {
            if (fromDate.compareTo(toDate) > 0) {
                fromDateET.setTextColor(Color.RED);
                toDateET.setTextColor(Color.RED);
                validate = false;
            }
        } else {
            validate = false;
            Log.w(TAG, "Couldn't covert String to Date");
        }
        return validate;


    }
}
