// Stand-in for the app's backend (used by tests and the README's start command): the terminal task (终端任务) endpoints,
// i.e. the department's waybills waiting for delivery or pickup, their signing (签收) and outsourcing (外发).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class TerminalApi {

    /** An outsourcing carrier a department has used (order/getWfsupplierList; seed key suppliers). */
    public static class Supplier {
        public String deptid, wf_name, wf_tel, wf_addr;
    }

    /** The waybill fields order/getAllTaskInSearch sends. */
    private static final String[] TASK_KEYS = {"waybillid", "Station", "Receiver", "ReceiverAddress", "ReceiveTel",
            "Number", "ArriveNumber", "ArriveTime", "Weight", "Volume", "ReceipType", "ReceipNumber", "GoodsState",
            "SignState", "ReceFreight", "ReceCollection", "ReceOther", "ReceTotal", "SettlementIncome", "ifwf", "DeliveryMode"};

    static void register(StubServer server) {
        Store store = server.store;
        server.route("order/getAllTaskInSearch", p -> {
            String status = p.get("searchType").equals("2") ? "SIGNED" : "TERMINAL_PENDING";
            JSONArray list = new JSONArray();
            for (JSONObject w : store.waybills) {
                if (w.getString("currentDeptid").equals(p.get("deptId")) && w.getString("status").equals(status)) {
                    list.put(new JSONObject(w, TASK_KEYS));
                }
            }
            return StubServer.ok(list);
        });
        server.route("order/getWfsupplierList", p -> {
            JSONArray list = new JSONArray();
            for (Supplier s : store.suppliers) {
                if (s.deptid.equals(p.get("deptId"))) {
                    list.put(new JSONObject().put("wf_name", s.wf_name).put("wf_tel", s.wf_tel).put("wf_addr", s.wf_addr));
                }
            }
            return StubServer.ok(list);
        });
        server.route("order/addOutGoingEntrty", p -> {
            String dept = p.get("deptId"), id = p.get("waybillId"), name = p.get("supplierName");
            if (name.isEmpty()) {
                return StubServer.fail("外发承运商不能为空");
            }
            synchronized (store) {
                JSONObject w = pending(store, dept, id);
                if (w == null) {
                    return StubServer.fail("运单不在本网点待签收：" + id);
                }
                w.put("ifwf", "是").put("outgoing", new JSONObject(p));
                Supplier s = null;
                for (Supplier known : store.suppliers) {
                    if (known.deptid.equals(dept) && known.wf_name.equals(name)) {
                        s = known;
                    }
                }
                if (s == null) {
                    s = new Supplier();
                    s.deptid = dept;
                    s.wf_name = name;
                    store.suppliers.add(s);
                }
                s.wf_tel = p.get("pickTel");
                s.wf_addr = p.get("pickAddr");
                store.trace(id, store.dept(dept).deptname + "已外发，承运商：" + name + "，外发单号：" + p.get("outGoingOrderNo"));
            }
            return StubServer.ok("录入成功");
        });
        server.route("order/terminalSignEntry", p -> sign(store, p, p.get("waybillId"), p.get("idCardNo")));
        // Users other than 普通用户 sign through task/orderSign (server-api.md §4.5), registered by ThirdApi: it ends an
        // installer's open task and calls sign() for any other waybill.
    }

    /** The waybill if it waits for delivery or pickup at the department. */
    private static JSONObject pending(Store store, String deptid, String waybillid) throws Exception {
        JSONObject w = store.waybill(waybillid);
        boolean waiting = w != null && w.getString("status").equals("TERMINAL_PENDING") && w.getString("currentDeptid").equals(deptid);
        return waiting ? w : null;
    }

    /** Signs a waybill waiting at the department (p holds deptId and signMan): it moves to the signed list. */
    static JSONObject sign(Store store, Map<String, String> p, String waybillid, String cardNo) throws Exception {
        if (cardNo.isEmpty()) {
            return StubServer.fail("请填写证件号码");
        }
        synchronized (store) {
            JSONObject w = pending(store, p.get("deptId"), waybillid);
            if (w == null) {
                return StubServer.fail("运单不在本网点待签收：" + waybillid);
            }
            w.put("status", "SIGNED").put("SignState", "已签收").put("sign", new JSONObject(p).put("time", Store.now()));
            store.trace(waybillid, store.dept(p.get("deptId")).deptname + "已签收，签收人：" + p.get("signMan"));
        }
        return StubServer.ok("录入成功");
    }
}
