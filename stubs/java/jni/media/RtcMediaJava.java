// Stand-in for the Java half of the media engine that ships with the native library api-native:
// no camera capture or audio devices here; the video views are plain views.
package jni.media;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

public class RtcMediaJava {
	Context mCtx;
	int mFuncs;

	public RtcMediaJava(Context ctx) {
		mCtx = ctx;
	}

	/** Takes the native media function table (JniLib.MediaTable()). */
	public void LoadFuncs(int table) {
		mFuncs = table;
	}

	public void Release() {
		mCtx = null;
		mFuncs = 0;
	}

	public static Object CreateLocalVideo(Context ctx) {
		return new SurfaceView(ctx);
	}

	public static Object CreateRemoteVideo(Context ctx, boolean useGL) {
		return useGL ? new GLSurfaceView(ctx) : new SurfaceView(ctx);
	}

	public static void resetCamera() {
	}
}
