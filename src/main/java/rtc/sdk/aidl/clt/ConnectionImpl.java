/*
 * Adapts a remote SdkCall from the SDK service to the Connection interface. Call events arrive on
 * the CallNotify stub and are forwarded to the current listener, and user actions become remote
 * calls on mSdk. A RemoteException is printed and otherwise ignored. The video, camera, picture
 * and fill methods do nothing here and return 0 or null.
 */
package rtc.sdk.aidl.clt;

import android.content.Context;
import android.os.RemoteException;

import rtc.sdk.aidl.CallNotify;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;

public class ConnectionImpl implements Connection {
	ConnectionListener mListener;
	SdkCall mSdk;

	CallNotify.Stub mNotify = new CallNotify.Stub() {
		@Override
		public void onRing() throws RemoteException {
			if (mListener != null) {
				mListener.onConnecting();
			}
		}

		@Override
		public void onAccept() throws RemoteException {
			if (mListener != null) {
				mListener.onConnected();
			}
		}

		public void onClose() throws RemoteException {
			if (mListener != null) {
				mListener.onDisconnected(RtcConst.kCallCode_Bye);
			}
		}

		@Override
		public void onFail(int nStatus) throws RemoteException {
			if (mListener != null) {
				mListener.onDisconnected(nStatus);
			}
		};
	};

	public ConnectionImpl(SdkCall call, ConnectionListener inListener) {
		mSdk = call;
		mListener = inListener;
		try {
			// Registers the stub before any event can be delivered. If registration fails, the
			// object is still built, but without its notify registered.
			call.setNotify(mNotify);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setIncomingListener(ConnectionListener inListener) {
		mListener = inListener;
	}

	@Override
	public void accept(int nHint) {
		if (mSdk != null) {
			try {
				mSdk.accept(nHint);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void ignore() {
		// Stops event delivery without ending the call; the remote call is left untouched until
		// disconnect or reject.
		mListener = null;
	}

	@Override
	public void reject() {
		disconnect();
	}

	@Override
	public void disconnect() {
		if (mSdk != null) {
			try {
				mSdk.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// Cleared after release, so later actions on this connection do nothing and info()
			// returns null.
			mSdk = null;
		}
	}

	@Override
	public void sendDigits(char inDigits) {
		if (mSdk != null) {
			try {
				mSdk.sendDTMF(inDigits);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String info() {
		if (mSdk != null) {
			try {
				return mSdk.getInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	public void setMuted(Boolean muted) {
		if (mSdk != null) {
			try {
				mSdk.muteMic(muted ? 1 : 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public long getCallDuration() {
		// Always reports zero, because no duration is tracked.
		return 0;
	}

	@Override
	public void buildVideo(Object remoteView) {}

	@Override
	public void resetVideoViews() {}


	@Override
	public void setCamera(int cameraIndex) {}


	@Override
	public int takeRemotePicture(String p) {
		return 0;
	}

	@Override
	public int fillSend(int nFill) {
		return 0;
	}

	@Override
	public Object createVideoView(boolean isLocal, Context ctx,boolean bOpenGL) {
		return null;
	}

	@Override
	public int setCameraAngle(int nAIndex) {
		return 0;
	}
}
