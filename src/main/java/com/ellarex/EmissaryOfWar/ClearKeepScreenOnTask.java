/*
 * Removes the keep-screen-on flag from the activity's window when run, undoing KeepScreenOnTask so
 * the screen may sleep again.
 */
package com.ellarex.EmissaryOfWar;

import android.view.WindowManager;

final class ClearKeepScreenOnTask implements Runnable {

	private EoWJNIActivity activity;

	ClearKeepScreenOnTask(EoWJNIActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
