/*
 * Lets the user install the game's data. Install disables both buttons and runs a licence check,
 * and LicenseCallback takes it from there. Quit cancels any running download and closes the
 * screen. The download runs on a DownloadThread kept in a static field, so it outlives this
 * activity and the callback can reach it. run() polls that thread every 100 ms on the UI handler,
 * copying its progress to the bar. When the thread ends, run() either shows its error or posts
 * DownloadStartTask.
 */
package com.ellarex.EmissaryOfWar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.LicenseChecker;

import java.io.File;

public final class DownloaderActivity extends Activity implements Runnable {

	static DownloadThread downloadThread;

	Handler handler;
	Button installButton;
	Button quitButton;
	ProgressBar progressBar;
	TextView statusText;

	static boolean isDataFileValid() {
		// Only whether data3.bin exists is checked, not what it contains.
		return new File(EoWJNIActivity.getExternalFilesDir(), "data3.bin").exists();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloader);
		handler = new Handler();
		statusText = findViewById(R.id.status_text);
		progressBar = findViewById(R.id.progress_bar);
		installButton = findViewById(R.id.install_button);
		quitButton = findViewById(R.id.quit_button);
		installButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons stay disabled until the licence outcome re-enables them, so a
				// second click can't start a second check.
				installButton.setEnabled(false);
				quitButton.setEnabled(false);
				new LicenseChecker().checkAccess(new LicenseCallback(DownloaderActivity.this));
			}
		});
		quitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				synchronized (DownloaderActivity.this) {
					if (downloadThread != null && downloadThread.isAlive()) {
						downloadThread.cancel();
					}
				}
				finish();
			}
		});
	}

	// Follows the download thread on the UI thread.
	public final void run() {
		progressBar.setProgress(downloadThread.getProgress());
		if (downloadThread.isAlive()) {
			handler.postDelayed(this, 100);
		}
		else if (downloadThread.getErrorMessage() != null) {
			statusText.setText(downloadThread.getErrorMessage());
			installButton.setEnabled(true);
		}
		else {
			handler.post(new DownloadStartTask(new LicenseCallback(this)));
		}
	}
}
