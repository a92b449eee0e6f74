package com.client.clockpunch;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date counterpart of TimeDialogFragment: the listener is static, so a newer instance overwrites
 * it for every open dialog. The dialog itself is built from its arguments and its activity, which
 * outlive the app's process.
 */
public class DateDialogFragment extends DialogFragment {
    public static String TAG = "DateDialogFragment";
    static DateDialogFragmentListener sListener;

    public interface DateDialogFragmentListener {
        void dateDialogFragmentDateSet(Calendar date);
    }

    public static DateDialogFragment newInstance(Context appContext, int title, Calendar calendar) {
        DateDialogFragment frag = new DateDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        frag.setArguments(args);
        return frag;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar pickedDate = Calendar.getInstance();
            pickedDate.set(year, month, dayOfMonth);
            // A dialog restored after the process was gone has no listener, so its pick is dropped.
            if (sListener != null) {
                sListener.dateDialogFragmentDateSet(pickedDate);
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), dateSetListener, getArguments().getInt("year"), getArguments().getInt("month"), getArguments().getInt("day"));
    }

    public void setDateDialogFragmentListener(DateDialogFragmentListener dateDialogFragmentListener) {
        sListener = dateDialogFragmentListener;
    }
}
