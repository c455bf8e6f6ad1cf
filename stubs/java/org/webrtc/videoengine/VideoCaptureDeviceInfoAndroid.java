// Stand-in for WebRTC's camera enumerator: only the flag the SDK reads, set from the cameras the
// device reports.
package org.webrtc.videoengine;

import android.hardware.Camera;

public class VideoCaptureDeviceInfoAndroid {
	public static boolean bHaveCamera = Camera.getNumberOfCameras() > 0;
}
