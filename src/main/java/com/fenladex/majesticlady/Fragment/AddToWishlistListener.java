/*
 * Handles the server reply to an add-to-wishlist request made from ProductDetailFragment, keeping
 * the fragment and the product id it was built with. Each callback first posts the hiding of the
 * fragment's progress overlay to the main looper, then posts a second task that reads the JSON and
 * updates the fragment, so both run in that order on the UI thread. A successful add shows the
 * server message and refreshes related products and three MainActivity listings, while an error
 * body either ends the session, locks the wishlist button or unlocks it.
 */
package com.fenladex.majesticlady.Fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class AddToWishlistListener implements OkHttpResponseAndJSONObjectRequestListener {
    final ProductDetailFragment fragment;
    /**
     * Used only to pass to the MainActivity listing refreshes after a successful add.
     */
    final String productId;

    AddToWishlistListener(final ProductDetailFragment productDetailFragment, final String productId) {
        this.fragment = productDetailFragment;
        this.productId = productId;
    }

    @Override
    public void onResponse(final Response response, final JSONObject jsonObject) {
        Log.d("Test", "onResponse object : " + jsonObject.toString());
        // The progress overlay is hidden on success and on HTTP failure alike, before the status
        // is checked.
        new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // A product left before the reply shows nothing of it.
                if (!fragment.isAdded()) {
                    return;
                }
                try {
                    // The value is discarded, but getString throws JSONException when "status" is
                    // missing, so such a reply skips the toast and refreshes and lands in the
                    // catch.
                    jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                    // Reloads related products for the slug the fragment already holds, then
                    // passes the product id with the flag "1" to three MainActivity listing
                    // refreshes.
                    fragment.RelatedProducts(fragment.strSlug);
                    MainActivity.MostWantedListingRefresh(productId, "1");
                    MainActivity.BestSellingListingRefresh(productId, "1");
                    MainActivity.NewArrivalListingRefresh(productId, "1");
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
            if (!fragment.isAdded()) {
                return;
            }
            try {
                // With no error body nothing is shown; only the overlay has been hidden.
                if (error.getErrorBody() != null) {
                    JSONObject errorObject = new JSONObject(error.getErrorBody());
                    String code = errorObject.getString("code");
                    errorObject.getString("status");
                    String message = errorObject.getString("message");
                    // The code is compared as text, so only the string "401" takes this branch.
                    // The four preference groups are cleared before LoginActivity starts, so the
                    // login screen opens with no stored user, wishlist count, shipping or billing
                    // data.
                    if (code.equalsIgnoreCase("401")) {
                        // Session no longer valid: clear stored user data and return to login
                        Toast.makeText(fragment.getContext(), "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                        SharedPreference.ClearPreference(fragment.getContext(), Global.LOGIN_PREFERENCE);
                        SharedPreference.ClearPreference(fragment.getContext(), Global.WishlistCountPreference);
                        SharedPreference.ClearPreference(fragment.getContext(), Global.Shipping_Preference);
                        SharedPreference.ClearPreference(fragment.getContext(), Global.Billing_Preference);
                        fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
                    } else if (message.equals("Product already exists in Wishlist!")) {
                        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                        fragment.txtAddtoWishlist.setClickable(false);
                    } else {
                        fragment.txtAddtoWishlist.setClickable(true);
                    }
                }
            } catch (JSONException ex) {
                // A body that is not JSON, or that lacks code, status or message, ends up here,
                // and a report carrying the error's text is handed to SendMail and executed.
                ex.printStackTrace();
                new SendMail(fragment.getContext(), "reports@mail.example", "Storefront Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
            }
        });
    }
}
