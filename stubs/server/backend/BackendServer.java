// Stand-in for the cooperative backend (a server that can't be had here): an in-memory HTTP server
// (JDK com.sun.net.httpserver) seeded from seed.json at every start. It routes on the path only
// (any host name), checks passwords and tokens, filters lists by cooperative, stores what the app
// creates and computes totals and status changes from the stored rows.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

@SuppressWarnings("unchecked")
public final class BackendServer {
    private static final String REQUIRED = "This field is required.";
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Object> db;
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] photo;

    /** An answer that is not the normal one: HTTP code plus JSON body. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final Object body;
        Fail(int code, Object body) { super(null, null, false, false); this.code = code; this.body = body; }
    }

    private BackendServer(int port) throws IOException {
        db = (Map<String, Object>) Json.parse(new String(resource("seed.json"), StandardCharsets.UTF_8));
        photo = resource("photo.png");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a freshly seeded server on 127.0.0.1 on a free port. */
    public static BackendServer start() { return start(0); }

    private static BackendServer start(int port) {
        try { return new BackendServer(port); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing class-path resource backend/" + name);
            return in.readAllBytes();
        }
    }


    private void handle(HttpExchange ex) {
        int code = 200; byte[] out; String type = "application/json; charset=utf-8";
        try {
            Object body;
            try { body = route(ex); } catch (Fail f) { code = f.code; body = f.body; }
            if (body instanceof byte[]) { out = (byte[]) body; type = "image/png"; }
            else out = Json.write(body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException | IOException e) {
            code = 500;
            out = Json.write(m("detail", "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(code, head ? -1 : out.length);
            if (!head) ex.getResponseBody().write(out);
        } catch (IOException ignored) {
        } finally { ex.close(); }
    }

    private Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        List<String> seg = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) seg.add(s);
        String method = ex.getRequestMethod();
        if ((method.equals("GET") || method.equals("HEAD")) && imagePaths().contains("/" + String.join("/", seg))) return photo;
        if (seg.size() < 2 || !seg.get(0).equals("endpoint")) throw new Fail(404, m("detail", "Not found."));
        String p = String.join("/", seg.subList(1, seg.size()));
        String last = seg.get(seg.size() - 1);
        String key = p.replaceFirst("^(member/list|training/update|order/oitem/list)/[^/]+$", "$1/*")
                .replaceFirst("^status/(accept|reject|collect)(/[^/]+)?$", "status");
        List<String> known = List.of("login", "sales/product/list", "agent/detail", "agent/gps", "member/list", "member/list/*",
                "member/register", "collection/list", "collection/create", "training/list", "training/update/*", "training/create",
                "order/list", "order/create", "order/oitem/list/*", "item/list", "status");
        if (!known.contains(key)) throw new Fail(404, m("detail", "Not found."));
        if (!method.equals("POST")) throw new Fail(405, m("detail", "Method \"" + method + "\" not allowed."));
        Map<String, Object> b = readBody(ex);
        synchronized (this) {
            if (key.equals("login")) return login(b);
            if (key.equals("sales/product/list")) return sales();
            Map<String, Object> u = auth(ex);
            switch (key) {
                case "agent/detail": return agentDetail(u);
                case "agent/gps": return agentGps(u, b);
                case "member/list": return list("members", coopOf(b, u), this::memberJson);
                case "member/list/*": return memberSearch(last, b);
                case "member/register": return memberRegister(b);
                case "collection/list": return list("collections", coopOf(b, u), this::collectionJson);
                case "collection/create": return collectionCreate(u, b);
                case "training/list": return list("trainings", coopOf(b, u), this::trainingRow);
                case "training/update/*": return trainingLoad(last, b);
                case "training/create": return trainingCreate(u, b);
                case "order/list": return list("orders", coopOf(b, u), this::orderJson);
                case "order/create": return orderCreate(b);
                case "order/oitem/list/*": return orderLines(last);
                case "item/list": return itemList();
                default: return status(seg.get(2), seg.size() > 3 ? last : null, b);
            }
        }
    }

    private static Map<String, Object> readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty() || text.equals("null")) return new LinkedHashMap<>();
        Object v;
        try { v = Json.parse(text); } catch (RuntimeException e) { throw new Fail(400, m("detail", "JSON parse error - " + e.getMessage())); }
        if (!(v instanceof Map)) throw new Fail(400, m("detail", "Invalid data. Expected a dictionary."));
        return (Map<String, Object>) v;
    }

    private Map<String, Object> auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Token ", 0, 6))
            throw new Fail(401, m("detail", "Authentication credentials were not provided."));
        Map<String, Object> u = tokens.get(h.substring(6).trim());
        if (u == null) throw new Fail(401, m("detail", "Invalid token."));
        return u;
    }


    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
        return r;
    }

    /** A table as stored (tests read what the app sent). */
    public List<Map<String, Object>> t(String table) { return (List<Map<String, Object>>) db.get(table); }

    private static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? null : o.toString();
    }

    private static boolean blank(Object o) { return o == null || str(o).trim().isEmpty(); }

    private Map<String, Object> byId(String table, Object id) {
        if (blank(id)) return null;
        for (Map<String, Object> r : t(table)) if (str(r.get("id")).equals(str(id).trim())) return r;
        return null;
    }

    private long nextId(String table) {
        long max = 0;
        for (Map<String, Object> r : t(table)) max = Math.max(max, ((Number) r.get("id")).longValue());
        return max + 1;
    }

    private static Map<String, Object> pick(Map<String, Object> r, String... keys) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String k : keys) o.put(k, r.get(k));
        return o;
    }

    private List<Object> all(String table, String... keys) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : t(table)) l.add(pick(r, keys));
        return l;
    }

    private static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> r = m("status", "OK", "response", msg);
        r.putAll(m(kv));
        return r;
    }

    private static Map<String, Object> error(String msg) { return m("status", "ERROR", "response", msg); }

    /** Field errors in the shape the app's error branch reads: {"field": ["message"]} (HTTP 200, as the app needs). */
    private static final class Errors {
        final Map<String, Object> map = new LinkedHashMap<>();
        void add(String f, String msg) { map.putIfAbsent(f, List.of(msg)); }
        void require(Map<String, Object> b, String... fields) {
            for (String f : fields) if (b.get(f) == null) add(f, REQUIRED);
                else if (blank(b.get(f))) add(f, "This field may not be blank.");
        }
        void exists(BackendServer s, String table, Map<String, Object> b, String f) {
            if (!blank(b.get(f)) && s.byId(table, b.get(f)) == null) add(f, "Invalid pk \"" + str(b.get(f)) + "\" - object does not exist.");
        }
        void number(Map<String, Object> b, String... fields) {
            for (String f : fields) if (!blank(b.get(f)) && num(b.get(f)) == null) add(f, "A valid number is required.");
        }
        void check() { if (!map.isEmpty()) throw new Fail(200, map); }
    }

    private static Double num(Object o) {
        try { return o == null ? null : Double.valueOf(str(o).trim()); } catch (NumberFormatException e) { return null; }
    }

    private static String amount(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    /** The cooperative a list is for: the posted one, else the user's own (none: every row). */
    private static String coopOf(Map<String, Object> b, Map<String, Object> u) {
        return str(b.get("cooperative") != null ? b.get("cooperative") : u.get("cooperative"));
    }

    private interface Shape { Map<String, Object> of(Map<String, Object> row); }

    private List<Object> list(String table, String coop, Shape shape) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : t(table)) if (coop == null || coop.trim().equals(str(r.get("cooperative")))) l.add(shape.of(r));
        return l;
    }

    private Map<String, Object> ref(String table, Object id) {
        Map<String, Object> r = byId(table, id);
        return r == null ? null : pick(r, "id", "name");
    }

    private String nameOf(String table, Object id) {
        Map<String, Object> r = byId(table, id);
        return r == null ? "" : (String) r.get("name");
    }

    private Map<String, Object> coopJson(Object id) {
        Map<String, Object> c = byId("cooperatives", id);
        return c == null ? null : pick(c, "id", "name", "code");
    }

    private synchronized Set<String> imagePaths() {
        Set<String> s = new HashSet<>(List.of("/media/members/default.png"));
        for (Map<String, Object> r : t("members")) if (r.get("image") != null) s.add((String) r.get("image"));
        for (Map<String, Object> r : t("agents")) s.add(((String) r.get("profile_photo")).replaceFirst("^https?://[^/]+", ""));
        return s;
    }


    private Object login(Map<String, Object> b) {
        Errors e = new Errors();
        e.require(b, "username", "password");
        e.check();
        Map<String, Object> u = null;
        for (Map<String, Object> r : t("users")) if (r.get("username").equals(str(b.get("username")).trim())) u = r;
        if (u == null || !u.get("password").equals(str(b.get("password")))) return error("Unable to log in with provided credentials.");
        byte[] raw = new byte[20];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte x : raw) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u);
        boolean coopUser = "COOPERATIVE".equals(u.get("user_type"));
        List<Object> coops = new ArrayList<>();
        for (Map<String, Object> c : t("cooperatives"))
            if (!coopUser || str(c.get("id")).equals(str(u.get("cooperative")))) coops.add(pick(c, "id", "name", "code"));
        List<Object> villages = new ArrayList<>(), items = new ArrayList<>();
        for (Map<String, Object> v : t("villages")) {
            Map<String, Object> parish = byId("parishes", v.get("parish"));
            villages.add(m("name", v.get("name"), "parish__sub_county", parish == null ? null : parish.get("sub_county"), "parish", v.get("parish"), "id", v.get("id")));
        }
        for (Map<String, Object> i : t("items"))
            items.add(m("id", i.get("id"), "name", i.get("name"), "price", i.get("price"),
                    "category", m("id", i.get("category"), "name", byId("categories", i.get("category")).get("name")), "supplier", m("id", i.get("supplier"), "name", byId("suppliers", i.get("supplier")).get("name"))));
        return ok("Login successful.", "token", token.toString(), "cooperative", coopJson(u.get("cooperative")), "cooperatives", coops,
                "user", pick(u, "id", "username", "first_name", "last_name", "email", "user_type", "is_admin", "cooperative", "user_farmer_groups"),
                "product", all("products", "id", "name"), "variation", all("variations", "id", "name", "product"),
                "variation_price", all("variation_prices", "id", "price", "product", "product__name", "variation"),
                "district", all("districts", "name", "id"), "county", all("counties", "name", "district", "id"),
                "sub_county", all("sub_counties", "name", "county", "id"), "parish", all("parishes", "name", "sub_county", "id"),
                "village", villages, "farmer_group", all("farmer_groups", "name", "cooperative", "id"),
                "thematic_area", all("thematic_areas", "thematic_area", "id"), "items", items,
                "categories", all("categories", "id", "name"), "suppliers", all("suppliers", "id", "name"), "units", all("units", "id", "name"));
    }

    private Object sales() {
        return m("status", "OK", "response", m("units", all("units", "id", "name"),
                "items", all("items", "id", "name", "category", "supplier", "price"),
                "suppliers", all("suppliers", "id", "name"), "categories", all("categories", "id", "name")));
    }

    private Object itemList() { return all("items", "id", "name", "price", "category", "supplier", "unit"); }


    private Map<String, Object> agentOf(Map<String, Object> u) {
        for (Map<String, Object> a : t("agents")) if (str(a.get("user")).equals(str(u.get("id")))) return a;
        return null;
    }

    private Object agentDetail(Map<String, Object> u) {
        Map<String, Object> a = agentOf(u);
        if (a == null) return error("No field agent profile for this user.");
        Map<String, Object> o = pick(a, "id", "sex", "date_of_birth", "msisdn", "nin", "gps_coodinates", "supervisor", "profile_photo");
        o.putAll(m("cooperative", coopJson(a.get("cooperative")), "user", pick(u, "id", "username", "first_name", "last_name", "email"),
                "district", nameOf("districts", a.get("district")), "county", nameOf("counties", a.get("county")),
                "sub_county", nameOf("sub_counties", a.get("sub_county")), "parish", nameOf("parishes", a.get("parish"))));
        return o;
    }

    private Object agentGps(Map<String, Object> u, Map<String, Object> b) {
        Errors e = new Errors();
        e.require(b, "gps_coordinates");
        String gps = str(b.get("gps_coordinates"));
        if (gps != null && !gps.trim().matches("-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?"))
            e.add("gps_coordinates", "Enter the coordinates as \"latitude,longitude\".");
        e.check();
        Map<String, Object> a = agentOf(u);
        if (a == null) return error("No field agent profile for this user.");
        a.put("gps_coodinates", gps.replaceAll("\\s", ""));
        return ok("GPS coordinates updated.", "gps_coordinates", a.get("gps_coodinates"));
    }


    private Map<String, Object> memberJson(Map<String, Object> r) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", r.get("id"));
        for (String k : List.of("member_id", "first_name", "surname", "other_name", "phone_number", "gender", "date_of_birth", "id_number",
                "card_number", "land_acreage", "product", "coop_role", "gps_coodinates", "cpk_rid", "passcode", "consent_id",
                "create_date")) o.put(k, r.get(k) == null ? "" : r.get(k));
        o.put("consumer_device_id", r.get("consumer_device_id")); // null without a written card, as the list's card icon reads it
        for (String k : List.of("own_phone", "has_mobile_money", "create_wallet", "is_handicap", "is_refugee"))
            o.put(k, Boolean.TRUE.equals(r.get(k)));
        o.put("village", r.get("village"));
        o.put("sub_county", ref("sub_counties", r.get("sub_county")));
        o.put("county", ref("counties", r.get("county")));
        o.put("district", ref("districts", r.get("district")));
        o.put("cooperative", coopJson(r.get("cooperative")));
        o.put("farmer_group", r.get("farmer_group"));
        o.put("shares", r.get("shares") == null ? 0 : r.get("shares"));
        o.put("image", r.get("image"));
        return o;
    }

    private static String digits(Object phone) {
        String d = phone == null ? "" : str(phone).replaceAll("\\D", "");
        return d.length() > 9 ? d.substring(d.length() - 9) : d;
    }

    private Object memberSearch(String q, Map<String, Object> b) {
        String coop = str(b.get("cooperative"));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : t("members"))
            if ((coop == null || coop.trim().equals(str(r.get("cooperative")))) && (q.equalsIgnoreCase(str(r.get("member_id")))
                    || (digits(q).length() >= 9 && digits(q).equals(digits(r.get("phone_number")))))) l.add(memberJson(r));
        return l;
    }

    private Object memberRegister(Map<String, Object> b) {
        Errors e = new Errors();
        e.require(b, "first_name", "surname", "phone_number", "gender", "cooperative");
        e.exists(this, "cooperatives", b, "cooperative");
        for (String f : List.of("district", "county", "sub_county", "village"))
            e.exists(this, f.equals("county") ? "counties" : f.equals("sub_county") ? "sub_counties" : f + "s", b, f);
        e.check();
        for (Map<String, Object> r : t("members"))
            if (digits(r.get("phone_number")).equals(digits(b.get("phone_number"))))
                return error("A member with phone number " + str(b.get("phone_number")) + " is already registered.");
        Map<String, Object> coop = byId("cooperatives", b.get("cooperative"));
        Map<String, Object> r = new LinkedHashMap<>(b);
        long id = nextId("members"), n = 1;
        Set<String> codes = new HashSet<>();
        for (Map<String, Object> x : t("members")) codes.add(str(x.get("member_id")));
        while (codes.contains(String.format("%s-%04d", coop.get("code"), n))) n++;
        for (String k : List.of("district", "county", "sub_county", "village", "farmer_group"))
            if (r.get(k) != null && str(r.get(k)).trim().matches("\\d+")) r.put(k, Long.valueOf(str(r.get(k)).trim()));
        r.put("id", id);
        r.put("member_id", String.format("%s-%04d", coop.get("code"), n));
        r.put("cooperative", coop.get("id"));
        r.put("create_date", now());
        r.put("image", "/media/members/default.png");
        t("members").add(r);
        return ok("Member registered successfully.", "id", id, "member_id", r.get("member_id"));
    }


    private Map<String, Object> collectionJson(Map<String, Object> c) {
        Map<String, Object> mem = byId("members", c.get("member"));
        Map<String, Object> memberObj = mem != null ? pick(mem, "id", "member_id", "surname", "first_name", "phone_number")
                : m("id", null, "member_id", null, "surname", c.get("name"), "first_name", "", "phone_number", c.get("phone_number"));
        Map<String, Object> o = pick(c, "id", "collection_date", "is_member", "name", "phone_number", "collection_reference", "quantity",
                "unit_price", "total_price"), user = byId("users", c.get("created_by"));
        o.putAll(m("cooperative", str(c.get("cooperative")), "member", memberObj, "product", ref("products", c.get("product")),
                "created_by", user == null ? "" : user.get("username")));
        return o;
    }

    private Object collectionCreate(Map<String, Object> u, Map<String, Object> b) {
        Errors e = new Errors();
        boolean isMember = Boolean.TRUE.equals(b.get("is_member")) || "true".equalsIgnoreCase(str(b.get("is_member")));
        e.require(b, "collection_date", "cooperative", "product", "quantity", "unit_price", "total_price");
        if (isMember) e.require(b, "member"); else e.require(b, "name", "phone_number");
        e.exists(this, "cooperatives", b, "cooperative");
        e.exists(this, "products", b, "product");
        if (isMember) e.exists(this, "members", b, "member");
        e.number(b, "quantity", "unit_price", "total_price");
        for (Map<String, Object> c : t("collections"))
            if (!blank(b.get("collection_reference")) && str(b.get("collection_reference")).equals(c.get("collection_reference")))
                e.add("collection_reference", "collection with this collection reference already exists.");
        e.check();
        Map<String, Object> mem = isMember ? byId("members", b.get("member")) : null;
        if (mem != null && !str(mem.get("cooperative")).equals(str(b.get("cooperative")).trim()))
            return error("Member " + mem.get("member_id") + " does not belong to this cooperative.");
        if (num(b.get("quantity")) <= 0) return error("The quantity must be greater than zero.");
        long id = nextId("collections");
        Map<String, Object> c = m("id", id, "cooperative", byId("cooperatives", b.get("cooperative")).get("id"),
                "collection_date", str(b.get("collection_date")), "is_member", isMember, "member", mem == null ? null : mem.get("id"),
                "name", isMember ? "" : str(b.get("name")), "phone_number", isMember ? "" : str(b.get("phone_number")),
                "product", byId("products", b.get("product")).get("id"), "quantity", str(b.get("quantity")),
                "unit_price", str(b.get("unit_price")), "total_price", str(b.get("total_price")),
                "collection_reference", blank(b.get("collection_reference")) ? UUID.randomUUID().toString() : str(b.get("collection_reference")),
                "created_by", u.get("id"));
        t("collections").add(c);
        double qty = 0, amt = 0; int count = 0;
        for (Map<String, Object> x : t("collections")) {
            boolean same = mem != null ? str(mem.get("id")).equals(str(x.get("member")))
                    : x.get("member") == null && digits(x.get("phone_number")).equals(digits(c.get("phone_number")));
            if (same) { qty += num(x.get("quantity")); amt += num(x.get("total_price")); count++; }
        }
        String name = mem != null ? mem.get("surname") + " " + mem.get("first_name") : str(c.get("name"));
        return ok("Collection saved successfully.", "data", m("id", id, "member_name", name, "total_collection_quantity", amount(qty),
                "total_collection_amount", amount(amt), "total_collection_count", String.valueOf(count)));
    }


    private Map<String, Object> memberBrief(String memberId) {
        for (Map<String, Object> r : t("members"))
            if (memberId.equalsIgnoreCase(str(r.get("member_id")))) return pick(r, "id", "member_id", "first_name", "surname", "phone_number");
        return null;
    }

    private Map<String, Object> trainingRow(Map<String, Object> s) {
        Map<String, Object> trainer = byId("users", s.get("trainer"));
        Map<String, Object> area = byId("thematic_areas", s.get("thematic_area"));
        return m("id", s.get("id"), "trainer", trainer == null ? "" : trainer.get("first_name") + " " + trainer.get("last_name"),
                "topic", s.get("topic"), "thematic", area == null ? "" : area.get("thematic_area"), "startDate", s.get("training_start"),
                "endDate", s.get("training_end"), "memberCount", ((List<Object>) s.get("member")).size(), "venue", s.get("venue"));
    }

    private Object trainingLoad(String id, Map<String, Object> b) {
        Map<String, Object> s = byId("trainings", id);
        String coop = str(b.get("cooperative"));
        if (s == null || (coop != null && !coop.trim().equals(str(s.get("cooperative"))))) return new ArrayList<>();
        List<Object> attendees = new ArrayList<>();
        for (Object mid : (List<Object>) s.get("member")) { Map<String, Object> x = memberBrief(str(mid)); if (x != null) attendees.add(x); }
        Map<String, Object> o = pick(s, "id", "topic", "thematic_area", "descriprion", "training_start", "training_end", "venue", "gps_location", "cooperative");
        o.put("coop_member", attendees);
        return List.of(o);
    }

    private Object trainingCreate(Map<String, Object> u, Map<String, Object> b) {
        Errors e = new Errors();
        e.require(b, "topic", "thematic_area", "training_start", "training_end", "cooperative");
        e.exists(this, "thematic_areas", b, "thematic_area");
        e.exists(this, "cooperatives", b, "cooperative");
        List<String> ids = new ArrayList<>();
        if (!(b.get("member") instanceof List)) e.add("member", REQUIRED);
        else for (Object x : (List<Object>) b.get("member")) {
            if (memberBrief(str(x)) == null) e.add("member", "Member \"" + str(x) + "\" does not exist.");
            else if (!ids.contains(str(x))) ids.add(str(x));
        }
        if (b.get("member") instanceof List && ids.isEmpty()) e.add("member", "This list may not be empty.");
        e.check();
        if (str(b.get("training_end")).compareTo(str(b.get("training_start"))) < 0) return error("The training cannot end before it starts.");
        Map<String, Object> s = byId("trainings", b.get("session_id"));
        if (s == null) { s = m("id", nextId("trainings"), "venue", ""); t("trainings").add(s); }
        s.putAll(m("cooperative", byId("cooperatives", b.get("cooperative")).get("id"), "topic", str(b.get("topic")),
                "thematic_area", byId("thematic_areas", b.get("thematic_area")).get("id"), "descriprion", b.get("descriprion") == null ? "" : str(b.get("descriprion")),
                "training_start", str(b.get("training_start")), "training_end", str(b.get("training_end")),
                "gps_location", b.get("gps_location") == null ? "" : str(b.get("gps_location")), "trainer", u.get("id"), "member", ids));
        if (!blank(b.get("venue"))) s.put("venue", str(b.get("venue")));
        else if (blank(s.get("venue"))) s.put("venue", s.get("gps_location"));
        return ok("Training session saved successfully.", "id", s.get("id"));
    }


    private Map<String, Object> orderJson(Map<String, Object> o) {
        Map<String, Object> mem = byId("members", o.get("member"));
        return m("id", o.get("id"), "order_date", o.get("order_date"),
                "member", mem == null ? null : pick(mem, "id", "member_id", "surname", "first_name", "phone_number"),
                "order_reference", o.get("order_reference"), "order_price", o.get("order_price"), "status", o.get("status"),
                "cooperative", o.get("cooperative"));
    }

    private Object orderCreate(Map<String, Object> b) {
        Errors e = new Errors();
        e.require(b, "member", "order_date", "cooperative", "order_reference", "order_price");
        e.exists(this, "members", b, "member");
        e.exists(this, "cooperatives", b, "cooperative");
        e.number(b, "order_price");
        for (Map<String, Object> o : t("orders"))
            if (str(b.get("order_reference")) != null && str(b.get("order_reference")).equals(o.get("order_reference")))
                e.add("order_reference", "order with this order reference already exists.");
        List<Object> lines = new ArrayList<>();
        if (!(b.get("item") instanceof List) || ((List<Object>) b.get("item")).isEmpty()) e.add("item", "This list may not be empty.");
        else for (Object x : (List<Object>) b.get("item")) {
            Map<String, Object> l = x instanceof Map ? (Map<String, Object>) x : m();
            Errors le = new Errors();
            le.require(l, "item", "quantity", "unit_price", "price");
            le.exists(this, "items", l, "item");
            le.number(l, "quantity", "unit_price", "price");
            for (Map.Entry<String, Object> x2 : le.map.entrySet()) e.add("item", "Line " + (lines.size() + 1) + ", " + x2.getKey() + ": " + ((List<Object>) x2.getValue()).get(0));
            lines.add(l);
        }
        e.check();
        Map<String, Object> mem = byId("members", b.get("member"));
        if (!str(mem.get("cooperative")).equals(str(b.get("cooperative")).trim()))
            return error("Member " + mem.get("member_id") + " does not belong to this cooperative.");
        long lineId = 1;
        for (Map<String, Object> o : t("orders")) for (Map<String, Object> l : (List<Map<String, Object>>) o.get("lines"))
            lineId = Math.max(lineId, ((Number) l.get("id")).longValue() + 1);
        List<Object> stored = new ArrayList<>();
        for (Object x : lines) {
            Map<String, Object> l = (Map<String, Object>) x;
            stored.add(m("id", lineId++, "item", byId("items", l.get("item")).get("id"), "quantity", str(l.get("quantity")),
                    "unit_price", str(l.get("unit_price")), "price", str(l.get("price"))));
        }
        long id = nextId("orders");
        t("orders").add(m("id", id, "cooperative", byId("cooperatives", b.get("cooperative")).get("id"), "member", mem.get("id"),
                "order_date", str(b.get("order_date")), "order_reference", str(b.get("order_reference")), "order_price", str(b.get("order_price")),
                "status", blank(b.get("status")) ? "PENDING" : str(b.get("status")), "lines", stored));
        return ok("Order created successfully.", "id", id);
    }

    private Object orderLines(String orderId) {
        Map<String, Object> o = byId("orders", orderId);
        List<Object> l = new ArrayList<>();
        if (o == null) return l;
        Map<String, Object> head = orderJson(o);
        Map<String, Object> mem = byId("members", o.get("member"));
        if (mem != null) ((Map<String, Object>) head.get("member")).put("district", nameOf("districts", mem.get("district")));
        head.put("cooperative", coopJson(o.get("cooperative")));
        for (Map<String, Object> line : (List<Map<String, Object>>) o.get("lines")) {
            Map<String, Object> it = byId("items", line.get("item"));
            l.add(m("id", line.get("id"), "quantity", line.get("quantity"), "unit_price", line.get("unit_price"), "price", line.get("price"),
                    "order", head, "item", m("id", it.get("id"), "name", it.get("name"), "price", it.get("price"),
                            "category", ref("categories", it.get("category")), "supplier", ref("suppliers", it.get("supplier")))));
        }
        return l;
    }

    private Object status(String action, String pathId, Map<String, Object> b) {
        Object id = pathId != null ? pathId : b.get("order") != null ? b.get("order") : b.get("id");
        if (blank(id)) throw new Fail(400, error("No order id was sent (body \"order\" or \"id\", or /status/" + action + "/{id}/)."));
        Map<String, Object> o = byId("orders", id);
        if (o == null) throw new Fail(404, error("Order " + str(id) + " does not exist."));
        String from = action.equals("collect") ? "ACCEPT_DELIVERY" : "SHIP";
        String to = action.equals("collect") ? "COLLECTED" : action.equals("accept") ? "ACCEPT_DELIVERY" : "REJECT_DELIVERY";
        if (!from.equals(o.get("status")))
            throw new Fail(400, error("Order " + o.get("id") + " is " + o.get("status") + "; only an order in " + from + " can be " + action + "ed."));
        o.put("status", to);
        return List.of(m("id", o.get("id"), "order_reference", o.get("order_reference"), "status", to));
    }
}
