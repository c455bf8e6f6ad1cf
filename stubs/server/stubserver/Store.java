// Stand-in for the app's backend (used by tests and the README's start command): the data it keeps, loaded from seed.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class Store {

    public static class Dept {
        public String deptid, deptname, province, tel, address;
    }

    public static class User {
        public String usercode, username, password, deptid, type, clientId = "";
    }

    public final List<Dept> depts = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public String ftpUser, ftpPwd;

    public static Store load(String resource) throws Exception {
        JSONObject seed;
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            seed = new JSONObject(new String(StubServer.readAll(in), "UTF-8"));
        }
        Store s = new Store();
        s.ftpUser = seed.getJSONObject("ftp").getString("user");
        s.ftpPwd = seed.getJSONObject("ftp").getString("password");
        fill(seed.getJSONArray("depts"), s.depts, Dept::new);
        fill(seed.getJSONArray("users"), s.users, User::new);
        return s;
    }

    /** Adds one new T per seed object, setting each public field from the key of the same name. */
    static <T> void fill(JSONArray seed, List<T> into, Supplier<T> make) throws Exception {
        for (int i = 0; i < seed.length(); i++) {
            JSONObject o = seed.getJSONObject(i);
            T t = make.get();
            for (Field f : t.getClass().getFields()) {
                if (o.has(f.getName())) {
                    f.set(t, o.getString(f.getName()));
                }
            }
            into.add(t);
        }
    }

    public Dept dept(String deptid) {
        for (Dept d : depts) {
            if (d.deptid.equals(deptid)) {
                return d;
            }
        }
        return null;
    }
}
