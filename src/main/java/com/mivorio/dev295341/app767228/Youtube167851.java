/*
 * Opens the URL held in a string resource and records a YouTube analytics event, doing nothing
 * when that string is empty.
 */
package com.mivorio.dev295341.app767228;

import android.content.Context;

public class Youtube167851 {
	public void runIntent(Context context) {
		String url = context.getApplicationContext().getResources().getString(R.string.Youtube167851_url);
		if (url != null && !url.equals("")) {
			IntentLauncher.openUrl(context, url);

			Analytics.trackActivityType("YouTube");
			Analytics.trackEvent();
		}
	}
}
