/*
 * Reports readiness asynchronously: ClientListener.onInit gets 0 when the service connects and -1
 * if it drops, and isInitialized only checks for the stored SdkEnv. Devices are built on accounts
 * created by that SdkEnv. The log, codec, video and speaker settings are accepted and ignored.
 */
package rtc.sdk.aidl.clt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;

import rtc.sdk.aidl.SdkEnv;
import rtc.sdk.iface.ClientListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.RtcClient;
import rtc.sdk.impl.SdkService;

/**
 * Binds to the app's own SdkService; the client can be used only once onServiceConnected has
 * stored the SdkEnv.
 */
public class RtcClientImpl implements RtcClient {
	Context mCtx 		 = null;
	ClientListener mListener;
	SdkEnv mSdk;
	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the binder into the SdkEnv proxy; this reference is all that isInitialized and
			// createDevice look at.
			mSdk = SdkEnv.Stub.asInterface(service);			
			if (mListener != null) {
				mListener.onInit(0);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mSdk = null;
			if (mListener != null) {
				mListener.onInit(-1);
			}
		}
	};

	@Override
	public int initialize(Context inContext, ClientListener inListener) {
		mCtx = inContext;
		mListener = inListener;		
		Intent intent = new Intent(inContext, SdkService.class);
		inContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// Returns 1 as soon as the bind is requested; whether it worked is known only from onInit
		// later.
		return 1;
	}

	@Override
	public boolean isInitialized() {
		return mSdk != null;
	}

	@Override
	public Device createDevice(String param, DeviceListener inListener) {
		if (!isInitialized()) {
			return null;
		}

		try {
			// Each call creates a new remote account and starts its registration with param
			// through DeviceImpl. The result is null before the service connects or on a
			// RemoteException.
			return new DeviceImpl(mSdk.createAccount(), param, inListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void release() {
		if (mSdk != null) {			
			// Unbinds only while connected; unbinding calls no onServiceDisconnected, so mSdk is
			// cleared here.
			mCtx.unbindService(mConnection);			
			mSdk = null;
		}
		mCtx = null;
		mListener = null;
	}

	@Override
	public void enableLog(String sFile){}

	@Override
	public boolean isHighResolutionSupported() {
		return false;
	}

	@Override
	public void setVideoAttr(String videoSetting) {}

	@Override
	public void setAudioCodec(String audioCodec) {}

	@Override
	public void setVideoCodec(String videoCodec) {}


	@Override
	public int enableSpeaker(AudioManager mAudioManager,Boolean isSpeakerOn) {
		return 0;
	}
}
