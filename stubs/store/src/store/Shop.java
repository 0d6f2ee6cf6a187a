// Part of the stand-in for the store's HTTP API, which cannot be had here (see StoreServer.java).
package store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The store stand-in's per-user calls (see StoreServer): login, wishlist, cart, notify-me,
 * addresses, placing orders, order history and cancelling, feedback.
 */
final class Shop {
    private static final String[] ADDRESS_KEYS = {"first_name", "last_name", "address", "landmark", "pincode",
            "country", "state", "city", "phone_number", "address_type"};
    private final Store s;

    Shop(Store s) {
        this.s = s;
    }

    // ---- account ----

    /** Checks the password and issues a new token, which ends the user's earlier one. */
    JSONObject login(Req r) throws JSONException {
        String email = r.need("email"), password = r.need("password");
        for (JSONObject u : s.users.values()) {
            if (u.getString("email").equalsIgnoreCase(email) && u.getString("password").equals(password)) {
                String id = u.getString("user_id"), token = UUID.randomUUID().toString();
                s.tokens.put(id, token);
                String session = r.header("session-id");
                if (!session.isEmpty()) moveGuestCart("s:" + session, "u:" + id);
                JSONObject out = new JSONObject().put("user_id", id).put("token", token)
                        .put("first_name", u.getString("first_name")).put("last_name", u.getString("last_name"))
                        .put("email", u.getString("email"));
                return Req.ok("Login successful", out);
            }
        }
        throw new ApiError(401, "Invalid email or password");
    }

    /** A guest's cart lines become the user's at login, except products already in the user's cart. */
    private void moveGuestCart(String guest, String user) throws JSONException {
        Set<String> have = new HashSet<>();
        for (JSONObject c : s.cartOf(user)) have.add(c.optString("product_id"));
        for (JSONObject c : s.cartOf(guest)) {
            if (have.contains(c.optString("product_id"))) s.cart.remove(c);
            else c.put("owner", user);
        }
    }

    JSONObject forgotPassword(Req r) throws JSONException {
        String email = r.need("email");
        for (JSONObject u : s.users.values()) {
            if (u.getString("email").equalsIgnoreCase(email)) {
                return Req.ok("A link to reset your password has been sent to " + email, new JSONObject().put("email", email));
            }
        }
        throw new ApiError(404, "Email not found");
    }

    // ---- wishlist ----

    JSONObject wishlist(Req r) throws JSONException {
        String user = r.user();
        JSONArray items = new JSONArray();
        for (JSONObject w : s.wishlist) {
            if (!w.optString("user_id").equals(user)) continue;
            JSONObject p = s.product(w.getString("product_id"));
            JSONObject data = s.stockAndPrice(r, p, new JSONObject()).put("name", p.getString("name"))
                    .put("short_description", p.optString("short_description")).put("slug", p.getString("slug"));
            data.remove("gallery_images");
            items.put(new JSONObject().put("orderwishlist_id", w.getString("orderwishlist_id")).put("product_data", data));
        }
        // Sent even when empty: the app switches to its empty view only on an empty array.
        return Req.ok("Wishlist", new JSONObject().put("wishlist", new JSONObject().put("wishlist_items", items)));
    }

    /** Adds the product (a variation counts as its product); a second time is a 409. */
    JSONObject addToWishlist(Req r) throws JSONException {
        String user = r.user();
        String id = s.top(s.product(r.need("product_id"))).getString("product_id");
        if (s.wishlistItem(user, id) != null) throw new ApiError(409, "Product already exists in Wishlist!");
        JSONObject w = new JSONObject().put("orderwishlist_id", s.nextId()).put("user_id", user).put("product_id", id);
        s.wishlist.add(w);
        return Req.ok("Product added to Wishlist!", new JSONObject().put("orderwishlist_id", w.getString("orderwishlist_id")));
    }

    JSONObject removeWishlist(Req r) throws JSONException {
        String user = r.user(), id = r.need("wishlistitem_id");
        for (Iterator<JSONObject> i = s.wishlist.iterator(); i.hasNext(); ) {
            JSONObject w = i.next();
            if (w.optString("orderwishlist_id").equals(id) && w.optString("user_id").equals(user)) {
                i.remove();
                return Req.ok("Product removed from Wishlist!", null);
            }
        }
        throw new ApiError(404, "Wishlist Item not found!");
    }

