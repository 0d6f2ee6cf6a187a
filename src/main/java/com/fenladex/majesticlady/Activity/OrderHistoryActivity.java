/*
 * Shows the user's order history from the server as a paged list, with an optional from/to date
 * filter in a sliding drawer. The first load, an applied filter and a cancelled filter call
 * OrderHistory with mSetUp true: a full-screen progress view shows and the parsed page replaces
 * postdata under a new adapter. Scrolling near the end calls it with mSetUp false: a Footer
 * loading row is appended first, then the response or error removes it and any new orders are
 * appended. The fields offset, limit, hasMore and isFooter carry the paging state between these
 * calls. Tapping an order opens OrderDetailFragment, RefreshListing later updates one item's
 * status, and EventBus string events open or close a no-internet dialog.
 */
package com.fenladex.majesticlady.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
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
import com.fenladex.majesticlady.Adapter.AdapterOrderHistoryTitle;
import com.fenladex.majesticlady.Fragment.OrderDetailFragment;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.Footer;
import com.fenladex.majesticlady.Model.Item;
import com.fenladex.majesticlady.Model.OrderHistory;
import com.fenladex.majesticlady.Model.OrderHistoryItems;
import com.fenladex.majesticlady.R;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, OrderDetailFragment.OnFragmentInteractionListener, AdapterOrderHistoryTitle.OrderDetail {
    /**
     * llFilterBg is the backdrop behind the filter drawer; it is darkened while the drawer is open
     * and hidden when it closes.
     */
    LinearLayout llFilterBg, llContent,llNoOrderAvailable,llFilterMain;
    AdapterOrderHistoryTitle adapterOrderHistoryTitle;
    Context context = this;
    private AlertDialog internetAlert;
    private ArrayList<HashMap<String, String>> postList = new ArrayList<HashMap<String,String>>();
    RecyclerView recyclerviewOrderHistory;
    RelativeLayout relativeProgress;
    /**
     * These hold the values of the order and item most recently parsed, and are overwritten for
     * each one in OrderHistory.
     */
    String order_id, order_datetime, order_product_amount, order_item_status, image, name;
    /**
     * Rows of the list. After a first load this is the same list object handed to
     * AdapterOrderHistoryTitle, so appending to it during paging changes what the adapter shows.
     * While a page loads, its last element is a Footer.
     */
    private List<Item> postdata;
    /**
     * Page size and paging position. After each parsed page, offset grows by limit: the first load
     * asks for offset 0 and moves it to 10, and the next page asks for 10 and moves it to 20.
     * Applying or cancelling a filter resets it to 0.
     */
    int limit = 10, offset = 0;
    private boolean flag = true;
    /**
     * Starts false and becomes true only after a first load returns orders, so the scroll listener
     * requests nothing before that. It turns false on an empty page or a page shorter than limit.
     */
    private boolean hasMore;
    /**
     * True when no Footer row is in postdata, so OrderHistory may add one. It is set false when
     * the footer is added and true again whenever it is removed.
     */
    private boolean isFooter = true;
    ArrayList<OrderHistoryItems> orderHistoryItemses;
    ImageView imageCancel;
    TextView txtApply,TextViewFilter,txtNoOrderAvailable,txtCatName;
    EditText editFromDate, editToDate;
    FragmentManager fragmentManager;
    ImageView imageOrderHistoryFilter,imageCartBack,imageNavigation;
    private SlidingDrawer slidingDrawer;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * 0 while no internet dialog is shown and 1 while one is, so repeated offline events do not
     * stack dialogs.
     */
    private int i = 0;
    View view1;
    LinearLayout llToolbar;
    /**
     * Alternates the value passed to MainActivity.manageDrawer on each tap of the navigation icon.
     */
    boolean Flag =true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(R.layout.activity_order_history);

        ProgressBar progressBar = findViewById(R.id.progress);
        // setIndeterminateTintList exists from API 21, so older devices keep the default progress
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"themeprimarycolor"))));
        }

        // Lets onEvent(String) receive posted messages; onDestroy unregisters it.
        eventBus.register(context);

        // Initialization must run first, because TypeFace, OnClickListener and AppSettings all use
        // the views it looks up.
        Initialization();
        TypeFace();
        OnClickListener();
        AppSettings();

       // The caller's "Redirect" extra picks the toolbar mode. "MainActivity" (any case) shows the
       // drawer icon; any other value shows a back arrow.
       String RedirectMain= getIntent().getStringExtra("Redirect");

        if(RedirectMain.equalsIgnoreCase("MainActivity"))
        {
            imageNavigation.setVisibility(View.VISIBLE);
            imageCartBack.setVisibility(View.GONE);
            imageNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag starts true, so the first tap passes true, the second false, and so on.
                    if (Flag) {
                        Flag = false;
                        MainActivity.manageDrawer(true);
                    } else {
                        Flag = true;
                        MainActivity.manageDrawer(false);
                    }
                }
            });
        }
        else {
            imageNavigation.setVisibility(View.GONE);
            imageCartBack.setVisibility(View.VISIBLE);
            imageCartBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // onBackPressed clears the order-history preference before the activity is
                        // left; finish then ends it.
                        onBackPressed();
                        finish();
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }

                }
            });
        }





        txtCatName.setText(R.string.orderhistory);
        chanageEditTextBorder(editFromDate);
        chanageEditTextBorder(editToDate);

        // This runs after OnClickListener(), so it replaces the activity as the filter icon's
        // click handler. onClick has no case for this icon anyway.
        imageOrderHistoryFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llToolbar.setVisibility(View.VISIBLE);
                if (!slidingDrawer.isOpened()) {
                    // Darkens the content behind the drawer while it is open; the close paths set
                    // it back to transparent and hide it.
                    llFilterBg.setBackgroundColor(Color.parseColor("#85000000"));
                    slidingDrawer.animateOpen();
                    llFilterBg.setVisibility(View.VISIBLE);
                }
            }
        });

        if (postdata != null) {
            try {
                adapterOrderHistoryTitle.clearData();
            }catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            postdata.clear();
            postList.clear();
        }



        // The to-date field is enabled only while the from-date field has text, so an end date
        // cannot be picked without a start date.
        editFromDate.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (s.length() > 0) {
                    editToDate.setEnabled(true);

                } else {
                    editToDate.setEnabled(false);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        editToDate.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // First load without date bounds. mSetUp true shows the full-screen progress view and
        // replaces the list.
        OrderHistory("", "",true);

        recyclerviewOrderHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Stops when the server has no more pages, or when a Footer already marks a page
                // request in flight, so each scroll event does not start another request.
                if(!hasMore || hasFooter())
                    return;

                // Load the next page when the list is near its end
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With 10 rows, getItemCount() - 5 is 5, so the next page is requested once row
                // position 5 or later is visible.
                if (linearLayoutManager.findLastVisibleItemPosition() >= linearLayoutManager.getItemCount() - 5) {
                    flag = true;
                    // Rebuilds the filter from the date fields, converted from dd-MM-yyyy to
                    // yyyy-MM-dd as Apply does, so later pages keep the same filter as the first.
                    if (editFromDate.getText().toString().equals("")) {
                        OrderHistory("", "",false);
                    } else {
                        if (editToDate.getText().toString().equals("")) {
                            String fromdate = Global.changeDateFormate(editFromDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                            OrderHistory(fromdate, "",false);
                        } else {
                            String fromdate = Global.changeDateFormate(editFromDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                            String todate = Global.changeDateFormate(editToDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                            OrderHistory(fromdate, todate,false);
                        }
                    }
                }
            }

        });


    }


    @Override
    public void onBackPressed() {
        // Drops Preferenceorderhistory, which holds the orderhistorylastclick position that
        // RefreshListing reads.
        SharedPreference.ClearPreference(context, "Preferenceorderhistory");

        super.onBackPressed();

    }


    private void Initialization() {
        recyclerviewOrderHistory = findViewById(R.id.recyclerviewOrderHistory);
        relativeProgress = findViewById(R.id.relativeProgress);
        llNoOrderAvailable = findViewById(R.id.llNoOrderAvailable);
        txtNoOrderAvailable = findViewById(R.id.txtNoOrderAvailable);
        llFilterBg=findViewById(R.id.llFilterBg);
        llContent = findViewById(R.id.llContent);
        slidingDrawer = findViewById(R.id.slidingDrawer);
        imageCancel = findViewById(R.id.imgCancel);
        txtApply = findViewById(R.id.txtApply);
        TextViewFilter = findViewById(R.id.TextViewFilter);
        editFromDate = findViewById(R.id.editFromDate);
        editToDate = findViewById(R.id.editToDate);
        llFilterMain = findViewById(R.id.llFilterMain);
        view1 =findViewById(R.id.view1);
        imageOrderHistoryFilter = findViewById(R.id.imageOrderHistoryFilter);
        imageCartBack=findViewById(R.id.imageCartBack);
        imageNavigation=findViewById(R.id.imageNavigation);
        txtCatName = findViewById(R.id.txtCatName);
        llToolbar = findViewById(R.id.llToolbar);

        llToolbar.setVisibility(View.VISIBLE);
        // Tints the cancel icon with the theme colour stored in the app-setting preferences.
        imageCancel.setColorFilter(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
    }


    private void TypeFace() {

        txtNoOrderAvailable.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        txtApply.setTypeface(Typefaces.TypefaceCalibri_bold(context));
        TextViewFilter.setTypeface(Typefaces.TypefaceCalibri_bold(context));
        editFromDate.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        editToDate.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        txtCatName.setTypeface(Typefaces.TypefaceCalibri_bold(context));
    }

    private void OnClickListener() {

        // A tap on the content area closes the filter drawer.
        llContent.setOnClickListener(this);
        imageCancel.setOnClickListener(this);
        imageOrderHistoryFilter.setOnClickListener(this);
        txtApply.setOnClickListener(this);
        // The date fields use touch handling, so a tap opens a date picker instead of the
        // keyboard.
        editFromDate.setOnTouchListener(this);
        editToDate.setOnTouchListener(this);
    }

    private void AppSettings() {

        // Each colour is a string from the app-setting preferences, parsed with Color.parseColor.
        txtNoOrderAvailable.setTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"textcolor")));
        editFromDate.setTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"btntextcolor")));
        editToDate.setTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"btntextcolor")));
        llFilterMain.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"btntextcolor")));
        TextViewFilter.setTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"themeprimarycolor")));
        txtApply.setTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"themeprimarycolor")));
        view1.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"textcolor")));
        editFromDate.setHintTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"textcolor")));
        editToDate.setHintTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"textcolor")));
        // These run after the btntextcolor settings above, so the date fields end up in textcolor.
        editToDate.setTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"textcolor")));
        editFromDate.setTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"textcolor")));
        txtCatName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"btntextcolor")));
        llToolbar.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"themeprimarycolor")));
    }


    /**
     * Puts the fragment into framelayout1 and adds the step to the back stack, so Back returns to
     * the list. A commit after the activity's state is saved throws IllegalStateException, which
     * is logged, and the fragment is not shown.
     */
    public void movetofragment(Bundle bundle, Fragment fragment) {

        try {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment.setArguments(bundle);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.framelayout1, fragment);
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {

            e.printStackTrace();

        }


    }


    /**
     * True when the last row is a Footer. postdata must be non-empty, since get(-1) would throw;
     * removeFooter checks that first.
     */
    private boolean hasFooter() {
        return postdata.get(postdata.size() - 1) instanceof Footer;
    }

    /** A page that did not come takes its loading row away, so that scrolling asks for it again. */
    private void removeFooter() {
        if (!postdata.isEmpty() && hasFooter()) {
            isFooter = true;
            postdata.remove(postdata.size() - 1);
            recyclerviewOrderHistory.getAdapter().notifyItemRemoved(postdata.size());
        }
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Closing the drawer with a from-date entered also clears both dates and reloads the
            // unfiltered list from offset 0. With no from-date, it only closes.
            case R.id.imgCancel:
                llToolbar.setVisibility(View.VISIBLE);
                if (slidingDrawer.isOpened()) {
                    slidingDrawer.animateClose();
                    llFilterBg.setBackgroundColor(Color.TRANSPARENT);
                    llFilterBg.setVisibility(View.GONE);
                    if (!editFromDate.getText().toString().equals("")) {
                        offset = 0;
                        editFromDate.setText("");
                        editToDate.setText("");
                        OrderHistory("", "",true);
                    }
                }
                break;

            // Closes the drawer when the content behind it is tapped.
            case R.id.llContent:
                llToolbar.setVisibility(View.VISIBLE);
                slidingDrawer.animateClose();
                llFilterBg.setBackgroundColor(Color.TRANSPARENT);
                if (slidingDrawer.isOpened()) {
                    slidingDrawer.animateClose();
                    llFilterBg.setBackgroundColor(Color.TRANSPARENT);
                    llFilterBg.setVisibility(View.GONE);
                }
                break;

            // Apply needs a from-date and treats the to-date as optional. It reloads from offset 0
            // with mSetUp true, so the filtered first page replaces the list.
            case R.id.txtApply:
                llToolbar.setVisibility(View.VISIBLE);
                if (slidingDrawer.isOpened()) {
                    slidingDrawer.animateClose();
                    llFilterBg.setBackgroundColor(Color.TRANSPARENT);
                    llFilterBg.setVisibility(View.GONE);
                }
                offset = 0;
                if (editFromDate.getText().toString().equals("")) {
                    Toast.makeText(context, "Please select From Date..!", Toast.LENGTH_SHORT).show();
                } else {
                    if (editToDate.getText().toString().equals("")) {
                        String fromdate = Global.changeDateFormate(editFromDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                        OrderHistory(fromdate, "",true);
                    } else {
                        String fromdate = Global.changeDateFormate(editFromDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                        String todate = Global.changeDateFormate(editToDate.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                        OrderHistory(fromdate, todate,true);
                    }
                }


                break;

        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            // Every touch on the from-date field clears the to-date, so changing the start date
            // discards the end date. The picker opens only on ACTION_UP, and returning true
            // consumes that event.
            case R.id.editFromDate:
                editToDate.setText("");
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    FragmentManager fm = getSupportFragmentManager();
                    editFromDate.setEnabled(true);

                        Global.DateDialogFromTo dpFragment1 = new Global.DateDialogFromTo(context, editFromDate, false);
                        dpFragment1.show(fm, "datePicker");

                    return true;
                }
                break;

            case R.id.editToDate:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    FragmentManager fm = getSupportFragmentManager();
                    editToDate.setEnabled(true);

                    Global.DateDialogFromTo dpFragment = new Global.DateDialogFromTo(context, editToDate, true);
                    dpFragment.show(fm, "datePicker");

                    return true;
                }
                break;
        }
        // Other events return false so the view's default touch handling still runs.
        return false;

    }


    @Override
    public void RefreshListing(int posrefresh,String status) {
        String ktemp = SharedPreference.GetPreference(this, "Preferenceorderhistory", "orderhistorylastclick");

        try
        {
            OrderHistory orderHistory = (OrderHistory) postdata.get(Integer.parseInt(ktemp));
            ArrayList<OrderHistoryItems> listingdata = orderHistory.getArrayOrderHistoryItems();
            OrderHistoryItems imageCarouselbeans = (OrderHistoryItems) listingdata.get(posrefresh);
            imageCarouselbeans.setOrder_item_status(status);

            // Setting the adapter again and notifying redraws every row with the new status.
            recyclerviewOrderHistory.setAdapter(adapterOrderHistoryTitle);
            recyclerviewOrderHistory.getAdapter().notifyDataSetChanged();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Requests one page of orders, using the current offset and limit. With mSetUp true it shows
     * the full-screen progress view, and the result replaces postdata and the adapter. With mSetUp
     * false it appends a Footer row, and the result is appended after that row is removed.
     */
    private void OrderHistory(String fromdate, String todate, final boolean mSetUp) {

        if(!mSetUp) {

            // isFooter prevents a second Footer when paging calls arrive before the first one's
            // response.
            if (isFooter) {
                isFooter = false;
                postdata.add(new Footer());
                recyclerviewOrderHistory.getAdapter().notifyItemInserted(postdata.size() - 1);
            }
        }
        else
        {
            relativeProgress.setVisibility(View.VISIBLE);
        }


        // Name and value arrays are parallel by index. An empty fromdate or todate leaves that
        // bound unset.
        String[] strParmName = new String[4];
        strParmName[0] = "fromdate";
        strParmName[1] = "todate";
        strParmName[2] = "offset";
        strParmName[3]= "limit";
        String[] strParmValue = new String[4];
        strParmValue[0] = fromdate;
        strParmValue[1] = todate;
        strParmValue[2] =String.valueOf(offset);
        strParmValue[3] =String.valueOf(limit);
        ANRequest.PostRequestBuilder postRequestBuilder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.OrderHistory);

        // headers1 is used when a user token is stored, and headers2 otherwise.
        if(SharedPreference.GetPreference(context,Global.LOGIN_PREFERENCE,Global.USERTOKEN)!=null)
        {
            postRequestBuilder.addJSONObjectBody(Global.bodyParameter(strParmName, strParmValue)).addHeaders(Global.headers1(context));
        }
        else
        {
            postRequestBuilder.addJSONObjectBody(Global.bodyParameter(strParmName, strParmValue)).addHeaders(Global.headers2(context));
        }

        // The request gets its own single-thread executor, so its callbacks can run off the main
        // thread; that is why the UI work below is posted to the main looper.
        ANRequest ParameterRequest = postRequestBuilder.setTag(this)
                .setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();
        ParameterRequest.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
            }
        });
        ParameterRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response response, final JSONObject object) {
                Log.d("Test", "onResponse object : " + object.toString());

                // The progress view is hidden for every response before its content is checked.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });

                if (response.isSuccessful()) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                String Status;
                                Status = object.optString("status");

                                // Only status "ok" updates the list. Any other status leaves the
                                // list and the paging flags as they were, without a page's
                                // loading row.
                                if(Status.equalsIgnoreCase("ok")) {

                                // payload.orders must be present; a missing key throws
                                // JSONException, which is handled at the end of this block.
                                JSONObject jsonObject2 = object.getJSONObject("payload");

                                JSONArray orderhistoryarray = jsonObject2.getJSONArray("orders");

                                ArrayList<Item> orderHistoryData = new ArrayList<>();

                                // Each order becomes an OrderHistory holding its items. All fields
                                // are read with getString or getJSONObject, so one missing field
                                // abandons the whole page.
                                if (orderhistoryarray.length() > 0) {
                                    for (int j = 0; j < orderhistoryarray.length(); j++) {
                                        JSONObject testObj = orderhistoryarray.getJSONObject(j);
                                        order_id = testObj.getString("order_id");
                                        order_datetime = testObj.getString("order_datetime");
                                        order_product_amount = testObj.getString("order_product_amount");
                                        String order_payment_type = testObj.getString("order_payment_type");


                                        JSONArray ordereditems = testObj.getJSONArray("ordereditems");

                                        // A new item list per order, so orders do not share items.
                                        orderHistoryItemses = new ArrayList<OrderHistoryItems>();



                                        for (int k = 0; k < ordereditems.length(); k++) {

                                            JSONObject obj = ordereditems.getJSONObject(k);

                                            name = obj.getString("name");
                                            String price = obj.getString("price");
                                            JSONObject main_image = obj.getJSONObject("main_image");
                                            image = main_image.getString("main_image");
                                            order_item_status = obj.getString("order_item_status");
                                            String order_item_payment_status = obj.getString("order_item_payment_status");

                                            // Each item carries its order's date and time.
                                            OrderHistoryItems orderhistoryitemy = new OrderHistoryItems(order_datetime, price, name, order_item_status, image,order_item_payment_status);

                                            orderHistoryItemses.add(orderhistoryitemy);
                                        }

                                        OrderHistory oh = new OrderHistory(order_id,order_payment_type, orderHistoryItemses);

                                        orderHistoryData.add(oh);

                                    }

                                    if(!mSetUp)
                                    {
                                        // The offset moves past this page even when nothing is
                                        // appended.
                                        offset += limit;

                                        if (orderHistoryData.size() > 0&&hasMore) {
                                            hasMore = true;
                                            isFooter = true;
                                            int index = postdata.size();
                                            // The Footer added before the request is the last row,
                                            // so removing index - 1 drops it before the new orders
                                            // are appended.
                                            postdata.remove(index - 1);
                                            postdata.addAll(orderHistoryData);

                                            recyclerviewOrderHistory.getAdapter().notifyDataSetChanged();

                                        } else {
                                            hasMore = false;
                                            isFooter = true;
                                            int index = postdata.size();
                                            postdata.remove(index - 1);

                                            recyclerviewOrderHistory.getAdapter().notifyDataSetChanged();

                                        }

                                        // A page shorter than limit means the server has no more
                                        // orders. For example, 7 orders against a limit of 10 sets
                                        // hasMore false and ends paging. A full page of 10 leaves
                                        // it true for the next offset.
                                        if (limit > orderHistoryData.size()) {
                                            hasMore = false;
                                        }

                                    }
                                    else
                                    {
                                        // The parsed list becomes postdata itself and is passed to
                                        // the new adapter, so later pages appended to postdata
                                        // reach that adapter.
                                        postdata = orderHistoryData;

                                        offset += limit;

                                        if (postdata.size() > 0) {
                                            hasMore = true;
                                            llNoOrderAvailable.setVisibility(View.GONE);
                                            recyclerviewOrderHistory.setVisibility(View.VISIBLE);

                                            // A new adapter and layout manager are set on each
                                            // first load, which drops any rows from an earlier
                                            // filter.
                                            adapterOrderHistoryTitle = new AdapterOrderHistoryTitle(context, postdata);
                                            recyclerviewOrderHistory.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                                            recyclerviewOrderHistory.setAdapter(adapterOrderHistoryTitle);

                                        } else {
                                            hasMore = false;
                                            llNoOrderAvailable.setVisibility(View.VISIBLE);
                                            recyclerviewOrderHistory.setVisibility(View.GONE);
                                        }
                                    }

                                }
                                else {
                                    // An empty orders array ends paging. During paging it drops
                                    // the Footer row; on a first load it shows the no-orders view
                                    // instead of the list.
                                    if(!mSetUp)
                                    {
                                        hasMore = false;
                                        isFooter = true;
                                        int index = postdata.size();
                                        postdata.remove(index - 1);
                                        recyclerviewOrderHistory.getAdapter().notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        hasMore = false;
                                        llNoOrderAvailable.setVisibility(View.VISIBLE);
                                        recyclerviewOrderHistory.setVisibility(View.GONE);
                                    }


                                }

                                } else if (!mSetUp) {
                                    removeFooter();
                                }


                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                                if (!mSetUp) removeFooter();
                            }
                        }

                    });
                }
            }

            @Override
            public void onError(final ANError anError) {

                  relativeProgress.setVisibility(View.GONE);
                Log.d("Test", "onResponse object : " + anError.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The Footer row is removed before the error body is read, so a later
                        // scroll can retry the page.
                        if (!mSetUp) removeFooter();

                        try {
                            if (anError.getErrorBody() != null) {
                                JSONObject object = new JSONObject(anError.getErrorBody());
                                String code = object.getString("code");
                                object.getString("status");

                                String message = object.getString("message");
                                // Strips brackets and double quotes, so ["Invalid filter"] is
                                // shown as Invalid filter.
                                message = message.replace("]", "").replace("[", "").replace("\"", "");
                                // Code 401 ends the local session. It clears the login,
                                // wishlist-count, shipping and billing preferences and opens
                                // LoginActivity with Redirect "myaccount". NEW_TASK with
                                // CLEAR_TASK removes the existing activities of the task, so Back
                                // cannot return here.
                                if (code.equalsIgnoreCase("401")) {

                                    MainActivity.manageBackPress(true);

                                    Toast.makeText(context, "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);

                                    SharedPreference.ClearPreference(context,Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(context, Global.Billing_Preference);

                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("Redirect","myaccount");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An error body that is not the expected JSON is reported through
                            // SendMail with the exception text.
                            SendMail sendMail = new SendMail(context, "reports@mail.example", "BazarBit Exception Report",
                                    "Getting error in OrderHistoryFragment.java When parsing Error response.\n" + e.toString());
                            sendMail.execute();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void gotoOrderDetailscreen(String orderid) {

        Bundle bundle = new Bundle();

        OrderDetailFragment fragment = new OrderDetailFragment();

        bundle.putString("Order_Id",orderid);

        movetofragment(bundle,fragment);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Replaces the field's background with ic_border and sets it up as a white rectangle with a
     * 50px corner radius and a 2px stroke in the theme colour. The cast requires the drawable's
     * current state to be a GradientDrawable.
     */
    public void chanageEditTextBorder(EditText button)
    {
        button.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
        button.setBackgroundResource(R.drawable.ic_border);
        GradientDrawable gd = (GradientDrawable) button.getBackground().getCurrent();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#FFFFFF"));
        gd.setCornerRadius(50);
        gd.setStroke(2, Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
    }

    @Override
    protected void onDestroy() {
        // Leaves the bus that onCreate joined, so a closed screen gets no more network events.
        eventBus.unregister(context);
        super.onDestroy();
    }

    /**
     * EventBus calls this for each posted String. "Not connected to Internet" opens the dialog,
     * and any other message closes it.
     */
    public void onEvent(String event_message) {
        openInternetAlertDialog(context, event_message);
    }

    /**
     * The layout is inflated and styled on every call, but it is used only when a new dialog is
     * created.
     */
    public void openInternetAlertDialog(Context context, String Message) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.row_alert_dialog, null);

        TextView tvAlert = layout.findViewById(R.id.tvAlertText);
        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        Button btnSettingsColor = layout.findViewById(R.id.btnSettings);
        Button btnExitColor = layout.findViewById(R.id.btnExit);
        tvTitle.setTextColor(Color.parseColor(SharedPreference.GetPreference(OrderHistoryActivity.this.context,
                Global.APPSetting_PREFERENCE, "btntextcolor")));
        tvAlert.setTextColor(Color.parseColor(SharedPreference.GetPreference(OrderHistoryActivity.this.context,
                Global.APPSetting_PREFERENCE, "textcolor")));
        btnSettingsColor.setTextColor(Color.parseColor(SharedPreference.GetPreference(OrderHistoryActivity.this.context,
                Global.APPSetting_PREFERENCE, "btntextcolor")));
        btnExitColor.setTextColor(Color.parseColor(SharedPreference.GetPreference(OrderHistoryActivity.this.context,
                Global.APPSetting_PREFERENCE, "btntextcolor")));

        btnExitColor.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(OrderHistoryActivity.this.context,Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        btnSettingsColor.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(OrderHistoryActivity.this.context,Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        tvTitle.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(OrderHistoryActivity.this.context,Global.APPSetting_PREFERENCE, "themeprimarycolor")));

        tvAlert.setTypeface(Typefaces.TypefaceCalibri_Regular(OrderHistoryActivity.this.context));
        tvTitle.setTypeface(Typefaces.TypefaceCalibri_Regular(OrderHistoryActivity.this.context));
        btnSettingsColor.setTypeface(Typefaces.TypefaceCalibri_Regular(OrderHistoryActivity.this.context));
        btnExitColor.setTypeface(Typefaces.TypefaceCalibri_Regular(OrderHistoryActivity.this.context));

        try {
            if (Message.equals("Not connected to Internet")) {
                // While i is 1, repeated offline messages do nothing. Any other message resets i
                // to 0 and dismisses the dialog; if no dialog has been created yet, the resulting
                // NullPointerException is caught below.
                if (i == 0) {
                    i = 1;
                    internetAlert = new AlertDialog.Builder(context).create();
                    internetAlert.setCancelable(false);
                    internetAlert.setView(layout);

                    if (internetAlert.isShowing()) {

                        internetAlert.dismiss();
                    } else {

                        internetAlert.show();
                    }

                    // Button Exit
                    btnExitColor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            internetAlert.dismiss();
                            // Exit dismisses the dialog and ends the whole process, not just this
                            // activity.
                            System.exit(0);
                        }
                    });

                    btnSettingsColor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            // Request code 1 lets onActivityResult recognise the return from the
                            // system Settings screen.
                            startActivityForResult(intent, 1);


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
        // On return from Settings the network is checked again. If it is still offline, the call
        // does nothing new because i is still 1, so the open dialog stays. If it is online, the
        // dialog is dismissed.
        if (requestCode == 1) {
            if (!Global.isNetworkAvailable(context)) {
                openInternetAlertDialog(context, "Not connected to Internet");
            } else {
                internetAlert.dismiss();
            }
        }
    }
}
