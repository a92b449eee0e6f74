/*
 * Keeps punch records and their month summaries in step, and builds exports and shares from stored
 * punches. Add, update and delete each work out the month summary from the punch-in time, write
 * the punch, and only then change that summary's minute total and shift count, and only if the
 * write succeeded. Each export reads punches, writes an Excel file and returns its file name, or
 * null on failure. Each share method tries that export first and falls back to an HTML e-mail
 * built from the same punches. Tag deletion deals with the tag's punches before the tag itself.
 */
package com.client.clockpunch;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

public class ActionManager {

	public static void punchIn(Tag clockTag){
		ClockTimeUtils clockTimeUtils = new ClockTimeUtils();
		// The summary is chosen from the current month and year. Nothing is added to its totals
		// here, since an open punch has no minutes yet.
		long monthSummaryId = MonthSummaryDataSource.getSuitableMonthSummaryId(clockTimeUtils.getCurrentMonth(), clockTimeUtils.getCurrentYear());
		// The last two arguments are passed as null, so punching in stores neither of those two
		// values.
		ClockPunchDataSource.savePunchingIn(clockTimeUtils.getCurrentTimeInMillis(), monthSummaryId, clockTag, null, null);
	}
	
	public static void punchOut(Tag clockTag){
		ClockTimeUtils clockTimeUtils = new ClockTimeUtils();
		// No month summary id is passed, unlike punchIn.
		ClockPunchDataSource.savePunchingOut(clockTimeUtils.getCurrentTimeInMillis(), clockTag, null);
	}
	
	public static void updateClockPunch(ClockPunch clockPunch){
		// The stored copy is read before anything is written, so the old summary id and old
		// minutes come from the database. The caller's object cannot give them, because its
		// summary id is overwritten below.
		ClockPunch clockPunchFromDB = ClockPunchDataSource.getClockPunchById(clockPunch.getId());
		// Update Summary and ClockPunch Shifts Summary //
		long oldMonthSummaryId = clockPunchFromDB.getMonthSummaryId();
		// A stored punch with no total is still open and counts as 0 minutes.
		long oldTotalDayMinutes = (clockPunchFromDB.getTotalDayMinutes() == null)? 0 : clockPunchFromDB.getTotalDayMinutes();
		// The same holds for the passed punch, which is still open when it has no out time.
		long newTotalDayMinutes = (clockPunch.getTotalDayMinutes() == null)? 0 : clockPunch.getTotalDayMinutes();
		Calendar clockPunchCal = ClockTimeUtils.convertMillisToCalendar(clockPunch.getPunchingInTime());
		// Calendar.MONTH is zero-based, so a January punch gives monthInt 1.
		int monthInt = clockPunchCal.get(Calendar.MONTH)+1;
		int yearInt = clockPunchCal.get(Calendar.YEAR);		
		long newSuitableMonthSummaryId = MonthSummaryDataSource.getSuitableMonthSummaryId(monthInt, yearInt);
		clockPunch.setMonthSummaryId(newSuitableMonthSummaryId);
		ClockPunch updatedClockPunch = ClockPunchDataSource.updateClockPunch(clockPunch);
		if (updatedClockPunch!=null){
			// Same month: only the change in minutes is applied and the shift count stays, e.g.
			// 480 to 500 minutes adds 20. Different month: e.g. a 480-minute March punch moved to
			// April as 500 minutes gives March -480 minutes and -1 shift, and April +500 and +1.
			if (oldMonthSummaryId == newSuitableMonthSummaryId){
				MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(oldMonthSummaryId, newTotalDayMinutes-oldTotalDayMinutes , 0);
			} else {
				MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(oldMonthSummaryId, -1*oldTotalDayMinutes, -1);
				MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(newSuitableMonthSummaryId, newTotalDayMinutes, 1);
			}
		}
	}
	
	public static void addNewClockPunch(ClockPunch clockPunch){
		// Update Summary and ClockPunch Shifts Summary //
		Calendar clockPunchCal = ClockTimeUtils.convertMillisToCalendar(clockPunch.getPunchingInTime());
		// Zero-based month plus one, as in updateClockPunch.
		int monthInt = clockPunchCal.get(Calendar.MONTH)+1;
		int yearInt = clockPunchCal.get(Calendar.YEAR);		
		long suitableMonthSummaryId = MonthSummaryDataSource.getSuitableMonthSummaryId(monthInt, yearInt);
		clockPunch.setMonthSummaryId(suitableMonthSummaryId);
		ClockPunch createdClockPunch = ClockPunchDataSource.saveNewClockPunch(clockPunch);
		// The summary grows by the punch's minutes and one shift only after the new row is saved.
		if (createdClockPunch!=null){
			MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(suitableMonthSummaryId, clockPunch.getTotalDayMinutes(), 1);
		}	
	}
	
