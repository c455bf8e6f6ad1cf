// Stand-in for the app's backend (used by tests and the README's start command): the order/* exception (异常) endpoints,
// and /files/ serving the photos uploaded to the FTP stand-in over HTTP.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

public class ExceptionApi {

    /** The record fields order/getALlAbnormal sends; order/getAllAbnormalNeedHandle sends FeedbackDept instead of DutyDept. */
    private static final String[] FIELDS = {"yc_id", "waybillid", "Station", "DutyDept", "ExceType", "FeedbackTime", "Prostate",
            "ExceNumber", "AbnormalInfo", "Dtdeptcomment", "fbdeptcommrlt", "OpcenterComment"};
    private static final String CLOSED = "已处理";

    static void register(StubServer server) {
        Store store = server.store;
        server.http().createContext("/files/", ex -> {
            File root = server.ftpRoot();
            File f = new File(root, ex.getRequestURI().getPath().substring("/files/".length()));
            if (!f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            byte[] body = Files.readAllBytes(f.toPath());
            ex.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(f.getName()));
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.route("order/getAbnomalType", p -> StubServer.ok(new JSONArray(store.abnormalTypes)));
        server.route("order/getAllDept", p -> {
            JSONArray list = new JSONArray();
            for (Store.Dept d : store.depts) {
                list.put(new JSONObject().put("Deptid", d.deptid).put("DeptName", d.deptname));
            }
            return StubServer.ok(list);
        });
        server.route("order/addAbnormalEntry", p -> {
            String id = p.get("wayBillId"), feedbackDept = store.dept(p.get("deptId")).deptname;
            JSONObject w = store.waybill(id);
            if (w == null) {
                return StubServer.fail("运单不存在");
            }
            if (store.deptByName(p.get("dutyDept")) == null) {
                return StubServer.fail("请选择责任网点");
            }
            synchronized (store) {
                store.exceptions.add(new JSONObject().put("yc_id", "YC" + (store.exceptions.size() + 1)).put("waybillid", id)
                        .put("Station", w.getString("Station")).put("FeedbackDept", feedbackDept).put("DutyDept", p.get("dutyDept"))
                        .put("ExceType", p.get("abnormalType")).put("ExceNumber", p.get("abnormalNumber"))
                        .put("AbnormalInfo", p.get("abnormalInfo")).put("ImageAddress", p.get("imageAddrs"))
                        .put("FeedbackTime", Store.now()).put("Prostate", "待处理").put("Dtdeptcomment", "")
                        .put("fbdeptcommrlt", "").put("OpcenterComment", ""));
                store.trace(id, feedbackDept + "登记异常：" + p.get("abnormalType") + "，责任网点" + p.get("dutyDept"));
            }
            return StubServer.ok("提交成功");
        });
        server.route("order/getALlAbnormal", p -> list(server, "DutyDept", p.get("deptId"), true));
        server.route("order/getAllAbnormalNeedHandle", p -> list(server, "FeedbackDept", p.get("deptId"), false));
        server.route("order/addAbnormalHandlePropose", p -> {
            JSONObject e = open(store, "DutyDept", p.get("deptId"), p.get("wayBillId"));
            if (e == null) {
                return StubServer.fail("没有待处理的异常");
            }
            if (p.get("handlePropose").isEmpty()) {
                return StubServer.fail("处理意见不能为空");
            }
            e.put("Dtdeptcomment", p.get("handlePropose")).put("Prostate", "处理中");
            store.trace(p.get("wayBillId"), e.getString("DutyDept") + "提交异常处理意见：" + p.get("handlePropose"));
            return StubServer.ok("提交成功");
        });
        server.route("order/abnormalResultEntry", p -> {
            JSONObject e = open(store, "FeedbackDept", p.get("deptId"), p.get("wayBillId"));
            if (e == null) {
                return StubServer.fail("没有待处理的异常");
            }
            String images = e.getString("ImageAddress"), more = p.get("imageAddrs");
            e.put("fbdeptcommrlt", p.get("fddeptCommrlt")).put("Prostate", CLOSED)
                    .put("ImageAddress", images.isEmpty() || more.isEmpty() ? images + more : images + "|" + more);
            store.trace(p.get("wayBillId"), e.getString("FeedbackDept") + "录入异常处理结果：" + p.get("fddeptCommrlt"));
            return StubServer.ok("提交成功");
        });
    }

    /**
     * The records whose dept field (DutyDept or FeedbackDept) names the user's department, all or only the open ones,
     * with depttel the other department's phone and ImageAddress the photos' URLs under /files/.
     */
    private static JSONObject list(StubServer server, String deptField, String deptId, boolean closedToo) throws Exception {
        String dept = server.store.dept(deptId).deptname, other = deptField.equals("DutyDept") ? "FeedbackDept" : "DutyDept";
        JSONArray list = new JSONArray();
        for (JSONObject e : server.store.exceptions) {
            if (e.getString(deptField).equals(dept) && (closedToo || !e.getString("Prostate").equals(CLOSED))) {
                JSONObject row = new JSONObject().put(deptField, dept).put("depttel", server.store.deptByName(e.getString(other)).tel);
                for (String field : FIELDS) {
                    if (!field.equals("DutyDept")) {
                        row.put(field, e.getString(field));
                    }
                }
                list.put(row.put("ImageAddress", imageUrls(server, e.getString("ImageAddress"))));
            }
        }
        return StubServer.ok(list);
    }

    /** The URLs under /files/ of the '|'-separated photo refs ("android\image\<name>") the app uploaded to the FTP stand-in. */
    static String imageUrls(StubServer server, String refs) {
        String urls = "";
        for (String ref : refs.split("\\|")) {
            if (!ref.isEmpty()) {
                urls += (urls.isEmpty() ? "" : "|") + "http://127.0.0.1:" + server.port() + "/files/" + ref.replace('\\', '/');
            }
        }
        return urls;
    }

    /** The latest open record of the waybill whose dept field names the user's department. */
    private static JSONObject open(Store store, String deptField, String deptId, String waybillid) {
        JSONObject found = null;
        for (JSONObject e : store.exceptions) {
            if (e.optString("waybillid").equals(waybillid) && e.optString(deptField).equals(store.dept(deptId).deptname)
                    && !e.optString("Prostate").equals(CLOSED)) {
                found = e;
            }
        }
        return found;
    }
}
