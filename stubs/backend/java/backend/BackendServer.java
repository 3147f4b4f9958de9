/*
 * Stand-in for the app's backend (the *.example API hosts and the geocoding host): a small HTTPS
 * server (JDK HttpsServer + Gson) that does the real work of each endpoint the app calls, on
 * in-memory state seeded from seed.json and kept for the life of the process.
 * Run: java -cp <gson.jar>:<classes> backend.BackendServer <port> <keystore> <storepass> <seed.json>
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JsonObject settings;
    private final JsonArray users, runners, coupons, packages, subscriptions, notifications, orders, places;
    private final Map<String, String> resetKeys = new HashMap<>();   // email -> reset key
    private final Path uploads;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        char[] pass = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(args[1]), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        BackendServer backend = new BackendServer(args[3]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", backend::handle);
        server.setExecutor(null);   // one dispatcher thread: requests are handled one at a time
        server.start();
        log("BACKEND READY " + port);
    }

    @SuppressWarnings("deprecation")
    BackendServer(String seedFile) throws Exception {
        JsonObject seed;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        }
        settings = seed.getAsJsonObject("settings");
        users = seed.getAsJsonArray("users");
        runners = seed.getAsJsonArray("runners");
        coupons = seed.getAsJsonArray("coupons");
        packages = seed.getAsJsonArray("packages");
        subscriptions = seed.getAsJsonArray("subscriptions");
        notifications = seed.getAsJsonArray("notifications");
        orders = seed.getAsJsonArray("orders");
        places = seed.getAsJsonArray("places");
        uploads = Files.createTempDirectory("backend-uploads");
        // Every seeded picture is the placeholder picture.png beside the seed file.
        Path picture = Path.of(seedFile).resolveSibling("picture.png");
        for (JsonObject u : all(users, x -> true)) placePicture(picture, s(u, "profile_img"));
        for (JsonObject r : all(runners, x -> true)) placePicture(picture, s(r, "photo"));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            log(ex.getRequestMethod() + " " + path + " " + raw.replaceAll("(^|&)(pass|password)=[^&]*", "$1$2=***"));
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.contains("/uploads/")) {
                serveUpload(ex, name);
                return;
            }
            Map<String, String> q = query(raw);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            JsonElement reply = route(name, q, ex, body);
            if (reply == null) send(ex, 404, "text/plain", ("No such endpoint: " + name).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace(System.out);
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private JsonElement route(String name, Map<String, String> q, HttpExchange ex, byte[] body) throws Exception {
        switch (name) {
            case "login.php": return login(q);
            case "registration.php": return register(q);
            case "mobile_no_verification.php": return verifyMobile(q);
            case "getuser_rating.php": return userRating(q);
            case "update_user.php": return updateUser(q, multipart(ex, body));
            case "forget_password.php": return forgetPassword(q);
            case "change_password.php": return changePassword(q);
            case "get_all_runner.php": return allRunners(q);
            case "get_runner_location.php": return runnerLocation(q);
            case "postorder_new.php": return postOrder(q);
            case "get_orders.php": return getOrders(q);
            case "cancel_order.php": return cancelOrder(q);
            case "edit_order_details.php": return editOrder(q);
            case "insert_ratings.php": return insertRating(q);
            case "validate_coupon.php": return validateCoupon(q);
            case "user_reward.php": return userReward(q);
            case "claim_reward.php": return claimReward(q);
            case "view_reward.php": return viewReward(q);
            case "subscription_data.php": return subscriptionData(q);
            case "insert_subscribed_data.php": return subscribe(q);
            case "show_notifications.php": return showNotifications(q);
            case "delete_notifications.php": return deleteNotifications(q);
            case "json": return geocode(q);
            default: return null;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private void serveUpload(HttpExchange ex, String file) throws Exception {
        Path p = uploads.resolve(file);
        if (!Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(p);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** Parts of a multipart/form-data body: name -> {filename or null, bytes}. */
    private static Map<String, Object[]> multipart(HttpExchange ex, byte[] body) {
        Map<String, Object[]> parts = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0 && at + delim.length + 2 <= body.length && body[at + delim.length] != '-') {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, at + delim.length, headEnd - at - delim.length, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            parts.put(attr(head, "name"), new Object[]{attr(head, "filename"), data});
            at = next;
        }
        return parts;
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Saves the first part that carries a file under uploads/ and returns the stored name, or null. */
    private String saveUpload(Map<String, Object[]> parts, String prefix) throws Exception {
        for (Object[] part : parts.values()) {
            String original = (String) part[0];
            if (original == null || ((byte[]) part[1]).length == 0) continue;
            String ext = original.contains(".") ? original.substring(original.lastIndexOf('.') + 1).toLowerCase() : "";
            String file = prefix + "_" + System.currentTimeMillis() + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
            Files.write(uploads.resolve(file), (byte[]) part[1]);
            log("UPLOAD saved " + file + " (" + ((byte[]) part[1]).length + " bytes)");
            return file;
        }
        return null;
    }

    private void placePicture(Path picture, String file) throws Exception {
        if (!file.isEmpty() && !Files.exists(uploads.resolve(file))) Files.copy(picture, uploads.resolve(file));
    }

    // ---- small helpers ----

    private static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private static String p(Map<String, String> q, String key) {
        return q.getOrDefault(key, "").trim();
    }

    private static int pi(Map<String, String> q, String key) {
        try {
            return (int) Double.parseDouble(p(q, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double pd(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(p(q, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int i(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static double d(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    /** Builds an object from key/value pairs (values: String, Number, Boolean or JsonElement). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[k], (Boolean) v);
            else o.addProperty((String) kv[k], v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonObject msg(Object code, String message) {
        return obj("code", code, "message", message);
    }

    private static List<JsonObject> all(JsonArray a, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject first(JsonArray a, Predicate<JsonObject> test) {
        List<JsonObject> found = all(a, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject byId(JsonArray a, String key, int id) {
        return first(a, x -> i(x, key) == id);
    }

    private static int nextId(JsonArray a, String key) {
        int max = 0;
        for (JsonObject o : all(a, x -> true)) max = Math.max(max, i(o, key));
        return max + 1;
    }

    private String url(String file) {
        return file.isEmpty() || file.startsWith("http") ? file : s(settings, "image_base") + file;
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static String randomCode(String prefix, int len) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder(prefix);
        for (int k = 0; k < len; k++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Runners within the service radius of a point, nearest first. */
    private List<JsonObject> runnersNear(double lat, double lon) {
        List<JsonObject> near = all(runners, r -> km(lat, lon, d(r, "latitude"), d(r, "longitude")) <= d(settings, "service_radius_km"));
        near.sort((a, b) -> Double.compare(km(lat, lon, d(a, "latitude"), d(a, "longitude")),
                km(lat, lon, d(b, "latitude"), d(b, "longitude"))));
        return near;
    }

    private void notifyUser(int userId, String title, String text) {
        notifications.add(obj("id", nextId(notifications, "id"), "user_id", userId, "title", title,
                "description", text, "created_at", now()));
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    // ---- users ----

    private JsonObject userReply(JsonObject u) {
        JsonObject r = obj("code", "0");
        for (String k : new String[]{"name", "lastname", "email", "mobile", "referral_code", "address"}) r.addProperty(k, s(u, k));
        r.addProperty("id", i(u, "id"));
        r.addProperty("rating", d(u, "rating"));
        r.addProperty("profile_img", url(s(u, "profile_img")));
        return r;
    }

    private JsonObject findUser(String mobileOrEmail) {
        return mobileOrEmail.isEmpty() ? null
                : first(users, u -> s(u, "mobile").equals(mobileOrEmail) || s(u, "email").equalsIgnoreCase(mobileOrEmail));
    }

    private JsonObject login(Map<String, String> q) {
        JsonObject u = findUser(p(q, "email"));
        if (u == null) return msg("1", "No account is registered with this mobile number");
        if (!s(u, "password").equals(q.getOrDefault("pass", ""))) return msg("1", "Incorrect password");
        return userReply(u);
    }

    private JsonObject register(Map<String, String> q) {
        String email = p(q, "email"), mobile = p(q, "mob"), ref = p(q, "refid");
        if (email.isEmpty() || q.getOrDefault("pass", "").isEmpty()) return msg("1", "Email and password are required");
        if (first(users, u -> s(u, "email").equalsIgnoreCase(email)) != null) return msg("1", "This email is already registered");
        if (!mobile.isEmpty() && first(users, u -> s(u, "mobile").equals(mobile)) != null)
            return msg("2", "This mobile number is already registered");
        JsonObject referrer = ref.isEmpty() ? null : first(users, u -> s(u, "referral_code").equalsIgnoreCase(ref));
        int id = nextId(users, "id");
        String letters = p(q, "name").toUpperCase().replaceAll("[^A-Z]", "");
        String code = (letters.isEmpty() ? "USER" : letters.substring(0, Math.min(4, letters.length()))) + (1000 + id);
        JsonObject u = obj("id", id, "name", p(q, "name"), "lastname", p(q, "surname"), "email", email, "mobile", mobile,
                "password", q.get("pass"), "referral_code", code, "referred_by", referrer == null ? "" : s(referrer, "referral_code"),
                "rating", 0, "profile_img", "", "address", "");
        users.add(u);
        log("REGISTERED user " + id + " " + email + " " + mobile + (referrer == null ? "" : " invited by " + s(referrer, "referral_code")));
        return userReply(u);
    }

    private JsonObject verifyMobile(Map<String, String> q) {
        String mobile = p(q, "mobile_no");
        if (first(users, u -> s(u, "mobile").equals(mobile)) != null)
            return msg("1", "This mobile number is already registered, please log in");
        return msg("0", "Mobile number is available");
    }

    private JsonObject userRating(Map<String, String> q) {
        JsonObject u = byId(users, "id", pi(q, "userid"));
        return u == null ? msg("1", "User not found") : userReply(u);
    }

    private JsonObject updateUser(Map<String, String> q, Map<String, Object[]> parts) throws Exception {
        JsonObject u = byId(users, "id", pi(q, "runnerid"));
        if (u == null) return msg("1", "User not found");
        if (!p(q, "email").isEmpty()) u.addProperty("email", p(q, "email"));
        if (!p(q, "username").isEmpty()) u.addProperty("name", p(q, "username"));
        if (!p(q, "surname").isEmpty()) u.addProperty("lastname", p(q, "surname"));
        JsonObject reply = msg("0", "Profile updated");
        String file = saveUpload(parts, "user" + i(u, "id"));
        if (file != null) {
            u.addProperty("profile_img", file);
            reply.addProperty("profile_img", file);
        }
        return reply;
    }

    private JsonObject forgetPassword(Map<String, String> q) {
        JsonObject u = findUser(p(q, "username"));
        if (u == null) return obj("error", "No account is registered with this email");
        String key = randomCode("", 24).toLowerCase();
        resetKeys.put(s(u, "email"), key);
        // This stub sends no mail; the reset link is only printed to standard output, even though
        // the reply says it was sent.
        log("RESET LINK https://api.parcelapp.example/clients/xdrop/api/change_password.php?appkey=" + key + "&username=" + s(u, "email"));
        return obj("success", "A password reset link has been sent to " + s(u, "email"));
    }

    private JsonObject changePassword(Map<String, String> q) {
        JsonObject u = findUser(p(q, "username"));
        String key = u == null ? null : resetKeys.get(s(u, "email"));
        if (key == null || !key.equals(p(q, "appkey"))) return obj("error", "This reset link is invalid or has expired");
        if (q.getOrDefault("password", "").isEmpty()) return obj("error", "Please enter a new password");
        u.addProperty("password", q.get("password"));
        resetKeys.remove(s(u, "email"));
        log("PASSWORD changed for " + s(u, "email"));
        return obj("SUCCESS", "Your password has been changed, please log in");
    }

    // ---- runners and places ----

    private JsonObject runnerReply(JsonObject r) {
        return obj("code", "0", "id", i(r, "id"), "name", s(r, "name"), "email", s(r, "email"), "mobile", s(r, "mobile"),
                "photo", url(s(r, "photo")), "rating", d(r, "rating"),
                "latitude", s(r, "latitude"), "longitude", s(r, "longitude"));
    }

    private JsonArray allRunners(Map<String, String> q) {
        double lat = pd(q, "lat"), lon = pd(q, "lon");
        JsonArray out = new JsonArray();
        for (JsonObject r : runnersNear(lat, lon)) {
            JsonObject o = obj("id", i(r, "id"), "name", s(r, "name"), "email", s(r, "email"), "mobile", s(r, "mobile"),
                    "latitude", d(r, "latitude"), "longitude", d(r, "longitude"), "photo", url(s(r, "photo")),
                    "rating", d(r, "rating"));
            out.add(o);
        }
        return out;
    }

    private JsonObject runnerLocation(Map<String, String> q) {
        JsonObject r = byId(runners, "id", pi(q, "runnerid"));
        return r == null ? msg("1", "Dropper not found") : runnerReply(r);
    }

    /** Seeded places whose words best match the address words (at least half of them). */
    private List<JsonObject> matchPlaces(String address) {
        Set<String> words = new HashSet<>(Arrays.asList(address.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        List<JsonObject> best = new ArrayList<>();
        int bestScore = 0;
        for (JsonObject place : all(places, x -> true)) {
            Set<String> placeWords = new HashSet<>(Arrays.asList(s(place, "formatted_address").toLowerCase().split("[^\\p{L}\\p{N}]+")));
            int score = 0;
            for (String w : words) if (placeWords.contains(w)) score++;
            if (score > bestScore) best.clear();
            if (score >= bestScore && score > 0) {
                bestScore = score;
                best.add(place);
            }
        }
        return bestScore * 2 >= words.size() ? best : new ArrayList<>();
    }

    /**
     * A real geocoding service resolves any address, but this stub answers only from the seeded
     * places. It returns every place tied on the best count of shared words, and only when that
     * count is at least half of the query's distinct words. Otherwise, including for an address
     * with no words, it returns ZERO_RESULTS.
     */
    private JsonObject geocode(Map<String, String> q) {
        JsonArray results = new JsonArray();
        for (JsonObject place : matchPlaces(p(q, "address"))) {
            results.add(obj("formatted_address", s(place, "formatted_address"),
                    "geometry", obj("location", obj("lat", d(place, "lat"), "lng", d(place, "lng")))));
        }
        return obj("status", results.size() > 0 ? "OK" : "ZERO_RESULTS", "results", results);
    }

    // ---- orders ----

    private JsonObject postOrder(Map<String, String> q) {
        int userId = pi(q, "userid");
        JsonObject user = byId(users, "id", userId);
        if (user == null) return msg("1", "Please log in to place an order");
        double sLat = pd(q, "src_lat"), sLon = pd(q, "src_long"), dLat = pd(q, "des_lat"), dLon = pd(q, "des_long");
        List<JsonObject> near = runnersNear(sLat, sLon);
        if (near.isEmpty()) return msg("1", "Sorry, no dropper is available near the pickup point");
        JsonObject runner = near.get(0);

        // Price: the parcel type's list price less the coupon; an unknown type keeps the sent cost.
        String type = p(q, "parcel_type");
        JsonObject prices = settings.getAsJsonObject("prices");
        String priceKey = type.split(" ")[0];
        double cost = prices.has(priceKey) ? prices.get(priceKey).getAsDouble() : pd(q, "cost");
        JsonObject coupon = p(q, "coupon_id").isEmpty() ? null : byId(coupons, "id", pi(q, "coupon_id"));
        if (coupon != null) {
            if (i(coupon, "uses") == 0 || (i(coupon, "user_id") != 0 && i(coupon, "user_id") != userId))
                return msg("1", "The coupon " + s(coupon, "coupon_code") + " can no longer be used");
            if (i(coupon, "uses") > 0) coupon.addProperty("uses", i(coupon, "uses") - 1);
            cost = cost * (100 - i(coupon, "coupon_percentage")) / 100.0;
        }
        String status = p(q, "status").equals("placed") ? "placed" : "pending";
        int id = Math.max(1001, nextId(orders, "courier_id"));
        JsonObject order = obj("courier_id", id, "user_id", userId, "address", p(q, "address"), "description", p(q, "desc"),
                "to_name", p(q, "to_name"), "to_mobile", p(q, "to_mobile"), "to_address", p(q, "to_address"),
                "parcel_type", type, "parcel_weight", p(q, "parcel_weight"),
                "src_latitude", sLat, "src_longitude", sLon, "des_latitude", dLat, "des_longitude", dLon,
                "status", status, "payment_option", p(q, "payment_option"),
                "payment_status", p(q, "payment_detail").matches("|N/A") ? "pending" : "paid", "payment_detail", p(q, "payment_detail"),
                "cost", money(cost), "runner_id", i(runner, "id"), "creation_date", now(), "runnerRating", 0, "runnerFeedback", "",
                "from_name", p(q, "from_name"), "from_mobile", p(q, "from_mobile"), "from_building", p(q, "from_building"),
                "from_landmark", p(q, "from_landmark"), "from_street", p(q, "from_street"), "to_building", p(q, "to_building"),
                "to_landmark", p(q, "to_landmark"), "to_street", p(q, "to_street"),
                "coupon_id", coupon == null ? "" : s(coupon, "id"), "coupon_code", coupon == null ? "" : s(coupon, "coupon_code"));
        orders.add(order);
        log("ORDER " + id + " placed by user " + userId + ", dropper " + i(runner, "id") + " (" + s(runner, "name") + "), cost " + money(cost));
        notifyUser(userId, "Order placed", "Your order #" + id + " is placed. " + s(runner, "name") + " will pick it up.");
        JsonObject reply = runnerReply(runner);
        reply.addProperty("courier_id", id);
        reply.addProperty("cost", money(cost));
        reply.addProperty("message", "Order placed");
        return reply;
    }

    private JsonArray getOrders(Map<String, String> q) {
        int userId = pi(q, "id");
        List<JsonObject> mine = all(orders, o -> i(o, "user_id") == userId);
        mine.sort((a, b) -> i(b, "courier_id") - i(a, "courier_id"));
        JsonArray out = new JsonArray();
        for (JsonObject o : mine) {
            JsonObject row = o.deepCopy();
            JsonObject r = byId(runners, "id", i(o, "runner_id"));
            row.addProperty("name", r == null ? "" : s(r, "name"));
            row.addProperty("photo", r == null ? "" : url(s(r, "photo")));
            row.addProperty("mobile", r == null ? "" : s(r, "mobile"));
            out.add(row);
        }
        return out;
    }

    private JsonObject cancelOrder(Map<String, String> q) {
        JsonObject o = byId(orders, "courier_id", pi(q, "order_id"));
        if (o == null) return msg(0, "Order not found");
        String status = s(o, "status");
        if (!status.equals("pending") && !status.equals("placed")) return msg(0, "This order is " + status + " and can no longer be cancelled");
        o.addProperty("status", "cancelled");
        log("ORDER " + i(o, "courier_id") + " cancelled: " + p(q, "reason"));
        notifyUser(i(o, "user_id"), "Order cancelled", "Your order #" + i(o, "courier_id") + " was cancelled.");
        return msg(1, "Your order has been cancelled");
    }

    private JsonObject editOrder(Map<String, String> q) {
        JsonObject o = byId(orders, "courier_id", pi(q, "orderid"));
        if (o == null) return msg("0", "Order not found");
        String status = s(o, "status");
        if (!status.equals("pending") && !status.equals("placed")) return msg("0", "This order is " + status + " and can no longer be changed");
        o.addProperty("address", p(q, "pickup_address"));
        o.addProperty("to_name", p(q, "recipients_name"));
        o.addProperty("to_mobile", p(q, "mobile_no"));
        o.addProperty("to_address", p(q, "drop_address"));
        log("ORDER " + i(o, "courier_id") + " edited");
        return obj("code", "1", "msg", "Order details updated");
    }

    private JsonObject insertRating(Map<String, String> q) {
        JsonObject o = byId(orders, "courier_id", pi(q, "order_id"));
        if (o == null || i(o, "user_id") != pi(q, "user_id")) return msg("1", "Order not found");
        if (!s(o, "status").equals("dropped")) return msg("1", "You can rate a delivery once it is dropped");
        if (d(o, "runnerRating") > 0) return msg("1", "You have already rated this delivery");
        double stars = pd(q, "ratings");
        o.addProperty("runnerRating", stars);
        o.addProperty("runnerFeedback", p(q, "comments"));
        JsonObject r = byId(runners, "id", i(o, "runner_id"));
        if (r != null) {
            int n = i(r, "ratings_count");
            r.addProperty("rating", Math.round((d(r, "rating") * n + stars) / (n + 1) * 10) / 10.0);
            r.addProperty("ratings_count", n + 1);
        }
        return msg("0", "Thank you for your feedback");
    }

    // ---- coupons and rewards ----

    private JsonObject validateCoupon(Map<String, String> q) {
        String code = p(q, "coupon_code");
        int userId = pi(q, "user_id");
        JsonObject c = first(coupons, x -> s(x, "coupon_code").equalsIgnoreCase(code));
        if (c == null) return msg("0", "Invalid coupon code");
        if (i(c, "user_id") != 0 && i(c, "user_id") != userId) return msg("0", "This coupon belongs to another account");
        if (i(c, "uses") == 0) return msg("0", "This coupon has already been used");
        String only = s(c, "parcel_type");
        if (!only.isEmpty() && !only.equalsIgnoreCase(p(q, "parcel_type"))) return msg("0", "This coupon is valid only for " + only + " deliveries");
        return obj("code", "1", "id", s(c, "id"), "coupon_code", s(c, "coupon_code"),
                "coupon_percentage", i(c, "coupon_percentage"), "message", "Coupon applied");
    }

    private JsonObject userReward(Map<String, String> q) {
        String code = p(q, "referral_code");
        JsonArray invites = new JsonArray();
        if (code.isEmpty() || first(users, u -> s(u, "referral_code").equalsIgnoreCase(code)) == null)
            return obj("status", "0", "message", "Unknown referral code", "invites", invites);
        for (JsonObject u : all(users, x -> s(x, "referred_by").equalsIgnoreCase(code)))
            invites.add(obj("id", s(u, "id"), "name", s(u, "name"), "surname", s(u, "lastname"),
                    "claimed", u.has("reward_claimed")));
        return obj("status", "1", "message", invites.size() + " invites", "invites", invites);
    }

    private JsonObject claimReward(Map<String, String> q) {
        JsonObject owner = byId(users, "id", pi(q, "user_id"));
        JsonObject invitee = byId(users, "id", pi(q, "id"));
        if (owner == null || invitee == null || !s(owner, "referral_code").equalsIgnoreCase(p(q, "referral_code"))
                || !s(invitee, "referred_by").equalsIgnoreCase(s(owner, "referral_code")))
            return msg("0", "This invite does not belong to you");
        if (invitee.has("reward_claimed")) return msg("0", "The reward for this invite has already been claimed");
        String code = randomCode("RWD", 6);
        int percentage = i(settings, "reward_percentage");
        coupons.add(obj("id", nextId(coupons, "id"), "coupon_code", code, "coupon_percentage", percentage,
                "parcel_type", "", "user_id", i(owner, "id"), "uses", 1, "kind", "reward"));
        invitee.addProperty("reward_claimed", code);
        log("REWARD " + code + " to user " + i(owner, "id") + " for inviting user " + i(invitee, "id"));
        return obj("code", "1", "coupon_code", code, "coupon_percentage", percentage, "message", "Reward claimed");
    }

    private JsonObject viewReward(Map<String, String> q) {
        int userId = pi(q, "user_id");
        JsonArray codes = new JsonArray();
        for (JsonObject c : all(coupons, x -> i(x, "user_id") == userId && s(x, "kind").equals("reward") && i(x, "uses") != 0))
            codes.add(s(c, "coupon_code"));
        return codes.size() == 0 ? msg("0", "No coupons found") : obj("code", "1", "message", "", "coupon", codes);
    }

    // ---- subscriptions and notifications ----

    private JsonObject activeSubscription(int userId, int packageId) {
        JsonObject pkg = byId(packages, "id", packageId);
        for (JsonObject sub : all(subscriptions, x -> i(x, "user_id") == userId && i(x, "sub_id") == packageId)) {
            JsonObject c = first(coupons, x -> s(x, "coupon_code").equals(s(sub, "coupon_code")));
            boolean inDate = !LocalDate.parse(s(sub, "start")).plusDays(i(pkg, "validity")).isBefore(LocalDate.now());
            if (c != null && i(c, "uses") != 0 && inDate) return sub;
        }
        return null;
    }

    private JsonObject subscriptionData(Map<String, String> q) {
        int userId = pi(q, "user_id");
        JsonArray list = new JsonArray();
        for (JsonObject pkg : all(packages, x -> true)) {
            JsonObject sub = activeSubscription(userId, i(pkg, "id"));
            JsonObject c = sub == null ? null : first(coupons, x -> s(x, "coupon_code").equals(s(sub, "coupon_code")));
            list.add(obj("id", i(pkg, "id"), "package_type", s(pkg, "package_type"), "no_of_drops", s(pkg, "no_of_drops"),
                    "validity", s(pkg, "validity"), "amount", s(pkg, "amount"), "actual_price", s(pkg, "actual_price"),
                    "is_subscribed", sub == null ? 0 : 1, "coupon_code", c == null ? "" : s(c, "coupon_code"),
                    "orders_remaining", c == null ? "0" : s(c, "uses")));
        }
        return list.size() == 0 ? msg("0", "No packages available") : obj("code", "1", "message", "", "subscription_data", list);
    }

    private JsonObject subscribe(Map<String, String> q) {
        int userId = pi(q, "user_id");
        JsonObject pkg = byId(packages, "id", pi(q, "sub_id"));
        if (byId(users, "id", userId) == null || pkg == null) return msg("0", "Unknown user or package");
        if (activeSubscription(userId, i(pkg, "id")) != null) return msg("0", "You already have an active " + s(pkg, "package_type") + " package");
        String code = randomCode("SUB", 6);
        coupons.add(obj("id", nextId(coupons, "id"), "coupon_code", code, "coupon_percentage", 100, "parcel_type", "",
                "user_id", userId, "uses", i(pkg, "no_of_drops"), "kind", "subscription"));
        subscriptions.add(obj("user_id", userId, "sub_id", i(pkg, "id"), "coupon_code", code,
                "payment_details", p(q, "payment_details"), "start", LocalDate.now().toString()));
        log("SUBSCRIBED user " + userId + " to package " + i(pkg, "id") + ", coupon " + code);
        notifyUser(userId, "Subscription active", "Your " + s(pkg, "package_type") + " package is active. Use coupon " + code + ".");
        return obj("code", "1", "message", "Subscribed to " + s(pkg, "package_type"), "coupon_code", code);
    }

    private JsonObject showNotifications(Map<String, String> q) {
        int userId = pi(q, "user_id");
        List<JsonObject> mine = all(notifications, n -> i(n, "user_id") == userId);
        JsonArray data = new JsonArray();
        for (int k = mine.size() - 1; k >= 0; k--) {
            JsonObject n = mine.get(k);
            data.add(obj("id", i(n, "id"), "title", s(n, "title"), "description", s(n, "description"), "created_at", s(n, "created_at")));
        }
        return data.size() == 0 ? obj("code", "0", "message", "No notifications", "data", data)
                : obj("code", "1", "message", "", "data", data);
    }

    private JsonObject deleteNotifications(Map<String, String> q) {
        int userId = pi(q, "user_id"), removed = 0;
        for (int k = notifications.size() - 1; k >= 0; k--) {
            if (i(notifications.get(k).getAsJsonObject(), "user_id") == userId) {
                notifications.remove(k);
                removed++;
            }
        }
        return msg("1", removed + " notifications cleared");
    }
}
