package rtc.sdk.core;

import rtc.sdk.common.RtcConst;

/**
 * Account naming between the app and the call platform: the app's user "alice" of app 123 is
 * "alice~123", and its terminal on a phone is "10-alice~123~Phone" (UEAPPID_Current, "-", user,
 * app ID and terminal type joined by char_key).
 */
public class RtcRules {
	public static String userApp2Rtc(String user, String appid) {
		return user + RtcConst.char_key + appid;
	}

	public static String userApp2Rtc_new(String user, String appid, String ueType) {
		return RtcConst.UEAPPID_Current + "-" + userApp2Rtc(user, appid) + RtcConst.char_key + ueType;
	}

	/**
	 * Drops "sip:", "<", ">", the "@domain" part and everything from the app ID on; a "10-" prefix
	 * stays: "<sip:10-alice~123~Phone@voip.example>" gives "10-alice".
	 */
	public static String userRtc2App_new(String rtcUri, String appid) {
		String user = rtcUri.replace("<", "").replace(">", "").replace("sip:", "");
		// Without '@' the whole cleaned string is kept as the user part.
		if (user.indexOf('@') >= 0) {
			user = user.substring(0, user.indexOf('@'));
		}
		// Looks for char_key followed by the app ID, so a char_key elsewhere in the name does not
		// cut it.
		int end = user.indexOf(RtcConst.char_key + appid);
		// When the app ID is not found, the cleaned URI comes back whole.
		return end >= 0 ? user.substring(0, end) : user;
	}
}
