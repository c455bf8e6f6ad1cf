// Stand-in for the app's backend (used by tests and the README's start command): the installer's (安装师傅) tasks:
// task/taskSearch, uptaskSearch, receiveOrder, cancleOrder, sendTime, orderReject, repairSign, the reason lists and
// task/orderSign. A task goes 未受理 → 已受理 → 已预约 → 已签收 or 已拒签 (then settled), or 未受理 → 已取消.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ThirdApi {

    private static final List<String> OPEN = Arrays.asList("未受理", "已受理", "已预约");
    private static final List<String> DONE = Arrays.asList("已签收", "已拒签");

    /** The user's task of the posted waybill if its state is one of states, else null. */
    private static JSONObject task(Store store, Map<String, String> p, List<String> states) {
        for (JSONObject t : store.thirdTasks) {
            if (t.optString("waybillid").equals(p.get("wayBillId")) && mine(t, p) && states.contains(t.optString("taskstate"))) {
                return t;
            }
        }
        return null;
    }

    private static boolean mine(JSONObject t, Map<String, String> p) {
        return t.optString("username").equals(p.get("userName")) && t.optString("deptid").equals(p.get("deptId"));
    }

    private static JSONObject gone(Map<String, String> p) {
        return StubServer.fail("任务不存在或状态已变更：" + p.get("wayBillId"));
    }

    /** Ends the task in state with its fee, settles the fee and any repair cost, and traces it. */
    private static void finish(Store store, Map<String, String> p, JSONObject t, String state, String itemtype, String fee,
            String remark) throws Exception {
        t.put("taskstate", state).put("fixcost", fee).put("finishtime", Store.now()).put("paystate", "未结算");
        store.settle(p.get("userName"), p.get("wayBillId"), itemtype, t.getString("receiver"), fee);
        if (!t.getString("repairCost").isEmpty()) {
            store.settle(p.get("userName"), p.get("wayBillId"), "维修费", t.getString("receiver"), t.getString("repairCost"));
        }
        store.trace(p.get("wayBillId"), "安装师傅" + p.get("userName") + remark);
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.route("task/taskSearch", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject t : store.thirdTasks) {
                if (mine(t, p) && OPEN.contains(t.getString("taskstate"))) {
                    list.put(t);
                }
            }
            return StubServer.ok(list);
        });
        server.route("task/uptaskSearch", p -> {
            List<JSONObject> done = new ArrayList<>();
            for (JSONObject t : store.thirdTasks) {
                if (mine(t, p) && DONE.contains(t.getString("taskstate"))) {
                    done.add(t);
                }
            }
            done.sort((a, b) -> b.optString("finishtime").compareTo(a.optString("finishtime")));
            int size = Integer.parseInt(p.get("pageSize"));
            int from = Math.min((Integer.parseInt(p.get("currentPage")) - 1) * size, done.size());
            JSONArray page = new JSONArray();
            for (JSONObject t : done.subList(from, Math.min(from + size, done.size()))) {
                page.put(new JSONObject().put("waybillid", t.getString("waybillid"))
                        .put("fixtime", new JSONObject().put("time", MainTabApi.parse(t.getString("finishtime")).getTime()))
                        .put("fixcost", t.getString("fixcost")).put("paystate", t.getString("paystate")));
            }
            return StubServer.ok(page).put("total", done.size());
        });
        server.route("task/receiveOrder", p -> {
            JSONObject t = task(store, p, Arrays.asList("未受理"));
            if (t == null) {
                return gone(p);
            }
            t.put("taskstate", "已受理");
            store.trace(p.get("wayBillId"), "安装师傅" + p.get("userName") + "已受理安装任务");
            store.message(p.get("deptId"), p.get("userName"), "提货", "运单" + p.get("wayBillId") + "的货物请到"
                    + t.getString("pickupaddr") + "提货，电话" + t.getString("pickuptel"));
            return StubServer.ok("受理成功");
        });
        server.route("task/cancleOrder", p -> {
            JSONObject t = task(store, p, Arrays.asList("未受理"));
            if (t == null) {
                return gone(p);
            }
            if (p.get("reason").isEmpty()) {
                return StubServer.fail("请选择或填写原因");
            }
            t.put("taskstate", "已取消").put("cancelReason", p.get("reason"));
            store.trace(p.get("wayBillId"), "安装师傅" + p.get("userName") + "已取消安装任务，原因：" + p.get("reason"));
            return StubServer.ok("任务已取消");
        });
        server.route("task/sendTime", p -> {
            JSONObject t = task(store, p, Arrays.asList("已受理"));
            if (t == null) {
                return gone(p);
            }
            // the picker sends yyyy-MM-dd HH:mm:ss; seconds are not needed
            Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(p.get("upFixTime"), new ParsePosition(0));
            if (time == null) {
                return StubServer.fail("预约时间有误");
            }
            String fixtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
            t.put("taskstate", "已预约").put("Fixtime", fixtime);
            store.trace(p.get("wayBillId"), "安装师傅" + p.get("userName") + "已预约" + fixtime + "上门安装");
            store.message(p.get("deptId"), p.get("userName"), "安装", "运单" + p.get("wayBillId") + "已预约" + fixtime
                    + "上门安装，收货人" + t.getString("receiver") + "，地址" + t.getString("receaddr"));
            return StubServer.ok("预约成功");
        });
        server.route("task/orderReject", p -> {
            JSONObject t = task(store, p, Arrays.asList("已预约"));
            if (t == null) {
                return gone(p);
            }
            if (p.get("rejectReason").isEmpty()) {
                return StubServer.fail("请选择或填写原因");
            }
            t.put("rejectReason", p.get("rejectReason"));
            finish(store, p, t, "已拒签", "上门费", new BigDecimal(p.get("sendCost")).toPlainString(),
                    "上门安装，客户拒签，原因：" + p.get("rejectReason"));
            return StubServer.ok("拒签成功");
        });
        server.route("task/repairSign", p -> {
            JSONObject t = task(store, p, Arrays.asList("已预约"));
            if (t == null) {
                return gone(p);
            }
            // the task ends with the orderSign that follows, which settles this cost too
            t.put("repairCost", new BigDecimal(p.get("repairCost")).toPlainString());
            return StubServer.ok("修复费用已录入");
        });
        server.route("task/getUndoReasons", p -> StubServer.ok(store.undoReasons));
        server.route("task/getRefuseReasons", p -> StubServer.ok(store.refuseReasons));
        // Users other than 普通用户 sign here (server-api.md §4.5): an installer's open task ends signed, any other
        // waybill is signed as a terminal task.
        server.route("task/orderSign", p -> {
            JSONObject t = task(store, p, OPEN);
            if (t == null) {
                return TerminalApi.sign(store, p, p.get("wayBillId"), p.get("cardNumber"));
            }
            if (p.get("cardNumber").isEmpty()) {
                return StubServer.fail("请填写证件号码");
            }
            t.put("sign", new JSONObject(p).put("time", Store.now()));
            finish(store, p, t, "已签收", "安装费", t.getString("fixcost"), "已安装签收，签收人：" + p.get("signMan"));
            if (store.waybill(p.get("wayBillId")) != null) {
                // the goods' waybill, if it still waits at the department, is signed with the task
                TerminalApi.sign(store, p, p.get("wayBillId"), p.get("cardNumber"));
            }
            return StubServer.ok("录入成功");
        });
    }
}
