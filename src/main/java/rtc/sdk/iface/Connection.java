/*
 * Declares the controls of a single call: answering, ignoring or rejecting it, muting, sending
 * dial digits, hanging up, picking the camera and its angle, creating and attaching video views,
 * and reading call info and duration.
 */
package rtc.sdk.iface;

import android.content.Context;

public interface Connection{
	public int fillSend(int videoId);
	public void resetVideoViews();
	public int setCameraAngle(int angle);
	
	
	public void sendDigits(char dialTone);
	public void setMuted(Boolean mute);
	public void disconnect();
	public void accept(int callType);
	public void ignore();
	public void reject();
	
	public void setCamera(int cameraId);
	
	
	
	public void setIncomingListener(ConnectionListener listener);
	public Object createVideoView(boolean isLocal, Context context,boolean openGL);
	
	public void buildVideo(Object surfaceView);	

	public int takeRemotePicture(String fn);
	public String info();
	public long getCallDuration();
}
