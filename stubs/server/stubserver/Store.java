// Stand-in for the app's backend (used by tests and the README's start command): the data it keeps, loaded from seed.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

public class Store {

    public static class Dept {
        public String deptid, deptname, province, tel, address;
    }

    public static class User {
        public String usercode, username, password, deptid, type, clientId = "";
    }

    /** A line of a waybill's trace (order/wayBillSearch list2). */
    public static class Trace {
        public String waybillid, tracetime, TRACEremark;
    }

    /** A message for push/getPushMessage: to a department, or to one user of it when username is set. */
    public static class Message {
        public String deptid, username = "", MessageType, MessageComment, created;
    }

    public final List<Dept> depts = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    /**
     * Waybills, each a JSON object holding its fields under the names the app reads (waybillid, Station, GoodsName,
     * Number, Weight, Volume, Receiver, DeliveryMode...), plus status (IN_STOCK, ON_HANDOVER, TERMINAL_PENDING,
     * SIGNED), currentDeptid (where it is), makeDeptid and terminalDeptid.
     */
    public final List<JSONObject> waybills = new ArrayList<>();
    public final List<Trace> traces = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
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
        for (int i = 0; i < seed.getJSONArray("waybills").length(); i++) {
            s.waybills.add(seed.getJSONArray("waybills").getJSONObject(i));
        }
        fill(seed.getJSONArray("traces"), s.traces, Trace::new);
        fill(seed.getJSONArray("messages"), s.messages, Message::new);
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

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public JSONObject waybill(String waybillid) {
        for (JSONObject w : waybills) {
            if (w.optString("waybillid").equals(waybillid)) {
                return w;
            }
        }
        return null;
    }

    /** Appends a line to the waybill's trace, stamped now. */
    public synchronized void trace(String waybillid, String remark) {
        Trace t = new Trace();
        t.waybillid = waybillid;
        t.tracetime = now();
        t.TRACEremark = remark;
        traces.add(t);
    }

    /** Leaves a message for a department (username "") or one of its users, stamped now. */
    public synchronized void message(String deptid, String username, String type, String comment) {
        Message m = new Message();
        m.deptid = deptid;
        m.username = username;
        m.MessageType = type;
        m.MessageComment = comment;
        m.created = now();
        messages.add(m);
    }

    public Dept deptByName(String deptname) {
        for (Dept d : depts) {
            if (d.deptname.equals(deptname)) {
                return d;
            }
        }
        return null;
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
