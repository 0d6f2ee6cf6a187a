package com.fenladex.majesticlady.Fragment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Global.SendMail;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the add-to-cart reply. On success the button switches to a go-to-cart action.
 */
class AddToCartListener implements OkHttpResponseAndJSONObjectRequestListener {
    final ProductDetailFragment fragment;

    AddToCartListener(final ProductDetailFragment productDetailFragment) {
        this.fragment = productDetailFragment;
    }

    @Override
    public void onResponse(final Response response, final JSONObject jsonObject) {
        Log.d("Test", "onResponse object : " + jsonObject.toString());
        new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("ok")) {
                        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                        // The selected product IDs and variation attributes are cleared on any
                        // "ok" reply, before the message is compared.
                        fragment.productIDs.clear();
                        fragment.variationAttribute.clear();
                        // Both message checks ignore case. An "ok" reply with other text only
                        // shows the toast.
                        if (message.equalsIgnoreCase("Product successfully added to cart!")) {
                            fragment.ll_qty.setVisibility(View.GONE);
                            fragment.txtAddtoCart.setText("go to cart");
                            // The hosting context must implement OnFragmentInteractionListener;
                            // otherwise this cast throws ClassCastException.
                            fragment.mListener = (ProductDetailFragment.OnFragmentInteractionListener) fragment.getContext();
                            fragment.mListener.onAddToCartProduct();
                        } else if (message.equalsIgnoreCase("Product already exists in cart!")) {
                            // The product is already in the cart, so the quantity row is hidden
                            // just as after a fresh add.
                            fragment.ll_qty.setVisibility(View.GONE);
                            fragment.txtAddtoCart.setText("go to cart");
                            fragment.txtAddtoCart.setClickable(true);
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
        new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
        Log.d("Test", "onResponse object : " + error.toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (error.getErrorBody() != null) {
                    JSONObject errorObject = new JSONObject(error.getErrorBody());
                    errorObject.getString("code");
                    errorObject.getString("status");
                    // This handler has no 401 handling. Every error body only shows its cleaned
                    // message.
                    Toast.makeText(fragment.getContext(), errorObject.getString("message").replace("]", "").replace("[", "").replace("\"", ""), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                new SendMail(fragment.getContext(), "reports@mail.example", "Storefront Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
            }
        });
    }
}
