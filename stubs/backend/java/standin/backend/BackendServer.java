/*
 * Stand-in for the app's backend API (http://api.vpnservice.example), which can't be had here.
 * A small working server (the JDK's HttpServer and Gson) on 127.0.0.1:80, which the hosts file
 * maps that name to; its data is backend.json beside it, plus the flag images it serves. It is
 * run by the tests and by the start. Its wire format is the project's own.
 */
package standin.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    public static final int SUCCESS = 100000, FAIL = 100001, TOKEN_INVALID = 100003, USER_UNKNOWN = 110001;
    private static final String DES_KEY = "St4ndIn8";
    private static BackendServer instance;
    private static final Set<String> PATHS = Set.of("api/User/Login", "api/User/GetUserInfo", "api/User/ChangePwd",
            "api/User/ChangeEmail", "api/User/SendEmail", "api/User/LoginOut", "api/Help/GetFaqList", "api/Help/GetNotice",
            "api/Help/IncreaseFaqViewTimes", "api/AppVersion/CheckAppVersion", "api/User/GetUserLevelList",
            "api/Pay/GetPriceList", "api/Pay/CreateNewPayOrder", "api/Pay/GetAlipaySign", "api/Pay/CheckOrder",
            "api/VpnServer/GetVpnList", "api/VpnServer/VpnConnectRecord");
    private static int orderSeq;

    /** A user as kept in the data; LoginModle's fields (the password is never sent back). */
    public static class User {
        public String Account, Pwd, Email = "", NickName = "";
        public int LevelNum, VipRemainTime, VpnConnectUpLimit, ConnectingCount;
        public boolean IsVerifyEmail;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private JsonObject data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Integer, Integer> faqViews = new HashMap<>();
    private final List<JsonObject> records = new ArrayList<>(), outbox = new ArrayList<>(),
            orders = new ArrayList<>(), checks = new ArrayList<>();
    private final List<String> logouts = new ArrayList<>();

    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    private BackendServer() throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        synchronized (BackendServer.class) {
            server.stop(0);
            executor.shutdownNow();
            instance = null;
        }
    }

    /** Reloads the data and forgets every token, session and recorded request. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users.clear();
        for (JsonElement e : data.getAsJsonArray("Users")) {
            User u = gson.fromJson(e, User.class);
            users.put(u.Account, u);
        }
        for (Map<?, ?> m : List.of(tokens, sessions, faqViews)) m.clear();
        for (List<?> l : List.of(records, outbox, orders, checks, logouts)) l.clear();
    }

    // Test hooks and what the server recorded (live objects).
    public synchronized void expireTokens() { tokens.replaceAll((token, deadline) -> 0L); }
    public synchronized void setUpdateStatus(int status) { data.getAsJsonObject("Latest").addProperty("UpdateStatus", status); }
    public synchronized User user(String account) { return users.get(account); }
    public synchronized Map<Integer, Integer> faqViews() { return faqViews; }
    public synchronized List<JsonObject> records() { return records; }
    public synchronized List<JsonObject> outbox() { return outbox; }
    public synchronized List<JsonObject> orders() { return orders; }
    public synchronized List<JsonObject> checks() { return checks; }
    public synchronized List<String> logouts() { return logouts; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (ex.getRequestMethod().equals("GET") && path.startsWith("flags/")) {
                String name = path.substring(6);
                try (InputStream in = name.matches("[A-Za-z0-9_-]+\\.png") ? BackendServer.class.getResourceAsStream("flags/" + name) : null) {
                    if (in == null) {
                        send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
                    } else {
                        send(ex, 200, "image/png", in.readAllBytes());
                    }
                }
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            boolean plain = text.startsWith("{");
            JsonObject answer;
            try {
                JsonObject request = JsonParser.parseString(plain ? text : des(false, text)).getAsJsonObject();
                synchronized (this) {
                    answer = answer(path, request);
                }
            } catch (RuntimeException | GeneralSecurityException e) {
                answer = result(FAIL, "Bad request", null);
            }
            int status = answer == null ? 404 : 200;
            if (answer == null) answer = result(FAIL, "Unknown path /" + path, null);
            String out = gson.toJson(answer);
            try {
                send(ex, status, plain ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                        (plain ? out : des(true, out)).getBytes(UTF_8));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        } finally {
            ex.close();
        }
    }

    /** The answer to one request, or null for a path this server doesn't serve (the app never calls the others). */
    private JsonObject answer(String path, JsonObject request) {
        JsonObject body = request.has("Body") && request.get("Body").isJsonObject() ? request.getAsJsonObject("Body") : new JsonObject();
        JsonObject app = data.getAsJsonObject("App");
        if (path.equals("api/Intend/GetNewToken")) {
            if (!str(app, "AppId").equals(str(body, "AppId")) || !str(app, "AppSecret").equals(str(body, "AppSecret"))) {
                return result(FAIL, "Wrong AppId or AppSecret", null);
            }
            String token = newKey();
            int minutes = app.get("EffectiveTime").getAsInt();
            tokens.put(token, System.currentTimeMillis() + minutes * 60000L);
            JsonObject t = new JsonObject();
            t.addProperty("Token", token);
            t.addProperty("EffectiveTime", minutes);
            return ok(t);
        }
        if (!PATHS.contains(path)) return null;
        Long deadline = tokens.get(str(request, "Token"));
        if (deadline == null || deadline < System.currentTimeMillis()) return result(TOKEN_INVALID, "token invalid", null);

        String userAc = str(request, "UserAc");
        User user = sessions.get(userAc);
        boolean needsUser = path.startsWith("api/User/") && !path.equals("api/User/Login")
                || path.startsWith("api/Pay/") || path.equals("api/VpnServer/VpnConnectRecord");
        if (needsUser && user == null) return result(USER_UNKNOWN, "Your session has ended, please log in again", null);

        switch (path) {
            case "api/User/Login":
                for (User u : users.values()) {
                    String name = str(body, "UserName");
                    boolean named = u.Account.equals(name) || !u.Email.isEmpty() && u.Email.equalsIgnoreCase(name);
                    if (named && u.Pwd.equals(str(body, "Pwd"))) return ok(userJson(u, newSession(u)));
                }
                return result(FAIL, "Wrong account or password", null);
            case "api/User/GetUserInfo":
                return ok(userJson(user, userAc));
            case "api/User/ChangePwd":
                if (!user.Pwd.equals(str(body, "OldPwd"))) return result(FAIL, "Wrong old password", null);
                if (str(body, "NewPwd").isEmpty()) return result(FAIL, "The new password is empty", null);
                user.Pwd = str(body, "NewPwd");
                sessions.remove(userAc);
                return ok(userJson(user, newSession(user)));
            case "api/User/ChangeEmail": {
                String email = str(body, "Email").trim();
                if (!email.contains("@")) return result(FAIL, "Invalid email address", null);
                for (User u : users.values()) {
                    if (u != user && u.Email.equalsIgnoreCase(email)) return result(FAIL, "This email is used by another account", null);
                }
                user.Email = email;
                user.IsVerifyEmail = false;
                return ok(userJson(user, userAc));
            }
            case "api/User/SendEmail": {
                String email = str(body, "Email");
                if (email.isEmpty() || !email.equalsIgnoreCase(user.Email)) return result(FAIL, "This email does not belong to the account", null);
                JsonObject mail = new JsonObject();
                mail.addProperty("Account", user.Account);
                mail.addProperty("Email", user.Email);
                mail.addProperty("ActionType", str(body, "ActionType"));
                outbox.add(mail);
                return ok(null);
            }
            case "api/User/LoginOut":
                sessions.remove(userAc);
                logouts.add(user.Account);
                return ok(null);
            case "api/Help/GetFaqList":
                return ok(data.get("Faqs"));
            case "api/Help/GetNotice":
                return ok(new JsonObject());
            case "api/Help/IncreaseFaqViewTimes": {
                int id = num(body, "FaqId");
                for (JsonElement faq : data.getAsJsonArray("Faqs")) {
                    if (faq.getAsJsonObject().get("FaqId").getAsInt() == id) {
                        faqViews.merge(id, 1, Integer::sum);
                        return ok(null);
                    }
                }
                return result(FAIL, "Unknown FAQ", null);
            }
            case "api/AppVersion/CheckAppVersion": {
                JsonObject latest = data.getAsJsonObject("Latest");
                JsonObject m = new JsonObject();
                if (latest.get("Code").getAsInt() > Math.max(num(body, "OrderNum"), 0)) {
                    for (String k : new String[]{"Version", "UpdateContent", "UpdateStatus", "AppUrl"}) m.add(k, latest.get(k));
                } else {
                    m.addProperty("Version", str(body, "Version"));
                    m.addProperty("UpdateContent", "");
                    m.addProperty("UpdateStatus", 0);
                    m.addProperty("AppUrl", "");
                }
                return ok(m);
            }
            case "api/User/GetUserLevelList":
                return ok(data.get("Levels"));
            case "api/Pay/GetPriceList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("Prices")) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    if (str(p, "LevelNum").equals(str(body, "LevelNum")) && str(p, "Platform").equals(str(body, "PayPlatformCode"))) {
                        p.remove("Platform");
                        list.add(p);
                    }
                }
                return ok(list);
            }
            case "api/Pay/CreateNewPayOrder":
            case "api/Pay/GetAlipaySign": {
                JsonObject price = null;
                for (JsonElement e : data.getAsJsonArray("Prices")) {
                    if (e.getAsJsonObject().get("PriceId").getAsInt() == num(body, "PriceId")) price = e.getAsJsonObject();
                }
                if (price == null) return result(FAIL, "Unknown price", null);
                JsonObject order = new JsonObject();
                order.addProperty("PayNumber", String.format("SO%d%05d", System.currentTimeMillis(), ++orderSeq));
                order.add("CurrencyCode", price.get("CurrencyCode"));
                order.add("PayAmount", price.get("Amount"));
                if (path.endsWith("GetAlipaySign")) order.addProperty("Sign", alipayOrder(app, price, order));
                JsonObject recorded = order.deepCopy();
                recorded.addProperty("Account", user.Account);
                recorded.add("PriceId", price.get("PriceId"));
                orders.add(recorded);
                return ok(order);
            }
            case "api/Pay/CheckOrder": {
                JsonObject check = new JsonObject();
                check.addProperty("Account", user.Account);
                for (String k : new String[]{"CheckCode", "SerialNumber", "PayNumber"}) check.addProperty(k, str(body, k));
                checks.add(check);
                return result(FAIL, "Payment not confirmed by the store", null);
            }
            case "api/VpnServer/GetVpnList":
                return ok(data.get("Nodes"));
            case "api/VpnServer/VpnConnectRecord": {
                JsonObject record = body.deepCopy();
                record.addProperty("Account", user.Account);
                records.add(record);
                if (num(body, "ConnectStatus") == 0) user.ConnectingCount++;
                return ok(null);
            }
            default:
                return null;
        }
    }

    /** Alipay's app order string (k=urlencoded(v) joined by &); unsigned, as no Alipay merchant key exists here. */
    private static String alipayOrder(JsonObject app, JsonObject price, JsonObject order) {
        JsonObject biz = new JsonObject();
        biz.add("subject", price.get("PriceName"));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        String[][] params = {{"app_id", str(app, "AlipayAppId")}, {"biz_content", biz.toString()}, {"charset", "utf-8"},
                {"method", "alipay.trade.app.pay"}, {"out_trade_no", str(order, "PayNumber")},
                {"total_amount", str(order, "PayAmount")}, {"version", "1.0"}};
        StringJoiner joined = new StringJoiner("&");
        for (String[] p : params) joined.add(p[0] + "=" + URLEncoder.encode(p[1], UTF_8));
        return joined.toString();
    }

    private JsonObject userJson(User u, String userAc) {
        JsonObject o = gson.toJsonTree(u).getAsJsonObject();
        o.remove("Pwd");
        o.addProperty("UserAc", userAc);
        return o;
    }

    private String newSession(User u) {
        String userAc = newKey();
        sessions.put(userAc, u);
        return userAc;
    }

    private static String newKey() { return UUID.randomUUID().toString().replace("-", ""); }

    private static JsonObject ok(JsonElement body) { return result(SUCCESS, "OK", body); }

    private static JsonObject result(int code, String message, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        o.add("Body", body);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** DES/ECB/PKCS5Padding with the shared key; the cipher text travels as Base64 without line breaks. */
    private static String des(boolean encrypt, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(UTF_8))));
        return encrypt ? Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)))
                : new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