    // ---- cart and notify-me ----

    /** Adds a product or variation (with add-on services) to the cart of user_id or session_id. */
    JSONObject addToCart(Req r) throws JSONException {
        String owner = r.bodyOwner();
        JSONObject p = s.product(r.need("product_id"));
        if (Store.variable(p)) throw new ApiError(400, "Please choose a variation");
        for (JSONObject c : s.cartOf(owner)) {
            if (c.optString("product_id").equals(p.getString("product_id"))) return Req.ok("Product already exists in cart!", null);
        }
        int qty = r.number("quantity", 1), stock = Store.quantity(p);
        if (qty < 1) throw new ApiError(400, "quantity must be at least 1");
        if (stock <= 0) throw new ApiError(409, "Product is out of stock");
        if (qty > stock) throw new ApiError(409, "Only " + stock + " left in stock");
        Set<String> offered = s.addonIds(p);
        List<String> addons = Store.split(r.opt("addon_ids"));
        for (String a : addons) {
            if (!offered.contains(a)) throw new ApiError(400, "Add-on service not available for this product");
        }
        JSONObject line = new JSONObject().put("cartitem_id", s.nextId()).put("owner", owner)
                .put("product_id", p.getString("product_id")).put("quantity", String.valueOf(qty))
                .put("addon_ids", String.join(",", addons));
        s.cart.add(line);
        return Req.ok("Product successfully added to cart!", new JSONObject().put("cartitem_id", line.getString("cartitem_id")));
    }

    /** How many cart lines hold the product or one of its variations. */
    JSONObject checkItemInCart(Req r) throws JSONException {
        String owner = r.bodyOwner(), id = r.need("product_id");
        int n = 0;
        for (JSONObject c : s.cartOf(owner)) {
            JSONObject p = s.product(c.optString("product_id"));
            if (p.getString("product_id").equals(id) || s.top(p).getString("product_id").equals(id)) n++;
        }
        return Req.ok("Cart check", new JSONObject().put("itemexists_count", String.valueOf(n)));
    }

    /** The cart with its totals; the COD charge counts unless payment_method says otherwise. */
    JSONObject cartList(Req r) throws JSONException {
        String owner = r.owner(), method = r.opt("payment_method").isEmpty() ? "1" : r.opt("payment_method");
        JSONArray items = new JSONArray();
        double subtotal = 0;
        for (JSONObject c : s.cartOf(owner)) {
            JSONObject p = s.product(c.getString("product_id"));
            double unit = s.cartUnitPrice(c), total = unit * Store.num(c.getString("quantity"));
            subtotal += total;
            items.put(new JSONObject().put("cartitem_id", c.getString("cartitem_id")).put("product_id", p.getString("product_id"))
                    .put("name", p.getString("name")).put("quantity", c.getString("quantity"))
                    .put("addon_ids", c.optString("addon_ids")).put("price", Store.money(unit)).put("total", Store.money(total))
                    .put("main_image", s.image(r, p.optString("image", s.top(p).optString("image")))));
        }
        return Req.ok("Cart", s.totals(subtotal, method).put("items", items));
    }

    private Set<String> notifyList(String owner) {
        Set<String> l = s.notify.get(owner);
        if (l == null) s.notify.put(owner, l = new HashSet<>());
        return l;
    }

    JSONObject checkNotifyMe(Req r) throws JSONException {
        String owner = r.owner(), id = s.product(r.need("product_id")).getString("product_id");
        return Req.ok("Notify check", new JSONObject().put("count", notifyList(owner).contains(id) ? "1" : "0"));
    }

    JSONObject notifyMe(Req r) throws JSONException {
        String owner = r.owner(), id = s.product(r.need("product_id")).getString("product_id");
        if (!notifyList(owner).add(id)) throw new ApiError(409, "You will already be notified for this product");
        return Req.ok("Notify added", null);
    }

    // ---- addresses ----

    private static JSONObject addressView(JSONObject a) throws JSONException {
        JSONObject v = new JSONObject().put("useradress_id", a.getString("useradress_id"));
        for (String k : ADDRESS_KEYS) v.put(k, a.optString(k));
        return v;
    }

