/*
 * Runs on the activity's handler and either finishes the install when a valid data file is
 * present, or starts a new DownloadThread and posts the activity to the handler. While a download
 * thread is still alive it does nothing.
 */
package com.ellarex.EmissaryOfWar;

import java.net.MalformedURLException;
import java.net.URL;

final class DownloadStartTask implements Runnable {
	
	final LicenseCallback owner;
	
	DownloadStartTask(LicenseCallback owner) {
		this.owner = owner;
	}

	public final void run() {
		// Start downloading or finish up the install if media is present.
		EoWJNIActivity.getExternalFilesDir();
		// Locks the activity so that checking and replacing the shared static downloadThread
		// happen together.
		synchronized (owner.activity) {
			if (DownloaderActivity.downloadThread == null || !DownloaderActivity.downloadThread.isAlive()) {
				if (DownloaderActivity.isDataFileValid()) {
					owner.activity.handler.post(new InstallCompleteTask(this));
				}
				else {
					owner.activity.installButton.setEnabled(false);
					owner.activity.quitButton.setEnabled(true);
					synchronized (owner.activity) {
						try {
							// The download address can be overridden through the eow.download.url
							// system property.
							DownloaderActivity.downloadThread = new DownloadThread(owner.activity, new URL(System.getProperty("eow.download.url", "http://files.example/Emissary.r1600.bin")));
						}
						catch (MalformedURLException ex) {
						}
						DownloaderActivity.downloadThread.start();
					}
					owner.activity.handler.post(owner.activity);
				}
			}
		}
	}
}
