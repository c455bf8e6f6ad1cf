package rtc.sdk.iface;

/**
 * Group calls: op is one of RtcConst.groupcall_opt_* (257-262).
 */
public interface GroupMgr {
	/**
	 * Returns a status code; the server's reply comes later through onResponse.
	 */
	public int groupCall(int op, String params);
	public void setGroupCallListener(GroupCallListener listener);
}
