/*
 * Shows the user's saved shipping or billing addresses and lets them add, edit and delete them;
 * when opened with ActivityType "CheckoutFragment" a row can also be picked for checkout. onCreate
 * reads the launching bundle and, if it holds a non-empty list, shows it at once; otherwise
 * getAddressList posts to the address-list endpoint and rebuilds the static addressLists on the
 * main thread. The static addressLists and recyclerviewAddress are shared with the static
 * EditAddresses, which patches one row in place by position. Picking a row writes its fields to
 * the shipping or billing preference file and sets a CheckoutFragment flag before closing;
 * deleting compares the row with those saved fields and clears them when they match. Connectivity
 * strings arriving on the EventBus drive one shared no-connection dialog.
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
import android.widget.FrameLayout;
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
import com.fenladex.majesticlady.Fragment.CheckoutFragment;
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

/**
 * Handles clicks for the add button and the back arrow itself through onClick; clicks on rows are
 * wired inside AdapterAddress instead.
 */
public class CheckoutAddressListActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout llToolbar, llPaymentHeader, llBottomNavigation;
    /**
     * Static so the static EditAddresses can refresh the list without an instance; it holds the
     * view found by the most recently created instance of this screen.
     */
    static RecyclerView recyclerviewAddress;
    Context context = this;
    Button btnAddAddress;
    FrameLayout framLayoutAddressList;
    /**
     * An addressType of "0" takes the shipping branches throughout, and any other value takes the
     * billing branches. ActivityType decides whether rows can be picked and whether the list
     * request sends a type filter.
     */
    String addressType = "",addressTypeName="",ActivityType;
    ImageView imageCartBack;
    RelativeLayout relativeProgress;
    /**
     * Replaced by onCreate from the bundle and by every successful fetch, and shared with the
     * adapter and EditAddresses. Both index into it by row position, so list indexes and adapter
     * positions must stay in step.
     */
    static ArrayList<AddressList> addressLists = new ArrayList<>();
    TextView txtAddressName,txtAddressNameTitle,txtNoAddressAvailable;
    /**
     * isRefresh is set just before the add screen is launched, so the next onResume reloads the
     * list from the server.
     */
    boolean isRefresh = false,isSelectAddress=false;
    /**
     * Together with i, this gates the no-connection dialog: i is 1 while a dialog has been shown
     * and goes back to 0 when a different status string arrives. Both are static, so the gate is
     * shared by every instance of this screen.
     */
    public static AlertDialog internetAlert;
     public static int i=0;
    Bundle bundle;
    /**
     * The default bus delivers posted String events to onEvent between register in onCreate and
     * unregister in onDestroy.
     */
    public EventBus eventBus = EventBus.getDefault();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before any view work, so failures later in onCreate are reported.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(R.layout.activity_address_list);
        eventBus.register(this);
        // Resets the billing flag on every entry; the delete path sets it to true again when the
        // billing selection is cleared.
        CheckoutFragment.isBillingAddress = false;
        ProgressBar progress = findViewById(R.id.progress);
        // setIndeterminateTintList exists only from API 21, so older devices keep the default
        // spinner color. Color.parseColor throws IllegalArgumentException if the stored theme
        // color is not a valid color string such as "#RRGGBB".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ColorStateList cs = ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
            progress.setIndeterminateTintList(cs);

        }
        // Initialization must run first, because TypeFace, OnClickListener, chanageButton and the
        // header coloring below all use the views it looks up.
        Initialization();
        TypeFace();
        OnClickListener();
        chanageButton(btnAddAddress);
        llPaymentHeader.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));

        Intent i = getIntent();
        // The launching intent must carry a BundleAddress bundle with AddressType,
        // AddressTypeName, ActivityType and a serializable AddressList. A missing bundle fails at
        // the getString call, a missing list fails at size(), and a null ActivityType fails at its
        // first equals call.
        Bundle bundleAddress = i.getBundleExtra("BundleAddress");
        addressType = bundleAddress.getString("AddressType");
        addressTypeName = bundleAddress.getString("AddressTypeName");
        ActivityType = bundleAddress.getString("ActivityType");


        txtAddressNameTitle.setText(addressTypeName);

        addressLists = (ArrayList<AddressList>) bundleAddress.getSerializable("AddressList");
        // A non-empty list passed in is shown without any network call. An empty one triggers a
        // fetch, and that fetch also decides whether the "no address" message appears.
        if (addressLists.size() > 0) {
            txtNoAddressAvailable.setVisibility(View.GONE);

            AdapterAddress adapterAddress = new AdapterAddress(context, addressLists);
            recyclerviewAddress.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerviewAddress.setAdapter(adapterAddress);
        }else {
            getAddressList(addressType);
        }
    }

    /**
     * Looks up every view the screen uses and applies theme colors from the APPSetting
     * preferences. relativeProgress is the overlay shown while a request is in flight.
     */
    private void Initialization() {
        txtAddressNameTitle=findViewById(R.id.txtAddressNameTitle);
        recyclerviewAddress = findViewById(R.id.recyclerviewAddress);
        btnAddAddress = findViewById(R.id.btnAddAddress);
        relativeProgress = findViewById(R.id.relativeProgress);

        llPaymentHeader = findViewById(R.id.llPaymentHeader);
        framLayoutAddressList = findViewById(R.id.framLayoutAddressList);
        imageCartBack = findViewById(R.id.imageCartBack);
        txtAddressName = findViewById(R.id.txtAddressName);
        txtNoAddressAvailable = findViewById(R.id.txtNoAddressAvailable);
        txtAddressName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        txtNoAddressAvailable.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        llToolbar = findViewById(R.id.llToolbar);
        llToolbar.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        imageCartBack.setColorFilter(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor")));
    }

    private void TypeFace() {
        txtAddressNameTitle.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        txtAddressName.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        txtNoAddressAvailable.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
    }

    private void OnClickListener() {
        btnAddAddress.setOnClickListener(this);
        imageCartBack.setOnClickListener(this);
    }

    /**
     * Also reached from the back arrow and after a row is picked, so all three ways of leaving go
     * through the same path.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageCartBack:
                onBackPressed();
                finish();
                break;
            case R.id.btnAddAddress:
                // The flag is set before startActivity, so when the add screen returns, onResume
                // fetches the list again and the new address appears.
                isRefresh = true;
                Intent intent = new Intent(context,CheckoutAddAddressActivity.class);
                intent.putExtra("ActivityType",ActivityType);
                intent.putExtra("AddressType",addressType);
                // These are the same three extras that DeleteAddresses sends when the last address
                // is removed, so the add screen is launched the same way from both places.
                intent.putExtra("Type","AddressListing");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before fetching, so each trip to the add screen causes exactly one
        // reload. The first onResume after onCreate does nothing because the flag starts out
        // false.
        if (isRefresh) {
            isRefresh = false;
            getAddressList(addressType);
        }

    }

    /**
     * An inner class, so the row handlers can reach the activity's addressType, ActivityType,
     * startActivity, DeleteAddresses and onBackPressed directly.
     */
    public class AdapterAddress extends RecyclerView.Adapter<AdapterAddress.Viewholder> {
        Context context;
        ArrayList<AddressList> addressLists = new ArrayList<>();
        JSONArray jsonArray;

        public AdapterAddress(Context context, ArrayList<AddressList> addressLists) {
            this.context = context;
            this.addressLists = addressLists;
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_address_items, parent, false);
            return new Viewholder(listItem);
        }

        @Override
        public void onBindViewHolder(final Viewholder holder, final int position) {
            // The listeners capture this bind-time position. It stays valid because each change to
            // the list in this screen is followed by notifyDataSetChanged or a new adapter, and
            // both rebind every row.
            final AddressList addressList = addressLists.get(position);
            // Each name part is capitalized separately, so "anita" and "rao" display as "Anita
            // Rao". A null name would throw inside Catpital's split.
            holder.UserName.setText(Catpital(addressList.getFirstName()) + " " + Catpital(addressList.getLastName()));
            // For example, address "12 Park St", city "Pune", pincode "411001" and state
            // "Maharashtra" display as three lines: "12 Park St,", "Pune - 411001," and
            // "Maharashtra".
            holder.txtAddress.setText(addressList.getAddress() + ",\n" + addressList.getCity() + " - " + addressList.getPincode() + ",\n" + addressList.getState());
            holder.txtPhoneNo.setText(addressList.getPhone_number());
            // Passes every field to the edit screen, plus the row position as a String;
            // EditAddresses parses that String back into the index. The type is sent under the
            // lowercase key "addressType", unlike the "AddressType" key used for the add screen.
            holder.txtEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Fname = addressList.getFirstName();
                    String Lname = addressList.getLastName();
                    String Address = addressList.getAddress();
                    String Landmark = addressList.getLandmark();
                    String Pincode = addressList.getPincode();
                    String Country = addressList.getCountry();
                    String State = addressList.getState();
                    String City = addressList.getCity();
                    String Phoneno = addressList.getPhone_number();
                    String Address_ID = addressList.getUserAddressID();
                    Intent intent = new Intent(AdapterAddress.this.context, EditAddressesActivity.class);
                    intent.putExtra("ActivityType",ActivityType);
                    intent.putExtra("Fname", Fname);
                    intent.putExtra("Lname", Lname);
                    intent.putExtra("Address", Address);
                    intent.putExtra("Landmark", Landmark);
                    intent.putExtra("Pincode", Pincode);
                    intent.putExtra("Country", Country);
                    intent.putExtra("State", State);
                    intent.putExtra("City", City);
                    intent.putExtra("Phoneno", Phoneno);
                    intent.putExtra("addressType", addressType);
                    intent.putExtra("useradress_id", Address_ID);
                    intent.putExtra("Position",String.valueOf(position));
                    startActivity(intent);

                }
            });
            // The delete request uses the row's own address_type from the server, not the screen's
            // addressType. The screen's addressType is used later, only to decide which saved
            // selection to check.
            holder.txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String userAddressID = addressList.getUserAddressID();
                    String addressTypes = addressList.getAddress_type();
                    DeleteAddresses(userAddressID,addressTypes,position);
                }
            });

            // Rows can be picked only when ActivityType matches "CheckoutFragment", ignoring case.
            // "MainActivity" and any other value leave the card disabled, so its click listener
            // below never fires.
            if (ActivityType.equals("MainActivity")){
                holder.cartAddress.setEnabled(false);
            } else if (ActivityType.equalsIgnoreCase("CheckoutFragment")) {
                holder.cartAddress.setEnabled(true);
            }else {
                holder.cartAddress.setEnabled(false);
            }
            holder.cartAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strfname = addressList.getFirstName();
                    String strlname = addressList.getLastName();
                    String straddress = addressList.getAddress();
                    String strlandmark = addressList.getLandmark();
                    String strPincode= addressList.getPincode();
                    String strstate = addressList.getState();
                    String strcounty = addressList.getCountry();
                    String strcity = addressList.getCity();
                    String strphoneno= addressList.getPhone_number();
                    String useradress_id = addressList.getUserAddressID();

                    // In the shipping case, both the display strings exactly as the row shows them
                    // (already capitalized and joined) and the raw fields are saved.
                    // DeleteAddresses later compares the raw fields against rows to detect that
                    // the selected address was removed.
                    if (addressType.equals("0")) {
                        CheckoutFragment.isShippingAddressChange = true;
                        String strshippingusername = holder.UserName.getText().toString();
                        String strshippingaddresss = holder.txtAddress.getText().toString();
                        String strshippingphoneno = holder.txtPhoneNo.getText().toString();
                        // SavePreference takes no file name, so this CreatePreference call has to
                        // come first to direct the following writes to the shipping file.
                        SharedPreference.CreatePreference(AdapterAddress.this.context, Global.Shipping_Preference);
                        SharedPreference.SavePreference("isSelectAddress", "2");
                        SharedPreference.SavePreference("strshippingusername",strshippingusername);
                        SharedPreference.SavePreference("strshippingaddresss",strshippingaddresss);
                        SharedPreference.SavePreference("strshippingphoneno",strshippingphoneno);
                        SharedPreference.SavePreference("strshippingfname",strfname);
                        SharedPreference.SavePreference("strshippinglname",strlname);
                        SharedPreference.SavePreference("strshippingaddress",straddress);
                        SharedPreference.SavePreference("strshippinglandmark",strlandmark);
                        // This key has no "shipping" prefix, unlike its neighbors. DeleteAddresses
                        // reads the same "strPincode" key, so a rename must change both places.
                        SharedPreference.SavePreference("strPincode",strPincode);
                        SharedPreference.SavePreference("strshippingcounty",strcounty);
                        SharedPreference.SavePreference("strshippingState",strstate);
                        SharedPreference.SavePreference("strshippingcity",strcity);
                        // Returns to the previous screen once the selection and the change flag
                        // are stored.
                        onBackPressed();
                        finish();
                    }else {
                        // The billing branch mirrors the shipping one, but uses the strbilling
                        // keys, Billing_Preference and the billing change flag.
                        CheckoutFragment.isBillingAddressChange = true;
                        String strbillingusername = holder.UserName.getText().toString();
                        String strbillingaddresss = holder.txtAddress.getText().toString();
                        String strbillingphoneno = holder.txtPhoneNo.getText().toString();
                        SharedPreference.CreatePreference(AdapterAddress.this.context, Global.Billing_Preference);
                        SharedPreference.SavePreference("isSelectAddress", "2");
                        SharedPreference.SavePreference("strbillingusername",strbillingusername);
                        SharedPreference.SavePreference("strbillingaddresss",strbillingaddresss);
                        SharedPreference.SavePreference("strbillingphoneno",strbillingphoneno);
                        SharedPreference.SavePreference("strbillingfname",strfname);
                        SharedPreference.SavePreference("strbillinglname",strlname);
                        SharedPreference.SavePreference("strbillingaddress",straddress);
                        SharedPreference.SavePreference("strbillinglandmark",strlandmark);
                        SharedPreference.SavePreference("strbillingPincode",strPincode);
                        SharedPreference.SavePreference("strbillingcounty",strcounty);
                        SharedPreference.SavePreference("strbillingState",strstate);
                        SharedPreference.SavePreference("strbillingcity",strcity);
                        onBackPressed();
                        finish();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return addressLists.size();
        }


        /**
         * Fonts and colors are applied once when each holder is created, not on every bind,
         * because they do not depend on the row. The context used here is the adapter's field.
         */
        public class Viewholder extends RecyclerView.ViewHolder {
            TextView txtEdit, txtDelete, txtAddress, UserName, txtPhoneNo;
            CardView cartAddress;

            public Viewholder(View itemView) {
                super(itemView);
                txtPhoneNo = itemView.findViewById(R.id.txtPhoneNo);
                UserName = itemView.findViewById(R.id.UserName);
                txtEdit = itemView.findViewById(R.id.txtEdit);
                txtDelete = itemView.findViewById(R.id.txtDelete);
                txtAddress = itemView.findViewById(R.id.txtAddress);
                cartAddress=itemView.findViewById(R.id.cartAddress);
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

    /**
     * Loads the address list and replaces the adapter. Only when opened from "CheckoutFragment"
     * does the body carry address_type set to the requested type; in every other case the key and
     * value arrays are empty. Global.bodyParameter pairs the keys with the values by index.
     */
    private void getAddressList(String addressType) {
        relativeProgress.setVisibility(View.VISIBLE);
        String[] strKey, strValue;
        if (ActivityType.equals("MainActivity")) {
            strKey = new String[]{};
            strValue = new String[]{};

        } else if (ActivityType.equalsIgnoreCase("CheckoutFragment")) {
            strKey = new String[]{"address_type"};
            strValue = new String[]{addressType};
        } else {
            strKey = new String[]{};
            strValue = new String[]{};
        }
        // Responses are delivered through the single-thread executor set here rather than on the
        // main thread. That is why every view change in the callbacks is posted to a Handler on
        // the main looper.
        ANRequest.PostRequestBuilder anRequest = AndroidNetworking.post(StaticUtility.URL+ StaticUtility.AddressList);
        anRequest.addJSONObjectBody(Global.bodyParameter(strKey, strValue))
                .addHeaders(Global.headers1(context));
        ANRequest request = anRequest
                .setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();
        request.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long l, long bytesSent, long bytesReceived, boolean b) {
            }
        });
        request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(final Response okHttpResponse, final JSONObject response) {
                Log.d("Test", "onResponse object : " + response.toString());
                // The spinner is hidden before the outcome is checked, so it goes away on every
                // response, successful or not.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);

                    }
                });
                // For a response that is not successful, nothing else happens: the list and the
                // empty message stay as they were.
                if (okHttpResponse.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject response_data = response;
                                String status = response_data.getString("status");
                                String message = response_data.getString("message");
                                // The status must equal "ok" exactly here, while DeleteAddresses
                                // ignores case. Any other status leaves the current list on screen
                                // unchanged.
                                if (status.equals("ok")) {
                                    JSONArray payload = response_data.getJSONArray("payload");
                                    // Assigning a new list to the static field means EditAddresses
                                    // indexes this new list from now on. The old adapter keeps the
                                    // old list until it is replaced by the new adapter below.
                                    addressLists = new ArrayList<>();
                                    if (payload.length() > 0) {
                                        txtNoAddressAvailable.setVisibility(View.GONE);
                                        for (int i = 0; i < payload.length(); i++) {

                                            // Each field is read with getString, so a missing key
                                            // throws JSONException. The catch below handles it,
                                            // and parsing stops at that item.
                                            JSONObject products_object = payload.getJSONObject(i);
                                            String strfname = products_object.getString("first_name");
                                            String strlname = products_object.getString("last_name");
                                            String straddress = products_object.getString("address");
                                            String strPincode = products_object.getString("pincode");
                                            String strcity = products_object.getString("city");
                                            String strstate = products_object.getString("state");
                                            String strphoneno = products_object.getString("phone_number");
                                            String strUseradressID = products_object.getString("useradress_id");
                                            String strlandmark = products_object.getString("landmark");
                                            String strcounty = products_object.getString("country");
                                            String straddress_type= products_object.getString("address_type");

                                            // The constructor takes city before pincode and puts
                                            // landmark and country after the id, which is a
                                            // different order from the reads above. Keep this
                                            // argument order when adding or changing fields.
                                            addressLists.add(new AddressList(strfname, strlname, straddress, strcity, strPincode, strstate, strphoneno, strUseradressID, strlandmark, strcounty,straddress_type));
                                        }
                                        if (addressLists.size() > 0) {
                                            txtNoAddressAvailable.setVisibility(View.GONE);

                                            // Each successful load builds a fresh adapter and
                                            // layout manager, so every row is rebound against the
                                            // new list.
                                            AdapterAddress adapterAddress = new AdapterAddress(context, addressLists);
                                            recyclerviewAddress.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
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

            @Override
            public void onError(final ANError anError) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });
                Log.d("Test", "onResponse object : " + anError.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (anError.getErrorBody() != null) {
                                JSONObject obj = new JSONObject(anError.getErrorBody());
                                String code, status, message;
                                code = obj.getString("code");
                                status = obj.getString("status");
                                message = obj.getString("message");
                                // Strips brackets and quotes, so a message of ["Invalid token"] is
                                // shown as Invalid token.
                                message = message.replace("]", "").replace("[", "").replace("\"", "");
                                // Code "401" clears the login, wishlist-count, shipping and
                                // billing preferences and opens LoginActivity. This screen stays
                                // on the back stack behind it.
                                if (code.equalsIgnoreCase("401")) {
                                    Toast.makeText(context, "You are already Logged in other device!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(context, Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(context, Global.Billing_Preference);

                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                } else if (message.equals("app-id and app-secret is required")) {
                                    Toast.makeText(context, "You have to Login First!", Toast.LENGTH_SHORT).show();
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
                            // An error body that is not the expected JSON lands here and is sent
                            // as a report through SendMail, with the error's text attached.
                            new SendMail(context, "crash-reports@mail.example",
                                    "Storefront Exception Report",
                                    "Getting error in AddressListFragment.java When parsing Error response.\n" + anError.toString()).execute();
                        }
                    }
                });

            }
        });
    }

    /**
     * Posts the address id with the row's own type. On an "ok" status (any case) it shows the
     * server message, clears the saved selection if it matches the removed row, removes the row,
     * and opens the add screen when no address is left.
     */
    private void DeleteAddresses(String userAddressID, final String addressTypes, final int position) {
        relativeProgress.setVisibility(View.VISIBLE);
        String[] strKey = {"useradress_id", "address_type"};
        String[] strValue = {userAddressID, addressTypes};
        ANRequest.PostRequestBuilder anRequest = AndroidNetworking.post(StaticUtility.URL+ StaticUtility.DeleteAddress);
        anRequest.addJSONObjectBody(Global.bodyParameter(strKey, strValue))
                .addHeaders(Global.headers1(context));
        ANRequest request = anRequest
                .setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();
        request.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long l, long bytesSent, long bytesReceived, boolean b) {
            }
        });
        request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(final Response okHttpResponse, final JSONObject response) {
                Log.d("Test", "onResponse object : " + response.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });
                if (okHttpResponse.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {


                                JSONObject response_data = response;

                                String status = response_data.getString("status");
                                String message = response_data.getString("message");
                                if (status.equalsIgnoreCase("ok")) {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    String strpin,strphone,strfname,strlname,straddress,strlandmark,strcounty,strstate,strcity;
                                    // The saved selection is read for the screen's addressType,
                                    // not for the deleted row's addressTypes. The two usually
                                    // agree because a typed list is requested from checkout.
                                    if (addressType.equalsIgnoreCase("0")){
                                        CheckoutFragment.isShippingAddressChange = true;
                                         // The shipping pincode is read from the same unprefixed
                                         // "strPincode" key that a row pick writes.
                                         strpin = SharedPreference.GetPreference(context, Global.Shipping_Preference,"strPincode");
                                         strphone = SharedPreference.GetPreference(context, Global.Shipping_Preference,"strshippingphoneno");
                                         strfname = SharedPreference.GetPreference(context, Global.Shipping_Preference,"strshippingfname");
                                         strlname = SharedPreference.GetPreference(context, Global.Shipping_Preference,"strshippinglname");
                                         straddress = SharedPreference.GetPreference(context, Global.Shipping_Preference,"strshippingaddress");
                                         strlandmark = SharedPreference.GetPreference(context, Global.Shipping_Preference,"strshippinglandmark");
                                         strcounty= SharedPreference.GetPreference(context, Global.Shipping_Preference,"strshippingcounty");
                                         strstate = SharedPreference.GetPreference(context, Global.Shipping_Preference,"strshippingState");
                                         strcity = SharedPreference.GetPreference(context, Global.Shipping_Preference,"strshippingcity");
                                    }else {
                                        CheckoutFragment.isBillingAddressChange = true;
                                         strpin = SharedPreference.GetPreference(context, Global.Billing_Preference,"strbillingPincode");
                                         strfname = SharedPreference.GetPreference(context, Global.Billing_Preference,"strbillingfname");
                                         strlname = SharedPreference.GetPreference(context, Global.Billing_Preference,"strbillinglname");
                                         straddress = SharedPreference.GetPreference(context, Global.Billing_Preference,"strbillingaddress");
                                         strlandmark = SharedPreference.GetPreference(context, Global.Billing_Preference,"strbillinglandmark");
                                         strcounty = SharedPreference.GetPreference(context, Global.Billing_Preference, "strbillingcounty");
                                         strstate = SharedPreference.GetPreference(context, Global.Billing_Preference,"strbillingState");
                                         strcity = SharedPreference.GetPreference(context, Global.Billing_Preference,"strbillingcity");
                                         strphone = SharedPreference.GetPreference(context, Global.Billing_Preference,"strbillingphoneno");
                                    }

                                    // If the deleted address is the currently selected one, drop the selection
                                    AddressList addressList =addressLists.get(position);
                                    // All nine fields are compared ignoring case, and the address
                                    // id is not compared. Two rows with identical fields therefore
                                    // both count as the selected one, so deleting either clears
                                    // the selection.
                                    if (addressList.getFirstName().equalsIgnoreCase(strfname)&&addressList.getLastName().equalsIgnoreCase(strlname)&&
                                            addressList.getAddress().equalsIgnoreCase(straddress)&&addressList.getLandmark().equalsIgnoreCase(strlandmark)&&
                                            addressList.getPincode().equalsIgnoreCase(strpin)&&addressList.getCountry().equalsIgnoreCase(strcounty)&&
                                            addressList.getState().equalsIgnoreCase(strstate)&&
                                            addressList.getCity().equalsIgnoreCase(strcity)&&addressList.getPhone_number().equalsIgnoreCase(strphone)){
                                        // Shipping only clears its file. Billing also sets
                                        // isBillingAddress to true and isBillingAddressChange to
                                        // false before clearing its file.
                                        if (addressType.equalsIgnoreCase("0")){
                                            SharedPreference.ClearPreference(context,Global.Shipping_Preference);
                                        }else {
                                            CheckoutFragment.isBillingAddress =true;
                                            CheckoutFragment.isBillingAddressChange = false;
                                            SharedPreference.ClearPreference(context,Global.Billing_Preference);
                                        }
                                    }

                                    // The row is removed only after the comparison above has read
                                    // it; removing it first would compare the next row instead.
                                    addressLists.remove(position);
                                    // The adapter shares this list object, so notifyDataSetChanged
                                    // rebinds every row and the positions captured by the
                                    // listeners shift to match.
                                    recyclerviewAddress.getAdapter().notifyDataSetChanged();
                                    // When the last address is deleted, the selection for this
                                    // type is cleared and the add screen opens. isRefresh makes
                                    // onResume reload the list when the user comes back.
                                    if (addressLists.size() <= 0) {
                                        txtNoAddressAvailable.setVisibility(View.VISIBLE);
                                        if (addressType.equalsIgnoreCase("0")) {
                                            SharedPreference.ClearPreference(context,Global.Shipping_Preference);
                                        }else {
                                            CheckoutFragment.isBillingAddress =true;
                                            SharedPreference.ClearPreference(context,Global.Billing_Preference);
                                        }
                                        isRefresh = true;
                                        Intent intent = new Intent(context, CheckoutAddAddressActivity.class);
                                        intent.putExtra("ActivityType",ActivityType);
                                        intent.putExtra("AddressType",addressType);
                                        intent.putExtra("Type","AddressListing");
                                        startActivity(intent);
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
                Log.d("Test", "onResponse object : " + anError.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (anError.getErrorBody() != null) {
                                JSONObject obj = new JSONObject(anError.getErrorBody());
                                String code, status, message;
                                code = obj.getString("code");
                                status = obj.getString("status");
                                message = obj.getString("message");
                                message = message.replace("]", "").replace("[", "").replace("\"", "");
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
                            new SendMail(context, "crash-reports@mail.example",
                                    "Storefront Exception Report",
                                    "Getting error in AddressListFragment.java When parsing Error response.\n" + anError.toString()).execute();
                        }
                    }
                });

            }
        });


    }

    /**
     * Updates nine fields of the row at the given index in place and redraws the list. The row's
     * id and address type are not changed. A non-numeric position throws NumberFormatException,
     * and an index outside the current static list throws IndexOutOfBoundsException.
     */
    public static void EditAddresses(String strfname, String strlname, String straddress, String strlandmark, String strPincode, String strcounty, String strstate, String strcity, String strphoneno, String strUseradressID, String strAddressType, String position){
        int Position = Integer.parseInt(position);
        AddressList addressList = addressLists.get(Position);
        addressList.setFirstName(strfname);
        addressList.setLastName(strlname);
        addressList.setAddress(straddress);
        addressList.setLandmark(strlandmark);
        addressList.setPincode(strPincode);
        addressList.setCountry(strcounty);
        addressList.setState(strstate);
        addressList.setCity(strcity);
        addressList.setPhone_number(strphoneno);
        recyclerviewAddress.getAdapter().notifyDataSetChanged();
    }


    /**
     * Upper-cases the first character of each space-separated word and keeps the rest as is. For
     * example, "new delhi" becomes "New Delhi". Empty pieces (a double space, an empty name) are
     * skipped.
     */
    public String Catpital(String myString) {
        String[] words = myString.split(" ");
        String strCatpital = "";
        for (String w : words) {
            if (w.isEmpty()) {
                continue;
            }
            // A space is added only before the second and later kept words, so the result never
            // starts with a space.
            strCatpital += (strCatpital.isEmpty() ? "" : " ") + w.substring(0, 1).toUpperCase() + w.substring(1);
        }
        return strCatpital;
    }

    /**
     * Swaps in the ic_button background and recolors its current drawable. The cast requires that
     * drawable's current state to be a GradientDrawable, otherwise it throws ClassCastException.
     * The corner radius is 70 pixels.
     */
    public void chanageButton(Button btn) {

        btn.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        btn.setBackgroundResource(R.drawable.ic_button);
        GradientDrawable bgShape = (GradientDrawable) btn.getBackground().getCurrent();
        bgShape.setShape(GradientDrawable.RECTANGLE);
        bgShape.setColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        bgShape.setCornerRadius(70);

    }

    @Override
    protected void onDestroy() {
        // Leaves the bus that onCreate joined, so a closed screen gets no more network events.
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * This EventBus version dispatches by method name, so every String posted to the default bus
     * arrives here while this screen is registered.
     */
    public void onEvent(String text) {
        openInternetAlertDialog(context, text);
    }

    /**
     * The exact text "Not connected to Internet" shows the dialog, but only while i is 0. Any
     * other text resets i and dismisses the dialog. The layout is inflated and styled on every
     * call, even when no dialog is then shown.
     */
    public void openInternetAlertDialog(Context context, String str) {
        View convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_alert_dialog, null);
        final TextView tvAlertText = convertView.findViewById(R.id.tvAlertText);
        final TextView tvTitle = convertView.findViewById(R.id.tvTitle);
        final Button btnSettings = convertView.findViewById(R.id.btnSettings);
        Button btnExit = convertView.findViewById(R.id.btnExit);

        tvTitle.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        tvAlertText.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "textcolor")));
        btnSettings.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        btnExit.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        btnExit.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        btnSettings.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        tvTitle.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));

        tvAlertText.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        tvTitle.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        btnSettings.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        btnExit.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        try {
            if (str.equals("Not connected to Internet")) {
                if (i == 0) {
                    i = 1;
                    // A new dialog is created for each time the gate opens, and the static field
                    // is pointed at it, so later dismiss calls act on this one. It cannot be
                    // cancelled, so it closes only through its buttons or a dismiss from code.
                    internetAlert = new AlertDialog.Builder(context).create();
                    internetAlert.setCancelable(false);
                    internetAlert.setView(convertView);
                    if (internetAlert.isShowing()) {
                        internetAlert.dismiss();
                    } else {
                        internetAlert.show();
                    }
                    btnExit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            internetAlert.dismiss();
                            // Exit dismisses the dialog and then ends the whole process with
                            // System.exit(0).
                            System.exit(0);
                        }
                    });
                    btnSettings.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Request code 1 is what onActivityResult checks when the user returns
                            // from the system settings.
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS),1);
                        }
                    });
                }
            } else {
                // If no dialog was ever created, internetAlert is null here; the catch below
                // absorbs the resulting NullPointerException.
                i=0;
                internetAlert.dismiss();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from settings while still offline: i is still 1, so the call shows no second dialog
        // and the existing one stays up. Back while online: the dialog is dismissed, but i stays 1
        // until a non-matching status string arrives through onEvent.
        if (requestCode == 1) {
            if (!Global.isNetworkAvailable(context)) {
                openInternetAlertDialog(context, "Not connected to Internet");
            } else {
                internetAlert.dismiss();
            }
        }
    }
}
