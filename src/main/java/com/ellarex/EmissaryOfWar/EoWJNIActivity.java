/*
 * Entry point for the game. It starts only when the data file exists; otherwise it opens
 * DownloaderActivity and finishes. Once started, it ties the GL view and EoWJNIAudioSystem to the
 * activity lifecycle. The static instance lets engine threads reach the activity for window
 * changes.
 */
package com.ellarex.EmissaryOfWar;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

public final class EoWJNIActivity extends Activity {

	private static EoWJNIActivity instance;
	private GLSurfaceView view;

	// The app's files folder on external storage, created when missing.
	static File getExternalFilesDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ellarex.EmissaryOfWar/files");
		dir.mkdirs();
		return dir;
	}

	// Called by the engine from its own thread.
	static void setKeepScreenOn(boolean on) {
		// The flag change is posted to the UI thread, so the engine thread never touches the
		// window itself; instance is set only after onCreate passes the data check.
		instance.runOnUiThread(on ? new KeepScreenOnTask(instance) : new ClearKeepScreenOnTask(instance));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!DownloaderActivity.isDataFileValid()) {
			startActivity(new Intent(this, DownloaderActivity.class));
			finish();
			return;
		}
		instance = this;
		view = new GLSurfaceView(this);
		view.setEGLConfigChooser(new EglConfigChooser());
		view.setRenderer(new EoWJNIRenderer());
		setContentView(view);
		EoWJNIAudioSystem.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// view is non-null only when onCreate got past the data check, which is also the only path
		// that starts the audio system. The guard therefore keeps pause, resume and release away
		// from players that were never created.
		if (view != null) {
			view.onPause();
			EoWJNIAudioSystem.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (view != null) {
			view.onResume();
			EoWJNIAudioSystem.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (view != null) {
			EoWJNIAudioSystem.release();
		}
	}
}
