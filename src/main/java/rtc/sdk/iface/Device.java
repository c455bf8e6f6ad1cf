package rtc.sdk.iface;

/**
 * One logged-in terminal of a user: places calls, runs group calls, queries users' status.
 */
public interface Device {
	public void setDeviceListener(DeviceListener listener);
	public void release();
	/**
	 * Returns the new call; its events go to the given listener.
	 */
	public Connection connect(String callParams, ConnectionListener listener);
	public void disConnectAll();
	public GroupMgr getGroup();
	public int queryStatus(String params);
}
