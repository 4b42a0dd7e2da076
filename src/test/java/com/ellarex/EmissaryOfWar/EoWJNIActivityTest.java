/*
 * Checks EoWJNIActivity's launch decision, its lifecycle hand-off to the audio system and
 * screen-on requests from a non-UI thread. It also checks EglConfigChooser's pick among configs
 * offered by a fake EGL driver. The driver reports fixed sizes by position, so each chooser call
 * can be traced against a known table.
 */
package com.ellarex.EmissaryOfWar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;

import javax.microedition.khronos.egl.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EoWJNIActivityTest {

	@Test
	public void launchWithoutDataFileStartsDownloader() {
		EoWJNIActivity activity = Robolectric.setupActivity(EoWJNIActivity.class);
		assertTrue(activity.isFinishing());
		// The next started activity is the downloader, and this one finishes instead of building
		// the GL view.
		assertEquals(DownloaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static ActivityController<EoWJNIActivity> launchGame() throws Exception {
		// createNewFile returns false when the file already exists, so this also asserts that the
		// test starts without it.
		assertTrue(new File(EoWJNIActivity.getExternalFilesDir(), "data3.bin").createNewFile());
		return Robolectric.buildActivity(EoWJNIActivity.class).setup();
	}

	@Test
	public void launchWithDataFileShowsGameAndDrivesAudio() throws Exception {
		ActivityController<EoWJNIActivity> controller = launchGame();
		assertTrue(((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0) instanceof GLSurfaceView);
		// pause and resume pass twice through the branches guarded by the view check, and destroy
		// releases the audio system.
		controller.pause().resume().pause().stop().destroy();
		// released: the shared executor takes no more playback
		assertThrows(RejectedExecutionException.class, () -> EoWJNIAudioSystem.play(new EoWJNIAudioSystem.AudioSource(), new byte[2]));
	}

	@Test
	public void keepScreenOnFromEngineThread() throws Exception {
		ActivityController<EoWJNIActivity> controller = launchGame();
		for (boolean on : new boolean[] { true, false }) {
			// The call comes from a separate thread, as it would from the engine. join followed by
			// idle runs the task it posted to the main looper before the flag is read.
			Thread engine = new Thread(() -> EoWJNIActivity.setKeepScreenOn(on));
			engine.start();
			engine.join();
			shadowOf(getMainLooper()).idle();
			// The loop sets the flag and then clears it, so the second pass checks that it is
			// removed again.
			assertEquals(on, (controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		}
		controller.pause().stop().destroy();
	}

	// an EGL10 stand-in for the GPU driver: the i-th config it offers is sized {red, green, blue, alpha, depth} as sizes[i].
	// A class, not a Proxy: a Proxy initializes EGL10, whose initializer needs the native EGL library.
	private static final class Driver implements EGL10 {
		private final EGLConfig[] configs;
		private final int[][] sizes = { { 8, 8, 8, 8, 8 }, { 5, 6, 5, 0, 24 }, { 8, 8, 8, 8, 24 }, { 8, 8, 8, 8, 16 } };

		Driver(EGLConfig... configs) {
			this.configs = configs;
		}

		public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] found, int size, int[] count) {
			if (found != null) {
				// Copies the first size configs whatever the spec says, so filtering is left to
				// the chooser's attribute checks; a null array is the count-only query.
				System.arraycopy(configs, 0, found, 0, size);
			}
			count[0] = configs.length;
			return true;
		}

		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			int index = Arrays.asList(EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE).indexOf(attribute);
			// Sizes follow a config's position in the constructor's list, so Driver(configs[0],
			// configs[1]) reports rows 0 and 1. Any other attribute gives 0 and false.
			value[0] = index < 0 ? 0 : sizes[Arrays.asList(configs).indexOf(config)][index];
			return index >= 0;
		}

		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] a) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int w) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}

	@Test
	public void eglConfigChooserPicksFirstExactRgba8888WithDepth() {
		EGLConfig[] configs = { new EGLConfig() {}, new EGLConfig() {}, new EGLConfig() {}, new EGLConfig() {} };
		EglConfigChooser chooser = new EglConfigChooser();
		// Config 0 is RGBA 8888 but has depth 8 and is passed over. Config 2, with depth 24, is
		// returned ahead of config 3, with depth 16.
		assertSame(configs[2], chooser.chooseConfig(new Driver(configs), null));
		// With only the depth-8 and 565 configs, nothing fits and the chooser returns null instead
		// of throwing.
		assertNull(chooser.chooseConfig(new Driver(configs[0], configs[1]), null));
		// An empty driver reports a count of 0, which is rejected with an exception rather than a
		// null result.
		assertEquals("No configs match configSpec", assertThrows(IllegalArgumentException.class, () -> chooser.chooseConfig(new Driver(), null)).getMessage());
	}
}
