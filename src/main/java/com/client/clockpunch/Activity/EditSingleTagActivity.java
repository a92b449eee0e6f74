/*
 * Edits one tag picked by the id in the intent extras, loading its name, two hide switches and its
 * color, shown in a TagColorPicker over the grid. Save checks the name only when it changed and
 * builds a new Tag from the inputs. It writes that tag through ActionManager only if it differs
 * from the loaded one, and closes the screen on success or when nothing changed. Two delete
 * buttons share one confirmation dialog that removes the tag with or without its punchings. A
 * failed update or delete shows an error dialog and keeps the screen open.
 */
package com.client.clockpunch.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.R;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagColorPicker;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.TagUtils;

public class EditSingleTagActivity extends Activity implements OnClickListener {
	private EditText mTagNameET;
	private TextView mTagNameErrorTV;	
	private GridView mColorsGV;
	private Button mDeleteTagWCPB;
	private Button mDeleteTagOnlyB;	
	private Button mSaveTagB;	
	private Switch mHideFromMainSW;	
	private Switch mHideFromSearchSW;
	/**
	 * The tag as loaded when the screen opens; it is the baseline both for the changed-name check
	 * and for the comparison that decides whether to update.
	 */
	private Tag		mEditedTag;
	private Long 	mTagId;
	private TagColorPicker mTagColorPicker;
	private Context mContext;
	private PTUtils.TagColor  mSelectedTagColor;
	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_single_tag);
		initControls();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	private void initControls()  {
        mSaveTagB					= 	(Button)  findViewById(R.id.saveSingleTagB);
        mDeleteTagOnlyB				= 	(Button)  findViewById(R.id.deleteSingleTagOnlyB);
        mDeleteTagWCPB				=	(Button)  findViewById(R.id.deleteSingleTagWPunchB);               
        mTagNameET					= 	(EditText)findViewById(R.id.editTagNameET);
        mTagNameErrorTV				= 	(TextView)findViewById(R.id.tagNameErrorTV);        
        mColorsGV				    = 	(GridView)findViewById(R.id.editChooseColorsGV);
        mHideFromMainSW				= 	(Switch)  findViewById(R.id.hideFromMainSW);
        mHideFromSearchSW 			= 	(Switch)  findViewById(R.id.hideFromSearchSW);
        mSaveTagB.setOnClickListener(this);      
        mDeleteTagWCPB.setOnClickListener(this);      	
        mDeleteTagOnlyB.setOnClickListener(this); 
        mContext = this;
        Bundle extras = getIntent().getExtras();
        // getLong gives 0 when the key is missing. The tag returned for the id must be non-null,
        // because its getters are called right away.
        mTagId = extras.getLong(ManageTagsActivity.TAG_ID);
        mEditedTag = TagDataSource.getTagById(mTagId);
        mTagNameET.setText(mEditedTag.getName());
        mHideFromMainSW.setChecked(mEditedTag.getHideFromMain());
        mHideFromSearchSW.setChecked(mEditedTag.getHideFromSearch());
        // The picker starts on the stored color and is read back on save through
        // getSelectedTagColor.
        mTagColorPicker = new TagColorPicker(mColorsGV, this, mEditedTag.getColor());
	}

	/**
	 * The flag picks the confirmation message and is passed to ActionManager.deleteTag, deciding
	 * whether the tag's punchings are removed too.
	 */
	public void showDeleteTagConfirmDialog(final boolean deleteCPunches){		
		
    	// One listener serves both buttons and tells them apart by which; only approve acts, and
    	// the screen closes only when deleteTag returns true.
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialogInterface, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	            if (!ActionManager.deleteTag(mTagId,deleteCPunches)) {
    	            	showErrorDialog(mContext.getResources().getString(R.string.delete_tag_title), mContext.getResources().getString(R.string.delete_tag_error));
    	            } else {
    	            	finish();
    	            }
    	             break;
    	        case DialogInterface.BUTTON_NEGATIVE:
    	            // do nothing
    	            break;
    	        }	        
    	    }
    	};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.delete_tag_title));
    	if (deleteCPunches) {
    		builder.setMessage(getResources().getString(R.string.delete_tag_wpunches_confirmation_text));
    	} else {
    		builder.setMessage(getResources().getString(R.string.delete_tag_only_confirmation_text));		    		
    	}
    	builder.setPositiveButton(getResources().getString(R.string.dialog_approve), dialogClickListener);
    	builder.setNegativeButton(getResources().getString(R.string.dialog_reject), dialogClickListener);
    	builder.show();
	}
	
	/**
	 * Shows a message with a single OK button whose listener does nothing, so pressing it just
	 * closes the dialog.
	 */
	public void showErrorDialog(String title, String message) {    	
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialogInterface, int which) {    	        	        
    	    }
    	};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(title);
    	builder.setMessage(message);
    	builder.setPositiveButton(getResources().getString(R.string.ok_tou), dialogClickListener);
    	builder.setIcon(android.R.drawable.ic_dialog_alert);
  		builder.show();	
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.saveSingleTagB:
				boolean isValid = true;
				String selectedTagName = mTagNameET.getText().toString();
				// Keeping the same name skips validation, so saving only a color or switch change
				// cannot fail on the name. A changed name that fails leaves the error display to
				// TagUtils, and nothing is saved.
				if (!selectedTagName.equals(mEditedTag.getName())) {
					isValid = TagUtils.validateTagName(mTagNameET,mTagNameErrorTV);
				} 
				if (isValid){
					
					Tag selectedTag = new Tag(mEditedTag.getId(),
											  selectedTagName, 
											  mTagColorPicker.getSelectedTagColor(), 
											  mHideFromMainSW.isChecked(),
											  mHideFromSearchSW.isChecked());
					// Relies on Tag.equals; when it reports no difference, nothing is written and
					// the screen simply closes.
					if (!mEditedTag.equals(selectedTag)) {
						if (ActionManager.updateTag(selectedTag)) {
							finish();
						}  else {
							showErrorDialog(getResources().getString(R.string.update_tag_title), getResources().getString(R.string.update_tag_error));
						}
					} else {
						finish();
					}
				}
				break;			
			case R.id.deleteSingleTagWPunchB:
				showDeleteTagConfirmDialog(true);
				break;		
			case R.id.deleteSingleTagOnlyB:
				showDeleteTagConfirmDialog(false);
				break;					
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so the database is open only while this screen is in front.
		PTApplication.closeDB();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PTApplication.getDB();
	}	
}
