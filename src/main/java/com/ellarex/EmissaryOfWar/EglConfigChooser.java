/*
 * Picks an EGL config for a GLSurfaceView. It asks EGL for every config with at least 8 bits per
 * RGBA channel, then walks them in EGL's order and keeps the first one whose channels are exactly
 * 8 and whose depth and stencil meet the minimums.
 */
package com.ellarex.EmissaryOfWar;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

// chooses the first config with exactly RGBA 8888 and at least the required depth and stencil sizes
final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

	// requested config attributes
	private static int[] configSpec = {
			EGL10.EGL_RED_SIZE, 8,
			EGL10.EGL_GREEN_SIZE, 8,
			EGL10.EGL_BLUE_SIZE, 8,
			EGL10.EGL_ALPHA_SIZE, 8,
			EGL10.EGL_NONE
	};

	/**
	 * One shared out-parameter for eglGetConfigAttrib, read right after each call.
	 */
	private int[] scratch = new int[1];
	private int redSize = 8;
	private int greenSize = 8;
	private int blueSize = 8;
	private int alphaSize = 8;
	/**
	 * Any config with at least 16 depth bits and any stencil size is accepted.
	 */
	private int depthSize = 16;
	private int stencilSize = 0;
	
	public EglConfigChooser() {}

	private int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		// A failed query yields 0, which then fails the depth check.
		return egl.eglGetConfigAttrib(display, config, attribute, scratch) ? scratch[0] : 0;
	}

	private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		for (EGLConfig config : configs) {
			int depth = getAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
			int stencil = getAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
			if ((depth >= depthSize) && (stencil >= stencilSize)) {
				int r = getAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
				int g = getAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
				int b = getAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
				int a = getAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
				if (r == redSize && g == greenSize && b == blueSize && a == alphaSize) {
					return config;
				}
			}
		}
		// chooseConfig passes this null on, so having no exact match yields a null config.
		return null;
	}

	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// The first pass, with a null array, only counts the matches into num_config.
		egl.eglChooseConfig(display, configSpec, null, 0, num_config);

		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		// The second pass fills an array sized from the first count.
		egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
		return findMatchingConfig(egl, display, configs);
	}
}
