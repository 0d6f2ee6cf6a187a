/*
 * Handles the reply to a check of whether the user has already asked to be notified about a
 * product, and starts the notify request only when they have not. The progress overlay is hidden
 * in one main-looper post and the JSON is handled in a second, so both run in order on the UI
 * thread. A count of zero or lower in the payload leads to fragment.AddToNotifyMe with the stored
 * product id. Error bodies either end the session or are shown as a cleaned-up message.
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
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class CheckNotifyMeListener implements OkHttpResponseAndJSONObjectRequestListener {
    final ProductDetailFragment fragment;
    /**
     * Kept only to pass to AddToNotifyMe when the check finds no earlier request.
     */
    final String productId;

    CheckNotifyMeListener(final ProductDetailFragment productDetailFragment, final String productId) {
        this.fragment = productDetailFragment;
        this.productId = productId;
    }

    @Override
    public void onResponse(final Response response, final JSONObject jsonObject) {
        Log.d("Test", "onResponse object : " + jsonObject.toString());
        new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String status = jsonObject.getString("status");
                    // Read only so that a reply missing "message" throws and goes to the catch
                    // without changing the button.
                    jsonObject.getString("message");
                    // Any status other than "ok" leaves the cart button as it was.
                    if (status.equals("ok")) {
                        // Only register the notification if the user has not done so already
                        if (Integer.parseInt(jsonObject.getJSONObject("payload").getString("count")) <= 0) {
                            fragment.AddToNotifyMe(productId);
                            fragment.txtAddtoCart.setEnabled(true);
                        } else {
                            Toast.makeText(fragment.getContext(), "User Already Notify This Product !", Toast.LENGTH_SHORT).show();
                            fragment.txtAddtoCart.setEnabled(false);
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
                    String code = errorObject.getString("code");
                    errorObject.getString("status");
                    // Brackets and double quotes are stripped, so an array-shaped message such as
                    // ["Email required"] shows as Email required.
                    String message = errorObject.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                    if (code.equalsIgnoreCase("401")) {
                        // Session no longer valid: clear stored user data and return to login
                        Toast.makeText(fragment.getContext(), "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                        SharedPreference.ClearPreference(fragment.getContext(), Global.LOGIN_PREFERENCE);
                        SharedPreference.ClearPreference(fragment.getContext(), Global.WishlistCountPreference);
                        SharedPreference.ClearPreference(fragment.getContext(), Global.Shipping_Preference);
                        SharedPreference.ClearPreference(fragment.getContext(), Global.Billing_Preference);
                        fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
                    } else {
                        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException ex) {
                // Reached when the error body is not JSON or lacks code, status or message. In
                // that case the error text goes to SendMail instead of to the user.
                ex.printStackTrace();
                new SendMail(fragment.getContext(), "reports@mail.example", "Storefront Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
            }
        });
    }
}
