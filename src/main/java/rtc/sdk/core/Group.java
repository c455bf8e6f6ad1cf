package rtc.sdk.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group call as this device sees it: its ID, type and name, and this device's leg (mCall).
 * Events of the leg go on to the observer (RestMgr).
 */
public class Group implements CallObserver {
	public String mID;
	public int mType;
	public String mgvcname;
	public RtcCall mCall;
	public boolean mbGrpInviter = false;
	CallObserver mObserver;

	public Group(String id) {
		mID = id;
	}

	public void setObserver(CallObserver observer) {
		mObserver = observer;
	}

	/**
	 * The leg's infos is a JSON object: grpid, grpinviter, grptype, kgrpname (optional) and uri; an
	 * unreadable one gives an empty object.
	 */
	public static JSONObject ParseCallInfos(String infos) {
		try {
			return new JSONObject(infos);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	@Override
	public void onClose(RtcCall call, int nType) {
		// Forwards only when an observer is set; without one, close events of the leg are dropped.
		if (mObserver != null) {
			mObserver.onClose(call, nType);
		}
	}

	@Override
	public void filterInfo(RtcCall call, JSONObject jinfo) {
		// Same rule here: with no observer, the reported info stays as it is.
		if (mObserver != null) {
			mObserver.filterInfo(call, jinfo);
		}
	}
}
