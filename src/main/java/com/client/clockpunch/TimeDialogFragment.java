package com.client.clockpunch;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The listener is static, so a newer instance overwrites it for every open dialog. The dialog
 * itself is built from its arguments and its activity, which outlive the app's process.
 */
public class TimeDialogFragment extends DialogFragment {
    public static String TAG = "TimeDialogFragment";
    static TimeDialogFragmentListener sListener;

    public interface TimeDialogFragmentListener {
        void timeDialogFragmentTimeSet(int hour, int minute);
    }

    public static TimeDialogFragment newInstance(Context appContext, int title, Calendar calendar) {
        TimeDialogFragment frag = new TimeDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", calendar.get(Calendar.MINUTE));
        frag.setArguments(args);
        return frag;
    }

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // A dialog restored after the process was gone has no listener, so its pick is dropped.
            if (sListener != null) {
                sListener.timeDialogFragmentTimeSet(hourOfDay, minute);
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String timeFormat = AppSettings.getInstance().getTimeFormat();
        // The clock style follows the app setting, not the device setting.
        boolean is24Hours = timeFormat.equals(PTUtils.TimeFormat.CLOCK_24_HOUR.getValue());
        return new TimePickerDialog(getActivity(), timeSetListener, getArguments().getInt("hour"), getArguments().getInt("minute"), is24Hours);
    }

    public void setTimeDialogFragmentListener(TimeDialogFragmentListener timeDialogFragmentListener) {
        sListener = timeDialogFragmentListener;
    }
}
