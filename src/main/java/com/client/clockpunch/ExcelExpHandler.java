package com.client.clockpunch;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * A library that handles excel exporting
 * 
 *
 */
public class ExcelExpHandler {
	
	private static int firstSheetIndex = 0;

	/**
	 * Creates a workbook file in the application's cache directory
	 * 
	 * @param filePath
	 * @param fileName
	 * @return the new workbook or null if the workbook could not be created
	 */
	private static WritableWorkbook createWorkbook(String filePath, String fileName) {
		
	    // Writing through a temporary file keeps the whole workbook out of memory until write() is
	    // called.
	    WorkbookSettings ws = new WorkbookSettings();
	    ws.setUseTemporaryFileDuringWrite(true);
		
		WritableWorkbook workbook = null;
		
		// The file always goes to the cache directory under fileName; filePath is not used here.
		File file = new File(PTApplication.getFilePath(fileName));
		try {
			// On IOException the workbook stays null, and the caller treats that as a failed
			// export.
			workbook = Workbook.createWorkbook(file, ws);
		} catch (IOException e) {
			Log.e(ExcelExpHandler.class.getName(), e.getStackTrace().toString());
			Log.e(ExcelExpHandler.class.getName(), e.getMessage());
		}
		
		return workbook;
	}
	
	/**
	 * Creates a workbook sheet
	 * 
	 * @param workbook
	 * @param sheetName
	 * @param index
	 * @return the new workbook sheet
	 */
	private static WritableSheet createSheet(WritableWorkbook workbook, String sheetName, int index) {
		return workbook.createSheet(sheetName, index);
	}
	
	/**
	 * Writes a cell to a sheet
	 * 
	 * @param x
	 * @param y
	 * @param contents
	 * @param headerCell
	 * @param sheet
	 * @throws RowsExceededException
	 * @throws WriteException
	 */
	private static void writeCell(int x, int y, String contents, boolean headerCell, WritableSheet sheet) throws RowsExceededException, WriteException {
		// x is the column and y is the row, both starting at zero.
		Label label = new Label(x, y, contents);
		if (headerCell) {
			// A new font and format are built for every header cell, so header styling never leaks
			// into data cells.
			WritableFont font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
			WritableCellFormat format = new WritableCellFormat(font);
			format.setAlignment(Alignment.CENTRE);
			format.setBackground(Colour.PALE_BLUE);
			label.setCellFormat(format);
		}
		sheet.addCell(label);		
	}
	
