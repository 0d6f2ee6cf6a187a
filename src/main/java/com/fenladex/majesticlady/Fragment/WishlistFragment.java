/*
 * Shows the signed-in user's wishlist in a RecyclerView, styled with colors read from the
 * app-setting preferences, and changes toolbar views that live in the host activity's layout.
 * onResume fetches the list through WishList whenever a user id is stored. Each successful fetch
 * builds a new adapter on the returned JSON array and also keeps that array in
 * jsonArrayWishlistItems for RemoveFromWishList. Each in-stock row asks the server through
 * CheckItemInCart whether its product is in the cart, and the row button's resulting text later
 * decides what a tap does: open product detail, open the cart, or run CheckItemInNofityMe, which
 * chains into AddToNotifyMe. Every request builds its own single-thread executor, and most view
 * changes are posted back to the main looper; in four of the six request methods an error body
 * with code 401 clears the stored session preferences and opens LoginActivity.
 */
package com.fenladex.majesticlady.Fragment;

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
import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the continue-shopping button; row buttons get their own
 * anonymous listeners in the adapter. The host activity must implement
 * OnFragmentInteractionListener, which onAttach enforces.
 */
public class WishlistFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Host activity, set in onAttach and cleared in onDetach. The remove-success and row-click
     * handlers cast the context into it again just before each call instead of relying on the
     * stored value.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Full-screen spinner overlay, shown while WishList, RemoveFromWishList, AddToCart and
     * AddToNotifyMe run; CheckItemInCart and CheckItemInNofityMe never show it.
     */
    RelativeLayout relativeProgress;
    LinearLayout llNoDataInWishlist;
    TextView txtNoRecordInWishlist;
    Button btnContinueShopping;
    /**
     * Items from the most recent successful fetch, null until the first one. RemoveFromWishList
     * reads its length to decide whether to fetch again.
     */
    JSONArray jsonArrayWishlistItems = null;

    RecyclerView recyclerviewWishList;

    /**
     * Toolbar and bottom-bar views from the activity's layout, looked up in onCreateView through
     * getActivity() and not in the fragment's own view.
     */
    TextView txtCatName, txtWishlistCount;
    ImageView imageNavigation, imageCartBack, imageLogo;
    FrameLayout frameLayoutCart;
    CardView cardviewBottomNavigation;
    /**
     * Copies of the is_wishlist and is_cart settings, made in onCreateView; CheckItemInCart
     * compares strIsCart with "1", ignoring case, to choose the cart-aware button labels.
     */
    String strIsWishlist = null, strIsCart = null;

    //Define Progress bar
    ProgressBar progress;

    /**
     * The framework recreates fragments through this public no-argument constructor, so arguments
     * must travel in the bundle set by newInstance.
     */
    public WishlistFragment() {
    }

    /**
     * Puts both strings in the argument bundle so they survive recreation of the fragment;
     * onCreate reads them back.
     */
    public static WishlistFragment newInstance(String param1, String param2) {
        WishlistFragment fragment = new WishlistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has no arguments, and both fields then stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Sets up the shared toolbar for this screen, binds and styles the fragment's own views and
     * copies the wishlist and cart settings. It makes no request; onResume does the fetching.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passes false to the activity's back-press switch on entry; the continue-shopping handler
        // passes true before leaving.
        MainActivity.manageBackPress(false);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wishlist, container, false);
        // These lookups go through getActivity(), so the ids must exist in the host activity's
        // layout; a missing id gives null and the visibility calls below throw
        // NullPointerException.
        imageCartBack = getActivity().findViewById(R.id.imageCartBack);

        //Initialize toolbar item
        imageNavigation = getActivity().findViewById(R.id.imageNavigation);
        imageLogo = getActivity().findViewById(R.id.imageLogo);
        txtWishlistCount = getActivity().findViewById(R.id.txtWishlistCount);
        frameLayoutCart = getActivity().findViewById(R.id.frameLayoutCart);
        txtCatName = getActivity().findViewById(R.id.txtCatName);
        cardviewBottomNavigation = getActivity().findViewById(R.id.cardviewBottomNavigation);

        //change visibilty of toolbar items in wishlist
        imageCartBack.setVisibility(View.GONE);
        txtCatName.setVisibility(View.VISIBLE);
        cardviewBottomNavigation.setVisibility(View.VISIBLE);
        // The title uses the stored button text color; Color.parseColor accepts forms such as
        // "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for anything else.
        txtCatName.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "btntextcolor")));
        txtCatName.setText(R.string.wishlist);
        imageNavigation.setVisibility(View.VISIBLE);
        imageLogo.setVisibility(View.GONE);
        frameLayoutCart.setVisibility(View.GONE);

        // Initialization has to run first, because TypeFace, OnClickListener, APPSetting, the
        // progress tint and chanageButton1 all use the fields it fills.
        Initialization(view);
        TypeFace();
        OnClickListener();
        APPSetting();

        //set progressbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor"))));
        }

        //Change button background color
        chanageButton1(btnContinueShopping);

        // Each setting is copied only when it is stored; a missing key leaves its field null.
        if (SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "is_wishlist") != null) {
            strIsWishlist = SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "is_wishlist");
        }

        if (SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "is_cart") != null) {
            strIsCart = SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "is_cart");
        }
        return view;
    }

    /**
     * Fetches again on every resume, so coming back from product detail or the cart shows fresh
     * data. Without a stored user id no request is sent: the empty state is shown, and the list
     * and badge are left as they were.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERID) != null) {
            WishList();
        } else {
            //Show no record
            llNoDataInWishlist.setVisibility(View.VISIBLE);
        }
    }

    //Initialization
    private void Initialization(View view) {
        // These views belong to the inflated fragment layout, unlike the toolbar views, which are
        // looked up on the activity.
        relativeProgress = view.findViewById(R.id.relativeProgress);
        llNoDataInWishlist = view.findViewById(R.id.llNoDataInWishlist);
        recyclerviewWishList = view.findViewById(R.id.recyclerviewWishList);
        txtNoRecordInWishlist = view.findViewById(R.id.txtNoRecordInWishlist);
        btnContinueShopping = view.findViewById(R.id.btnContinueShopping);
        progress = view.findViewById(R.id.progress);
    }


    //Set TypeFace Style
    private void TypeFace() {
        txtNoRecordInWishlist.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        btnContinueShopping.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
    }


    //Set all click listener
    private void OnClickListener() {
        btnContinueShopping.setOnClickListener(this);
    }

    private void APPSetting() {
        // The no-record text takes the textcolor setting only when it is stored; otherwise the
        // layout's color stays.
        if (SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textcolor") != null) {
            txtNoRecordInWishlist.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textcolor")));
        }
    }

    /*This interface must be implemented by activities
     that contain this fragment to allow an
     interaction in this fragment
     to be communicated to the activity.
 */
    public interface OnFragmentInteractionListener {
        /**
         * Called only from onButtonPressed in this fragment.
         */
        void onFragmentInteraction(Uri uri);

        void onAddToCartProduct();

        /**
         * Opens product detail. Both the row body and a button reading "view detail" call it with
         * the product's slug, name and id.
         */
        void OnProductClick(String slug, String name, String productID);

        /**
         * Called once after each successful remove; what it updates is up to the host.
         */
        void wishlistcountRemove();

        /**
         * Called when a row button reading "go to cart" is tapped.
         */
        void GoToCartList();
    }

    /**
     * Forwards to the host only while attached; after onDetach mListener is null and the call is
     * dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails at attach time if the host is of the wrong type, so later casts of the context to the
     * listener meet a host that implements it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment no longer holds the detached activity.
        mListener = null;
    }

    /**
     * Handles only btnContinueShopping, the one view registered with this listener; any other id
     * falls through the switch and does nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnContinueShopping:
                // Starts a new MainActivity and finishes the current one, rather than popping this
                // fragment. It then passes true to manageBackPress, the opposite of the false set
                // in onCreateView.
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
                MainActivity.manageBackPress(true);
                break;

        }
    }

    //Method for Get Wishlist
    private void WishList() {

        // Shows the spinner before building the request; the body is built from two empty arrays,
        // so no field identifies the user in the body.
        relativeProgress.setVisibility(View.VISIBLE);
        String[] Parameter = new String[]{};
        String[] Value = new String[]{};

        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.Wishlist);

        // A stored token selects headers1, otherwise headers2. Both take the context, unlike the
        // plain headers() used by the cart requests.
        if (SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERTOKEN) != null) {
            builder.addJSONObjectBody(Global.bodyParameter(Parameter, Value)).addHeaders(Global.headers1(getContext()));
        } else {
            builder.addJSONObjectBody(Global.bodyParameter(Parameter, Value)).addHeaders(Global.headers2(getContext()));
        }
        // The tag is the fragment itself. Each call creates a fresh single-thread executor, which
        // is why the response callbacks below post their view work to the main looper.
        ANRequest anRequest = builder.setTag(WishlistFragment.this).setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();
        // The analytics callback is empty, so timings and byte counts are discarded.
        anRequest.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

            }
        });
        anRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {
                Log.d("Test", "onResponse object : " + response.toString());
                // Hiding the spinner is posted before the parse is posted, so it runs first
                // whatever the HTTP status turns out to be.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        //Hide Progress Bar
                        relativeProgress.setVisibility(View.GONE);
                    }
                });
                // Only a 2xx status is parsed; any other status that still reaches onResponse
                // leaves the list as it was, with the spinner hidden.
                if (okHttpResponse.isSuccessful()) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // getString throws JSONException when a key is missing. The catch
                                // below only prints it, so the views keep their previous state.
                                String status = response.getString("status");
                                String message = response.getString("message");
                                // Status is compared ignoring case, so "OK" and "ok" both pass;
                                // any other status leaves the views unchanged, and the message is
                                // not shown.
                                if (status.equalsIgnoreCase("ok")) {

                                    //get Payload object
                                    JSONObject payloadObj = response.getJSONObject("payload");
                                    JSONObject jsonObjectWishlist = payloadObj.getJSONObject("wishlist");

                                    // A wishlist object without a wishlist_items key changes
                                    // nothing, so the list, empty state and badge stay as the last
                                    // fetch left them.
                                    if (jsonObjectWishlist.has("wishlist_items")) {
                                        // Stored in the field so that a later RemoveFromWishList
                                        // can see how many items this fetch returned.
                                        jsonArrayWishlistItems = jsonObjectWishlist.getJSONArray("wishlist_items");
                                        if (jsonArrayWishlistItems.length() > 0) {
                                            llNoDataInWishlist.setVisibility(View.GONE);
                                            recyclerviewWishList.setVisibility(View.VISIBLE);

                                            //Set Count
                                            txtWishlistCount.setVisibility(View.VISIBLE);
                                            // The badge shows the array length, so three items
                                            // give the text "3".
                                            txtWishlistCount.setText(String.valueOf(jsonArrayWishlistItems.length()));

                                            // Each fetch sets a new adapter and layout manager, so
                                            // the scroll position resets and every row bound
                                            // afterwards sends its own cart check.
                                            AdapterWishlist adapterWishlist = new AdapterWishlist(getContext(), jsonArrayWishlistItems);
                                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                                            recyclerviewWishList.setLayoutManager(layoutManager);
                                            recyclerviewWishList.setAdapter(adapterWishlist);
                                        } else {

                                            // An empty array shows the empty state and hides both
                                            // the list and the badge.
                                            llNoDataInWishlist.setVisibility(View.VISIBLE);
                                            recyclerviewWishList.setVisibility(View.GONE);
                                            txtWishlistCount.setVisibility(View.GONE);
                                        }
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
            public void onError(ANError anError) {
                relativeProgress.setVisibility(View.GONE);
                Log.d("Test", "onResponse object : " + anError.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null error body shows no message; only the log line above records
                            // the failure.
                            if (anError.getErrorBody() != null) {

                                JSONObject obj = new JSONObject(anError.getErrorBody());
                                String status_code = obj.getString("code");
                                String status = obj.getString("status");
                                // Strips square brackets and double quotes, so an array-style
                                // message such as ["Bad request"] is shown as Bad request.
                                String message = obj.getString("message").replace("]", "").replace("[", "").replace("\"", "");

                                // Code "401" ends the session: the login, wishlist-count, shipping
                                // and billing preference groups are cleared and LoginActivity is
                                // started. This fragment's activity is not finished here.
                                if (status_code.equalsIgnoreCase("401")) {
                                    Toast.makeText(getContext(), "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(getContext(), Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(getContext(), Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(getContext(), Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(getContext(), Global.Billing_Preference);
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                } else {

                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the error body is not JSON or lacks code, status or
                            // message, since getString throws on any missing key.
                            e.printStackTrace();
                            //Getting error when parsing error meesage then send Email
                            new SendMail(getContext(),
                                    "reports@mail.example",
                                    "Storefront Exception Report",
                                    "Getting error in WishlistFragment.java When parsing Error response.\n" + e.toString()).execute();
                        }
                    }
                });
            }
        });
    }

    //Remove item from wishlist
    private void RemoveFromWishList(final String wishlistItemId, final String productID, int position) {

        //show Progrees Bar
        relativeProgress.setVisibility(View.VISIBLE);

        // The body carries only the wishlist item id, which the row reads from orderwishlist_id.
        // productID is used only after success, to update the home listings.
        String[] parameter = new String[]{"wishlistitem_id"};
        String[] value = new String[]{wishlistItemId};

        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.RemoveWishlist);
        // Uses headers1 whatever the token state, unlike WishList, which falls back to headers2.
        builder.addJSONObjectBody(Global.bodyParameter(parameter, value)).addHeaders(Global.headers1(getContext()));
        ANRequest request = builder.setTag(WishlistFragment.this).setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();

        request.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

            }
        });
        request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {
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
                                String status = response.getString("status");
                                String message = response.getString("message");

                                if (status.equalsIgnoreCase("ok")) {
                                    // On success the server's message is shown as it is.
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                                    // Passes the removed product's id with the value "0" to three
                                    // static listing methods on MainActivity.
                                    MainActivity.BestSellingListingRefresh(productID, "0");
                                    MainActivity.MostWantedListingRefresh(productID, "0");
                                    MainActivity.NewArrivalListingRefresh(productID, "0");

                                    //Refresh wishlist data
                                    if (jsonArrayWishlistItems.length() > 0) {
                                        WishList();
                                    } else {
                                        txtWishlistCount.setVisibility(View.GONE);
                                    }

                                    //Update wishlist count of Floting Bar
                                    mListener = (OnFragmentInteractionListener) getContext();
                                    mListener.wishlistcountRemove();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(ANError anError) {
                relativeProgress.setVisibility(View.GONE);
                Log.d("Test", "onResponse object : " + anError.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (anError.getErrorBody() != null) {

                                JSONObject obj = new JSONObject(anError.getErrorBody());
                                String status_code = obj.getString("code");
                                String status = obj.getString("status");
                                String message = obj.getString("message").replace("]", "").replace("[", "").replace("\"", "");

                                if (status_code.equalsIgnoreCase("401")) {
                                    Toast.makeText(getContext(), "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(getContext(), Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(getContext(), Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(getContext(), Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(getContext(), Global.Billing_Preference);
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                } else if (message.equalsIgnoreCase("Wishlist Item not found!")) {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                    WishList();
                                } else {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //Getting error when parsing error meesage then send Email
                            new SendMail(getContext(),
                                    "reports@mail.example",
                                    "Storefront Exception Report",
                                    "Getting error in WishlistFragment.java When parsing Error response.\n" + e.toString()).execute();
                        }
                    }
                });
            }
        });
    }

    //Method For Add to Cart
    private void AddToCart(String productID, String productTitle, String Price) {

        // Shows the spinner. Without a stored user id the body is built from the empty arrays, so
        // no product fields are sent.
        relativeProgress.setVisibility(View.VISIBLE);
        String[] Parameter = new String[]{};
        String[] Value = new String[]{};

        String userID = SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERID);
        if (userID != null) {
            // Names and values pair up by index. session_id and category_id go as empty strings;
            // for user "42" adding product "7" the body holds user_id "42" and product_id "7",
            // with name and price alongside.
            Parameter = new String[]{"session_id", "user_id", "product_id", "product_name", "category_id", "price"};
            Value = new String[]{"", userID, productID, productTitle, "", Price};
        }

        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.AddToCart);
        // Uses Global.headers() without a context, unlike the token-aware headers of the wishlist
        // requests.
        builder.addJSONObjectBody(Global.bodyParameter(Parameter, Value)).addHeaders(Global.headers());
        ANRequest anRequest = builder.setTag(WishlistFragment.this).setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();
        anRequest.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

            }
        });
        anRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {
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
                                String status = response.getString("status");
                                String message = response.getString("message");

                                // This status test is case-sensitive, so only lowercase "ok"
                                // counts here, unlike in WishList and RemoveFromWishList.
                                if (status.equals("ok")) {

                                    // After the toast the wishlist is fetched again, so the
                                    // rebound rows run their cart checks and can show the new cart
                                    // state.
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                                    //Refresh wishlist
                                    WishList();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(ANError anError) {
                // Errors here only toast the cleaned message; a 401 code gets no session handling
                // in this request.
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
                                String status_code = obj.getString("code");
                                String status = obj.getString("status");
                                String message = obj.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // The report built below carries anError.toString() rather than the
                            // parse exception.
                            e.printStackTrace();
                            //Getting error when parsing error meesage then send Email
                            new SendMail(getContext(),
                                    "reports@mail.example",
                                    "Storefront Exception Report",
                                    "Getting error in WishlistFragment.java When parsing Error response.\n" + anError.toString()).execute();
                        }
                    }
                });
            }
        });
    }

    //Method for check if item already exists in cart
    private void CheckItemInCart(String productID, final Button btnaddtocart) {

        // Hides the spinner rather than showing it, so per-row checks run without the overlay; the
        // row's button keeps its current text until the answer arrives.
        relativeProgress.setVisibility(View.GONE);
        String[] Parameter = new String[]{};
        String[] Value = new String[]{};

        String userID = SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERID);

        // Without a user id the body comes from the empty arrays and carries no product id.
        if (userID != null) {
            Parameter = new String[]{"session_id", "user_id", "product_id"};
            Value = new String[]{"", userID, productID};
        }

        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.CheckItemINCart);
        // Uses the plain headers() like AddToCart, not the token-aware headers of the wishlist
        // requests.
        builder.addJSONObjectBody(Global.bodyParameter(Parameter, Value)).addHeaders(Global.headers());
        ANRequest anRequest = builder.setTag(WishlistFragment.this).setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();
        anRequest.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

            }
        });
        anRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {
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
                            // Example: a row bound to product "7" is scrolled off and rebound to
                            // product "9", so its tag becomes "9"; the late answer for "7" returns
                            // here without touching the button.
                            if (!productID.equals(btnaddtocart.getTag())) {
                                return;
                            }
                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");

                                if (status.equals("ok")) {

                                    JSONObject payloadObj = response.getJSONObject("payload");
                                    // itemexists_count arrives as a string and is parsed to an
                                    // int, so "2" gives 2.
                                    int itemexistscount = Integer.parseInt(payloadObj.getString("itemexists_count"));
                                    // The text set here is the row's state for the adapter's click
                                    // handler. With is_cart "1", a count above 0 gives "go to
                                    // cart" and 0 gives "view detail"; any other is_cart value
                                    // gives "view detail". These strings must match the ones the
                                    // handler compares against.
                                    if (strIsCart.equalsIgnoreCase("1")) {
                                        if (itemexistscount > 0) {
                                            btnaddtocart.setText("go to cart");
                                        } else {
                                            btnaddtocart.setText("view detail");
                                        }
                                    } else {
                                        btnaddtocart.setText("view detail");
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
            public void onError(ANError anError) {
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
                        // Errors only toast the cleaned message, with no 401 handling, and the
                        // button keeps whatever text it had before.
                        try {
                            if (anError.getErrorBody() != null) {

                                JSONObject obj = new JSONObject(anError.getErrorBody());
                                String status_code = obj.getString("code");
                                String status = obj.getString("status");
                                String message = obj.getString("message").replace("]", "").replace("[", "").replace("\"", "");

                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //Getting error when parsing error meesage then send Email
                            new SendMail(getContext(),
                                    "reports@mail.example",
                                    "Storefront Exception Report",
                                    "Getting error in WishlistFragment.java When parsing Error response.\n" + anError.toString()).execute();
                        }
                    }
                });
            }
        });
    }

    /*Check Product Exists in notify me*/
    private void CheckItemInNofityMe(final String productId) {

        // Sends only the product id; the trailing comma in the array literal adds no element.
        String[] parameter = new String[]{
                "product_id",
        };

        String[] value = new String[]{
                productId
        };

        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.CheckNotifyMe);

        // Header choice follows WishList: headers1 with a stored token, otherwise headers2.
        if (SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERTOKEN) != null) {
            builder.addJSONObjectBody(Global.bodyParameter(parameter, value)).addHeaders(Global.headers1(getContext()));
        } else {
            builder.addJSONObjectBody(Global.bodyParameter(parameter, value)).addHeaders(Global.headers2(getContext()));
        }
        ANRequest anRequest = builder.setTag(WishlistFragment.this).setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();
        anRequest.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

            }
        });
        anRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {
                Log.d("Test", "onResponse object : " + response.toString());
                // The posted runnable is empty, as is the matching one in onError: this check
                // shows no spinner, so there is nothing to hide.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                if (okHttpResponse.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");

                                if (status.equals("ok")) {
                                    //get Payload object
                                    JSONObject payloadObj = response.getJSONObject("payload");
                                    // The payload's count decides the next step: "0" or a negative
                                    // value leads to AddToNotifyMe, while "1" or more only shows
                                    // the already-notified toast.
                                    final int count = Integer.parseInt(payloadObj.getString("count"));
                                    if (count <= 0) {

                                        //Add to Notify me list
                                        AddToNotifyMe(productId);
                                    } else {
                                        Toast.makeText(getActivity(), "User Already Notify This Product !", Toast.LENGTH_SHORT).show();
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
            public void onError(ANError anError) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Log.d("Test", "onResponse object : " + anError.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Same handling as in WishList: a 401 code clears the session preferences
                        // and opens LoginActivity, and other codes toast the cleaned message.
                        try {
                            if (anError.getErrorBody() != null) {

                                JSONObject obj = new JSONObject(anError.getErrorBody());
                                String status_code = obj.getString("code");
                                String status = obj.getString("status");
                                String message = obj.getString("message").replace("]", "").replace("[", "").replace("\"", "");

                                if (status_code.equalsIgnoreCase("401")) {
                                    Toast.makeText(getContext(), "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(getContext(), Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(getContext(), Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(getContext(), Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(getContext(), Global.Billing_Preference);
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //Getting error when parsing error meesage then send Email
                            new SendMail(getContext(),
                                    "reports@mail.example",
                                    "Storefront Exception Report",
                                    "Getting error in ProductDetailFragment.java When parsing Error response.\n" + anError.toString()).execute();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called only from CheckItemInNofityMe, after it finds a count of 0 or less. It shows the
     * spinner, posts the product id with the same token-dependent headers, and shows a toast only
     * for a specific success message.
     */
    private void AddToNotifyMe(String productId) {

        relativeProgress.setVisibility(View.VISIBLE);
        String[] parameter = new String[]{"product_id",};
        String[] value = new String[]{productId};

        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.NotifyMe);

        if (SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERTOKEN) != null) {
            builder.addJSONObjectBody(Global.bodyParameter(parameter, value)).addHeaders(Global.headers1(getContext()));
        } else {
            builder.addJSONObjectBody(Global.bodyParameter(parameter, value)).addHeaders(Global.headers2(getContext()));
        }
        ANRequest anRequest = builder.setTag(WishlistFragment.this).setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();

        anRequest.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

            }
        });
        anRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {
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
                                String status = response.getString("status");
                                String message = response.getString("message");

                                if (status.equals("ok")) {
                                    // Only the message "Notify added", compared ignoring case, is
                                    // shown; any other message with status ok is dropped without a
                                    // toast.
                                    if (message.equalsIgnoreCase("Notify added")) {
                                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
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
            public void onError(ANError anError) {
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
                                String status_code = obj.getString("code");
                                String status = obj.getString("status");
                                String message = obj.getString("message").replace("]", "").replace("[", "").replace("\"", "");

                                // A 401 code clears the same four preference groups and opens
                                // LoginActivity; other codes toast the cleaned message.
                                if (status_code.equalsIgnoreCase("401")) {
                                    Toast.makeText(getContext(), "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(getContext(), Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(getContext(), Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(getContext(), Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(getContext(), Global.Billing_Preference);
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //Getting error when parsing error meesage then send Email
                            new SendMail(getContext(),
                                    "reports@mail.example",
                                    "Storefront Exception Report",
                                    "Getting error in ProductDetailFragment.java When parsing Error response.\n" + anError.toString()).execute();
                        }
                    }
                });
            }
        });
    }

    /**
     * A non-static inner class, so rows can call the fragment's request methods and reach its
     * getContext(). It reads the JSON array it is given and never changes it.
     */
    public class AdapterWishlist extends RecyclerView.Adapter<AdapterWishlist.Viewholder> {

        Context context;
        /**
         * The same array object that WishList stores in jsonArrayWishlistItems; adapter positions
         * index straight into it.
         */
        JSONArray jsonArray;

        public AdapterWishlist(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wishlist, parent, false);
            return new Viewholder(view);
        }

        /**
         * Fills one row from product_data and wires its three click handlers. A missing key throws
         * JSONException, caught at the end, which leaves the rest of the row unbound, so the order
         * of reads here decides how much of a row appears.
         */
        @Override
        public void onBindViewHolder(final Viewholder viewholder, final int position) {
            try {
                final JSONObject jsonObject = jsonArray.getJSONObject(position);
                final JSONObject jsonObjectProductData = jsonObject.getJSONObject("product_data");

                final String productID = jsonObjectProductData.getString("product_id");
                // quantity and stock_status arrive as strings and are parsed to ints for the stock
                // test further down.
                int quantity = Integer.parseInt(jsonObjectProductData.getString("quantity"));
                int stockStatus = Integer.parseInt(jsonObjectProductData.getString("stock_status"));

                viewholder.txtProductName.setText(jsonObjectProductData.getString("name"));
                viewholder.txtProductDes.setText(jsonObjectProductData.getString("short_description"));

                // The rounded sale price only chooses which field to show: "0.40" rounds to 0, so
                // the regular price is shown; "0.50" rounds to 1, so the sale price string is
                // shown, unrounded.
                float salePrice = Float.parseFloat(jsonObjectProductData.getString("sale_price"));
                int salePriceRounded = Math.round(salePrice);

                // Tints the image placeholder spinner with the theme color unless the stored value
                // is the empty string; the tint call needs API 21.
                if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewholder.pbImgHolder.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))));
                    }
                }

                if (salePriceRounded > 0) {
                    // currencysignposition "1" puts the sign before the amount and "2" after it,
                    // giving "$ 19.99" or "19.99 $"; any other value leaves the price text
                    // untouched.
                    if (SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
                        viewholder.txtProductPrice.setText(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysign") + " " + jsonObjectProductData.getString("sale_price"));
                    } else if (SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
                        viewholder.txtProductPrice.setText(jsonObjectProductData.getString("sale_price") + " " + SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysign"));
                    }
                } else {
                    if (SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
                        viewholder.txtProductPrice.setText(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysign") + " " + jsonObjectProductData.getString("price"));
                    } else if (SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
                        viewholder.txtProductPrice.setText(jsonObjectProductData.getString("price") + " " + SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysign"));
                    }
                }

                // Out-of-stock rows skip the cart check; stock_status 0 or a quantity of 0 or less
                // both count as out of stock. Every other row sends a cart check each time it is
                // bound, including rows rebound while scrolling. The button is tagged with its
                // product, so a late check for the row's previous product is dropped.
                viewholder.btnAddtocart.setTag(productID);
                if (stockStatus == 0 || quantity <= 0) {

                    //Product Out of Stock Show Notify me button
                    viewholder.btnAddtocart.setText("notify me");
                } else {

                    //Decide button text from cart state
                    CheckItemInCart(productID, viewholder.btnAddtocart);
                }

                //set click listener
                viewholder.btnRemoveWishlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's JSON object was captured at bind time, so the tap removes the
                        // item this row showed when it was bound.
                        try {
                            //Get wishlist item id
                            String wishlistItemId = jsonObject.getString("orderwishlist_id");
                            RemoveFromWishList(wishlistItemId, productID, position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                //set click listener
                viewholder.btnAddtocart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String productID = jsonObjectProductData.getString("product_id");

                            // Dispatches on the button's current text. "view detail" opens detail,
                            // "go to cart" opens the cart, and anything else starts the notify-me
                            // check; that includes "notify me" and any text the button had before
                            // the cart check answered.
                            if (viewholder.btnAddtocart.getText().equals("view detail")) {

                                String productTitle = jsonObjectProductData.getString("name");
                                String Price = jsonObjectProductData.getString("price");
                                String slug = jsonObjectProductData.getString("slug");

                                //add products to ProductDetailFragment
                                mListener = (OnFragmentInteractionListener) context;
                                mListener.OnProductClick(slug, productTitle, productID);

                            } else if (viewholder.btnAddtocart.getText().equals("go to cart")) {

                                //Go to cart
                                mListener = (OnFragmentInteractionListener) context;
                                mListener.GoToCartList();
                            } else {
                                //Add to Notify me list
                                CheckItemInNofityMe(productID);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                //set click listener
                viewholder.llwishlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping the row body opens product detail whatever the stock or cart
                            // state.
                            String productID = jsonObjectProductData.getString("product_id");
                            String slug = jsonObjectProductData.getString("slug");
                            String productTitle = jsonObjectProductData.getString("name");

                            //add products to ProductDetailFragment
                            mListener = (OnFragmentInteractionListener) context;
                            mListener.OnProductClick(slug, productTitle, productID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The image URL is nested two levels deep, at product_data.main_image.main_image.
                JSONObject jsonObjectImage = jsonObjectProductData.getJSONObject("main_image");
                String MainImage = jsonObjectImage.getString("main_image");

                URL url = null;
                try {
                    // Turning "%20" into spaces and rebuilding through the seven-argument URI
                    // constructor re-encodes spaces and other illegal characters. Both /img/red
                    // dress.jpg and /img/red%20dress.jpg end up as /img/red%20dress.jpg, with no
                    // double encoding.
                    url = new URL(MainImage.replaceAll("%20", " "));
                    String urlString = (new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef())).toURL().toString();

                    //set image to product from server
                    Picasso.with(context).load(urlString).into(viewholder.imageProduct, new Callback() {
                        // The placeholder overlay is hidden only on success; on a load error it
                        // stays over the image view.
                        @Override
                        public void onSuccess() {
                            viewholder.rlImgHolder.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } catch (MalformedURLException e) {
                    // A malformed URL or URI skips the image load and leaves the row's placeholder
                    // showing, and the failure is sent as an exception report through SendMail.
                    e.printStackTrace();
                    //Getting error when parsing url then send Email
                    new SendMail(context,
                            "reports@mail.example",
                            "Storefront Exception Report",
                            "Getting error in WishlistFragment.java When parsing url\n" + e.toString()).execute();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    //Getting error when parsing url then send Email
                    new SendMail(context,
                            "reports@mail.example",
                            "Storefront Exception Report",
                            "Getting error in WishlistFragment.java When parsing url\n" + e.toString()).execute();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count is fixed by the array given at construction; each new fetch replaces
            // the whole adapter rather than changing this array.
            return jsonArray.length();
        }

        /**
         * Looks up the row views once per created row and applies fonts, text colors and button
         * styling there, so binding only sets content and click handlers.
         */
        public class Viewholder extends RecyclerView.ViewHolder {

            TextView txtProductName, txtProductDes, txtProductPrice;
            ImageView imageProduct;
            Button btnAddtocart, btnRemoveWishlist;
            LinearLayout llwishlist;
            ProgressBar pbImgHolder;
            RelativeLayout rlImgHolder;

            public Viewholder(View itemView) {
                super(itemView);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                txtProductDes = itemView.findViewById(R.id.txtProductDes);
                txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
                imageProduct = itemView.findViewById(R.id.imageProduct);
                btnAddtocart = itemView.findViewById(R.id.btnAddtocart);
                btnRemoveWishlist = itemView.findViewById(R.id.btnRemoveWishlist);
                llwishlist = itemView.findViewById(R.id.llwishlist);
                pbImgHolder = itemView.findViewById(R.id.pbImgHolder);
                rlImgHolder = itemView.findViewById(R.id.rlImgHolder);

                // getContext() here is the fragment's context, reached through the enclosing
                // instance, while the color calls below read the adapter's context field.
                txtProductName.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
                txtProductDes.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
                txtProductPrice.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));

                // Each color group is applied only when its setting is stored; otherwise the
                // layout's colors stay.
                if (SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textcolor") != null) {
                    txtProductName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                    txtProductPrice.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                    btnRemoveWishlist.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                }

                if (SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor") != null) {
                    txtProductDes.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));
                }
                //Change button background color and text color
                chanageButton(btnAddtocart);
                chanageButton(btnRemoveWishlist);

            }
        }
    }

    /*Genral Button Change Fuction*/
    public void chanageButton(Button button) {

        // The text color is applied unless the stored btntextcolor is the empty string.
        if (!"".equals(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "btntextcolor"))) {
            button.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "btntextcolor")));
        }

        // Setting the resource first gives the button its background. getCurrent() on it is then
        // cast to GradientDrawable, so ic_button must resolve to a shape drawable or the cast
        // throws ClassCastException.
        button.setBackgroundResource(R.drawable.ic_button);
        GradientDrawable bgShape = (GradientDrawable) button.getBackground().getCurrent();
        bgShape.setShape(GradientDrawable.RECTANGLE);

        if (!"".equals(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
            bgShape.setColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        }

        // The corner radius is in pixels, not density-independent units: 60 here against 10 for
        // the continue-shopping button.
        bgShape.setCornerRadius(60);
    }

    /*Genral Button Change Fuction*/
    public void chanageButton1(Button button) {

        if (!"".equals(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
            button.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "btntextcolor")));
        }

        // Same steps as chanageButton, but on ic_continueshopping, which must likewise resolve to
        // a shape drawable, with a 10-pixel corner radius.
        button.setBackgroundResource(R.drawable.ic_continueshopping);
        GradientDrawable bgShape = (GradientDrawable) button.getBackground().getCurrent();
        bgShape.setShape(GradientDrawable.RECTANGLE);

        if (!"".equals(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
            bgShape.setColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        }

        bgShape.setCornerRadius(10);
    }
}
