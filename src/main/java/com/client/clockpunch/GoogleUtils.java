package com.client.clockpunch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the store app.
 */
public class GoogleUtils {
	public static void rateOnGoogle(Context context) {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		context.startActivity(rateIntent);
	}
}
