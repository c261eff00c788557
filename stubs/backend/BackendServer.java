// Stands in for the SDK's backend server (the login and charge hosts of ServerUrls): it speaks the
// SDK's own protocol (HttpSender.postEncrypted, the JSON of LoginRequestBuilder and JsonParser) on
// 127.0.0.1 and keeps accounts, verify codes and bindings in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST {@code /a?...&r=<id>} carries gzip(AES(json)) both ways (AesCipher's key, no Content-Encoding
 * header). GET {@code /ad.png} serves a generated PNG, {@code /pay} the web pay page, any other
 * path a plain page (terms, service); each GET is recorded as {@code r} 0 with its {@code path}.
 * Settings are system properties {@code sdk.server.<key>}:
 * {@code port}, the GameLoginResp values {@code a b c g m v az}, the blocks {@code k ae l ar au aq}
 * (value = their {@code a}, {@code <key>.b} = their {@code b}; for {@code aq}, the splash ad, a value
 * without "http" is a path on this server, e.g. {@code ad.png}), {@code service} (UserLoginCommon
 * URL), {@code pays} (payment ids), {@code pay<id>} (payment names), {@code rebate<id>},
 * {@code payhelp} and {@code payinline} (the pay list's ribbons, help text and inline flag) and {@code closed} (a
 * maintenance notice: while set, GAME_LOGIN and charge orders answer it as a failure).
 */
public class BackendServer {

    private static final String SERVICE_MAIL = "service@sdk.test";
    private static final SecureRandom random = new SecureRandom();
    /** The key of the login answers' signs, this server's own. */
    private static final byte[] SECRET = new byte[32];
    private static HttpServer server;
    private static Map<String, Account> accounts, providers, thirdBinds;
    private static Map<String, String> codes;
    private static Map<String, Integer> trades;
    private static List<Object[]> requests;
    private static int lastId;
    /** The port this copy of the class serves on (see start). */
    private static int lastPort;
    private static long lastTrade = System.currentTimeMillis();

    static {
        random.nextBytes(SECRET);
    }

