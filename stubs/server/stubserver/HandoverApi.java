// Stand-in for the app's backend (used by tests and the README's start command): the order/* stock, dispatch (发车)
// and check-in (货物点到) endpoints over handovers (交接单). A handover is a JSON object: HandoverNumber, originDeptid,
// destDeptid, waybillids, PlateNumber, DriveName, DriveMoblie, BackDoorLock, SideDoorLock, DepartTime,
// ExpectArriveTime, fcstate (已发车 | 已到达), ArriveMan, arriveType, createdBy; a cancelled dispatch is deleted.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HandoverApi {

    private static final String SENT = "已发车", ARRIVED = "已到达";

    static void register(StubServer server) {
        Store store = server.store;
        server.route("order/stockSearch", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject w : store.waybills) {
                if (w.getString("status").equals("IN_STOCK") && w.getString("currentDeptid").equals(p.get("deptId"))) {
                    list.put(waybillRow(store, w, "waybillid").put("StockTime", w.getString("StockTime")));
                }
            }
            return StubServer.ok(list);
        });
        server.route("order/getCarNo", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject v : store.vehicles) {
                if (v.getString("deptid").equals(p.get("deptId"))) {
                    list.put(new JSONObject().put("car_no", v.getString("car_no")));
                }
            }
            return StubServer.ok(list);
        });
        server.route("order/getDriverInfo", p -> {
            for (JSONObject v : store.vehicles) {
                if (v.getString("deptid").equals(p.get("deptId")) && v.getString("car_no").equals(p.get("carNo"))) {
                    return StubServer.ok(new JSONObject().put("driver", v.getString("driver")).put("drivertel", v.getString("drivertel")));
                }
            }
            return StubServer.fail("车牌不存在");
        });
        server.route("order/sendCarConfim", p -> {
            Store.Dept dest = store.deptByName(p.get("destDeptId"));
            String origin = p.get("deptId");
            if (dest == null || dest.deptid.equals(origin)) {
                return StubServer.fail("目的网点不正确");
            }
            if (p.get("carNo").isEmpty() || p.get("driverName").isEmpty() || p.get("driverMobile").isEmpty()) {
                return StubServer.fail("发车信息不完整");
            }
            synchronized (store) {
                JSONArray ids = new JSONArray();
                for (String id : p.get("wayBillIdInfo").split("\\^")) {
                    JSONObject w = store.waybill(id);
                    if (w == null || !w.getString("status").equals("IN_STOCK") || !w.getString("currentDeptid").equals(origin)) {
                        return StubServer.fail("运单" + id + "不在库存中");
                    }
                    ids.put(id);
                }
                String number;
                int seq = store.handovers.size();
                do {
                    number = String.format("JJ%s%03d", new SimpleDateFormat("yyyyMMdd").format(new Date()), ++seq);
                } while (handover(store, number) != null);
                store.handovers.add(new JSONObject().put("HandoverNumber", number).put("originDeptid", origin)
                        .put("destDeptid", dest.deptid).put("waybillids", ids).put("PlateNumber", p.get("carNo"))
                        .put("DriveName", p.get("driverName")).put("DriveMoblie", p.get("driverMobile"))
                        .put("BackDoorLock", p.get("backDoorLock")).put("SideDoorLock", p.get("sideDoorLock"))
                        .put("DepartTime", Store.now()).put("ExpectArriveTime", "").put("fcstate", SENT)
                        .put("ArriveMan", "").put("arriveType", "").put("createdBy", p.get("userName")));
                for (int i = 0; i < ids.length(); i++) {
                    store.waybill(ids.getString(i)).put("status", "ON_HANDOVER").put("handoverNumber", number);
                    store.trace(ids.getString(i), store.dept(origin).deptname + "已发车，交接单号" + number + "，发往" + dest.deptname);
                }
                return StubServer.ok("发车成功").put("HandoverNumber", number);
            }
        });
        server.route("order/sendCarRecord", p -> handovers(store, "originDeptid", p.get("deptId"), null));
        server.route("order/getAllArriveOrder", p -> handovers(store, "destDeptid", p.get("deptId"), SENT));
        server.route("order/allSignedOrder", p -> handovers(store, "destDeptid", p.get("deptId"), ARRIVED));
        server.route("order/getHandOverInfo", p -> {
            JSONObject h = handover(store, p.get("handoverNumber"));
            if (h == null) {
                return StubServer.fail("交接单不存在");
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < h.getJSONArray("waybillids").length(); i++) {
                list.put(waybillRow(store, store.waybill(h.getJSONArray("waybillids").getString(i)), "Waybillid")
                        .put("state", h.getString("fcstate").equals(SENT) ? "在途" : "已点到"));
            }
            return StubServer.ok(list);
        });
        server.route("order/cancleSendCar", p -> {
            synchronized (store) {
                JSONObject h = handover(store, p.get("handoverNumber"));
                if (h == null || !h.getString("originDeptid").equals(p.get("deptId"))) {
                    return StubServer.fail("交接单不存在");
                }
                if (!h.getString("fcstate").equals(SENT)) {
                    return StubServer.fail("交接单已点到，不能取消发车");
                }
                store.handovers.remove(h);
                for (int i = 0; i < h.getJSONArray("waybillids").length(); i++) {
                    String id = h.getJSONArray("waybillids").getString(i);
                    store.waybill(id).put("status", "IN_STOCK").put("handoverNumber", "");
                    store.trace(id, store.dept(p.get("deptId")).deptname + "已取消发车，交接单号" + h.getString("HandoverNumber"));
                }
                return StubServer.ok("取消发车成功");
            }
        });
        server.route("order/signOrder", p -> {
            synchronized (store) {
                JSONObject h = handover(store, p.get("handoverNumber"));
                if (h == null || !h.getString("destDeptid").equals(p.get("deptId")) || !h.getString("fcstate").equals(SENT)) {
                    return StubServer.fail("没有待点到的交接单");
                }
                boolean toStock = p.get("arriveType").equals("1");
                if (!toStock && !p.get("arriveType").equals("2")) {
                    return StubServer.fail("点到类型错误");
                }
                String now = Store.now(), dept = store.dept(p.get("deptId")).deptname;
                h.put("fcstate", ARRIVED).put("ArriveMan", p.get("userName")).put("arriveType", p.get("arriveType"));
                for (int i = 0; i < h.getJSONArray("waybillids").length(); i++) {
                    JSONObject w = store.waybill(h.getJSONArray("waybillids").getString(i));
                    w.put("status", toStock ? "IN_STOCK" : "TERMINAL_PENDING").put("currentDeptid", p.get("deptId"))
                            .put("ArriveNumber", w.getString("Number")).put("ArriveTime", now);
                    if (toStock) {
                        w.put("StockTime", now);
                    }
                    store.trace(w.getString("waybillid"), dept + "已点到" + (toStock ? "入发货位" : "入到货位") + "，交接单号" + h.getString("HandoverNumber"));
                }
                return StubServer.ok("点到成功");
            }
        });
        server.route("order/cancleSignedOrder", p -> {
            synchronized (store) {
                JSONObject h = handover(store, p.get("handoverNumber"));
                if (h == null || !h.getString("destDeptid").equals(p.get("deptId")) || !h.getString("fcstate").equals(ARRIVED)) {
                    return StubServer.fail("没有已点到的交接单");
                }
                String placed = h.getString("arriveType").equals("1") ? "IN_STOCK" : "TERMINAL_PENDING";
                for (int i = 0; i < h.getJSONArray("waybillids").length(); i++) {
                    JSONObject w = store.waybill(h.getJSONArray("waybillids").getString(i));
                    if (!w.getString("status").equals(placed) || !w.getString("currentDeptid").equals(p.get("deptId"))) {
                        return StubServer.fail("运单" + w.getString("waybillid") + "已出库，不能取消点到");
                    }
                }
                h.put("fcstate", SENT).put("ArriveMan", "").put("arriveType", "");
                for (int i = 0; i < h.getJSONArray("waybillids").length(); i++) {
                    JSONObject w = store.waybill(h.getJSONArray("waybillids").getString(i));
                    w.put("status", "ON_HANDOVER").put("currentDeptid", h.getString("originDeptid")).put("ArriveNumber", "").put("ArriveTime", "");
                    store.trace(w.getString("waybillid"), store.dept(p.get("deptId")).deptname + "已取消点到，交接单号" + h.getString("HandoverNumber"));
                }
                return StubServer.ok("取消点到成功");
            }
        });
    }

    static JSONObject handover(Store store, String number) {
        for (JSONObject h : store.handovers) {
            if (h.optString("HandoverNumber").equals(number)) {
                return h;
            }
        }
        return null;
    }

    /** The waybill's fields as the stock and handover lists send them, its number under the given key. */
    private static JSONObject waybillRow(Store store, JSONObject w, String idKey) throws Exception {
        return new JSONObject().put(idKey, w.getString("waybillid")).put("MakeDeptName", store.dept(w.getString("makeDeptid")).deptname)
                .put("Number", w.getString("Number")).put("Weight", w.getString("Weight")).put("Volume", w.getString("Volume"))
                .put("GoodsName", w.getString("GoodsName")).put("Packing", w.getString("Packing")).put("Station", w.getString("Station"))
                .put("TerminalDeptid", store.dept(w.getString("terminalDeptid")).deptname);
    }

    /** The handovers whose dept key is deptid (and whose fcstate is the given one, unless null), with their totals. */
    private static JSONObject handovers(Store store, String deptKey, String deptid, String fcstate) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject h : store.handovers) {
            if (h.getString(deptKey).equals(deptid) && (fcstate == null || h.getString("fcstate").equals(fcstate))) {
                JSONArray ids = h.getJSONArray("waybillids");
                int number = 0;
                BigDecimal weight = BigDecimal.ZERO, volume = BigDecimal.ZERO;
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject w = store.waybill(ids.getString(i));
                    number += Integer.parseInt(w.getString("Number"));
                    weight = weight.add(new BigDecimal(w.getString("Weight")));
                    volume = volume.add(new BigDecimal(w.getString("Volume")));
                }
                JSONObject row = new JSONObject().put("OriginDept", store.dept(h.getString("originDeptid")).deptname)
                        .put("ObjectiveDeptid", store.dept(h.getString("destDeptid")).deptname).put("TotalVotes", String.valueOf(ids.length()))
                        .put("TotalNumber", String.valueOf(number)).put("TotalWeight", weight.toPlainString()).put("TotalVolume", volume.toPlainString());
                for (String key : new String[] {"HandoverNumber", "fcstate", "DepartTime", "ExpectArriveTime", "PlateNumber", "DriveName",
                        "DriveMoblie", "BackDoorLock", "SideDoorLock", "ArriveMan"}) {
                    row.put(key, h.getString(key));
                }
                list.put(row);
            }
        }
        return StubServer.ok(list);
    }
}
