/*
 * Keeps app values as strings in private preference files and round-trips a list of order lines
 * through one of those strings as a JSON array. Reads open the file on each call. Writes share one
 * static editor, so SavePreference needs a CreatePreference first and writes to whichever file was
 * chosen last. Both order methods use the same nine JSON keys.
 */
package com.fenladex.majesticlady.Global;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenladex.majesticlady.Model.OrderItemDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * String preferences by file and key. A missing key reads as null, which callers take as signed
 * out. SavePreference writes into the file that the last CreatePreference chose.
 */
public class SharedPreference {
    /**
     * Set only by CreatePreference and null until its first call, so a SavePreference before that
     * throws NullPointerException.
     */
    private static SharedPreferences.Editor editor;

    public static String GetPreference(Context context, String prefFile, String key) {
        return context.getSharedPreferences(prefFile, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void CreatePreference(Context context, String prefFile) {
        editor = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE).edit();
    }

    public static void SavePreference(String key, String value) {
        editor.putString(key, value);
        // commit writes before it returns, so a GetPreference right after this sees the new value.
        editor.commit();
    }

    public static void ClearPreference(Context context, String prefFile) {
        // Removes every key in the file, not just one, so each later GetPreference on that file
        // returns null.
        context.getSharedPreferences(prefFile, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Keeps a placed order's lines as JSON; item 0 also carries the order totals. */
    public static void SaveOrderSummary(Context context, String prefFile, String key, ArrayList<OrderItemDetail> items) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (OrderItemDetail item : items) {
                // JSONObject.put with a null value drops the key, and GetOrderSummary's optString
                // then reads that field back as an empty string.
                jsonArray.put(new JSONObject().put("name", item.getName()).put("quantity", item.getQuantity())
                        .put("unit_price", item.getUnit_price()).put("total", item.getTotal()).put("image", item.getImage())
                        .put("grandtotal", item.getGrandtotal()).put("discount", item.getDiscount())
                        .put("shippingcharge", item.getShippingcharge()).put("codcharge", item.getCodCharge()));
            }
        } catch (JSONException e) {
            // A failure partway through the loop still saves the lines added so far.
            e.printStackTrace();
        }
        CreatePreference(context, prefFile);
        SavePreference(key, jsonArray.toString());
    }

    public static ArrayList<OrderItemDetail> GetOrderSummary(Context context, String prefFile, String key) {
        ArrayList<OrderItemDetail> items = new ArrayList<>();
        String stored = GetPreference(context, prefFile, key);
        // When nothing is saved under the key, the result is an empty list, not null.
        if (stored == null) {
            return items;
        }
        try {
            JSONArray jsonArray = new JSONArray(stored);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);
                items.add(new OrderItemDetail(o.optString("name"), o.optString("quantity"), o.optString("unit_price"),
                        o.optString("total"), o.optString("image"), o.optString("grandtotal"), o.optString("discount"),
                        o.optString("shippingcharge"), o.optString("codcharge")));
            }
        } catch (JSONException e) {
            // Unparsable text leaves the list holding whatever lines were read before the error.
            e.printStackTrace();
        }
        return items;
    }
}
