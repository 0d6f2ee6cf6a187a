// Part of the stand-in for the store's HTTP API, which cannot be had here (see StoreServer.java).
package store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * In-memory state of the store stand-in (see StoreServer), loaded from the seed file, and the
 * helpers the calls share: product cards, prices, stock, cart totals and paging.
 * Callers hold the Store's lock while they read or change it.
 */
final class Store {
    final JSONObject settings, charges;
    final JSONArray menus, banners, mostwanted, feedbackForm;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // user_id -> the current token
    final Map<String, JSONObject> products = new LinkedHashMap<>(); // product_id -> product or variation
    final Map<String, JSONObject> bySlug = new HashMap<>();        // slug -> top-level product
    final Map<String, JSONObject> terms = new HashMap<>();         // term id -> {id, name, attr, attrname}
    final List<JSONObject> attributes = new ArrayList<>();
    final Map<String, JSONObject> subcats = new HashMap<>();       // slug -> {name, slug, category_id}
    final Map<String, JSONObject> categories = new HashMap<>();    // slug -> {categoryname, slug, subcat}
    final Map<String, JSONObject> addons = new HashMap<>();
    final Set<String> pincodes = new HashSet<>();
    final List<JSONObject> addresses, orders, reviews, wishlist, cart, feedback;
    final Map<String, Set<String>> notify = new HashMap<>();       // owner -> product ids
    private int seq = 10000;

