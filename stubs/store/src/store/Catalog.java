// Part of the stand-in for the store's HTTP API, which cannot be had here (see StoreServer.java).
package store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The store stand-in's catalogue calls (see StoreServer): settings, home, menu, products, variations, reviews. */
final class Catalog {
    private final Store s;

    Catalog(Store s) {
        this.s = s;
    }

    JSONObject appSetting(Req r) throws JSONException {
        JSONObject out = new JSONObject(s.settings.toString());
        return Req.ok("App settings", out.put("imglogo", r.imageUrl(s.settings.getString("imglogo"))));
    }

    /** Banners, the seed's most wanted list, best selling by quantity ordered and newest arrivals. */
    JSONObject homePage(Req r) throws JSONException {
        String user = r.userOrGuest();
        JSONArray banners = new JSONArray();
        for (int i = 0; i < s.banners.length(); i++) {
            JSONObject b = s.banners.getJSONObject(i);
            banners.put(new JSONObject().put("title", b.getString("title")).put("image_url", s.image(r, b.getString("image"))));
        }
        List<JSONObject> wanted = new ArrayList<>();
        for (int i = 0; i < s.mostwanted.length(); i++) wanted.add(s.productBySlug(s.mostwanted.getString(i)));

        final Map<String, Integer> sold = new HashMap<>();
        for (JSONObject o : s.orders) {
            for (JSONObject it : Store.list(o, "items")) {
                if ("Cancelled".equals(it.optString("status"))) continue;
                String id = s.top(s.product(it.getString("product_id"))).getString("product_id");
                Integer n = sold.get(id);
                sold.put(id, (n == null ? 0 : n) + Integer.parseInt(it.getString("quantity")));
            }
        }
        List<JSONObject> best = new ArrayList<>();
        for (String id : sold.keySet()) best.add(s.products.get(id));
        best.sort((a, b) -> sold.get(b.optString("product_id")).equals(sold.get(a.optString("product_id")))
                ? a.optString("slug").compareTo(b.optString("slug"))
                : sold.get(b.optString("product_id")) - sold.get(a.optString("product_id")));

        List<JSONObject> newest = new ArrayList<>(s.bySlug.values());
        newest.sort((a, b) -> b.optString("added_on").compareTo(a.optString("added_on")));

        JSONObject out = new JSONObject().put("banners", banners).put("mostwanted", s.cards(r, wanted, user))
                .put("bestselling", s.cards(r, best.subList(0, Math.min(8, best.size())), user))
                .put("newarrival", s.cards(r, newest.subList(0, Math.min(8, newest.size())), user));
        int wishlisted = 0;
        for (JSONObject w : s.wishlist) if (w.optString("user_id").equals(user)) wishlisted++;
        out.put("wishlist_count", String.valueOf(wishlisted)).put("cart_count", String.valueOf(s.cartOf(r.owner()).size()));
        return Req.ok("Home page", out);
    }

    JSONObject megaMenu(Req r) throws JSONException {
        return Req.ok("Mega menu", s.menus);
    }

    /** Products of a subcategory, or of all subcategories of a category, by slug. */
    JSONObject productListing(Req r) throws JSONException {
        String slug = r.need("slug"), name;
        Set<String> subs = new HashSet<>();
        if (s.subcats.containsKey(slug)) {
            subs.add(slug);
            name = s.subcats.get(slug).getString("name");
        } else if (s.categories.containsKey(slug)) {
            for (JSONObject sc : Store.list(s.categories.get(slug), "subcat")) subs.add(sc.getString("slug"));
            name = s.categories.get(slug).getString("categoryname");
        } else {
            throw new ApiError(404, "Category not found");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : s.bySlug.values()) if (subs.contains(p.optString("subcat"))) found.add(p);
        found.sort((a, b) -> Integer.parseInt(a.optString("product_id")) - Integer.parseInt(b.optString("product_id")));
        JSONObject out = new JSONObject().put("products", s.cards(r, Store.page(found, r), r.userOrGuest()))
                .put("category_name", name);
        return Req.ok("Products", out);
    }

    JSONObject productDetail(Req r) throws JSONException {
        JSONObject p = s.productBySlug(r.need("slug"));
        JSONObject out = s.stockAndPrice(r, p, new JSONObject())
                .put("product_type", Store.variable(p) ? "variable" : "simple").put("slug", p.getString("slug"));
        for (String k : new String[]{"name", "short_description", "expected_delivery_time", "return_days", "description"}) {
            out.put(k, p.optString(k));
        }
        if (Store.variable(p)) {
            JSONObject def = Store.defaultVariation(p);
            JSONArray vars = new JSONArray();
            Set<String> used = new HashSet<>();
            for (JSONObject v : Store.list(p, "variations")) {
                vars.put(s.stockAndPrice(r, v, new JSONObject()).put("name", v.getString("name"))
                        .put("defaultvariation", v == def ? "1" : "0"));
                for (int i = 0; i < v.getJSONArray("terms").length(); i++) used.add(v.getJSONArray("terms").getString(i));
            }
            JSONArray attrs = new JSONArray();
            for (JSONObject a : s.attributes) {
                JSONArray ts = new JSONArray();
                for (JSONObject t : Store.list(a, "terms")) {
                    if (used.contains(t.getString("id"))) {
                        ts.put(new JSONObject().put("z_attributetermid_pk", t.getString("id")).put("attritem_name", t.getString("name")));
                    }
                }
                if (ts.length() > 0) {
                    attrs.put(new JSONObject().put("z_attributeid_pk", a.getString("id")).put("name", a.getString("name")).put("terms", ts));
                }
            }
            out.put("variations", vars).put("usedVariation", attrs);
        }
        return Req.ok("Product detail", new JSONObject().put("products", out));
    }

