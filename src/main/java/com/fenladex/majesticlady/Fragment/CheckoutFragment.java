/*
 * Builds the checkout screen: it shows the saved shipping and billing selections, lists the cart's
 * items and totals, and places a cash-on-delivery order. onCreateView wires the views and then
 * calls showAddresses, which reads preferences at once, and CartList, which starts a network call.
 * Place order runs a chain of calls: placeOrder checks the local selections, fetches the user's
 * addresses, matches each selection to an address id in addressId, and only then calls PlaceOrder,
 * which saves the summary and opens the success fragment. Every request goes through post, which
 * shows the progress view, moves the reply onto the main thread, drops it if the fragment has
 * left, and passes only "ok" replies to the caller's Reply. The static flags are shared with the
 * address list and are read and cleared in onResume.
 */
package com.fenladex.majesticlady.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Activity.CheckoutAddressListActivity;
import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.AddressList;
import com.fenladex.majesticlady.Model.OrderItemDetail;
import com.fenladex.majesticlady.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import okhttp3.Response;

/**
 * The checkout: the shipping and billing addresses chosen in CheckoutAddressListActivity (kept in
 * Shipping_Preference / Billing_Preference), the cart's items and totals (CartList), cash on
 * delivery, and Place order (PlaceOrder), which saves the order summary and shows
 * PlaceOrderSuccessFragment.
 */
public class CheckoutFragment extends Fragment implements View.OnClickListener {
    /** Set by CheckoutAddressListActivity when it cleared the billing selection. */
    public static boolean isBillingAddress = false;
    /** Set by CheckoutAddressListActivity when the billing selection was picked or may have been deleted. */
    public static boolean isBillingAddressChange = false;
    /** Set by CheckoutAddressListActivity when the shipping selection was picked or may have been deleted. */
    public static boolean isShippingAddressChange = false;

    /** The address fields in the order of the AddressList keys, and where the list saved each selection's values. */
    private static final String[] ADDRESS_KEYS = {"first_name", "last_name", "address", "landmark", "pincode", "country", "state", "city", "phone_number"};
    /**
     * SHIPPING_PREFS and BILLING_PREFS must keep the same length and order as ADDRESS_KEYS,
     * because addressId compares entry k of one with entry k of the other. Their first entry is
     * also the key placeOrder tests to decide whether a selection exists.
     */
    private static final String[] SHIPPING_PREFS = {"strshippingfname", "strshippinglname", "strshippingaddress", "strshippinglandmark",
            "strPincode", "strshippingcounty", "strshippingState", "strshippingcity", "strshippingphoneno"};
    private static final String[] BILLING_PREFS = {"strbillingfname", "strbillinglname", "strbillingaddress", "strbillinglandmark",
            "strbillingPincode", "strbillingcounty", "strbillingState", "strbillingcity", "strbillingphoneno"};

    /**
     * These views are set in onCreateView and used by post and by every reply callback, so post
     * must not run before onCreateView has assigned relativeProgress.
     */
    View relativeProgress;
    LinearLayout llCartItems;
    TextView txtShippingAddress, txtBillingAddress, txtEmptyCart, txtSubtotal, txtDiscount, txtShippingCharge, txtCodCharge, txtGrandTotal;
    Button btnPlaceOrder;

