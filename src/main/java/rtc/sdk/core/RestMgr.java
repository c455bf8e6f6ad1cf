/*
 * Group calls for one signed-in user, run as REST requests, with a local map from call id to Group
 * that tracks which group is current. Each public group action is queued onto a single lazily
 * started worker thread, so requests run one at a time in posting order, and their raw JSON
 * replies go back through the registered GroupCallListener on that thread. Server push messages
 * and member-list replies both rewrite member ids to the app-side form. While parsing member lists
 * they also update the shared RtcConst.gCreater field, and a successful create sets
 * RtcConst.bCreater, which later requests read to choose the account name they send.
 */
package rtc.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.http.RtcHttpClient;
import jni.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.GroupMgr;

/**
 * 
 * 群聊
 */
public class RestMgr implements CallObserver, GroupMgr {
	private String LOGTAG = "RestMgr";
	public String mToken;
	public String mUser;
	public String mGrpid;
	public String mAppID;
	/**
	 * Keyed by group call id; mGrpid names the entry that the request methods act on.
	 */
	private HashMap<String, Object> GrpMap = new HashMap<String, Object>();
	GroupCallListener mGVListener = null;
	Handler mWorkHandler = null;
	HandlerThread mWorkThread = null;

	/**
	 * Clears mGrpid only when it names the removed group, and no other entry is promoted to
	 * replace it.
	 */
	protected void removeGrpByID(String mID) {
		GrpMap.remove(mID);
		if (mGrpid != null && mGrpid.equals(mID)) {
			mGrpid = null;
		}
	}

	/**
	 * The first group added becomes current, and later additions do not replace it until it is
	 * removed.
	 */
	protected void addGrpByID(String mID, Group grpInfo) {
		GrpMap.put(mID, grpInfo);
		if (mGrpid == null) {
			mGrpid = mID;
		}
	}

	protected Group findGrpByID(String mID) {
		return (Group) GrpMap.get(mID);
	}

	@Override
	public void onClose(RtcCall call, int nType) {
		Utils.PrintLog(5, "RestMgr onClose", "nType:" + nType + " call.info" + call.info());
		// Only observers that are Group instances are dropped from the map, but the call's
		// observer is cleared in every case.
		CallObserver grpInfo = call.getObserver();
		if (grpInfo != null && grpInfo instanceof Group) {
			Group ci = (Group) grpInfo;
			removeGrpByID(ci.mID);
			if (GrpMap != null) {
				// Any close of a group call resets the joined-member marker set by the member-list
				// parsers.
				RtcConst.gCreater = "";
				GrpMap.remove(ci.mID);
				Utils.PrintLog(5, "RestMgr onClose", "grpMap.remove" + ci.mID);
			}
		}
		call.setObserver(null);
	}

