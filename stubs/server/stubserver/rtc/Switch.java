// Stand-in for the call platform's SIP side, as its REST server sees it: the switch inside the native
// engine stand-in (stubs/native/api-native.c), where the devices of this process register and call.
package stubserver.rtc;

public class Switch {
    static {
        System.loadLibrary("api-native");
    }

    /** Lets user (e.g. "10-alice") register with token as its password. */
    static native void grant(String user, String token);

    /** How many registered devices answer to uri. */
    static native int online(String uri);

    /** Rings uri's device with a leg of group grpid (Account.onNewCallEx); its handle, or -1 if uri is not registered. */
    static native int ring(String grpid, String uri, String infos, int callType);

    /** Ends the group's legs of uri, or of all members if uri is null; how many. */
    static native int drop(String grpid, String uri);

    /** uri's latest leg in the group: 1 ringing, 2 up, 0 none or over. */
    static native int state(String grpid, String uri);

    /** Sends json to uri's devices (Account.onNotifyMsg); how many. */
    static native int notify(String uri, String json);
}