	/**
	 * Exports a list of ClockPunches to a workbook sheet
	 * 
	 * @param punches
	 * @param filePath
	 * @param fileName
	 * @param sheetName
	 * @return true if the export succeeded
	 */
	public static boolean exportClockPunchesToExcelFile(List<ClockPunch> punches, String filePath, String fileName, String sheetName) {
		
		// Tags are loaded once so each punch needs no database lookup; a tag id missing from this
		// map fails when its name is read.
		HashMap<Long, Tag> tagsHM = TagDataSource.getAllAsHashMap();
		WritableWorkbook workbook = createWorkbook(filePath, fileName);
		if (workbook != null) {
			// The sheet is always placed at index 0.
			WritableSheet sheet = createSheet(workbook, sheetName, firstSheetIndex);
			try {
				writeHeaderTitles(sheet);
								
				// Row 0 holds the headers, so data starts at row 1.
				int dataRowsIndex = 1;
				long totalPeriodMinutes = 0;
				Long tagId = null;
				String tagName = null;
				for (ClockPunch punch : punches) {
					Long punchingInTime = punch.getPunchingInTime();
					Long punchingOutTime = punch.getPunchingOutTime();
					String punchingInDate = ClockTimeUtils.convertMillisToDateString(punchingInTime);
					writeCell(0, dataRowsIndex, punchingInDate, false, sheet);
					writeCell(1, dataRowsIndex, ClockTimeUtils.convertMillisToTimeString(punchingInTime), false, sheet);
					
					tagId = punch.getTagId();
					tagName = "";
					// The NO_TAG_ID tag and a null tag both export as an empty tag name.
					if (tagId != null && !tagId.equals(PTUtils.NO_TAG_ID)) {
						tagName = tagsHM.get(tagId).getName();
					}
					
					// Writes punch out cells if needed
					if (punchingOutTime != null) { // i.e. a full punching
						
						String punchingOutDate = ClockTimeUtils.convertMillisToDateString(punchingOutTime);
						// A punch that crosses midnight takes two rows: the in date and time on
						// the first, the out date, out time, tag, remark and minutes on the
						// second.
						if (!punchingInDate.equals(punchingOutDate)) { // different in and out dates
							++dataRowsIndex;
							writeCell(0, dataRowsIndex, punchingOutDate, false, sheet);
						} 
						writeCell(2, dataRowsIndex, ClockTimeUtils.convertMillisToTimeString(punchingOutTime), false, sheet);
						writeCell(3, dataRowsIndex, tagName, false, sheet);
						writeCell(4, dataRowsIndex, punch.getRemark(), false, sheet);
						// Only completed punches add to the total; an open punch writes just its
						// in date, in time and tag.
						totalPeriodMinutes += punch.getTotalDayMinutes();
						
						// Writes the total minutes of the punch
						writeCell(5, dataRowsIndex,
								ClockTimeUtils.convertMinutesToHoursDisplayText(punch.getTotalDayMinutes()),
								false, sheet);
					} else {
						writeCell(3, dataRowsIndex, tagName, false, sheet);
					}
					
					// Each punch ends one row after its last written row, so rows are never
					// shared.
					++dataRowsIndex;
				} // for
				
				// The grand total goes in the total column on the row after the last punch, styled
				// as a header cell.
				writeCell(5, dataRowsIndex,
						ClockTimeUtils.convertMinutesToHoursDisplayText(totalPeriodMinutes), 
						true, sheet);
				
				// Only the date column is autosized.
				CellView cv = sheet.getColumnView(0);
				cv.setAutosize(true); 
				sheet.setColumnView(0, cv);
				
				// write() must come before close(); the workbook's content is only saved to the
				// file by write().
				workbook.write(); 			
				
				workbook.close();
				
			} catch (WriteException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} 
			
			return true;
			
		} else {
			return false;
		}
		
	}
	
	/**
	 * Writes the headers of the columns for the sheet
	 * 
	 * @param sheet
	 */
	public static void writeHeaderTitles(WritableSheet sheet) {
		// Header titles come from a string resource, and their order sets the column order the
		// data cells assume.
		String[] headersTitles = PTApplication.getAppContext().getResources().getStringArray(R.array.clockpunch_column_names);
		try {
			int x = 0;
			for (String title : headersTitles) {
				writeCell(x++, 0, title, true, sheet);
			}
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}
	
	public static String generateExpAllCPSFileName() {
		return PTApplication.getAppContext().getResources().getString(R.string.excel_clockpunches_name) + " - " +
				PTApplication.getAppContext().getResources().getString(R.string.excel_all) + ".xls";
	}

	public static String generateExpCPSByMonthFileName(int month, int year) {
		return PTApplication.getAppContext().getResources().getString(R.string.excel_clockpunches_name) + " - " +
				month + "." + year + ".xls";
	}

	/**
	 * Slashes from the date format are replaced with dots so the name does not split into
	 * directories, e.g. 01/02/2024 becomes 01.02.2024.
	 */
	public static String generateExpCPSByDatesFileName(long selectedStartDate, long selectedEndDate) {
		return (PTApplication.getAppContext().getResources().getString(R.string.excel_clockpunches_name) + " - " +
				ClockTimeUtils.convertMillisToDateString(selectedStartDate) + " - " +
				ClockTimeUtils.convertMillisToDateString(selectedEndDate) + ".xls").replace('/', '.');
	}

	/**
	 * Takes the text after the first " - "; e.g. "X - 3.2024.xls" gives "3.2024" and
	 * "X - 01.09.2026 - 30.11.2026" gives "01.09.2026 - 30.11.2026".
	 */
	public static String getPeriodFromFileName(String fileName) {
		String[] fileNameParts = fileName.split(" - ", 2);
		return fileNameParts[1].replace(".xls", "").trim();
	}
}
