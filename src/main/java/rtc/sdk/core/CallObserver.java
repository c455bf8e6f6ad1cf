package rtc.sdk.core;

import org.json.JSONObject;

/**
 * Watches a call: told when it closes, and may rewrite what info() reports.
 */
public interface CallObserver {
	void onClose(RtcCall call, int nType);

	/**
	 * May add, change or remove fields of jinfo in place.
	 */
	void filterInfo(RtcCall call, JSONObject jinfo);
}
