// The README's example of the voice-call SDK (rtc.*): two devices log in, alice calls bob, bob accepts,
// alice hangs up; every event is printed. Run: mvn -o test -Dtest=CallExample
// Its helpers host the SDK under Robolectric against the stub server; the SDK's tests use them too.
package stubserver.rtc;

import android.app.Application;
import android.content.ComponentName;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jni.http.HttpManager;
import jni.http.RtcHttpClient;
import rtc.sdk.clt.RtcClientImpl;
import rtc.sdk.common.RtcConst;
import rtc.sdk.common.SdkSettings;
import rtc.sdk.core.RtcRules;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.impl.SdkService;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallExample {
    public static final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    static StubServer server;

    @Test
    public void call() throws Exception {
        ServiceController<SdkService> service = serve();
        RtcClientImpl client = new RtcClientImpl();
        client.initialize(RuntimeEnvironment.getApplication(), result -> event("init: " + result, null));
        next();
        Device alice = login(client, "alice");
        next();
        Device bob = login(client, "bob");
        next();
        String bobUri = RtcRules.userApp2Rtc_new("bob", RtcHttpClient.APPLICATIONID, RtcConst.UEType_Any);
        Connection out = alice.connect(new JSONObject().put("uri", bobUri).put("t", RtcConst.CallType_Audio).toString(), calls("alice"));
        Connection in = (Connection) next();
        in.setIncomingListener(calls("bob"));
        next();
        in.accept(RtcConst.CallType_Audio);
        next();
        next();
        out.disconnect();
        next();
        alice.release();
        bob.release();
        client.release();
        service.destroy();
    }

    /** Prints an event and queues it (or item, if given) for next(). */
    public static void event(String text, Object item) {
        System.out.println(text);
        events.add(item != null ? item : text);
    }

    /** The next event, waiting up to 10 s; the main looper runs meanwhile (the service connects there). */
    public static Object next() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Object e = events.poll(10, TimeUnit.MILLISECONDS);
            if (e != null) {
                return e;
            }
        }
        throw new AssertionError("no event");
    }

    /** Starts the stub server once, points the SDK at it, and creates the SDK's service for bindService. */
    public static ServiceController<SdkService> serve() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        events.clear();
        RtcConst.getServerDomain = "http://127.0.0.1:" + server.port();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SdkService> service = Robolectric.buildService(SdkService.class).create();
        // Robolectric does not create a service on bindService; it hands out the binder given here
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SdkService.class), service.get().onBind(null));
        return service;
    }

    /** Gets user a capability token and creates its device, which registers with it. */
    public static Device login(RtcClientImpl client, final String user) throws Exception {
        HttpManager http = HttpManager.getInstance();
        JSONObject token = (JSONObject) http.getCapabilityToken(http.CreateTokenJson(0, user, RtcHttpClient.grantedCapabiltyID, ""),
                RtcHttpClient.APPLICATIONID, RtcHttpClient.APP_Key).getObject();
        JSONObject account = SdkSettings.defaultDeviceSetting().put("acc.pwd", token.getString("capabilityToken"))
                .put("acc.appid", RtcHttpClient.APPLICATIONID).put("acc.user", user);
        return client.createDevice(account.toString(), new DeviceListener() {
            public void onDeviceStateChanged(int state) {
                event(user + ": state " + state, null);
            }

            public void onNewCall(Connection call) {
                event(user + ": new call " + call.info(), call);
            }

            public void onQueryStatus(int result, String message) {
                event(user + ": status " + result + " " + message, null);
            }
        });
    }

    public static ConnectionListener calls(final String user) {
        return new ConnectionListener() {
            public void onConnecting() {
                event(user + ": connecting", null);
            }

            public void onConnected() {
                event(user + ": connected", null);
            }

            public void onDisconnected(int code) {
                event(user + ": disconnected " + code, null);
            }

            public void onVideo() {
                event(user + ": video", null);
            }

            public void onNetStatus(int msg, String info) {
                event(user + ": net " + msg + " " + info, null);
            }
        };
    }
}
