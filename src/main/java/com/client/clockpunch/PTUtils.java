/*
 * Gathers shared constants for colors, the tag name length and the untagged-punch id, a
 * dp-to-pixel conversion, and enums that pair time formats, date formats and tag colors with their
 * values.
 */
package com.client.clockpunch;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

/**
 * A Util for this app
 * 
 *
 */
public class PTUtils {
	
	public static final int SHOW_RATE_DIALOG_ON_USE_COUNTER = 8;
	public static final int MAIN_TEXT_LIGHT_COLOR = Color.parseColor("#f2f2f2");
	public static final int MAIN_TEXT_DARK_COLOR = Color.parseColor("#333333");
	public static final int MAIN_TEXT_COLOR = Color.BLACK;
	public static final int ERROR_COLOR = Color.RED;
	/**
	 * Tag id given to punches without a tag; the list adapter and the Excel export both show an
	 * empty tag name for it.
	 */
	public static final long NO_TAG_ID = 1;
	public static final int TAG_NAME_MAX_LEN = 20;
	public static final int PUNCHING_ITEM_PRESSED_COLOR = Color.parseColor("#cdcdcd");
	
	/**
	 * Scales by the display density and rounds: 10 dp at density 1.5 gives 15 px, and 5 dp gives
	 * 7.5, which rounds to 8.
	 */
	public static int dpToPx(int dp, Context context) {
	    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    return Math.round(dp * displayMetrics.density);
	}
	
	/**
	 * Enumeration that contains the application's time formats
	 * 
	 *
	 */
	public enum TimeFormat {
		CLOCK_24_HOUR ("HH:mm"),
		CLOCK_12_HOUR ("hh:mm a");
		
		private final String value;
		
	    private TimeFormat(String value) {
	        this.value = value;
	    }
	        
	    public String getValue() {
	        return value;
	    }
	}
	
	/**
	 * Enumeration that contains the application's date formats
	 * 
	 *
	 */
	public enum DateFormat {
		DMY ("dd/MM/yyyy"),
		MDY ("MM/dd/yyyy");
		
		private final String value;
		
	    private DateFormat(String value) {
	        this.value = value;
	    }
	        
	    public String getValue() {
	        return value;
	    }
	}
	
	/**
	 * Enumeration that contains the application's colors
	 * 
	 *
	 */
	public enum TagColor {
		DEFAULT (Color.parseColor("#f0f0f0")),
		BLUE (Color.parseColor("#b3d9ff")),
		GREEN (Color.parseColor("#c1f0c1")),
		ORANGE (Color.parseColor("#ffe0b3")),
		RED (Color.parseColor("#ffcccc")),
		PURPLE (Color.parseColor("#e6ccff")),
		PINK (Color.parseColor("#ffccee")),
		BROWN (Color.parseColor("#e5cece"));

		private int value;
		
		private TagColor(int value) {
			this.value = value;
		}
				
		public int getValue() {
			return value;
		}
		
		/**
		 * Scans the values in declaration order and returns the first whose color int equals the
		 * given one, or null when none matches.
		 */
		public static TagColor getTagColorByColor(int color) {
			for (TagColor tc : TagColor.values()) {
				if (color == tc.value) {
					return tc;
				}
			}
			
			return null;
		}
	}
	
}
