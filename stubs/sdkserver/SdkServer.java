// A plain stand-in for the SDK's server (a game's server, which cannot be had here), for runs and
// tests. Not part of the SDK.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the SDK's HTTP calls at the address in the system property jzyx.api. Every answer is
 * computed from the request, the settings (the file named by sdkserver.settings) and what the
 * server keeps: devices, accounts, tokens and orders. "{base}" in a setting stands for the address.
 */
public final class SdkServer {

    public static final Properties settings = new Properties();
    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    /** One request as received: path relative to the base address; query plus form body. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private static final String BASE = base();
    private static final HttpHandler HANDLER = SdkServer::handle;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String[]> devicesByKey = new HashMap<>(); // {deviceid, deviceno}
    private static final Map<String, String[]> devicesByNo = new HashMap<>();
    private static final Map<String, String[]> accounts = new HashMap<>(); // username -> {uid, password}
    private static final Map<String, String> tokenUids = new HashMap<>();
    private static final Map<String, Map<String, String>> orders = new HashMap<>(); // mhtOrderNo -> params
    private static boolean loaded;
    private static HttpServer server;
    private static volatile HttpHandler active;

    /**
     * Loads the settings (once) and serves. The port is bound once per JVM, by this class as the
     * system class loader has it; a copy in another class loader (a Robolectric sandbox) hands that
     * server its own handler, so the copy whose start() ran last answers and keeps the requests.
     */
    public static void start() {
        synchronized (SdkServer.class) {
            if (!loaded) {
                loadSettings();
                loaded = true;
            }
        }
        Class<?> root;
        try {
            root = Class.forName(SdkServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            root = SdkServer.class;
        }
        try {
            root.getMethod("serve", HttpHandler.class).invoke(null, HANDLER);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("sdkserver: cannot serve " + BASE, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For start(): binds 127.0.0.1 at the port of jzyx.api once; answers with the last handler. */
    public static synchronized void serve(HttpHandler handler) {
        active = handler;
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(BASE).getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> active.handle(exchange));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdkserver");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread is a daemon only when started from one.
        Thread starter = new Thread(server::start, "sdkserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The newest request to path, or null. */
    public static Request last(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    private static String base() {
        if (System.getProperty("jzyx.api") == null) {
            System.setProperty("jzyx.api", "http://127.0.0.1:18766/");
        }
        String base = System.getProperty("jzyx.api");
        return base.endsWith("/") ? base : base + "/";
    }

    private static void loadSettings() {
        String file = System.getProperty("sdkserver.settings", "stubs/sdkserver/server.properties");
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            settings.load(in);
        } catch (IOException e) {
            System.err.println("sdkserver: no settings read from " + file + ": " + e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String basePath = URI.create(BASE).getPath();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String answer = null;
            if (path.startsWith(basePath)) {
                path = path.substring(basePath.length());
                requests.add(new Request(path, params));
                answer = answer(path, params);
            }
            byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (answer == null ? "text/plain" : "application/json")
                    + "; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!key.isEmpty()) {
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The JSON answer to path, or null for an unknown path. */
    private static synchronized String answer(String path, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        switch (path) {
            case "sdk/device/init":
                return init(p);
            case "account/login": {
                String name = p.getOrDefault("username", "");
                String password = p.getOrDefault("password", "");
                boolean isNew = !name.isEmpty() && !accounts.containsKey(name);
                String[] account = name.isEmpty() ? null
                        : accounts.computeIfAbsent(name, n -> new String[] {newUid(), password});
                if (account == null || !account[1].equals(password)) {
                    return status(400, account == null ? "username missing" : "wrong password");
                }
                // method: what the login page tells the SDK (LoginClass.analytics, JZCore's login dialog)
                return ok(json("uid", account[0], "token", issueToken(account[0]), "username", name,
                        "method", isNew ? "reg" : "login"));
            }
            case "auth/quickLogin": {
                String token = p.getOrDefault("access_token", "");
                if (uid.isEmpty() || !uid.equals(tokenUids.get(token))) {
                    return status(300, "login expired");
                }
                return ok(json("uid", uid, "access_token", token, "is_auto_login", true));
            }
            case "auth/ar": {
                String code = stringField(p.getOrDefault("params", ""), "code");
                if (code.isEmpty()) {
                    return status(400, "code missing");
                }
                String[] account = accounts.computeIfAbsent("wx_" + code, n -> new String[] {newUid(), ""});
                return ok(json("uid", account[0], "token", issueToken(account[0]), "username", "wx_" + code));
            }
            case "auth/binding":
                return status(200, "绑定成功");
            case "pay/order": {
                if (integer(p.get("money")) <= 0) {
                    return status(400, "money must be a positive integer");
                }
                String orderNo = "JZ" + System.currentTimeMillis() + (orders.size() + 1);
                Map<String, String> order = new LinkedHashMap<>(p);
                order.put("tn", "TN" + hex());
                orders.put(orderNo, order);
                return ok(json("mhtOrderNo", orderNo, "tn", order.get("tn")));
            }
            case "user/rd":
            case "user/xt":
            case "log/report":
                return status(200, "success");
            case "sdk/personal/qyu":
                return uid.isEmpty() ? status(400, "uid missing") : status(200, "qy_" + uid);
            case "analytics":
                return ok(json("interface_id", integer(p.get("interface_id")), "onoff", flag("analytics.onoff", "true"),
                        "rules", new Raw(json("is_submit", flag("analytics.is_submit", "true")))));
            case "sdk/popups": {
                String content = get("popup.content", "");
                return json("status", 200, "message", "success", "data", new Raw(json(
                        "is_show", flag("popup.is_show", "false"), "times", get("popup.times", "0"),
                        "size_x", get("popup.size_x", "35"), "size_y", get("popup.size_y", "85"),
                        "url", get("popup.url", ""), "content", content.isEmpty() ? null : content,
                        "cancelable", flag("popup.cancelable", "true"))));
            }
            case "sdk/reddot":
                return json("statusCode", 200, "message", "success", "hide_day", get("reddot.hide_day", "86400"),
                        "is_show_red", integer(get("reddot.is_show_red", "1")),
                        "menus", new Raw(get("reddot.menus", "[]")));
            default:
                return null;
        }
    }

    /** One device per androidid (else imei, else oaid); a deviceno it issued names its device. */
    private static String init(Map<String, String> p) {
        String gkey = get("game.key", "");
        if (!gkey.isEmpty() && !gkey.equals(p.get("gkey"))) {
            return status(400, "wrong gkey");
        }
        String key = "";
        for (String name : new String[] {"androidid", "imei", "oaid"}) {
            if (key.isEmpty() && !p.getOrDefault(name, "").isEmpty()) {
                key = name + ":" + p.get(name);
            }
        }
        String[] device = devicesByNo.get(p.getOrDefault("deviceno", ""));
        if (device == null && !key.isEmpty()) {
            device = devicesByKey.get(key);
        }
        if (device == null) {
            device = new String[] {String.valueOf(100001 + devicesByNo.size()), "DN" + hex()};
            devicesByNo.put(device[1], device);
        }
        if (!key.isEmpty()) {
            devicesByKey.putIfAbsent(key, device);
        }
        String gparams = Base64.getEncoder().encodeToString(json("appId", get("wx.appId", ""),
                "appSecret", get("wx.appSecret", "")).getBytes(StandardCharsets.UTF_8));
        boolean devices = flag("devices", "true");
        String data = json("deviceid", devices ? device[0] : null, "deviceno", devices ? device[1] : null,
                "gtype", get("gtype", "nvandroid"), "gparams", gparams, "template_id", integer(get("template_id", "0")), "url", BASE + "sdk/reddot",
                "popups_template_id", get("popups_template_id", "0"),
                "tip_status", get("tip_status", "111111").replaceAll("[^01]", ""),
                "tips", get("tips", "0"), "tip_page", get("tip_page", "sdk/tips"),
                "ischeck", integer(get("ischeck", "0")), "addict_onoff", integer(get("addict_onoff", "0")));
        String fpages = get("fpages", "");
        return json("statusCode", 200, "message", "success", "data", new Raw(data),
                "fpages", fpages.isEmpty() ? null : new Raw(fpages));
    }

    private static String newUid() {
        return String.valueOf(10001 + accounts.size());
    }

    private static String issueToken(String uid) {
        String token = "tk" + hex() + hex();
        tokenUids.put(token, uid);
        return token;
    }

    /** 16 hex digits. Ids start with letters: the SDK's bridges re-read them as bare JSON words. */
    private static String hex() {
        return String.format("%016x", RANDOM.nextLong());
    }

    private static long integer(String text) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String get(String key, String fallback) {
        return settings.getProperty(key, fallback).trim().replace("{base}", BASE);
    }

    private static boolean flag(String key, String fallback) {
        return Boolean.parseBoolean(get(key, fallback));
    }

    /** The string (or bare) value of key in a flat JSON object's text; "" when there is none. */
    private static String stringField(String jsonText, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))")
                .matcher(jsonText);
        if (!m.find()) {
            return "";
        } else if (m.group(2) != null) {
            return "null".equals(m.group(2)) ? "" : m.group(2);
        }
        return Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1)).replaceAll(e -> Matcher.quoteReplacement(
                e.group(1).length() > 1 ? String.valueOf((char) Integer.parseInt(e.group(1).substring(1), 16))
                : "ntrbf".contains(e.group(1)) ? String.valueOf("\n\t\r\b\f".charAt("ntrbf".indexOf(e.group(1))))
                : e.group(1)));
    }

    private static String status(int code, String message) {
        return json("statusCode", code, "message", message);
    }

    private static String ok(String data) {
        return json("statusCode", 200, "message", "success", "data", new Raw(data));
    }

    /** JSON text put into an answer as it is. */
    private static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    /** A JSON object of key, value pairs (String, Number, Boolean or Raw); null values are left out. */
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                sb.append(sb.length() > 1 ? "," : "").append(quote((String) kv[i])).append(':');
                sb.append(v instanceof Raw ? ((Raw) v).text
                        : v instanceof Number || v instanceof Boolean ? v.toString() : quote(v.toString()));
            }
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
