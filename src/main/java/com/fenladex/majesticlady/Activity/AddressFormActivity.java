/*
 * Builds the address form that the add and edit screens share. onCreate binds nine inputs in KEYS
 * order, colors the toolbar and Save button from the saved app settings, and wires Save to isValid
 * and then the subclass's save. Subclasses call send, directly or through addAddress, to post the
 * trimmed values followed by their own extra keys. A reply with status "ok" toasts its message and
 * runs the subclass's follow-up on the main thread. An error body with code 401 clears the stored
 * sign-in data and opens the login screen.
 */
package com.fenladex.majesticlady.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.AddressList;
import com.fenladex.majesticlady.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

import okhttp3.Response;

/**
 * The address form shared by CheckoutAddAddressActivity, ADDAddressesActivity and
 * EditAddressesActivity: first and last name, address, landmark, pincode, country, state, city and
 * phone. Save checks that no field but the landmark is empty, then the subclass sends it.
 */
public abstract class AddressFormActivity extends AppCompatActivity {
    /** Body keys of the fields, in the order of {@link #fields} and of the EditAddresses arguments. */
    static final String[] KEYS = {"first_name", "last_name", "address", "landmark", "pincode", "country", "state", "city", "phone_number"};
    /**
     * Index of the landmark in both KEYS and fields; isValid skips only this index, so it must
     * move with the landmark if the order of KEYS changes.
     */
    static final int LANDMARK = 3;
    Context context = this;
    /**
     * Filled in onCreate so that fields[i] is the input sent under KEYS[i]; subclasses may touch
     * it only after super.onCreate has run.
     */
    EditText[] fields;
    /**
     * Shown when send starts and hidden again by both the response handler and the error handler.
     */
    RelativeLayout relativeProgress;
    /**
     * Toolbar title; each subclass sets its own text right after super.onCreate.
     */
    TextView txtCatName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_form);
        // The order must match KEYS, because values() pairs fields[i] with KEYS[i] in the request
        // body; for example, index 4 is the pincode input sent as "pincode".
        fields = new EditText[]{findViewById(R.id.editFirstName), findViewById(R.id.editLastName), findViewById(R.id.editAddress),
                findViewById(R.id.editLandmark), findViewById(R.id.editPincode), findViewById(R.id.editCountry),
                findViewById(R.id.editState), findViewById(R.id.editCity), findViewById(R.id.editPhone)};
        relativeProgress = findViewById(R.id.relativeProgress);
        txtCatName = findViewById(R.id.txtCatName);
        ImageView imgBack = findViewById(R.id.imgBack);
        Button btnSaveAddress = findViewById(R.id.btnSaveAddress);
        // Color.parseColor throws on a missing or malformed value, so this screen depends on
        // MainActivity having stored these settings first.
        int themeColor = Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"));
        int btnTextColor = Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor"));
        findViewById(R.id.llToolbar).setBackgroundColor(themeColor);
        txtCatName.setTextColor(btnTextColor);
        txtCatName.setTypeface(Typefaces.TypefaceCalibri_bold(context));
        imgBack.setColorFilter(btnTextColor);
        btnSaveAddress.setBackgroundColor(themeColor);
        btnSaveAddress.setTextColor(btnTextColor);
        btnSaveAddress.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        for (EditText field : fields) {
            field.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only closes the form; nothing is sent.
                finish();
            }
        });
        btnSaveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // save runs only when every required field has text; otherwise isValid has already
                // shown the error.
                if (isValid()) {
                    save();
                }
            }
        });
    }

    /** Sends the checked form. */
    abstract void save();

    /** The first empty field (the landmark may stay empty) gets its error and the focus. */
    boolean isValid() {
        // Stops at the first empty field, so only one error shows per tap; with last name and city
        // both empty, only the last name (index 1) is flagged.
        for (int i = 0; i < fields.length; i++) {
            // value trims, so a field holding only spaces counts as empty.
            if (i != LANDMARK && value(i).isEmpty()) {
                // The message is built from the field's hint, so the hint text in the layout is
                // what the user reads.
                fields[i].setError("Please Enter " + fields[i].getHint() + "...!");
                fields[i].requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the trimmed text, which is also exactly what gets sent.
     */
    String value(int i) {
        return fields[i].getText().toString().trim();
    }

    /**
     * Takes a snapshot of all nine trimmed values in KEYS order, read at the moment of the call.
     */
    String[] values() {
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = value(i);
        }
        return values;
    }

    /**
     * AddAddress with the given address type; then the "Type" extra decides where the user goes:
     * "AddressListing" finishes (the list reloads in its onResume), "MyAccountAddressListActivity"
     * reopens that list, which finished itself before opening this form.
     */
    void addAddress(String addressType) {
        // The address type is appended after the nine form keys; the Runnable runs only after an
        // "ok" reply.
        send(StaticUtility.AddAddress, new String[]{"address_type"}, new String[]{addressType}, new Runnable() {
            @Override
            public void run() {
                // Any other "Type" value, or none, just finishes.
                if ("MyAccountAddressListActivity".equals(getIntent().getStringExtra("Type"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ActivityType", getIntent().getStringExtra("ActivityType"));
                    // Reopens the list on address type "0" with an empty list, the same bundle the
                    // drawer's My addresses entry builds.
                    bundle.putString("AddressType", "0");
                    bundle.putString("AddressTypeName", getString(R.string.my_addresses));
                    bundle.putSerializable("AddressList", new ArrayList<AddressList>());
                    startActivity(new Intent(context, MyAccountAddressListActivity.class).putExtra("BundleAddress", bundle));
                }
                // Closes the form after a successful save in both cases.
                finish();
            }
        });
    }

    /** Posts the form's fields plus the extra keys (headers1); an "ok" reply toasts its message and runs done. */
    void send(String call, String[] extraKeys, String[] extraValues, final Runnable done) {
        relativeProgress.setVisibility(View.VISIBLE);
        // Both arrays grow to nine plus the extras; with one extra key there are 10 slots, and
        // "address_type" lands at index 9.
        String[] keys = Arrays.copyOf(KEYS, KEYS.length + extraKeys.length);
        // Arrays.copyOf leaves the new tail slots null until the arraycopy below fills them from
        // extraValues.
        String[] values = Arrays.copyOf(values(), KEYS.length + extraKeys.length);
        System.arraycopy(extraKeys, 0, keys, KEYS.length, extraKeys.length);
        System.arraycopy(extraValues, 0, values, KEYS.length, extraValues.length);
        // Uses the signed-in headers from headers1, not the plain headers the login call uses.
        ANRequest request = AndroidNetworking.post(StaticUtility.URL + call)
                .addJSONObjectBody(Global.bodyParameter(keys, values))
                .addHeaders(Global.headers1(context))
                .setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();
        // Both handlers post their work to the main looper before they touch views or show toasts.
        request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                        try {
                            // Any status other than "ok" (compared case-insensitively) only hides
                            // the progress: there is no toast and no follow-up.
                            if (response.getString("status").equalsIgnoreCase("ok")) {
                                Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                                done.run();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply missing status or message ends here, and the exception text
                            // is mailed as a report.
                            new SendMail(context, "crash-reports@mail.example", "Storefront Exception Report",
                                    "Getting error in AddressFormActivity.java When parsing response.\n" + e.toString()).execute();
                        }
                    }
                });
            }

            @Override
            public void onError(final ANError anError) {
                Log.d("Test", "onError : " + anError.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                        try {
                            // An error without a body only hides the progress, with no message.
                            if (anError.getErrorBody() != null) {
                                JSONObject obj = new JSONObject(anError.getErrorBody());
                                String code = obj.getString("code");
                                // Strips brackets and quotes so a JSON array message reads as
                                // plain text; ["Invalid pincode"] is shown as Invalid pincode.
                                String message = obj.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                                // A 401 code is treated, as the toast says, as the session having
                                // moved to another device. The sign-in, wishlist count, shipping
                                // and billing preferences are cleared, login opens, and this form
                                // finishes.
                                if (code.equalsIgnoreCase("401")) {
                                    Toast.makeText(context, "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(context, Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(context, Global.Billing_Preference);
                                    startActivity(new Intent(context, LoginActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new SendMail(context, "crash-reports@mail.example", "Storefront Exception Report",
                                    "Getting error in AddressFormActivity.java When parsing Error response.\n" + anError.toString()).execute();
                        }
                    }
                });
            }
        });
    }
}
