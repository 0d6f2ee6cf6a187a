/*
 * Handles the reply to a delivery pincode check for ProductDetailFragment, writing straight into
 * its progress overlay, availability text, cash-on-delivery icon and pincode field. Both callbacks
 * post their work to the main looper, first hiding the overlay and then applying the result, so
 * the UI changes run on the main thread in that order. A reply whose payload count is "1" marks
 * delivery as available and stores the entered pincode in the login preferences. Any other count
 * marks delivery unavailable and sets the fragment's pincode message.
 */
package com.fenladex.majesticlady.Fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.R;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class CheckPincodeListener implements OkHttpResponseAndJSONObjectRequestListener {
    /**
     * Fragment whose views and fields both callbacks write.
     */
    final ProductDetailFragment fragment;

    CheckPincodeListener(ProductDetailFragment productDetailFragment) {
        this.fragment = productDetailFragment;
    }

    public void onResponse(final Response response, final JSONObject jsonObject) {
        Log.d("Test", "onResponse object : " + jsonObject.toString());
        new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
        // An unsuccessful HTTP response changes nothing on screen apart from hiding the overlay.
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String status = jsonObject.getString("status");
                    // The value is discarded, but the lookup throws JSONException when "message"
                    // is absent, which skips every update below.
                    jsonObject.getString("message");
                    // Any status other than "ok" leaves the availability text and icon as they
                    // were.
                    if (status.equals("ok")) {
                        // The count is compared as text, so only "1" means deliverable, and "0",
                        // "2" or any other value fall through to the unavailable branch.
                        if (jsonObject.getJSONObject("payload").getString("count").equals("1")) {
                            fragment.txtisAvalible.setVisibility(View.VISIBLE);
                            fragment.txtisAvalible.setText(fragment.getString(R.string.delivery_available));
                            fragment.txtisAvalible.setTextColor(Color.parseColor("#008000"));
                            fragment.imageCashondelivery.setImageResource(R.drawable.ic_right);
                            // The preference store is opened on the login preference first, so the
                            // saved pincode lands in that group.
                            SharedPreference.CreatePreference(fragment.getContext(), Global.LOGIN_PREFERENCE);
                            SharedPreference.SavePreference("pincode", fragment.editTextPincode.getText().toString());
                            return;
                        }
                        fragment.txtisAvalible.setVisibility(View.VISIBLE);
                        fragment.txtisAvalible.setText(fragment.getString(R.string.delivery_not_available));
                        fragment.txtisAvalible.setTextColor(Color.parseColor("#FF0000"));
                        fragment.imageCashondelivery.setImageResource(R.drawable.ic_worrng);
                        // Only stored here; nothing in this listener displays it.
                        fragment.strPincodeMessage = fragment.getString(R.string.please_enter_pincode_onther_pincode_because_delivery_not_available);
                    }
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
            try {
                // With no error body the user sees no message, only the hidden overlay.
                if (error.getErrorBody() != null) {
                    JSONObject errorObject = new JSONObject(error.getErrorBody());
                    errorObject.getString("code");
                    errorObject.getString("status");
                    // Brackets and double quotes are stripped, so ["Pincode","missing"] is shown
                    // as Pincode,missing.
                    String message = errorObject.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                    Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A body that is not JSON, or lacks code, status or message, lands here and is
                // handed to SendMail together with the error text.
                e.printStackTrace();
                new SendMail(fragment.getContext(), "errors@shop.example", "Shop Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
            }
        });
    }
}