    /**
     * Starts the server with empty state and points {@code sdk.server} (read by ServerUrls) at it.
     * Port 0 takes {@code sdk.server.port} (set by every start, so a later start in the same JVM
     * reuses the port ServerUrls already holds), else a free port. Each Robolectric sandbox (test
     * runner configuration) loads its own copy of this class and of ServerUrls: a copy keeps its own
     * port, and the first start of a copy takes a free port when another copy's server holds that
     * one. Returns the base URL.
     */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            accounts = new HashMap<>();
            providers = new HashMap<>();
            thirdBinds = new HashMap<>();
            codes = new HashMap<>();
            trades = new HashMap<>();
            requests = new ArrayList<>();
            int want = port != 0 ? port : lastPort != 0 ? lastPort : Integer.getInteger("sdk.server.port", 0);
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", want), 0);
            } catch (java.net.BindException e) {
                if (port != 0 || lastPort != 0) {
                    throw e;
                }
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            }
            lastPort = server.getAddress().getPort();
            server.createContext("/", BackendServer::handle);
            server.start();
            System.setProperty("sdk.server.port", "" + server.getAddress().getPort());
            System.setProperty("sdk.server", base());
        }
        return base();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The last verify code issued for a phone (SMS cannot be sent), or null. */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The bodies of the requests received with this {@code r}, oldest first. */
    public static synchronized List<JSONObject> requests(int r) {
        List<JSONObject> list = new ArrayList<>();
        for (Object[] pair : requests) {
            if ((Integer) pair[0] == r) {
                list.add((JSONObject) pair[1]);
            }
        }
        return list;
    }

    /** Opens an account as an earlier registration would have (phone and e-mail bound, or ""). */
    public static synchronized void account(String name, String password, String phone, String email) {
        Account acc = new Account(name, password);
        acc.phone = phone;
        acc.email = email;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("SDK backend stand-in at " + start(0));
    }

    private static String conf(String key, String def) {
        return System.getProperty("sdk.server." + key, def);
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        String type = "application/octet-stream";
        byte[] out;
        int status = 200;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                requests.add(new Object[]{0, new JSONObject().put("path", path)});
            }
            if ("POST".equals(ex.getRequestMethod())) {
                int r = Integer.parseInt(query.replaceAll("(^|.*&)r=(\\d+).*", "$2"));
                JSONObject q = new JSONObject(new String(aes(Cipher.DECRYPT_MODE,
                        new GZIPInputStream(ex.getRequestBody()).readAllBytes()), StandardCharsets.UTF_8));
                requests.add(new Object[]{r, q});
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (OutputStream gz = new GZIPOutputStream(bytes)) {
                    gz.write(aes(Cipher.ENCRYPT_MODE, answer(r, q).toString().getBytes(StandardCharsets.UTF_8)));
                }
                out = bytes.toByteArray();
            } else if (path.endsWith(".png")) {
                type = "image/png";
                out = png(32, 32);
            } else {
                type = "text/html; charset=utf-8";
                String html = "<html><body><h3>" + path.substring(1) + (query == null ? "" : " " + query) + "</h3>";
                if (path.equals("/pay")) {
                    for (String code : new String[]{"SUCCESS", "FAILED", "OPERAT_CANCEL"}) {
                        html += "<button onclick=\"JsAndroid.callback('" + code + "','" + code + "')\">" + code + "</button>";
                    }
                }
                out = (html + "</body></html>").getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static JSONObject answer(int r, JSONObject q) throws JSONException {
        JSONObject session = q.optJSONObject("Session");
        switch (r) {
            case 1: {
                if (!conf("closed", "").isEmpty()) {
                    return result(1, conf("closed", ""));
                }
                JSONObject resp = new JSONObject()
                        .put("a", conf("a", "SDK customer service"))
                        .put("b", conf("b", SERVICE_MAIL))
                        .put("c", conf("c", "+1-555-0100"))
                        .put("g", conf("g", base() + "terms"))
                        .put("m", conf("m", ""))
                        .put("v", Integer.parseInt(conf("v", "1")))
                        .put("az", Integer.parseInt(conf("az", "0")));
                for (String key : new String[]{"k", "ae", "l", "ar", "au", "aq"}) {
                    if (!conf(key, "").isEmpty()) {
                        resp.put(key, new JSONObject().put("a", url(key, conf(key, ""))).put("b", url(key, conf(key + ".b", ""))));
                    }
                }
                return result(0, "").put("GameLoginResp", resp);
            }
            case 3: {
                JSONObject u = q.getJSONObject("UserLogin");
                int loginType = u.optInt("c");
                String id = u.optString("a");
                Account acc;
                boolean created = false;
                if (loginType == 1) {
                    acc = find(id);
                    if (acc == null) {
                        return result(1, "Account " + id + " does not exist");
                    }
                    if (!acc.password.equals(u.optString("b"))) {
                        return result(2, "Wrong password");
                    }
                } else if (loginType == 4 || loginType == 5 || loginType == 6 || loginType == 9
                        || loginType == 10 || loginType == 13) {
                    if (id.isEmpty()) {
                        return result(1, "No provider id");
                    }
                    // 4 and 10 are both Facebook (10 when a second id comes along).
                    String key = (loginType == 10 ? 4 : loginType) + ":" + id;
                    acc = providers.get(key);
                    if (acc == null) {
                        created = true;
                        acc = new Account(null, hex(8));
                        providers.put(key, acc);
                    }
                } else {
                    return result(1, "Unsupported login type " + loginType);
                }
                JSONObject resp = loggedIn(acc);
                long now = System.currentTimeMillis();
                return resp.put("UserLoginResp", new JSONObject().put("a", "").put("b", now)
                        .put("c", sign(acc.token, now)).put("d", created ? 1 : 0).put("g", new JSONObject()
                                .put("a", acc.phone.isEmpty() ? 0 : 1).put("b", acc.email.isEmpty() ? 0 : 1)));
            }
            case 4: {
                JSONObject reg = q.getJSONObject("UserReg");
                String email = reg.optString("c");
                if (reg.optString("a").isEmpty() || reg.optString("b").isEmpty()) {
                    return result(1, "Account and password are required");
                }
                if (find(reg.optString("a")) != null) {
                    return result(1, "Account " + reg.optString("a") + " already exists");
                }
                if (!email.isEmpty() && find(a -> a.email.equals(email)) != null) {
                    return result(435, "E-mail " + email + " is used by another account");
                }
                Account acc = new Account(reg.optString("a"), reg.optString("b"));
                acc.email = email;
                JSONObject resp = loggedIn(acc);
                long now = System.currentTimeMillis();
                return resp.put("UserRegResp", new JSONObject().put("a", "" + acc.id)
                        .put("b", now).put("c", sign(acc.token, now)));
            }
            case 5: {
                Account acc = new Account(null, hex(4));
                JSONObject resp = loggedIn(acc);
                long now = System.currentTimeMillis();
                return resp.put("OneKeyGameResp", new JSONObject().put("a", acc.name).put("b", acc.password)
                        .put("c", "").put("d", now).put("e", sign(acc.token, now)));
            }
            case 6: {
                JSONObject v = q.getJSONObject("VerifyCode");
                String phone = v.optString("b");
                if (phone.isEmpty()) {
                    return result(1, "No phone number");
                }
                if (v.optInt("c") == 3 && find(a -> a.phone.equals(phone)) == null) {
                    return result(1, "Phone " + phone + " is not bound to any account");
                }
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                // The SMS reaches the player's phone (the start command's output).
                System.out.println("sms to " + phone + ": verify code " + codes.get(phone));
                return result(0, "Verify code sent to " + phone);
            }
            case 7: {
                JSONObject p = q.getJSONObject("UpdatePwd");
                String user = p.optString("a");
                Account acc;
                if (p.optInt("e") == 2) {
                    acc = find(a -> a.phone.equals(user));
                    if (acc == null) {
                        return result(1, "Phone " + user + " is not bound to any account");
                    }
                    if (!codeOk(user, p.optString("d"))) {
                        return result(2, "Wrong verify code");
                    }
                } else {
                    acc = find(user);
                    if (acc == null || !acc.password.equals(p.optString("b"))) {
                        return result(1, "Wrong account or old password");
                    }
                }
                acc.password = p.optString("c");
                return result(0, "Password changed").put("Session", acc.session());
            }
            case 8: {
                JSONObject b = q.getJSONObject("BindInfo");
                String value = b.optString("b");
                int mode = b.optInt("d");
                if (mode == 5) {
                    Account acc = find(a -> a.email.equalsIgnoreCase(value));
                    return acc == null ? result(1, "E-mail " + value + " is not bound to any account")
                            : result(0, "Password mail sent to " + value);
                }
                Account acc = find(b.optString("a"));
                if (acc == null || mode != 2 && !acc.password.equals(b.optString("e"))) {
                    return result(1, "Wrong account or password");
                }
                if (mode == 1) {
                    if (!acc.phone.isEmpty() || find(a -> a.phone.equals(value)) != null) {
                        return result(435, "Phone already bound");
                    }
                    if (!codeOk(value, b.optString("c"))) {
                        return result(2, "Wrong verify code");
                    }
                    acc.phone = value;
                } else if (mode == 2) {
                    if (!acc.phone.equals(value)) {
                        return result(1, "Phone " + value + " is not bound to this account");
                    }
                    if (!codeOk(value, b.optString("c"))) {
                        return result(2, "Wrong verify code");
                    }
                    acc.phone = "";
                } else if (mode == 3) {
                    Account other = find(a -> a.email.equalsIgnoreCase(value));
                    if (other != null && other != acc) {
                        return result(435, "E-mail " + value + " is used by another account");
                    }
                    acc.email = value;
                } else {
                    return result(1, "Unsupported bind type " + mode);
                }
                return result(0, "").put("Session", acc.session());
            }
            case 12: {
                boolean known = known(session);
                return result(known ? 0 : 1, known ? "" : "Unknown user");
            }
            case 51: {
                // GET_PAYLIST, for a known user: the ids of setting pays ("" for none), each with its name
                // pay<id> and rebate ribbon rebate<id>; help text payhelp; payinline non-zero = MOL inline page.
                if (!known(session)) {
                    return result(1, "Unknown user");
                }
                JSONArray list = new JSONArray();
                for (String id : conf("pays", "51,61,105").split(",")) {
                    if (id.isEmpty()) {
                        continue;
                    }
                    String name = id.equals("51") ? "Google Play" : id.equals("61") ? "GameCash" : "Pay " + id;
                    list.put(new JSONObject().put("a", Integer.parseInt(id)).put("b", conf("pay" + id, name))
                            .put("c", "").put("d", 0).put("e", "").put("m", conf("rebate" + id, "")));
                }
                return result(0, "").put("ChargeStyleResp", new JSONObject().put("a", conf("payhelp", "")).put("b", list)
                        .put("e", Integer.parseInt(conf("payinline", "0"))));
            }
            case 52: {
                if (!conf("closed", "").isEmpty()) {
                    return result(1, conf("closed", ""));
                }
                JSONObject charge = q.optJSONObject("Charge");
                String product = charge != null && charge.has("c") ? charge.getString("c")
                        : q.getJSONObject("Pay").optString("j");
                String tradeNo = "T" + ++lastTrade;
                trades.put(tradeNo, q.getJSONObject("Pay").optInt("f"));
                return result(0, "").put("ChargeResp", new JSONObject().put("a", tradeNo)
                        .put("j", new JSONObject().put("a", tradeNo).put("b", product).put("c", tradeNo))
                        .put("l", product).put("u", base() + "pay?trade=" + tradeNo));
            }
            case 71: {
                // AD_SPLASH_PIC: shown / clicked, each "1" or "-1"; it carries no Session to count it for.
                JSONObject ad = q.optJSONObject("AdSplashPic");
                boolean ok = ad != null && ad.optString("a").matches("-?1") && ad.optString("b").matches("-?1");
                return result(ok ? 0 : 1, ok ? "" : "Bad AdSplashPic");
            }
            case 53: {
                // RETURN_CHARGERESULT: taken for an order this server issued, with that order's payment id.
                JSONObject res = q.optJSONObject("ChargeResult");
                Integer paymentId = res == null ? null : trades.get(res.optString("a"));
                boolean ok = paymentId != null && paymentId == res.optInt("b");
                return result(ok ? 0 : 1, ok ? "" : "Unknown order");
            }
            case 66: {
                // RECORD_USERROLE: a known user's role, in the request's Pay section.
                boolean known = known(session);
                if (!known || !q.has("Pay")) {
                    return result(1, known ? "No role" : "Unknown user");
                }
                return result(0, "");
            }
            case 80: {
                JSONObject t = q.getJSONObject("ThirdLoginBind");
                String key = t.optInt("a") + ":" + t.optString("b");
                int mode = t.optInt("f");
                JSONArray list = new JSONArray();
                if (mode == 1) {
                    Account bound = thirdBinds.get(key);
                    if (bound != null) {
                        list.put(new JSONObject().put("a", bound.name).put("b", bound.password).put("c", bound.token));
                    }
                    return result(0, "").put("ThirdLoginBindResp", new JSONObject().put("a", list).put("b", ""));
                }
                Account acc = find(t.optString("d"));
                if (acc == null) {
                    return result(1, "Unknown account");
                }
                if (mode == 2) {
                    if (!acc.password.equals(t.optString("g"))) {
                        return result(1, "Wrong password");
                    }
                    Account other = thirdBinds.get(key);
                    if (other != null && other != acc) {
                        return result(435, "Already bound to " + other.name);
                    }
                    thirdBinds.put(key, acc);
                } else if (mode == 3) {
                    thirdBinds.entrySet().removeIf(e -> e.getKey().startsWith(t.optInt("a") + ":") && e.getValue() == acc);
                } else {
                    return result(1, "Unsupported mode " + mode);
                }
                return result(0, mode == 2 ? "Bound" : "Unbound").put("Session", acc.session())
                        .put("ThirdLoginBindResp", new JSONObject().put("a", list).put("b", "" + acc.id));
            }
            default:
                return result(1, "Unsupported request r=" + r);
        }
    }

    /** The splash-ad block's URLs may be given as paths on this server. */
    private static String url(String key, String value) {
        return key.equals("aq") && !value.isEmpty() && !value.startsWith("http") ? base() + value : value;
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("Result", new JSONObject().put("a", code).put("b", message));
    }

    /** A successful login: a fresh token, the account's Session and UserLoginCommon. */
    private static JSONObject loggedIn(Account acc) throws JSONException {
        acc.token = hex(16);
        String mail = conf("b", SERVICE_MAIL);
        return result(0, "").put("Session", acc.session()).put("UserLoginCommon", new JSONObject()
                .put("b", conf("service", base() + "service"))
                .put("o", new JSONObject().put("a", mail).put("b", "Feedback from " + acc.name).put("c", "")
                        .put("d", "Please write to " + mail)));
    }

    /** The request's Session names an account of this server. */
    private static boolean known(JSONObject session) {
        return session != null && find(session.optString("a")) != null;
    }

    private static Account find(String name) {
        return name == null ? null : accounts.get(name.toLowerCase());
    }

    private static Account find(Predicate<Account> test) {
        for (Account acc : accounts.values()) {
            if (test.test(acc)) {
                return acc;
            }
        }
        return null;
    }

    /** A right code is used up; a wrong one leaves it for another try. */
    private static boolean codeOk(String phone, String code) {
        return code.equals(codes.get(phone)) && codes.remove(phone) != null;
    }

    private static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    /**
     * A login answer's sign, as a game server checks it: hex HMAC-SHA256 of "token#timestamp" (the
     * token the SDK hands on as userId) under this server's own secret.
     */
    public static String sign(String token, long timestamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal((token + "#" + timestamp).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.US_ASCII), "AES"));
        return cipher.doFinal(data);
    }

    /** An RGB gradient PNG, w x h. */
    private static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (OutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(new byte[]{(byte) (x * 255 / w), (byte) (y * 255 / h), (byte) 160});
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(w);
        ihdr.writeInt(h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static class Account {
        final int id = 10000 + ++lastId;
        final String name;
        String password;
        String phone = "";
        String email = "";
        String token = "";

        /** A null name gives a generated one; the account is registered under it. */
        Account(String name, String password) {
            this.name = name == null ? "user" + id : name;
            this.password = password;
            accounts.put(this.name.toLowerCase(), this);
        }

        JSONObject session() throws JSONException {
            return new JSONObject().put("a", name).put("b", "" + id).put("c", id).put("d", phone).put("e", 0)
                    .put("f", email).put("h", token);
        }
    }
}