    private JSONObject ownAddress(String user, String id, String notFound) {
        for (JSONObject a : s.addresses) {
            if (a.optString("useradress_id").equals(id) && a.optString("user_id").equals(user)) return a;
        }
        throw new ApiError(404, notFound);
    }

    JSONObject addressList(Req r) throws JSONException {
        String user = r.user(), type = r.opt("address_type");
        JSONArray a = new JSONArray();
        for (JSONObject x : s.addresses) {
            if (x.optString("user_id").equals(user) && (type.isEmpty() || type.equals(x.optString("address_type")))) a.put(addressView(x));
        }
        return Req.ok("Addresses", a);
    }

    /** Checks the form's values and writes them into the address. */
    private JSONObject fillAddress(Req r, JSONObject a) throws JSONException {
        for (String k : ADDRESS_KEYS) a.put(k, k.equals("landmark") ? r.opt(k) : r.need(k));
        if (!a.getString("address_type").matches("[01]")) throw new ApiError(400, "address_type must be 0 (shipping) or 1 (billing)");
        if (!a.getString("pincode").matches("\\d{6}")) throw new ApiError(400, "Please enter a valid pincode");
        if (!a.getString("phone_number").matches("\\+?\\d{7,15}")) throw new ApiError(400, "Please enter a valid phone number");
        return a;
    }

    JSONObject addAddress(Req r) throws JSONException {
        String user = r.user();
        JSONObject a = fillAddress(r, new JSONObject());
        s.addresses.add(a.put("useradress_id", s.nextId()).put("user_id", user));
        return Req.ok("Address added successfully", addressView(a));
    }

    JSONObject editAddress(Req r) throws JSONException {
        JSONObject a = ownAddress(r.user(), r.need("useradress_id"), "Address not found");
        if (r.opt("address_type").isEmpty()) r.body.put("address_type", a.optString("address_type"));   // not sent: kept
        fillAddress(r, new JSONObject(a.toString()));   // checks all before changing anything
        return Req.ok("Address updated successfully", addressView(fillAddress(r, a)));
    }

    JSONObject deleteAddress(Req r) throws JSONException {
        JSONObject a = ownAddress(r.user(), r.need("useradress_id"), "Address not found");
        String type = r.opt("address_type");
        if (!type.isEmpty() && !type.equals(a.optString("address_type"))) throw new ApiError(404, "Address not found");
        s.addresses.remove(a);
        return Req.ok("Address deleted successfully", null);
    }

    // ---- orders ----

