/*
 * Handles the reply to a notify-me registration for the product shown in ProductDetailFragment.
 * Like the other listeners here, it posts the hiding of the progress overlay and then the reply
 * handling to the main looper, so they run in that order on the UI thread. Success is only
 * acknowledged with a toast. Errors end the session on code "401" or show the server's message
 * with brackets and quotes removed, and a body that cannot be parsed is reported through SendMail.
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

class NotifyMeListener implements OkHttpResponseAndJSONObjectRequestListener {
    /**
     * Only the fragment is kept; no product id is needed because the reply is just acknowledged.
     */
    final ProductDetailFragment fragment;

    NotifyMeListener(final ProductDetailFragment productDetailFragment) {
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
                    // Both checks must pass: status must be exactly "ok" and the message must read
                    // "Notify added" in any case. So "NOTIFY ADDED" still shows a toast, while any
                    // other successful reply is silent.
                    if (status.equals("ok") && message.equalsIgnoreCase("Notify added")) {
                        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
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
                // A missing error body shows nothing beyond the hidden overlay.
                if (error.getErrorBody() != null) {
                    JSONObject errorObject = new JSONObject(error.getErrorBody());
                    String code = errorObject.getString("code");
                    errorObject.getString("status");
                    // For example, a message of ["Already notified"] is shown as Already notified.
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
                // Parsing failed, so the user sees no toast, and the error text is passed to
                // SendMail and executed.
                ex.printStackTrace();
                new SendMail(fragment.getContext(), "reports@mail.example", "Storefront Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
            }
        });
    }
}
