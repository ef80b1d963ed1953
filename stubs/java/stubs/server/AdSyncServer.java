/*
 * Stand-in for the AdSync ad server (adsync.example), which can't be had here. It answers the
 * four calls of com.brabelor.http.api.AdSyncApiService from the seed data in adsync.json and
 * what it was told before (package masks, CPI reports), and serves the detail pages and images.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class AdSyncServer {

    public static final String BASE = "http://adsync.example:14010/";

    private static AdSyncServer running;

    private final JSONObject data;
    private final Map<String, String> syncKeys = new HashMap<>();
    private final Map<String, String> masks = new HashMap<>();
    private final Map<String, Set<Integer>> cpiReports = new HashMap<>();

    private AdSyncServer() throws IOException, JSONException {
        try (InputStream in = AdSyncServer.class.getResourceAsStream("adsync.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 14010), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized AdSyncServer start() {
        if (running == null) {
            try {
                running = new AdSyncServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** Install mask last reported for the user, one character per package of get_packages. */
    public synchronized String maskOf(String uid) {
        return masks.get(uid);
    }

    public synchronized boolean cpiReported(String uid, int adNo) {
        return cpiReports.containsKey(uid) && cpiReports.get(uid).contains(adNo);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                if (path.startsWith("/img/")) {
                    body = image(path);
                    type = "image/png";
                } else if (path.startsWith("/page/")) {
                    body = page(path, p).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    body = api(path, p).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject api(String path, Map<String, String> p) throws JSONException {
        String uid = p.get("uid_num");
        String needed = path.equals("/api/ad_list") ? "partner_no" : "advertising_id";
        if (uid == null || uid.isEmpty() || p.get(needed) == null) {
            return result(false, 1002, "필수 값이 없습니다.");
        }
        switch (path) {
            case "/api/ad_list":
                return adList(uid);
            case "/api/get_packages": {
                String key = UUID.randomUUID().toString();
                syncKeys.put(uid, key);
                return result(true, 0, "").put("packageNames", packages()).put("packageKey", key);
            }
            case "/api/set_packages": {
                String mask = p.get("packages");
                if (!syncKeys.containsKey(uid) || !syncKeys.get(uid).equals(p.get("sync_key"))) {
                    return result(false, 1003, "동기화 키가 맞지 않습니다.");
                }
                if (mask == null || mask.length() != packages().length()) {
                    return result(false, 1004, "패키지 정보가 맞지 않습니다.");
                }
                syncKeys.remove(uid);
                masks.put(uid, mask);
                return result(true, 0, "");
            }
            case "/api/set_cpi":
                return setCpi(uid, p.get("ad_no"));
            default:
                return result(false, 404, "없는 요청입니다.");
        }
    }

    private JSONObject setCpi(String uid, String adNo) throws JSONException {
        JSONObject ad = adByNo(adNo);
        if (ad == null || ad.getInt("adType") != 10 || !"I".equals(ad.getString("cpiType"))) {
            return result(false, 3001, "CPI 광고가 아닙니다.");
        }
        if (!cpiReports.containsKey(uid)) {
            cpiReports.put(uid, new HashSet<Integer>());
        }
        if (!cpiReports.get(uid).add(ad.getInt("adNo"))) {
            return result(false, 2001, "이미 설치 확인된 광고입니다.");
        }
        return result(true, 0, "");
    }

    // ads whose package the user reported installed are left out
    private JSONObject adList(String uid) throws JSONException {
        JSONArray ads = new JSONArray();
        JSONArray all = data.getJSONArray("ads");
        JSONArray pkgs = packages();
        String mask = masks.get(uid);
        for (int i = 0; i < all.length(); i++) {
            JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
            int at = indexOf(pkgs, ad.optString("pkg"));
            if (mask != null && at >= 0 && mask.charAt(at) == '1') {
                continue;
            }
            ads.put(withUrls(ad));
        }
        JSONArray banners = new JSONArray();
        JSONArray seedBanners = data.getJSONArray("banners");
        for (int i = 0; i < seedBanners.length(); i++) {
            JSONObject b = new JSONObject(seedBanners.getJSONObject(i).toString());
            banners.put(b.put("imageUrl", BASE + "img/banner" + i + ".png")
                    .put("onImageUrl", BASE + "img/banner" + i + "_on.png"));
        }
        JSONArray completes = new JSONArray();
        JSONArray seedCompleted = data.getJSONArray("completed");
        int total = 0;
        for (int i = 0; i < seedCompleted.length(); i++) {
            JSONObject c = new JSONObject(seedCompleted.getJSONObject(i).toString());
            total += c.getInt("point");
            completes.put(withUrls(c));
        }
        return result(true, 0, "").put("ads", ads).put("banners", banners).put("completes", completes)
                .put("totalPoint", total).put("pointName", data.getString("pointName"))
                .put("userKey", BASE + "page/enquiry?uid=" + uid);
    }

    private JSONObject withUrls(JSONObject item) throws JSONException {
        return item.put("thumbnailUrl", BASE + "img/" + item.getInt("adNo") + ".png")
                .put("detailUrl", BASE + "page/ad/" + item.getInt("adNo"));
    }

    // packages to check, in the order of the ads that name one
    private JSONArray packages() throws JSONException {
        JSONArray pkgs = new JSONArray();
        JSONArray all = data.getJSONArray("ads");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).has("pkg")) {
                pkgs.put(all.getJSONObject(i).getString("pkg"));
            }
        }
        return pkgs;
    }

    private static int indexOf(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject adByNo(String adNo) throws JSONException {
        JSONArray all = data.getJSONArray("ads");
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).getInt("adNo")).equals(adNo)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    // detail page of an ad: its button tells the app which ad was taken part in
    private String page(String path, Map<String, String> p) throws JSONException {
        if (path.equals("/page/enquiry")) {
            return "<html><body><h3>적립 문의</h3><p>회원 " + p.get("uid") + "</p></body></html>";
        }
        JSONObject ad = adByNo(path.substring("/page/ad/".length()));
        if (ad == null) {
            return "<html><body><p>종료된 광고입니다.</p></body></html>";
        }
        return "<html><body><h3>" + ad.getString("title") + "</h3><p>" + ad.getString("point")
                + " " + data.getString("pointName") + "</p><button onclick=\"alert('app_cmd>action=set_ad&ad_no="
                + ad.getInt("adNo") + "')\">" + ad.getString("actionText") + "</button></body></html>";
    }

    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int colour = path.hashCode() & 0xffffff;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                img.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JSONObject result(boolean success, int code, String message) throws JSONException {
        return new JSONObject().put("success", success).put("code", code)
                .put("status", message.isEmpty() ? 0 : 1).put("message", message);
    }

    /* Form or query parameters; FlexServer reads its posts with it too. */
    static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }
}
