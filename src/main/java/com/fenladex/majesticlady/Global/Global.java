/*
 * Shared helpers for the store app: preference file and key names, JSON request bodies, HTTP
 * header maps, date reformatting, network and email checks, and a from/to date picker. headers1
 * and headers2 each start from the map that headers() builds and add their own entries to it.
 * headers2 saves a new random session id the first time it finds none, so later calls send the
 * same id. DateDialogFromTo instances share one static from-date, which a From pick sets and a To
 * picker reads as its earliest selectable day.
 */
package com.fenladex.majesticlady.Global;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.DatePicker;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Global {
    // Preference files
    public static String APPSetting_PREFERENCE = "APPSetting_Preference";
    public static String LOGIN_PREFERENCE = "Login_Preference";
    public static String Shipping_Preference = "Shipping_Preference";
    public static String Billing_Preference = "Billing_Preference";
    public static String WishlistCountPreference = "WishlistCount_Preference";
    public static String ORDERSUMMARY = "OrderSummary_Preference";
    // Keys inside LOGIN_PREFERENCE
    public static String USERID = "user_id";
    public static String USERTOKEN = "user_token";

    /**
     * Each keys[i] is paired with values[i], so {"a","b"} and {"1","2"} give {"a":"1","b":"2"}.
     * values must be at least as long as keys, extra values are ignored, and a repeated key keeps
     * its last value.
     */
    public static JSONObject bodyParameter(String[] keys, String[] values) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++) {
                jsonObject.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** The headers every store call carries: the app's id and secret. */
    public static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("app-id", StaticUtility.APP_ID);
        headers.put("app-secret", StaticUtility.APP_SECRET);
        return headers;
    }

    /** headers() plus the signed-in user's id and token. */
    public static Map<String, String> headers1(Context context) {
        Map<String, String> headers = headers();
        String userId = SharedPreference.GetPreference(context, LOGIN_PREFERENCE, USERID);
        String token = SharedPreference.GetPreference(context, LOGIN_PREFERENCE, USERTOKEN);
        // The user headers are added only when both preferences are non-null; otherwise the result
        // equals headers().
        if (userId != null && token != null) {
            headers.put("user-id", userId);
            headers.put("user-token", token);
        }
        return headers;
    }

    /** headers() plus the guest's session id, made once. */
    public static Map<String, String> headers2(Context context) {
        Map<String, String> headers = headers();
        String sessionId = SharedPreference.GetPreference(context, APPSetting_PREFERENCE, "session_id");
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            // CreatePreference on APPSetting_PREFERENCE comes right before SavePreference, which
            // is given no file name.
            SharedPreference.CreatePreference(context, APPSetting_PREFERENCE);
            SharedPreference.SavePreference("session_id", sessionId);
        }
        headers.put("session-id", sessionId);
        return headers;
    }

    /** The date re-written from one pattern to another; a date that does not parse is returned as it is. */
    public static String changeDateFormate(String date, String fromPattern, String toPattern) {
        try {
            // Locale.ENGLISH keeps month and day names independent of the device language. Only
            // ParseException is caught here.
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * A date picker that writes dd-MM-yyyy into its field. The From picker (isTo false) keeps its
     * date, and the To picker starts no earlier than it.
     */
    public static class DateDialogFromTo extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Static, so it is shared by every picker. It stays 0 until a From date is chosen, so a To
         * picker opened first accepts any date from the epoch on.
         */
        private static long fromDate;
        private Context context;
        private EditText editText;
        private boolean isTo;

        /**
         * Used when the framework re-creates the dialog; the fields are then restored from the
         * arguments in onCreateDialog.
         */
        public DateDialogFromTo() {
        }

        public DateDialogFromTo(Context context, EditText editText, boolean isTo) {
            this.context = context;
            this.editText = editText;
            this.isTo = isTo;
            // The field id and isTo are saved as arguments so that a re-created instance can find
            // its field again.
            Bundle args = new Bundle();
            args.putInt("field", editText.getId());
            args.putBoolean("isTo", isTo);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (editText == null) {
                // Re-created by the framework (e.g. on rotation) through the no-arg constructor.
                context = getActivity();
                // The field must be in the activity's view hierarchy, or findViewById returns
                // null.
                editText = getActivity().findViewById(getArguments().getInt("field"));
                isTo = getArguments().getBoolean("isTo");
            }
            Calendar calendar = Calendar.getInstance();
            // The picker opens on today's date, not on the date already in the field.
            DatePickerDialog dialog = new DatePickerDialog(context, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (isTo) {
                dialog.getDatePicker().setMinDate(fromDate);
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (!isTo) {
                Calendar calendar = Calendar.getInstance();
                // Hour, minute and second are zeroed so that the To picker's minimum starts at the
                // beginning of the chosen day.
                calendar.set(year, month, day, 0, 0, 0);
                fromDate = calendar.getTimeInMillis();
            }
            // The picker's month is zero-based, hence the +1. Day 7 with month index 2 gives
            // "07-03-" followed by the four-digit year.
            editText.setText(String.format(Locale.ENGLISH, "%02d-%02d-%04d", day, month + 1, year));
        }
    }
}
