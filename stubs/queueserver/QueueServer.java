/*
 * Stand-in for the queue server, which can't be had here: a small working server on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1. Its points, accounts, groups, services and
 * closed days come from queue-data.json beside it; tokens and the numbers taken are kept in
 * memory, and every reply is computed from the request and that state.
 */
package queueserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class QueueServer {
    /** A number taken in a service's queue on a day. */
    public static class Ticket {
        final JsonObject service;
        final LocalDate day;
        public final int id;
        public final int number;
        public final String member;
        public final String forms;

        Ticket(JsonObject service, LocalDate day, int id, int number, String member, String forms) {
            this.service = service;
            this.day = day;
            this.id = id;
            this.number = number;
            this.member = member;
            this.forms = forms;
        }
    }

    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();
    /** Tickets by service id and day. */
    public final Map<String, List<Ticket>> tickets = new HashMap<>();
    private int lastTicketId;
    private final HttpServer server;

    public QueueServer(int port) throws IOException {
        try (InputStream in = QueueServer.class.getResourceAsStream("queue-data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, error(String.valueOf(e)));
            }
        });
        server.start();
    }

    /** The base URL that the app's settings point at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        Map<String, String> form = parseForm(readBody(ex));
        String[] parts = path.split("/");

        if (path.equals("/login/point")) {
            login(ex, form);
        } else if (path.equals("/Servis_api/get_locket")) {
            JsonObject point = point(query.get("idpoint"));
            if (point == null) {
                reply(ex, 404, error("unknown point"));
            } else {
                reply(ex, 200, locket(point));
            }
        } else if (path.equals("/Antrean_api/go_antre")) {
            goAntre(ex, form);
        } else if (path.equals("/json/apiantreuwa.php")) {
            reply(ex, 200, closedDays(form));
        } else if (parts.length == 4 && parts[1].equals("point")) {
            if (!authorized(ex)) {
                reply(ex, 401, error("unauthorized"));
            } else if (point(parts[2]) == null) {
                reply(ex, 404, error("unknown point"));
            } else if (parts[3].equals("groups")) {
                reply(ex, 200, groups(parts[2]));
            } else if (parts[3].equals("services")) {
                reply(ex, 200, services(parts[2], query.get("group")));
            } else {
                reply(ex, 404, error("not found"));
            }
        } else if (path.equals("/queue/startQueue")) {
            if (!authorized(ex)) {
                reply(ex, 401, error("unauthorized"));
            } else {
                startQueue(ex, form);
            }
        } else {
            reply(ex, 404, error("not found"));
        }
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        for (JsonElement e : data.getAsJsonArray("points")) {
            JsonObject point = e.getAsJsonObject();
            if (point.get("emailkontak").getAsString().equals(form.get("email"))
                    && point.get("password").getAsString().equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, point.get("idpoint").getAsString());
                JsonObject user = point.deepCopy();
                user.remove("password");
                JsonObject body = new JsonObject();
                body.addProperty("token", token);
                body.add("user", user);
                reply(ex, 200, body);
                return;
            }
        }
        reply(ex, 404, error("invalid credentials"));
    }

    private boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") && tokens.containsKey(header.substring(7));
    }

    private JsonArray groups(String idpoint) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            if (e.getAsJsonObject().get("idpoint").getAsString().equals(idpoint)) {
                JsonObject group = e.getAsJsonObject().deepCopy();
                group.remove("idpoint");
                groups.add(group);
            }
        }
        return groups;
    }

    /** The point's services in NewServiceModel's keys, filtered by group when one is given. */
    private JsonArray services(String idpoint, String group) {
        JsonArray services = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonObject s : servicesOf(idpoint)) {
            if (group != null && !(s.has("group") && s.get("group").getAsString().equals(group))) {
                continue;
            }
            JsonObject out = common(s);
            out.addProperty("linesinfront", String.valueOf(taken(s, today).size()));
            out.addProperty("linkservis", string(s, "linkservis"));
            out.addProperty("isOpen", serviceOpen(s, today));
            out.addProperty("isPointOpen", pointOpen(s));
            if (s.has("popup")) {
                out.add("queue_popup", s.get("popup"));
            }
            services.add(out);
        }
        return services;
    }

    /** The point's services in ServiceModel's keys. */
    private JsonArray locket(JsonObject point) {
        JsonArray services = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonObject s : servicesOf(point.get("idpoint").getAsString())) {
            JsonObject out = common(s);
            out.addProperty("nomer", String.valueOf(taken(s, today).size()));
            out.addProperty("openservis", serviceOpen(s, today));
            out.addProperty("pointopen", pointOpen(s));
            services.add(out);
        }
        return services;
    }

    private JsonObject common(JsonObject s) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"idservis", "idpoint", "namaservis", "kode", "jmlmaxantre", "reqservis"}) {
            out.addProperty(key, string(s, key));
        }
        out.addProperty("member", s.has("member") && s.get("member").getAsBoolean());
        return out;
    }

    private void startQueue(HttpExchange ex, Map<String, String> form) throws IOException {
        Ticket t = take(ex, form, form.get("noanggota"));
        if (t == null) {
            return;
        }
        JsonObject s = t.service;
        JsonObject point = point(s.get("idpoint").getAsString());
        JsonObject service = new JsonObject();
        service.addProperty("idservis", string(s, "idservis"));
        service.addProperty("kode", string(s, "kode"));
        service.addProperty("namaservis", string(s, "namaservis"));
        JsonObject pointOut = new JsonObject();
        pointOut.addProperty("idpoint", string(point, "idpoint"));
        pointOut.addProperty("namapoint", string(point, "namapoint"));
        pointOut.addProperty("alamatpoint", string(point, "alamatpoint"));
        JsonObject body = ticketBody(t);
        body.add("service", service);
        body.add("point", pointOut);
        reply(ex, 200, body);
    }

    private void goAntre(HttpExchange ex, Map<String, String> form) throws IOException {
        Ticket t = take(ex, form, form.get("member"));
        if (t == null) {
            return;
        }
        JsonObject s = t.service;
        JsonObject body = ticketBody(t);
        body.addProperty("kode", string(s, "kode"));
        body.addProperty("namapoint", string(point(s.get("idpoint").getAsString()), "namapoint"));
        body.addProperty("namaservis", string(s, "namaservis"));
        // this older route gives the day in tgl and the time of day alone in timestamp
        body.addProperty("timestamp", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        reply(ex, 200, body);
    }

    /**
     * Takes the next number of the asked service on the asked day, or replies 404, 403 or 429 and
     * gives null.
     */
    private Ticket take(HttpExchange ex, Map<String, String> form, String member) throws IOException {
        JsonObject s = service(form.get("idservis"));
        if (s == null) {
            reply(ex, 404, error("unknown service"));
            return null;
        }
        LocalDate day = day(form);
        boolean today = day.equals(LocalDate.now());
        if (today ? !serviceOpen(s, day) || !pointOpen(s) : closedOn(s, day)) {
            reply(ex, 403, error("closed for the day"));
            return null;
        }
        List<Ticket> taken = taken(s, day);
        if (taken.size() >= Integer.parseInt(string(s, "jmlmaxantre"))) {
            reply(ex, 429, error("limit reached"));
            return null;
        }
        Ticket t = new Ticket(s, day, ++lastTicketId, taken.size() + 1, member, form.get("forms"));
        taken.add(t);
        return t;
    }

    private JsonObject ticketBody(Ticket t) {
        JsonObject body = new JsonObject();
        body.addProperty("id", String.valueOf(t.id));
        body.addProperty("nomer", String.valueOf(t.number));
        body.addProperty("tgl", t.day.toString());
        body.addProperty("timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return body;
    }

    private JsonObject closedDays(Map<String, String> form) {
        JsonObject s = service(form.get("idservis"));
        if (!"getcloseddays".equals(form.get("action"))) {
            return error("unknown action");
        }
        if (s == null) {
            return error("unknown service");
        }
        JsonObject body = new JsonObject();
        body.addProperty("error", false);
        body.addProperty("today", LocalDate.now().toString());
        body.add("result", rows(array(s, "closed_dates"), "tgltutupservis"));
        body.add("closeddays", rows(array(s, "closed_days"), "haritutup"));
        return body;
    }

    /** Each value as an object of one key. */
    private static JsonArray rows(JsonArray values, String key) {
        JsonArray rows = new JsonArray();
        for (JsonElement v : values) {
            JsonObject o = new JsonObject();
            o.add(key, v);
            rows.add(o);
        }
        return rows;
    }

    /** Open today: its flag, and no closed date or weekly closed day on it. */
    private boolean serviceOpen(JsonObject s, LocalDate day) {
        return s.get("open").getAsBoolean() && !closedOn(s, day);
    }

    private boolean closedOn(JsonObject s, LocalDate day) {
        String weekday = day.getDayOfWeek().name().toLowerCase(Locale.US);
        for (JsonElement d : array(s, "closed_days")) {
            if (d.getAsString().equalsIgnoreCase(weekday)) {
                return true;
            }
        }
        for (JsonElement d : array(s, "closed_dates")) {
            if (LocalDate.parse(d.getAsString()).equals(day)) {
                return true;
            }
        }
        return false;
    }

    private boolean pointOpen(JsonObject s) {
        return point(s.get("idpoint").getAsString()).get("open").getAsBoolean();
    }

    private List<Ticket> taken(JsonObject s, LocalDate day) {
        return tickets.computeIfAbsent(s.get("idservis").getAsString() + "|" + day, k -> new ArrayList<>());
    }

    /** The asked day (tgl, whose parts may be unpadded), else today. */
    private static LocalDate day(Map<String, String> form) {
        String tgl = form.get("tgl");
        if (tgl == null || tgl.isEmpty()) {
            return LocalDate.now();
        }
        String[] p = tgl.split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private JsonObject point(String idpoint) {
        return find("points", "idpoint", idpoint);
    }

    private JsonObject service(String idservis) {
        return find("services", "idservis", idservis);
    }

    /** The entry of the data's list whose key has the value, else null. */
    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> servicesOf(String idpoint) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("services")) {
            if (e.getAsJsonObject().get("idpoint").getAsString().equals(idpoint)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject error(String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("error", true);
        body.addProperty("msg", msg);
        return body;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
