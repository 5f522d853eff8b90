// Stand-in for the app's cloud service: accounts, SMS codes, sessions and sync kept in memory, served over HTTP on loopback.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torretix.main.util.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Answers the app's form POSTs (application/x-www-form-urlencoded) with JSON, on the paths of
 * com.torretix.main.util.Config. Accounts are keyed by countrycode + phone number. Failures carry
 * the result codes that IRemoteConstant.getErrorCodeMsg explains:
 * 10002 no such user, 10005 SMS code wrong or expired, 10006 wrong password, 10007 user exists,
 * 10011 missing parameter or bad JSON, 10012 no valid session cookie, 10018 new password equals the old one,
 * 10022 the gateway belongs to another account.
 */
public final class CloudStandIn {

    static final int OK = 0;
    private static final int NO_USER = 10002;
    private static final int BAD_CODE = 10005;
    private static final int WRONG_PASSWORD = 10006;
    private static final int USER_EXISTS = 10007;
    static final int BAD_REQUEST = 10011;
    private static final int NO_SESSION = 10012;
    private static final int SAME_PASSWORD = 10018;
    private static final int GATEWAY_OWNED = 10022;

    private static final String COOKIE = "Usertoken";
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** The last SMS code handed out per account key. */
    private final Map<String, SmsCode> codes = new HashMap<String, SmsCode>();
    /** Session token -> account key. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    static final class Account {
        String countrycode;
        String phone;
        String name;
        String password;
        int timezone;
        int armstatus;
        String network;
        String ssid;
        JsonArray remote = new JsonArray();
        JsonArray scene = new JsonArray();
        JsonArray rooms = new JsonArray();
        /** iremotesip[] rows of the gateways bound to the account, by deviceid (none until a gateway binds). */
        final Map<String, JsonObject> gateways = new LinkedHashMap<String, JsonObject>();
        /** The states the gateways reported for their devices, by "deviceid/nuid" (0 = idle/closed). */
        final Map<String, Integer> deviceStatus = new HashMap<String, Integer>();
        /** The remote passwords (EncryptPassword bytes) set on its gateways, by deviceid. */
        final Map<String, byte[]> remotePasswords = new HashMap<String, byte[]>();
        Date updated = new Date();
    }

    private static final class SmsCode {
        final String value;
        final String purpose;
        final long issued = System.currentTimeMillis();

        SmsCode(String value, String purpose) {
            this.value = value;
            this.purpose = purpose;
        }
    }

    /** The latest app version that syncs announce (setAppVersion). */
    private final JsonObject appversion = new JsonObject();

    /** The groups of session calls kept in their own files (CloudPart); each answers its own paths. */
    private final List<CloudPart> parts = new ArrayList<CloudPart>();

    private final NotificationPart notifications = new NotificationPart();

    private CloudStandIn(HttpServer server) {
        this.server = server;
        parts.add(new ArmPart());
        setAppVersion("1.0", 1, "", "");
        parts.add(notifications);
        parts.add(new SharePart(this));
        parts.add(new CodeLibraryPart());
        parts.add(new ForwardPart());
        parts.add(new DevicePart());
    }

    /** Starts the service on 127.0.0.1 at the given port (0 = a free one). */
    public static CloudStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final CloudStandIn cloud = new CloudStandIn(server);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                cloud.serve(exchange);
            }
        });
        server.start();
        return cloud;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last SMS code handed out for this account, or null. */
    public synchronized String smsCode(String countrycode, String phone) {
        SmsCode code = codes.get(key(countrycode, phone));
        return code == null ? null : code.value;
    }

    /** Forgets every session of this account, as the cloud does when a session expires: its Usertoken then gets 10012. */
    public synchronized void expireSessions(String countrycode, String phone) {
        sessions.values().removeIf(key(countrycode, phone)::equals);
    }

    /** The account's last network report, "network ssid", or null. */
    public synchronized String reportedNetwork(String countrycode, String phone) {
        Account account = accounts.get(key(countrycode, phone));
        return account == null || account.network == null ? null : account.network + " " + account.ssid;
    }

    /**
     * Binds a gateway to an account, as the gateway does when it is set up (set owner), and returns
     * 0, or 10022 when another account owns it, or 10002 when there is no such account. The next
     * sync lists it (online, reached on the local network) in iremotesip.
     */
    public synchronized int bindGateway(String countrycode, String phone, String uuid, String ip, String ssid, String mac) {
        Account account = accounts.get(key(countrycode, phone));
        if (account == null) {
            return NO_USER;
        }
        for (Account other : accounts.values()) {
            if (other != account && other.gateways.containsKey(uuid)) {
                return GATEWAY_OWNED;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("deviceid", uuid);
        row.addProperty("ip", ip);
        row.addProperty("ssid", ssid);
        row.addProperty("mac", mac);
        row.addProperty("status", 1);
        row.addProperty("network", 0);
        row.addProperty("iversion", 10); // its firmware version (timers need more than 9)
        if (account.gateways.put(uuid, row) == null) {
            // its remote row, unnamed and without devices, until the app uploads its own
            JsonObject zone = new JsonObject();
            zone.addProperty("zoneid", "");
            zone.addProperty("zonetext", "");
            JsonObject remote = new JsonObject();
            remote.addProperty("deviceid", uuid);
            remote.addProperty("phonenumber", phone);
            remote.addProperty("countrycode", countrycode);
            remote.addProperty("name", "");
            remote.add("timezone", zone);
            remote.add("appliancelist", new JsonArray());
            account.remote.add(remote);
        }
        return OK;
    }

    /** Sets the latest app version that syncs announce: its name, its version code, what is new, and where to download it. */
    public synchronized void setAppVersion(String latestversion, int latestiversion, String description, String downloadurl) {
        appversion.addProperty("latestversion", latestversion);
        appversion.addProperty("latestiversion", latestiversion);
        appversion.addProperty("description", description);
        appversion.addProperty("downloadurl", downloadurl);
    }

    /** Marks a bound gateway online (1) or offline (0), as its connection to the cloud comes or goes; syncs answer it so. */
    public synchronized void setGatewayStatus(String uuid, int status) {
        for (Account account : accounts.values()) {
            if (account.gateways.containsKey(uuid)) {
                account.gateways.get(uuid).addProperty("status", status);
            }
        }
    }

    /** Records the state a gateway reports for one of its devices (e.g. 1 for a door sensor that opened). */
    public synchronized void reportDeviceStatus(String countrycode, String phone, String deviceid, int nuid, int status) {
        accounts.get(key(countrycode, phone)).deviceStatus.put(deviceid + "/" + nuid, status);
    }

    /**
     * Records a notification in the account's log, as the cloud does when one of its devices
     * reports (X2_URL_QUERY_NOTIFY then lists it); returns its id, or -1 when there is no such account.
     */
    public synchronized int report(String countrycode, String phone, String deviceid, int nuid, String majortype,
                                   String devicetype, String name, String message, Date time) {
        Account account = accounts.get(key(countrycode, phone));
        return account == null ? -1 : notifications.record(account, deviceid, nuid, majortype, devicetype, name, message, time);
    }

    /** The account of this country code and phone number, or null. */
    Account account(String countrycode, String phone) {
        return accounts.get(key(countrycode, phone));
    }

    /** The gateway's remote password was set (its EncryptPassword bytes): commands relayed to it must carry it. */
    public synchronized void remotePassword(String uuid, byte[] encrypted) {
        for (Account account : accounts.values()) {
            if (account.gateways.containsKey(uuid)) {
                account.remotePasswords.put(uuid, encrypted);
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            // A page (a GET) takes its parameters from the query.
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                form.putAll(readForm(new ByteArrayInputStream(query.getBytes(StandardCharsets.UTF_8))));
            }
            JsonObject reply;
            synchronized (this) {
                reply = answer(exchange, exchange.getRequestURI().getPath(), form);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // A part answers a web page as {"html": text}.
            boolean page = reply.has("html");
            byte[] body = (page ? reply.get("html").getAsString() : reply.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /** Paths are read from Config on each request: Config must not load before the app has set its server address. */
    private JsonObject answer(HttpExchange exchange, String path, Map<String, String> f) throws IOException {
        if (path.equals(path(Config.X2_URL_GET_MESSAGECODE))) {
            return handOutCode(f, "register");
        } else if (path.equals(path(Config.X2_URL_RESET_RANDCODE))) {
            return handOutCode(f, "reset");
        } else if (path.equals(path(Config.X2_URL_PHONE_REGISTER))) {
            return register(f);
        } else if (path.equals(path(Config.X2_URL_RESET_PWD))) {
            return resetPassword(f);
        } else if (path.equals(path(Config.X2_URL_PHONE_LOGIN_IN))) {
            return login(exchange, f);
        }
        CloudPart part = null;
        for (CloudPart p : parts) {
            if (p.serves(path)) {
                part = p;
            }
        }
        boolean needsSession = part != null
                || path.equals(path(Config.X2_URL_PHONE_UPDATEPWD))
                || path.equals(path(Config.X2_URL_SYNCHRONIZE2))
                || path.equals(path(Config.X2_URL_REPORTNETWORK));
        if (!needsSession) {
            return null;
        }
        Account account = sessionAccount(exchange);
        if (account == null) {
            return result(NO_SESSION);
        } else if (part != null) {
            return part.answer(account, path, f);
        } else if (path.equals(path(Config.X2_URL_PHONE_UPDATEPWD))) {
            return updatePassword(account, f);
        } else if (path.equals(path(Config.X2_URL_SYNCHRONIZE2))) {
            return sync(account, f);
        } else {
            return reportNetwork(account, f);
        }
    }

    private JsonObject handOutCode(Map<String, String> f, String purpose) {
        String cc = f.get("countrycode");
        String phone = f.get("phonenumber");
        if (empty(cc) || empty(phone)) {
            return result(BAD_REQUEST);
        }
        boolean exists = accounts.containsKey(key(cc, phone));
        if ("register".equals(purpose) && exists) {
            return result(USER_EXISTS);
        }
        if ("reset".equals(purpose) && !exists) {
            return result(NO_USER);
        }
        String value = String.format("%06d", random.nextInt(1000000));
        codes.put(key(cc, phone), new SmsCode(value, purpose));
        System.out.println("cloud stand-in: SMS to +" + cc + " " + phone + ": code " + value);
        return result(OK);
    }

    /** Checks and, when it matches, uses up the account's last code. */
    private boolean takeCode(String key, String purpose, String given) {
        SmsCode code = codes.get(key);
        if (code == null || !code.purpose.equals(purpose) || !code.value.equals(given)
                || System.currentTimeMillis() - code.issued > CODE_LIFETIME_MS) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private JsonObject register(Map<String, String> f) {
        String cc = f.get("countrycode");
        String phone = f.get("phonenumber");
        String password = f.get("password");
        if (empty(cc) || empty(phone) || empty(password) || empty(f.get("randcode"))) {
            return result(BAD_REQUEST);
        }
        if (accounts.containsKey(key(cc, phone))) {
            return result(USER_EXISTS);
        }
        if (!takeCode(key(cc, phone), "register", f.get("randcode"))) {
            return result(BAD_CODE);
        }
        Account account = new Account();
        account.countrycode = cc;
        account.phone = phone;
        account.name = empty(f.get("name")) ? phone : f.get("name");
        account.password = password;
        account.timezone = TimeZone.getDefault().getRawOffset() / 3600000;
        accounts.put(key(cc, phone), account);
        return result(OK);
    }

    private JsonObject resetPassword(Map<String, String> f) {
        String cc = f.get("countrycode");
        String phone = f.get("phonenumber");
        if (empty(cc) || empty(phone) || empty(f.get("password")) || empty(f.get("randcode"))) {
            return result(BAD_REQUEST);
        }
        Account account = accounts.get(key(cc, phone));
        if (account == null) {
            return result(NO_USER);
        }
        if (!takeCode(key(cc, phone), "reset", f.get("randcode"))) {
            return result(BAD_CODE);
        }
        account.password = f.get("password");
        return result(OK);
    }

    private JsonObject login(HttpExchange exchange, Map<String, String> f) {
        String cc = f.get("countrycode");
        String phone = f.get("phonenumber");
        if (empty(cc) || empty(phone) || empty(f.get("password"))) {
            return result(BAD_REQUEST);
        }
        Account account = accounts.get(key(cc, phone));
        if (account == null) {
            return result(NO_USER);
        }
        if (!account.password.equals(f.get("password"))) {
            return result(WRONG_PASSWORD);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, key(cc, phone));
        exchange.getResponseHeaders().set("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        JsonObject reply = result(OK);
        reply.addProperty("alias", "u" + cc + phone);
        reply.addProperty("phonenumber", phone);
        reply.addProperty("smsnumber", 0);
        reply.addProperty("callnumber", 0);
        reply.addProperty("armstatus", account.armstatus);
        reply.addProperty("timezone", account.timezone);
        return reply;
    }

    private JsonObject updatePassword(Account account, Map<String, String> f) {
        String old = f.get("password");
        String fresh = f.get("newpassword");
        if (empty(old) || empty(fresh)) {
            return result(BAD_REQUEST);
        }
        if (!account.password.equals(old)) {
            return result(WRONG_PASSWORD);
        }
        if (old.equals(fresh)) {
            return result(SAME_PASSWORD);
        }
        account.password = fresh;
        return result(OK);
    }

    private JsonObject reportNetwork(Account account, Map<String, String> f) {
        if (empty(f.get("network"))) {
            return result(BAD_REQUEST);
        }
        account.network = f.get("network");
        account.ssid = f.get("ssid");
        return result(OK);
    }

    private JsonObject sync(Account account, Map<String, String> f) {
        if ("1".equals(f.get("loadRemote"))) {
            try {
                JsonArray remote = JsonParser.parseString(f.get("myremote")).getAsJsonArray();
                JsonArray scene = JsonParser.parseString(f.get("myscene")).getAsJsonArray();
                JsonArray rooms = JsonParser.parseString(f.get("myrooms")).getAsJsonArray();
                account.remote = remote;
                account.scene = scene;
                account.rooms = rooms;
                account.updated = new Date();
            } catch (RuntimeException e) {
                return result(BAD_REQUEST);
            }
        }
        // Only gateways bound to the account are answered, each with its iremotesip row.
        JsonArray remote = new JsonArray();
        for (JsonElement e : account.remote) {
            JsonElement id = e.isJsonObject() ? e.getAsJsonObject().get("deviceid") : null;
            if (id != null && account.gateways.containsKey(id.getAsString())) {
                remote.add(e);
            }
        }
        JsonArray iremotesip = new JsonArray();
        for (JsonObject row : account.gateways.values()) {
            iremotesip.add(row);
        }
        JsonObject reply = result(OK);
        reply.add("remote", remote);
        reply.add("iremotesip", iremotesip);
        reply.add("scene", account.scene);
        reply.add("rooms", account.rooms);
        reply.add("shares", new JsonArray());
        reply.add("appliancestatus", new JsonArray());
        reply.add("notreadyappliance", new JsonArray());
        reply.add("appversion", appversion.deepCopy());
        for (CloudPart p : parts) {
            p.addToSync(account, reply);
        }
        reply.addProperty("lastsyntime", time(new Date()));
        reply.addProperty("serverlastupdatetime", time(account.updated));
        return reply;
    }

    private Account sessionAccount(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) {
                    String key = sessions.get(unquote(pair[1]));
                    if (key != null) {
                        return accounts.get(key);
                    }
                }
            }
        }
        return null;
    }

    private static String unquote(String value) {
        return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    static JsonObject result(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        return reply;
    }

    static String path(String url) throws IOException {
        return new URL(url).getPath();
    }

    private static String key(String countrycode, String phone) {
        return countrycode + " " + phone;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
