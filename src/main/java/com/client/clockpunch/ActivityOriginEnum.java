/*
 * Holds a key string and integer codes identifying an originating activity.
 */
package com.client.clockpunch;

public class ActivityOriginEnum {

	public static final String ACTIVITY_ORIGIN = "ACT_ORIGIN";
	
	public static final int MAIN_ACT = 2;
	public static final int DISPLAY_PUNCHINGS_ACT = 1;
	
}
