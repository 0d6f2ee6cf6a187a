/*
 * Robolectric tests that click through the real address and checkout screens against the test
 * store. Where a second device or a direct read is needed, they call the store over HTTP with
 * call. Checkout runs inside a MainActivity kept in host, which openCheckout builds. choose and
 * the list tests pause host while an address list is on top and resume it afterwards, and several
 * checks are made only after that resume. loaded waits for an address list to settle at a given
 * row count before any row is clicked.
 */
package com.fenladex.majesticlady;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenladex.majesticlady.Activity.ADDAddressesActivity;
import com.fenladex.majesticlady.Activity.CheckoutAddAddressActivity;
import com.fenladex.majesticlady.Activity.CheckoutAddressListActivity;
import com.fenladex.majesticlady.Activity.EditAddressesActivity;
import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Activity.MyAccountAddressListActivity;
import com.fenladex.majesticlady.Fragment.CheckoutFragment;
import com.fenladex.majesticlady.Fragment.PlaceOrderSuccessFragment;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My addresses, checkout addresses, placing an order with cash on delivery, and the address list's 401. */
public class CheckoutTest extends StoreTestBase {
    /**
     * Set by openCheckout. choose and placeOrder read it, so openCheckout must run first in the
     * same test.
     */
    private ActivityController<MainActivity> host;

    // ---- the jobs ----

