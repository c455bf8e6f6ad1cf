package rtc.sdk.clt;

import rtc.sdk.core.RtcCall;

/**
 * A call of the in-process client (DeviceImpl).
 */
public class ConnectionImpl extends RtcCall {
}
