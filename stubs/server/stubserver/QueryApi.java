// Stand-in for the app's backend (used by tests and the README's start command): the read-only queries, i.e. the
// waybill query (order/wayBillSearch), line prices (order/getLinePriceSearch, order/getLinePriceInfo) and the
// business daily report (manageReport/getManageReport).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class QueryApi {

    /** A price of a line from a province to an area, by one carrier (seed key linePrices). */
    public static class LinePrice {
        public String Line_id, Data_id, DataTyp, province, AreaName, CommonCarrier, aging, SendCost, TranCity,
                TerminalDeptid, WeightPrice, VolumePrice, MinCostticket, Remark;
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.route("order/wayBillSearch", p -> {
            String id = p.get("wayBillId");
            JSONObject w = store.waybill(id);
            if (w == null) {
                return StubServer.fail("运单不存在：" + id);
            }
            Store.Dept terminal = store.dept(w.getString("terminalDeptid"));
            // the screen reads these by position; it shows 8-10 as values only, in the order 10, 8, 9
            String[][] rows = {{"目的站：", w.getString("Station")}, {"货名：", w.getString("GoodsName")},
                    {"货物状态：", w.getString("GoodsState")},
                    {"回单状态：", w.getString("ReceipType") + w.getString("ReceipNumber") + "份，" + w.getString("SignState")},
                    {"代收货款：", w.getString("ReceCollection") + "元"}, {"终端网点：", terminal.deptname},
                    {"取货电话：", terminal.tel}, {"取货地址：", terminal.address},
                    {"重量：", "重量" + w.getString("Weight") + "公斤，"}, {"体积：", "体积" + w.getString("Volume") + "立方"},
                    {"件数：", "共" + w.getString("Number") + "件，"}};
            JSONArray list1 = new JSONArray();
            for (String[] row : rows) {
                list1.put(new JSONObject().put("DisplayProject", row[0]).put("DisplayValue", row[1]).put("waybillid", id));
            }
            JSONArray list2 = new JSONArray();
            for (Store.Trace t : store.traces) {
                if (t.waybillid.equals(id)) {
                    list2.put(new JSONObject().put("tracetime", t.tracetime).put("TRACEremark", t.TRACEremark).put("waybillid", id));
                }
            }
            return StubServer.ok(new JSONObject().put("list1", list1).put("list2", list2));
        });
        server.route("order/getLinePriceSearch", p -> {
            JSONArray list = new JSONArray();
            for (LinePrice l : store.linePrices) {
                if (l.province.equals(p.get("province")) && l.AreaName.contains(p.get("station"))) {
                    list.put(new JSONObject().put("CommonCarrier", l.CommonCarrier).put("AreaName", l.AreaName)
                            .put("DataTyp", l.DataTyp).put("Line_id", l.Line_id).put("Data_id", l.Data_id));
                }
            }
            return StubServer.ok(list);
        });
        server.route("order/getLinePriceInfo", p -> {
            for (LinePrice l : store.linePrices) {
                if (l.DataTyp.equals(p.get("dataType")) && l.Line_id.equals(p.get("lineId")) && l.Data_id.equals(p.get("dataId"))) {
                    Store.Dept terminal = store.dept(l.TerminalDeptid);
                    return StubServer.ok(new JSONObject().put("aging", l.aging).put("SendCost", l.SendCost)
                            .put("TranCity", l.TranCity).put("TerminalDeptid", terminal.deptname)
                            .put("TerminalTel", terminal.tel).put("TerminalAddress", terminal.address)
                            .put("WeightPrice", l.WeightPrice).put("VolumePrice", l.VolumePrice)
                            .put("MinCostticket", l.MinCostticket).put("Remark", l.Remark));
                }
            }
            return StubServer.fail("没有该线路的报价");
        });
        server.route("manageReport/getManageReport", p -> StubServer.ok(new JSONArray().put(report(store, p.get("deptid"), p.get("SearcDate")))));
    }

    /**
     * A department's report for a day (yyyy-MM-dd). Volume: the waybills it made that day. Settlement: a waybill's
     * SettlementIncome is a cost to the department that made it, on the day it was made, and income to its terminal
     * department, on the day it arrived there; Balance sums the differences of every day up to this one. Funds: the
     * department's ledger lines of the day (money in, money out) and its balance at the end of the day; the ledger
     * keeps no bank account, so BankBalance stays 0.
     */
    static JSONObject report(Store store, String deptid, String day) throws Exception {
        Map<String, BigDecimal> row = new LinkedHashMap<>();
        for (String key : new String[]{"TotalVotes", "TotalWeight", "TotalVolume", "TotalNumber", "NetTurnover", "Cashmoney",
                "Resignmoney", "Arrpaymoney", "Owemoney", "SettlementIncome", "SettlementCost", "Difference", "Balance",
                "TotalReceivables", "TotalPay", "CashBalance", "BankBalance"}) {
            row.put(key, BigDecimal.ZERO);
        }
        for (JSONObject w : store.waybills) {
            String made = w.getString("makeTime").substring(0, 10), arrived = w.getString("ArriveTime");
            if (deptid.equals(w.getString("makeDeptid")) && made.equals(day)) {
                BigDecimal freight = num(w.getString("ReceFreight")).add(num(w.getString("ReceOther")));
                add(row, "TotalVotes", BigDecimal.ONE);
                add(row, "TotalWeight", num(w.getString("Weight")));
                add(row, "TotalVolume", num(w.getString("Volume")));
                add(row, "TotalNumber", num(w.getString("Number")));
                add(row, "NetTurnover", freight);
                // the waybills carry no pay mode: their freight (ReceFreight + ReceOther) is collected on arrival (到付)
                add(row, "Arrpaymoney", freight);
                add(row, "SettlementCost", num(w.getString("SettlementIncome")));
            }
            if (deptid.equals(w.getString("makeDeptid")) && made.compareTo(day) <= 0) {
                add(row, "Balance", num(w.getString("SettlementIncome")).negate());
            }
            if (deptid.equals(w.getString("terminalDeptid")) && !arrived.isEmpty() && arrived.substring(0, 10).compareTo(day) <= 0) {
                add(row, "Balance", num(w.getString("SettlementIncome")));
                if (arrived.startsWith(day)) {
                    add(row, "SettlementIncome", num(w.getString("SettlementIncome")));
                }
            }
        }
        add(row, "Difference", row.get("SettlementIncome").subtract(row.get("SettlementCost")));
        for (Store.LedgerLine l : store.ledger) {
            if (l.deptid.equals(deptid) && l.OccurTime.substring(0, 10).compareTo(day) <= 0) {
                row.put("CashBalance", num(l.Balance));
                if (l.OccurTime.startsWith(day)) {
                    add(row, num(l.Money).signum() > 0 ? "TotalReceivables" : "TotalPay", num(l.Money).abs());
                }
            }
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, BigDecimal> e : row.entrySet()) {
            json.put(e.getKey(), e.getValue().stripTrailingZeros().toPlainString());
        }
        return json;
    }

    private static void add(Map<String, BigDecimal> row, String key, BigDecimal amount) {
        row.put(key, row.get(key).add(amount));
    }

    private static BigDecimal num(String value) {
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }
}
