/*
 * Declares the client entry point: logging, initializing with a context and listener and
 * releasing, speaker, codec and video settings, and creating a Device from a parameter string with
 * its listener.
 */
package rtc.sdk.iface;

import android.content.Context;
import android.media.AudioManager;

public interface RtcClient {
	public void enableLog(String logFile);
	public boolean isInitialized();
	public int initialize(Context context, ClientListener listener);
	public void release();
	public int enableSpeaker(AudioManager am, Boolean enable);
	public boolean isHighResolutionSupported();
	
	public void setVideoAttr(String videoStr);
	public void setAudioCodec(String rfcCodec);
	public void setVideoCodec(String rfcCodec);
	
	public Device createDevice(String parameters,
			DeviceListener deviceListener);
}
