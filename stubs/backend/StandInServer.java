/*
 * Stands in for the app's backend service (the "?method=..." API behind ApiUrls.baseUrl). It keeps
 * users, stations, alerts, account events, language tables and sessions in memory, loaded from
 * seed.json, and computes every answer from that state and the request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    /** Older alerts per getCachedAlerts page, as AlertHistoryFragment expects. */
    private static final int ALERTS_PAGE = 20;
    /** Events per getAccEvents page; the app takes the first page's length as its page size. */
    private static final int EVENTS_PAGE = 10;
    private static final List<String> SESSION_METHODS = Arrays.asList("checkStatus", "getAccEvents",
            "getCachedAlerts", "checkLastAlert", "confirmAlert", "logout", "updateUID", "updateFCM",
            "getLanguage");

    private final JSONObject state;
    private final HttpServer server;
    private final List<Map<String, String>> requests = new ArrayList<>();

    private StandInServer(JSONObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Loads the seed data, binds a free port on 127.0.0.1 and starts serving. */
    public static StandInServer start(File seedFile) throws IOException {
        String seed = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        StandInServer stand;
        try {
            stand = new StandInServer(new JSONObject(seed));
        } catch (JSONException e) {
            throw new IOException("bad seed data " + seedFile, e);
        }
        stand.server.start();
        return stand;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The query parameters of every request received so far, in order. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The live state, in the seed's structure, plus the "sessions" made by logins. */
    public JSONObject state() {
        return state;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        synchronized (requests) {
            requests.add(params);
        }
        int code = 200;
        String body;
        try {
            synchronized (state) {
                body = answer(params).toString();
            }
        } catch (JSONException | RuntimeException e) {
            code = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(Map<String, String> p) throws JSONException {
        if (Integer.parseInt(p.getOrDefault("v", "0")) < state.getInt("v")) {
            return error(807);
        }
        String method = p.getOrDefault("method", "");
        if (method.equals("registerDevice")) {
            return registerDevice(p);
        }
        if (!SESSION_METHODS.contains(method)) {
            return error(808);
        }
        JSONObject session = state.getJSONObject("sessions").optJSONObject(p.getOrDefault("session", ""));
        JSONObject user = session == null ? null : findUser("name", session.getString("user"));
        if (user == null) {
            return error(801);
        }
        if ((method.equals("checkStatus") || method.equals("getAccEvents")) && !user.getBoolean("validated")) {
            return error(809).put("user", user.getString("name"));
        }
        switch (method) {
            case "checkStatus":
                return checkStatus(user);
            case "getAccEvents":
                return response(accountEvents(user, Integer.parseInt(p.get("offset"))));
            case "getCachedAlerts":
                return response(cachedAlerts(userStation(user, p.get("station")),
                        Long.parseLong(p.get("offset")), "1".equals(p.get("later"))));
            case "checkLastAlert":
                return checkLastAlert(userStation(user, p.get("station")));
            case "confirmAlert":
                return confirmAlert(user, p.get("token"));
            case "logout":
                // A user flagged "logoutLocked" may not end the session from the app.
                if (user.optBoolean("logoutLocked"))
                    return error(810);
                state.getJSONObject("sessions").remove(p.get("session"));
                return new JSONObject().put("success", 1);
            case "updateUID":
                session.put("uid", p.get("newuid"));
                // The app takes the answer as its new uid and puts it into URLs as it is.
                return new JSONObject().put("success", URLEncoder.encode(p.get("newuid"), StandardCharsets.UTF_8));
            case "updateFCM":
                session.put("fcm", p.get("fcm"));
                return new JSONObject().put("success", 1);
            default:
                return language(p.get("language"), p.get("hash"));
        }
    }

    /** Token login (escorts) or username and MD5 password login (administrators). */
    private JSONObject registerDevice(Map<String, String> p) throws JSONException {
        JSONObject user;
        if (p.containsKey("token")) {
            user = findUser("token", p.get("token"));
            if (user == null) {
                return error(804);
            }
        } else {
            user = findUser("name", p.get("username"));
            if (user == null || !user.optString("password").equalsIgnoreCase(p.get("password"))) {
                return error(802);
            }
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        state.getJSONObject("sessions").put(key, new JSONObject().put("user", user.getString("name"))
                .put("uid", p.get("uid")).put("fcm", p.get("fcmID")));
        return new JSONObject().put("session_key", key).put("username", user.getString("name"));
    }

    private JSONObject checkStatus(JSONObject user) throws JSONException {
        JSONObject nodes = new JSONObject();
        JSONArray ids = user.getJSONArray("stations");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject station = state.getJSONObject("stations").getJSONObject(ids.getString(i));
            JSONObject node = new JSONObject()
                    .put("stationname", station.getString("stationname"))
                    .put("fk_stationen", ids.getString(i))
                    .put("description", station.getString("description"))
                    .put("status", openAlert(station) == null ? 1 : 3);
            nodes.put(String.valueOf(i), new JSONObject().put(station.getString("stationname"), node));
        }
        JSONObject account = new JSONObject().put("service_expiration", String.valueOf(user.optLong("expires")));
        return response(new JSONArray().put(account).put(nodes));
    }

    /** One page of the account's events from offset, newest first. */
    private JSONArray accountEvents(JSONObject user, int offset) throws JSONException {
        List<JSONArray> events = new ArrayList<>();
        JSONArray all = user.getJSONArray("events");
        for (int i = 0; i < all.length(); i++) {
            events.add(all.getJSONArray(i));
        }
        events.sort(Comparator.comparingLong((JSONArray e) -> e.optLong(0)).reversed());
        JSONArray page = new JSONArray();
        for (int i = offset; i < events.size() && i < offset + EVENTS_PAGE; i++) {
            page.put(events.get(i));
        }
        return page;
    }

    /** later: every alert newer than offset; else at most one page older than offset. Newest first. */
    private JSONArray cachedAlerts(JSONObject station, long offset, boolean later) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject alert : alertsNewestFirst(station)) {
            long tsInit = alert.getLong("tsInit");
            if (later ? tsInit > offset : tsInit < offset && rows.length() < ALERTS_PAGE) {
                rows.put(row(alert));
            }
        }
        return rows;
    }

    private JSONObject checkLastAlert(JSONObject station) throws JSONException {
        JSONObject alert = openAlert(station);
        if (alert == null) {
            return new JSONObject().put("response", -1);
        }
        return response(row(alert).put(alert.getInt("token")));
    }

    /** An alert as the app's parsers read it: pid, tsInit, tsAck, type. */
    private static JSONArray row(JSONObject alert) throws JSONException {
        return new JSONArray().put(alert.getInt("pid")).put(alert.getLong("tsInit"))
                .put(alert.getLong("tsAck")).put(alert.getInt("type"));
    }

    /** Acknowledges the open alert of the user's stations whose token, padded to 6 digits, matches. */
    private JSONObject confirmAlert(JSONObject user, String token) throws JSONException {
        JSONArray ids = user.getJSONArray("stations");
        for (int i = 0; i < ids.length(); i++) {
            for (JSONObject alert : alertsNewestFirst(state.getJSONObject("stations").getJSONObject(ids.getString(i)))) {
                if (alert.getLong("tsAck") == -1 && String.format("%06d", alert.getInt("token")).equals(token)) {
                    long now = System.currentTimeMillis() / 1000L;
                    alert.put("tsAck", now);
                    return new JSONObject().put("success", now);
                }
            }
        }
        return error(803);
    }

    private JSONObject language(String code, String hash) throws JSONException {
        JSONObject languages = state.getJSONObject("languages");
        JSONObject tables = languages.has(code) ? languages.getJSONObject(code) : languages.getJSONObject("en");
        String ownHash = md5(tables.toString());
        if (ownHash.equals(hash)) {
            return new JSONObject().put("response", -1);
        }
        return new JSONObject()
                .put("situationTypeNamePerID", tables.getJSONObject("situationTypeNamePerID"))
                .put("communicationEventTypesPerID", tables.getJSONObject("communicationEventTypesPerID"))
                .put("hash", ownHash);
    }

    /** The station if it belongs to the user, else null. */
    private JSONObject userStation(JSONObject user, String id) throws JSONException {
        JSONArray ids = user.getJSONArray("stations");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                return state.getJSONObject("stations").getJSONObject(id);
            }
        }
        return null;
    }

    /** The station's newest unacknowledged alert, or null. */
    private JSONObject openAlert(JSONObject station) throws JSONException {
        for (JSONObject alert : alertsNewestFirst(station)) {
            if (alert.getLong("tsAck") == -1) {
                return alert;
            }
        }
        return null;
    }

    private List<JSONObject> alertsNewestFirst(JSONObject station) throws JSONException {
        List<JSONObject> alerts = new ArrayList<>();
        JSONArray all = station == null ? new JSONArray() : station.getJSONArray("alerts");
        for (int i = 0; i < all.length(); i++) {
            alerts.add(all.getJSONObject(i));
        }
        alerts.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("tsInit")).reversed());
        return alerts;
    }

    /** Matches ignoring case: the app lower-cases the tokens users type. */
    private JSONObject findUser(String field, String value) throws JSONException {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).has(field) && users.getJSONObject(i).getString(field).equalsIgnoreCase(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject response(Object value) throws JSONException {
        return new JSONObject().put("response", value);
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("error", code);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
