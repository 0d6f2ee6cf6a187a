package com.fenladex.majesticlady.Fragment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Global.SendMail;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for a product request. Success only reveals the wishlist button and may load
 * variations, while a parsed error body marks the product out of stock.
 */
class GetVariationListener implements OkHttpResponseAndJSONObjectRequestListener {
    final ProductDetailFragment fragment;

    GetVariationListener(ProductDetailFragment productDetailFragment) {
        this.fragment = productDetailFragment;
    }

    public void onResponse(final Response response, final JSONObject jsonObject) {
        Log.d("Test", "onResponse object : " + jsonObject.toString());
        // Callbacks can arrive off the UI thread, so every view change is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String status = jsonObject.getString("status");
                    jsonObject.getString("message");
                    if (status.equals("ok")) {
                        fragment.txtAddtoWishlist.setVisibility(View.VISIBLE);
                        JSONObject payload = jsonObject.optJSONObject("payload");
                        // optJSONObject returns null when "payload" is absent, and the exception
                        // that follows lands in the catch below, as does a missing "status" or
                        // "message".
                        if (payload.has("product_id")) {
                            String productId = payload.optString("product_id");
                            // An empty product_id skips the variation fetch.
                            if (!productId.equalsIgnoreCase("")) {
                                fragment.getVariationData(productId);
                            }
                        }
                    }
                } catch (Exception e) {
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
                if (error.getErrorBody() != null) {
                    JSONObject errorObject = new JSONObject(error.getErrorBody());
                    // These getString calls only check that the keys exist; a missing key throws
                    // and skips the out-of-stock display, and a report mail is sent instead.
                    errorObject.getString("code");
                    errorObject.getString("status");
                    errorObject.getString("message");
                    fragment.ll_qty.setVisibility(View.GONE);
                    fragment.txtAddtoCart.setText("out of stock");
                    fragment.txtAddtoWishlist.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new SendMail(fragment.getContext(), "errors@shop.example", "Shop Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
            }
        });
    }
}
