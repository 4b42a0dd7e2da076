/*
 * Turns each of the three callbacks into a task posted to the activity's handler. a posts
 * DownloadStartTask, b posts LicenseFailureHandler and c posts LicenseRetryHandler.
 */
package com.ellarex.EmissaryOfWar;

final class LicenseCallback implements com.android.vending.licensing.n {

	final DownloaderActivity activity;

	LicenseCallback(DownloaderActivity activity) {
		this.activity = activity;
	}

	public final void a() {
		DownloadStartTask startTask = new DownloadStartTask(this);
		activity.handler.post(startTask);
	}

	public final void b() {
		activity.handler.post(new LicenseFailureHandler(this));
	}

	public final void c() {
		activity.handler.post(new LicenseRetryHandler(this));
	}
}
