/*
 * Sets up one SIP account for the app and turns native account events into DeviceListener
 * callbacks. initAccount parses the JSON parameters, fills mRest with appid, token and user, and
 * registers the anonymous Account in mSip. Outgoing calls from connect and plain incoming calls
 * from onNewCall are tracked in mCalls with mRest as their observer. Group calls from onNewCallEx
 * are attached to a Group held by mRest instead. Network changes reported by RtcNetwork are mapped
 * to device states and refresh the registration.
 */
package rtc.sdk.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.sip.Account;
import jni.sip.Call;
import jni.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupMgr;

public class RtcAccount implements Device {
	DeviceListener mListener = null;
	/** Calls made by connect and onNewCall; disConnectAll ends those still up. */
	private List<RtcCall> mCalls = new ArrayList<RtcCall>();
	private String initAccountParameters = "";
	
	/**
	 * Last network state sent to the listener; it starts as ChangeNetwork and is only updated
	 * while a listener is set.
	 */
	private int  curNettype = RtcConst.ChangeNetwork;

	protected RestMgr mRest = new RestMgr();
	public Account getSip() {
		return mSip;
	}
	
	public void initAccount(String parameters) {
		initAccountParameters = parameters;
		try {
			JSONObject jargs = new JSONObject(parameters);
			
			// getString throws when acc.appid, acc.pwd or acc.user is missing, so any of these
			// ends in ErrParameters. acc.appid is removed so it is not sent to the SIP layer.
			mRest.mAppID = jargs.getString("acc.appid");
			jargs.remove("acc.appid");
			mRest.mToken = jargs.getString("acc.pwd");
			mRest.mUser = jargs.getString("acc.user");
			// When the caller supplies no acc.uri, one is built from user, appid and acc.type,
			// falling back to UEType_Current; acc.user is then dropped from the registration JSON.
			if (!jargs.has("acc.uri")) {
				jargs.remove("acc.user");
				if(jargs.has("acc.type")){
					jargs.put("acc.uri", RtcRules.userApp2Rtc_new(mRest.mUser, mRest.mAppID, jargs.getString("acc.type")));
				}else{
					jargs.put("acc.uri", RtcRules.userApp2Rtc_new(mRest.mUser, mRest.mAppID, RtcConst.UEType_Current));
				}
			}

			mRest.mUser = jargs.getString("acc.uri");
			// Cuts as many trailing characters from acc.uri as UEType_Current and char_key hold
			// together; the cut goes by length alone. What is left is the user name that mRest
			// keeps.
			mRest.mUser = mRest.mUser.substring(0, mRest.mUser.length()-RtcConst.UEType_Current.length()-RtcConst.char_key.length());
			if (!jargs.has("acc.svr")) {
				jargs.put("acc.svr", RtcConst.SvrAddr);
			}
			// The network listener is added only after registration starts, so a parse failure
			// leaves no observer behind.
			mSip.registerFull(jargs.toString());
			RtcNetwork.AddListener(mNetworkListener);
		} catch (JSONException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onDeviceStateChanged(RtcConst.ErrParameters);
			}
		}
	}

	@Override
	public void setDeviceListener(DeviceListener inListener) {
		this.mListener = inListener;
	}

	@Override
	public void release() {
		// The observer is removed first because its callback calls mSip.refresh(), and mSip is
		// null after release. Open calls are hung up before the SIP account itself is released.
		RtcNetwork.DelListener(mNetworkListener);
		if (mSip != null) {
			disConnectAll();
			mSip.release();
			mSip = null;
		}
		if (mRest != null) {
			mRest.release();
			mRest = null;
		}
	}

	@Override
	public RtcCall connect(String parameters, ConnectionListener inListener) {
		// Returns null after release, or when parameters lack "uri" or fail to parse.
		if (mSip != null) {
			try {
				JSONObject callinfo = new JSONObject(parameters);
				RtcCall call = createCallObj();
				call.setObserver(mRest);
				mCalls.add(call);
				if (inListener != null) {
					call.setIncomingListener(inListener);
				}

				String remote_uri = callinfo.getString("uri");
				String cinfos = "";
				if (callinfo.has("ci")) {
					cinfos = callinfo.getString("ci");
				}
				// Without a camera the call is forced to audio, and "t" is not read. With a camera
				// "t" is required.
				if (!VideoCaptureDeviceInfoAndroid.bHaveCamera) { // 屏蔽视频呼叫
					return call.bindOutgoing(mSip.getObjID(), remote_uri, cinfos, RtcConst.CallType_Audio);
				} else {
					return call.bindOutgoing(mSip.getObjID(), remote_uri, cinfos, callinfo.getInt("t"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void disConnectAll() {
		// Each disconnect hangs up the native call and notifies mRest through onClose before the
		// list is emptied.
		for (RtcCall call : mCalls) {
			call.disconnect();
		}
		mCalls.clear();
	}

	@Override
	public GroupMgr getGroup() {
		return mRest;
	}

	@Override
	public int queryStatus(String parameters) {
		final String param = parameters;
		// The HTTP query runs on mRest's worker, so this returns 0 at once. The outcome arrives
		// later through onQueryStatus: the response body when the status is 0, otherwise the error
		// message.
		mRest.post2WorkRunnable(new Runnable() {

			@Override
			public void run() {
				try {
					Utils.PrintLog(1, "RtcAccount", "Runnable queryStatus");
					JSONObject jsonobj = new JSONObject(param);
					Log.e("queryStatus", "param:"+param);
					HttpResult httpresult = HttpManager.getInstance().QueryUserStatus(jsonobj);
					String jsonresp = (String) httpresult.getObject();
					int resCode = httpresult.getStatus();
					String resReason = httpresult.getErrorMsg();
					Utils.PrintLog(5, "RtcAccount queryStatus", "jsonresp:" + jsonresp);
					if (resCode == 0) {
						mListener.onQueryStatus(resCode, jsonresp);
					} else {
						mListener.onQueryStatus(resCode, resReason);
					}

				} catch (JSONException e) {

					// Reported when the parameters or the response fail to parse as JSON.
					mListener.onQueryStatus(HttpManager.ERROR_JSON_EXCEPTION, HttpManager.json_error);
					e.printStackTrace();
				}

			}
		});
		return 0;
	}

	protected RtcCall createCallObj() {
		return new RtcCall();
	}

	Observer mNetworkListener = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			RtcNetwork net = (RtcNetwork) observable;
			if (mListener != null) {
				 curNettype = net.getType();
				// Type -2 reports PoorNetwork and -1 reports NoNetwork; any other type counts as a
				// network change and re-registers.
				switch (curNettype) {
				case -2:
					 curNettype = RtcConst.PoorNetwork;
					break;
				case -1:
					 curNettype = RtcConst.NoNetwork;
					 netLoginCount = 0;
					break;
				default:
					curNettype = RtcConst.ChangeNetwork;
					
					netLoginCount = 1;
					mSip.refresh();
					break;
				}
				mListener.onDeviceStateChanged(curNettype);
			}

		}
	};
	/**
	 * Counter reset to 0 when the network is lost and set to 1 on a network change.
	 */
	int netLoginCount = 0;

	Account mSip = new Account() {
		@Override
		protected int onRegister(int nStatus, String desp, int expire) {
			if (mListener != null) {
				Utils.PrintLog(5, "RtcAccount", "onRegister:"+nStatus);
				if (nStatus != 200
						&& nStatus == 404
						&& nStatus == 403
						&& nStatus == 407
						&& nStatus == 401) {
					if(netLoginCount <= RtcConst.NetMaxLoginCount){
						netLoginCount++;
						mSip.refresh();
						Utils.PrintLog(5, "RtcAccount", "NetLoginCount:"+netLoginCount);
						
					}else{
						mListener.onDeviceStateChanged(RtcConst.ReLoginNetwork);
					}
				} else {
					mListener.onDeviceStateChanged(nStatus);
				}
			}
			return 0;
		}

		@Override
		protected int onNewCall(int callID, String remoteUri, String callInfo, int callType) {
			if (mListener != null) {

				RtcCall call = createCallObj();
				call.setObserver(mRest);
				call.bindIncoming(callID, remoteUri, callInfo, callType);
				mCalls.add(call);
				mListener.onNewCall(call);
			} else {
				Call call = new Call(callID);
				call.hangup();
			}
			return 0;
		}

		@Override
		protected int onDelCall(int callID) {
			return 0;
		}

		@Override
		protected int onNewCallEx(int callID, String infos, int callType) {
			Utils.PrintLog(5, "RtcAccount::onNewCallEx", "callID=" + callID + ",callType=" + callType + ",infos=" + infos);
			// Requires "grpid", "grpinviter" and "uri" in the parsed infos, plus "grptype" when a
			// new group is made. A missing key aborts handling through the catch.
			JSONObject jinfo = Group.ParseCallInfos(infos);
			Utils.PrintLog(5, "RtcAccount", "onNewCallEx:" + jinfo.toString());
			Group grpInfo = null;
			try {
				grpInfo = mRest.findGrpByID(jinfo.getString("grpid"));
				// An existing group is reused only when this side is the inviter. In every other
				// case a new Group is created and stored under grpid in mRest.
				if (grpInfo != null && jinfo.getBoolean("grpinviter")) {
					Utils.PrintLog(5, "RtcAccount", "onNewCallEx grpInfo!=null is grpcreater");
				} else {

					if(jinfo.getBoolean("grpinviter")){
						Utils.PrintLog(5, "RtcAccount ", "onNewCallEx 收到了来电，却还未收到响应？");
					}
					grpInfo = new Group(jinfo.getString("grpid"));
					mRest.addGrpByID(grpInfo.mID, grpInfo);
					grpInfo.setObserver(mRest);

					grpInfo.mType = jinfo.getInt("grptype");
					Utils.PrintLog(5, "onNewCallEx:", "会议类型:" + grpInfo.mType);
				}

				if (jinfo.has("kgrpname")) {
					grpInfo.mgvcname = jinfo.getString("kgrpname");
				}
				Utils.PrintLog(5, "RtcAccount:", "onNewCallEx:" + grpInfo.mType + "grpname:" + grpInfo.mgvcname);
				grpInfo.mCall = createCallObj();
				// The group call is observed by its Group rather than mRest, and it is not added
				// to mCalls.
				grpInfo.mCall.setObserver(grpInfo);
								
				grpInfo.mCall.bindIncoming(callID, jinfo.getString("uri"), null, callType);
				if (jinfo.getBoolean("grpinviter")) {
					grpInfo.mbGrpInviter = true;
					// Global flag shared across the SDK; it is overwritten by each group call.
					RtcConst.bCreater = true;
				} else {
					RtcConst.bCreater = false;
				}
				
				mRest.NotifyCreateByType(grpInfo);
				
				
				// The inviter accepts automatically, but only after NotifyCreateByType has told
				// the app about the group.
				if (grpInfo.mbGrpInviter) {
					Utils.PrintLog(5, "RtcAccount:", "kGrpInviter is true  mCall.accept");
					grpInfo.mCall.accept(callType);
				}
				

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return 0;
		}

		@Override
		protected int onNotifyMsg(int nStatus, String infos) {
			Utils.PrintLog(5, "DeviceImpl::onNotifyMsg", "nStatus=" + nStatus + ",infos=" + infos);
			// Notifications are parsed by mRest, which reports to the device listener.
			mRest.onNotifyMsg(nStatus, infos, mListener);
			return 0;
		}
	};
}
