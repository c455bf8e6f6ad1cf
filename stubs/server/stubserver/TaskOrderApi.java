// Stand-in for the app's backend (used by tests and the README's start command): the order/* task order (揽货订单) endpoints.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskOrderApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("order/orderSearch", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject o : store.taskOrders) {
                boolean done = o.getString("orderstate").equals("已完成") || o.getString("orderstate").equals("已取消");
                if (o.getString("deptid").equals(p.get("deptId")) && done == p.get("type").equals("2")) {
                    list.put(o);
                }
            }
            return StubServer.ok(list);
        });
        state(server, "order/orderAcceptance", "已受理", "接单成功");
        state(server, "order/sendOrderError", "订单异常", "已上报异常");
        state(server, "order/orderConfirm", "已确认", "确认成功");
        server.route("order/getCancleOrderReason", p -> StubServer.ok(new JSONArray()
                .put(new JSONObject().put("cc_name", "客户取消")).put(new JSONObject().put("cc_name", "货物未备好"))
                .put(new JSONObject().put("cc_name", "其它"))));
        server.route("order/cancleOrder", p -> {
            JSONObject o = order(store, p.get("deptId"), p.get("orderId"));
            if (o == null) {
                return StubServer.fail("订单不存在");
            }
            o.put("orderstate", "已取消").put("cancelReason", p.get("cancleReasons"));
            return StubServer.ok("取消成功");
        });
        server.route("order/orderFinsh", p -> {
            String dept = p.get("deptId"), id = p.get("waybillId");
            JSONObject o = order(store, dept, p.get("orderId"));
            if (o == null) {
                return StubServer.fail("订单不存在");
            }
            synchronized (store) {
                if (store.waybill(id) != null) {
                    return StubServer.fail("运单号已存在");
                }
                o.put("orderstate", "已完成").put("waybillId", id).put("imageAddrs", p.get("imageAddrs"));
                if (!id.isEmpty()) {
                    store.waybills.add(waybill(o, id, dept));
                    store.trace(id, store.dept(dept).deptname + "已揽货开单，订单号：" + o.getString("OrderNo"));
                }
            }
            return StubServer.ok("制单成功");
        });
    }

    /** An endpoint that moves the order to the given state. */
    private static void state(StubServer server, String path, String orderstate, String done) {
        server.route(path, p -> {
            JSONObject o = order(server.store, p.get("deptId"), p.get("orderId"));
            if (o == null) {
                return StubServer.fail("订单不存在");
            }
            o.put("orderstate", orderstate);
            return StubServer.ok(done);
        });
    }

    private static JSONObject order(Store store, String deptid, String orderNo) {
        for (JSONObject o : store.taskOrders) {
            if (o.optString("OrderNo").equals(orderNo) && o.optString("deptid").equals(deptid)) {
                return o;
            }
        }
        return null;
    }

    /** The waybill made from an order: its goods, in stock at the department that made it. */
    private static JSONObject waybill(JSONObject o, String id, String dept) throws Exception {
        String now = Store.now();
        return new JSONObject().put("waybillid", id).put("status", "IN_STOCK").put("currentDeptid", dept)
                .put("makeDeptid", dept).put("terminalDeptid", o.getString("terminalDeptid"))
                .put("Station", o.getString("Station")).put("GoodsName", o.getString("GoodsName"))
                .put("Packing", o.getString("Packing")).put("Number", o.getString("Number"))
                .put("ArriveNumber", o.getString("Number")).put("Weight", o.getString("Weight"))
                .put("Volume", o.getString("Volume")).put("Shipper", o.getString("shipper"))
                .put("ShipperTel", o.getString("ContactTel")).put("Receiver", "").put("ReceiverAddress", "")
                .put("ReceiveTel", "").put("ReceipType", "").put("ReceipNumber", "").put("GoodsState", "完好")
                .put("SignState", "未签收").put("DeliveryMode", "").put("ReceFreight", o.getString("Money"))
                .put("ReceCollection", "0").put("ReceOther", "0").put("ReceTotal", o.getString("Money"))
                .put("SettlementIncome", o.getString("Money")).put("makeTime", now).put("StockTime", now)
                .put("ArriveTime", "").put("ifwf", "否").put("handoverNumber", "");
    }
}
