package rtc.sdk.iface;

/**
 * onInit: 0 when the client is ready, -1 when its service went away, else the failing REST status.
 */
public interface ClientListener {
	/**
	 * Zero is the only success value; any other result is a failure.
	 */
	public void onInit(int result);
}
