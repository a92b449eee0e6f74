/*
 * Builds and launches Android send intents: a plain-text or HTML email, a share of a spreadsheet
 * file through FileProvider, and a feedback message with device details. getClockPunchesAsHTML
 * turns a list of punches into an HTML summary with bold column headers and a total of completed
 * hours. It uses TagDataSource for tag names and ClockTimeUtils for formatting. The text helpers
 * and spacing strings are shared by all of these.
 */
package com.client.clockpunch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class EmailManager {

	/**
	 * Spacer strings; the HTML spacer is four non-breaking spaces, used to line up columns, since
	 * plain spaces collapse in HTML.
	 */
	private static String mNewLine = "\n";
	private static String mNewLineHTML = "<br>";
	private static String mSpace = " ";
	private static String mSpacesHTML = "&nbsp;&nbsp;&nbsp;&nbsp;";
	
	/**
	 * An HTML body is converted with Html.fromHtml before being attached. The intent is started
	 * directly without a chooser, so the context must be able to start activities.
	 */
	public static void sendEmail(Context context, String[] email, String subject, 
			String body, boolean isHtmlBody) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		
		if(isHtmlBody){
			emailIntent.setType("text/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
		}
			
		else{
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);	
		}
		
		context.startActivity(emailIntent);		
	}
	
	/**
	 * Looks the file up through PTApplication.getFilePath and wraps it in a content URI with
	 * FileProvider. The authority string resource must match the provider declared in the
	 * manifest, or getUriForFile fails.
	 */
	public static void sendEmailWithExcelFile(Context context, String[] email, String subject, String body, 
			String filename) {
		String path = PTApplication.getFilePath(filename);
				
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);	    
	    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    sendIntent.setType("application/excel");
	    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
	    File fileLocation = new File(path);
	    Uri excelUri = FileProvider.getUriForFile(PTApplication.getAppContext(), PTApplication.getAppContext().getString(R.string.file_provider_authority), fileLocation);
	   	    
	    // The chooser opens only when the file exists; otherwise the share is dropped and only an
	    // error is logged.
	    if(fileLocation.exists()){
	    	sendIntent.putExtra(Intent.EXTRA_STREAM, excelUri);	    
	    	Intent shareIntent = Intent.createChooser(sendIntent, "Share your clock punches");
	    	context.startActivity(shareIntent);
	    }
	    
	    else{
	    	Log.e(EmailManager.class.getName(), "excel file not found");
	    }	    	
	}
	
	
	/**
	 * Completed punches get the out time, tag, remark and formatted minutes, while open punches
	 * get only the tag. Only completed punches add to the bold total at the end, e.g. 90 and 45
	 * minutes give "02:15".
	 */
	public static StringBuilder getClockPunchesAsHTML(List<ClockPunch> cps){
		HashMap<Long, Tag> hashTags = TagDataSource.getAllAsHashMap();
		StringBuilder htmlContent = new StringBuilder();		
		htmlContent.append(mNewLineHTML);
		htmlContent.append(mNewLineHTML);
		writeHeaderTitles(htmlContent);
		htmlContent.append(mNewLineHTML);
		long totalMinutes = 0;
		for(ClockPunch clockPunch : cps){
			Long inTime = clockPunch.getPunchingInTime();
			Long outTime = clockPunch.getPunchingOutTime();
			String inDate = ClockTimeUtils.convertMillisToDateString(inTime);
			htmlContent.append(inDate + mSpacesHTML);
			htmlContent.append(ClockTimeUtils.convertMillisToTimeString(inTime) + mSpacesHTML);
			
			Long tagId = clockPunch.getTagId();
			String tagName = mSpace; // if null => mSpace
			// Every non-null tag id must be present in the tag map loaded above.
			if(tagId != null)
				tagName = hashTags.get(tagId).getName();

			if(outTime != null){
				String outDate = ClockTimeUtils.convertMillisToDateString(outTime);	
				// A shift that ends on a later date puts the out date on its own line, padded so
				// the out time lines up under the columns.
				if(!inDate.equals(outDate)){
					htmlContent.append(mNewLineHTML);
					htmlContent.append(outDate + mSpacesHTML + mSpacesHTML + mSpacesHTML + mSpacesHTML + "&nbsp;&nbsp;" );					
				}
				htmlContent.append(ClockTimeUtils.convertMillisToTimeString(outTime) + mSpacesHTML);
				htmlContent.append(tagName + mSpacesHTML);
				String remark = clockPunch.getRemark();
				if (remark == null)
					remark = mSpace;
				htmlContent.append(remark + mSpacesHTML);
				totalMinutes += clockPunch.getTotalDayMinutes();
				htmlContent.append(ClockTimeUtils.convertMinutesToHoursDisplayText(clockPunch.getTotalDayMinutes()) + mSpacesHTML);
			}
			
			else{
				htmlContent.append(tagName + mSpacesHTML);
			}
			
			htmlContent.append(mNewLineHTML);
		}
		
		String totalHoursText = PTApplication.getAppContext().getResources().getString(R.string.totalHoursColumnHeader);
		htmlContent.append(mNewLineHTML + "<b>" + totalHoursText + ": " + ClockTimeUtils.convertMinutesToHoursDisplayText(totalMinutes) + "</b>");
		return htmlContent;
	}

	/**
	 * Appends each column name from the string array in bold, followed by three spacer groups, and
	 * returns the same builder.
	 */
	private static StringBuilder writeHeaderTitles(StringBuilder htmlContent){
		
		String[] headerNames = PTApplication.getAppContext().getResources().getStringArray(R.array.clockpunch_column_names);
		for(String title : headerNames)
			htmlContent.append("<b>" + title +"</b>" + mSpacesHTML + mSpacesHTML + mSpacesHTML);
		return htmlContent;
	}

	public static void sendFeedbackEmail(Context context){

		String email = context.getResources().getString(R.string.feedback_email);

		String subject = context.getResources().getString(R.string.my_feedback);
		StringBuilder content = new StringBuilder();
		content.append(mNewLine + "--------" + mNewLine);
		content.append("System Information:" + mNewLine);
		// Stays empty if the package lookup fails, so the message is still sent without a version.
		String appVersion = "";

		try {
			appVersion = context.getPackageManager().
					getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		content.append(context.getResources().getString(R.string.app_name) + mSpace 
				+ appVersion + mNewLine);
		content.append(Build.MODEL+" runs on OS: " + Build.VERSION.RELEASE);

		// Sent as plain text to the single feedback address from resources.
		EmailManager.sendEmail(context, new String[]{email}, subject, content.toString(), false);

	}
}
