/*
 * Wraps an RtcAccount so it can be driven across a binder. mStub carries incoming requests into
 * the account, and three listeners carry account, call and group-call events back out through the
 * AccNotify given to setNotify. Calls cross the boundary as the mStub of each SdkCallImpl.
 * initListeners must run before events can arrive, because it attaches the listeners to the
 * account and to mRest.
 */
package rtc.sdk.impl;

import android.os.RemoteException;

import rtc.sdk.aidl.AccNotify;
import rtc.sdk.aidl.SdkAcc;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.core.RtcAccount;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;

public class SdkAccImpl extends RtcAccount {
	/**
	 * Client callback. While it is null, events are dropped, except a new call, which is
	 * disconnected instead.
	 */
	AccNotify mApp = null;
	SdkAcc.Stub mStub = new SdkAcc.Stub() {

		@Override
		public boolean registerFull(String jsonConfig) throws RemoteException {
			initAccount(jsonConfig);
			return true;
		}

		@Override
		public void release() throws RemoteException {
			SdkAccImpl.this.release();
			mApp = null;
			mStub = null;
		}

		@Override
		public void setNotify(AccNotify l) throws RemoteException {
			mApp = l;
		}

		@Override
		public SdkCall newCall(String jsonConfig) throws RemoteException {
			// connect must return an SdkCallImpl here or the cast throws, and the caller receives
			// that call's binder stub.
			SdkCallImpl call = (SdkCallImpl) SdkAccImpl.this.connect(jsonConfig,
					null);
			return call.mStub;
		}
		
		public void hangupAll() throws RemoteException{
			disConnectAll();
		}

		@Override
		public void optGroupVoice(int opt, String jsonString)
				throws RemoteException {
			mRest.groupCall(opt, jsonString);
		}
	};

	DeviceListener  mDLListener = new DeviceListener() {
		@Override
		public void onDeviceStateChanged(int state) {
			if (mApp != null) {
				try {
					// The registration state is forwarded with an empty message and a fixed code
					// of 200.
					mApp.onRegister(state, "", 200);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onQueryStatus(int result, String message) {
		}

		@Override
		public void onNewCall(Connection call) {
			if (mApp != null) {
				try {
					SdkCallImpl aidl = (SdkCallImpl)call;
					mApp.onNewCall(aidl.mStub);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				// With no client to hand it to, the incoming call is disconnected.
				call.disconnect();
			}
			
		}
	};

	public void initListeners() {
		setDeviceListener(mDLListener);
		mRest.setGroupCallListener(mGVListener);
		
	}
	GroupCallListener mGVListener = new GroupCallListener () {
		@Override
		public void onResponse(int type, String resCode) {
			if(mApp != null){
				try {
					mApp.onRspGroupCall(type, resCode);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onCreate(Connection call) {
			if(mApp != null){
				try {
					SdkCallImpl aidl = (SdkCallImpl)call;
					mApp.onGroupCall(aidl.mStub);
				} catch (RemoteException e) {
					e.printStackTrace();
					call.disconnect();
				}
			}
		}
		@Override
		public void onNotify(String event) {
			if (mApp != null) {
				try {
					mApp.onNtyGroupCall(event);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	};
}
