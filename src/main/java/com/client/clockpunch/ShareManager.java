/*
 * Shares a stored spreadsheet file through an ACTION_SEND chooser, passing the file as a
 * FileProvider content URI built with the authority from resources, so receiving apps can read it
 * without direct file access.
 */
package com.client.clockpunch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class ShareManager {
	public static void ShareAnExcelFile(Context context,
			String subject, String text, String fileName) {
		final String filePath = PTApplication.getFilePath(fileName);
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject); // subject goes into email
		intent.setType("application/excel");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		File file = new File(filePath);
		Uri fp = FileProvider.getUriForFile(PTApplication.getAppContext(),
				PTApplication.getAppContext().getString(
						R.string.file_provider_authority), file);
		// When the file is missing, the method only logs an error; no chooser appears and the
		// caller gets no signal.
		if (file.exists()) {
			intent.putExtra(Intent.EXTRA_STREAM, fp);
			context.startActivity(Intent.createChooser(intent,
					"Share your clock punches"));
		} else {
			Log.e(ShareManager.class.getName(), "excel file not found");
		}
	}
}
