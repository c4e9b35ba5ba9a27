/* Stand-in for the app's servers (account, firmware check and files, review and campaigns, feedback, web pages); see the class comment. */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, which cannot be had here (test class path only): one JDK HTTP
 * server on 127.0.0.1 and a free port that answers by path whatever host the app addressed, from
 * the state it keeps in memory:
 * - account (POST sessions/, registrations/, users/forget_password, registrations/destroy_user):
 *   accounts with e-mail, password, nick name, user id, token and expiry; refusals as a 4xx body
 *   {http_code, err_code, error};
 * - firmware check (POST v1/upgrade/check) in the F2/F3 format and, when the body carries
 *   "transaction", the F1 format, against the newest firmware added for the device type; the
 *   files by GET with their size, HTTP Range support and (F1) their MD5;
 * - review and campaigns (POST v1/roav/review/...): a phone that has answered is not asked again,
 *   campaigns are offered for the device type the phone sends; one it has recorded is not pushed
 *   again, and one it has recorded as opened (is_goto) is listed as read;
 * - feedback (POST v1/feedback/report), kept;
 * - web pages (GET static/..., help/...) as plain HTML.
 * AppServer.start() starts it once per class loader and points the app's address setting
 * ("roav.server", read by com.nortetia.roav.utils.ServerAddress) at it.
 */
public final class AppServer {

    private static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;
    private static AppServer instance;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final String address;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Firmware> newest = new HashMap<>();
    private final Map<String, Firmware> files = new HashMap<>();
    private final Map<String, Boolean> reviews = new HashMap<>();
    private final List<Campaign> campaigns = new ArrayList<>();
    private final Map<String, Map<String, JsonObject>> campaignRecords = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private int lastUserId = 10000;

