/*
 * Stand-in for the SDK's backend server, not the real server. One origin on 127.0.0.1 serves every path the SDK
 * builds (combo login, config and strings, account and guest login, bind, captcha codes, device grant, orders and
 * purchase verify, price tiers, notices, agreements, push alias, reports, anti-addiction ping, QR tickets) and the
 * small web pages it opens. It answers from what it is sent and what it stored: accounts from accounts.json, looked
 * up by name (the password arrives RSA-encrypted and can't be read here), guests made per device, tokens, tickets,
 * codes "sent" to an email or phone (sentCode reads them back), orders. Data files beside it: config.json,
 * strings.json, pic.png.
 * Answers are {"retcode":0,"message":"OK","data":{...}}; refusals carry a non-zero retcode: -1 bad request,
 * -100 token invalid, -101 ticket invalid, -102 the device has made its most guests, -103 wrong captcha or code,
 * -104 unknown account, 121 unknown order, 122 over the account's pay limit.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer implements HttpHandler {
    static final int BAD = -1, TOKEN_INVALID = -100, TICKET_INVALID = -101, GUEST_FULL = -102, WRONG_CODE = -103,
            NO_ACCOUNT = -104, NO_ORDER = 121, PAY_LIMIT = 122;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<Integer, StandInServer> RUNNING = new HashMap<>();

    private final int port;
    private final String origin;
    private final HttpServer http;
    private final JsonObject config, strings;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>(); // by uid
    private final Map<String, String> tokens = new HashMap<>(); // account token -> uid
    private final Map<String, String> comboTokens = new HashMap<>(); // combo token -> open id
    private final Map<String, Long> comboIds = new HashMap<>();
    private final Map<String, JsonObject> tickets = new HashMap<>(); // ticket -> {kind, uid, ...}
    private final Map<String, String> codes = new HashMap<>(); // email or mobile -> code sent
    private final Map<String, List<String>> deviceGuests = new HashMap<>();
    private final Map<String, Boolean> guests = new HashMap<>(); // guest id -> bound
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, String> aliases = new HashMap<>(); // device token -> alias
    private final Map<String, JsonObject> agreements = new HashMap<>(); // uid -> last operation
    private final Set<String> seen = new HashSet<>(); // notices read, pictures consumed, by uid
    private final List<JsonElement> reports = new ArrayList<>();
    private final Random random = new Random();
    private long nextId = 1;

    private StandInServer(int port) {
        this.port = port;
        origin = "http://127.0.0.1:" + port + "/";
        config = JsonParser.parseString(new String(resource("config.json"), UTF_8).replace("{origin}", origin)).getAsJsonObject();
        strings = JsonParser.parseString(new String(resource("strings.json"), UTF_8)).getAsJsonObject();
        // Records start from accounts.json and live only in this object's maps, so anything made
        // or changed here is lost when the process ends, where a real backend keeps it in lasting
        // storage.
        for (JsonElement a : JsonParser.parseString(new String(resource("accounts.json"), UTF_8)).getAsJsonArray()) {
            accounts.put(s(a.getAsJsonObject(), "uid"), a.getAsJsonObject());
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this);
        http.start();
    }

    /**
     * The server running on port, started on the first call.
     */
    public static synchronized StandInServer start(int port) {
        return RUNNING.computeIfAbsent(port, StandInServer::new);
    }

    public void stop() {
        synchronized (StandInServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
    }

    /**
     * The last code "sent" to an email or mobile number and not used yet.
     */
    public synchronized String sentCode(String to) {
        return codes.get(to);
    }

    /**
     * A new QR login ticket, as the screen that shows the code would get it.
     */
    public synchronized String qrTicket() {
        return ticket("qr", null);
    }

    /**
     * The last answer operateAgreement got from the user uid, or null.
     */
    public synchronized JsonObject agreement(String uid) {
        return agreements.get(uid);
    }

    /**
     * The events uploaded to dataUpload and analysis/upload so far.
     */
    public synchronized List<JsonElement> reports() {
        return new ArrayList<>(reports);
    }

    /**
     * The alias set for a push device token, or null.
     */
    public synchronized String alias(String deviceToken) {
        return aliases.get(deviceToken);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "")
                    .replaceFirst("^.*?/(announcement/)", "$1");
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JsonObject p = new JsonObject();
            decode(p, ex.getRequestURI().getRawQuery());
            if (body.trim().startsWith("{")) {
                JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
            } else if (!body.trim().startsWith("[")) {
                decode(p, body);
            }
            synchronized (this) {
                out = answer(path, p, ex.getRequestHeaders(), body);
            }
        } catch (Refusal e) {
            out = fail(e.code, e.getMessage());
        } catch (RuntimeException e) {
            out = fail(BAD, "bad request: " + e);
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : out == null ? "not found".getBytes(UTF_8)
                : (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png"
                : out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Object answer(String path, JsonObject p, Headers h, String body) {
        JsonObject a, t, ag = config.getAsJsonObject("agreement"), aa = config.getAsJsonObject("anti_addiction");
        String open, uid = s(p, "uid");
        switch (path) {
            // client settings and strings
            case "combo/box/api/language": {
                String lang = s(p, "lang").toLowerCase();
                JsonElement table = strings.has(lang) ? strings.get(lang) : strings.get(lang.replaceFirst("-.*", ""));
                if (table == null) throw new Refusal(BAD, "language not supported: " + lang);
                return ok(table);
            }
            case "combo/box/api/config":
                return ok(obj("vals", config.get("client")));
            case "combo/granter/api/getConfig":
                return ok(config.get("combo"));
            case "mdk/shield/api/loadConfig":
                t = config.getAsJsonObject("init").deepCopy();
                t.addProperty("game_key", need(p, "game_key"));
                return ok(t);

            // combo login, anti-addiction and QR tickets
            case "combo/granter/login/v2/login": {
                JsonObject d = JsonParser.parseString(need(p, "data")).getAsJsonObject();
                boolean guest = flag(d, "guest");
                open = s(d, "uid");
                if (guest ? !guests.containsKey(open) : !open.equals(tokens.get(s(d, "token")))) {
                    throw new Refusal(TOKEN_INVALID, "login verify failed: unknown " + (guest ? "guest" : "token"));
                }
                String comboToken = newId();
                comboTokens.put(comboToken, open);
                comboIds.putIfAbsent(open, comboIds.size() + 1L);
                return ok(obj("combo_id", comboIds.get(open), "open_id", open, "combo_token", comboToken, "account_type",
                        guest ? 0 : 1, "heartbeat", guest && flag(aa, "guests"), "data", obj("guest", guest).toString()));
            }
            case "combo/granter/login/beforeVerify":
                a = accounts.get(combo(p));
                return ok(obj("is_heartbeat_required", a == null && flag(aa, "guests"),
                        "is_realname_required", a != null && flag(a, "realname_required"),
                        "is_guardian_required", a != null && flag(a, "guardian_required")));
            case "combo/granter/login/genAuthKey":
                combo(p);
                return ok(obj("authkey", newId(), "authkey_ver", 1, "sign_type", 2));
            case "combo/guard/api/ping":
                combo(p);
                return ok(obj("stop", false, "interval", aa.get("interval")));
            case "combo/guard/api/ping2": {
                boolean banned = accounts.get(combo(p)) == null && p.get("time").getAsLong() >= aa.get("limit").getAsLong();
                return ok(obj("interval", aa.get("interval"), "banned", banned,
                        "msg", obj("title", "Play time", "content", "Guest play time is used up for today")));
            }
            case "combo/panda/qrcode/scan":
                useTicket(s(p, "ticket"), "qr").addProperty("device", need(p, "device"));
                tickets.get(s(p, "ticket")).addProperty("kind", "qr_scanned");
                return ok(obj());
            case "combo/panda/qrcode/confirm":
                if (!s(useTicket(s(p, "ticket"), "qr_scanned"), "device").equals(s(p, "device"))) {
                    throw new Refusal(TICKET_INVALID, "the code was scanned on another device");
                }
                tickets.remove(s(p, "ticket"));
                return ok(obj());

            // prices and orders
            case "mdk/shopwindow/shopwindow/listPriceTier": {
                String cur = s(p, "currency");
                JsonArray tiers = tiers(cur);
                if (tiers.size() == 0) tiers = tiers(cur = s(config, "default_currency"));
                return ok(obj("suggest_currency", cur, "tiers", tiers));
            }
            case "combo/cashier/cashier/createOrder":
                open = comboTokens.get(s(p.getAsJsonObject("who"), "token"));
                if (open == null || !open.equals(s(p.getAsJsonObject("who"), "account"))) {
                    throw new Refusal(TOKEN_INVALID, "combo token invalid");
                }
                return ok(order(accounts.get(open), open, p.getAsJsonObject("order")));
            case "mdk/luckycat/luckycat/createOrder":
                a = account(s(p.getAsJsonObject("who"), "account"), s(p.getAsJsonObject("who"), "token"));
                return ok(order(a, s(a, "uid"), p.getAsJsonObject("order")));
            case "mdk/luckycat/luckycat/verify": {
                t = orders.get(first(p, "order_no"));
                String txid = first(p, "txid");
                // The txid is never checked with the store that made the purchase: the first txid
                // sent for an order is accepted and fixed to it, where a real verify confirms the
                // receipt with the store.
                if (t == null || !s(t, "owner").equals(s(p, "account_id"))
                        || !s(t, "txid").isEmpty() && !s(t, "txid").equals(txid)) {
                    throw new Refusal(NO_ORDER, "order not found");
                }
                t.addProperty("txid", txid);
                return ok(obj("txids", List.of(txid)));
            }
            case "mdk/luckycat/luckycat/firstPayment": {
                a = account(s(p.getAsJsonObject("who"), "account"), s(p.getAsJsonObject("who"), "token"));
                String txid = need(p, "txid");
                for (Map.Entry<String, JsonObject> o : orders.entrySet()) {
                    if (s(o.getValue(), "txid").equals(txid)) return ok(obj("txid", txid, "order_no", o.getKey()));
                }
                p.remove("who");
                String no = s(order(a, s(a, "uid"), p), "order_no");
                return ok(obj("txid", txid, "order_no", no));
            }

            // account SDK: login
            case "account/risky/api/check": {
                a = find("name", s(p, "username"));
                String id = ticket("risky", a);
                if (a == null || !flag(a, "risky")) return ok(obj("id", id, "action", "ACTION_NONE"));
                String challenge = newId();
                tickets.get(id).addProperty("challenge", challenge);
                return ok(obj("id", id, "action", "ACTION_GEETEST", "geetest",
                        obj("success", 1, "challenge", challenge, "gt", config.get("geetest_gt"), "new_captcha", 1)));
            }
            case "mdk/shield/api/login":
                a = find("name", s(p, "account"));
                // Any non-empty password is taken as right, since the encrypted password is not
                // checked, while a real login rejects a wrong one.
                if (a == null || s(p, "password").isEmpty()) throw new Refusal(NO_ACCOUNT, "wrong account or password");
                risky(h, a);
                return ok(login(a, h));
            case "mdk/shield/api/verify": {
                JsonObject v = view(account(uid, s(p, "token")));
                v.addProperty("token", s(p, "token"));
                return ok(obj("account", v));
            }
            case "mdk/shield/api/reactivateAccount":
                a = accounts.get(s(useTicket(s(p, "action_ticket"), "reactivate"), "uid"));
                tickets.remove(s(p, "action_ticket"));
                a.remove("deactivated");
                return ok(login(a, h));
            case "mdk/shield/api/loginByThirdparty": {
                String tp = need(p, "thirdparty"), at = need(p, "access_token");
                // The access token is not checked with the third party: a token seen before finds
                // its account and any new one makes a new account, where a real server first
                // validates the token with the provider.
                a = third(tp, at);
                if (a == null) (a = newAccount("")).add("thirdparty", obj(tp, at));
                return ok(login(a, h));
            }
            case "mdk/shield/api/loginCaptcha":
                send(need(p, "mobile"));
                return ok(obj("action", find("mobile", s(p, "mobile")) == null ? "ACTION_REGIST" : "ACTION_LOGIN"));
            case "mdk/shield/api/loginMobile":
                code(need(p, "mobile"), s(p, "captcha"));
                a = find("mobile", s(p, "mobile"));
                if (a == null) (a = newAccount("")).addProperty("mobile", s(p, "mobile"));
                return ok(login(a, h));
            case "mdk/guest/guest/login": {
                List<String> made = deviceGuests.computeIfAbsent(need(p, "device"), k -> new ArrayList<>());
                if (made.isEmpty() || guests.get(made.get(made.size() - 1))) {
                    if (made.size() >= config.get("guests_per_device").getAsInt()) {
                        throw new Refusal(GUEST_FULL, "This device can make no more guest accounts. Please log in with an account.");
                    }
                    made.add(String.valueOf(500000000L + nextId++));
                    guests.put(made.get(made.size() - 1), false);
                }
                return ok(obj("guest_id", Long.parseLong(made.get(made.size() - 1))));
            }
            case "mdk/guest/guest/bind":
                account(s(p, "aid"), s(p, "token"));
                if (!Boolean.FALSE.equals(guests.get(s(p, "guest_id")))) throw new Refusal(BAD, "unknown or bound guest");
                guests.put(s(p, "guest_id"), true);
                return ok(obj());

            // account SDK: bind
            case "mdk/shield/api/actionTicket":
                return ok(obj("ticket", ticket(need(p, "action_type"), account(s(p, "account_id"), s(p, "game_token")))));
            case "mdk/shield/api/emailCaptcha":
                risky(h, null);
                send(need(p, "email"));
                return ok(obj());
            case "mdk/shield/api/bindEmail":
                a = accounts.get(s(useTicket(s(p, "action_ticket"), "bind_email"), "uid"));
                code(need(p, "email"), s(p, "captcha"));
                a.addProperty("email", s(p, "email"));
                tickets.remove(s(p, "action_ticket"));
                return ok(obj());
            case "mdk/shield/api/mobileCaptcha":
                a = accounts.get(s(useTicket(s(p, "action_ticket"), s(p, "action_type")), "uid"));
                risky(h, a);
                send(s(p, "mobile").isEmpty() ? s(a, "mobile") : s(p, "mobile"));
                return ok(obj());
            case "mdk/shield/api/verifyMobileCaptcha":
                a = accounts.get(s(useTicket(s(p, "action_ticket"), s(p, "action_type")), "uid"));
                code(s(a, "mobile"), s(p, "captcha"));
                return ok(obj());
            case "mdk/shield/api/bindThirdparty": {
                a = accounts.get(s(useTicket(s(p, "action_ticket"), "bind_third"), "uid"));
                String tp = need(p, "thirdparty"), at = need(p, "access_token");
                if (third(tp, at) != null) throw new Refusal(BAD, "this " + tp + " account is bound to another account");
                if (!a.has("thirdparty")) a.add("thirdparty", new JsonObject());
                a.getAsJsonObject("thirdparty").addProperty(tp, at);
                tickets.remove(s(p, "action_ticket"));
                return ok(obj());
            }

            // account SDK: devices
            case "account/device/api/preGrantByTicket":
                a = accounts.get(s(useTicket(s(p, "action_ticket"), "device_grant"), "uid"));
                risky(h, a);
                send(s(a, "Way_Email".equals(s(p, "way")) ? "email" : "mobile"));
                return ok(obj("ticket", ticket("grant", a, "way", s(p, "way"), "device", s(p.getAsJsonObject("device"), "device_id"))));
            case "account/device/api/grant":
                t = useTicket(s(p, "ticket"), "grant");
                a = accounts.get(s(t, "uid"));
                code(s(a, "Way_Email".equals(s(t, "way")) ? "email" : "mobile"), s(p, "code"));
                tickets.remove(s(p, "ticket"));
                list(a, "devices").add(s(t, "device"));
                return ok(obj("game_token", token(a, h)));
            case "account/device/api/listNewerDevices": {
                a = account(s(p, "account_id"), s(p, "game_token"));
                long acked = a.has("acked") ? a.get("acked").getAsLong() : 0, latest = acked;
                JsonArray devices = new JsonArray();
                for (JsonElement e : list(a, "logins")) {
                    latest = Math.max(latest, e.getAsJsonObject().get("id").getAsLong());
                    if (e.getAsJsonObject().get("id").getAsLong() > acked
                            && !s(e.getAsJsonObject(), "device_id").equals(header(h, "x-rpc-device_id"))) devices.add(e);
                }
                return ok(obj("devices", devices, "latest_id", latest));
            }
            case "account/device/api/ackNewerDevices":
                account(s(p, "account_id"), s(p, "game_token")).addProperty("acked", Long.parseLong(need(p, "latest_id")));
                return ok(obj());

            // agreements
            case "combo/granter/api/compareProtocolVersion":
                return ok(obj("modified", !s(p, "major").equals(s(ag, "major")) || !s(p, "minimum").equals(s(ag, "minimum")),
                        "protocol", obj("major", ag.get("major"), "minimum", ag.get("minimum"))));
            case "mdk/agreement/api/getAgreementInfos": {
                account(uid, s(p, "token"));
                t = agreements.get(uid);
                String reason = t == null ? "NEW_AGREEMENT"
                        : Integer.parseInt(s(t, "agreement_version")) < ag.get("agreement_version").getAsInt() ? "AGREEMENT_UPDATE" : "";
                return ok(obj("infoEntities", List.of(obj("agreement_id", ag.get("agreement_id"),
                        "agreement_version", ag.get("agreement_version"), "title", ag.get("title"),
                        "content_url", origin + "agreement?id=" + s(ag, "agreement_id"), "show_dialog_reason", reason,
                        "user_status", t == null ? "" : "ACCEPT".equals(s(t, "operation")) ? "ACCEPTED" : "DENIED"))));
            }
            case "mdk/agreement/api/operateAgreement":
                account(uid, s(p, "token"));
                agreements.put(uid, p);
                return ok(obj());

            // notices
            case "announcement/api/getAlertAnn": {
                boolean alert = false, remind = false;
                for (JsonElement n : config.getAsJsonArray("notices")) {
                    if (!seen.contains("n" + uid + "/" + s(n.getAsJsonObject(), "id"))) {
                        remind = true;
                        alert |= flag(n.getAsJsonObject(), "alert");
                    }
                }
                return ok(obj("alert", alert, "remind", remind));
            }
            case "announcement/api/getAlertPic": {
                JsonArray pics = new JsonArray();
                for (JsonElement e : config.getAsJsonArray("pictures")) {
                    if (!seen.contains("p" + uid + "/" + s(e.getAsJsonObject(), "id"))) {
                        t = e.getAsJsonObject().deepCopy();
                        t.addProperty("img", origin + "pic.png");
                        pics.add(t);
                    }
                }
                return ok(obj("list", pics));
            }
            case "announcement/api/consumeAlertPic":
                seen.add("p" + uid + "/" + need(p, "pic_id"));
                return ok(obj());
            case "notice/read":
                seen.add("n" + uid + "/" + need(p, "id"));
                return ok(obj());

            // push and reports
            case "combo/postman/device/setAlias":
                aliases.put(need(p, "device_token"), need(p, "alias"));
                return ok(obj());
            case "combo/postman/device/delAlias":
                if (!s(p, "alias").equals(aliases.get(s(p, "device_token")))) throw new Refusal(BAD, "alias not set");
                aliases.remove(s(p, "device_token"));
                return ok(obj());
            case "dataUpload":
                if (!md5(body).equalsIgnoreCase(String.valueOf(h.getFirst("CONTENT-MD5")))) {
                    return obj("code", 1, "message", "CONTENT-MD5 does not match the body");
                }
                JsonParser.parseString(body).getAsJsonArray().forEach(reports::add);
                return obj("code", 0, "message", "OK");
            case "analysis/upload":
                JsonParser.parseString(body).getAsJsonArray().forEach(reports::add);
                return ok(obj());
            case "log/report":
                return ok(obj());

            // web pages
            case "":
                return page("Agreements", "<p>The user agreement and privacy policy of this game.</p>");
            case "agreement":
                return page(s(ag, "title"), "<p>Ads may be personalised when you accept.</p>" + link("uniwebview://close", "Close"));
            case "sw.html":
                return page("Preload", "");
            case "pic.png":
                return resource("pic.png");
            case "notice": {
                StringBuilder b = new StringBuilder();
                for (JsonElement n : config.getAsJsonArray("notices")) {
                    b.append(link("uniwebview://announce_req?url=" + enc(origin + "notice/read?uid=" + enc(uid) + "&id="
                            + s(n.getAsJsonObject(), "id")), s(n.getAsJsonObject(), "title")));
                }
                return page("Notices", b + link("uniwebview://announcement_red_point?state=0", "Clear red point")
                        + link("uniwebview://close", "Close"));
            }
            case "register": {
                String name = s(p, "username");
                if (name.isEmpty() || find("name", name) != null) {
                    return page("Register", (name.isEmpty() ? "" : "<p>This name is taken.</p>") + form("register", "username", "password"));
                }
                // Only the name is stored, not the password a real registration would keep; logins
                // here accept any password anyway.
                newAccount(name);
                return page("Registered", link("uniwebview://register?username=" + enc(name) + "&password=" + enc(s(p, "password")), "Log in"));
            }
            case "forget": {
                String name = s(p, "username");
                if (find("name", name) == null) {
                    return page("Reset password", (name.isEmpty() ? "" : "<p>No such account.</p>") + form("forget", "username", "password"));
                }
                // No password is changed: the page only hands the typed name and password back to
                // the client, where a real reset would set the new password.
                return page("Password reset", link("uniwebview://login?username=" + enc(name) + "&password=" + enc(s(p, "password")), "Log in"));
            }
            case "twitter":
                // The third party's sign-in is imitated: whatever user name is typed goes back as
                // the access token, with no authorization by the provider.
                return s(p, "user").isEmpty() ? page("Twitter", form("twitter", "user"))
                        : page("Twitter", link("uniwebview://sdkThirdLogin?accessToken=" + enc(s(p, "user")), "Authorize"));
            case "grant_help":
                return page("Device verification", "<p>Enter the code sent to the email or phone bound to your account.</p>");
            case "realname":
                // One tap reports success and no identity is checked, unlike a real identity
                // verification.
                return page("Identity verification", link("uniwebview://authenticationSuc", "Verify"));
            case "realname_kr":
                a = account(uid, s(p, "token"));
                if (s(p, "done").isEmpty()) {
                    return page("Identity verification", link("realname_kr?uid=" + enc(uid) + "&token=" + enc(s(p, "token"))
                            + "&guardian=" + enc(s(p, "guardian")) + "&done=1", "Verify"));
                }
                // The flags are cleared without any identity or guardian check; the guardian flag
                // goes only when the link carried guardian=true.
                a.remove("realname_required");
                if (flag(p, "guardian")) a.remove("guardian_required");
                return page("Verified", "<p>You may go back to the game.</p>");
            case "user_center": {
                String token = s(p, "token");
                if (uid.isEmpty() || !uid.equals(tokens.get(token))) {
                    return page("User center", link("uniwebview://token_error", "Log in again"));
                }
                if (!s(p, "change").isEmpty()) {
                    // Changing the password takes no new password: every token of the account is
                    // dropped and a fresh one issued, where a real change would also store the new
                    // password.
                    tokens.values().removeIf(uid::equals);
                    return page("Password changed", link("uniwebview://login?token=" + enc(token(accounts.get(uid), h)), "Back"));
                }
                return page("User center", link("user_center?uid=" + enc(uid) + "&token=" + enc(token) + "&change=1", "Change password")
                        + link("uniwebview://bind_account", "Bind account") + link("uniwebview://bindGoogle", "Bind Google")
                        + link("uniwebview://bindFacebook", "Bind Facebook") + link("uniwebview://switch_account", "Switch account"));
            }
            case "pay_limit":
                return page("Purchase limit", "<p>Purchases of this account are limited.</p>" + link("uniwebview://close", "Close"));
            default:
                return null;
        }
    }

    // accounts, tokens and tickets

    private JsonObject find(String key, String value) {
        for (JsonObject a : accounts.values()) {
            if (!value.isEmpty() && value.equals(s(a, key))) return a;
        }
        return null;
    }

    private JsonObject third(String thirdparty, String accessToken) {
        for (JsonObject a : accounts.values()) {
            if (a.has("thirdparty") && accessToken.equals(s(a.getAsJsonObject("thirdparty"), thirdparty))) return a;
        }
        return null;
    }

    private JsonObject newAccount(String name) {
        JsonObject a = obj("name", name, "uid", String.valueOf(20000 + nextId++), "email", "", "mobile", "", "area_code", "", "country", "US");
        accounts.put(s(a, "uid"), a);
        return a;
    }

    /**
     * The account the token was issued to, which must be uid's.
     */
    private JsonObject account(String uid, String token) {
        JsonObject a = accounts.get(tokens.get(token));
        if (a == null || !s(a, "uid").equals(uid)) throw new Refusal(TOKEN_INVALID, "token invalid");
        return a;
    }

    private String combo(JsonObject p) {
        String open = comboTokens.get(s(p, "combo_token"));
        if (open == null || !open.equals(s(p, "open_id"))) throw new Refusal(TOKEN_INVALID, "combo token invalid");
        return open;
    }

    private JsonObject view(JsonObject a) {
        return obj("uid", s(a, "uid"), "name", s(a, "name"), "email", s(a, "email"), "mobile", s(a, "mobile"),
                "area_code", s(a, "area_code"), "country", s(a, "country"));
    }

    /**
     * The answer to a login: a token, or the ticket for reactivation or for granting this device.
     */
    private JsonObject login(JsonObject a, Headers h) {
        JsonObject v = view(a);
        if (flag(a, "deactivated")) {
            v.addProperty("reactivate_ticket", ticket("reactivate", a));
            return obj("account", v, "reactivate_required", true);
        }
        if (flag(a, "device_grant") && !list(a, "devices").contains(GSON.toJsonTree(header(h, "x-rpc-device_id")))) {
            v.addProperty("device_grant_ticket", ticket("device_grant", a));
            return obj("account", v, "device_grant_required", true);
        }
        v.addProperty("token", token(a, h));
        return obj("account", v);
    }

    /**
     * A new token for a, noting the device it logs in from for listNewerDevices.
     */
    private String token(JsonObject a, Headers h) {
        String token = newId(), device = header(h, "x-rpc-device_id");
        tokens.put(token, s(a, "uid"));
        if (!device.isEmpty()) {
            JsonArray logins = list(a, "logins");
            for (int i = logins.size() - 1; i >= 0; i--) {
                if (s(logins.get(i).getAsJsonObject(), "device_id").equals(device)) logins.remove(i);
            }
            logins.add(obj("id", nextId++, "client", header(h, "x-rpc-client_type"), "device_id", device,
                    "device_model", header(h, "x-rpc-device_model"), "device_name", header(h, "x-rpc-device_name"),
                    "created_at", System.currentTimeMillis() / 1000));
        }
        return token;
    }

    private String ticket(String kind, JsonObject a, Object... more) {
        String ticket = newId();
        JsonObject t = obj(more);
        t.addProperty("kind", kind);
        t.addProperty("uid", a == null ? "" : s(a, "uid"));
        tickets.put(ticket, t);
        return ticket;
    }

    private JsonObject useTicket(String ticket, String kind) {
        JsonObject t = tickets.get(ticket);
        if (t == null || !s(t, "kind").equals(kind)) throw new Refusal(TICKET_INVALID, "ticket invalid");
        return t;
    }

    /**
     * A request that names a risky check must have passed the captcha it asked for; a risky account must name one.
     */
    private void risky(Headers h, JsonObject a) {
        Map<String, String> r = new HashMap<>();
        for (String kv : String.valueOf(h.getFirst("x-rpc-risky")).split(";")) {
            String[] x = kv.split("=", 2);
            if (x.length == 2) r.put(x[0].trim(), x[1]);
        }
        JsonObject t = tickets.get(r.getOrDefault("id", ""));
        if (t != null && !"risky".equals(s(t, "kind"))) t = null;
        // The captcha counts as passed when the challenge matches and any non-empty validate value
        // came back; the answer is never checked with the captcha service, as a real server does.
        boolean passed = t != null && (!t.has("challenge")
                || s(t, "challenge").equals(r.get("c")) && !r.getOrDefault("v", "").isEmpty());
        if (t != null) tickets.remove(r.get("id"));
        if (t != null ? !passed : a != null && flag(a, "risky")) throw new Refusal(WRONG_CODE, "captcha not passed");
    }

    private void send(String to) {
        if (to.isEmpty()) throw new Refusal(BAD, "no email or mobile to send the code to");
        codes.put(to, String.format("%06d", random.nextInt(1000000)));
    }

    private void code(String to, String code) {
        if (code.isEmpty() || !code.equals(codes.get(to))) throw new Refusal(WRONG_CODE, "wrong code");
        codes.remove(to);
    }

    private JsonObject order(JsonObject a, String owner, JsonObject order) {
        if (a != null && a.has("pay_limit") && order.get("amount").getAsLong() > a.get("pay_limit").getAsLong()) {
            throw new Refusal(PAY_LIMIT, "The amount is over this account's purchase limit.");
        }
        String no = String.valueOf(100000 + nextId++);
        JsonObject o = order.deepCopy();
        o.addProperty("owner", owner);
        orders.put(no, o);
        return obj("order_no", no, "currency", s(order, "currency"), "amount", s(order, "amount"),
                "foreign_serial", "", "encode_order", "", "account", owner);
    }

    private JsonArray tiers(String currency) {
        JsonArray tiers = new JsonArray();
        for (JsonElement t : config.getAsJsonArray("tiers")) {
            JsonArray prices = new JsonArray();
            for (JsonElement price : t.getAsJsonObject().getAsJsonArray("t_price")) {
                if (s(price.getAsJsonObject(), "currency").equals(currency)) prices.add(price);
            }
            if (prices.size() > 0) tiers.add(obj("tier_id", s(t.getAsJsonObject(), "tier_id"), "t_price", prices));
        }
        return tiers;
    }

    // plain helpers

    private String newId() {
        return Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    private static JsonObject ok(Object data) {
        return obj("retcode", 0, "message", "OK", "data", data);
    }

    private static JsonObject fail(int code, String message) {
        return obj("retcode", code, "message", message, "data", null);
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0 ? e.getAsJsonArray().get(0).getAsString() : s(p, key);
    }

    private static String need(JsonObject p, String key) {
        if (s(p, key).isEmpty()) throw new Refusal(BAD, "missing " + key);
        return s(p, key);
    }

    private static boolean flag(JsonObject o, String key) {
        return Boolean.parseBoolean(s(o, key));
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static String header(Headers h, String key) {
        String v = h.getFirst(key);
        return v == null ? "" : URLDecoder.decode(v, UTF_8);
    }

    private static void decode(JsonObject p, String query) {
        if (query == null) return;
        for (String kv : query.split("&")) {
            String[] x = kv.split("=", 2);
            if (!x[0].isEmpty()) p.addProperty(URLDecoder.decode(x[0], UTF_8), x.length > 1 ? URLDecoder.decode(x[1], UTF_8) : "");
        }
    }

    private static String md5(String body) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    private static String form(String action, String... fields) {
        StringBuilder b = new StringBuilder("<form action=\"" + action + "\">");
        for (String f : fields) b.append("<p>").append(f).append(" <input name=\"").append(f).append("\"></p>");
        return b.append("<button>OK</button></form>").toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    /**
     * A refused request: its retcode and message.
     */
    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