	@Override
	public void filterInfo(RtcCall call, JSONObject jinfo) {
		try {
			String remoteUser = jinfo.getString("uri");
			String idUser = RtcRules.userRtc2App_new(remoteUser, mAppID);
			jinfo.put("uri", idUser.substring(idUser.indexOf("-") + 1));
			jinfo.put("id", idUser.substring(0, idUser.indexOf("-")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onNotifyMsg(int nStatus, String infos, DeviceListener mListener) {
		Utils.PrintLog(5, "RestMgr", "onNotifyMsg:" + nStatus + "   infos:" + infos);
		try {
			JSONObject json = new JSONObject(infos);
			String msg = json.getString("msg");
			// The "msg" field holds JSON encoded as a string, so it is parsed a second time.
			JSONObject jsonmsg = new JSONObject(msg);
			// A change notice takes precedence; kickedBy and multiLogin are only checked when
			// ChangedInfo is absent.
			if (jsonmsg.has("ChangedInfo")) {
				JSONObject jsonChanged = jsonmsg.getJSONObject("ChangedInfo");
				String callid = jsonChanged.getString("callID");
				Group grpinfo = findGrpByID(callid);
				// Notices for call ids that are not in the map are logged and dropped without
				// reaching the listener.
				if (grpinfo != null) {
					JSONArray jsonarr = jsonChanged.getJSONArray("memberlist");
					for (int i = 0; i < jsonarr.length(); i++) {
						JSONObject itemObject = jsonarr.getJSONObject(i);
						String member = itemObject.getString("appAccountID");
						// For each member not ending in UEType_Any, joined sets gCreater to that
						// member and unjoin clears it, so the last such entry in the list decides
						// the final value.
						if (!member.endsWith(RtcConst.UEType_Any)) {
							if (itemObject.getInt("memberStatus") == RtcConst.grpmem_status_joined) {
								RtcConst.gCreater = member;
							} else if (itemObject.getInt("memberStatus") == RtcConst.grpmem_status_unjoin) {
								RtcConst.gCreater = "";
							}
						}
						itemObject.remove("appAccountID");
						// Drops everything up to the first "-" and maps the rest to an app account
						// using the global application id; the converted list is what the listener
						// receives.
						itemObject.put("appAccountID", RtcRules.userRtc2App_new(member.substring(member.indexOf("-") + 1), RtcHttpClient.InApplicationID));
					}
					if (mGVListener != null) mGVListener.onNotify(jsonarr.toString());
				} else {
					Utils.PrintLog(5, "RestMgr", "notfound grp:" + callid);
				}
			} else if (jsonmsg.has("kickedBy")) mListener.onDeviceStateChanged(RtcConst.DeviceEvt_KickedOff);
			else if (jsonmsg.has("multiLogin")) mListener.onDeviceStateChanged(RtcConst.DeviceEvt_MultiLogin);
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.PrintLog(5, "parseNotifyInfo JSONException", "" + e.getMessage());
		}
	}

	// 群聊
	@Override
	public int groupCall(int action, String parameters) {
		Utils.PrintLog(5, "RestMgr", "groupVoice:" + RtcConst.getStringID(action) + "   parameters:" + parameters);
		switch (action) {
		case RtcConst.groupcall_opt_create:
			groupCall_optCreate(action, parameters);
			break;
		case RtcConst.groupcall_opt_getmemberlist:
			groupCall_optGetMemberList(action, parameters);
			break;
		case RtcConst.groupcall_opt_invitedmemberlist:
			groupCall_optInvitedMemberList(action, parameters);
			break;
		case RtcConst.groupcall_opt_kickedmemberlist:
			groupCall_optKickedMemberList(action, parameters);
			break;
		case RtcConst.groupcall_opt_strm:
			groupCall_optStreamManagement(action, parameters);
			break;
		case RtcConst.groupcall_opt_close:
			groupCall_optClose(action, parameters);
			break;
		}
		return 0;
	}

	private int groupCall_optCreate(final int action, final String parameters) {
		post2WorkRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					Utils.PrintLog(1, LOGTAG, "Runnable groupCall_optCreate");
					JSONObject jsonobj = new JSONObject(parameters);
					// Fills jsonobj for the creator before it is sent; the creator's account is
					// suffixed with the current device type.
					HttpManager.getInstance().createGroupCallJson(jsonobj, mUser);
					String username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
					HttpResult httpresult = HttpManager.getInstance().GroupVoiceCall(username, jsonobj);
					String jsonresp = (String) httpresult.getObject();
					// A null or empty reply leaves bCreater unchanged, while any parsed reply with
					// a non-zero code clears it.
					if (jsonresp != null && !jsonresp.equals("")) {
						JSONObject jsonresult = new JSONObject(jsonresp);
						if (jsonresult != null && jsonresult.getInt("code") == 0) {
							RtcConst.bCreater = true;
							if (!jsonresult.isNull("callId")) {
								String grpid = jsonresult.getString("callId");
								Log.e("RestMgr", "GroupCall optCreate:" + grpid);
							}
						} else {
							RtcConst.bCreater = false;
						}
					}
					// The listener receives the raw reply string, null included, whatever the code
					// was; a JSONException skips this call.
					if (mGVListener != null) mGVListener.onResponse(action, jsonresp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return 0;
	}

	private void groupCall_optGetMemberList(final int action, final String parameters) {
		Utils.PrintLog(5, "RestMgr", "groupVoice_optGetMemberList");
		post2WorkRunnable(new Runnable() {
			@Override
			public void run() {
				Utils.PrintLog(1, LOGTAG, "Runnable groupVoice_optGetMemberList");
				String username = mUser;
				// Once a create has succeeded and the user name ends with the app id, requests use
				// the same suffixed account as create, for example user plus char_key plus
				// UEType_Current.
				if(RtcConst.bCreater && mUser.endsWith(mAppID))
				{
					username = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				}
				HttpResult httpresult = HttpManager.getInstance().getGroupMemberList(username, mGrpid);
				// A failed request has no result object; the listener gets null, as for create.
				if (httpresult.getObject() == null) {
					if (mGVListener != null) mGVListener.onResponse(action, null);
					return;
				}
				try {
					JSONObject jsonrsp = new JSONObject(httpresult.getObject().toString());
					String code = jsonrsp.getString("code");
					// The code is compared as a string, so a reply with a non-zero code is passed
					// on without member conversion.
					if (code.equals("0")) {
						JSONArray jsonArr = jsonrsp.getJSONArray("memberInfoList");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject itemObject = jsonArr.getJSONObject(i);
							String member = itemObject.getString("appAccountID");
							if (!member.endsWith(RtcConst.UEType_Any)) {
								if (itemObject.getInt("memberStatus") == RtcConst.grpmem_status_joined) {
									RtcConst.gCreater = member;
								} else if (itemObject.getInt("memberStatus") == RtcConst.grpmem_status_unjoin) {
									RtcConst.gCreater = "";
								}
							}
							// 这里将id转换为app侧
							itemObject.remove("appAccountID");
							itemObject.put("appAccountID", RtcRules.userRtc2App_new(member.substring(member.indexOf("-") + 1), RtcHttpClient.InApplicationID));
						}
					}
					// The whole response, with converted ids when the code was "0", is sent back
					// as text; a parse error means the listener is not called.
					if (mGVListener != null) mGVListener.onResponse(action, jsonrsp.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void groupCall_optInvitedMemberList(final int action, final String parameters) {
		post2WorkRunnable(new Runnable() {
			JSONObject jsonobj;
			@Override
			public void run() {
				Utils.PrintLog(1, LOGTAG, "Runnable groupCall_optInvitedMemberList");
				try {
					// Builds the member-management body from the caller's parameters, then sets
					// mode to an empty string before sending.
					jsonobj = HttpManager.getInstance().createMembermanagementJson(RtcConst.groupcall_opt_invitedmemberlist, parameters);
					jsonobj.put("mode", "");
					String username = mUser;
					if(RtcConst.bCreater && mUser.endsWith(mAppID))
					{
						username =  mUser + RtcConst.char_key + RtcConst.UEType_Current;
					}
					// Targets whichever group mGrpid currently names when the task runs, not when
					// it was posted.
					HttpResult httpresult = HttpManager.getInstance().InvitedMembermanagement(username, mGrpid, jsonobj);
					if (mGVListener != null) mGVListener.onResponse(action, (String) httpresult.getObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void groupCall_optKickedMemberList(final int action, final String parameters) {
		post2WorkRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					Utils.PrintLog(1, LOGTAG, "Runnable groupCall_optKickedMemberList");
					JSONObject jsonobj = HttpManager.getInstance().createMembermanagementJson(RtcConst.groupcall_opt_kickedmemberlist, parameters);
					// The kick body carries an empty replacerMember next to the listed members.
					jsonobj.put("replacerMember", "");
					String username = mUser;
					if(RtcConst.bCreater && mUser.endsWith(mAppID))
					{
						username =  mUser + RtcConst.char_key + RtcConst.UEType_Current;
					}
					HttpResult httpresult = HttpManager.getInstance().KickedMemberList(username, mGrpid, jsonobj);
					if (mGVListener != null) mGVListener.onResponse(action, (String) httpresult.getObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void groupCall_optClose(final int action, final String parameters) {
		Utils.PrintLog(5, "RestMgr", "groupVoice_optDeleteGroupVoice:");
		post2WorkRunnable(new Runnable() {
			@Override
			public void run() {
				Utils.PrintLog(1, LOGTAG, "Runnable groupVoice_optCloseGroupVoice");
				String username = mUser;
				if(RtcConst.bCreater && mUser.endsWith(mAppID))
				{
					username =  mUser + RtcConst.char_key + RtcConst.UEType_Current;
				}
				HttpResult httpresult = HttpManager.getInstance().CloseGroupVoiceCall(username, mGrpid);
				if (mGVListener != null) mGVListener.onResponse(action, (String) httpresult.getObject());
			}
		});
	}

	private void groupCall_optStreamManagement(final int action, final String parameters) {
		post2WorkRunnable(new Runnable() {
			@Override
			public void run() {
				Utils.PrintLog(1, LOGTAG, "Runnable groupCall_optStreamManagement");
				String username = mUser;
				if(RtcConst.bCreater && mUser.endsWith(mAppID))
				{
					username =  mUser + RtcConst.char_key + RtcConst.UEType_Current;
				}
				// Parameters are passed through as text with no local parsing, so malformed input
				// is left for the request layer to handle.
				HttpResult httpresult = HttpManager.getInstance().GrpStreamManagement(username, mGrpid, parameters);
				if (mGVListener != null) mGVListener.onResponse(action, (String) httpresult.getObject());
			}
		});
	}

	@Override
	public void setGroupCallListener(GroupCallListener inListener) {
		mGVListener = inListener;
	}

	/**
	 * Without a listener, a newly created group cannot be handed out, so its call is disconnected
	 * and the group is removed from the map.
	 */
	public void NotifyCreateByType(Group grpInfo) {
		if (mGVListener != null) mGVListener.onCreate(grpInfo.mCall);
		else {
			Log.e("RestMgr", "NotifyCreateByType grpInfo:" + grpInfo);
			grpInfo.setObserver(null);
			grpInfo.mCall.disconnect();
			grpInfo.mCall = null;
			removeGrpByID(grpInfo.mID);
		}
	}

	public void release() {
		// Empties the group map only; mGrpid and the worker thread are left as they are.
		GrpMap.clear();
	}

	public Handler getWorkHandler() {
		// Creates the handler on first use, which in turn starts the worker thread if none exists.
		return (mWorkHandler != null) ? mWorkHandler : (mWorkHandler = new Handler(getWorkLooper()));
	}

	public Looper getWorkLooper() {
		if (mWorkThread == null) {
			mWorkThread = new HandlerThread("Rtcclient_WorkThread");
			mWorkThread.start();
		}
		// getLooper waits for the newly started thread to prepare its looper, so the returned
		// looper is usable right away.
		return mWorkThread.getLooper();
	}

	public void clearWorkThread() {
		if (mWorkHandler != null) mWorkHandler = null;
		if (mWorkThread != null) {
			if (mWorkThread.isAlive()) {
				// quit discards messages still queued, so pending group requests are dropped; join
				// waits at most 200 ms for the thread to end.
				mWorkThread.quit();
				try {
					mWorkThread.join(200);
				} catch (InterruptedException e) {
					Log.e("clearWorkThread", "工作线程释放出错");
				}
			}
			// With both fields null, the next post starts a fresh thread and handler.
			mWorkThread = null;
		}
	}

	public boolean post2WorkRunnable(Runnable r) {
		// Returns false if the handler's looper is exiting, in which case the runnable will not
		// run.
		return getWorkHandler().post(r);
	}

	public boolean post2WorkAtTime(Runnable r, long uptimeMillis) {
		return getWorkHandler().postAtTime(r, uptimeMillis);
	}

	public boolean post2WorkDelayed(Runnable r, long delayMillis) {
		return getWorkHandler().postDelayed(r, delayMillis);
	}
}