    public CheckoutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back returns to the screen that opened the checkout.
        MainActivity.manageBackPress(false);
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);

        // The toolbar views belong to the host activity.
        TextView txtCatName = getActivity().findViewById(R.id.txtCatName);
        getActivity().findViewById(R.id.imageCartBack).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.imageNavigation).setVisibility(View.GONE);
        getActivity().findViewById(R.id.imageLogo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.frameLayoutCart).setVisibility(View.GONE);
        getActivity().findViewById(R.id.cardviewBottomNavigation).setVisibility(View.GONE);
        txtCatName.setVisibility(View.VISIBLE);
        txtCatName.setText(R.string.checkout_title);
        // Every themed color comes from color(), so each settings key used here must hold a string
        // that Color.parseColor accepts.
        txtCatName.setTextColor(color("btntextcolor"));

        relativeProgress = view.findViewById(R.id.relativeProgress);
        llCartItems = view.findViewById(R.id.llCartItems);
        txtShippingAddress = view.findViewById(R.id.txtShippingAddress);
        txtBillingAddress = view.findViewById(R.id.txtBillingAddress);
        txtEmptyCart = view.findViewById(R.id.txtEmptyCart);
        txtSubtotal = view.findViewById(R.id.txtSubtotal);
        txtDiscount = view.findViewById(R.id.txtDiscount);
        txtShippingCharge = view.findViewById(R.id.txtShippingCharge);
        txtCodCharge = view.findViewById(R.id.txtCodCharge);
        txtGrandTotal = view.findViewById(R.id.txtGrandTotal);
        btnPlaceOrder = view.findViewById(R.id.btnPlaceOrder);
        int[] texts = {R.id.txtShippingTitle, R.id.txtChangeShipping, R.id.txtShippingAddress, R.id.txtBillingTitle, R.id.txtChangeBilling,
                R.id.txtBillingAddress, R.id.txtItemsTitle, R.id.txtEmptyCart, R.id.txtSubtotal, R.id.txtDiscount, R.id.txtShippingCharge,
                R.id.txtCodCharge, R.id.txtGrandTotal, R.id.txtPaymentTitle, R.id.rbCashOnDelivery, R.id.btnPlaceOrder};
        // Each id is cast to TextView, which holds for the radio button and the button because
        // both extend TextView; adding the id of any other kind of view here would throw
        // ClassCastException.
        for (int id : texts) {
            ((TextView) view.findViewById(id)).setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        }
        ((TextView) view.findViewById(R.id.txtChangeShipping)).setTextColor(color("themeprimarycolor"));
        ((TextView) view.findViewById(R.id.txtChangeBilling)).setTextColor(color("themeprimarycolor"));
        btnPlaceOrder.setBackgroundColor(color("themeprimarycolor"));
        btnPlaceOrder.setTextColor(color("btntextcolor"));
        view.findViewById(R.id.txtChangeShipping).setOnClickListener(this);
        view.findViewById(R.id.txtChangeBilling).setOnClickListener(this);
        btnPlaceOrder.setOnClickListener(this);

        // The addresses are filled at once from preferences, while CartList only starts a request
        // and fills the item list and totals later, in its reply.
        showAddresses();
        CartList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The address list sets these when it picked, deleted or cleared a selection.
        if (isShippingAddressChange || isBillingAddressChange || isBillingAddress) {
            isShippingAddressChange = false;
            isBillingAddressChange = false;
            isBillingAddress = false;
            showAddresses();
        }
    }

    /**
     * Color.parseColor needs a color string such as "#RRGGBB", so a settings value in any other
     * form makes this throw.
     */
    private int color(String key) {
        return Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, key));
    }

    /** An amount with the settings' currency sign before ("1") or after it. */
    private String price(String amount) {
        // For example, with sign "$" and amount "250", a position of "1" gives "$. 250", and any
        // other position, including a missing one, gives "250. $".
        String sign = SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "currencysign");
        return "1".equals(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "currencysignposition"))
                ? sign + ". " + amount : amount + ". " + sign;
    }

    private void showAddresses() {
        showAddress(txtShippingAddress, Global.Shipping_Preference, "strshipping");
        showAddress(txtBillingAddress, Global.Billing_Preference, "strbilling");
    }

    /** The selection as the list displayed it (name, address lines, phone), or "No address selected". */
    private void showAddress(TextView textView, String preference, String prefix) {
        // Only the username key decides whether a selection is shown. The displayed lines use the
        // username, addresss and phoneno keys, while placeOrder tests the field keys in
        // SHIPPING_PREFS and BILLING_PREFS, so the text shown and the order check read different
        // entries.
        String name = SharedPreference.GetPreference(getContext(), preference, prefix + "username");
        if (name == null) {
            textView.setText(R.string.checkout_no_address_selected);
        } else {
            textView.setText(name + "\n" + SharedPreference.GetPreference(getContext(), preference, prefix + "addresss")
                    + "\n" + SharedPreference.GetPreference(getContext(), preference, prefix + "phoneno"));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three views given this listener in onCreateView reach here; any other id
        // matches no case and does nothing.
        switch (v.getId()) {
            case R.id.txtChangeShipping:
                openAddressList("0", getString(R.string.checkout_shipping_address));
                break;
            case R.id.txtChangeBilling:
                openAddressList("1", getString(R.string.checkout_billing_address));
                break;
            case R.id.btnPlaceOrder:
                placeOrder();
                break;
        }
    }

    /** Addresses and orders belong to a signed-in user; a guest is sent to LoginActivity. */
    private boolean signedIn() {
        // Sign-in is judged by the presence of USERID alone; post picks its headers by the
        // presence of USERTOKEN instead.
        if (SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERID) != null) {
            return true;
        }
        Toast.makeText(getContext(), "You have to Login First!", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(getContext(), LoginActivity.class));
        return false;
    }

    /** CheckoutAddressListActivity for picking a shipping ("0") or billing ("1") address; the empty list makes it fetch. */
    private void openAddressList(String addressType, String addressTypeName) {
        // A guest is sent to LoginActivity and the address list is not opened.
        if (!signedIn()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("AddressType", addressType);
        bundle.putString("AddressTypeName", addressTypeName);
        bundle.putString("ActivityType", "CheckoutFragment");
        bundle.putSerializable("AddressList", new ArrayList<AddressList>());
        startActivity(new Intent(getContext(), CheckoutAddressListActivity.class).putExtra("BundleAddress", bundle));
    }

    /** The cart's items and totals. */
    private void CartList() {
        // The cart call sends an empty body, and its reply runs only when post has seen an HTTP
        // success with status "ok".
        post(StaticUtility.CartList, new String[]{}, new String[]{}, new Reply() {
            @Override
            public void onReply(JSONObject response) throws JSONException {
                JSONObject payload = response.getJSONObject("payload");
                JSONArray items = payload.getJSONArray("items");
                // The old rows are removed first, so loading the cart again replaces the list
                // instead of adding rows a second time.
                llCartItems.removeAllViews();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    View row = LayoutInflater.from(getContext()).inflate(R.layout.row_order_summary, llCartItems, false);
                    ((TextView) row.findViewById(R.id.txtProductName)).setText(item.getString("name"));
                    ((TextView) row.findViewById(R.id.textProductSalePrice)).setText(price(item.getString("price")));
                    ((TextView) row.findViewById(R.id.txtQunty)).setText("Quantity :- " + item.getString("quantity"));
                    ((TextView) row.findViewById(R.id.txt_item_total)).setText("Item Total :- " + price(item.getString("total")));
                    // The placeholder is hidden only when the image loads; if loading fails, it
                    // stays visible over the row.
                    final View rlImgHolder = row.findViewById(R.id.rlImgHolder);
                    Picasso.with(getContext()).load(item.getJSONObject("main_image").getString("main_image"))
                            .into((ImageView) row.findViewById(R.id.imageProduct), new Callback() {
                                @Override
                                public void onSuccess() {
                                    rlImgHolder.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                }
                            });
                    llCartItems.addView(row);
                }
                // With an empty items array, the empty-cart text shows and Place order is
                // disabled, but the subtotal and charge lines are still filled from the payload.
                txtEmptyCart.setVisibility(items.length() > 0 ? View.GONE : View.VISIBLE);
                btnPlaceOrder.setEnabled(items.length() > 0);
                txtSubtotal.setText(getString(R.string.checkout_subtotal) + ": " + price(payload.getString("subtotal")));
                showCharge(txtDiscount, R.string.checkout_discount, payload.getString("discount"));
                showCharge(txtShippingCharge, R.string.checkout_shipping_charge, payload.getString("shipping_charge"));
                showCharge(txtCodCharge, R.string.checkout_cod_charge, payload.getString("cod_charge"));
                txtGrandTotal.setText(getString(R.string.checkout_grand_total) + ": " + price(payload.getString("grand_total")));
            }
        });
    }

    /** A charge line is shown only when its rounded amount is above 0. */
    private void showCharge(TextView textView, int label, String amount) {
        // Math.round rounds half up, so "0.4" rounds to 0 and hides the line, "0.5" rounds to 1
        // and shows it, and a negative amount hides it. The text is set either way.
        boolean shown = Math.round(Float.parseFloat(amount)) > 0;
        textView.setVisibility(shown ? View.VISIBLE : View.GONE);
        textView.setText(getString(label) + ": " + price(amount));
    }

    /**
     * The selections keep no address id, so the user's addresses are fetched and each selection is
     * matched field by field (as the list's delete does); then PlaceOrder with cash on delivery.
     */
    private void placeOrder() {
        if (!signedIn()) {
            return;
        }
        // These local checks stop before any network call, and the shipping check comes first, so
        // with neither selection saved only the shipping toast appears.
        if (SharedPreference.GetPreference(getContext(), Global.Shipping_Preference, SHIPPING_PREFS[0]) == null) {
            Toast.makeText(getContext(), R.string.checkout_select_shipping_address, Toast.LENGTH_SHORT).show();
            return;
        }
        if (SharedPreference.GetPreference(getContext(), Global.Billing_Preference, BILLING_PREFS[0]) == null) {
            Toast.makeText(getContext(), R.string.checkout_select_billing_address, Toast.LENGTH_SHORT).show();
            return;
        }
        // The address fetch is the first of two chained requests. PlaceOrder starts only from
        // inside this reply, so if the fetch fails or is not "ok" no order is sent.
        post(StaticUtility.AddressList, new String[]{}, new String[]{}, new Reply() {
            @Override
            public void onReply(JSONObject response) throws JSONException {
                JSONArray addresses = response.getJSONArray("payload");
                // "0" for shipping and "1" for billing are the same type values that
                // openAddressList passes to the address list.
                String shippingId = addressId(addresses, "0", Global.Shipping_Preference, SHIPPING_PREFS);
                String billingId = addressId(addresses, "1", Global.Billing_Preference, BILLING_PREFS);
                // Shipping is checked first, so when neither selection matches a fetched address
                // only the shipping toast is shown.
                if (shippingId == null) {
                    Toast.makeText(getContext(), R.string.checkout_select_shipping_address, Toast.LENGTH_SHORT).show();
                } else if (billingId == null) {
                    Toast.makeText(getContext(), R.string.checkout_select_billing_address, Toast.LENGTH_SHORT).show();
                } else {
                    PlaceOrder(shippingId, billingId);
                }
            }
        });
    }

    /** The id of the address of this type whose nine fields equal the saved selection, or null. */
    private String addressId(JSONArray addresses, String type, String preference, String[] prefKeys) throws JSONException {
        // The first address in server order wins, and it must have the same address_type and nine
        // fields equal to the saved ones, ignoring case, so "Main St" matches "main st". The inner
        // loop stops at the first field that differs.
        for (int i = 0; i < addresses.length(); i++) {
            JSONObject address = addresses.getJSONObject(i);
            boolean same = type.equals(address.getString("address_type"));
            for (int k = 0; same && k < ADDRESS_KEYS.length; k++) {
                // equalsIgnoreCase returns false for a null argument, so a saved field that is
                // missing means no match. A key missing from the address makes getString throw
                // JSONException, which post catches and reports.
                same = address.getString(ADDRESS_KEYS[k]).equalsIgnoreCase(SharedPreference.GetPreference(getContext(), preference, prefKeys[k]));
            }
            if (same) {
                return address.getString("useradress_id");
            }
        }
        return null;
    }

    /** Places the order (payment method "1", cash on delivery), keeps its summary and shows PlaceOrderSuccessFragment. */
    private void PlaceOrder(String shippingId, String billingId) {
        // The keys and values are paired by position, so the two arrays must stay in the same
        // order.
        String[] keys = {"shipping_address_id", "billing_address_id", "payment_method"};
        String[] values = {shippingId, billingId, "1"};
        post(StaticUtility.PlaceOrder, keys, values, new Reply() {
            @Override
            public void onReply(JSONObject response) throws JSONException {
                JSONObject payload = response.getJSONObject("payload");
                // Each item adds one summary entry; if the items array is empty, an empty list is
                // saved and the success fragment is still shown.
                JSONArray items = payload.getJSONArray("items");
                ArrayList<OrderItemDetail> summary = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // Every entry carries the order totals; PlaceOrderSuccessFragment reads them from the first.
                    summary.add(new OrderItemDetail(item.getString("name"), item.getString("quantity"), item.getString("unit_price"),
                            item.getString("total"), item.getString("image"), payload.getString("grandtotal"), payload.getString("discount"),
                            payload.getString("shippingcharge"), payload.getString("codcharge")));
                }
                // The summary is saved before the success fragment is created, so it is in place
                // when that fragment reads it.
                SharedPreference.SaveOrderSummary(getContext(), Global.ORDERSUMMARY, "ordersummary", summary);
                Bundle bundle = new Bundle();
                bundle.putString("payment_method", "1");
                bundle.putString("urlStatus", "");
                bundle.putString("order_id", payload.getString("order_id"));
                PlaceOrderSuccessFragment fragment = new PlaceOrderSuccessFragment();
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).showFragment(fragment);
            }
        });
    }

    /**
     * Each caller supplies only its success handling. post takes care of the progress view, the
     * 401 logout, error toasts and JSON failures for all of them.
     */
    interface Reply {
        /** An "ok" reply, on the main thread. */
        void onReply(JSONObject response) throws JSONException;
    }

    /** One store call (headers1 when signed in, else the guest's headers2); a 401 logs out, another error toasts its message. */
    private void post(String call, String[] keys, String[] values, final Reply reply) {
        // The progress view is hidden again in both callbacks, but only while the fragment is
        // still added.
        relativeProgress.setVisibility(View.VISIBLE);
        // The headers are chosen by whether a token is saved, which is a separate check from
        // signedIn's USERID test.
        boolean signedIn = SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERTOKEN) != null;
        ANRequest request = AndroidNetworking.post(StaticUtility.URL + call)
                .addJSONObjectBody(Global.bodyParameter(keys, values))
                .addHeaders(signedIn ? Global.headers1(getContext()) : Global.headers2(getContext()))
                .setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();
        request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(final Response okHttpResponse, final JSONObject response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that arrives after the fragment has been detached is dropped, so
                        // getContext and the views are not used once the screen is gone.
                        if (!isAdded()) {
                            return;
                        }
                        relativeProgress.setVisibility(View.GONE);
                        try {
                            // Both the HTTP success and the status "ok" are needed; any other
                            // reply is ignored once the progress view is hidden. A JSONException
                            // thrown inside onReply is also caught here and sends the report.
                            if (okHttpResponse.isSuccessful() && response.getString("status").equals("ok")) {
                                reply.onReply(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new SendMail(getContext(), "errors@shop.example", "Shop Exception Report",
                                    "Getting error in CheckoutFragment.java When parsing response.\n" + e.toString()).execute();
                        }
                    }
                });
            }

            @Override
            public void onError(final ANError anError) {
                Log.d("Test", "onError : " + anError.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        relativeProgress.setVisibility(View.GONE);
                        try {
                            // With no error body, only the progress view changes and no toast is
                            // shown.
                            if (anError.getErrorBody() != null) {
                                JSONObject obj = new JSONObject(anError.getErrorBody());
                                String code = obj.getString("code");
                                String message = obj.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                                // The code is compared as a string. On "401" all four preference
                                // files are cleared, including the shipping and billing
                                // selections, so after signing in again the user must pick both
                                // addresses again.
                                if (code.equalsIgnoreCase("401")) {
                                    Toast.makeText(getContext(), "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(getContext(), Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(getContext(), Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(getContext(), Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(getContext(), Global.Billing_Preference);
                                    startActivity(new Intent(getContext(), LoginActivity.class));
                                } else {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The report carries the network error's text, not the parse exception
                            // raised while reading its body.
                            new SendMail(getContext(), "errors@shop.example", "Shop Exception Report",
                                    "Getting error in CheckoutFragment.java When parsing Error response.\n" + anError.toString()).execute();
                        }
                    }
                });
            }
        });
    }
}
