// Stand-in for the app's backend (used by tests and the README's start command):
// an HTTP server answering the app's POSTs under /app/ and an FTP server for its photo uploads, both on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    /** An endpoint: form params (a missing one reads as "") to the reply object. */
    public interface Handler {
        JSONObject handle(Map<String, String> params) throws Exception;
    }

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final FtpServer ftp;
    private final Listener ftpListener;
    private final File ftpRoot;

    private StubServer() throws Exception {
        store = Store.load("/seed.json");
        ftpRoot = Files.createTempDirectory("stub-ftp").toFile();
        // FtpServer takes a backslash for a path separator: the app's "MKD android\image" then needs "android" to exist,
        // and uploads land in android/image/ (the ref "android\image\<name>" with '/' for '\')
        new File(ftpRoot, "android").mkdir();
        FtpServerFactory ftpFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        ftpListener = listenerFactory.createListener();
        ftpFactory.addListener("default", ftpListener);
        BaseUser user = new BaseUser();
        user.setName(store.ftpUser);
        user.setPassword(store.ftpPwd);
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        ftpFactory.getUserManager().save(user);
        ftp = ftpFactory.createServer();
        ftp.start();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/app/", this::serve);
        TerminalApi.register(this);
        UserApi.register(this);
        ThirdApi.register(this);
        QueryApi.register(this);
        HandoverApi.register(this);
        ExceptionApi.register(this);
        MainTabApi.register(this);
        TaskOrderApi.register(this);
        stubserver.rtc.RtcRestServer.attach(http);
        http.start();
    }

    /** Starts the backend and its FTP server on free ports of 127.0.0.1. */
    public static StubServer start() throws Exception {
        return new StubServer();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler that answers an endpoint now. */
    public Handler handler(String path) {
        return routes.get(path);
    }

    private void serve(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            String path = ex.getRequestURI().getPath().substring("/app/".length());
            Handler handler = routes.get(path);
            reply = handler == null ? fail("未知接口: " + path)
                    : handler.handle(parseForm(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("服务器错误: " + e.getClass().getSimpleName());
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static JSONObject ok(Object dataList) throws Exception {
        return new JSONObject().put("state", "success").put("dataList", dataList);
    }

    public static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("state", "fail").put("dataList", msg).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/app/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int ftpPort() {
        return ftpListener.getPort();
    }

    public File ftpRoot() {
        return ftpRoot;
    }

    public HttpServer http() {
        return http;
    }

    public void stop() {
        http.stop(0);
        ftp.stop();
    }
}
