// Stand-in for the app's backend (used by tests and the README's start command): the main screen's tabs and tiles:
// push messages, the forms (task/financialRunSearch, task/amtReport) and the prohibited-goods statement.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainTabApi {

    /** Parses yyyy-MM-dd HH:mm:ss (12-hour text without AM/PM reads as a morning time); null when it is no time. */
    static Date parse(String time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time, new ParsePosition(0));
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.route("push/getPushMessage", p -> {
            // the messages to the department or to this user of it, left at or after datetime (all when none is sent)
            Date since = parse(p.get("datetime"));
            JSONArray list = new JSONArray();
            for (Store.Message m : store.messages) {
                if (m.deptid.equals(p.get("deptid")) && (m.username.isEmpty() || m.username.equals(p.get("username")))
                        && (since == null || !parse(m.created).before(since))) {
                    list.put(new JSONObject().put("MessageType", m.MessageType).put("MessageComment", m.MessageComment));
                }
            }
            return StubServer.ok(list);
        });
        server.route("task/financialRunSearch", p -> {
            List<Store.LedgerLine> lines = new ArrayList<>();
            for (Store.LedgerLine l : store.ledger) {
                if (l.deptid.equals(p.get("deptId"))) {
                    lines.add(0, l);
                }
            }
            int size = Integer.parseInt(p.get("pageSize"));
            int from = Math.min((Integer.parseInt(p.get("currentPage")) - 1) * size, lines.size());
            JSONArray page = new JSONArray();
            for (Store.LedgerLine l : lines.subList(from, Math.min(from + size, lines.size()))) {
                page.put(new JSONObject().put("BillNum", l.BillNum).put("ProjectName", l.ProjectName)
                        .put("OccurTime", new JSONObject().put("time", parse(l.OccurTime).getTime()))
                        .put("Money", l.Money).put("Balance", l.Balance));
            }
            return StubServer.ok(page);
        });
        server.route("task/amtReport", p -> {
            JSONArray list = new JSONArray();
            for (Store.Settlement s : store.settlements) {
                if (s.username.equals(p.get("userName")) && s.fixtime.startsWith(p.get("fixDate") + "-")) {
                    list.put(new JSONObject().put("waybillid", s.waybillid).put("receiver", s.receiver)
                            .put("fixtime", s.fixtime).put("itemtype", s.itemtype).put("jsmoney", s.jsmoney));
                }
            }
            return StubServer.ok(list);
        });
        server.route("forbidden/getForbiddenStatement", p -> StubServer.ok(new JSONObject().put("Embgo", store.embgo)));
    }
}
