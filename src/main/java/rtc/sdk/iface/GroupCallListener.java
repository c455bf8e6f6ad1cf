package rtc.sdk.iface;

/**
 * onResponse: the server's reply to a groupCall op; onCreate: this device's leg of a group call;
 * onNotify: members whose status changed.
 */
public interface GroupCallListener {
	public void onResponse(int op, String json);
	/**
	 * The leg arrives here, not as a return value of groupCall.
	 */
	public void onCreate(Connection call);
	public void onNotify(String json);
}