	/**
	 * The summary id is worked out again from the punch-in time rather than taken from the punch,
	 * and the summary is only reduced if the delete succeeds. An open punch, with no total yet,
	 * added nothing to the summary, so its delete takes nothing from it.
	 */
	public static void deleteClockPunch(ClockPunch clockPunch){
		// Update Summary and ClockPunch Shifts Summary //
		Calendar clockPunchCal = ClockTimeUtils.convertMillisToCalendar(clockPunch.getPunchingInTime());
		// Zero-based month plus one, as in the other write paths.
		int monthInt = clockPunchCal.get(Calendar.MONTH)+1;
		int yearInt = clockPunchCal.get(Calendar.YEAR);		
		long suitableMonthSummaryId = MonthSummaryDataSource.getSuitableMonthSummaryId(monthInt, yearInt);
		clockPunch.setMonthSummaryId(suitableMonthSummaryId);
		// The delete runs first; the minute check is reached only if it returns true.
		if (ClockPunchDataSource.deleteClockPunch(clockPunch) && clockPunch.getTotalDayMinutes() != null){
			MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(suitableMonthSummaryId, -1*clockPunch.getTotalDayMinutes(), -1);
		}
	}
	
	
	////////////////////////////////////////////////// Export ////////////////////////////////////////////////
	
	public static String exportAllClockPunchesToExcelFile(boolean isTemp){
		List<ClockPunch> clockPunches = ClockPunchDataSource.getAllClockPunches();
		// A temporary export goes to the e-mail export directory and a normal one to the export
		// directory.
		String appDirectory = isTemp ? PTApplication.getAppContext().getResources().getString(R.string.email_export_directory) : 
			PTApplication.getAppContext().getResources().getString(R.string.export_directory);
		String fileName = ExcelExpHandler.generateExpAllCPSFileName();
		// On success the generated file name is returned, not a full path.
		if (ExcelExpHandler.exportClockPunchesToExcelFile(clockPunches, appDirectory, fileName, fileName))
			return fileName;
		return null;
	}
	
	// Export per month //
	public static class NoPunchesForMonthException extends Exception {
		private static final long serialVersionUID = 1L;
		public NoPunchesForMonthException() { }
		public NoPunchesForMonthException(String message) { super(message); }
	}
	/**
	 * tagId is boxed and is passed to the query as it is.
	 */
	public static String exportClockPunchesByMonthToExcelFile(int month, int year, Long tagId) throws Exception {
		long monthSummaryId = MonthSummaryDataSource.getMonthSummaryId(month, year);
		// getMonthSummaryId gives -1 when the month has no summary. In that case no file is
		// written and NoPunchesForMonthException is thrown.
		if (monthSummaryId!=-1){
			List<ClockPunch> clockPunches = ClockPunchDataSource.getClockPunchesByMonthSummaryId(monthSummaryId, tagId);
			String appDirectory = PTApplication.getAppContext().getResources().getString(R.string.export_directory);
			String fileName = ExcelExpHandler.generateExpCPSByMonthFileName(month, year);
			if (ExcelExpHandler.exportClockPunchesToExcelFile(clockPunches, appDirectory, fileName, fileName))
				return fileName;
			return null;
		}
		else throw new NoPunchesForMonthException (String.valueOf(R.string.month_without_punches_error));
	}
	// End Export per month //
	
	// Export per dates //
	public static String exportClockPunchesByDatesToExcelFile(long startDateMillis, long endDateMillis, Long tagId) {
		List<ClockPunch> clockPunches = ClockPunchDataSource.getClockPunchesByDates(startDateMillis, endDateMillis, tagId);
		String appDirectory = PTApplication.getAppContext().getResources().getString(R.string.export_directory);
		String fileName = ExcelExpHandler.generateExpCPSByDatesFileName(startDateMillis, endDateMillis);
		if (ExcelExpHandler.exportClockPunchesToExcelFile(clockPunches, appDirectory, fileName, fileName))
			return fileName;
		return null;
	}
	// End Export per dates //
	
