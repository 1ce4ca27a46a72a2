/*
 * Each request goes through handle, which merges the query's parameters with those of a
 * url-encoded form body, lets answer pick a reply by path, and sends it as JSON: an unknown path
 * gets HTTP 404 with code 404, and a JSON error gets HTTP 500. start must run before stop, and
 * each start resets the settings to their defaults. One counter numbers both user ids and order
 * ids. A successful session check extends the key's life by another SESSION_SECONDS, and paying
 * stores the proof under the order's "paid" key.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK's server, which can't be reached from here: a small working replacement
 * that listens on 127.0.0.1 and answers every path the SDK calls from the data it holds, with the
 * server's result codes (100000 success, 100010 wrong password, 100011 failed or existing,
 * 100012 unknown user, 100015 session expired). Accounts are kept by e-mail with the password as
 * the SDK sends it, guest accounts by device id, Facebook/Google/LINE accounts by provider token
 * (the providers themselves are sign-in services that are not rebuilt: each non-empty token stands
 * for one account). Session keys go out as "token@seconds". Orders are checked when their purchase
 * is reported. The switches (is_online, is_show_pay_win, content_display_switch, sdk_open_judge)
 * are read from {@link #settings}, which the caller sets. The web pages are not served.
 */
public class SdkServer {
    public static final int OK = 100000;
    public static final int WRONG_PASSWORD = 100010;
    public static final int FAILED = 100011;
    public static final int UNKNOWN_USER = 100012;
    public static final int SESSION_EXPIRED = 100015;
    /**
     * Lifetime of a session key, in seconds.
     */
    public static final int SESSION_SECONDS = 3600;

    /**
     * isOnline, payPackage (the pay app's package), isShowPayWin, riskLevel, store1, store2.
     */
    public final Map<String, Object> settings = new ConcurrentHashMap<>();

    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Long> sessionExpiry = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(200000);
    private HttpServer server;

    /**
     * Starts listening on a free port of 127.0.0.1 and returns the base URL to point the SDK at.
     */
    public String start() throws IOException {
        settings.put("isOnline", false);
        settings.put("payPackage", "");
        settings.put("isShowPayWin", true);
        settings.put("riskLevel", false);
        settings.put("store1", 0);
        settings.put("store2", 0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            Map<String, String> params = params(exchange);
            JSONObject reply = answer(exchange.getRequestURI().getPath(), params);
            if (reply == null) {
                status = 404;
                reply = new JSONObject().put("code", 404);
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/v5/gump/reg.do": {
                String email = p.get("email");
                if (isEmpty(email) || isEmpty(p.get("encrypt")) || passwords.containsKey(email)) {
                    return code(FAILED);
                }
                passwords.put(email, p.get("encrypt"));
                return code(OK).put("userId", account("email:" + email));
            }
            case "/v5/gump/login.do": {
                int check = checkPassword(p.get("email"), p.get("encrypt"));
                return check == OK ? login("email:" + p.get("email")) : code(check);
            }
            case "/v5/user/reset_passwd.do": {
                if (!passwords.containsKey(String.valueOf(p.get("email")))) {
                    return code(UNKNOWN_USER);
                }
                if (isEmpty(p.get("newPwd"))) {
                    return code(FAILED);
                }
                passwords.put(p.get("email"), p.get("newPwd"));
                return code(OK);
            }
            case "/v5/user/mod_passwd.do": {
                int check = checkPassword(p.get("email"), p.get("oldPwd"));
                if (check == OK) {
                    if (isEmpty(p.get("newPwd"))) {
                        return code(FAILED);
                    }
                    passwords.put(p.get("email"), p.get("newPwd"));
                }
                return code(check);
            }
            case "/v5/quick/reg_login.do":
                return p.containsKey("deviceId") ? login("device:" + p.get("deviceId")) : code(FAILED);
            case "/v5/facebook/checklogin.do":
                return isEmpty(p.get("token")) ? code(FAILED) : login("facebook:" + p.get("token"));
            case "/v5/google/client_login.do":
                return isEmpty(p.get("token")) ? code(FAILED) : login("google:" + p.get("token"));
            case "/v5/check/line_login.do":
                return lineLogin(p);
            case "/v5/check/session_key.do": {
                String userId = sessions.get(String.valueOf(p.get("sessionKey")));
                Long expiry = sessionExpiry.get(String.valueOf(p.get("sessionKey")));
                if (userId == null || !userId.equals(p.get("userId")) || expiry < System.currentTimeMillis()) {
                    return code(SESSION_EXPIRED);
                }
                sessionExpiry.put(p.get("sessionKey"), System.currentTimeMillis() + SESSION_SECONDS * 1000L);
                return code(OK).put("userId", userId).put("expires", SESSION_SECONDS);
            }
            case "/v5/loginout/session_key.do": {
                String userId = sessions.get(String.valueOf(p.get("sessionKey")));
                if (userId == null || !userId.equals(p.get("userId"))) {
                    return code(SESSION_EXPIRED);
                }
                sessions.remove(p.get("sessionKey"));
                sessionExpiry.remove(p.get("sessionKey"));
                return code(OK);
            }
            case "/v2/package/is_online.do":
                return code(OK).put("isOnline", settings.get("isOnline")).put("packageName", settings.get("payPackage"));
            case "/pay/is_show_pay_win.do":
                return code(OK).put("isShowPayWin", settings.get("isShowPayWin"));
            case "/content_display_switch.do":
                return code(OK).put("data", settings.get("riskLevel"));
            case "/sdkh5activity/sdk_open_judge/index.do":
                return code(OK).put("store1", settings.get("store1")).put("store2", settings.get("store2"));
            case "/v1/order/generate.do":
            case "/v2/order/generate.do":
                return generateOrder(p);
            case "/v1/pay/gp3/result.do": {
                String product;
                try {
                    product = new JSONObject(String.valueOf(p.get("purchase"))).optString("productId");
                } catch (JSONException e) {
                    return code(FAILED);
                }
                return pay(p.get("orderId"), product, p.get("purchase"));
            }
            case "/v1/pay/samsung.do":
                return isEmpty(p.get("purchaseID")) ? code(FAILED) : pay(p.get("orderId"), null, p.get("purchaseID"));
            default:
                return null;
        }
    }

