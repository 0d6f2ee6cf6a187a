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
 * Listener for the product detail request. It fills the stock state, quantity choices, image list
 * and prices from the payload.
 */
class ProductDetailFragment$6 implements OkHttpResponseAndJSONObjectRequestListener {
    final ProductDetailFragment fragment;

    ProductDetailFragment$6(ProductDetailFragment productDetailFragment) {
        this.fragment = productDetailFragment;
    }

    public void onResponse(final Response response, final JSONObject jSONObject) {
        Log.d("Test", "onResponse object : " + jSONObject.toString());
        new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String string = jSONObject.getString("status");
                    jSONObject.getString("message");
                    if (string.equals("ok")) {
                        JSONObject payload = jSONObject.getJSONObject("payload");
                        // strProductID is overwritten on every response, and an empty value makes
                        // the cart check below fall back to strMainProductID.
                        fragment.strProductID = payload.getString("product_id");
                        // stock_status and quantity arrive as strings. A non-numeric value throws
                        // NumberFormatException into the generic catch, which leaves images and
                        // prices unset and skips getViewPager.
                        int parseInt = Integer.parseInt(payload.getString("stock_status"));
                        int parseInt2 = Integer.parseInt(payload.getString("quantity"));
                        // Out of stock means stock_status 0 or quantity zero or less. The quantity
                        // row is hidden, the button reads "notify me", and no cart check is made.
                        if (parseInt == 0 || parseInt2 <= 0) {
                            fragment.ll_qty.setVisibility(View.GONE);
                            fragment.txtAddtoCart.setText("notify me");
                        } else {
                            // The spinner is rebuilt only when the qty_update setting is "1";
                            // otherwise ll_qty keeps its current visibility.
                            if (SharedPreference.GetPreference(fragment.getActivity(), Global.APPSetting_PREFERENCE, "qty_update").equalsIgnoreCase("1")) {
                                // The quantity spinner offers at most 5 items
                                if (parseInt2 > 5) {
                                    parseInt2 = 5;
                                }
                                ArrayList arrayList = new ArrayList();
                                // Entries run from "1" to n. For example, quantity 3 gives
                                // "1","2","3", and quantity 12 gives "1" to "5".
                                for (int i = 0; i < parseInt2; i++) {
                                    arrayList.add(String.valueOf(i + 1));
                                }
                                ArrayAdapter arrayAdapter = new ArrayAdapter(fragment.getActivity(), android.R.layout.simple_spinner_item, arrayList);
                                fragment.sp_qty.setAdapter(arrayAdapter);
                                fragment.ll_qty.setVisibility(View.VISIBLE);
                            }
                            if (fragment.strProductID.equalsIgnoreCase("")) {
                                fragment.CheckItemInCart(fragment.strMainProductID);
                            } else {
                                fragment.CheckItemInCart(fragment.strProductID);
                            }
                        }
                        // parseInt2 is reused from here on as the gallery loop index.
                        parseInt2 = 0;
                        // An empty string in gallery_images means there is no gallery, so the main
                        // image alone fills img. payload.get throws if the key is absent.
                        if (payload.get("gallery_images").equals("")) {
                            fragment.img = new String[1];
                            String string3 = payload.getJSONObject("main_image").getString("main_image");
                            fragment.img[0] = string3;
                        } else {
                            JSONArray jSONArray = payload.getJSONArray("gallery_images");
                            String mainImage = payload.getJSONObject("main_image").getString("main_image");
                            // img holds the main image at index 0, followed by the gallery. For
                            // example, 3 gallery entries give length 4, with gallery item i stored
                            // at i+1.
                            fragment.img = new String[(jSONArray.length() + 1)];
                            fragment.img[0] = mainImage;
                            while (parseInt2 < jSONArray.length()) {
                                String galleryImage = jSONArray.getJSONObject(parseInt2).getString("main_image");
                                parseInt = parseInt2 + 1;
                                fragment.img[parseInt] = galleryImage;
                                parseInt2 = parseInt;
                            }
                        }
                        float parseFloat = Float.parseFloat(payload.getString("sale_price"));
                        // Prices are rounded to whole units, so "499.5" becomes 500 and "499.4"
                        // becomes 499.
                        fragment.intSalePrice = Math.round(parseFloat);
                        parseFloat = Float.parseFloat(payload.getString("price"));
                        fragment.intBasePrice = Math.round(parseFloat);
                        fragment.TotalProductPrice = fragment.intSalePrice > 0 ? fragment.intSalePrice : fragment.intBasePrice; // the add-on total starts from this variation's price
                        // A positive sale price is shown as both the product and total price, with
                        // the base price shown beside it. Otherwise the base price is shown and
                        // the base-price view is hidden.
                        if (fragment.intSalePrice > 0) {
                            // currencysignposition "1" puts the sign before the amount ("sign.
                            // 500") and "2" puts it after ("500. sign"). Any other value leaves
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
                    // This is called even when status is not "ok", in which case img keeps its
                    // earlier value.
                    fragment.getViewPager(fragment.ViewPagerSlider);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public void onError(final ANError aNError) {
        new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
        Log.d("Test", "onResponse object : " + aNError.toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (aNError.getErrorBody() != null) {
                    JSONObject jSONObject = new JSONObject(aNError.getErrorBody());
                    jSONObject.getString("code");
                    jSONObject.getString("status");
                    String replace = jSONObject.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                    // The toast shows the server message with brackets and double quotes removed,
                    // so ["Invalid id"] becomes Invalid id. A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(fragment.getContext(), replace, 0).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SendMail(fragment.getContext(), "errors@shop.example", "Shop Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + aNError.toString()).execute(new Void[0]);
            }
        });
    }
}
