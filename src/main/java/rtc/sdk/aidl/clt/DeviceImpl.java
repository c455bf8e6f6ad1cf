/*
 * Adapts a remote SdkAcc to the Device and GroupMgr interfaces. The constructor installs the
 * AccNotify stub and starts registration. The stub turns service events into DeviceListener and
 * GroupCallListener calls, and device actions become remote calls on mSdk. Remote exceptions in
 * these actions are printed and turned into null or -1 results.
 */
package rtc.sdk.aidl.clt;

import android.os.RemoteException;

import rtc.sdk.aidl.AccNotify;
import rtc.sdk.aidl.SdkAcc;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.GroupMgr;

public class DeviceImpl implements Device, GroupMgr {
	DeviceListener mListener 	= null;
	SdkAcc mSdk  				= null;
	AccNotify.Stub mNotify = new AccNotify.Stub() {
		@Override
		public void onRegister(int nStatus, String desp, int expiresAt) throws RemoteException {
			if (mListener != null) {
				int nRes = nStatus;
				// Reports success as 0: a status of 200 becomes 0, and any other status, such as
				// 403, passes through unchanged.
				if (nRes == 200) nRes = 0;
				mListener.onDeviceStateChanged(nRes);
			}
		}  //200为OK

		@Override
		public void onNewCall(SdkCall call) throws RemoteException {
			if (mListener != null) {
				mListener.onNewCall(new ConnectionImpl(call, null));
			} else {
				// With no listener to take the call, it is hung up and released so it is not left
				// open.
				call.hangup();
				call.release();
			}
		}   //create call object
		
		//groupVoice
		public void onRspGroupCall(int agrType,String res) throws RemoteException {
			if(mGVListener!= null){
				mGVListener.onResponse(agrType,res);
			}
		}
		
		public void onGroupCall(SdkCall call) throws RemoteException {
			if (mGVListener != null) {
				mGVListener.onCreate(new ConnectionImpl(call,null));
			} else {
				// Unlike onNewCall, an unclaimed group call is only hung up, not released.
				call.hangup();
			}
		};
		
		public void onNtyGroupCall(String res) throws RemoteException {
			if(mGVListener!= null){
				mGVListener.onNotify(res);
			}
		};
	};
	GroupCallListener mGVListener = null;
	
	public DeviceImpl(SdkAcc acc, String paramJson,
			DeviceListener cb) throws RemoteException {
		mListener = cb;
		mSdk = acc;
		acc.setNotify(mNotify);
		// The notify stub is set first so that the registration result reaches onRegister.
		acc.registerFull(paramJson);
	}

	@Override
	public void setDeviceListener(DeviceListener inListener) {
		mListener = inListener;
	}
	
	@Override
	public void disConnectAll() {
		if (mSdk != null) {
			try {
				mSdk.hangupAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Connection connect(String extra, ConnectionListener inListener) {
		if (mSdk != null) {
			try {
				return new ConnectionImpl(mSdk.newCall(extra), inListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	public void release() {
		if (mSdk != null) {
			try {
				// Ends every call on the account before releasing the account itself.
				disConnectAll();
				mSdk.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public GroupMgr getGroup() {
		return this;
	}

	@Override
	public int groupCall(int agrType, String agrCmd) {
		if (mSdk != null) {
			try {
				mSdk.optGroupVoice(agrType,agrCmd);
				// Returns 0 once the remote call is made, without looking at its result. -1 means
				// there is no account or the remote call failed.
				return 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	public int queryStatus(String agrCmd) {
		return 0;
	}

	@Override
	public void setGroupCallListener(GroupCallListener inListener) {
		mGVListener = inListener;
	}

}
