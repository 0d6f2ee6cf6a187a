/*
 * Applies a variation detail reply to ProductDetailFragment by recording the variation's product
 * id, choosing between a quantity spinner and the "notify me" state, rebuilding the image array
 * for the slider and setting sale, base and total prices. All UI work is posted to the main looper
 * after the progress overlay is hidden. Any exception in the success handler, number parsing
 * included, is caught and printed, so writes made before it stay in place. The slider is rebuilt
 * from fragment.img at the end of every reply that parses, even when the status is not "ok".
 */
package com.fenladex.majesticlady.Fragment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for the variation detail request. It fills the stock state, quantity choices, image list
 * and prices from the payload.
 */
class VariationDetailListener implements OkHttpResponseAndJSONObjectRequestListener {
    final ProductDetailFragment fragment;

    VariationDetailListener(ProductDetailFragment productDetailFragment) {
        this.fragment = productDetailFragment;
    }

    public void onResponse(final Response response, final JSONObject jsonObject) {
        Log.d("Test", "onResponse object : " + jsonObject.toString());
        new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
        // An unsuccessful HTTP response only hides the overlay; prices, images and stock state
        // keep their previous values.
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String status = jsonObject.getString("status");
                    jsonObject.getString("message");
                    if (status.equals("ok")) {
                        JSONObject payload = jsonObject.getJSONObject("payload");
                        // Stored before the stock check so CheckItemInCart below can use it; an
                        // empty id makes that lookup fall back to the main product id.
                        fragment.strProductID = payload.getString("product_id");
                        // Both values arrive as strings; a non-numeric one throws
                        // NumberFormatException, which the broad catch below absorbs, abandoning
                        // the images and prices too.
                        int stockStatus = Integer.parseInt(payload.getString("stock_status"));
                        int quantity = Integer.parseInt(payload.getString("quantity"));
                        // Either flag alone marks the variation out of stock, e.g. stock_status 1
                        // with quantity 0 still hides the quantity row and offers "notify me", and
                        // the cart check is skipped.
                        if (stockStatus == 0 || quantity <= 0) {
                            fragment.ll_qty.setVisibility(View.GONE);
                            fragment.txtAddtoCart.setText("notify me");
                        } else {
                            // The spinner is rebuilt only when the app setting qty_update is "1";
                            // otherwise the quantity row keeps its earlier visibility and adapter.
                            if (SharedPreference.GetPreference(fragment.getActivity(), Global.APPSetting_PREFERENCE, "qty_update").equalsIgnoreCase("1")) {
                                // The quantity spinner offers at most 5 items
                                if (quantity > 5) {
                                    quantity = 5;
                                }
                                ArrayList<String> quantities = new ArrayList<>();
                                // Labels run from 1 up to the capped quantity, so a stock of 8,
                                // capped to 5, gives 1, 2, 3, 4 and 5.
                                for (int i = 0; i < quantity; i++) {
                                    quantities.add(String.valueOf(i + 1));
                                }
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(fragment.getActivity(), android.R.layout.simple_spinner_item, quantities);
                                fragment.sp_qty.setAdapter(arrayAdapter);
                                fragment.ll_qty.setVisibility(View.VISIBLE);
                            }
                            // An empty variation id means the cart is checked for the main product
                            // instead.
                            if (fragment.strProductID.equalsIgnoreCase("")) {
                                fragment.CheckItemInCart(fragment.strMainProductID);
                            } else {
                                fragment.CheckItemInCart(fragment.strProductID);
                            }
                        }
                        // An empty string marks a variation with no gallery, leaving a one-element
                        // array holding just the main image.
                        if (payload.get("gallery_images").equals("")) {
                            fragment.img = new String[1];
                            fragment.img[0] = payload.getJSONObject("main_image").getString("main_image");
                        } else {
                            JSONArray galleryImages = payload.getJSONArray("gallery_images");
                            String mainImage = payload.getJSONObject("main_image").getString("main_image");
                            // Main image first, then each gallery image shifted up by one, so two
                            // gallery entries give an array of three.
                            fragment.img = new String[galleryImages.length() + 1];
                            fragment.img[0] = mainImage;
                            for (int i = 0; i < galleryImages.length(); i++) {
                                fragment.img[i + 1] = galleryImages.getJSONObject(i).getString("main_image");
                            }
                        }
                        // Prices are rounded to whole numbers, so "499.50" becomes 500 and
                        // "499.49" becomes 499.
                        fragment.intSalePrice = Math.round(Float.parseFloat(payload.getString("sale_price")));
                        fragment.intBasePrice = Math.round(Float.parseFloat(payload.getString("price")));
                        fragment.TotalProductPrice = fragment.intSalePrice > 0 ? fragment.intSalePrice : fragment.intBasePrice; // the add-on total starts from this variation's price
                        // A sale price above zero shows the sale price as current and reveals the
                        // base price beside it; otherwise the base price is current and the base
                        // price view is hidden.
                        if (fragment.intSalePrice > 0) {
                            // Position "1" puts the sign first, so sign "$" and price 500 give "$.
                            // 500", while position "2" gives "500. $"; any other position leaves
                            // the price texts unchanged.
                            if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
                                fragment.txt_product_base_price.setVisibility(View.VISIBLE);
                                fragment.textProductSalePrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + String.valueOf(fragment.intSalePrice));
                                fragment.mTxtTotalPrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + String.valueOf(fragment.intSalePrice));
                                fragment.txt_product_base_price.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + String.valueOf(fragment.intBasePrice));
                            } else if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
                                fragment.txt_product_base_price.setVisibility(View.VISIBLE);
                                fragment.textProductSalePrice.setText(String.valueOf(fragment.intSalePrice) + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                fragment.mTxtTotalPrice.setText(String.valueOf(fragment.intSalePrice) + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                fragment.txt_product_base_price.setText(String.valueOf(fragment.intBasePrice) + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                            }
                        } else if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
                            fragment.textProductSalePrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + String.valueOf(fragment.intBasePrice));
                            fragment.mTxtTotalPrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + String.valueOf(fragment.intBasePrice));
                            fragment.txt_product_base_price.setVisibility(View.GONE);
                        } else if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
                            fragment.textProductSalePrice.setText(String.valueOf(fragment.intBasePrice) + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                            fragment.mTxtTotalPrice.setText(String.valueOf(fragment.intBasePrice) + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                            fragment.txt_product_base_price.setVisibility(View.GONE);
                        }
                    }
                    // Runs after the image array is set so the slider shows this variation's
                    // images; a status other than "ok" leaves the previous array in use.
                    fragment.getViewPager(fragment.ViewPagerSlider);
                } catch (Exception e) {
                    // Catching Exception rather than JSONException also covers the integer and
                    // float parsing above.
                    e.printStackTrace();
                }
            });
        }
    }

    public void onError(final ANError error) {
        new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
        Log.d("Test", "onResponse object : " + error.toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // With no error body nothing is shown beyond hiding the overlay.
                if (error.getErrorBody() != null) {
                    JSONObject errorObject = new JSONObject(error.getErrorBody());
                    errorObject.getString("code");
                    errorObject.getString("status");
                    String message = errorObject.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                    // The toast shows the server message with brackets and double quotes removed,
                    // so ["Invalid id"] becomes Invalid id.
                    Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A body that is not JSON, or lacks code, status or message, is reported through
                // SendMail with the error text.
                e.printStackTrace();
                new SendMail(fragment.getContext(), "errors@shop.example", "Shop Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
            }
        });
    }
}
