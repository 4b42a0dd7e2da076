// Stand-in for the game's native engine, which is not rebuilt here: it clears each frame to one solid colour and does nothing else.
package com.ellarex.EmissaryOfWar;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class EoWJNIRenderer implements GLSurfaceView.Renderer {

	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.2f, 0.3f, 0.5f, 1.0f);
	}

	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
	}

	public final void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
