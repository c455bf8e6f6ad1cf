/*
 * Bridges a call to a remote process over binder. Calls arriving on mStub go to the inherited
 * RtcCall methods, and the call's listener events are relayed to the CallNotify the remote side
 * registered through setNotify. Before setNotify, or after release, events are dropped.
 */
package rtc.sdk.impl;

import android.os.RemoteException;

import rtc.sdk.aidl.CallNotify;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.common.RtcConst;
import rtc.sdk.core.RtcCall;
import rtc.sdk.iface.ConnectionListener;

/**
 * Exposes a call over binder: mStub goes to the remote side, and its events go back through the
 * CallNotify it set.
 */
public class SdkCallImpl extends RtcCall {
	CallNotify mApp = null;
	SdkCall.Stub mStub = new SdkCall.Stub() {
		@Override
		public void setNotify(CallNotify l) throws RemoteException {
			mApp = l;
		}

		@Override
		public void accept(int ctype) throws RemoteException {
			SdkCallImpl.this.accept(ctype);
		}

		@Override
		public void hangup() throws RemoteException {
			disconnect();
		}

		@Override
		public void release() throws RemoteException {
			disconnect();
			// Clearing mApp stops any later event from reaching the remote side.
			mApp = null;
		}

		@Override
		public void sendDTMF(char c) throws RemoteException {
			sendDigits(c);
		}

		@Override
		public String getInfo() throws RemoteException {
			return info();
		}

		@Override
		public void muteMic(int bMute) throws RemoteException {
			setMuted(bMute != 0);
		}
	};

	public SdkCallImpl() {
		setIncomingListener(new ConnectionListener() {
			@Override
			public void onConnecting() {
				try {
					if (mApp != null) mApp.onRing();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onConnected() {
				try {
					if (mApp != null) mApp.onAccept();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDisconnected(int code) {
				try {
					if (mApp == null) return;
					// A normal hang-up (kCallCode_Bye) is reported as onClose; any other code,
					// such as a SIP failure status, goes to onFail with that code.
					if (code == RtcConst.kCallCode_Bye) mApp.onClose();
					else mApp.onFail(code);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onVideo() {
			}

			@Override
			public void onNetStatus(int msg, String info) {
			}
		});
	}
}