    /** Starts the server (once per class loader), sets "roav.server" and returns its address. */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new AppServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        System.setProperty("roav.server", instance.address);
        return instance.address;
    }

    public static synchronized AppServer get() {
        return instance;
    }

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        address = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Holds a firmware file for a device type; the newest version per type is offered. Returns
     * the address the file is served at.
     */
    public synchronized String addFirmware(String deviceType, String versionName, byte[] file) {
        boolean zip = file.length > 3 && file[0] == 'P' && file[1] == 'K' && file[2] == 3 && file[3] == 4;
        Firmware fw = new Firmware(versionName, deviceType.replace(' ', '_') + "_" + versionName + (zip ? ".zip" : ".bin"), file);
        try {
            fw.path = "/firmware/" + URLEncoder.encode(deviceType, "UTF-8").replace("+", "%20") + "/" + fw.name;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put("/firmware/" + deviceType + "/" + fw.name, fw);
        Firmware held = newest.get(deviceType);
        if (held == null || f1Code(versionName) > f1Code(held.version)) {
            newest.put(deviceType, fw);
        }
        return address + fw.path;
    }

    /** Holds a campaign that the review service offers to phones with that device type. */
    public synchronized void addCampaign(String deviceType, String name, String title, String description, String picUrl, String url, String urlEx) {
        campaigns.add(new Campaign(deviceType, name, title, description, picUrl, url, urlEx));
    }

    /** The feedback reports received, oldest first. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                JsonElement body = readJson(ex.getRequestBody());
                JsonElement reply;
                synchronized (this) {
                    reply = post(path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), ex.getRequestHeaders());
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/firmware/")) {
                Firmware fw;
                synchronized (this) {
                    fw = files.get(path);
                }
                if (fw == null) {
                    throw new Refusal(404, "not_found", "No such file: " + path);
                }
                sendFile(ex, fw.data);
            } else if (path.startsWith("/static/") || path.startsWith("/help/")) {
                sendPage(ex, path, ex.getRequestURI().getQuery());
            } else {
                throw new Refusal(404, "not_found", "No such page: " + path);
            }
        } catch (Refusal r) {
            JsonObject error = new JsonObject();
            error.addProperty("http_code", r.code);
            error.addProperty("err_code", r.errCode);
            error.addProperty("error", r.getMessage());
            send(ex, r.code, "application/json; charset=utf-8", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement post(String path, JsonObject body, Headers headers) {
        switch (path) {
            case "/sessions/":
            case "/registrations/":
            case "/users/forget_password":
            case "/registrations/destroy_user":
                return account(path, body, headers);
            case "/v1/upgrade/check":
                return body.has("transaction") ? checkF1(body) : checkFm(body);
            case "/v1/feedback/report":
                boolean empty = string(body, "content").trim().isEmpty();
                if (!empty) {
                    feedback.add(body);
                }
                return result(!empty, empty ? "content is empty" : "feedback received", string(body, "transaction"));
            default:
                if (path.startsWith("/v1/roav/review/")) {
                    return review(path.substring("/v1/roav/review/".length()), body, headers);
                }
                throw new Refusal(404, "not_found", "No such call: " + path);
        }
    }

    // ---- account ----

    private JsonElement account(String path, JsonObject body, Headers headers) {
        if (headers.getFirst("X-Application-Name") == null || headers.getFirst("X-Application-Key") == null) {
            throw new Refusal(403, "unknown_application", "The application is not known.");
        }
        String email = string(body, "email").trim().toLowerCase();
        Account account = accounts.get(email);
        JsonObject reply = new JsonObject();
        switch (path) {
            case "/sessions/":
                if (account == null) {
                    throw new Refusal(404, "email_not_found", "No account has this e-mail.");
                }
                if (!account.password.equals(string(body, "password"))) {
                    throw new Refusal(401, "wrong_password", "The password is wrong.");
                }
                reply.add("data", account.newSession());
                return reply;
            case "/registrations/":
                String password = string(body, "password");
                if (!email.contains("@") || password.isEmpty()) {
                    throw new Refusal(422, "invalid_params", "An e-mail and a password are needed.");
                }
                if (account != null) {
                    throw new Refusal(409, "email_taken", "This e-mail already has an account.");
                }
                String nick = string(body, "nick_name");
                account = new Account(email, password, nick.isEmpty() ? email.substring(0, email.indexOf('@')) : nick,
                        String.valueOf(++lastUserId));
                accounts.put(email, account);
                reply.add("data", account.newSession());
                return reply;
            case "/users/forget_password":
                if (account == null) {
                    throw new Refusal(404, "email_not_found", "No account has this e-mail.");
                }
                return reply;
            default: // destroy_user
                accounts.values().remove(signedIn(headers.getFirst("X-Application-Token")));
                return reply;
        }
    }

    private Account signedIn(String token) {
        if (token == null || token.isEmpty()) {
            throw new Refusal(401, "token_missing", "Please sign in first.");
        }
        for (Account account : accounts.values()) {
            if (token.equals(account.token)) {
                if (account.expiresAt < System.currentTimeMillis()) {
                    throw new Refusal(401, "token_expired", "The session has expired; please sign in again.");
                }
                return account;
            }
        }
        throw new Refusal(401, "token_invalid", "The session is not valid; please sign in again.");
    }

    // ---- firmware check ----

    /** F2/F3: app_version is the version name with each "." replaced by "0" (1.3.7 -> 10307). */
    private JsonElement checkFm(JsonObject body) {
        int sent = number(body, "app_version");
        Firmware fw = newest.get(string(body, "device_type"));
        boolean update = fw != null && fmCode(fw.version) > sent;
        JsonObject reply = new JsonObject();
        reply.addProperty("app_name", string(body, "app_name"));
        reply.addProperty("app_version", update ? fmCode(fw.version) : sent);
        reply.addProperty("app_version_name", update ? fw.version : string(body, "current_version_name"));
        reply.addProperty("upgrade_flag", update ? 1 : 0);
        reply.addProperty("introduction", update ? "Firmware " + fw.version + " for " + string(body, "device_type") : "");
        reply.add("full_package", update ? fw.fullPackage(address) : JsonNull.INSTANCE);
        return reply;
    }

    /** F1: app_version is major*1000000 + minor*1000 + patch (1.2.5 -> 1002005). */
    private JsonElement checkF1(JsonObject body) {
        int sent = number(body, "app_version");
        Firmware fw = newest.get(string(body, "device_type"));
        boolean update = fw != null && f1Code(fw.version) > sent;
        JsonObject reply = result(true, update ? "new firmware" : "up to date", string(body, "transaction"));
        reply.addProperty("app_name", string(body, "app_name"));
        reply.addProperty("app_version", update ? f1Code(fw.version) : sent);
        reply.addProperty("app_version_name", update ? fw.version : string(body, "current_version_name"));
        reply.addProperty("current_version", sent);
        reply.addProperty("current_version_name", string(body, "current_version_name"));
        reply.addProperty("device_type", string(body, "device_type"));
        reply.addProperty("force_upgrade", false);
        reply.addProperty("introduction", update ? "Firmware " + fw.version + " for " + string(body, "device_type") : "");
        reply.addProperty("upgrade_flag", update ? 1 : 0);
        reply.addProperty("upgrade_type", 0);
        reply.add("full_package", update ? fw.fullPackage(address) : JsonNull.INSTANCE);
        return reply;
    }

    private static int fmCode(String versionName) {
        return Integer.parseInt(versionName.replace(".", "0"));
    }

    private static int f1Code(String versionName) {
        int code = 0;
        for (String part : versionName.split("\\.")) {
            code = code * 1000 + Integer.parseInt(part);
        }
        return code;
    }

    // ---- review and campaigns ----

    private JsonElement review(String call, JsonObject body, Headers headers) {
        String phone = string(body, "statistics_client_id");
        if (phone.isEmpty() && headers.getFirst("openudid") != null) {
            phone = headers.getFirst("openudid");
        }
        Map<String, JsonObject> recorded = campaignRecords.computeIfAbsent(phone, k -> new LinkedHashMap<>());
        JsonObject reply = result(true, "success", null);
        switch (call) {
            case "app_push_check":
                reply.addProperty("is_pushable", !reviews.containsKey(phone));
                return reply;
            case "app_push_record":
                reviews.put(phone, body.has("like_or_not") && body.get("like_or_not").getAsBoolean());
                return reply;
            case "campaign_push_record":
                String name = string(body, "campaign_name", "name");
                if (name.isEmpty()) {
                    return result(false, "campaign name missing", null);
                }
                if (!opened(recorded.get(name))) {
                    recorded.put(name, body);
                }
                return reply;
            case "campaign_push_check_request":
            case "get_campaign_activity_list":
                boolean all = call.startsWith("get");
                List<JsonObject> list = new ArrayList<>();
                for (Campaign campaign : campaigns) {
                    JsonObject item = gson.toJsonTree(campaign).getAsJsonObject();
                    if (all) {
                        item.addProperty("is_read", String.valueOf(opened(recorded.get(campaign.campaign_name))));
                    }
                    if (campaign.deviceType.equals(string(body, "device_type"))
                            && (all || !recorded.containsKey(campaign.campaign_name))) {
                        list.add(item);
                    }
                }
                reply.add("list", gson.toJsonTree(list));
                return reply;
            default:
                throw new Refusal(404, "not_found", "No such call: " + call);
        }
    }

    /** Whether this campaign record says the user went to the campaign. */
    private static boolean opened(JsonObject record) {
        return record != null && record.has("is_goto") && record.get("is_goto").getAsBoolean();
    }

    // ---- files and pages ----

    private static void sendFile(HttpExchange ex, byte[] data) throws IOException {
        int from = 0;
        int to = data.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring(6).trim().split("-", -1);
            try {
                if (ends[0].isEmpty()) {
                    from = Math.max(0, data.length - Integer.parseInt(ends[1]));
                } else {
                    from = Integer.parseInt(ends[0]);
                    to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
                }
            } catch (NumberFormatException e) {
                throw new Refusal(400, "bad_range", "Bad range: " + range);
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                throw new Refusal(416, "bad_range", "Range not satisfiable: " + range);
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        send(ex, code, "application/octet-stream", part);
    }

    private static void sendPage(HttpExchange ex, String path, String query) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.html?$", "").replace('_', ' ');
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(name)).append("</title></head><body><h1>").append(escape(name)).append("</h1>")
                .append("<p>").append(escape(path)).append("</p>");
        if (query != null) {
            html.append("<ul>");
            for (String pair : query.split("&")) {
                html.append("<li>").append(escape(pair)).append("</li>");
            }
            html.append("</ul>");
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers ----

    /** A HEAD request gets the headers of the GET, with no body. */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonElement readJson(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Refusal(400, "bad_request", "The body is not JSON.");
        }
    }

    private static JsonObject result(boolean ok, String message, String transaction) {
        JsonObject reply = new JsonObject();
        reply.addProperty("res_code", ok ? 1 : 0);
        reply.addProperty("message", message);
        if (transaction != null && !transaction.isEmpty()) {
            reply.addProperty("transaction", transaction);
        }
        return reply;
    }

    /** The first of the keys that the body holds as a non-null value, as text; "" when none. */
    private static String string(JsonObject body, String... keys) {
        for (String key : keys) {
            JsonElement value = body.get(key);
            if (value != null && !value.isJsonNull()) {
                return value.getAsString();
            }
        }
        return "";
    }

    private static int number(JsonObject body, String key) {
        try {
            return body.get(key).getAsInt();
        } catch (RuntimeException e) {
            throw new Refusal(400, "bad_request", key + " must be a number.");
        }
    }

    private static final class Refusal extends RuntimeException {
        final int code;
        final String errCode;

        Refusal(int code, String errCode, String error) {
            super(error);
            this.code = code;
            this.errCode = errCode;
        }
    }

    private static final class Account {
        final String email;
        final String password;
        final String nickName;
        final String userId;
        String token;
        long expiresAt;

        Account(String email, String password, String nickName, String userId) {
            this.email = email;
            this.password = password;
            this.nickName = nickName;
            this.userId = userId;
        }

        /** Issues a new token; the one issued before stops working. */
        JsonObject newSession() {
            token = UUID.randomUUID().toString().replace("-", "");
            expiresAt = System.currentTimeMillis() + TOKEN_LIFE_MS;
            JsonObject data = new JsonObject();
            data.addProperty("email", email);
            data.addProperty("auth_token", token);
            data.addProperty("token_expires_at", Instant.ofEpochMilli(expiresAt).toString());
            data.addProperty("nick_name", nickName);
            data.addProperty("user_id", userId);
            return data;
        }
    }

    private static final class Firmware {
        final String version;
        final String name;
        final byte[] data;
        final String md5;
        String path;

        Firmware(String version, String name, byte[] data) {
            this.version = version;
            this.name = name;
            this.data = data;
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                    hex.append(String.format("%02x", b));
                }
                md5 = hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        JsonObject fullPackage(String address) {
            JsonObject pack = new JsonObject();
            pack.addProperty("file_md5", md5);
            pack.addProperty("file_name", name);
            pack.addProperty("file_path", address + path);
            pack.addProperty("file_size", data.length);
            return pack;
        }
    }

    /** Field names are the JSON keys of a campaign item; the device type is not sent. */
    private static final class Campaign {
        final transient String deviceType;
        final String campaign_name;
        final String title;
        final String description;
        final String pic_url;
        final String url;
        final String url_ex;

        Campaign(String deviceType, String name, String title, String description, String picUrl, String url, String urlEx) {
            this.deviceType = deviceType;
            campaign_name = name;
            this.title = title;
            this.description = description;
            pic_url = picUrl;
            this.url = url;
            url_ex = urlEx;
        }
    }
}