    private int checkPassword(String email, String password) {
        String stored = email == null ? null : passwords.get(email);
        if (stored == null) {
            return UNKNOWN_USER;
        }
        return stored.equals(password) ? OK : WRONG_PASSWORD;
    }

    /**
     * The user id of the account under that key, made on first use.
     */
    private String account(String key) {
        return userIds.computeIfAbsent(key, k -> String.valueOf(nextId.incrementAndGet()));
    }

    private JSONObject login(String accountKey) throws JSONException {
        String userId = account(accountKey);
        String sessionKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionKey, userId);
        sessionExpiry.put(sessionKey, System.currentTimeMillis() + SESSION_SECONDS * 1000L);
        return code(OK).put("userId", userId).put("nick", "player" + userId)
                .put("sessionKey", sessionKey + "@" + SESSION_SECONDS);
    }

    /**
     * LINE sends its access token, or its refresh token once the access token has expired; either
     * stands for the account, and the reply carries a renewed pair that stands for it too.
     */
    private JSONObject lineLogin(Map<String, String> p) throws JSONException {
        String token = isEmpty(p.get("accessToken")) ? p.get("refreshToken") : p.get("accessToken");
        if (isEmpty(token)) {
            return code(FAILED);
        }
        String userId = account("line:" + token);
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        userIds.put("line:" + accessToken, userId);
        userIds.put("line:" + refreshToken, userId);
        JSONObject reply = login("line:" + token);
        return reply.put("access_token", accessToken).put("refresh_token", refreshToken)
                .put("expires_in", String.valueOf(30 * 24 * 3600)).put("line_user_id", "U" + userId);
    }

    private JSONObject generateOrder(Map<String, String> p) throws JSONException {
        if (isEmpty(p.get("product")) || !userIds.containsValue(String.valueOf(p.get("userId")))) {
            return code(FAILED);
        }
        String orderId = "O" + nextId.incrementAndGet();
        Map<String, String> order = new HashMap<>(p);
        orders.put(orderId, order);
        return code(OK).put("data", new JSONObject().put("orderId", orderId).put("payKitProductId", p.get("product")));
    }

    /**
     * Marks the order paid once: it must exist, be unpaid and, where the purchase names its
     * product, be an order of that product.
     */
    private JSONObject pay(String orderId, String product, String proof) throws JSONException {
        Map<String, String> order = orderId == null ? null : orders.get(orderId);
        if (order == null || order.containsKey("paid") || (product != null && !product.equals(order.get("product")))) {
            return code(FAILED);
        }
        order.put("paid", proof);
        return code(OK);
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The query's parameters and, for a form, the body's.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            decode(out.toString("UTF-8"), params);
        }
        return params;
    }

    private static void decode(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
