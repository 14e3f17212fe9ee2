// Stand-in for the app's PHP backend and for Google Places Autocomplete, used by the tests and the start command; not part of the app.
// Usage: java -cp <classpath with org.json> BackendStandIn data.json keystore.p12 storepass
// HTTP on port 80 (system property backend.http.port), HTTPS on 443 (backend.https.port), both on
// 127.0.0.1 (backend.address): the address that stubs/hosts gives the app's host names.
// Answers every request from data kept in memory, seeded from data.json. Test hooks:
// POST /stub/reset reloads the seed (app_version overrides the seed's), GET /stub/state dumps what is stored.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class BackendStandIn {
    static Path dataFile;
    static byte[] png;
    static JSONObject seed, regs;
    static JSONArray users, posts, makes, places, sms, pushes, feedback;
    static int nextPostId;

    public static void main(String[] a) throws Exception {
        dataFile = Path.of(a[0]);
        png = Files.readAllBytes(dataFile.resolveSibling("placeholder.png"));
        reset();
        char[] pw = (a.length > 2 ? a[2] : "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[1])) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int httpPort = Integer.getInteger("backend.http.port", 80), httpsPort = Integer.getInteger("backend.https.port", 443);
        String address = System.getProperty("backend.address", "127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, httpPort), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", BackendStandIn::handle);
        https.createContext("/", BackendStandIn::handle);
        http.start();
        https.start();
        System.out.println("BackendStandIn listening on http " + httpPort + " and https " + httpsPort);
    }

    static synchronized void reset() throws Exception {
        seed = new JSONObject(Files.readString(dataFile));
        users = seed.getJSONArray("users");
        posts = seed.getJSONArray("posts");
        makes = seed.getJSONArray("makes");
        places = seed.getJSONArray("places");
        regs = new JSONObject();
        sms = new JSONArray();
        pushes = new JSONArray();
        feedback = new JSONArray();
        nextPostId = 1;
        for (JSONObject p : list(posts)) nextPostId = Math.max(nextPostId, Integer.parseInt(p.getString("id")) + 1);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            Map<String, String> f = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), f);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), f);
            System.out.println(ex.getRequestMethod() + " " + host + path + " " + f);
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png);
                return;
            }
            // push registrations and chat pushes are taken over HTTPS only
            if (path.endsWith("/register.php") && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "text/plain", "HTTPS only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String out;
            synchronized (BackendStandIn.class) {
                out = answer(ex.getRequestMethod(), path, f);
            }
            if (out == null) send(ex, 404, "text/plain", ("no such request: " + path).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    // Form and query fields. A pair without "=" (the app's null values) reads as "".
    static void parse(String s, Map<String, String> f) {
        if (s == null) return;
        for (String p : s.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            f.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
        }
    }

    // The app encodes in ISO-8859-1, curl in UTF-8: take UTF-8 when the bytes are valid UTF-8.
    static String dec(String s) {
        String latin = URLDecoder.decode(s, StandardCharsets.ISO_8859_1);
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(latin.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return latin;
        }
    }

    static String answer(String method, String path, Map<String, String> f) throws Exception {
        switch (path) {
            case "/stub/reset":
                if (!method.equals("POST")) return null;
                reset();
                // a test may have the server announce another app version
                if (f.containsKey("app_version")) seed.put("app_version", f.get("app_version"));
                return "{\"reset\":true}";
            case "/stub/state":
                return new JSONObject().put("users", users).put("posts", posts).put("registrations", regs)
                        .put("sms", sms).put("pushes", pushes).put("feedback", feedback).toString();
            case "/maps/api/place/autocomplete/json":
                return places(g(f, "input"));
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        JSONObject u;
        switch (name) {
            case "version.php":
                u = find(users, "id", g(f, "user_id"));
                JSONObject v = new JSONObject().put("app_version", seed.getString("app_version"));
                return (u == null ? v : v.put("user_block_status", u.getString("block"))).toString();
            case "login.php":
                u = find(users, "mobile", g(f, "Mobile"));
                if (u == null || !u.getString("password").equals(f.getOrDefault("Password", ""))) return "{\"code\":0}";
                return new JSONObject().put("code", Integer.parseInt(u.getString("id"))).put("firstLogin", 0)
                        .put("gender", u.getString("gender")).put("Company", u.getString("company"))
                        .put("name", fullName(u)).put("img", u.getString("img")).toString();
            case "forget.php":
                u = find(users, "mobile", g(f, "Mobile"));
                if (u == null) return "{\"code\":\"N\"}";
                sms.put(new JSONObject().put("kind", "password").put("to", u.getString("mobile"))
                        .put("text", "Your password is " + u.getString("password")));
                return "{\"code\":\"0\"}";
            case "myPost.php": {
                List<JSONObject> r = new ArrayList<>();
                for (JSONObject p : list(posts)) if (p.getString("user").equals(g(f, "userId"))) r.add(p);
                return group(new JSONObject().put("tag", "my_post"), r).toString();
            }
            case "deleteMyPost.php":
                for (int i = 0; i < posts.length(); i++) {
                    if (posts.getJSONObject(i).getString("id").equals(g(f, "offerid"))) {
                        posts.remove(i);
                        return code("deleteMyPost", 1);
                    }
                }
                return code("deleteMyPost", 0);
            case "myCompany.php": {
                List<JSONObject> r = new ArrayList<>();
                for (JSONObject p : list(posts)) {
                    JSONObject owner = find(users, "id", p.getString("user"));
                    if (!p.getString("user").equals(g(f, "userId")) && owner != null
                            && owner.getString("company").equalsIgnoreCase(g(f, "Company"))
                            && like(p.getString("city"), g(f, "city")) && sameDay(p.getString("date"), g(f, "dt"))) r.add(p);
                }
                return r.isEmpty() ? "null" : group(new JSONObject(), r).toString();
            }
            case "requestData.php": {
                List<JSONObject> r = new ArrayList<>();
                for (JSONObject p : list(posts)) {
                    if (!p.getString("user").equals(g(f, "n")) && like(p.getString("city"), g(f, "o"))
                            && like(p.getString("from"), g(f, "p")) && like(p.getString("to"), g(f, "q"))
                            && sameDay(p.getString("date"), g(f, "r"))) r.add(p);
                }
                return r.isEmpty() ? "null" : group(new JSONObject(), r).toString();
            }
            case "recentPost.php": {
                JSONObject o = new JSONObject().put("tag", "recent_post");
                JSONArray r = new JSONArray();
                List<JSONObject> all = list(posts);
                all.sort((x, y) -> Integer.parseInt(y.optString("id")) - Integer.parseInt(x.optString("id")));
                for (JSONObject p : all)
                    if (!p.getString("user").equals(g(f, "userid")) && like(p.getString("city"), g(f, "city"))) r.put(view(p));
                return (r.length() > 0 ? o.put("request", r) : o).toString();
            }
            case "sendsms.php": {
                JSONObject p = find(posts, "id", g(f, "offer"));
                if (p == null) return "{\"code\":0}";
                JSONObject owner = find(users, "id", p.getString("user"));
                sms.put(new JSONObject().put("kind", "lift").put("to", owner == null ? g(f, "mobileno") : owner.getString("mobile"))
                        .put("from", g(f, "fldID")).put("user", g(f, "user")).put("offer", p.getString("id")).put("mobileno", g(f, "mobileno")));
                return "{\"code\":1}";
            }
            case "change.php":
                u = find(users, "id", g(f, "UserID"));
                if (u == null || !u.getString("password").equals(f.getOrDefault("Old", "")) || f.getOrDefault("New", "").isEmpty())
                    return code("change", 0);
                u.put("password", f.get("New"));
                return code("change", 1);
            case "profile.php": {
                u = find(users, "mobile", g(f, "Mobile"));
                JSONObject o = new JSONObject().put("tag", "profile");
                if (u == null) return o.toString();
                return o.put("0", new JSONObject().put("fldFirstName", u.getString("first")).put("fldLastName", u.getString("last"))
                        .put("fldEmail", u.getString("email")).put("fldMobile", u.getString("mobile"))
                        .put("fldGender", u.getString("gender")).put("fldAddress", u.getString("address"))
                        .put("fldUserCity", u.getString("city")).put("fldCarRegistrationNo", u.getString("carReg"))
                        .put("fldMake", u.getString("make")).put("fldMakeModel", u.getString("model"))).toString();
            }
            case "make.php": {
                JSONObject o = new JSONObject().put("tag", "make");
                for (int i = 0; i < makes.length(); i++)
                    o.put(String.valueOf(i), new JSONObject().put("id", makes.getJSONObject(i).getString("id")).put("title", makes.getJSONObject(i).getString("title")));
                return o.toString();
            }
            case "model.php": {
                JSONObject o = new JSONObject().put("tag", "model"), m = find(makes, "id", g(f, "id"));
                JSONArray models = m == null ? new JSONArray() : m.getJSONArray("models");
                for (int i = 0; i < models.length(); i++)
                    o.put(String.valueOf(i), new JSONObject().put("makeid", m.getString("id")).put("title", models.getString(i)));
                return o.toString();
            }
            case "update.php":
                u = find(users, "mobile", g(f, "Mobile"));
                if (u == null) return code("update", 0);
                String[][] fields = {{"First", "first"}, {"Last", "last"}, {"Address", "address"}, {"City", "city"},
                        {"Reg", "carReg"}, {"Makes", "make"}, {"Model", "model"}};
                for (String[] k : fields) if (f.containsKey(k[0])) u.put(k[1], g(f, k[0]));
                if (!u.getString("make").matches("\\d+")) u.put("make", "0"); // an integer column keeps no text
                return code("update", 1);
            case "carMakeModel.php": {
                u = find(users, "id", g(f, "userId"));
                if (u == null || hasCar(u)) return code("carMakeModel", 0);
                JSONArray list = new JSONArray();
                for (JSONObject m : list(makes)) list.put(new JSONObject().put("id", m.getString("id")).put("title", m.getString("title")));
                return new JSONObject().put("tag", "carMakeModel").put("code", 1).put("carMake", list).toString();
            }
            case "getPrice.php": {
                TreeSet<Integer> prices = new TreeSet<>();
                for (JSONObject p : list(posts)) {
                    if (p.getString("type").equals("offer") && p.getString("from").equalsIgnoreCase(g(f, "from"))
                            && p.getString("to").equalsIgnoreCase(g(f, "to")) && p.getString("price").matches("\\d+"))
                        prices.add(Integer.parseInt(p.getString("price")));
                }
                String pricing = prices.isEmpty() ? String.join(",", strings(seed.getJSONArray("prices"))) : join(prices);
                return new JSONObject().put("tag", "getPrice").put("pricing", pricing).toString();
            }
            case "askforlift_v4.php": {
                u = find(users, "id", g(f, "UserID"));
                String type = g(f, "RequestType").toLowerCase().split("\\s+")[0];
                if (u == null || !List.of("offer", "request", "cab").contains(type)) return code("askforlift", 0);
                posts.put(post(type, u, f, g(f, "From"), g(f, "To"), ""));
                if (g(f, "Return").equals("y")) posts.put(post(type, u, f, g(f, "To"), g(f, "From"), "r_"));
                if (!g(f, "carMake").isEmpty() && !g(f, "carMake").equals("0"))
                    u.put("carReg", g(f, "carRegistration")).put("make", g(f, "carMake")).put("model", g(f, "carModel"));
                return code("askforlift", 1);
            }
            case "feedback.php":
                u = find(users, "id", g(f, "userId"));
                if (u == null || g(f, "message").isEmpty()) return code("feedback", 0);
                feedback.put(new JSONObject().put("userId", u.getString("id")).put("message", g(f, "message")));
                return code("feedback", 1);
            case "register.php":
                // a chat push names the recipient and the message; a device registration carries regId
                if (!f.containsKey("regId")) {
                    String regId = regs.optString(g(f, "mobile"), null);
                    if (regId == null) return "{\"success\":0}";
                    pushes.put(new JSONObject().put("mobile", g(f, "mobile")).put("regId", regId).put("message", g(f, "message"))
                            .put("from", g(f, "from")).put("str", g(f, "str")));
                    return "{\"success\":1}";
                }
                if (g(f, "mobile").isEmpty() || g(f, "regId").isEmpty()) return "{\"success\":\"0\"}";
                regs.put(g(f, "mobile"), g(f, "regId"));
                return "{\"success\":\"1\"}";
        }
        return null;
    }

    static JSONObject post(String type, JSONObject u, Map<String, String> f, String from, String to, String r) throws JSONException {
        return new JSONObject().put("id", String.valueOf(nextPostId++)).put("type", type).put("user", u.getString("id"))
                .put("city", g(f, "City")).put("from", from).put("to", to).put("date", g(f, r + "Date"))
                .put("time", g(f, r + "Time")).put("flex", g(f, r + "flexSpin")).put("price", g(f, r + "Price"))
                .put("frequency", g(f, r + "Frequency")).put("days", g(f, r + "CustomDays"))
                .put("female", f.getOrDefault("is_female", "0")).put("shareContact", f.getOrDefault("share_contact", "0"));
    }

    // A stored post as the app reads it; creator details come from the users.
    static JSONObject view(JSONObject p) throws JSONException {
        JSONObject u = find(users, "id", p.getString("user"));
        if (u == null) u = new JSONObject();
        return new JSONObject().put("image", u.optString("img")).put("name", fullName(u)).put("mobile", u.optString("mobile"))
                .put("email", u.optString("email")).put("from", p.getString("from")).put("to", p.getString("to"))
                .put("date", p.getString("date")).put("frequency", p.getString("frequency")).put("days", p.getString("days"))
                .put("time", p.getString("time")).put("price", p.getString("price")).put("female", p.getString("female"))
                .put("shareContact", p.getString("shareContact")).put("added", p.getString("user")).put("offerid", p.getString("id"));
    }

    // Adds the posts to o under their type ("offer", "request", "cab"); types without posts stay out.
    static JSONObject group(JSONObject o, List<JSONObject> ps) throws JSONException {
        for (JSONObject p : ps) {
            if (!o.has(p.getString("type"))) o.put(p.getString("type"), new JSONArray());
            o.getJSONArray(p.getString("type")).put(view(p));
        }
        return o;
    }

    /**
     * Google Places Autocomplete needs a key and answers REQUEST_DENIED without a valid one. Here
     * the key and every parameter except input are ignored, and a prediction is any seeded place
     * name that contains the input, ignoring case, in seed order.
     */
    static String places(String input) throws JSONException {
        JSONArray r = new JSONArray();
        if (!input.isEmpty()) for (String p : strings(places)) if (like(p, input)) r.put(new JSONObject().put("description", p));
        // Each prediction carries only a description, where the public service also returns place
        // ids and match details.
        return new JSONObject().put("status", r.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", r).toString();
    }

    static String g(Map<String, String> f, String k) {
        return f.getOrDefault(k, "").trim();
    }

    static String code(String tag, int code) throws JSONException {
        return new JSONObject().put("tag", tag).put("code", code).toString();
    }

    static boolean like(String value, String wanted) {
        return value.toLowerCase().contains(wanted.toLowerCase());
    }

    // Dates are y/M/d, padded or not; an empty wanted date matches any.
    static boolean sameDay(String a, String b) {
        return b.isEmpty() || day(a).equals(day(b));
    }

    static String day(String s) {
        String[] p = s.trim().split("\\D+");
        try {
            return p.length == 3 ? Integer.parseInt(p[0]) + "/" + Integer.parseInt(p[1]) + "/" + Integer.parseInt(p[2]) : s.trim();
        } catch (NumberFormatException e) {
            return s.trim();
        }
    }

    static boolean hasCar(JSONObject u) throws JSONException {
        return !u.getString("make").isEmpty() && !u.getString("make").equals("0");
    }

    static String fullName(JSONObject u) {
        return (u.optString("first") + " " + u.optString("last")).trim();
    }

    static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : list(a)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
        return r;
    }

    static List<String> strings(JSONArray a) throws JSONException {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.getString(i));
        return r;
    }

    static String join(TreeSet<Integer> s) {
        StringBuilder b = new StringBuilder();
        for (int i : s) b.append(b.length() > 0 ? "," : "").append(i);
        return b.toString();
    }
}
