/*
 * Adds the keep-screen-on flag to the activity's window when run; ClearKeepScreenOnTask removes it
 * again.
 */
package com.ellarex.EmissaryOfWar;

import android.view.WindowManager;

final class KeepScreenOnTask implements Runnable {

	private EoWJNIActivity activity;

	KeepScreenOnTask(EoWJNIActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
