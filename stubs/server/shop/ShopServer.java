// Stand-in for the shop's JSON API servers (shop.example, www.shop.example, api.shop.example,
// shop-api.example) and the licence server (license.example), which cannot be had here.
// Catalog, brands, news, actions and delivery settings come from stubs/shop-data.json; customers,
// orders, bonuses, devices and push reports are kept while it runs. Every answer is computed
// from the request and that data. The licence check always refuses.
// Serves http on 127.0.0.1:80 and https on 127.0.0.1:443 (stubs/shop.p12); the JVM is pointed
// at it by -Djdk.net.hosts.file=stubs/hosts and the trust store stubs/truststore.p12.
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAIAQMAAAD+wSzIAAAABlBMVEX///+/v7+jQ3Y5AAAADklEQVQI12P4AIX8EAgALgAD/aNpbtIAAAAASUVORK5CYII=");
    private static ShopServer running, stopped;
    private HttpServer[] servers;
    /** the profile fields a customer registers with and updates */
    private static final String[] PROFILE = {"firstName", "lastName", "phoneHome", "liftIsExist", "homeInfo", "street", "city", "region", "country"};

    private final JSONObject data;
    private final int pageSize;
    /** customers by phone digits */
    private final Map<String, JSONObject> customers = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** device registrations, device edits and push reports, in the order they came */
    public final List<String> deviceLog = new ArrayList<>();

    public ShopServer(JSONObject data) throws JSONException {
        this.data = data;
        this.pageSize = data.getInt("page_size");
    }

    /** Starts the servers once per JVM (again after stop()), from the data file named by shop.data or stubs/. */
    public static synchronized ShopServer start() throws Exception {
        if (running != null) return running;
        String file = System.getProperty("shop.data", "stubs/shop-data.json");
        ShopServer shop = stopped != null ? stopped : new ShopServer(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", shop::handle);
        http.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("shop.keystore", "stubs/shop.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // create an engine at once: a security provider installed later must not change this context
        ssl.createSSLEngine();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", shop::handle);
        https.start();
        shop.servers = new HttpServer[]{http, https};
        running = shop;
        return shop;
    }

    /** Stops both servers, so that the app's requests find none, as with no network; start() goes on with the same data. */
    public static synchronized void stop() {
        if (running == null) return;
        for (HttpServer server : running.servers) server.stop(0);
        stopped = running;
        running = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("shop stand-in serving on 127.0.0.1:80 and :443");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.endsWith("validate.php")) {
                body = bytes(new JSONObject().put("result", "refused"));
            } else if (path.startsWith("/api.php/")) {
                Object answer = answer(path.substring("/api.php/".length()), query(exchange.getRequestURI().getRawQuery()));
                body = bytes(answer);
            } else {
                body = IMAGE;
                type = "image/png";
            }
        } catch (Exception e) {
            body = bytes("{\"result\":\"fail\",\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(Object json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            // a bare '+' in the app's phone numbers is not escaped; only digits count in them
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
        }
        return q;
    }

    synchronized Object answer(String method, Map<String, String> q) throws JSONException {
        switch (method) {
            case "shop.actions.getList": return actions();
            case "shop.actions.getInfo": return page(actionProducts(q.get("id")), q);
            case "shop.category.getParents": return children(Integer.parseInt(q.get("id")));
            case "shop.product.getList": return page(productList(q), q);
            case "shop.product.search": return page(search(q.get("query")), q);
            case "shop.product.getInfo": return productInfo(product(Integer.parseInt(q.get("id"))));
            case "shop.productbrands.getInfo": return brands();
            case "shop.news.getList": return news(q);
            case "shop.news.getInfo": return newsItem(q.get("id"));
            case "shop.settings.getInfo": return settings();
            case "shop.customer.setInfo": return register(q);
            case "shop.customer.getAuth": return auth(q);
            case "shop.customer.updateInfo": return update(q);
            case "shop.order.create": return createOrder(q);
            case "shop.order.getList": return orderList(q);
            case "shop.order.getInfo": return orderInfo(q.get("id"));
            case "messenger.device.addInfo":
            case "messenger.device.editInfo":
            case "messenger.push.sendOk":
                deviceLog.add(method + " " + new JSONObject(q));
                return done();
            default: return fail("Unknown method");
        }
    }

    private static JSONObject done() throws JSONException {
        return new JSONObject().put("result", "done");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("result", "fail").put("message", message);
    }

    // catalog

    private List<JSONObject> all(String key) throws JSONException {
        JSONArray array = data.getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private JSONObject product(int id) throws JSONException {
        for (JSONObject p : all("products")) if (p.getInt("id") == id) return p;
        throw new JSONException("no product " + id);
    }

    private JSONArray children(int parent) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : all("categories")) {
            if (c.getInt("parent") != parent) continue;
            boolean leaf = true;
            for (JSONObject d : all("categories")) if (d.getInt("parent") == c.getInt("id")) leaf = false;
            list.put(new JSONObject().put("id", "" + c.getInt("id")).put("name", c.getString("name"))
                    .put("isChild", leaf ? "false" : "true")
                    .put("filter", leaf ? filters(c).toString() : "[]"));
        }
        return list;
    }

    /** The category's filters with their bounds and options taken from its products. */
    private JSONArray filters(JSONObject category) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray defs = category.getJSONArray("filter");
        for (int i = 0; i < defs.length(); i++) {
            JSONObject def = defs.getJSONObject(i);
            String id = def.getString("id");
            JSONObject f = new JSONObject().put("id", id).put("name", def.getString("name"));
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            TreeSet<String> options = new TreeSet<>();
            for (JSONObject p : inCategory(category.getInt("id"))) {
                JSONObject params = p.getJSONObject("params");
                if (!params.has(id)) continue;
                if (def.optBoolean("range")) {
                    min = Math.min(min, params.getDouble(id));
                    max = Math.max(max, params.getDouble(id));
                } else {
                    options.add(params.getString(id));
                }
            }
            if (def.optBoolean("range")) {
                f.put("min_count", min == Double.MAX_VALUE ? "null" : "" + min).put("max_count", max == -Double.MAX_VALUE ? "null" : "" + max);
            } else {
                f.put("select", new JSONArray(options));
            }
            out.put(f);
        }
        return out;
    }

    private boolean within(int category, int ancestor) throws JSONException {
        while (category != 0) {
            if (category == ancestor) return true;
            int parent = 0;
            for (JSONObject c : all("categories")) if (c.getInt("id") == category) parent = c.getInt("parent");
            category = parent;
        }
        return false;
    }

    private List<JSONObject> inCategory(int id) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : all("products")) if (within(p.getInt("category"), id)) list.add(p);
        return list;
    }

    private List<JSONObject> productList(Map<String, String> q) throws JSONException {
        int id = Integer.parseInt(q.get("id"));
        List<JSONObject> list = new ArrayList<>();
        if ("brand".equals(q.get("type"))) {
            for (JSONObject p : all("products")) if (p.getInt("brand") == id) list.add(p);
            return list;
        }
        JSONArray filter = new JSONArray(q.containsKey("filter") ? q.get("filter") : "[]");
        for (JSONObject p : inCategory(id)) if (matches(p.getJSONObject("params"), filter)) list.add(p);
        return list;
    }

    /** {id, from, to}: the value lies in the range; {id, select}: the value is one of those; {id}: any. */
    static boolean matches(JSONObject params, JSONArray filter) throws JSONException {
        for (int i = 0; i < filter.length(); i++) {
            JSONObject f = filter.getJSONObject(i);
            String id = f.getString("id");
            if (f.has("from")) {
                if (!params.has(id)) return false;
                double v = params.getDouble(id);
                if (v < f.getDouble("from") || v > f.getDouble("to")) return false;
            } else if (f.has("select")) {
                JSONArray select = f.getJSONArray("select");
                boolean any = false;
                for (int k = 0; k < select.length(); k++) any |= select.getString(k).equals(params.optString(id));
                if (!any) return false;
            }
        }
        return true;
    }

    private List<JSONObject> search(String text) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        String needle = text == null ? "" : text.toLowerCase();
        for (JSONObject p : all("products")) if (p.getString("name").toLowerCase().contains(needle)) list.add(p);
        return list;
    }

    private List<JSONObject> actionProducts(String id) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : all("actions")) {
            if (!("" + a.getInt("id")).equals(id)) continue;
            JSONArray ids = a.getJSONArray("products");
            for (int i = 0; i < ids.length(); i++) list.add(product(ids.getInt(i)));
        }
        return list;
    }

    /** One page (num_package, from 1) of product rows. */
    private JSONObject page(List<JSONObject> products, Map<String, String> q) throws JSONException {
        int page = Integer.parseInt(q.containsKey("num_package") ? q.get("num_package") : "1");
        JSONArray rows = new JSONArray();
        for (JSONObject p : slice(products, page, pageSize)) {
            double price = Double.MAX_VALUE;
            JSONArray variants = p.getJSONArray("list");
            for (int k = 0; k < variants.length(); k++) price = Math.min(price, variants.getJSONObject(k).getDouble("actions_price"));
            rows.put(new JSONObject().put("id", "" + p.getInt("id")).put("name", p.getString("name"))
                    .put("url", "http://shop.example" + p.getString("url")).put("mark_color", p.getString("mark_color"))
                    .put("mark_text", p.getString("mark_text")).put("price", "от " + (int) price + " р"));
        }
        return new JSONObject().put("products", rows);
    }

    /** Page number page (from 1) of size rows; empty past the end. */
    private static List<JSONObject> slice(List<JSONObject> all, int page, int size) {
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    private JSONObject productInfo(JSONObject p) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray variants = p.getJSONArray("list");
        for (int i = 0; i < variants.length(); i++) {
            JSONObject v = variants.getJSONObject(i);
            JSONObject row = new JSONObject();
            for (String key : new String[]{"id_variant", "price", "actions_price", "bonus", "weight", "count", "count_package"}) {
                row.put(key, v.get(key).toString());
            }
            list.put(row);
        }
        return new JSONObject().put("name", p.getString("name")).put("description", p.getString("description"))
                .put("url", "http://shop.example" + p.getString("url")).put("mark_color", p.getString("mark_color"))
                .put("mark_text", p.getString("mark_text")).put("list", list);
    }

    private JSONObject variant(String idVariant) throws JSONException {
        for (JSONObject p : all("products")) {
            JSONArray variants = p.getJSONArray("list");
            for (int i = 0; i < variants.length(); i++) {
                JSONObject v = variants.getJSONObject(i);
                if (("" + v.getInt("id_variant")).equals(idVariant)) return new JSONObject(v.toString()).put("product", p);
            }
        }
        throw new JSONException("no variant " + idVariant);
    }

    private JSONArray actions() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : all("actions")) list.put(new JSONObject().put("id", "" + a.getInt("id")).put("image", a.getString("image")));
        return list;
    }

    private JSONArray brands() throws JSONException {
        List<JSONObject> list = all("brands");
        list.sort((a, b) -> a.optString("name").compareTo(b.optString("name")));
        JSONArray out = new JSONArray();
        for (JSONObject b : list) out.put(new JSONObject().put("id", "" + b.getInt("id")).put("name", b.getString("name")).put("url", b.getString("url")));
        return out;
    }

    private JSONObject news(Map<String, String> q) throws JSONException {
        List<JSONObject> all = all("news");
        int size = Integer.parseInt(q.get("size_package"));
        int page = Integer.parseInt(q.get("num_package"));
        JSONArray rows = new JSONArray(slice(all, page, size));
        return new JSONObject().put("news", rows).put("count", new JSONObject().put("page", (all.size() + size - 1) / size));
    }

    private JSONObject newsItem(String id) throws JSONException {
        for (JSONObject n : all("news")) if (("" + n.getInt("id")).equals(id)) return n;
        return fail("No news");
    }

    /** The settings, with holiday dates written as today+N turned into yyyy-MM-dd. */
    private JSONObject settings() throws JSONException {
        JSONObject settings = new JSONObject(data.getJSONObject("settings").toString());
        JSONArray holidays = settings.getJSONArray("delivery").getJSONObject(0).getJSONArray("delivery_holiday");
        for (int i = 0; i < holidays.length(); i++) {
            JSONObject h = holidays.getJSONObject(i);
            h.put("start", date(h.getString("start"))).put("end", date(h.getString("end")));
        }
        return settings;
    }

    private static String date(String value) {
        Matcher m = Pattern.compile("today\\+(\\d+)").matcher(value);
        if (!m.matches()) return value;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, Integer.parseInt(m.group(1)));
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    // customers

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    private JSONObject register(Map<String, String> q) throws JSONException {
        String phone = digits(q.get("phoneMobile"));
        if (phone.length() != 11 || q.get("pass") == null || q.get("pass").isEmpty()) return fail("Wrong data");
        if (customers.containsKey(phone)) return fail("Dublicate account");
        JSONObject c = new JSONObject().put("id", "" + (customers.size() + 1)).put("pass", q.get("pass")).put("bonus", 0.0)
                .put("delivery_price", 0);
        for (String key : PROFILE) {
            c.put(key, q.containsKey(key) ? q.get(key) : "");
        }
        customers.put(phone, c);
        return done();
    }

    private JSONObject customer(Map<String, String> q) {
        return customers.get(digits(q.get("phoneMobile")));
    }

    private JSONObject auth(Map<String, String> q) throws JSONException {
        JSONObject c = customer(q);
        if (c == null || !c.getString("pass").equals(q.get("pass"))) return fail("Wrong phone or password");
        JSONObject profile = new JSONObject(c.toString());
        profile.remove("pass");
        profile.put("bonus", "" + c.getDouble("bonus"));
        return done().put("0", profile);
    }

    private JSONObject update(Map<String, String> q) throws JSONException {
        JSONObject c = customer(q);
        if (c == null) return fail("No account");
        for (String key : PROFILE) {
            if (q.containsKey(key)) c.put(key, q.get(key));
        }
        return done();
    }

    // orders

    private JSONObject createOrder(Map<String, String> q) throws JSONException {
        JSONObject c = customer(q);
        if (c == null) return fail("No account");
        JSONArray list = new JSONArray(q.get("list"));
        if (list.length() == 0) return fail("Empty order");
        JSONArray items = new JSONArray();
        double goods = 0, bonus = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            JSONObject v = variant(row.getString("id_variant"));
            int count = row.getInt("count");
            JSONObject p = v.getJSONObject("product");
            goods += v.getDouble("actions_price") * count;
            bonus += v.getDouble("bonus") * count;
            items.put(new JSONObject().put("name", p.getString("name")).put("price", "" + v.getDouble("actions_price"))
                    .put("bonus", "" + v.getDouble("bonus")).put("count", "" + count).put("url", "http://shop.example" + p.getString("url")));
        }
        JSONObject settings = data.getJSONObject("settings");
        double delivery = 0;
        JSONArray prices = settings.getJSONArray("delivery").getJSONObject(0).getJSONArray("price");
        for (int i = 0; i < prices.length(); i++) {
            JSONObject range = prices.getJSONObject(i);
            if (range.getDouble("from") < goods && goods < range.getDouble("to")) delivery = range.getDouble("price");
        }
        delivery += c.getInt("delivery_price");
        double used = 0;
        if ("1".equals(q.get("use_bonuses"))) {
            used = Math.min(c.getDouble("bonus"), settings.getJSONObject("bonus").getInt("max_use") * goods / 100);
        }
        c.put("bonus", c.getDouble("bonus") - used + bonus);
        String id = "" + (1001 + orders.size());
        boolean card = "8".equals(q.get("payment"));
        JSONObject order = new JSONObject().put("id", id).put("id_str", "Заказ №" + id)
                .put("phone", digits(q.get("phoneMobile")))
                .put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .put("delivery", "Курьер").put("payment", card ? "Оплатить картой онлайн" : "Наличные")
                .put("pay_status", "0").put("status", "Новый").put("comment", q.containsKey("comment") ? q.get("comment") : "")
                .put("total", "" + (goods + delivery - used)).put("bonus", "" + bonus).put("bonus_use", used == 0 ? "0" : "" + used)
                .put("list", items);
        orders.put(id, order);
        return done().put("order_id", id);
    }

    private JSONArray orderList(Map<String, String> q) throws JSONException {
        JSONArray out = new JSONArray();
        String phone = digits(q.get("phoneMobile"));
        for (JSONObject o : orders.values()) {
            if (!o.getString("phone").equals(phone)) continue;
            JSONObject row = new JSONObject();
            for (String key : new String[]{"id", "id_str", "date", "delivery", "payment", "pay_status", "status"}) row.put(key, o.get(key));
            JSONArray items = o.getJSONArray("list");
            row.put("count", "" + items.length());
            for (int i = 0; i < Math.min(4, items.length()); i++) row.put("url" + (i + 1), items.getJSONObject(i).getString("url"));
            out.put(row);
        }
        return out;
    }

    private JSONObject orderInfo(String id) throws JSONException {
        JSONObject o = orders.get(id);
        if (o == null) return fail("No order");
        JSONObject info = new JSONObject();
        for (String key : new String[]{"total", "bonus", "delivery", "payment", "bonus_use", "list"}) info.put(key, o.get(key));
        return info;
    }
}
