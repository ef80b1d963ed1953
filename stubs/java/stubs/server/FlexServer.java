/*
 * Stand-in for the Flex offerwall server (flex.example), which can't be had here. It serves the
 * offerwall page for the posted app id, user id and sub id (the install ads of the app in flex.json,
 * each with a click key, joined through the page's FlexBridge) and takes the install reports of
 * net.torleza.flex's install check, crediting each click once.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FlexServer {

    private static FlexServer running;

    private final JSONObject data;
    /** click key -> app id, user id, sub id, ad id */
    private final Map<String, String[]> clicks = new HashMap<>();
    /** "app/user" -> ids of the ads credited */
    private final Map<String, Set<Integer>> credited = new HashMap<>();

    private FlexServer() throws IOException, JSONException {
        try (InputStream in = FlexServer.class.getResourceAsStream("flex.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 14020), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized FlexServer start() {
        if (running == null) {
            try {
                running = new FlexServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** Whether the user's install of the package was reported and credited. */
    public synchronized boolean credited(String appId, String userId, String packageName) throws JSONException {
        for (int id : credited.getOrDefault(appId + "/" + userId, new HashSet<>())) {
            if (ad(id).getString("pkg").equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = AdSyncServer.params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status;
        String body;
        try {
            synchronized (this) {
                if (path.equals("/install")) {
                    status = install(p.get("package"), p.get("click_key"));
                    body = status == 200 ? "{\"result\":\"Y\"}" : "{\"result\":\"N\"}";
                } else if (path.equals("/offerwall") || path.equals("/offerwall/restricted")) {
                    JSONObject app = data.getJSONObject("apps").optJSONObject(p.getOrDefault("app_id", ""));
                    status = app == null ? 404 : 200;
                    body = app == null ? page("등록되지 않은 앱입니다.", "")
                            : offerwall(app, p, path.endsWith("/restricted"));
                } else {
                    status = 404;
                    body = "";
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                path.equals("/install") ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int install(String packageName, String key) throws JSONException {
        String[] click = key == null ? null : clicks.get(key);
        if (click == null || !ad(Integer.parseInt(click[3])).getString("pkg").equals(packageName)) {
            return 404;
        }
        return credited.computeIfAbsent(click[0] + "/" + click[1], k -> new HashSet<>())
                .add(Integer.parseInt(click[3])) ? 200 : 409;
    }

    private String offerwall(JSONObject app, Map<String, String> p, boolean restricted) throws JSONException {
        String appId = p.get("app_id");
        String user = p.getOrDefault("user_id", "");
        Set<Integer> done = credited.getOrDefault(appId + "/" + user, new HashSet<>());
        StringBuilder rows = new StringBuilder();
        int points = 0;
        JSONArray ids = app.getJSONArray("ads");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject ad = ad(ids.getInt(i));
            String action;
            if (done.contains(ad.getInt("id"))) {
                points += ad.getInt("point");
                action = "적립 완료";
            } else if (restricted || user.isEmpty()) {
                action = "참여 불가";
            } else {
                String key = UUID.randomUUID().toString().replace("-", "");
                clicks.put(key, new String[] {appId, user, p.getOrDefault("sub_id", ""), String.valueOf(ad.getInt("id"))});
                action = "<button onclick=\"join('" + ad.getString("pkg") + ":" + key + "')\">참여</button>";
            }
            rows.append("<li>").append(ad.getString("title")).append(" (").append(ad.getInt("point"))
                    .append("P) ").append(action).append("</li>\n");
        }
        String notice = restricted ? "<p>기기 권한이 없어 설치 확인을 할 수 없습니다.</p>\n" : "";
        return page(app.getString("name") + " 무료 충전소",
                notice + "<p>적립 " + points + "P</p>\n<ul>\n" + rows + "</ul>\n");
    }

    private JSONObject ad(int id) throws JSONException {
        JSONArray ads = data.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getInt("id") == id) {
                return ads.getJSONObject(i);
            }
        }
        throw new JSONException("no ad " + id);
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n"
                + "<script>\n"
                + "var watched = [];\n"
                + "function join(entry) {\n"
                + "  if (FlexBridge.checkInstalled(entry.split(':')[0]) == 'Y') { alert('이미 설치된 앱입니다.'); return; }\n"
                + "  if (watched.indexOf(entry) < 0) watched.push(entry);\n"
                + "  FlexBridge.autoCheck(watched.join(','));\n"
                + "  alert('앱을 설치하면 자동으로 적립됩니다.');\n"
                + "}\n"
                + "function onMenuKey() { var m = document.getElementById('menu'); m.hidden = !m.hidden; }\n"
                + "function onBackKey() { FlexBridge.close(); }\n"
                + "function onPageStart() {}\n"
                + "function onPageResume() { document.getElementById('version').textContent = FlexBridge.appVersion(); }\n"
                + "function onPagePause() {}\n"
                + "function onPageStop() {}\n"
                + "</script></head><body>\n<h1>" + title + "</h1>\n" + content
                + "<div id=\"menu\" hidden><button onclick=\"FlexBridge.close()\">닫기</button></div>\n"
                + "<footer>v<span id=\"version\"></span></footer>\n</body></html>\n";
    }
}
