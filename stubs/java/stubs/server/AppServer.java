/*
 * Stand-in for the app's own server, which can't be had. It serves http on 14004 (server.example, api.example
 * and backend.example, pointed at this machine by the hosts file; the app loads web pages there) and https on 14002
 * (its API calls, on those names and https://<server_ip>:14002) with a self-signed certificate made at start. State is kept in memory; every answer is computed from that state
 * and the request. Seed data (config, pages, goods, boards, a demo member) comes from app-server.json beside it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer implements HttpHandler {
    public static final int HTTP_PORT = 14004;
    public static final int HTTPS_PORT = 14002;

    private static AppServer instance;

    private final JSONObject seed;
    private final Map<String, JSONArray> lists = new HashMap<>();          // "goods", "notices", "faq"
    private final Map<String, JSONObject> users = new LinkedHashMap<>();   // userToken -> member record
    private final Random random = new SecureRandom();
    private final Map<String, String> lastScheme = new HashMap<>();       // path -> "http" or "https"

    public static synchronized AppServer start() {
        if (instance == null) {
            try {
                instance = new AppServer();
            } catch (Exception e) {
                throw new IllegalStateException("app server stand-in did not start", e);
            }
        }
        return instance;
    }

    private AppServer() throws Exception {
        try (InputStream in = AppServer.class.getResourceAsStream("app-server.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (String name : new String[]{"goods", "notices", "faq"}) {
            lists.put(name, seed.getJSONArray(name));
        }
        JSONArray members = seed.getJSONArray("users");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            addUser(m.getString("userEmail"), m.getString("userPassword"), m.getString("userId"),
                    m.getString("appId"), m.getInt("userPoint"));
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this);
            server.start();
        }
    }

    /* A key pair and self-signed certificate for this machine's names and 127.0.0.1, made with the JDK's keytool. */
    private static SSLContext selfSignedContext() throws Exception {
        File file = File.createTempFile("app-server", ".p12");
        file.delete();
        file.deleteOnExit();
        char[] password = UUID.randomUUID().toString().toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-noprompt", "-alias", "app-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-ext",
                "SAN=dns:localhost,dns:server.example,dns:api.example,dns:backend.example,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The app joins "http://host:14004/" and a page path starting with "/": the raw target keeps "//page".
        String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
        synchronized (this) {
            lastScheme.put(path, exchange instanceof HttpsExchange ? "https" : "http");
        }
        String type = "application/json; charset=utf-8";
        int status = 200;
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject pages = seed.getJSONObject("pages");
            if (pages.has(path)) {
                type = "text/html; charset=utf-8";
                answer = pages.getString(path);
            } else {
                answer = answer(path, body.isEmpty() ? new JSONObject() : new JSONObject(body)).toString();
            }
        } catch (ApiError e) {
            status = e.status;
            answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException, ApiError {
        switch (path) {
            case "/api/config":
                return new JSONObject().put("inviteKey", inviteKey()).put("invitePoint", invitePoint());
            case "/api/join":
                return join(request);
            case "/api/isDuplicate":
                return new JSONObject().put("isDuplicate",
                        isDuplicate(request.optString("userEmail"), request.optString("userId")));
            case "/api/findUsers":
                return findUsers(request.optString("userId"));
            case "/api/login":
                return userAnswer(login(request));
            case "/api/appId":
                return appId(request.optString("appId"));
            case "/api/getUserPoint":
                return new JSONObject().put("point",
                        new JSONObject().put("userPoint", member(request).getInt("userPoint")));
            case "/api/logout":
                return userAnswer(member(request));
            case "/api/leave":
                JSONObject leaving = member(request);
                users.remove(leaving.getString("userToken"));
                return userAnswer(leaving);
            case "/api/getPolicy":
                return new JSONObject().put("policyUrl", seed.getString("policyUrl"));
            case "/api/getAgreement":
                return new JSONObject().put("agreementUrl", seed.getString("agreementUrl"));
            case "/api/getPointGoods":
                return new JSONObject().put("goods", lists.get("goods"));
            case "/api/getBuyingGoods":
                return buy(request);
            case "/api/getPointUseList":
                return new JSONObject().put("goods", member(request).getJSONArray("purchases"));
            case "/api/getRecommendList":
                return recommends(member(request).getString("userToken"));
            case "/api/notice":
                return new JSONObject().put("notices", lists.get("notices"));
            case "/api/faq":
                return new JSONObject().put("faq", lists.get("faq"));
            default:
                throw new ApiError(404, "unknown path " + path);
        }
    }

    /* E-mail join: userEmail, userPassword, userId (nickname); Kakao join: appId, userId. friendToken: recommender. */
    private JSONObject join(JSONObject request) throws JSONException, ApiError {
        String email = request.optString("userEmail");
        String password = request.optString("userPassword");
        String nickname = request.optString("userId");
        String appId = email.isEmpty() ? request.optString("appId") : "";
        if (nickname.isEmpty() || (email.isEmpty() ? appId.isEmpty() : password.isEmpty())) {
            throw new ApiError(400, "userId with userEmail and userPassword, or with appId, is required");
        }
        if (isDuplicate(email, nickname) || byField("appId", appId) != null) {
            return new JSONObject().put("isDuplicate", true);
        }
        String recommender = recommender(request.optString("friendToken"));
        String token = addUser(email, password, nickname, appId, recommender.isEmpty() ? 0 : invitePoint());
        users.get(token).put("friendToken", recommender);
        return new JSONObject().put("isDuplicate", false).put("userToken", token).put("userId", nickname);
    }

    /* The recommender as stored: the admin's invite key, or the recommending member's token ("" for none). */
    private String recommender(String friendToken) throws JSONException, ApiError {
        if (friendToken.isEmpty() || friendToken.equals(inviteKey()) || users.containsKey(friendToken)) {
            return friendToken;
        }
        JSONObject friend = byField("userId", friendToken);
        if (friend == null) {
            throw new ApiError(400, "unknown recommender " + friendToken);
        }
        return friend.getString("userToken");
    }

    /* The members who joined with this member as recommender: nickname and join date of each. */
    private JSONObject recommends(String token) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject user : users.values()) {
            if (user.getString("friendToken").equals(token)) {
                found.put(new JSONObject().put("userId", user.getString("userId")).put("regDate", user.getString("regDate")));
            }
        }
        return new JSONObject().put("users", found);
    }

    private boolean isDuplicate(String email, String nickname) throws JSONException {
        return byField("userEmail", email) != null || byField("userId", nickname) != null
                || (!nickname.isEmpty() && nickname.equals(inviteKey()));
    }

    /* The member with this nickname (nicknames are unique); the admin's invite key is found as a recommender too. */
    private JSONObject findUsers(String nickname) throws JSONException {
        JSONArray found = new JSONArray();
        if (!nickname.isEmpty() && nickname.equals(inviteKey())) {
            found.put(new JSONObject().put("userToken", nickname).put("userId", nickname));
        }
        JSONObject user = byField("userId", nickname);
        if (user != null) {
            found.put(new JSONObject().put("userToken", user.getString("userToken")).put("userId", nickname));
        }
        return new JSONObject().put("count", found.length()).put("users", found);
    }

    private JSONObject login(JSONObject request) throws JSONException, ApiError {
        String token = request.optString("userToken");
        JSONObject user = token.isEmpty() ? byField("userEmail", request.optString("userEmail")) : users.get(token);
        if (user == null || (token.isEmpty() && !user.getString("userPassword").equals(request.optString("userPassword")))) {
            throw new ApiError(401, "wrong e-mail, password or token");
        }
        return user;
    }

    private JSONObject appId(String appId) throws JSONException {
        JSONObject user = byField("appId", appId);
        if (user == null) {
            return new JSONObject().put("isRegistered", "N");
        }
        return new JSONObject().put("isRegistered", "Y").put("userToken", user.getString("userToken"))
                .put("userId", user.getString("userId"));
    }

    /* Buys one of the goods for the member: its points are lowered and a PIN is issued and recorded. */
    private JSONObject buy(JSONObject request) throws JSONException, ApiError {
        JSONObject user = member(request);
        JSONObject goods = null;
        JSONArray all = lists.get("goods");
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (g.getString("goodsCode").equals(request.optString("goodsCode")) && g.getString("isUse").equals("Y")) {
                goods = g;
            }
        }
        if (goods == null) {
            throw new ApiError(404, "unknown goods " + request.optString("goodsCode"));
        }
        int left = user.getInt("userPoint") - goods.getInt("goodsPoint");
        if (left < 0) {
            throw new ApiError(400, "not enough points");
        }
        String pin = String.format(Locale.US, "%04d-%04d-%04d",
                random.nextInt(10000), random.nextInt(10000), random.nextInt(10000));
        JSONObject purchase = new JSONObject(goods.toString()).put("isUse", "N").put("goodsPin", pin)
                .put("userToken", user.getString("userToken")).put("regDate", now());
        user.put("userPoint", left);
        user.getJSONArray("purchases").put(purchase);
        return new JSONObject().put("goodsPin", pin).put("userPoint", left);
    }

    private JSONObject member(JSONObject request) throws ApiError {
        JSONObject user = users.get(request.optString("userToken"));
        if (user == null) {
            throw new ApiError(401, "unknown userToken");
        }
        return user;
    }

    private static JSONObject userAnswer(JSONObject user) throws JSONException {
        return new JSONObject().put("user", new JSONObject().put("userToken", user.getString("userToken"))
                .put("userId", user.getString("userId")));
    }

    /* The member whose field holds this value; an empty value finds no one. */
    private JSONObject byField(String field, String value) throws JSONException {
        for (JSONObject user : users.values()) {
            if (!value.isEmpty() && user.getString(field).equals(value)) {
                return user;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- state, for the tests that set up or check what the server holds ----

    /* Adds a member (e-mail member: appId ""; Kakao member: userEmail and userPassword ""); returns its userToken. */
    public synchronized String addUser(String userEmail, String userPassword, String userId, String appId,
                                       int userPoint) {
        String token = UUID.randomUUID().toString().replace("-", "");
        try {
            users.put(token, new JSONObject().put("userToken", token).put("userEmail", userEmail)
                    .put("userPassword", userPassword).put("userId", userId).put("appId", appId)
                    .put("userPoint", userPoint).put("friendToken", "").put("regDate", now())
                    .put("purchases", new JSONArray()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return token;
    }

    /* A copy of the member's record (userToken, userEmail, userId, appId, userPoint, friendToken = recommender,
     * regDate, purchases[]), or null once it left or if it never joined. */
    public synchronized JSONObject findUser(String userToken) {
        JSONObject user = users.get(userToken);
        try {
            return user == null ? null : new JSONObject(user.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /* The token of the member with this nickname or e-mail, or null. */
    public synchronized String tokenOf(String userIdOrEmail) {
        for (JSONObject user : users.values()) {
            if (user.optString("userId").equals(userIdOrEmail) || user.optString("userEmail").equals(userIdOrEmail)) {
                return user.optString("userToken");
            }
        }
        return null;
    }

    /* "https" or "http": how the last call to this path came in. */
    public synchronized String schemeOf(String path) {
        return lastScheme.get(path);
    }

    public synchronized String inviteKey() {
        return seed.optJSONObject("config").optString("inviteKey");
    }

    public synchronized int invitePoint() {
        return seed.optJSONObject("config").optInt("invitePoint");
    }

    /* A copy of the list "goods", "notices" or "faq" as the server answers it. */
    public synchronized JSONArray list(String name) {
        try {
            return new JSONArray(lists.get(name).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void setList(String name, JSONArray rows) {
        lists.put(name, rows);
    }

    private static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