    @Test
    public void myAddressesListAddEditAndDelete() {
        MainActivity main = startMain();
        login("jane@example.com", "secret123");
        main.findViewById(R.id.navMyAddresses).performClick();
        MyAccountAddressListActivity list = nextActivity(main, MyAccountAddressListActivity.class);
        RecyclerView rows = loaded(list, 3);
        // The row's name joins the first and last names.
        assertEquals("Jane Doe", text(row(rows, 0), R.id.UserName));

        list.findViewById(R.id.btnAddAddress).performClick();
        ADDAddressesActivity add = nextActivity(list, ADDAddressesActivity.class);
        add.findViewById(R.id.btnSaveAddress).performClick();
        // An empty form stops at the first-name check, with an error on that field.
        assertEquals("Please Enter First name...!", ((EditText) add.findViewById(R.id.editFirstName)).getError().toString());
        // Values follow fill's order: first name, last name, address, landmark (left empty),
        // pincode, country, state, city, phone. A pincode of 12 is refused with a toast and the
        // form stays open.
        fill(add, "Mia", "Lee", "5 Hill Road", "", "12", "India", "Maharashtra", "Pune", "9000000001");
        add.findViewById(R.id.btnSaveAddress).performClick();
        waitForToast("Please enter a valid pincode");
        assertFalse(add.isFinishing());
        type(add, R.id.editPincode, "411001");
        add.findViewById(R.id.btnSaveAddress).performClick();
        waitForToast("Address added successfully");
        // A successful add opens a fresh address list screen, which now has four rows.
        MyAccountAddressListActivity reopened = nextActivity(add, MyAccountAddressListActivity.class);
        rows = loaded(reopened, 4);

        row(rows, 3).findViewById(R.id.txtEdit).performClick();
        EditAddressesActivity edit = nextActivity(reopened, EditAddressesActivity.class);
        // The edit form opens with the row's stored city, Pune from the add above.
        assertEquals("Pune", text(edit.findViewById(android.R.id.content), R.id.editCity));
        type(edit, R.id.editCity, "Nagpur");
        edit.findViewById(R.id.btnSaveAddress).performClick();
        waitForToast("Address updated successfully");
        assertTrue(edit.isFinishing());
        // rows still belongs to the reopened list, which shows the new city once the edit screen
        // finishes.
        assertTrue(text(row(rows, 3), R.id.txtAddress).contains("Nagpur"));

        row(rows, 3).findViewById(R.id.txtDelete).performClick();
        waitForToast("Address deleted successfully");
        // Deleting the added row takes the list back to its three original addresses.
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void deletingTheLastAddressOpensTheAddForm() {
        MainActivity main = startMain();
        login("john@example.com", "secret456");
        main.findViewById(R.id.navMyAddresses).performClick();
        MyAccountAddressListActivity list = nextActivity(main, MyAccountAddressListActivity.class);
        // John has exactly one address; deleting it leaves none, and the list then opens the add
        // form.
        row(loaded(list, 1), 0).findViewById(R.id.txtDelete).performClick();
        waitForToast("Address deleted successfully");
        nextActivity(list, ADDAddressesActivity.class);
    }

    @Test
    public void checkoutShowsTheChosenAddressesAndDeletingOneClearsIt() {
        View checkout = openCheckout();
        // Jane's cart starts with one line, and checkout begins with no address chosen.
        waitFor("cart", () -> ((android.view.ViewGroup) checkout.findViewById(R.id.llCartItems)).getChildCount() == 1);
        assertEquals("Silk Blouse", text(checkout, R.id.txtProductName));
        assertEquals("No address selected", text(checkout, R.id.txtShippingAddress));

        // Shipping takes row 1 and billing takes row 0, so the two slots can hold different
        // addresses.
        choose(R.id.txtChangeShipping, 1);
        assertTrue(text(checkout, R.id.txtShippingAddress).contains("Bengaluru - 560001"));
        choose(R.id.txtChangeBilling, 0);
        assertTrue(text(checkout, R.id.txtBillingAddress).contains("Mumbai - 400001"));

        host.get().findViewById(R.id.txtChangeShipping).performClick();
        // host is paused while the list is on top and resumed after back, the same way a real
        // screen underneath would be.
        host.pause();
        CheckoutAddressListActivity list = nextActivity(host.get(), CheckoutAddressListActivity.class);
        row(loaded(list, 2), 1).findViewById(R.id.txtDelete).performClick();
        waitForToast("Address deleted successfully");
        list.onBackPressed();
        host.resume();
        // Back on checkout, the deleted shipping address is gone, while the billing choice, a
        // different address, is kept.
        assertEquals("No address selected", text(checkout, R.id.txtShippingAddress));
        assertTrue(text(checkout, R.id.txtBillingAddress).contains("Mumbai"));
    }

    @Test
    public void placingAnOrderWithCashOnDeliveryShowsItsSummaryAndEmptiesTheCart() {
        openCheckout();
        // Both slots take row 0, so the same address is used for shipping and billing.
        choose(R.id.txtChangeShipping, 0);
        choose(R.id.txtChangeBilling, 0);
        View success = placeOrder();
        assertFalse(text(success, R.id.txtorder_id).isEmpty());
        assertEquals("COD", text(success, R.id.txtpayment_method));
        assertEquals("Pending", text(success, R.id.txtpayment_status));
        // Worked total: item 799.00 plus shipping 50.00 plus cash-on-delivery charge 30.00 gives
        // 879.00. With no discount, the discount row stays hidden.
        assertEquals("879.00", text(success, R.id.txtOrder_total));
        assertEquals(View.GONE, success.findViewById(R.id.lldiscount).getVisibility());
        assertEquals("50.00", text(success, R.id.txt_shipping_charge));
        assertEquals(View.VISIBLE, success.findViewById(R.id.llShippingCharges).getVisibility());
        assertEquals("30.00", text(success, R.id.txt_cod_charge));
        assertEquals(View.VISIBLE, success.findViewById(R.id.llcodCharges).getVisibility());
        View item = row(success.findViewById(R.id.recyclerviewCartItems), 0);
        assertEquals("Silk Blouse", text(item, R.id.txtProductName));
        assertEquals("Quantity :- 1", text(item, R.id.txtQunty));
        assertEquals("Item Total :- 799.00", text(item, R.id.txt_item_total));

        MainActivity home = host.get();
        // The success page still shows a cart count of 1. Back on the home screen the count is
        // hidden, because the order emptied the cart.
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.txtCartCount));
        home.onBackPressed();
        waitFor("home with the new cart count", () -> home.findViewById(R.id.scrollHome).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.txtCartCount).getVisibility() == View.GONE);
        home.findViewById(R.id.navCart).performClick();
        // The empty-cart text is checked for null first, since it may not be found before the cart
        // view is built. The place-order button is disabled when there is nothing to order.
        waitFor("empty cart", () -> home.findViewById(R.id.txtEmptyCart) != null && home.findViewById(R.id.txtEmptyCart).getVisibility() == View.VISIBLE);
        assertFalse(home.findViewById(R.id.btnPlaceOrder).isEnabled());
    }

    @Test
    public void aStaleTokenOnTheAddressListLogsOut() throws Exception {
        MainActivity main = startMain();
        login("jane@example.com", "secret123");
        // A direct Login stands in for a second device and ends the token this app holds, so the
        // address list's next store call is refused.
        call("Login", new JSONObject().put("email", "jane@example.com").put("password", "secret123"), false);
        main.findViewById(R.id.navMyAddresses).performClick();
        MyAccountAddressListActivity list = nextActivity(main, MyAccountAddressListActivity.class);
        // This screen's message ends in a single '!', unlike the '..!' toast shown on the reviews
        // screen.
        waitForToast("You are already Logged in other device!");
        assertNull(SharedPreference.GetPreference(main, Global.LOGIN_PREFERENCE, Global.USERTOKEN));
        nextActivity(list, LoginActivity.class);
    }

    // ---- rules ----

    @Test
    public void aBigCartGetsTheDiscountAndFreeShippingAndNeedsBothAddresses() throws Exception {
        // Adds a 3499.00 saree straight through the store API before checkout opens, which gives
        // the cart two lines.
        call("AddToCart", new JSONObject().put("session_id", "").put("user_id", "1").put("product_id", "9")
                .put("product_name", "Banarasi Saree").put("category_id", "").put("price", "3499.00"), false);
        View checkout = openCheckout();
        waitFor("cart", () -> ((android.view.ViewGroup) checkout.findViewById(R.id.llCartItems)).getChildCount() == 2);
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.txtDiscount).getVisibility());
        assertEquals(View.GONE, checkout.findViewById(R.id.txtShippingCharge).getVisibility());
        // Worked total: 799.00 + 3499.00 = 4298.00. The discount of 429.80 (10% of 4298.00) leaves
        // 3868.20, shipping is free, and the 30.00 cash-on-delivery charge brings the total to
        // 3898.20.
        assertEquals("Grand total: Rs. 3898.20", text(checkout, R.id.txtGrandTotal));

        choose(R.id.txtChangeShipping, 0);
        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        // Placing the order with only a shipping address chosen is refused with a toast.
        waitForToast("Please select a billing address");
        choose(R.id.txtChangeBilling, 0);
        View success = placeOrder();
        // The success page repeats the discount and the total, and hides the shipping row.
        assertEquals("429.80", text(success, R.id.txt_discount));
        assertEquals(View.VISIBLE, success.findViewById(R.id.lldiscount).getVisibility());
        assertEquals(View.GONE, success.findViewById(R.id.llShippingCharges).getVisibility());
        assertEquals("3898.20", text(success, R.id.txtOrder_total));
        success.findViewById(R.id.btncontinue).performClick();
        // Continue finishes checkout's MainActivity and starts a new one, whose home lists then
        // load.
        assertTrue(host.get().isFinishing());
        MainActivity home = nextActivity(host.get(), MainActivity.class);
        waitFor("a new home", () -> ((RecyclerView) home.findViewById(R.id.recyclerviewMostWanted)).getAdapter() != null);
    }

    @Test
    public void anAddOrEditLandsInTheListThatOpenedItWithItsAddressType() throws Exception {
        openCheckout();
        host.get().findViewById(R.id.txtChangeBilling).performClick();
        // The billing list is built from the intent that checkout started, and kept as a
        // controller so it can be paused and resumed around the add form.
        ActivityController<CheckoutAddressListActivity> billingList = Robolectric.buildActivity(CheckoutAddressListActivity.class,
                shadowOf(host.get()).getNextStartedActivity()).setup();
        CheckoutAddressListActivity list = billingList.get();
        // Jane starts with one billing address.
        RecyclerView rows = loaded(list, 1);
        row(rows, 0).findViewById(R.id.txtEdit).performClick();
        EditAddressesActivity edit = nextActivity(list, EditAddressesActivity.class);
        type(edit, R.id.editCity, "Thane");
        edit.findViewById(R.id.btnSaveAddress).performClick();
        waitForToast("Address updated successfully");
        // The edit shows up in the list that opened it, on the same row.
        assertTrue(text(row(rows, 0), R.id.txtAddress).contains("Thane"));

        list.findViewById(R.id.btnAddAddress).performClick();
        billingList.pause();
        CheckoutAddAddressActivity add = nextActivity(list, CheckoutAddAddressActivity.class);
        fill(add, "mary  ann", "Doe", "9 Park Lane", "Opp. Mall", "400002", "India", "Maharashtra", "Mumbai", "9876543210");
        add.findViewById(R.id.btnSaveAddress).performClick();
        waitForToast("Address added successfully");
        // Saving from the checkout add form finishes it and returns to the existing list, unlike
        // ADDAddressesActivity, which opens a new list.
        assertTrue(add.isFinishing());
        billingList.resume();
        // The list reloads on resume and shows the new address second.
        View added = row(loaded(list, 2), 1);
        assertTrue(text(added, R.id.txtAddress).contains("9 Park Lane"));
        assertEquals("Mary Ann Doe", text(added, R.id.UserName));  // the double space in the name is one

        // My addresses lists every type; editing the billing address there keeps it a billing one.
        MainActivity main = host.get();
        main.findViewById(R.id.navMyAddresses).performClick();
        MyAccountAddressListActivity mine = nextActivity(main, MyAccountAddressListActivity.class);
        // My addresses shows all four of Jane's addresses, of every type. Row 1 is the billing
        // address edited above.
        row(loaded(mine, 4), 1).findViewById(R.id.txtEdit).performClick();
        edit = nextActivity(mine, EditAddressesActivity.class);
        type(edit, R.id.editCity, "Pune");
        edit.findViewById(R.id.btnSaveAddress).performClick();
        waitForToast("Address updated successfully");
        // Reads the billing addresses (address_type 1) straight from the store as Jane. There are
        // still two, and id 2 now has the city Pune, so the edit made from my addresses kept its
        // type.
        JSONArray billing = call("AddressList", new JSONObject().put("address_type", "1"), true).getJSONArray("payload");
        assertEquals(2, billing.length());
        assertEquals("2", billing.getJSONObject(0).getString("useradress_id"));
        assertEquals("Pune", billing.getJSONObject(0).getString("city"));
    }

    // ---- helpers ----

    /** Jane signs in from the launcher; the home that the login opens (kept as a controller, so it can pause while another screen is on top); the drawer's Cart. */
    private View openCheckout() {
        startMain();
        login("jane@example.com", "secret123");
        host = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = host.get();
        // Waits until the home's most-wanted list has an adapter, then opens Cart and waits for
        // CheckoutFragment in the main frame. The tests read that fragment's view.
        waitFor("home", () -> ((RecyclerView) main.findViewById(R.id.recyclerviewMostWanted)).getAdapter() != null);
        main.findViewById(R.id.navCart).performClick();
        waitFor("checkout", () -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain) instanceof CheckoutFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain).getView();
    }

    /** Checkout's change button, then the row at position in CheckoutAddressListActivity, which returns to checkout. */
    private void choose(int changeButton, int position) {
        host.get().findViewById(changeButton).performClick();
        host.pause();
        CheckoutAddressListActivity list = nextActivity(host.get(), CheckoutAddressListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerviewAddress);
        // Waits for more rows than position before clicking, so the row exists. Clicking
        // cartAddress picks the address and finishes the list.
        waitFor("addresses", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > position);
        row(rows, position).findViewById(R.id.cartAddress).performClick();
        assertTrue(list.isFinishing());
        // Resumes host so checkout is back on top before the next step.
        host.resume();
    }

    private View placeOrder() {
        MainActivity main = host.get();
        main.findViewById(R.id.btnPlaceOrder).performClick();
        // Waits for the success fragment to replace checkout in the main frame, then returns its
        // view.
        waitFor("order placed", () -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain) instanceof PlaceOrderSuccessFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain).getView();
    }

    /** The address list once it shows count rows; MyAccountAddressListActivity loads twice (onCreate and onResume), so both replies are let in. */
    private static RecyclerView loaded(android.app.Activity list, int count) {
        RecyclerView rows = list.findViewById(R.id.recyclerviewAddress);
        // Also waits for the progress overlay to hide, so the first reply has been fully handled.
        waitFor(count + " addresses", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count
                && list.findViewById(R.id.relativeProgress).getVisibility() == View.GONE);
        // Next, ten rounds of running main-looper work with 30 ms pauses (about 300 ms in all)
        // give a second reply time to arrive. The count is then checked again, so a late reply
        // that changes it fails the test here.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, rows.getAdapter().getItemCount());
        return rows;
    }

    private static void fill(android.app.Activity form, String... values) {
        int[] ids = {R.id.editFirstName, R.id.editLastName, R.id.editAddress, R.id.editLandmark, R.id.editPincode,
                R.id.editCountry, R.id.editState, R.id.editCity, R.id.editPhone};
        // Values are matched to ids by position, so callers must pass all nine, in this order.
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
    }

    /** A store call straight over HTTP, as another device would make it (signed in as the app's user when asked). */
    private JSONObject call(String name, JSONObject body, boolean asUser) throws Exception {
        // headers1 is built from the application context and is used for calls made as the
        // signed-in user. headers is used for calls that need no user, such as Login.
        Map<String, String> headers = asUser ? Global.headers1(RuntimeEnvironment.getApplication()) : Global.headers();
        Request.Builder request = new Request.Builder().url(server.url() + name)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute();
        // Any non-2xx reply fails the test, naming the call. The reply body is parsed as one JSON
        // object.
        assertTrue(name + " failed", response.isSuccessful());
        return new JSONObject(response.body().string());
    }
}
