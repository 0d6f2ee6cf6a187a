/*
 * Takes the response to the default-variation request and applies it to a ProductDetailFragment,
 * running all view and field changes on the main thread. On success with status "ok", each entry
 * of payload.defaultVariationData becomes a DefaultVariation, and its attribute id and term id are
 * stored in two parallel arrays. The variation-title list is then rebuilt from
 * fragment.jsonArrayVariation, which ProductDetailListener assigns from the product's
 * usedVariation array. On error, the server's message is shown as a toast, or a report is mailed
 * if the error body is not valid JSON.
 */
package com.fenladex.majesticlady.Fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Model.DefaultVariation;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Handles the default variation data response
class DefaultVariationListener implements OkHttpResponseAndJSONObjectRequestListener {
    /**
     * The listener keeps no state of its own; every parsed result is written straight into this
     * fragment's fields and views.
     */
    final ProductDetailFragment fragment;

    DefaultVariationListener(ProductDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Parses the default-variation payload only for a successful HTTP status; in every case it
     * hides the progress overlay first.
     */
    public void onResponse(Response response, final JSONObject object) {
        Log.d("Test", "onResponse object : " + object.toString());
        // Posted to the main looper so the view change runs on the UI thread, whichever thread
        // delivers the callback.
        new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String status = object.getString("status");
                    // The value is discarded, but getString throws when "message" is absent, so
                    // such a response jumps to the catch and nothing below runs.
                    object.getString("message");
                    if (status.equals("ok")) {
                        JSONObject jsonObjPayload = object.getJSONObject("payload");
                        final JSONArray jsonArrayVaritaionAttr = jsonObjPayload.getJSONArray("defaultVariationData");
                        // New list and arrays replace any earlier ones, and both arrays share the
                        // JSON array's length so index i refers to the same entry in each; for 2
                        // entries, both arrays have length 2.
                        fragment.defaultVariations = new ArrayList<>();
                        fragment.strArrayAttr = new String[jsonArrayVaritaionAttr.length()];
                        fragment.strArrayAttrTerm = new String[jsonArrayVaritaionAttr.length()];
                        for (int i = 0; i < jsonArrayVaritaionAttr.length(); i++) {
                            JSONObject jsonObject = jsonArrayVaritaionAttr.getJSONObject(i);
                            // Overwritten on each pass, so after the loop these two fragment
                            // fields hold the last entry's values.
                            fragment.productVariationid = jsonObject.getString("z_productid_fk");
                            fragment.Variationattritem_name = jsonObject.getString("attritem_name");

                            String Variationproattritemrelid_pk = jsonObject.getString("z_proattritemrelid_pk");
                            String Variationattributetermid_fk = jsonObject.getString("z_attributetermid_fk");
                            String Variationattributeid_fk = jsonObject.getString("z_attributeid_fk");
                            String Variationproductattrrelid_fk = jsonObject.getString("z_productattrrelid_fk");
                            String Variationaname = jsonObject.getString("name");
                            String Variationattrid_pk = jsonObject.getString("z_attributeid_pk");
                            // optString would give "" for a missing key, but the same keys were
                            // already read with getString above, so a missing key has thrown
                            // before this line is reached.
                            fragment.strArrayAttr[i] = jsonObject.optString("z_attributeid_fk");
                            fragment.strArrayAttrTerm[i] = jsonObject.optString("z_attributetermid_fk");
                            fragment.defaultVariations.add(new DefaultVariation(
                                    Variationproattritemrelid_pk, fragment.productVariationid, Variationattributetermid_fk, Variationattributeid_fk, Variationproductattrrelid_fk, fragment.Variationattritem_name, Variationaname, Variationattrid_pk));

                        }

                        // Sized from jsonArrayVariation (the used-variation list), not from the
                        // default-variation count; if that field is still null, the
                        // NullPointerException ends up in the catch below.
                        fragment.strAttrTerm = new String[fragment.jsonArrayVariation.length()];
                        // AdapterAttributeTitle is an inner class of the fragment, so it has to be
                        // created through the fragment instance.
                        ProductDetailFragment.AdapterAttributeTitle adapterAttributeTitle = fragment.new AdapterAttributeTitle(fragment.getContext(), fragment.jsonArrayVariation);
                        fragment.recyclerviewVariation.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.VERTICAL, false));
                        fragment.recyclerviewVariation.setAdapter(adapterAttributeTitle);
                    }
                } catch (Exception e) {
                    // Any parse failure stops the loop partway, leaving defaultVariations and the
                    // arrays only partly filled and the adapter not set.
                    e.printStackTrace();
                }

            });
        }
    }

    /**
     * Hides the progress overlay, then shows the message from the error body if one exists.
     */
    public void onError(final ANError anError) {
        new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
        Log.d("Test Error", "onResponse object : " + anError.toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // With no error body, the progress overlay is hidden and nothing else happens.
                if (anError.getErrorBody() != null) {
                    JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                    jsonObject.getString("code");
                    jsonObject.getString("status");
                    // Removes brackets and double quotes so a message sent as array text, for
                    // example ["Out of stock"], is shown as Out of stock.
                    String message = jsonObject.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                    Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Runs only when the error body cannot be parsed as JSON with code, status and
                // message; the report includes the full error text.
                new SendMail(fragment.getContext(), "reports@mail.example",
                        "BazarBit Exception Report",
                        "Getting error in ProductDetailFragment.java When parsing Error response.\n" + anError.toString()
                ).execute();

            }

        });
    }


}