    Store(String seedPath) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        settings = seed.getJSONObject("settings");
        charges = seed.getJSONObject("charges");
        menus = seed.getJSONArray("menus");
        banners = seed.getJSONArray("banners");
        mostwanted = seed.getJSONArray("mostwanted");
        feedbackForm = seed.getJSONArray("feedback_form");
        for (JSONObject u : list(seed, "users")) users.put(u.getString("user_id"), u);
        for (JSONObject a : list(seed, "attributes")) {
            attributes.add(a);
            for (JSONObject t : list(a, "terms")) {
                terms.put(t.getString("id"), t.put("attr", a.getString("id")).put("attrname", a.getString("name")));
            }
        }
        for (JSONObject m : list(seed, "menus")) {
            for (JSONObject c : list(m, "child")) {
                categories.put(c.getString("slug"), c);
                for (JSONObject sc : list(c, "subcat")) subcats.put(sc.getString("slug"), sc);
            }
        }
        for (JSONObject p : list(seed, "products")) {
            products.put(p.getString("product_id"), p);
            bySlug.put(p.getString("slug"), p);
            for (JSONObject v : list(p, "variations")) {
                products.put(v.getString("product_id"), v.put("parent", p.getString("product_id")));
            }
        }
        for (JSONObject a : list(seed, "addons")) addons.put(a.getString("addonservice_id"), a);
        for (int i = 0; i < seed.getJSONArray("pincodes").length(); i++) pincodes.add(seed.getJSONArray("pincodes").getString(i));
        addresses = list(seed, "addresses");
        orders = list(seed, "orders");
        reviews = list(seed, "reviews");
        wishlist = list(seed, "wishlist");
        cart = list(seed, "cart");
        feedback = list(seed, "feedback");
        for (JSONObject o : orders) {
            double subtotal = 0;
            for (JSONObject it : list(o, "items")) subtotal += num(it.getString("price")) * num(it.getString("quantity"));
            o.put("totals", totals(subtotal, o.getString("payment_method")));
        }
    }

    /** A fresh id for anything added while running (addresses, cart items, orders, ...). */
    String nextId() {
        return String.valueOf(++seq);
    }

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static double num(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    // ---- products ----

    JSONObject product(String id) {
        JSONObject p = id == null ? null : products.get(id);
        if (p == null) throw new ApiError(404, "Product not found");
        return p;
    }

    JSONObject productBySlug(String slug) {
        JSONObject p = bySlug.get(slug);
        if (p == null) throw new ApiError(404, "Product not found");
        return p;
    }

    static boolean variable(JSONObject p) {
        return p.has("variations");
    }

    /** The top-level product of a variation, or the product itself. */
    JSONObject top(JSONObject p) {
        return p.has("parent") ? products.get(p.optString("parent")) : p;
    }

    static JSONObject defaultVariation(JSONObject p) {
        List<JSONObject> vs = list(p, "variations");
        for (JSONObject v : vs) if ("1".equals(v.optString("default"))) return v;
        return vs.get(0);
    }

    /** Stock of a product; for a variable product the sum over its variations. */
    static int quantity(JSONObject p) {
        if (!variable(p)) return (int) num(p.optString("quantity"));
        int q = 0;
        for (JSONObject v : list(p, "variations")) q += (int) num(v.optString("quantity"));
        return q;
    }

    /** The price a buyer pays for one: the sale price when there is one, otherwise the price. */
    static double unitPrice(JSONObject p) {
        JSONObject src = variable(p) ? defaultVariation(p) : p;
        double sale = num(src.optString("sale_price"));
        return sale > 0 ? sale : num(src.optString("price"));
    }

    JSONObject image(Req r, String name) throws JSONException {
        return new JSONObject().put("main_image", r.imageUrl(name));
    }

    /** "" when there are no gallery images (the app tests for that), otherwise [{main_image}]. */
    Object gallery(Req r, JSONObject p) throws JSONException {
        JSONArray names = p.optJSONArray("gallery");
        if (names == null || names.length() == 0) return "";
        JSONArray a = new JSONArray();
        for (int i = 0; i < names.length(); i++) a.put(image(r, names.getString(i)));
        return a;
    }

    /** Price, stock and images of a product or a variation; a variable product takes its prices from its default variation. */
    JSONObject stockAndPrice(Req r, JSONObject p, JSONObject into) throws JSONException {
        JSONObject src = variable(p) ? defaultVariation(p) : p;
        int q = quantity(p);
        return into.put("product_id", p.getString("product_id"))
                .put("stock_status", q > 0 ? "1" : "0").put("quantity", String.valueOf(q))
                .put("sale_price", src.optString("sale_price", "0.00")).put("price", src.optString("price"))
                .put("gallery_images", gallery(r, p)).put("main_image", image(r, p.optString("image")));
    }

    /** The product card of the lists: home, listing, related. */
    JSONObject card(Req r, JSONObject p, String userId) throws JSONException {
        JSONObject c = stockAndPrice(r, p, new JSONObject());
        c.remove("gallery_images");
        return c.put("name", p.getString("name")).put("slug", p.getString("slug"))
                .put("is_wishlist", wishlistItem(userId, p.getString("product_id")) != null ? "1" : "0");
    }

    JSONArray cards(Req r, List<JSONObject> ps, String userId) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : ps) a.put(card(r, p, userId));
        return a;
    }

    JSONObject wishlistItem(String userId, String productId) {
        for (JSONObject w : wishlist) {
            if (w.optString("user_id").equals(userId) && w.optString("product_id").equals(productId)) return w;
        }
        return null;
    }

    /** Add-on service ids a product (or a variation's product) offers. */
    Set<String> addonIds(JSONObject p) throws JSONException {
        Set<String> ids = new HashSet<>();
        JSONArray a = top(p).optJSONArray("addons");
        for (int i = 0; a != null && i < a.length(); i++) ids.add(a.getString(i));
        return ids;
    }

    static List<String> split(String csv) {
        List<String> l = new ArrayList<>();
        for (String x : csv.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    // ---- cart and money ----

    List<JSONObject> cartOf(String owner) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : cart) if (c.optString("owner").equals(owner)) l.add(c);
        return l;
    }

    /** Unit price of a cart line: the product's price plus its chosen add-on services. */
    double cartUnitPrice(JSONObject line) {
        double price = unitPrice(product(line.optString("product_id")));
        for (String id : split(line.optString("addon_ids"))) {
            if (addons.containsKey(id)) price += num(addons.get(id).optString("price"));
        }
        return price;
    }

    /**
     * Order totals from the charges of the seed: a percentage discount from a subtotal up,
     * a shipping charge below the free-shipping subtotal, and a charge for cash on delivery
     * (payment method "1"). An empty subtotal costs nothing.
     */
    JSONObject totals(double subtotal, String paymentMethod) throws JSONException {
        double discount = subtotal >= num(charges.getString("discount_from"))
                ? Math.round(subtotal * num(charges.getString("discount_percent"))) / 100.0 : 0;
        double shipping = subtotal > 0 && subtotal < num(charges.getString("free_shipping_from"))
                ? num(charges.getString("shipping_charge")) : 0;
        double cod = subtotal > 0 && "1".equals(paymentMethod) ? num(charges.getString("cod_charge")) : 0;
        return new JSONObject().put("subtotal", money(subtotal)).put("discount", money(discount))
                .put("shipping_charge", money(shipping)).put("cod_charge", money(cod))
                .put("grand_total", money(subtotal - discount + shipping + cod));
    }

    static String paymentType(String method) {
        return "1".equals(method) ? "COD" : "Net Banking";
    }

    static <T> List<T> page(List<T> l, Req r) {
        int offset = r.number("offset", 0), limit = r.number("limit", 10);
        if (offset < 0 || limit <= 0) throw new ApiError(400, "offset and limit must be positive numbers");
        return offset >= l.size() ? new ArrayList<T>() : l.subList(offset, Math.min(l.size(), offset + limit));
    }
}