    /** Makes an order of the user's cart with both addresses, takes the stock and empties the cart. */
    JSONObject placeOrder(Req r) throws JSONException {
        String user = r.user(), method = r.need("payment_method");
        JSONObject ship = ownAddress(user, r.need("shipping_address_id"), "Shipping address not found");
        JSONObject bill = ownAddress(user, r.need("billing_address_id"), "Billing address not found");
        if (!method.matches("[124]")) throw new ApiError(400, "Invalid payment method");
        List<JSONObject> lines = s.cartOf("u:" + user);
        if (lines.isEmpty()) throw new ApiError(400, "Your cart is empty");
        for (JSONObject c : lines) {
            JSONObject p = s.product(c.getString("product_id"));
            int stock = Store.quantity(p);
            if (stock < Integer.parseInt(c.getString("quantity"))) {
                throw new ApiError(409, stock <= 0 ? p.getString("name") + " is out of stock" : "Only " + stock + " left of " + p.getString("name"));
            }
        }
        JSONArray items = new JSONArray(), summary = new JSONArray();
        double subtotal = 0;
        for (JSONObject c : lines) {
            JSONObject p = s.product(c.getString("product_id"));
            int qty = Integer.parseInt(c.getString("quantity"));
            double unit = s.cartUnitPrice(c);
            subtotal += unit * qty;
            p.put("quantity", String.valueOf(Store.quantity(p) - qty));
            items.put(new JSONObject().put("orderitem_id", s.nextId()).put("product_id", p.getString("product_id"))
                    .put("quantity", String.valueOf(qty)).put("price", Store.money(unit)).put("addon_ids", c.optString("addon_ids"))
                    .put("status", "Pending").put("payment_status", "1".equals(method) ? "Pending" : "Paid"));
            summary.put(new JSONObject().put("name", p.getString("name")).put("quantity", String.valueOf(qty))
                    .put("unit_price", Store.money(unit)).put("total", Store.money(unit * qty))
                    .put("image", r.imageUrl(p.optString("image", s.top(p).optString("image")))));
        }
        JSONObject totals = s.totals(subtotal, method);
        JSONObject order = new JSONObject().put("order_id", s.nextId()).put("user_id", user)
                .put("order_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("payment_method", method).put("shipping_address_id", ship.getString("useradress_id"))
                .put("billing_address_id", bill.getString("useradress_id"))
                .put("shipping_address", addressView(ship)).put("billing_address", addressView(bill))
                .put("items", items).put("totals", totals);
        s.orders.add(order);
        s.cart.removeAll(lines);
        JSONObject out = new JSONObject().put("order_id", order.getString("order_id"))
                .put("order_datetime", order.getString("order_datetime")).put("payment_type", Store.paymentType(method))
                .put("subtotal", totals.getString("subtotal")).put("grandtotal", totals.getString("grand_total"))
                .put("discount", totals.getString("discount")).put("shippingcharge", totals.getString("shipping_charge"))
                .put("codcharge", totals.getString("cod_charge")).put("items", summary);
        return Req.ok("Order placed successfully", out);
    }

    private List<JSONObject> ordersOf(String user) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : s.orders) if (o.optString("user_id").equals(user)) l.add(o);
        l.sort((a, b) -> b.optString("order_datetime").compareTo(a.optString("order_datetime")));
        return l;
    }

    private JSONObject itemView(Req r, JSONObject it) throws JSONException {
        JSONObject p = s.product(it.getString("product_id"));
        return new JSONObject().put("orderitem_id", it.getString("orderitem_id")).put("product_id", p.getString("product_id"))
                .put("name", p.getString("name")).put("price", it.getString("price")).put("quantity", it.getString("quantity"))
                .put("main_image", s.image(r, p.optString("image", s.top(p).optString("image"))))
                .put("order_item_status", it.getString("status")).put("order_item_payment_status", it.getString("payment_status"));
    }

    private static String date(Req r, String key) {
        String d = r.opt(key);
        if (d.isEmpty()) return d;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        try {
            return f.format(f.parse(d));
        } catch (ParseException e) {
            throw new ApiError(400, key + " must be a date as yyyy-MM-dd");
        }
    }

    /** The user's orders, newest first, within fromdate..todate (each optional, inclusive), one page. */
    JSONObject orderHistory(Req r) throws JSONException {
        String user = r.user(), from = date(r, "fromdate"), to = date(r, "todate");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : ordersOf(user)) {
            String day = o.getString("order_datetime").substring(0, 10);
            if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) l.add(o);
        }
        JSONArray orders = new JSONArray();
        for (JSONObject o : Store.page(l, r)) {
            JSONArray items = new JSONArray();
            for (JSONObject it : Store.list(o, "items")) items.put(itemView(r, it));
            orders.put(new JSONObject().put("order_id", o.getString("order_id")).put("order_datetime", o.getString("order_datetime"))
                    .put("order_product_amount", o.getJSONObject("totals").getString("grand_total"))
                    .put("order_payment_type", Store.paymentType(o.getString("payment_method"))).put("ordereditems", items));
        }
        return Req.ok("Order history", new JSONObject().put("orders", orders));
    }

    private static boolean cancellable(JSONObject it) {
        return "Pending".equals(it.optString("status")) || "Processing".equals(it.optString("status"));
    }

    JSONObject orderDetail(Req r) throws JSONException {
        String user = r.user(), id = r.need("order_id");
        for (JSONObject o : ordersOf(user)) {
            if (!o.getString("order_id").equals(id)) continue;
            JSONArray items = new JSONArray();
            for (JSONObject it : Store.list(o, "items")) items.put(itemView(r, it).put("can_cancel", cancellable(it) ? "1" : "0"));
            JSONObject out = new JSONObject().put("order_id", id).put("order_datetime", o.getString("order_datetime"))
                    .put("order_payment_type", Store.paymentType(o.getString("payment_method"))).put("items", items);
            return Req.ok("Order detail", out);
        }
        throw new ApiError(404, "Order not found");
    }

    /** {order, item} of the user's order item, or a 404. */
    private JSONObject[] ownItem(String user, String itemId) {
        for (JSONObject o : ordersOf(user)) {
            for (JSONObject it : Store.list(o, "items")) if (it.optString("orderitem_id").equals(itemId)) return new JSONObject[]{o, it};
        }
        throw new ApiError(404, "Order item not found");
    }

    /** Cancels a Pending or Processing item, gives its stock back and marks a paid one for refund. */
    JSONObject cancelOrderItem(Req r) throws JSONException {
        JSONObject it = ownItem(r.user(), r.need("orderitem_id"))[1];
        if (!cancellable(it)) throw new ApiError(409, "Order item can not be cancelled");
        JSONObject p = s.product(it.getString("product_id"));
        p.put("quantity", String.valueOf(Store.quantity(p) + Integer.parseInt(it.getString("quantity"))));
        it.put("status", "Cancelled").put("payment_status", "Paid".equals(it.optString("payment_status")) ? "Refunded" : "Cancelled");
        JSONObject out = new JSONObject().put("orderitem_id", it.getString("orderitem_id"))
                .put("order_item_status", "Cancelled").put("order_item_payment_status", it.getString("payment_status"));
        return Req.ok("Order item cancelled", out);
    }

    // ---- feedback ----

    private JSONObject feedbackOf(String itemId) {
        for (JSONObject f : s.feedback) if (f.optString("orderitem_id").equals(itemId)) return f;
        return null;
    }

    /** The user's delivered order items, last delivered first, with feedback_id "" until feedback is given. */
    JSONObject feedbackList(Req r) throws JSONException {
        String user = r.user();
        List<JSONObject[]> delivered = new ArrayList<>();
        for (JSONObject o : ordersOf(user)) {
            for (JSONObject it : Store.list(o, "items")) if ("Delivered".equals(it.optString("status"))) delivered.add(new JSONObject[]{o, it});
        }
        delivered.sort((a, b) -> b[1].optString("delivered_on").compareTo(a[1].optString("delivered_on")));
        JSONArray a = new JSONArray();
        for (JSONObject[] oi : Store.page(delivered, r)) {
            JSONObject f = feedbackOf(oi[1].getString("orderitem_id"));
            JSONObject v = itemView(r, oi[1]);
            v.remove("quantity");
            v.remove("order_item_payment_status");
            a.put(v.put("order_id", oi[0].getString("order_id")).put("feedback_id", f == null ? "" : f.getString("feedback_id"))
                    .put("delievery_datetime", oi[1].optString("delivered_on")));
        }
        return Req.ok("Feedback", a);
    }

    JSONObject feedbackForm(Req r) throws JSONException {
        return Req.ok("Feedback form", s.feedbackForm);
    }

    /** Stores one answer for each question of the form, once per delivered order item. */
    JSONObject submitFeedback(Req r) throws JSONException {
        String user = r.user(), productId = r.need("z_productid_fk"), itemId = r.need("z_orderitemid_fk");
        JSONArray qs = r.body.optJSONArray("questions");
        if (qs == null || qs.length() == 0) throw new ApiError(400, "questions is required");
        Set<String> form = new HashSet<>(), answered = new HashSet<>();
        for (int i = 0; i < s.feedbackForm.length(); i++) form.add(s.feedbackForm.getJSONObject(i).getString("question"));
        for (int i = 0; i < qs.length(); i++) {
            JSONObject q = qs.optJSONObject(i);
            String question = q == null ? "" : q.optString("question"), answer = q == null ? "" : q.optString("answer").trim();
            if (!form.contains(question)) throw new ApiError(400, "Unknown question: " + question);
            if (!answer.isEmpty()) answered.add(question);
        }
        if (!answered.equals(form)) throw new ApiError(400, "Please answer all questions");
        JSONObject it = ownItem(user, itemId)[1];
        if (!it.getString("product_id").equals(productId)) throw new ApiError(400, "Product does not match the order item");
        if (!"Delivered".equals(it.optString("status"))) throw new ApiError(409, "Feedback can be given only for delivered items");
        if (feedbackOf(itemId) != null) throw new ApiError(409, "Feedback already submitted");
        JSONObject f = new JSONObject().put("feedback_id", s.nextId()).put("user_id", user).put("orderitem_id", itemId)
                .put("product_id", productId).put("questions", qs);
        s.feedback.add(f);
        return Req.ok("Thank you for your feedback", new JSONObject().put("feedback_id", f.getString("feedback_id")));
    }
}
