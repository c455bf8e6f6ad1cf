/*
 * Exercises the RTC client SDK in Robolectric: setUp starts the SDK service, start initialises the
 * client and logs in alice and bob, and the tests then drive calls, group calls, status queries
 * and failure paths. Every listener turns what it hears into a text event, and next reads those
 * events one at a time, so each assertEquals on next checks both the content and the order of
 * callbacks. The fields out and legs carry connections from helpers and listeners to the tests.
 * tearDown releases the devices, then the client, then destroys the service.
 */
package rtc.sdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jni.http.HttpManager;
import jni.http.RtcHttpClient;
import jni.sip.Call;
import jni.util.PropertiesUtil;
import rtc.sdk.clt.RtcClientImpl;
import rtc.sdk.common.RtcConst;
import rtc.sdk.core.RtcCall;
import rtc.sdk.core.RtcRules;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.GroupMgr;
import rtc.sdk.impl.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.rtc.CallExample.calls;
import static stubserver.rtc.CallExample.event;
import static stubserver.rtc.CallExample.login;
import static stubserver.rtc.CallExample.next;
import static stubserver.rtc.CallExample.serve;

/** The SDK's jobs through rtc.sdk.clt.RtcClientImpl, against the native and REST stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RtcClientTest {
    /**
     * Built in setUp by serve and destroyed last in tearDown, after the client has been released.
     */
    ServiceController<SdkService> service;
    RtcClientImpl client = new RtcClientImpl();
    /**
     * Null until start logs them in; tearDown skips a null device, so tests that never call start
     * still tear down.
     */
    Device alice, bob;
    /**
     * alice's outgoing connection, set by call; failureWithoutCauseReachesCaller reads its private
     * mSip from it.
     */
    Connection out;
    /**
     * Group call legs keyed by user name, filled by the onCreate listener so a test can accept
     * bob's leg.
     */
    Map<String, Connection> legs = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        service = serve();
    }

    @After
    public void tearDown() {
        for (Device device : new Device[] {alice, bob}) {
            if (device != null) device.release();
        }
        client.release();
        // After release the client must report itself uninitialised, including in tests where init
        // failed.
        assertFalse(client.isInitialized());
        service.destroy();
    }

    void start() throws Exception {
        // initialize returns 0 at once and reports its outcome later through the callback, which
        // arrives here as the event init 0.
        assertEquals(0, client.initialize(RuntimeEnvironment.getApplication(), result -> event("init " + result, null)));
        assertEquals("init 0", next());
        assertTrue(client.isInitialized());
        // Each login is followed by a state 200 event for that user; reading it before the next
        // login keeps the two users' events apart.
        alice = login(client, "alice");
        assertEquals("alice: state 200", next());
        bob = login(client, "bob");
        assertEquals("bob: state 200", next());
    }

    /** alice calls bob; bob's side of the call. */
    Connection call() throws Exception {
        start();
        // Builds bob's RTC address from his account, the application id and UEType_Any.
        String uri = RtcRules.userApp2Rtc_new("bob", RtcHttpClient.APPLICATIONID, RtcConst.UEType_Any);
        out = alice.connect(new JSONObject().put("uri", uri).put("t", RtcConst.CallType_Audio).toString(), calls("alice"));
        // The incoming connection itself arrives as the next event, and its info names alice as
        // the caller.
        Connection in = (Connection) next();
        assertEquals("alice", new JSONObject(in.info()).getString("uri"));
        // bob's listener is set before anything is done with the call, so his connected and
        // disconnected events are heard.
        in.setIncomingListener(calls("bob"));
        assertEquals("alice: connecting", next());
        return in;
    }

    /** alice calls bob and bob accepts. */
    void connected() throws Exception {
        // Once bob accepts, both sides report connected, bob first.
        call().accept(RtcConst.CallType_Audio);
        assertEquals("bob: connected", next());
        assertEquals("alice: connected", next());
    }

    @Test
    public void acceptedCallIsHungUp() throws Exception {
        connected();
        out.disconnect();
        // The callee hears the hang-up with code 200.
        assertEquals("bob: disconnected 200", next());
    }

    @Test
    public void releasedDeviceEndsItsCalls() throws Exception {
        connected();
        // Releasing the caller's device ends the active call, and bob sees a normal 200
        // disconnect.
        alice.release();
        assertEquals("bob: disconnected 200", next());
    }

    @Test
    public void rejectedCallFailsForCaller() throws Exception {
        Connection in = call();
        in.reject();
        // Rejecting gives the caller code 603, and a call that was never accepted has lasted 0.
        assertEquals("alice: disconnected 603", next());
        assertEquals(0, in.getCallDuration());
    }

    @Test
    public void failureWithoutCauseReachesCaller() throws Exception {
        call();
        // Reflection reaches the call's private mSip object and its onFail callback, so a failure
        // can be injected directly.
        Field sip = RtcCall.class.getDeclaredField("mSip");
        sip.setAccessible(true);
        Method onFail = Call.class.getDeclaredMethod("onFail", int.class, String.class);
        onFail.setAccessible(true);
        Object sipCall = sip.get(out);
        // Both a bare reason and one written as cause=busy must still reach alice with the code
        // given to onFail, 1008.
        for (String reason : new String[] {"busy", "cause=busy"}) {
            onFail.invoke(sipCall, 1008, new JSONObject().put("reason", reason).toString());
            assertEquals("alice: disconnected 1008", next());
        }
    }

    @Test
    public void aidlClientBindsAndReleases() throws Exception {
        // The aidl client is a separate class under rtc.sdk.aidl.clt; it must also report init 0
        // and end uninitialised after release.
        rtc.sdk.aidl.clt.RtcClientImpl aidl = new rtc.sdk.aidl.clt.RtcClientImpl();
        aidl.initialize(RuntimeEnvironment.getApplication(), result -> event("aidl init " + result, null));
        assertEquals("aidl init 0", next());
        aidl.release();
        assertFalse(aidl.isInitialized());
    }

    @Test
    public void missingPropertiesGiveDefaults() {
        // Asking for a properties file that does not exist gives an empty Properties rather than
        // failing.
        assertTrue(PropertiesUtil.getInstance().getProperties("missing.properties").isEmpty());
    }

    @Test
    public void wrongAppKeyFailsInit() throws Exception {
        String key = RtcHttpClient.APP_Key;
        // APP_Key is static, so it is restored in finally to keep later tests on the right key.
        RtcHttpClient.APP_Key = "wrong";
        try {
            client.initialize(RuntimeEnvironment.getApplication(), result -> event("init " + result, null));
            // A rejected key is reported through the init callback as HttpManager.ERROR_OTHER, and
            // the client stays uninitialised.
            assertEquals("init " + HttpManager.ERROR_OTHER, next());
        } finally {
            RtcHttpClient.APP_Key = key;
        }
        assertFalse(client.isInitialized());
    }

    @Test
    public void queryStatusTellsWhoIsOnline() throws Exception {
        start();
        // bob is released first, so the query must show alice online with status 1 and bob offline
        // with status 0.
        bob.release();
        alice.queryStatus(HttpManager.getInstance().CreateQueryUserStatus("alice,bob", 1).toString());
        String reply = (String) next();
        // The reply is the assert message; it must start with alice's status event carrying 0 and
        // list each user's status.
        assertTrue(reply, reply.startsWith("alice: status 0 ") && reply.contains("\"alice\",\"status\":1") && reply.contains("\"bob\",\"status\":0"));
    }

    @Test
    public void groupCall() throws Exception {
        start();
        GroupMgr group = alice.getGroup();
        // Both users get group listeners, so member notifications and new legs are recorded for
        // each of them.
        group.setGroupCallListener(groups("alice"));
        bob.getGroup().setGroupCallListener(groups("bob"));
        // Creating a group with bob invited yields four events from different threads, so take
        // sorts them before comparing: alice's leg connects, the create answer 257 carries code 0,
        // and each user gets a leg.
        group.groupCall(RtcConst.groupcall_opt_create, new JSONObject().put("gvctype", 0).put("gvcname", "team").put("gvcinviteeList", "bob").toString());
        assertEquals(Arrays.asList("alice leg: connected", "alice: 257 0", "alice: leg", "bob: leg"), take(4));
        // Only bob's leg needs accepting; alice's leg already reported connected during create.
        legs.get("bob").accept(RtcConst.CallType_Audio);
        assertEquals("bob leg: connected", next());
        group.groupCall(RtcConst.groupcall_opt_getmemberlist, "");
        // The member list answer shows memberInfoList rather than a code, and both members are at
        // status 2.
        assertEquals("alice: 258 [{\"memberStatus\":2,\"appAccountID\":\"alice\"},{\"memberStatus\":2,\"appAccountID\":\"bob\"}]", next());
        group.groupCall(RtcConst.groupcall_opt_kickedmemberlist, "bob");
        // Kicking bob answers 260, notifies alice of status 4 for bob and ends bob's leg.
        assertEquals(Arrays.asList("alice: 260 0", "alice: notify [{\"memberStatus\":4,\"appAccountID\":\"bob\"}]", "bob leg: disconnected 200"), take(3));
        group.groupCall(RtcConst.groupcall_opt_invitedmemberlist, "bob");
        // Inviting bob again answers 259, notifies both users of status 5 and gives bob a new leg,
        // which replaces his entry in legs.
        assertEquals(Arrays.asList("alice: 259 0", "alice: notify [{\"memberStatus\":5,\"appAccountID\":\"bob\"}]", "bob: leg",
                "bob: notify [{\"memberStatus\":5,\"appAccountID\":\"bob\"}]"), take(4));
        group.groupCall(RtcConst.groupcall_opt_close, "");
        // Closing the group ends both legs and answers 262.
        assertEquals(Arrays.asList("alice leg: disconnected 200", "alice: 262 0", "bob leg: disconnected 200"), take(3));
    }

    @Test
    public void groupCallPasswordsDiffer() throws Exception {
        start();
        HttpManager http = HttpManager.getInstance();
        // Two group call descriptions built from the same input must still carry different
        // passwords.
        assertNotEquals(http.createGroupCallJson(new JSONObject().put("gvcinviteeList", "bob"), "alice").getString("gvcpassword"),
                http.createGroupCallJson(new JSONObject().put("gvcinviteeList", "bob"), "alice").getString("gvcpassword"));
    }

    @Test
    public void onlyTheCreatorIsNamedByTheCreatorsId() throws Exception {
        // gCreater is static and is set here to the RTC form of ops10-bob, so the second name
        // should come out as the creator's id; it is reset in finally.
        RtcConst.gCreater = RtcRules.userApp2Rtc_new("ops10-bob", RtcHttpClient.APPLICATIONID, "Phone");
        try {
            JSONArray kicked = HttpManager.getInstance().createMembermanagementJson(RtcConst.groupcall_opt_kickedmemberlist,
                    "bob,ops10-bob").getJSONArray("kickedMemberList");
            // A name other than the creator's gets the current app id, a dash and its RTC form.
            assertEquals(RtcConst.UEAPPID_Current + "-" + RtcRules.userApp2Rtc("bob", RtcHttpClient.APPLICATIONID),
                    kicked.getJSONObject(0).getString("appAccountID"));
            // The name that matches the creator is written as gCreater itself.
            assertEquals(RtcConst.gCreater, kicked.getJSONObject(1).getString("appAccountID"));
        } finally {
            RtcConst.gCreater = "";
        }
    }

    @Test
    public void failedGroupRequestsAnswerNull() throws Exception {
        start();
        GroupMgr group = alice.getGroup();
        group.setGroupCallListener(groups("alice"));
        String[] rest = RtcConst.SvrAddr_REST;
        // A loopback address on port 1 makes every REST request fail; the original list is
        // restored in finally.
        RtcConst.SvrAddr_REST = new String[] {"http://127.0.0.1:1"};
        try {
            // Each pair is an operation code and its argument, and every one must answer with a
            // null json, which groups prints as null.
            String[][] ops = {{"258", ""}, {"259", "bob"}, {"260", "bob"}, {"261", "[]"}, {"262", ""}};
            for (String[] op : ops) {
                group.groupCall(Integer.parseInt(op[0]), op[1]);
                assertEquals("alice: " + op[0] + " null", next());
            }
        } finally {
            RtcConst.SvrAddr_REST = rest;
        }
    }

    /** The next n events, sorted: they come from more than one thread. */
    List<String> take(int n) throws Exception {
        List<String> events = new ArrayList<>();
        while (events.size() < n) events.add((String) next());
        // Sorting makes the comparison independent of which thread delivered its event first.
        Collections.sort(events);
        return events;
    }

    GroupCallListener groups(final String user) {
        return new GroupCallListener() {
            public void onResponse(int op, String json) {
                try {
                    // Member list answers print memberInfoList and all others their code; a null
                    // json prints null, and a parse failure prints the exception instead.
                    event(user + ": " + op + " " + (json == null ? null : new JSONObject(json).get(op == RtcConst.groupcall_opt_getmemberlist ? "memberInfoList" : "code")), null);
                } catch (Exception e) {
                    event(user + ": " + op + " " + e, null);
                }
            }

            public void onCreate(Connection call) {
                // The leg is stored by user and given a listener named after the user's leg, so
                // later events read like bob leg: connected.
                legs.put(user, call);
                call.setIncomingListener(calls(user + " leg"));
                event(user + ": leg", null);
            }

            public void onNotify(String json) {
                event(user + ": notify " + json, null);
            }
        };
    }
}
