/*
 * Shows the signed-in user's saved addresses in a list with edit and delete actions, styled with
 * colors and fonts read from the app-setting preferences. onCreate reads a "BundleAddress" bundle
 * from the launching intent. If that bundle carries a non-empty address list, the list is shown at
 * once; otherwise it is fetched from the server, and onResume fetches it again whenever a user id
 * is stored. The static addressLists and recyclerviewAddress are shared by the nested
 * AdapterAddress, by DeleteAddresses, which removes a row once the server confirms, and by the
 * static EditAddresses, which patches a row in place. Network callbacks run off the main thread
 * and post every view change to the main looper, while String events from EventBus open or close a
 * no-internet dialog.
 */
package com.fenladex.majesticlady.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.AddressList;
import com.fenladex.majesticlady.R;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountAddressListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so that the static EditAddresses can reach the rows. The field is replaced as a whole
     * in onCreate and on each successful fetch. The adapter is always built on the current
     * instance, so in-place edits and removals show up after notifyDataSetChanged.
     */
    static ArrayList<AddressList> addressLists = new ArrayList<>();
    Context context = MyAccountAddressListActivity.this;
    /**
     * Static for the same reason as addressLists: EditAddresses must call notifyDataSetChanged on
     * this view's adapter without an activity instance.
     */
    static RecyclerView recyclerviewAddress;
    Button btnAddAddress;
    RelativeLayout relativeProgress;
    ImageView imgBack;
    TextView txtCatName,txtNoAddressAvailable;
    /**
     * addressType and ActivityType come from the launching bundle and are forwarded to the add and
     * edit screens.
     */
    String addressType = "", addressTypeName = "",txtAddressName = "",ActivityType="";
    LinearLayout llToolbar;
    boolean isRefresh = false;
    public EventBus eventBus = EventBus.getDefault();
    /**
     * Static flag shared by every instance of this screen. openInternetAlertDialog sets it to 1
     * when it shows the offline dialog and resets it to 0 on any other message. While it is 1,
     * repeated offline events do not stack further dialogs.
     */
    public static int i = 0;
    /**
     * Static so that a later event or the return from system settings can dismiss the dialog an
     * earlier call created.
     */
    public static AlertDialog internetAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(R.layout.activity_my_account_address_list);
        // Registering here lets onEvent receive posts from the moment the layout exists; onDestroy
        // undoes it.
        eventBus.register(this);

        ProgressBar mProgressBar = findViewById(R.id.progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Theme colors are stored as strings that Color.parseColor accepts, such as "#RRGGBB".
            // The indeterminate tint API only exists from Lollipop on, so older devices keep the
            // default spinner color.
            ColorStateList csl = ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
            mProgressBar.setIndeterminateTintList(csl);
        }

        // Initialization must run first, because TypeFace, OnClickListener and chanageButton all
        // use the views it looks up.
        Initialization();
        TypeFace();
        OnClickListener();
        chanageButton(btnAddAddress);
        Intent intent = getIntent();
        // The launcher must supply a "BundleAddress" bundle, since the reads below dereference it
        // without a check.
        Bundle bundle = intent.getBundleExtra("BundleAddress");
        addressType = bundle.getString("AddressType");
        addressTypeName = bundle.getString("AddressTypeName");
        ActivityType = bundle.getString("ActivityType");
        // A caller can pass the list serialized so that no fetch is needed; a null or empty list
        // falls through to getAddressList.
        addressLists = (ArrayList<AddressList>) bundle.getSerializable("AddressList");
        // onResume runs right after onCreate and also calls getAddressList when a user id is
        // stored. In that case the list bound here is replaced once that fetch succeeds.
        if (addressLists != null) {
            if (addressLists.size() > 0) {
                txtNoAddressAvailable.setVisibility(View.GONE);
                AdapterAddress adapterAddress = new AdapterAddress(context, addressLists);
                recyclerviewAddress.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                recyclerviewAddress.setAdapter(adapterAddress);
            } else {
                getAddressList();
            }
        } else {
            getAddressList();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves the bus that onCreate joined, so a closed screen gets no more network events.
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers every posted String to this onEvent method by its naming convention. The
     * text decides whether the offline dialog opens or closes.
     */
    public void onEvent(String msg) {
        openInternetAlertDialog(context, msg);
    }

    /**
     * Inflates and themes a new dialog view on each call. Only the exact text "Not connected to
     * Internet" can show the dialog, and only when i is 0. Any other text resets i and dismisses
     * the current dialog. If no dialog has been created yet, that dismiss throws
     * NullPointerException, which the catch below absorbs.
     */
    public void openInternetAlertDialog(Context context, String msg) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View pView = inflater.inflate(R.layout.row_alert_dialog, null);
        final TextView tv_text = pView.findViewById(R.id.tvAlertText);
        final TextView tv_title = pView.findViewById(R.id.tvTitle);

        final Button button_settings = pView.findViewById(R.id.btnSettings);
        Button button_exit = pView.findViewById(R.id.btnExit);
        tv_title.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        tv_text.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "textcolor")));
        button_settings.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        button_exit.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        button_exit.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        button_settings.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
         tv_title.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        tv_text.setTypeface((Typefaces.TypefaceCalibri_Regular(this.context)));
        tv_title.setTypeface((Typefaces.TypefaceCalibri_Regular(this.context)));
        button_settings.setTypeface((Typefaces.TypefaceCalibri_Regular(this.context)));
        button_exit.setTypeface((Typefaces.TypefaceCalibri_Regular(this.context)));
        try {
            if (msg.equals("Not connected to Internet")) {
                if (i == 0) {
                    i = 1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    internetAlert = builder.create();
                    internetAlert.setCancelable(false);
                    internetAlert.setView(pView);
                    // The dialog was created just above and has not been shown, so this check
                    // takes the show branch.
                    if (internetAlert.isShowing()) {
                        internetAlert.dismiss();
                    } else {
                        internetAlert.show();
                    }
                    button_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            internetAlert.dismiss();
                            // Exit closes the dialog and then ends the whole process, not just
                            // this screen.
                            System.exit(0);
                        }
                    });

                    button_settings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request code 1 ties the return from the system settings screen to
                            // onActivityResult.
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1);
                        }
                    });
                }
            } else {
                i = 0;
                internetAlert.dismiss();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the user returns from settings and is still offline, the offline path is requested
        // again. Because i is still 1, that call changes nothing and the open dialog simply stays
        // up. When the device is back online, the dialog is dismissed.
        if (requestCode == 1) {
            if (!Global.isNetworkAvailable(context)) {
                openInternetAlertDialog(context, "Not connected to Internet");
            } else {
                internetAlert.dismiss();
            }
        }
    }

    /**
     * Looks up the toolbar, list and label views and colors them from the app-setting preferences:
     * the primary color for the toolbar and empty label, and the button-text color for the title
     * and back icon.
     */
    private void Initialization() {
        recyclerviewAddress = findViewById(R.id.recyclerviewAddress);
        btnAddAddress = findViewById(R.id.btnAddAddress);
        relativeProgress = findViewById(R.id.relativeProgress);
        imgBack = findViewById(R.id.imgBack);
        txtCatName = findViewById(R.id.txtCatName);
        txtNoAddressAvailable = findViewById(R.id.txtNoAddressAvailable);

        txtNoAddressAvailable.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        txtCatName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        txtCatName.setText("My Addresss");

        llToolbar = findViewById(R.id.llToolbar);
        llToolbar.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(MyAccountAddressListActivity.this, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        imgBack.setColorFilter(Color.parseColor(SharedPreference.GetPreference(MyAccountAddressListActivity.this, Global.APPSetting_PREFERENCE, "btntextcolor")));


    }

    /**
     * The empty-list label uses the regular Calibri face and the title uses the bold one.
     */
    private void TypeFace() {
        txtNoAddressAvailable.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        txtCatName.setTypeface(Typefaces.TypefaceCalibri_bold(context));

    }

    private void OnClickListener() {
        btnAddAddress.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }

    /**
     * Back goes through onBackPressed. Add opens ADDAddressesActivity, passing ActivityType and a
     * "Type" naming this screen as the caller, then finishes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                finish();
                break;

            case R.id.btnAddAddress:
                isRefresh = true;
                Intent intent = new Intent(context, ADDAddressesActivity.class);
                intent.putExtra("ActivityType", ActivityType);
                intent.putExtra("Type", "MyAccountAddressListActivity");
                startActivity(intent);
                finish();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();

        String userID = SharedPreference.GetPreference(context, Global.LOGIN_PREFERENCE, Global.USERID);
        if (userID != null) {
            getAddressList();
        } else {
            txtNoAddressAvailable.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the progress overlay and POSTs to the address-list endpoint with the headers from
     * Global.headers1. The listener runs on the request's own single-thread executor, so every
     * view change is posted to the main looper. The overlay is hidden on both the response path
     * and the error path.
     */
    private void getAddressList() {
        relativeProgress.setVisibility(View.VISIBLE);
        // No body fields are sent; only the headers go with the request.
        String[] key = {}, value = {};

        ANRequest post_details_request = AndroidNetworking.post(StaticUtility.URL + StaticUtility.AddressList)
                .addJSONObjectBody(Global.bodyParameter(key, value))
                .addHeaders(Global.headers1(context))
                .setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();

        post_details_request.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
            }
        });


        post_details_request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(final Response okHttpResponse, final JSONObject response) {
                // below code will be executed in the background thread
                Log.d("Test", "onResponse object : " + response.toString());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });

                // Only a successful HTTP response is parsed; otherwise nothing beyond hiding the
                // overlay happens.
                if (okHttpResponse.isSuccessful()) {
                    // below code will be executed on UI thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");
                                // The status must equal "ok" exactly, with matching case. Any
                                // other status leaves the screen as it was.
                                if (status.equals("ok")) {
                                    JSONArray payload = response.getJSONArray("payload");
                                    // A new list replaces the shared static one, and each payload
                                    // object becomes one AddressList. A missing key makes
                                    // getString throw JSONException, which is caught below, so the
                                    // adapter is not rebound in that case.
                                    addressLists = new ArrayList<>();
                                    if (payload.length() > 0) {
                                        txtNoAddressAvailable.setVisibility(View.GONE);
                                        for (int i = 0; i < payload.length(); i++) {
                                            JSONObject jsonObject = payload.getJSONObject(i);
                                            String firstName = jsonObject.getString("first_name");
                                            String lastname = jsonObject.getString("last_name");
                                            String address = jsonObject.getString("address");
                                            String pincode = jsonObject.getString("pincode");
                                            String city1 = jsonObject.getString("city");
                                            String state = jsonObject.getString("state");
                                            String phoneno = jsonObject.getString("phone_number");
                                            // This server id is what DeleteAddresses later sends
                                            // back and what the edit screen receives as
                                            // "useradress_id".
                                            String userID = jsonObject.getString("useradress_id");
                                            String landmark = jsonObject.getString("landmark");
                                            String country = jsonObject.getString("country");
                                            String address_type = jsonObject.getString("address_type");

                                            // The constructor takes the city before the pincode,
                                            // which is the reverse of the order the values are
                                            // read above.
                                            addressLists.add(new AddressList(firstName, lastname, address, city1, pincode, state, phoneno, userID, landmark, country, address_type));
                                        }
                                        if (addressLists.size() > 0) {
                                            txtNoAddressAvailable.setVisibility(View.GONE);
                                            // A fresh adapter and layout manager are set on each
                                            // successful fetch, bound to the new list instance.
                                            // That instance is the one DeleteAddresses and
                                            // EditAddresses change in place.
                                            AdapterAddress adapterAddress = new AdapterAddress(context, addressLists);
                                            recyclerviewAddress.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                                            recyclerviewAddress.setAdapter(adapterAddress);

                                        } else {
                                            txtNoAddressAvailable.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        txtNoAddressAvailable.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            // Parses the error body as JSON with "code", "status" and "message" keys. Code 401, or
            // the app-id message, logs the user out: four preference groups are cleared and
            // LoginActivity is opened on a fresh task. Any other message is toasted. A null error
            // body only hides the overlay.
            @Override
            public void onError(final ANError anError) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });

                // below code will be executed in the background thread
                Log.d("Test", "onResponse object : " + anError.toString());

                // below code will be executed on UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (anError.getErrorBody() != null) {
                                JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                                String code = jsonObject.getString("code");
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");

                                // Strips the brackets and quotes of a JSON array rendered as text.
                                // For example, ["Address not found"] becomes Address not found
                                // before it is compared or shown.
                                message = message.replace("]", "");
                                message = message.replace("[", "");
                                message = message.replace("\"", "");
                                if (code.equalsIgnoreCase("401")) {
                                    MainActivity.manageBackPress(true);
                                    Toast.makeText(context, "You are already Logged in other device!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(context, Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(context, Global.Billing_Preference);
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("Redirect", "myaccount");
                                    // These flags clear the existing task, so LoginActivity starts
                                    // with an empty back stack; the "Redirect" extra is passed to
                                    // it as "myaccount".
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else if (message.equals("app-id and app-secret is required")) {
                                    Toast.makeText(context, "You have to Login First!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(context, Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(context, Global.Billing_Preference);

                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("Redirect", "myaccount");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An error body that is not JSON, or lacks one of the three keys, is
                            // logged and sent as a report through SendMail.
                            new SendMail(context,
                                    "reports@mail.example",
                                    "BazarBit Exception Report",
                                    "Getting error in AddressListFragment.java When parsing Error response.\n" + anError.toString()).execute();
                        }
                    }
                });
            }
        });


    }


    /**
     * POSTs the row's useradress_id and address_type. When the status is "ok" in any case, the
     * server's message is toasted and the row at the given position is removed. position is the
     * adapter position captured when the row was bound.
     */
    private void DeleteAddresses(String userAddressID, String address_type, final int position) {
        relativeProgress.setVisibility(View.VISIBLE);
        String[] key = {"useradress_id", "address_type"}, value = {userAddressID, address_type};
        final ANRequest post_details_request = AndroidNetworking.post(StaticUtility.URL + StaticUtility.DeleteAddress)
                .addJSONObjectBody(Global.bodyParameter(key, value))
                .addHeaders(Global.headers1(context))
                .setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();

        post_details_request.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
            }
        });
        post_details_request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(final Response okHttpResponse, final JSONObject response) {
                // below code will be executed in the background thread
                Log.d("Test", "onResponse object : " + response.toString());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });

                if (okHttpResponse.isSuccessful()) {

                    // below code will be executed on UI thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");
                                if (status.equalsIgnoreCase("ok")) {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    // The row is removed by index. For example, deleting index 1
                                    // of three rows leaves two. notifyDataSetChanged then rebinds
                                    // every row, so the positions captured by the click listeners
                                    // match the shortened list again.
                                    addressLists.remove(position);
                                    recyclerviewAddress.getAdapter().notifyDataSetChanged();
                                    // Once the last address is deleted, the screen goes straight
                                    // to the add screen and finishes, as the Add button does.
                                    if (addressLists.size() <= 0) {
                                        txtNoAddressAvailable.setVisibility(View.VISIBLE);
                                        isRefresh = true;
                                        Intent intent = new Intent(context, ADDAddressesActivity.class);
                                        intent.putExtra("ActivityType", ActivityType);
                                        intent.putExtra("Type", "MyAccountAddressListActivity");
                                        startActivity(intent);
                                        finish();

                                    } else {
                                        txtNoAddressAvailable.setVisibility(View.GONE);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final ANError anError) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });

                // below code will be executed in the background thread
                Log.d("Test", "onResponse object : " + anError.toString());

                // below code will be executed on UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (anError.getErrorBody() != null) {
                                JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                                String code = jsonObject.getString("code");
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                message = message.replace("]", "");
                                message = message.replace("[", "");
                                message = message.replace("\"", "");
                                // A 401 here clears the same four preference groups, but starts
                                // LoginActivity without the task flags or the "Redirect" extra
                                // used by getAddressList.
                                if (code.equalsIgnoreCase("401")) {
                                    Toast.makeText(context, "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(context, Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(context, Global.Billing_Preference);

                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new SendMail(context,
                                    "reports@mail.example",
                                    "BazarBit Exception Report",
                                    "Getting error in AddressListFragment.java When parsing Error response.\n" + anError.toString()).execute();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called by the edit screen with the "Position" string this adapter sent it. Integer.parseInt
     * turns it back into an index, for example "2" into 2, and a non-numeric string throws
     * NumberFormatException. The row object is changed in place and is the same object the adapter
     * holds, so notifyDataSetChanged shows the new values. This requires that an adapter has
     * already been set on recyclerviewAddress.
     */
    public static void EditAddresses(String firstname, String lastname, String address, String landmark, String pincode, String country, String State, String city1, String phoneno, String UserAddressID, String checkbiladdress, String position) {
        int pos = Integer.parseInt(position);
        AddressList editAddress = addressLists.get(pos);
        editAddress.setFirstName(firstname);
        editAddress.setLastName(lastname);
        editAddress.setAddress(address);
        editAddress.setLandmark(landmark);
        editAddress.setPincode(pincode);
        editAddress.setCountry(country);
        editAddress.setState(State);
        editAddress.setCity(city1);
        editAddress.setPhone_number(phoneno);

        recyclerviewAddress.getAdapter().notifyDataSetChanged();
    }

    /**
     * An inner class, so it can read the activity's ActivityType and addressType and call
     * DeleteAddresses. It keeps the list reference it is given, which is the activity's current
     * addressLists, so changes made through either one are seen by both.
     */
    public class AdapterAddress extends RecyclerView.Adapter<AdapterAddress.Viewholder> {
        Context context;
        ArrayList<AddressList> addressLists = new ArrayList<>();

        public AdapterAddress(Context context, ArrayList<AddressList> addressLists) {
            this.context = context;
            this.addressLists = addressLists;
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_address_items, parent, false);

            return new Viewholder(view);
        }

        @Override
        public void onBindViewHolder(Viewholder holder, final int position) {

            final AddressList addressList = addressLists.get(position);
            // The name goes through Catpital, so "john mc" is shown as "John Mc".
            holder.UserName.setText(Catpital(addressList.getFirstName()) + " " + Catpital(addressList.getLastName()));
            // Lays the address out on three lines, for example "12 Main St," then "Springfield -
            // 12345," then the state.
            holder.txtAddress.setText(addressList.getAddress() + ",\n" + addressList.getCity() + " - " + addressList.getPincode() + ",\n" + addressList.getState());
            holder.txtPhoneNo.setText(addressList.getPhone_number());

            // The listeners capture this bind's addressList and position, and are replaced
            // whenever the row is bound again.
            holder.txtEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String firstName = addressList.getFirstName();
                    String lastname = addressList.getLastName();
                    String address = addressList.getAddress();
                    String landmark = addressList.getLandmark();
                    String pincode = addressList.getPincode();
                    String country = addressList.getCountry();
                    String State = addressList.getState();
                    String city1 = addressList.getCity();
                    String phoneno = addressList.getPhone_number();
                    String userID = addressList.getUserAddressID();

                    Intent intent = new Intent(context, EditAddressesActivity.class);
                    intent.putExtra("ActivityType", ActivityType);
                    intent.putExtra("Fname", firstName);
                    intent.putExtra("Lname", lastname);
                    intent.putExtra("Address", address);
                    intent.putExtra("Landmark", landmark);
                    intent.putExtra("Pincode", pincode);
                    intent.putExtra("Country", country);
                    intent.putExtra("State", State);
                    intent.putExtra("City", city1);
                    intent.putExtra("Phoneno", phoneno);
                    intent.putExtra("addressType", addressType);
                    intent.putExtra("useradress_id", userID);
                    // The position travels as a string and comes back unchanged as EditAddresses'
                    // position argument.
                    intent.putExtra("Position", String.valueOf(position));
                    startActivity(intent);
                }
            });

            holder.txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String userAddressID = addressList.getUserAddressID();
                    String address_type = addressList.getAddress_type();
                    // Deletes by the server id and type, and passes the bound position so the
                    // matching local row can be removed once the server succeeds.
                    DeleteAddresses(userAddressID, address_type, position);

                }
            });
        }

        @Override
        public int getItemCount() {
            return addressLists.size();
        }

        /**
         * Looks up the row's views and applies the font and text color once per holder rather than
         * on every bind. The context here is the adapter's own field.
         */
        public class Viewholder extends RecyclerView.ViewHolder {
            TextView txtPhoneNo, UserName, txtEdit, txtDelete, txtAddress;
            CardView cartAddress;

            public Viewholder(View itemView) {
                super(itemView);
                txtPhoneNo = itemView.findViewById(R.id.txtPhoneNo);
                UserName = itemView.findViewById(R.id.UserName);
                txtEdit = itemView.findViewById(R.id.txtEdit);
                txtDelete = itemView.findViewById(R.id.txtDelete);
                txtAddress = itemView.findViewById(R.id.txtAddress);
                cartAddress = itemView.findViewById(R.id.cartAddress);

                UserName.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                txtEdit.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                txtDelete.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                txtAddress.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                txtPhoneNo.setTypeface(Typefaces.TypefaceCalibri_Regular(context));

                UserName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                txtEdit.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                txtDelete.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                txtAddress.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                txtPhoneNo.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
            }
        }
    }

    // Upper-cases the first letter of every word in the name.
    public String Catpital(String name) {
        String firstWordCapitalized = "";

        // Splits on single spaces, so runs of spaces give empty pieces, which are skipped. For
        // example, "ann  marie" becomes "Ann Marie".
        String[] words = name.split(" ");
        for (int i = 0; i < words.length; i++) {
            if (words[i].isEmpty()) {
                continue;
            }
            // Only the first character is upper-cased and the rest keeps its case, so "mcDONALD"
            // becomes "McDONALD". Each word is followed by one space.
            firstWordCapitalized += words[i].substring(0, 1).toUpperCase()
                    + words[i].substring(1) + " ";
        }
        // trim drops the single trailing space left after the last word.
        return firstWordCapitalized.trim();
    }

    /**
     * Gives a button the theme look. The text takes the button-text color and the background is
     * reset to R.drawable.ic_button.
     */
    public void chanageButton(Button btn)
    {
        btn.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        btn.setBackgroundResource(R.drawable.ic_button);
        // The cast requires ic_button to resolve to a GradientDrawable, or a ClassCastException
        // follows. Recoloring that shape is what lets the fill follow the stored primary color.
        GradientDrawable shape = (GradientDrawable) btn.getBackground().getCurrent();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        // A radius of 70 pixels rounds a normal-height button into a pill shape.
        shape.setCornerRadius(70f);
    }
}
