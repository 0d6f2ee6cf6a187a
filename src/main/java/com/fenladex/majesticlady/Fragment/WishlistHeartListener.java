/*
 * Handles the reply to adding a product to the wishlist from ProductDetailFragment, updating the
 * heart ImageView it was given and the wishlist counts elsewhere. On a successful HTTP reply,
 * whatever its status field holds, the heart is shown selected, the server message is toasted, the
 * activity's wishlist count is refreshed and three MainActivity listings are refreshed for this
 * product id with flag "1". On an error it either logs the user out after a 401 code, locks the
 * heart when the product is already listed, or makes the heart clickable again. Every UI change is
 * posted to the main looper after the progress overlay is hidden.
 */
package com.fenladex.majesticlady.Fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.R;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class WishlistHeartListener implements OkHttpResponseAndJSONObjectRequestListener {
    final ProductDetailFragment fragment;
    /**
     * The heart that was tapped; its image and clickability reflect the outcome of the request.
     */
    final ImageView imageView;
    /**
     * Passed to the listing refreshes after a success.
     */
    final String productId;

    WishlistHeartListener(ProductDetailFragment productDetailFragment, ImageView imageView, String productId) {
        this.fragment = productDetailFragment;
        this.imageView = imageView;
        this.productId = productId;
    }

    public void onResponse(final Response response, final JSONObject jsonObject) {
        Log.d("Test", "onResponse object : " + jsonObject.toString());
        new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    // Status is read but never checked, so only a missing key stops the update and
                    // any HTTP success selects the heart.
                    jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    imageView.setImageResource(R.drawable.ic_select_heart);
                    // The heart's own context (the activity), as the fragment has none once left.
                    Toast.makeText(imageView.getContext(), message, Toast.LENGTH_SHORT).show();
                    // The cast needs the view's context to implement
                    // OnFragmentInteractionListener; the result is kept on the fragment before
                    // WishlistCount is called on it.
                    fragment.mListener = (ProductDetailFragment.OnFragmentInteractionListener) imageView.getContext();
                    fragment.mListener.WishlistCount();
                    MainActivity.MostWantedListingRefresh(productId, "1");
                    MainActivity.BestSellingListingRefresh(productId, "1");
                    MainActivity.NewArrivalListingRefresh(productId, "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public void onError(final ANError error) {
        new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
        Log.d("Test", "onResponse object : " + error.toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            // A product left before the reply shows nothing of it.
            if (!fragment.isAdded()) {
                return;
            }
            try {
                // With no body nothing is shown and the heart keeps its current clickability.
                if (error.getErrorBody() != null) {
                    JSONObject errorObject = new JSONObject(error.getErrorBody());
                    String code = errorObject.getString("code");
                    errorObject.getString("status");
                    // Kept verbatim, since the check below compares it with an exact server text.
                    String message = errorObject.getString("message");
                    // 401: session ended because the user logged in on another device
                    if (code.equalsIgnoreCase("401")) {
                        Toast.makeText(fragment.getContext(), "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                        // All four preference groups are cleared before LoginActivity is started.
                        SharedPreference.ClearPreference(fragment.getContext(), Global.LOGIN_PREFERENCE);
                        SharedPreference.ClearPreference(fragment.getContext(), Global.WishlistCountPreference);
                        SharedPreference.ClearPreference(fragment.getContext(), Global.Shipping_Preference);
                        SharedPreference.ClearPreference(fragment.getContext(), Global.Billing_Preference);
                        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
                        fragment.startActivity(intent);
                    } else if (message.equals("Product already exists in Wishlist!")) {
                        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                        // Only this exact text locks the heart against further taps.
                        imageView.setClickable(false);
                    } else {
                        // Any other error re-enables the heart without a toast, so it can be
                        // tapped again.
                        imageView.setClickable(true);
                    }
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
