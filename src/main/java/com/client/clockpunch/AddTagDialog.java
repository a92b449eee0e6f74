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
	Context sContext;
	
	/////////////////////////////////////////////////////////////////
	// Member Variables
	/////////////////////////////////////////////////////////////////
	GridView             sColorsGV;
	EditText             sTagNameET;
	TextView             sTagNameExistsErrorTV;
	Button               addTagBtn;
	TagColorPicker       sTagColorPicker;
	
	/////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////
	public AddTagDialog(@NonNull Context context) {
		super(context);
		sContext = context;
		setContentView(R.layout.add_tag_dialog);
		setTitle(R.string.add_tag_title);
		sColorsGV             = (GridView) findViewById(R.id.chooseColorsGV);
		sTagNameET            = (EditText) findViewById(R.id.tagNameET);
		sTagNameExistsErrorTV = (TextView) findViewById(R.id.tagNameErrorTV);
		addTagBtn             =(Button)    findViewById(R.id.addTagB);
		addTagBtn.setOnClickListener(addTagSetListener);
		sTagColorPicker= new TagColorPicker(sColorsGV, sContext, PTUtils.TagColor.DEFAULT);
	}
	
	/////////////////////////////////////////////////////////////////
	// Interface (Listener)
	/////////////////////////////////////////////////////////////////
	public interface IAddTagDialogListener {
		public void addTagDialogTagSet(String tagName, PTUtils.TagColor tagColor);
	}
	IAddTagDialogListener sListener;
	public void setAddTagDialogListener(IAddTagDialogListener listener) {
		sListener = listener;
	}
	
	/////////////////////////////////////////////////////////////////
	// Event Listeners
	/////////////////////////////////////////////////////////////////
	// On "Add Tag"
	private android.view.View.OnClickListener addTagSetListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Validation shows its own error in sTagNameExistsErrorTV; the dialog stays open until
			// the name passes.
			if (!TagUtils.validateTagName(sTagNameET, sTagNameExistsErrorTV)) return;
			// A listener must be set before the button is clicked, or this call fails on null.
			sListener.addTagDialogTagSet(sTagNameET.getText().toString(), sTagColorPicker.getSelectedTagColor());
			dismiss();
		}
	};
	
}
