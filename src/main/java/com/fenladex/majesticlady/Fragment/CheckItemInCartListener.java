package com.fenladex.majesticlady.Fragment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Global.SendMail;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks whether the product is already in the cart and sets the cart button label to match.
 */
class CheckItemInCartListener implements OkHttpResponseAndJSONObjectRequestListener {
    final ProductDetailFragment fragment;

    CheckItemInCartListener(final ProductDetailFragment productDetailFragment) {
        this.fragment = productDetailFragment;
    }

    @Override
    public void onResponse(final Response response, final JSONObject jsonObject) {
        Log.d("Test", "onResponse object : " + jsonObject.toString());
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String status = jsonObject.getString("status");
                    jsonObject.getString("message");
                    fragment.reviewses = new ArrayList<>();
                    if (status.equals("ok")) {
                        // A positive count means the product is already in the cart
                        if (Integer.parseInt(jsonObject.getJSONObject("payload").getString("itemexists_count")) > 0) {
                            // The quantity row is hidden because quantity is not chosen for an
                            // item already in the cart.
                            fragment.ll_qty.setVisibility(View.GONE);
                            fragment.txtAddtoCart.setText("go to cart");
                        } else {
                            // The quantity row is not made visible here. It keeps whatever state
                            // it had.
                            fragment.txtAddtoCart.setText("add to cart");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onError(final ANError error) {
        Log.d("Test", "onResponse object : " + error.toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (error.getErrorBody() != null) {
                    JSONObject errorObject = new JSONObject(error.getErrorBody());
                    errorObject.getString("code");
                    errorObject.getString("status");
                    // The cleaned message is shown for every error code, including 401.
                    Toast.makeText(fragment.getContext(), errorObject.getString("message").replace("]", "").replace("[", "").replace("\"", ""), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                new SendMail(fragment.getContext(), "reports@mail.example", "Storefront Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
            }
        });
    }
}
