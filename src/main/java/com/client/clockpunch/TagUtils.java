package com.client.clockpunch;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Checks run in order and stop at the first failure, so only one message shows at a time; an empty
 * name only turns the hint red and leaves the error text untouched.
 */
public class TagUtils {
    public static boolean validateTagName(EditText tagNameET, TextView errorTV) {
        String tagName = tagNameET.getText().toString();
        // Check that we have some text in the name.
        if (tagName.isEmpty()) {
            tagNameET.setHintTextColor(Color.RED);
            return false;
        }

        // Check for invalid characters.
        for (char c : tagName.toCharArray()) {
            // Only letters, digits and plain spaces pass, so a name of only spaces passes this
            // check.
            if (!Character.isLetterOrDigit(c) && c != ' ') {
                errorTV.setVisibility(View.VISIBLE);
                errorTV.setText(PTApplication.getAppContext().getString(R.string.add_tag_not_valid_error));
                return false;
            }
        }

        // Check that we don't already have a tag with that name.
        if (TagDataSource.isTagNameExists(tagName)) {
            errorTV.setVisibility(View.VISIBLE);
            errorTV.setText(PTApplication.getAppContext().getString(R.string.add_tag_exist_error));
            return false;
        }

        // Check that tag is not too long.
        if (tagName.length() > PTUtils.TAG_NAME_MAX_LEN) {
            errorTV.setVisibility(View.VISIBLE);
            errorTV.setText(PTApplication.getAppContext().getString(R.string.add_tag_len_error));
            return false;
        }
        return true;
    }
}
