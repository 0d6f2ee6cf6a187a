package com.fenladex.majesticlady.Fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Global.SendMail;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for related products, which are shown in a horizontal list inside llRelatedProduct.
 */
class RelatedProductsListener implements OkHttpResponseAndJSONObjectRequestListener {
    final ProductDetailFragment fragment;

    RelatedProductsListener(ProductDetailFragment productDetailFragment) {
        this.fragment = productDetailFragment;
    }

    public void onResponse(final Response response, final JSONObject jsonObject) {
        Log.d("Test", "onResponse object : " + jsonObject.toString());
        new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String status = jsonObject.getString("status");
                    jsonObject.getString("message");
                    if (status.equals("ok")) {
                        JSONObject payload = jsonObject.getJSONObject("payload");
                        // Without a "relatedproducts" key, the section keeps whatever visibility
                        // it already had.
                        if (payload.has("relatedproducts")) {
                            fragment.jsonArrayRelatedProduct = payload.getJSONArray("relatedproducts");
                            // An empty array hides the section instead of showing an empty list.
                            if (fragment.jsonArrayRelatedProduct.length() > 0) {
                                fragment.llRelatedProduct.setVisibility(View.VISIBLE);
                                ProductDetailFragment.AdapterRelatedProduct adapterRelatedProduct = fragment.new AdapterRelatedProduct(fragment.getContext(), fragment.jsonArrayRelatedProduct);
                                fragment.recyclerviewReletedProduct.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
                                fragment.recyclerviewReletedProduct.setAdapter(adapterRelatedProduct);
                                return;
                            }
                            fragment.llRelatedProduct.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException | NullPointerException e) {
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
                    // The section is hidden before parsing, so it stays hidden even when the error
                    // body is not valid JSON and the report mail is sent.
                    fragment.llRelatedProduct.setVisibility(View.GONE);
                    JSONObject errorObject = new JSONObject(error.getErrorBody());
                    errorObject.getString("code");
                    errorObject.getString("status");
                    errorObject.getString("message");
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                new SendMail(fragment.getContext(), "errors@shop.example", "Shop Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
            }
        });
    }
}
