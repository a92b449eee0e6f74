/*
 * Lets the user add a new punching or edit or delete an existing one, chosen by the origin code in
 * the launching intent's extras. initControls fills the fields from the extras when editing, then
 * wires date and time pickers whose listeners write into two static calendars and call
 * validateDates. validateDates checks that in is not after out and refreshes the total shift time.
 * Save and delete both build a ClockPunch from the static fields through
 * getCurrentDisplayedClockPunch, hand it to ActionManager and finish. Every view and calendar
 * field is static, so it holds the state of the last created instance, which the static methods
 * read.
 */
package com.client.clockpunch.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.ActivityOriginEnum;
import com.client.clockpunch.ClockPunch;
import com.client.clockpunch.ClockTimeUtils;
import com.client.clockpunch.DateDialogFragment;
import com.client.clockpunch.DateDialogFragment.DateDialogFragmentListener;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.R;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.TagsAdapter;
import com.client.clockpunch.TimeDialogFragment;
import com.client.clockpunch.TimeDialogFragment.TimeDialogFragmentListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditSinglePunchingActivity extends FragmentActivity  implements OnClickListener {
	private static EditText fromDateET;
	private static EditText toDateET;
	private static EditText fromTimeET;
	private static EditText toTimeET;
	private static EditText totalShiftTimeET;
	private static Spinner  editTagSP;
	private static EditText remarkET;	
	private static Button 	saveB;
	private static Button 	deleteB;	
	/**
	 * Hold the in and out moments being edited. Each picker changes only the date parts or only
	 * the hour and minute, so the other parts are kept.
	 */
	private static Calendar  mPunchingInCal  = Calendar.getInstance();
	private static Calendar  mPunchingOutCal = Calendar.getInstance();
	/**
	 * Last computed shift length from ClockTimeUtils.calculateTotalWorkMinutes. It keeps an
	 * earlier value when the current punching has no out time.
	 */
	private static long mTotalShiftTime = 0;
	private static Long mTagId;
	/**
	 * Request codes passed to each dialog fragment together with the calendar that the picker
	 * starts from.
	 */
	static final int FROM_DATE_DIALOG_ID = 0;
	static final int TO_DATE_DIALOG_ID = 1;
	static final int FROM_TIME_DIALOG_ID = 2;
	static final int TO_TIME_DIALOG_ID = 3;
	/**
	 * Sets only hour and minute on the in calendar, leaving its date, then revalidates so the
	 * total updates at once. It does not reset text colors first, but validateDates does that when
	 * the pair is valid.
	 */
	private TimeDialogFragmentListener mFromTimeSetListener = new TimeDialogFragmentListener() {
		@Override
		public void timeDialogFragmentTimeSet(int hours, int minutes) {
			fromTimeET.setText(ClockTimeUtils.displayAsTimeString(hours, minutes));
			mPunchingInCal.set(Calendar.HOUR_OF_DAY, hours);
			mPunchingInCal.set(Calendar.MINUTE, minutes);
			validateDates();
		}
	};
	private TimeDialogFragmentListener mToTimeSetListener = new TimeDialogFragmentListener() {
		@Override
		public void timeDialogFragmentTimeSet(int hours, int minutes) {
			toTimeET.setText(ClockTimeUtils.displayAsTimeString(hours, minutes));
			mPunchingOutCal.set(Calendar.HOUR_OF_DAY, hours);
			mPunchingOutCal.set(Calendar.MINUTE, minutes);
			validateDates();
		}
	};

	private DateDialogFragmentListener mFromDateSetListener = new DateDialogFragmentListener() {
		@Override
		public void dateDialogFragmentDateSet(Calendar datePickedCal) {

			// Copies just the date parts of the picked calendar, so the time of day already chosen
			// is kept; for example, picking a new day on an 08:30 in time keeps 08:30.
			int year  = datePickedCal.get(Calendar.YEAR);
			int month = datePickedCal.get(Calendar.MONTH);
			int day   = datePickedCal.get(Calendar.DAY_OF_MONTH);
			mPunchingInCal.set(Calendar.YEAR,  year);
			mPunchingInCal.set(Calendar.MONTH, month);
			mPunchingInCal.set(Calendar.DAY_OF_MONTH, day);
			fromDateET.setText(ClockTimeUtils.convertDateToString(datePickedCal));
			setRegTextColorToAllInputs();
			validateDates();
		}
	};
	/**
	 * Same as the from-date listener, but for the out calendar and the out date field.
	 */
	private DateDialogFragmentListener mToDateSetListener = new DateDialogFragmentListener() {
		@Override
		public void dateDialogFragmentDateSet(Calendar datePickedCal) {

			int year  = datePickedCal.get(Calendar.YEAR);
			int month = datePickedCal.get(Calendar.MONTH);
			int day   = datePickedCal.get(Calendar.DAY_OF_MONTH);
			mPunchingOutCal.set(Calendar.YEAR,  year);
			mPunchingOutCal.set(Calendar.MONTH, month);
			mPunchingOutCal.set(Calendar.DAY_OF_MONTH, day);
			toDateET.setText(ClockTimeUtils.convertDateToString(datePickedCal));
			setRegTextColorToAllInputs();
			validateDates();
		}
	};
	/**
	 * -1 marks a new punching; otherwise it is the id of the punching being edited, carried into
	 * the saved or deleted ClockPunch.
	 */
	private static long  mPunchingId;
	/**
	 * Origin code from the intent. It decides both how the fields are filled and whether save adds
	 * or updates.
	 */
	private static int mActOrigin;
	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_single_punching);
		initControls();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	private void initControls()  {
        saveB					= 	(Button) findViewById(R.id.saveSinglePunchingB);      	
        deleteB					= 	(Button) findViewById(R.id.deleteSinglePunchingB);        
        fromDateET				= 	(EditText)findViewById(R.id.editPunchingInDateET);
        toDateET				= 	(EditText)findViewById(R.id.editPunchingOutDateET);
        fromTimeET				= 	(EditText)findViewById(R.id.editPunchingInTimeET);
        toTimeET				= 	(EditText)findViewById(R.id.editPunchingOutTimeET);
        remarkET				= 	(EditText)findViewById(R.id.editRemarkET);
        totalShiftTimeET		= 	(EditText)findViewById(R.id.editTotalShiftTimeET);
        editTagSP				= (Spinner)findViewById(R.id.editTagSP);
        
        saveB.setOnClickListener(this);      
        deleteB.setOnClickListener(this);      	
        Bundle extras = getIntent().getExtras();
        // The extras must be present. An origin matching neither case leaves every field empty and
        // mPunchingId at its earlier value.
        mActOrigin = extras.getInt(ActivityOriginEnum.ACTIVITY_ORIGIN);
        
        Long clockPunchTagId = null;
        switch (mActOrigin) {
			// New punching: there is no id yet and nothing to delete, so the delete button is
			// hidden and the tag id stays null, which leaves the spinner on its default item.
			case ActivityOriginEnum.MAIN_ACT: // adding a new punching
		        mPunchingId = -1;	
				deleteB.setVisibility(View.INVISIBLE);
				break;
			case ActivityOriginEnum.DISPLAY_PUNCHINGS_ACT: // editing an existing punching
		        mPunchingId  	= extras.getLong(DisplayPunchingsActivity.PUNCHING_ID);
		        
		        boolean emptyToDate = false;
		        String punchingDate = extras.getString(DisplayPunchingsActivity.PUNCHING_DATE); 
		        fromDateET.setText(punchingDate);
		        
		        String punchingInTime = extras.getString(DisplayPunchingsActivity.PUNCHING_IN_TIME); 
		        fromTimeET.setText(punchingInTime);
		        
		        remarkET.setText(extras.getString(DisplayPunchingsActivity.REMARK));
		        
		        // Bundle.getLong yields 0 when the key is absent, so in edit mode the tag id is
		        // never null; a 0 only preselects a tag whose id is 0.
		        clockPunchTagId 		= extras.getLong(DisplayPunchingsActivity.TAG_ID);
		        String punchingOutTime2 = extras.getString(DisplayPunchingsActivity.PUNCHING_OUT_TIME_2);
		        // A second out time wins over the first, and its out date comes from the second
		        // date key. Otherwise the out date is the same date key as the in date. With
		        // neither, the punching is open and the out fields stay empty.
		        if (punchingOutTime2 != null ) {
		        	punchingDate = extras.getString(DisplayPunchingsActivity.PUNCHING_DATE_2); 
			        toDateET		.setText(punchingDate);
			        
			        toTimeET		.setText(punchingOutTime2);
			        totalShiftTimeET.setText(extras.getString(DisplayPunchingsActivity.TOTAL_SHIFT_TIME_2));
		        } else if  (extras.getString(DisplayPunchingsActivity.PUNCHING_OUT_TIME) != null ) {
			        punchingDate = extras.getString(DisplayPunchingsActivity.PUNCHING_DATE); 
			        toDateET	    .setText(punchingDate);
			        toTimeET		.setText(extras.getString(DisplayPunchingsActivity.PUNCHING_OUT_TIME));
			        totalShiftTimeET.setText(extras.getString(DisplayPunchingsActivity.TOTAL_SHIFT_TIME));		        	
		        } else {
		        	emptyToDate = true;
		        }
		        // Parses the text just shown back into the in calendar. The out calendar and total
		        // are set only when an out time exists, so for an open punching they keep earlier
		        // values.
		        Date tempDate = ClockTimeUtils.convertStringToDateTime(fromDateET.getText().toString(), fromTimeET.getText().toString());
		        mPunchingInCal.setTime(tempDate);
		        if (!emptyToDate) {
		        	tempDate = ClockTimeUtils.convertStringToDateTime(toDateET.getText().toString(), toTimeET.getText().toString());
		        	mPunchingOutCal.setTime(tempDate);
		        	mTotalShiftTime = ClockTimeUtils.calculateTotalWorkMinutes(mPunchingInCal.getTimeInMillis(), mPunchingOutCal.getTimeInMillis());
		        }
				break;
		}
         
        // Runs for both origins after clockPunchTagId is known, so edit mode can preselect the
        // punching's tag.
        fillChooseTagSpinnerFromDB(clockPunchTagId);
		setDialogsToEditTexts();
	}
	
	/**
	 * Copies all tags into the adapter list while counting their index and remembering where the
	 * given id sits; for example, ids 3, 7 and 9 with id 7 give position 1. With no match or a
	 * null id, the spinner keeps its default selection.
	 */
	private void fillChooseTagSpinnerFromDB(Long clockPunchTagId) {
		List<Tag> tagList		= TagDataSource.getAllTags(false,false);
		ArrayList<Tag> tagList2 = new ArrayList<Tag>();
		int numOfTags 			= 0;
		int position  			= -1;
		for (Tag tag : tagList) {			
			tagList2.add(tag);
			if (clockPunchTagId != null) {
				// getId returns a primitive, so the Long is unboxed and compared by value; if
				// several tags matched, position would end on the last one.
				if (clockPunchTagId == tag.getId()) {
					position = numOfTags;
				}
			}
			numOfTags++;
		}		
		TagsAdapter tagsAdapter = new TagsAdapter(this, tagList2);
		editTagSP.setAdapter(tagsAdapter);
		if (( clockPunchTagId != null) && (position != -1)) {
			editTagSP.setSelection(position);
		}
	}

	/**
	 * Each date or time field opens a picker seeded from the calendar it edits and hands it the
	 * listener that writes the result back. The view check passes only for the field that the
	 * listener is attached to.
	 */
	private void setDialogsToEditTexts() {
		
		fromDateET.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == fromDateET) {
					DateDialogFragment newFragment = DateDialogFragment.newInstance(EditSinglePunchingActivity.this, FROM_DATE_DIALOG_ID, mPunchingInCal);
					newFragment.setDateDialogFragmentListener(mFromDateSetListener);			
		            newFragment.show(getSupportFragmentManager(), "from date dialog");   
				}
			}
		});
		
		toDateET.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == toDateET) {
					DateDialogFragment newFragment = DateDialogFragment.newInstance(EditSinglePunchingActivity.this, TO_DATE_DIALOG_ID, mPunchingOutCal);
					newFragment.setDateDialogFragmentListener(mToDateSetListener);			
		            newFragment.show(getSupportFragmentManager(), "to date dialog");   
				}
			}
		});
		
		fromTimeET.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == fromTimeET) {
					TimeDialogFragment newFragment = TimeDialogFragment.newInstance(EditSinglePunchingActivity.this, FROM_TIME_DIALOG_ID, mPunchingInCal);
					newFragment.setTimeDialogFragmentListener(mFromTimeSetListener);
					newFragment.show(getSupportFragmentManager(), "from time dialog");   
				}
			}
		});
		
		toTimeET.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == toTimeET) {					
					TimeDialogFragment newFragment = TimeDialogFragment.newInstance(EditSinglePunchingActivity.this, TO_TIME_DIALOG_ID, mPunchingOutCal);
					newFragment.setTimeDialogFragmentListener(mToTimeSetListener);
					newFragment.show(getSupportFragmentManager(), "to time dialog");   
				}
			}
		});
	}	
	
	
	/**
	 * Each empty field gets a red hint and fails the check, and only when all four hold text are
	 * the calendars compared. For example, in at 18:00 and out at 09:00 on the same day gives
	 * compareTo > 0, which paints all inputs red and returns false. Otherwise the colors reset and
	 * the total is recomputed from the calendars and shown.
	 */
	private boolean validateDates(){
		boolean isValid = true;
		if (fromDateET.getText().length() == 0) {
			fromDateET.setHintTextColor(Color.RED);
			isValid = false;
		} 
		if (toDateET.getText().length() == 0) {
			toDateET.setHintTextColor(Color.RED);
			isValid = false;
		} 				
		if (fromTimeET.getText().length() == 0) {
			fromTimeET.setHintTextColor(Color.RED);
			isValid = false;
		} 
		if (toTimeET.getText().length() == 0) {
			toTimeET.setHintTextColor(Color.RED);
			isValid = false;
		} 					
		if (isValid) {
			if (mPunchingInCal.compareTo(mPunchingOutCal) > 0) {
				isValid = false;
				setErrorTextColorToAllInputs();
			} else {
				setRegTextColorToAllInputs();
				mTotalShiftTime = ClockTimeUtils.calculateTotalWorkMinutes(mPunchingInCal.getTimeInMillis(), mPunchingOutCal.getTimeInMillis());
				totalShiftTimeET.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(mTotalShiftTime));
			}
		}
		return isValid;
	}
	
	private void setRegTextColorToAllInputs() {
		fromDateET.setTextColor(Color.BLACK);
		toDateET.setTextColor(Color.BLACK);
		fromTimeET.setTextColor(Color.BLACK);
		toTimeET.setTextColor(Color.BLACK);
	}
	private void setErrorTextColorToAllInputs() {
		fromDateET.setTextColor(Color.RED);
		toDateET.setTextColor(Color.RED);
		fromTimeET.setTextColor(Color.RED);
		toTimeET.setTextColor(Color.RED);
	}	

	/**
	 * Builds the punching from static state only, so confirmAndDelete can call it without an
	 * instance. The spinner's selected item must be a Tag, and a new punching carries id -1.
	 */
	public static ClockPunch getCurrentDisplayedClockPunch(){
		ClockPunch cPunch = new ClockPunch();
		cPunch.setId(mPunchingId);
		cPunch.setPunchingInTime(mPunchingInCal.getTimeInMillis());
		cPunch.setPunchingOutTime(mPunchingOutCal.getTimeInMillis());
		cPunch.setRemark(remarkET.getText().toString());
		cPunch.setTagId(((Tag)editTagSP.getSelectedItem()).getId());
		cPunch.setTotalDayMinutes(mTotalShiftTime);
		return cPunch;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.saveSinglePunchingB:
				// While the dates are invalid, nothing is saved and the screen stays open; the
				// colors set by validateDates are the only feedback.
				if (validateDates()){
					ClockPunch cPunch = getCurrentDisplayedClockPunch();	
					if (mActOrigin == ActivityOriginEnum.MAIN_ACT) {
						ActionManager.addNewClockPunch(cPunch);
					} else if (mActOrigin == ActivityOriginEnum.DISPLAY_PUNCHINGS_ACT) {
						ActionManager.updateClockPunch(cPunch);
					}					
					finish();
				}
				break;			
			case R.id.deleteSinglePunchingB:
				confirmAndDelete(this);
				break;			
		}
	}

	/**
	 * Static and given the activity so it can close that activity after deleting. The dialog
	 * cannot be cancelled by back or an outside touch. The ClockPunch is built only when approve
	 * is pressed, from the fields as they are at that moment; reject just closes the dialog.
	 */
	public static void confirmAndDelete(final Activity context){
		AlertDialog alertDialog= new AlertDialog.Builder(context).create();
		alertDialog.setTitle(context.getResources().getString(R.string.delete_cpunch_title));		
		alertDialog.setMessage(context.getResources().getString(R.string.delete_cpunch_confirmation_text));
        alertDialog.setCancelable(false);			 
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.dialog_approve), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	ClockPunch cPunch = EditSinglePunchingActivity.getCurrentDisplayedClockPunch();
            	ActionManager.deleteClockPunch(cPunch);
            	context.finish();
            }
        }); 
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.dialog_reject), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	return;
            }
        });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
  		alertDialog.show();			
    }	
	/**
	 * The fields show the edited text again once restored, so the calendars are read back from
	 * them rather than kept from the extras that onCreate loaded.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (fromDateET.length() > 0 && fromTimeET.length() > 0) {
			mPunchingInCal.setTime(ClockTimeUtils.convertStringToDateTime(fromDateET.getText().toString(), fromTimeET.getText().toString()));
		}
		if (toDateET.length() > 0 && toTimeET.length() > 0) {
			mPunchingOutCal.setTime(ClockTimeUtils.convertStringToDateTime(toDateET.getText().toString(), toTimeET.getText().toString()));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The database is closed whenever the screen leaves the foreground and reopened in
		// onResume, so button handlers run between the two while it is open.
		PTApplication.closeDB();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PTApplication.getDB();
	}	
}
