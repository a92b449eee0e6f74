/*
 * Shows two switches for the date format (MDY or not) and the 12-hour clock, reading their start
 * state from the AppSettings singleton and writing every toggle straight back to it. One listener,
 * the activity itself, tells the switches apart by view id.
 */
package com.client.clockpunch.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.client.clockpunch.AppSettings;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.R;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch mUseMDYDateFormatSW;
    private Switch mUse12HourClockSW;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initControls();
    }

    private void initControls () {
        mUseMDYDateFormatSW = (Switch) findViewById(R.id.useMDYDateFormatSW);
        mUse12HourClockSW = (Switch) findViewById(R.id.use12HourClockSW);

        // The listener is attached before the switches are set, so a setChecked(true) that changes
        // a switch also fires onCheckedChanged and writes the same value back.
        mUseMDYDateFormatSW.setOnCheckedChangeListener(this);
        mUse12HourClockSW.setOnCheckedChangeListener(this);

        if (AppSettings.getInstance().getDateFormat().equals(PTUtils.DateFormat.MDY.getValue())) {
            mUseMDYDateFormatSW.setChecked(true);
        } else {
            mUseMDYDateFormatSW.setChecked(false);
        }

        if (AppSettings.getInstance().getTimeFormat().equals(PTUtils.TimeFormat.CLOCK_12_HOUR.getValue())) {
            mUse12HourClockSW.setChecked(true);
        } else {
            mUse12HourClockSW.setChecked(false);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch passes its checked state on unchanged, so "checked" means MDY dates or the
        // 12-hour clock.
        switch (buttonView.getId()) {
            case R.id.useMDYDateFormatSW:
                AppSettings.getInstance().setDateFormat(isChecked);
                break;
            case R.id.use12HourClockSW:
                AppSettings.getInstance().setTimeFormat(isChecked);
                break;
        }
    }
}
