package com.client.clockpunch;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date counterpart of TimeDialogFragment: context, start date and listener are static, so a newer
 * instance overwrites them for every open dialog.
 */
public class DateDialogFragment extends DialogFragment {
    static Context sContext;
    public static String TAG = "DateDialogFragment";
    static Calendar sDate;
    static DateDialogFragmentListener sListener;

    public interface DateDialogFragmentListener {
        void dateDialogFragmentDateSet(Calendar date);
    }

    public static DateDialogFragment newInstance(Context appContext, int title, Calendar calendar) {
        DateDialogFragment frag = new DateDialogFragment();
        sContext = appContext;
        sDate = calendar;
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar pickedDate = Calendar.getInstance();
            pickedDate.set(year, month, dayOfMonth);
            sListener.dateDialogFragmentDateSet(pickedDate);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(sContext, dateSetListener, sDate.get(Calendar.YEAR), sDate.get(Calendar.MONTH), sDate.get(Calendar.DAY_OF_MONTH));
    }

    public void setDateDialogFragmentListener(DateDialogFragmentListener dateDialogFragmentListener) {
        sListener = dateDialogFragmentListener;
    }
}