	// Send Excel Attachment
	public static void sendEmailWithAllClockPunchesAsExcelFile(Context context, String[] recipients){
		// The ".xls" extension is dropped so that the name serves as the subject and attachment
		// name, and the period text is parsed from it.
		String fileName = ExcelExpHandler.generateExpAllCPSFileName().replace(".xls", "");
		String periodName = ExcelExpHandler.getPeriodFromFileName(fileName);
		// isTemp true writes the file to the e-mail export directory.
		String temporaryExcelPath = exportAllClockPunchesToExcelFile(true);
		if (temporaryExcelPath!=null){
			String emailBodyMsg = String.format(context.getResources().getString(R.string.email_excel_export_cps_body), periodName);
			ShareManager.ShareAnExcelFile(context, fileName, emailBodyMsg, temporaryExcelPath);
		} else {
			// HTML E-mail
			List<ClockPunch> clockPunches = ClockPunchDataSource.getAllClockPunches();
			StringBuilder mailBody = EmailManager.getClockPunchesAsHTML(clockPunches);
			// The HTML body string takes two values: the period name, then the rendered table of
			// punches.
			String emailBodyMsg = String.format(context.getResources().getString(R.string.email_html_export_cps_body), periodName, mailBody);
			EmailManager.sendEmail(context, recipients, fileName, emailBodyMsg, true);
		}
	}
	
	/**
	 * The month export throws when the month has no summary, so that exception reaches the caller
	 * before anything is shared.
	 */
	public static void shareClockPunchesByMonthAsExcelFile(Context context, String[] recipients, int month, int year, Long tagId) throws Exception {
		String fileName = ExcelExpHandler.generateExpCPSByMonthFileName(month, year).replace(".xls", "");
		String periodName = ExcelExpHandler.getPeriodFromFileName(fileName);
		String temporaryExcelPath = exportClockPunchesByMonthToExcelFile(month, year, tagId);
		if (temporaryExcelPath!=null){
			String emailBodyMsg = String.format(context.getResources().getString(R.string.email_excel_export_cps_body), periodName);
			ShareManager.ShareAnExcelFile(context, fileName, emailBodyMsg, temporaryExcelPath);
		} else {
			// HTML E-mail
			long monthSummaryId = MonthSummaryDataSource.getMonthSummaryId(month, year);
			// The fallback sends nothing when the month has no summary.
			if (monthSummaryId!=-1){
				List<ClockPunch> clockPunches = ClockPunchDataSource.getClockPunchesByMonthSummaryId(monthSummaryId, tagId);
				StringBuilder mailBody = EmailManager.getClockPunchesAsHTML(clockPunches);
				String emailBodyMsg = String.format(context.getResources().getString(R.string.email_html_export_cps_body), periodName, mailBody);
				EmailManager.sendEmail(context, recipients, fileName, emailBodyMsg, true);
			}
		}
	}
	
	public static void shareClockPunchesByDatesAsExcelFile(Context context, String[] recipients, long startDateMillis, long endDateMillis, Long tagId){
		String fileName = ExcelExpHandler.generateExpCPSByDatesFileName(startDateMillis, endDateMillis).replace(".xls", "");
		String periodName = ExcelExpHandler.getPeriodFromFileName(fileName);
		// Unlike the month variant, this export never throws, so a null result always leads to the
		// HTML e-mail.
		String temporaryExcelPath = exportClockPunchesByDatesToExcelFile(startDateMillis, endDateMillis, tagId);
		if (temporaryExcelPath!=null){
			String emailBodyMsg = String.format(context.getResources().getString(R.string.email_excel_export_cps_body), periodName);
			ShareManager.ShareAnExcelFile(context, fileName, emailBodyMsg, temporaryExcelPath);
		} else {
			// HTML E-mail
			List<ClockPunch> clockPunches = ClockPunchDataSource.getClockPunchesByDates(startDateMillis, endDateMillis, tagId);
			StringBuilder mailBody = EmailManager.getClockPunchesAsHTML(clockPunches);
			String emailBodyMsg = String.format(context.getResources().getString(R.string.email_html_export_cps_body), periodName, mailBody);
			EmailManager.sendEmail(context, recipients, fileName, emailBodyMsg, true);
		}
	}
	
	///////////////////////////// Tags //////////////////////////////////
	
	public static boolean updateTag(Tag tag){
		// A non-null result from the data source counts as success.
		if (TagDataSource.updateTag(tag)!=null) return true;
		return false;
	}
	
	/**
	 * The tag row is deleted only after its punches were deleted or detached. If that step fails,
	 * the tag stays and false is returned.
	 */
	public static boolean deleteTag(long tagId, boolean deletePunches){
		boolean success;
		// Either delete the tag's punches or detach them from the tag
		if (deletePunches) success = ClockPunchDataSource.deleteClockPunchesByTagId(tagId);
		else success = ClockPunchDataSource.setNoTagForClockPunchesByTagId(tagId);
		if (success)
			return TagDataSource.deleteTagByTagId(tagId);
		return false;
	}
	
	///////////////////////////// End Tags //////////////////////////////////
}
