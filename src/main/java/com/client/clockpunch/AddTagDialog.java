/*
 * Dialog for creating a tag from a typed name and a color picked in a grid. The constructor
 * inflates the layout, looks up the views and wires the Add button. A TagColorPicker over the grid
 * starts on the default color. When Add is tapped, the name is validated. If it passes, the
 * registered listener gets the name and the selected color, and the dialog closes.
 */
package com.client.clockpunch;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

public class AddTagDialog extends Dialog {
	
	public static String TAG = "AddTagDialog";
	
	/**
	 * Context and listener belong to each dialog, so a dialog does not keep a finished screen.
	 */
	Context mContext;
	
	/////////////////////////////////////////////////////////////////
	// Member Variables
	/////////////////////////////////////////////////////////////////
	GridView             mColorsGV;
	EditText             mTagNameET;
	TextView             mTagNameExistsErrorTV;
	Button               addTagBtn;
	TagColorPicker       mTagColorPicker;
	
	/////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////
	public AddTagDialog(@NonNull Context context) {
		super(context);
		mContext = context;
		// The layout must be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.add_tag_dialog);
		setTitle(R.string.add_tag_title);
		mColorsGV             = (GridView) findViewById(R.id.chooseColorsGV);
		mTagNameET            = (EditText) findViewById(R.id.tagNameET);
		mTagNameExistsErrorTV = (TextView) findViewById(R.id.tagNameErrorTV);
		addTagBtn             =(Button)    findViewById(R.id.addTagB);
		addTagBtn.setOnClickListener(addTagSetListener);
		// The picker fills the grid and starts with the default tag color selected.
		mTagColorPicker= new TagColorPicker(mColorsGV, mContext, PTUtils.TagColor.DEFAULT);
	}
	
	/////////////////////////////////////////////////////////////////
	// Interface (Listener)
	/////////////////////////////////////////////////////////////////
	public interface IAddTagDialogListener {
		public void addTagDialogTagSet(String tagName, PTUtils.TagColor tagColor);
	}
	IAddTagDialogListener mListener;
	/**
	 * Must be called before the user taps Add, since onClick calls the listener directly.
	 */
	public void setAddTagDialogListener(IAddTagDialogListener listener) {
		mListener = listener;
	}
	
	/////////////////////////////////////////////////////////////////
	// Event Listeners
	/////////////////////////////////////////////////////////////////
	// On "Add Tag"
	private android.view.View.OnClickListener addTagSetListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Validation shows its own error in mTagNameExistsErrorTV; the dialog stays open until
			// the name passes.
			if (!TagUtils.validateTagName(mTagNameET, mTagNameExistsErrorTV)) return;
			// The name is taken from the text field as typed, and the color is whatever the picker
			// holds at that moment.
			mListener.addTagDialogTagSet(mTagNameET.getText().toString(), mTagColorPicker.getSelectedTagColor());
			dismiss();
		}
	};
	
}