    private JSONObject variableProduct(Req r) {
        JSONObject p = s.top(s.product(r.need("product_id")));
        if (!Store.variable(p)) throw new ApiError(400, "Product has no variations");
        return p;
    }

    /** The attribute terms of the default variation, one row a term. */
    JSONObject defaultVariation(Req r) throws JSONException {
        JSONObject p = variableProduct(r), v = Store.defaultVariation(p);
        JSONArray rows = new JSONArray();
        JSONArray ts = v.getJSONArray("terms");
        for (int i = 0; i < ts.length(); i++) {
            JSONObject t = s.terms.get(ts.getString(i));
            rows.put(new JSONObject().put("z_productid_fk", v.getString("product_id"))
                    .put("z_proattritemrelid_pk", v.getString("product_id") + (i + 1))
                    .put("z_productattrrelid_fk", p.getString("product_id") + t.getString("attr"))
                    .put("z_attributetermid_fk", t.getString("id")).put("attritem_name", t.getString("name"))
                    .put("z_attributeid_fk", t.getString("attr")).put("z_attributeid_pk", t.getString("attr"))
                    .put("name", t.getString("attrname")));
        }
        return Req.ok("Default variation", new JSONObject().put("defaultVariationData", rows));
    }

    /** The variation made of exactly the given terms, in any order. */
    JSONObject getVariation(Req r) throws JSONException {
        JSONObject p = variableProduct(r);
        Set<String> wanted = new HashSet<>();
        for (String t : r.need("attributetermids").split(",")) if (!t.trim().isEmpty()) wanted.add(t.trim());
        for (JSONObject v : Store.list(p, "variations")) {
            Set<String> have = new HashSet<>();
            for (int i = 0; i < v.getJSONArray("terms").length(); i++) have.add(v.getJSONArray("terms").getString(i));
            if (have.equals(wanted)) return Req.ok("Variation", new JSONObject().put("product_id", v.getString("product_id")));
        }
        throw new ApiError(404, "Variation not available");
    }

    JSONObject variationDetail(Req r) throws JSONException {
        JSONObject v = s.product(r.need("product_id"));
        if (Store.variable(v)) throw new ApiError(400, "Please choose a variation");
        return Req.ok("Variation detail", s.stockAndPrice(r, v, new JSONObject()));
    }

    JSONObject relatedProduct(Req r) throws JSONException {
        JSONObject p = s.productBySlug(r.need("slug"));
        List<JSONObject> related = new ArrayList<>();
        JSONArray slugs = p.optJSONArray("related");
        for (int i = 0; slugs != null && i < slugs.length(); i++) {
            if (s.bySlug.containsKey(slugs.getString(i))) related.add(s.bySlug.get(slugs.getString(i)));
        }
        return Req.ok("Related products", new JSONObject().put("relatedproducts", s.cards(r, related, r.userOrGuest())));
    }

    private List<JSONObject> newestReviews(String productId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject v : s.reviews) if (productId == null || productId.equals(v.optString("product_id"))) l.add(v);
        l.sort((a, b) -> b.optString("added_on").compareTo(a.optString("added_on")));
        return l;
    }

    private static JSONObject review(JSONObject v, String addedOn) throws JSONException {
        return new JSONObject().put("name", v.getString("name")).put("description", v.getString("description"))
                .put("rating", v.getString("rating")).put("added_on", addedOn);
    }

    /** A product's reviews, newest first; "" when it has none. */
    JSONObject productReviews(Req r) throws JSONException {
        List<JSONObject> l = newestReviews(s.productBySlug(r.need("slug")).getString("product_id"));
        JSONArray a = new JSONArray();
        for (JSONObject v : l) a.put(review(v, v.getString("added_on")));
        return Req.ok("Product reviews", l.isEmpty() ? "" : a);
    }

    /** All reviews of the store, newest first, one page; dates as yyyy-MM-dd. */
    JSONObject allReviews(Req r) throws JSONException {
        r.userOrGuest();
        JSONArray a = new JSONArray();
        for (JSONObject v : Store.page(newestReviews(null), r)) a.put(review(v, v.getString("added_on").substring(0, 10)));
        return Req.ok("Reviews", new JSONObject().put("reviews", a));
    }

    JSONObject checkPincode(Req r) throws JSONException {
        String pin = r.need("pincode");
        if (!pin.matches("\\d{6}")) throw new ApiError(400, "Please enter a valid pincode");
        boolean served = s.pincodes.contains(pin);
        return Req.ok(served ? "Delivery available" : "Delivery not available", new JSONObject().put("count", served ? "1" : "0"));
    }

    JSONObject addOnService(Req r) throws JSONException {
        JSONObject p = s.top(s.product(r.need("product_id")));
        JSONArray a = new JSONArray();
        JSONArray ids = p.optJSONArray("addons");
        for (int i = 0; ids != null && i < ids.length(); i++) a.put(s.addons.get(ids.getString(i)));
        return Req.ok("Add-on services", a);
    }
}
