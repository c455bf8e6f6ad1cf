// Stand-in for the app's backend (used by tests and the README's start command): the data it keeps, loaded from seed.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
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

    /** A line of a department's ledger (task/financialRunSearch); Balance runs on from the line before. */
    public static class LedgerLine {
        public String deptid, BillNum, ProjectName, OccurTime, Money, Balance;
    }

    /** An installer's settlement item (task/amtReport), fixtime yyyy-MM-dd HH:mm:ss. */
    public static class Settlement {
        public String username, waybillid, itemtype, receiver, fixtime, jsmoney;
    }

    public final List<Dept> depts = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    /**
     * Waybills, each a JSON object holding its fields under the names the app reads (waybillid, Station, GoodsName,
     * Number, Weight, Volume, Receiver, DeliveryMode...), plus status (IN_STOCK, ON_HANDOVER, TERMINAL_PENDING,
     * SIGNED), currentDeptid (where it is), makeDeptid and terminalDeptid.
     */
    public final List<JSONObject> waybills = new ArrayList<>();
    /** Task orders (揽货订单), each a JSON object holding the fields order/orderSearch sends, plus deptid and the goods (GoodsName, Packing) and destination (Station, terminalDeptid) their waybill gets. */
    public final List<JSONObject> taskOrders = new ArrayList<>();
    /** Exception (异常) types ({cc_name}) and exception records, each holding the fields order/getALlAbnormal sends plus FeedbackDept (see ExceptionApi). */
    public final List<JSONObject> abnormalTypes = new ArrayList<>();
    public final List<JSONObject> exceptions = new ArrayList<>();
    /** Vehicles ({car_no, driver, drivertel, deptid}) and handovers (交接单, see HandoverApi). */
    public final List<JSONObject> vehicles = new ArrayList<>();
    public final List<JSONObject> handovers = new ArrayList<>();
    /** Installers' tasks, each a JSON object holding the fields task/taskSearch sends plus username, deptid, repairCost, finishtime and paystate (see ThirdApi). */
    public final List<JSONObject> thirdTasks = new ArrayList<>();
    /** The reasons to cancel ({Undofixnote}) or refuse ({refusenote}) an installer's task. */
    public JSONArray undoReasons, refuseReasons;
    public final List<Trace> traces = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<LedgerLine> ledger = new ArrayList<>();
    public final List<Settlement> settlements = new ArrayList<>();
    /** The prohibited-goods statement (forbidden/getForbiddenStatement). */
    public String embgo;
    public final List<QueryApi.LinePrice> linePrices = new ArrayList<>();
    public final List<TerminalApi.Supplier> suppliers = new ArrayList<>();
    public String ftpUser, ftpPwd;

    public static Store load(String resource) throws Exception {
        JSONObject seed;
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            seed = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
        Store s = new Store();
        s.ftpUser = seed.getJSONObject("ftp").getString("user");
        s.ftpPwd = seed.getJSONObject("ftp").getString("password");
        fill(seed.getJSONArray("depts"), s.depts, Dept::new);
        fill(seed.getJSONArray("users"), s.users, User::new);
        for (int i = 0; i < seed.getJSONArray("waybills").length(); i++) {
            s.waybills.add(seed.getJSONArray("waybills").getJSONObject(i));
        }
        for (int i = 0; i < seed.getJSONArray("taskOrders").length(); i++) {
            s.taskOrders.add(seed.getJSONArray("taskOrders").getJSONObject(i));
        }
        for (int i = 0; i < seed.getJSONArray("abnormalTypes").length(); i++) {
            s.abnormalTypes.add(seed.getJSONArray("abnormalTypes").getJSONObject(i));
        }
        for (int i = 0; i < seed.getJSONArray("exceptions").length(); i++) {
            s.exceptions.add(seed.getJSONArray("exceptions").getJSONObject(i));
        }
        for (int i = 0; i < seed.getJSONArray("vehicles").length(); i++) {
            s.vehicles.add(seed.getJSONArray("vehicles").getJSONObject(i));
        }
        for (int i = 0; i < seed.getJSONArray("handovers").length(); i++) {
            s.handovers.add(seed.getJSONArray("handovers").getJSONObject(i));
        }
        for (int i = 0; i < seed.getJSONArray("thirdTasks").length(); i++) {
            s.thirdTasks.add(seed.getJSONArray("thirdTasks").getJSONObject(i));
        }
        s.undoReasons = seed.getJSONArray("undoReasons");
        s.refuseReasons = seed.getJSONArray("refuseReasons");
        fill(seed.getJSONArray("traces"), s.traces, Trace::new);
        fill(seed.getJSONArray("messages"), s.messages, Message::new);
        fill(seed.getJSONArray("ledger"), s.ledger, LedgerLine::new);
        fill(seed.getJSONArray("settlements"), s.settlements, Settlement::new);
        s.embgo = seed.getJSONObject("forbidden").getString("Embgo");
        fill(seed.getJSONArray("linePrices"), s.linePrices, QueryApi.LinePrice::new);
        fill(seed.getJSONArray("suppliers"), s.suppliers, TerminalApi.Supplier::new);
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

    /** Books an amount (negative for a payment) to a department's ledger, stamped now. */
    public synchronized void ledger(String deptid, String billNum, String projectName, String money) {
        String balance = "0";
        for (LedgerLine l : ledger) {
            if (l.deptid.equals(deptid)) {
                balance = l.Balance;
            }
        }
        LedgerLine l = new LedgerLine();
        l.deptid = deptid;
        l.BillNum = billNum;
        l.ProjectName = projectName;
        l.OccurTime = now();
        l.Money = money;
        l.Balance = new BigDecimal(balance).add(new BigDecimal(money)).toPlainString();
        ledger.add(l);
    }

    /** Settles an item of an installer's finished task (stamped now) and leaves the installer a 结算 message. */
    public synchronized void settle(String username, String waybillid, String itemtype, String receiver, String jsmoney) {
        Settlement s = new Settlement();
        s.username = username;
        s.waybillid = waybillid;
        s.itemtype = itemtype;
        s.receiver = receiver;
        s.fixtime = now();
        s.jsmoney = jsmoney;
        settlements.add(s);
        for (User u : users) {
            if (u.username.equals(username)) {
                message(u.deptid, username, "结算", "运单" + waybillid + "的" + itemtype + jsmoney + "元已结算");
            }
        }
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
