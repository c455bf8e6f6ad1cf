package rtc.sdk.iface;

/**
 * onDeviceStateChanged: a SIP status (200 = registered) or one of RtcConst's device states.
 */
public interface DeviceListener {
	public void onDeviceStateChanged(int state);
	/**
	 * Incoming calls arrive here; outgoing ones come back from Device.connect.
	 */
	public void onNewCall(Connection call);
	public void onQueryStatus(int result, String message);
}
