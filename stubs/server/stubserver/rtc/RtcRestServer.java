// Stand-in for the call platform's REST server (rtc-sdk.md §4.2): server discovery, capability tokens,
// user status, group calls and their members. It serves the app set in jni/util/client.properties and
// answers from the devices registered at the native stand-in's switch (Switch) and the groups it holds.
// attach() adds it to an HttpServer (StubServer's); the SDK finds it through RtcConst.getServerDomain.
package stubserver.rtc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.UUID;

public class RtcRestServer implements HttpHandler {
    /** memberStatus for Switch.state 0, 1, 2: not joined, ringing, joined */
    static final int[] STATUS = {3, 5, 2};
    final Properties app = new Properties();
    final Map<String, Group> groups = new HashMap<>();
    int lastGroup;

    static class Group {
        String creator, name;
        int type;
        List<String> members = new ArrayList<>();
    }

    public static void attach(HttpServer http) throws IOException {
        RtcRestServer server = new RtcRestServer();
        server.app.load(RtcRestServer.class.getResourceAsStream("/jni/util/client.properties"));
        http.createContext("/" + server.app.getProperty("RestapiVersion") + "/ApplicationID/", server);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            reply = serve(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = reply(500, e.toString());
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized JSONObject serve(HttpExchange ex) throws Exception {
        // <app>/ServerAddress, <app>/CapabilityToken, <app>/UserStatus, <app>/AppAccountID/<user>/GroupCall,
        // <app>/AppAccountID/<user>/CallID/<group>/(MemberManagement/GetMemberlist|InviteMember|Quit, GroupCall)
        String[] path = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length()).split("/");
        String auth = "RTCAUTH,realm=AppServer,ApplicationId=" + app.getProperty("APPLICATIONID") + ",APP_Key=" + app.getProperty("APP_Key");
        if (!path[0].equals(app.getProperty("InApplicationID")) || !auth.equals(ex.getRequestHeaders().getFirst("authorization"))) {
            return reply(401, "unauthorized");
        }
        Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        JSONObject body = new JSONObject(in.hasNext() ? in.next() : "{}");
        String op = path[path.length - 1];
        if (op.equals("ServerAddress")) {
            // REST is this server; the SIP proxy is the switch in this process, given this server's address too
            String address = "127.0.0.1:" + ex.getLocalAddress().getPort();
            return reply(0, "ok").put("serverInfolist", new JSONArray()
                    .put(new JSONObject().put("serverType", "REST").put("transPortType", "HTTP").put("address", new JSONArray().put(address)))
                    .put(new JSONObject().put("serverType", "Proxy").put("transPortType", "TCP").put("address", new JSONArray().put(address))));
        }
        if (op.equals("CapabilityToken")) {
            String token = UUID.randomUUID().toString();
            Switch.grant(body.getString("appAccountID"), token);
            return reply(0, "ok").put("capabilityToken", token);
        }
        if (op.equals("UserStatus")) {
            JSONArray list = new JSONArray();
            for (String user : body.getString("appAccountidListStr").split(",")) {
                list.put(new JSONObject().put("appAccountID", user).put("status", Switch.online(user) > 0 ? 1 : 0));
            }
            return reply(0, "ok").put("userStatusList", list);
        }
        if (path.length == 4 && op.equals("GroupCall")) {
            Group group = new Group();
            String id = "grp" + ++lastGroup;
            group.creator = path[2];
            group.name = body.optString("gvcname");
            group.type = body.optInt("gvctype");
            JSONArray invitees = body.getJSONArray("gvcinviteeList");
            for (int i = 0; i < invitees.length(); i++) {
                group.members.add(invitees.getJSONObject(i).getString("appAccountID"));
            }
            groups.put(id, group);
            for (String member : group.members) {
                ring(id, group, member);
            }
            return reply(0, "ok").put("callId", id);
        }
        String id = path.length > 4 ? path[4] : "";
        Group group = groups.get(id);
        if (group == null) {
            return reply(404, "no group " + id);
        }
        JSONArray changed = new JSONArray();
        switch (op) {
            case "GetMemberlist":
                JSONArray list = new JSONArray();
                for (String member : group.members) {
                    list.put(status(member, STATUS[Switch.state(id, member)]));
                }
                return reply(0, "ok").put("memberInfoList", list);
            case "InviteMember":
                JSONArray invited = body.getJSONArray("invitedmemberlist");
                for (int i = 0; i < invited.length(); i++) {
                    String member = invited.getJSONObject(i).getString("appAccountID");
                    if (!group.members.contains(member)) {
                        group.members.add(member);
                    }
                    changed.put(status(member, ring(id, group, member) < 0 ? 3 : 5));
                }
                break;
            case "Quit":
                JSONArray kicked = body.getJSONArray("kickedMemberList");
                for (int i = 0; i < kicked.length(); i++) {
                    String member = kicked.getJSONObject(i).getString("appAccountID");
                    if (group.members.remove(member)) {
                        Switch.drop(id, member);
                        changed.put(status(member, 4));
                    }
                }
                break;
            case "GroupCall":
                Switch.drop(id, null);
                groups.remove(id);
                return reply(0, "ok");
            default:
                return reply(404, "no " + op);
        }
        String notice = new JSONObject().put("msg", new JSONObject().put("ChangedInfo",
                new JSONObject().put("callID", id).put("memberlist", changed)).toString()).toString();
        for (String member : group.members) {
            Switch.notify(member, notice);
        }
        return reply(0, "ok");
    }

    static int ring(String id, Group group, String member) throws Exception {
        JSONObject infos = new JSONObject().put("grpid", id).put("grpinviter", member.equals(group.creator))
                .put("grptype", group.type).put("kgrpname", group.name).put("uri", group.creator);
        return Switch.ring(id, member, infos.toString(), group.type < 20 ? 1 : 3);
    }

    static JSONObject status(String member, int status) throws Exception {
        return new JSONObject().put("appAccountID", member).put("memberStatus", status);
    }

    static JSONObject reply(int code, String reason) {
        try {
            return new JSONObject().put("code", code).put("reason", reason);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
