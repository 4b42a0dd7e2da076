/*
 * Shows the finished install state: full progress, the completion text and both buttons disabled.
 * It then posts ExitAppTask to end the process 1000 ms later.
 */
package com.ellarex.EmissaryOfWar;

import android.view.View;

final class InstallCompleteTask implements Runnable {

	private DownloadStartTask owner;

	InstallCompleteTask(DownloadStartTask owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.owner.activity.progressBar.setVisibility(View.VISIBLE);
		owner.owner.activity.progressBar.setProgress(100);
		owner.owner.activity.statusText.setText(R.string.installation_complete);
		owner.owner.activity.installButton.setText(R.string.start);
		owner.owner.activity.installButton.setEnabled(false);
		owner.owner.activity.quitButton.setEnabled(false);
		owner.owner.activity.handler.postDelayed(new ExitAppTask(this), 1000);
	}
}
