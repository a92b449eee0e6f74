/*
 * Runs the main clock-in/clock-out screen, including a tag spinner, a live elapsed-time counter, a
 * navigation drawer, ads and a rate-app prompt. The punch button flips mPunchState, records the
 * punch through ActionManager, and then calls setEnabledDisabledButton, which rebuilds the
 * caption, the timer and the "last clock in" labels. On resume, the state is read back from
 * PTApplication and the same method redraws the UI, so the screen can be rebuilt from stored data
 * after a pause. The selected tag id is kept in mCurrentTagId and mirrored to
 * SharedPreferencesManager every time it changes.
 */
package com.client.clockpunch.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.ActivityOriginEnum;
import com.client.clockpunch.AddTagDialog;
import com.client.clockpunch.ClockPunch;
import com.client.clockpunch.ClockPunchDataSource;
import com.client.clockpunch.ClockTimeUtils;
import com.client.clockpunch.EmailManager;
import com.client.clockpunch.GoogleUtils;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.R;
import com.client.clockpunch.SharedPreferencesManager;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.TagsAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Vibration length in milliseconds, used for both punch in and punch out.
     */
    final static int PUNCH_VIBRATION_TIME = 100;

    TagsAdapter tagsApt;
    Spinner mChooseTagASP;
    ArrayList<Tag> tagsArrayList;
    /**
     * Boxed so it can be null when no tag id has been stored yet; fillChooseTagSpinnerFromDB then
     * replaces null with the lowest tag id.
     */
    Long mCurrentTagId;
    Button mClockInOutB;
    Button mAddTagAB;
    TextView mLastClockInTV;
    TextView mLastClockInTitleTV;
    TextView mTimerTV;

    /**
     * Non-null only while a ticking timer exists; setEnabledDisabledButton uses this to avoid
     * scheduling a second timer, and it sets the field back to null after cancelling.
     */
    Timer mTimer;
    TimerTask mPunchTimerT;

    /**
     * Starts in punch-out mode, and onResume overwrites it with the state reported by
     * PTApplication.checkButtonsState().
     */
    SharedPreferencesManager.PunchState mPunchState = SharedPreferencesManager.PunchState.PUNCH_OUT_MODE;

    long mLastPunchingInTime = 0;
    /**
     * Elapsed milliseconds shown in mTimerTV: it is seeded from the database in
     * setEnabledDisabledButton and then advanced by 1000 on each timer tick.
     */
    long mTimerValue = 0;

    DrawerLayout mDrawerL;
    NavigationView mNavView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create main screen
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Navigation drawer
        mDrawerL = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerL, toolbar, R.string.nav_drawer_open, R.string.nav_drawer_close);
        mDrawerL.addDrawerListener(toggle);
        toggle.syncState();

        mNavView = (NavigationView) findViewById(R.id.navView);
        mNavView.setNavigationItemSelectedListener(this);

        setTitle(R.string.app_title);

        //Instantiate layout main controls
        mClockInOutB = (Button) findViewById(R.id.clockInOutB);
        mAddTagAB = (Button) findViewById(R.id.addTagAB);
        mLastClockInTV = (TextView) findViewById(R.id.lastClockInTV);
        mLastClockInTitleTV = (TextView) findViewById(R.id.lastClockInTitleTV);
        mTimerTV = (TextView) findViewById(R.id.timerTV);
        mChooseTagASP = (Spinner) findViewById(R.id.chooseTagASP);

        //Register buttons to listeners
        mClockInOutB.setOnClickListener(this);
        mAddTagAB.setOnClickListener(this);

        // Every spinner selection, including the one caused by setSelection in
        // fillChooseTagSpinnerFromDB, persists the chosen tag id so it survives restarts.
        mChooseTagASP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Tag currentItem = (Tag) mChooseTagASP.getSelectedItem();
                mCurrentTagId = currentItem.getId();
                SharedPreferencesManager.saveCurrentTagId(mCurrentTagId);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.d("CLOCK PUNCH", "Nothing Pressed!");
            }
        });

        //Get current selected Tag or insert first Tag as default
        mCurrentTagId = SharedPreferencesManager.getCurrentTagId();
        // Called with false on creation, so the tag list and adapter are built new; onResume later
        // calls it with true to reuse them.
        fillChooseTagSpinnerFromDB(false);

        //Load registered ads with load callback
        loadGoogleAds();

        // Runs on every creation of the activity, so the use counter counts activity creations.
        incAppUseCounterAndShowRateDialogIfNeeded();

        if (!SharedPreferencesManager.getTermsOfUseAcceptedStatus()) {
            showTermsOfUse();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        switch(item.getItemId()) {
            case R.id.nav_add_shift:
                Intent addPunchingIntent = new Intent(MainActivity.this, EditSinglePunchingActivity.class);
                Bundle addPunchingBundle = new Bundle();
                // EditSinglePunchingActivity receives MAIN_ACT from this entry point.
                addPunchingBundle.putInt(ActivityOriginEnum.ACTIVITY_ORIGIN, ActivityOriginEnum.MAIN_ACT);
                addPunchingIntent.putExtras(addPunchingBundle);
                startActivity(addPunchingIntent);
                break;

            case R.id.nav_manage_tags:
                Intent manageTagsIntent = new Intent(MainActivity.this, ManageTagsActivity.class);
                startActivity(manageTagsIntent);
                break;

            case R.id.nav_rate_on_google:
                GoogleUtils.rateOnGoogle(this);
                break;

            case R.id.nav_send_feedback:
                EmailManager.sendFeedbackEmail(this);
                break;

            case R.id.nav_settings:
                Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;

            case R.id.nav_share:
                // The share and view-punches entries open the same ChoosePeriodActivity, told
                // apart only by ACTIVITY_TARGET (SHARE_AS_EXCEL here, DISPLAY_PUNCHINGS below).
                Intent shareEmailIntent = new Intent(MainActivity.this, ChoosePeriodActivity.class);
                Bundle shareBundle = new Bundle();
                shareBundle.putInt(ChoosePeriodActivity.ACTIVITY_TARGET, ChoosePeriodActivity.SHARE_AS_EXCEL);
                shareEmailIntent.putExtras(shareBundle);
                startActivity(shareEmailIntent);
                break;

            case R.id.nav_view_punches:
                Intent viewIntent = new Intent(MainActivity.this, ChoosePeriodActivity.class);
                Bundle viewBundle = new Bundle();
                viewBundle.putInt(ChoosePeriodActivity.ACTIVITY_TARGET, ChoosePeriodActivity.DISPLAY_PUNCHINGS);
                viewIntent.putExtras(viewBundle);
                startActivity(viewIntent);
                break;

            default:
                break;
        }

        // Runs after every item, including unknown ids, and returning true marks the item as
        // handled.
        closeNavigationDrawerIfOpen();

        return true;
    }

    /**
     * Also used by onResume, so the drawer is closed when the user returns from a screen opened
     * from it.
     */
    public void closeNavigationDrawerIfOpen () {
        if (mDrawerL.isDrawerOpen(GravityCompat.START)) {
            mDrawerL.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerL.isDrawerOpen(GravityCompat.START)) {
            mDrawerL.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads every tag into the spinner and selects the one matching mCurrentTagId. When isOnResume
     * is true, tagsArrayList and tagsApt must already exist from an earlier false call, because
     * the list is cleared and the adapter is only notified. The method relies on getAllTags
     * returning at least one tag, since element 0 seeds the lowest-id search.
     */
    private void fillChooseTagSpinnerFromDB(boolean isOnResume) {

        int selectedTagIndex = 0;

        //Insert all user created Tags into Spinner
        List<Tag> allTags = TagDataSource.getAllTags(true, false);

        // Reusing the same list object on resume keeps tagsApt bound to it, so
        // notifyDataSetChanged below shows the new contents.
        if (!isOnResume) {
            tagsArrayList = new ArrayList<Tag>();
        } else {
            tagsArrayList.clear();
        }

        //If needed, discover the first tag to be used as default
        long firstTagId = allTags.get(0).getId();
        int count = 0;

        for (Tag tag : allTags) {
            tagsArrayList.add(tag);

            long tagId = tag.getId();
            // Comparing long with Long unboxes mCurrentTagId, so tags are matched by value. With
            // ids 5, 3, 9 and a stored id of 9, selectedTagIndex becomes 2.
            if (mCurrentTagId != null) {
                if (tagId == mCurrentTagId) {
                    selectedTagIndex = count;
                }
            }

            // Track the lowest tag id, used as default when no previous tag was set
            if (tagId < firstTagId) {
                firstTagId = tagId;
            }

            count++;
        }

        //In case no currentTagId was found we'll get first tag as default
        if (selectedTagIndex == 0 && (mCurrentTagId == null || mCurrentTagId != allTags.get(0).getId())) {
            // Index 0 means either that no tag matched or that the first entry matched. Unless
            // the stored id is the first entry's, the lowest id is made current and saved. For ids
            // 5, 3, 9 with a stored id of 7, the current id becomes 3 and the selection stays at 0;
            // with a stored id of 5 it stays 5.
            mCurrentTagId = firstTagId;

            //Save found tag as default
            SharedPreferencesManager.saveCurrentTagId(mCurrentTagId);
        }

        // The adapter is created only on the first fill. Later fills only notify it, so the
        // spinner keeps the same adapter instance.
        if (!isOnResume) {
            tagsApt = new TagsAdapter(this, tagsArrayList);
            mChooseTagASP.setAdapter(tagsApt);
        } else {
            tagsApt.notifyDataSetChanged();
        }

        // Selecting a position fires the spinner listener, which saves that tag's id again.
        mChooseTagASP.setSelection(selectedTagIndex);
    }

    //Load ADS
    public void loadGoogleAds() {
        // Any failure while finding the view or loading the ad is printed and ignored, so the
        // screen still works without ads.
        try {
            AdView adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showTermsOfUse () {
        // Shows a modal dialog where the user either accepts the terms, which is saved and closes
        // the dialog, or exits, which finishes this activity.
        final Dialog termsDialog = new Dialog(this);
        termsDialog.setContentView(R.layout.terms_of_use);
        termsDialog.setTitle(R.string.tou_title);

        final Button okBtn, exitBtn;
        final CheckBox acceptTouCB;

        okBtn = (Button) termsDialog.findViewById(R.id.ok);
        exitBtn = (Button) termsDialog.findViewById(R.id.exit);
        acceptTouCB = (CheckBox) termsDialog.findViewById(R.id.acceptTOU);

        // The OK button is enabled only while the accept box is checked, so acceptance cannot be
        // saved without ticking it.
        acceptTouCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setEnabled(false);
                }
            }
        });

        okBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesManager.saveTermsOfUseAccepted();
                termsDialog.dismiss();
            }
        });

        exitBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.finish();
            }
        });


        //Dialog can not be shut by touching outside or by using system Back key
        termsDialog.setCancelable(false);

        termsDialog.show();
    }

    /**
     * Each call replaces mPunchTimerT with a new task, because a TimerTask cancelled with its
     * Timer cannot be scheduled again. The work is moved to the UI thread because Timer runs tasks
     * on its own background thread, and views may only be touched from the UI thread.
     */
    public void initTimerTask (){
        mPunchTimerT = new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The counter adds one second per tick instead of re-reading the clock. It
                        // is re-seeded from the stored punch-in time each time
                        // setEnabledDisabledButton runs in punch-in mode.
                        mTimerValue += 1000;
                        mTimerTV.setText(ClockTimeUtils.convertMillisToFullTimeString(mTimerValue));
                    }
                });
            }
        };
    }

    @Override
    protected void onPause () {
        super.onPause();
        // The database is closed on every pause and reopened in onResume, so database calls belong
        // between these two points.
        PTApplication.closeDB();
    }

    @Override
    protected void onResume () {
        super.onResume();

        // The database is reopened first, because the state check and the spinner refill that
        // follow read from it.
        PTApplication.getDB();

        mPunchState = PTApplication.checkButtonsState();
        setEnabledDisabledButton(mPunchState);

        // This second fill picks up tags added or changed in other screens, such as
        // ManageTagsActivity.
        fillChooseTagSpinnerFromDB(true);

        closeNavigationDrawerIfOpen();
    }

    @Override
    protected void onDestroy () {
        // The timer's thread holds this screen, so it ends with it; a new screen starts its own.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    // Static method to get any Context and vibrate the given time
    public static void vibrate (Context context, int milliseconds) {
        //Vibrate feedback to user
        // Uses whatever Context is passed in; MainActivity passes the application context.
        // Vibrator.vibrate needs the VIBRATE permission.
        Vibrator punchVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        punchVibrator.vibrate(milliseconds);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addTagAB:
                // A new tag is saved only when the dialog returns a non-empty name and a color; it
                // then goes to the top of the spinner and becomes the current tag.
                AddTagDialog addTagDialog = new AddTagDialog(this);
                addTagDialog.setAddTagDialogListener(new AddTagDialog.IAddTagDialogListener() {
                    @Override
                    public void addTagDialogTagSet(String tagName, PTUtils.TagColor tagColor) {
                        if (!tagName.isEmpty() && tagColor != null) {
                            Tag newTag = new Tag();
                            newTag.setName(tagName);
                            newTag.setColor(tagColor);

                            Tag addedTag = TagDataSource.saveTag(newTag);
                            tagsApt.addAsFirst(addedTag);
                            // The adapter is set again after addAsFirst so the spinner redraws
                            // with the new first entry.
                            mChooseTagASP.setAdapter(tagsApt);
                            mCurrentTagId = addedTag.getId();
                            SharedPreferencesManager.saveCurrentTagId(mCurrentTagId);
                        }
                    }
                });
                addTagDialog.show();
                break;

            case R.id.clockInOutB:
                // If currently Punched Out
                if (mPunchState == SharedPreferencesManager.PunchState.PUNCH_OUT_MODE) {
                    //This will trigger writing into DB
                    ActionManager.punchIn((Tag) mChooseTagASP.getSelectedItem());

                    //Switch button caption
                    mClockInOutB.setText(R.string.clock_out);

                    //Switch Punch State
                    mPunchState = SharedPreferencesManager.PunchState.PUNCH_IN_MODE;

                    // Besides the caption, this reads the new partial punch from the database,
                    // seeds the timer, starts the timer if none is running, and shows the punch-in
                    // time. Because it reads what punchIn just wrote, punchIn must come first.
                    setEnabledDisabledButton(mPunchState);

                    vibrate(getApplicationContext(), PUNCH_VIBRATION_TIME);
                }
                else {
                    // Uses the tag selected now, which may differ from the tag that was selected
                    // at punch-in.
                    ActionManager.punchOut((Tag) mChooseTagASP.getSelectedItem());

                    //Switch Punch State
                    mPunchState = SharedPreferencesManager.PunchState.PUNCH_OUT_MODE;

                    //Switch button caption
                    mClockInOutB.setText(R.string.clock_in);

                    // In punch-out mode this cancels the timer and hides the timer and
                    // last-clock-in views.
                    setEnabledDisabledButton(mPunchState);

                    vibrate(getApplicationContext(), PUNCH_VIBRATION_TIME);
                }
                    break;
                }
            }

    /**
     * Formats an epoch-millisecond value with the given SimpleDateFormat pattern, using the
     * default time zone and locale. For example, the pattern "HH:mm" gives the hour and minute of
     * that moment.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Makes the screen match the punch state. In punch-in mode the views and timer are driven by
     * the last partial punch in the database; if there is none, only the caption changes.
     */
    public void setEnabledDisabledButton (SharedPreferencesManager.PunchState punchState) {
        if (punchState == SharedPreferencesManager.PunchState.PUNCH_IN_MODE) {

            mClockInOutB.setText(R.string.clock_out);

            ClockPunch lastPartialClockPunch = ClockPunchDataSource.getLastPartialClockPunch();

            if (lastPartialClockPunch != null) {

                ClockTimeUtils clockTimeUtils = new ClockTimeUtils();

                mLastPunchingInTime = lastPartialClockPunch.getPunchingInTime();
                // Elapsed time is now minus the stored punch-in time. A punch at 09:00:00 checked
                // at 09:01:05 gives 65000, and the tick that fires immediately shows 66000.
                mTimerValue = clockTimeUtils.getCurrentTimeInMillis() - mLastPunchingInTime;
                mTimerTV.setVisibility(View.VISIBLE);
                // The guard keeps a single timer across repeated calls, such as resume after
                // resume, while mTimerValue is still re-seeded on each call.
                if (mTimer == null) {
                    mTimer = new Timer();
                    initTimerTask();
                    // The first tick runs with no delay, then once every second.
                    mTimer.schedule(mPunchTimerT, 0, 1000); // delay 0 ms, and every 1000 ms (1 seconds)
                }

                mLastClockInTitleTV.setVisibility(View.VISIBLE);
                mLastClockInTV.setVisibility(View.VISIBLE);
                mLastClockInTV.setText(ClockTimeUtils.convertMillisToTimeString(lastPartialClockPunch.getPunchingInTime()));
            }

        } else {

            mClockInOutB.setText(R.string.clock_in);

            mTimerTV.setVisibility(View.INVISIBLE);
            // A cancelled Timer cannot be reused, so the field is cleared and the next punch-in
            // creates a new Timer and task.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            mLastClockInTV.setText("");
            mLastClockInTV.setVisibility(View.INVISIBLE);
            mLastClockInTitleTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Modal rate prompt: "rate" opens the store page, "later" resets the use counter so the prompt
     * comes back, and "close" only dismisses it.
     */
    public void showRateRequestDialog() {
        final Dialog rateRequestDlg = new Dialog(this);
        rateRequestDlg.setContentView(R.layout.rate_request_dialog);

        final Button rateBtn, laterBtn, closeBtn;

        rateBtn = (Button) rateRequestDlg.findViewById(R.id.rateB);
        laterBtn = (Button) rateRequestDlg.findViewById(R.id.laterB);
        closeBtn = (Button) rateRequestDlg.findViewById(R.id.closeB);

        rateBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleUtils.rateOnGoogle(MainActivity.this);
                rateRequestDlg.dismiss();
            }
        });

        laterBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the counter back to 0 means the prompt appears again after eight more
                // counted creations.
                SharedPreferencesManager.saveAppUseCounter(SharedPreferencesManager.DEFAULT_APP_USE_COUNTER);
                rateRequestDlg.dismiss();
            }
        });

        closeBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateRequestDlg.dismiss();
            }
        });

        rateRequestDlg.setCancelable(false);
        rateRequestDlg.show();
    }

    /**
     * Counts activity creations up to 8 and shows the rate prompt exactly when the count reaches
     * 8. After that the counter stays at 8 and this method does nothing, unless "later" has reset
     * it to 0.
     */
    public void incAppUseCounterAndShowRateDialogIfNeeded() {
        int appUseCounter = SharedPreferencesManager.getAppUseCounter();

        if (appUseCounter < PTUtils.SHOW_RATE_DIALOG_ON_USE_COUNTER) {
            appUseCounter = appUseCounter + 1;

            SharedPreferencesManager.saveAppUseCounter(appUseCounter);

            // With a stored 7, the count becomes 8 here and the dialog is shown; with a stored 8,
            // the outer check is skipped.
            if (appUseCounter == PTUtils.SHOW_RATE_DIALOG_ON_USE_COUNTER) {
                showRateRequestDialog();
            }
        }
    }
}
