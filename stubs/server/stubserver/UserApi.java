// Stand-in for the app's backend (used by tests and the README's start command): the user/* endpoints.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("user/getAppUserList", p -> {
            JSONArray list = new JSONArray();
            for (Store.User u : store.users) {
                if (u.usercode.equals(p.get("userCode"))) {
                    list.put(new JSONObject().put("deptname", store.dept(u.deptid).deptname)
                            .put("username", u.username).put("deptid", u.deptid));
                }
            }
            return StubServer.ok(list);
        });
        server.route("user/userLogin", p -> {
            for (Store.User u : store.users) {
                if (u.usercode.equals(p.get("userCode")) && u.username.equals(p.get("userName"))) {
                    if (!u.password.equalsIgnoreCase(p.get("passWord"))) {
                        return StubServer.fail("密码错误");
                    }
                    u.clientId = p.get("clientId");
                    return StubServer.ok(new JSONObject().put("province", store.dept(u.deptid).province))
                            .put("type", u.type);
                }
            }
            return StubServer.fail("用户不存在");
        });
        server.route("user/searchFtpAddress", p -> StubServer.ok(new JSONObject().put("ftpUrl", "127.0.0.1")
                .put("ftpPort", String.valueOf(server.ftpPort())).put("ftpUser", store.ftpUser).put("ftpPwd", store.ftpPwd)));
    }
}
