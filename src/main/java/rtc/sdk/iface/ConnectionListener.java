package rtc.sdk.iface;

/**
 * onDisconnected: 200 for a hang-up, else the SIP status the call failed with.
 */
public interface ConnectionListener {
	public void onConnecting();
	public void onConnected();
	public void onDisconnected(int code);
	/**
	 * SdkCallImpl ignores this and onNetStatus; only call-state events reach its remote side.
	 */
	public void onVideo();
	public void onNetStatus(int msg, String info);
}
