/*
 * Account whose constructor registers the listener before initAccount runs on the parameters, and
 * whose call objects are ConnectionImpl instances.
 */
package rtc.sdk.clt;

import rtc.sdk.core.RtcAccount;
import rtc.sdk.iface.DeviceListener;

public class DeviceImpl extends RtcAccount
{
    public DeviceImpl(String parameters, DeviceListener inListener)
    {
        setDeviceListener(inListener);
        initAccount(parameters);
    }

    @Override
    protected ConnectionImpl createCallObj()
    {
        return new ConnectionImpl();
    }
    
}
