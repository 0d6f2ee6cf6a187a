/*
 * Runs the storefront home screen. onCreate binds views and click targets, then getAppSetting
 * saves every settings key into APPSetting_PREFERENCE, applies the colors, and only then calls
 * getHomePage, so the settings exist before prices render. Every store call goes through post,
 * which picks signed-in or guest headers and hands an "ok" payload to a Reply on the main thread.
 * Fragments replace the content on a back stack; when it empties, the listener restores home and,
 * if it was showing, the category listing. Static fields expose the drawer and home lists to the
 * public static methods.
 */
package com.fenladex.majesticlady.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Adapter.AdapterBanner;
import com.fenladex.majesticlady.Fragment.CheckoutFragment;
import com.fenladex.majesticlady.Fragment.FeedbackFragment;
import com.fenladex.majesticlady.Fragment.MegaMenuCategoryFragment;
import com.fenladex.majesticlady.Fragment.PlaceOrderSuccessFragment;
import com.fenladex.majesticlady.Fragment.ProductDetailFragment;
import com.fenladex.majesticlady.Fragment.WishlistFragment;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.NetworkChangeReceiver;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.AddressList;
import com.fenladex.majesticlady.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

import okhttp3.Response;

/**
 * The launcher: loads the store's app settings before any screen reads them, then shows home
 * (banners and three product lists), the drawer and the bottom bar, and hosts the fragments.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        FeedbackFragment.OnFragmentInteractionListener, MegaMenuCategoryFragment.OnFragmentInteractionListener,
        PlaceOrderSuccessFragment.OnFragmentInteractionListener, WishlistFragment.OnFragmentInteractionListener,
        ProductDetailFragment.OnFragmentInteractionListener {

    /** Read by Back: the order-placed screen returns home, not to checkout. */
    public static boolean PlaceOrderSuccessback = false;
    /** true: Back returns home; false: Back pops the fragment stack. */
    private static boolean isBackToHome = true;
    /**
     * Static so manageDrawer can reach it; each onCreate replaces it with the new activity's
     * drawer.
     */
    private static DrawerLayout drawerLayout;
    /**
     * The home lists' JSON, kept so refreshListing can edit an item in place; it stays null until
     * the first HomePage reply.
     */
    private static JSONArray jsonArrayMostWanted, jsonArrayBestSelling, jsonArrayNewArrival;
    /**
     * Adapters over the same arrays, notified after refreshListing changes an entry.
     */
    private static AdapterProduct adapterMostWanted, adapterBestSelling, adapterNewArrival;
    /** The application the network receiver is registered on. */
    private static Context receiverContext;

    Context context = this;
    /** The category listing lies under the fragments, so emptying their stack returns to it. */
    boolean isListingUnder;
    /**
     * Title of the current category listing, kept so showListing can restore it after the
     * fragments are popped.
     */
    String listingName;
    ImageView imageNavigation, imageCartBack, imageLogo;
    TextView txtCatName, txtWishlistCount, txtCartCount, navLogin;
    View frameLayoutCart, cardviewBottomNavigation, llBottomNavigation, scrollHome;
    LinearLayout llToolbar;
    RelativeLayout relativeProgress;
    RecyclerView recyclerviewBanner, recyclerviewMostWanted, recyclerviewBestSelling, recyclerviewNewArrival, recyclerviewProductListing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A new home is not the order-placed screen, whatever an earlier one left set.
        PlaceOrderSuccessback = false;
        if (receiverContext != getApplicationContext()) {
            // Registered once on the application, so every open screen hears of network changes.
            receiverContext = getApplicationContext();
            receiverContext.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        drawerLayout = findViewById(R.id.drawerLayout);
        llToolbar = findViewById(R.id.llToolbar);
        imageNavigation = findViewById(R.id.imageNavigation);
        imageCartBack = findViewById(R.id.imageCartBack);
        imageLogo = findViewById(R.id.imageLogo);
        txtCatName = findViewById(R.id.txtCatName);
        txtWishlistCount = findViewById(R.id.txtWishlistCount);
        txtCartCount = findViewById(R.id.txtCartCount);
        frameLayoutCart = findViewById(R.id.frameLayoutCart);
        cardviewBottomNavigation = findViewById(R.id.cardviewBottomNavigation);
        llBottomNavigation = findViewById(R.id.llBottomNavigation);
        scrollHome = findViewById(R.id.scrollHome);
        relativeProgress = findViewById(R.id.relativeProgress);
        navLogin = findViewById(R.id.navLogin);
        recyclerviewBanner = findViewById(R.id.recyclerviewBanner);
        recyclerviewMostWanted = findViewById(R.id.recyclerviewMostWanted);
        recyclerviewBestSelling = findViewById(R.id.recyclerviewBestSelling);
        recyclerviewNewArrival = findViewById(R.id.recyclerviewNewArrival);
        recyclerviewProductListing = findViewById(R.id.recyclerviewProductListing);
        // The three home lists scroll sideways; the category listing below scrolls down.
        recyclerviewBanner.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerviewMostWanted.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerviewBestSelling.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerviewNewArrival.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerviewProductListing.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Every toolbar, bottom-bar and drawer entry is routed to onClick, which dispatches on the
        // view id.
        int[] clickable = {R.id.imageNavigation, R.id.imageCartBack, R.id.frameLayoutCart, R.id.frameLayoutWishlist,
                R.id.txtBottomHome, R.id.txtBottomCategories, R.id.txtBottomWishlist, R.id.txtBottomCart,
                R.id.navHome, R.id.navCategories, R.id.navWishlist, R.id.navCart, R.id.navMyOrders,
                R.id.navMyAddresses, R.id.navFeedback, R.id.navReviews, R.id.navLogin};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        // Fires on every push and pop, but only an empty stack restores home, plus the listing if
        // showFragment recorded one underneath.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    showHome();
                    if (isListingUnder) {
                        showListing();
                    }
                }
            }
        });
        // All loading starts here: the home page is requested only from inside the settings reply.
        getAppSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on each resume, so the drawer entry follows a sign-in done on LoginActivity or
        // a sign-out elsewhere.
        navLogin.setText(SharedPreference.GetPreference(context, Global.LOGIN_PREFERENCE, Global.USERID) != null ? R.string.logout : R.string.login);
    }

    //region: AppSetting API, saved into APPSetting_PREFERENCE before anything reads it
    private void getAppSetting() {
        relativeProgress.setVisibility(View.VISIBLE);
        // The settings call sends an empty body.
        post(StaticUtility.AppSetting, new String[]{}, new String[]{}, new Reply() {
            @Override
            public void onPayload(JSONObject response) throws JSONException {
                JSONObject payload = response.getJSONObject("payload");
                // SavePreference takes no preference name, so every payload key is written as a
                // string into the preference opened here; themeprimarycolor is stored under that
                // same name for all screens to read.
                SharedPreference.CreatePreference(context, Global.APPSetting_PREFERENCE);
                for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    SharedPreference.SavePreference(key, payload.getString(key));
                }
                // Runs only after saving, because applyAppSetting reads the colors back from the
                // preference.
                applyAppSetting();
                // Home is requested after the settings exist, since the product cards read
                // currencysign and currencysignposition from them.
                getHomePage();
            }
        });
    }

    private void applyAppSetting() {
        int themeColor = Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"));
        int btnTextColor = Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor"));
        llToolbar.setBackgroundColor(themeColor);
        txtCatName.setTextColor(btnTextColor);
        txtCatName.setTypeface(Typefaces.TypefaceCalibri_bold(context));
        // setIndeterminateTintList needs API 21, so older devices keep the default spinner color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ProgressBar) findViewById(R.id.progress)).setIndeterminateTintList(ColorStateList.valueOf(themeColor));
        }
        int[] titles = {R.id.txtMostWanted, R.id.txtBestSelling, R.id.txtNewArrival};
        for (int id : titles) {
            ((TextView) findViewById(id)).setTypeface(Typefaces.TypefaceCalibri_bold(context));
        }
    }

    //region: HomePage API: banners, the three product lists and the toolbar counts
    private void getHomePage() {
        relativeProgress.setVisibility(View.VISIBLE);
        post(StaticUtility.HomePage, new String[]{}, new String[]{}, new Reply() {
            @Override
            public void onPayload(JSONObject response) throws JSONException {
                JSONObject payload = response.getJSONObject("payload");
                // Each reply builds new adapters and replaces the static arrays and adapters that
                // refreshListing uses.
                recyclerviewBanner.setAdapter(new AdapterBanner(context, payload.getJSONArray("banners")));
                jsonArrayMostWanted = payload.getJSONArray("mostwanted");
                jsonArrayBestSelling = payload.getJSONArray("bestselling");
                jsonArrayNewArrival = payload.getJSONArray("newarrival");
                adapterMostWanted = new AdapterProduct(jsonArrayMostWanted);
                adapterBestSelling = new AdapterProduct(jsonArrayBestSelling);
                adapterNewArrival = new AdapterProduct(jsonArrayNewArrival);
                recyclerviewMostWanted.setAdapter(adapterMostWanted);
                recyclerviewBestSelling.setAdapter(adapterBestSelling);
                recyclerviewNewArrival.setAdapter(adapterNewArrival);
                // optInt gives 0 for a missing count, and setCount then hides that badge.
                setCount(txtWishlistCount, payload.optInt("wishlist_count"));
                setCount(txtCartCount, payload.optInt("cart_count"));
            }
        });
    }

    //region: ProductListing API: the products of one category
    private void getProductListing(String slug) {
        relativeProgress.setVisibility(View.VISIBLE);
        // Requests only the first 50 products, starting at offset 0.
        post(StaticUtility.ProductListing, new String[]{"slug", "offset", "limit"}, new String[]{slug, "0", "50"}, new Reply() {
            @Override
            public void onPayload(JSONObject response) throws JSONException {
                // Fills the listing that gotoProductListing emptied and made visible before this
                // call.
                recyclerviewProductListing.setAdapter(new AdapterProduct(response.getJSONObject("payload").getJSONArray("products")));
            }
        });
    }

    /** One store call: the payload of an "ok" reply goes to the Reply on the main thread, an error body's message is toasted. */
    private void post(String call, String[] keys, String[] values, final Reply reply) {
        // A saved token means signed in, which selects headers1; with no token, guest headers2 are
        // used instead.
        boolean signedIn = SharedPreference.GetPreference(context, Global.LOGIN_PREFERENCE, Global.USERTOKEN) != null;
        ANRequest.PostRequestBuilder postRequestBuilder = AndroidNetworking.post(StaticUtility.URL + call);
        postRequestBuilder.addJSONObjectBody(Global.bodyParameter(keys, values))
                .addHeaders(signedIn ? Global.headers1(context) : Global.headers2(context));
        ANRequest anRequest = postRequestBuilder.setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();
        anRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {
                // Moves back to the main thread so the Reply may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                        try {
                            // A status other than "ok" only hides the progress.
                            if (response.getString("status").equals("ok")) {
                                // A JSONException thrown inside the Reply is caught below and
                                // mailed as a parse error as well.
                                reply.onPayload(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SendMail sm = new SendMail(context, "errors@shop.example", "Shop Exception Report", "Getting error in MainActivity.java When parsing response.\n" + e.toString());
                            sm.execute();
                        }
                    }
                });
            }

            @Override
            public void onError(ANError anError) {
                // Hides the progress whatever the error holds.
                relativeProgress.setVisibility(View.GONE);
                Log.d("Test", "onError : " + anError.toString());
                try {
                    if (anError.getErrorBody() != null) {
                        JSONObject jsonObj = new JSONObject(anError.getErrorBody());
                        Toast.makeText(context, jsonObj.getString("message").replace("]", "").replace("[", "").replace("\"", ""), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Store not reachable", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SendMail sm = new SendMail(context, "errors@shop.example", "Shop Exception Report", "Getting error in MainActivity.java When parsing Error response.\n" + e.toString());
                    sm.execute();
                }
            }
        });
    }

    /**
     * Each call supplies its own handling of an "ok" reply; it may throw JSONException, which post
     * catches.
     */
    interface Reply {
        void onPayload(JSONObject response) throws JSONException;
    }

    /**
     * Shows the number, and hides the badge when the count is zero or less.
     */
    private static void setCount(TextView textView, int count) {
        textView.setText(String.valueOf(count));
        textView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void addToCount(TextView textView, int change) {
        // The leading "0" lets an empty badge parse as 0; text "3" becomes "03", which is 3, and
        // adding 1 gives 4.
        setCount(textView, Integer.parseInt("0" + textView.getText().toString().trim()) + change);
    }

    @Override
    public void onClick(View view) {
        // Any tap closes the drawer first; the menu button case reopens it just below.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (view.getId()) {
            case R.id.imageNavigation:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.imageCartBack:
                onBackPressed();
                break;
            case R.id.txtBottomHome:
            case R.id.navHome:
                goHome();
                break;
            case R.id.txtBottomCategories:
            case R.id.navCategories:
                showFragment(new MegaMenuCategoryFragment());
                break;
            case R.id.frameLayoutWishlist:
            case R.id.txtBottomWishlist:
            case R.id.navWishlist:
                showFragment(new WishlistFragment());
                break;
            case R.id.frameLayoutCart:
            case R.id.txtBottomCart:
            case R.id.navCart:
                GoToCartList();
                break;
            case R.id.navMyAddresses:
                Bundle bundleAddress = new Bundle();
                bundleAddress.putString("ActivityType", "MainActivity");
                bundleAddress.putSerializable("AddressList", new ArrayList<AddressList>());
                bundleAddress.putString("AddressType", "0");
                bundleAddress.putString("AddressTypeName", getString(R.string.my_addresses));
                startActivity(new Intent(context, MyAccountAddressListActivity.class).putExtra("BundleAddress", bundleAddress));
                break;
            case R.id.navFeedback:
                showFragment(new FeedbackFragment());
                break;
            case R.id.navMyOrders:
                startActivity(new Intent(context, OrderHistoryActivity.class).putExtra("Redirect", "MainActivity"));
                break;
            case R.id.navReviews:
                startActivity(new Intent(context, ReviewsActivity.class));
                break;
            case R.id.navLogin:
                // Logout clears the sign-in, wishlist count, shipping and billing preferences,
                // then reloads home, which now goes out with guest headers because no token
                // remains.
                if (SharedPreference.GetPreference(context, Global.LOGIN_PREFERENCE, Global.USERID) != null) {
                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);
                    SharedPreference.ClearPreference(context, Global.WishlistCountPreference);
                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                    SharedPreference.ClearPreference(context, Global.Billing_Preference);
                    navLogin.setText(R.string.login);
                    getHomePage();
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
        }
    }

    /** Shows a fragment over home; Back pops it again. */
    public void showFragment(Fragment fragment) {
        // Only the first fragment over home records whether the listing was showing; later pushes
        // would otherwise record the hidden state set below.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            isListingUnder = recyclerviewProductListing.getVisibility() == View.VISIBLE;
        }
        // Home and the listing are hidden because the fragment takes their place.
        scrollHome.setVisibility(View.GONE);
        recyclerviewProductListing.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayoutMain, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void goHome() {
        if (PlaceOrderSuccessback) {
            getHomePage(); // the order emptied the cart: the counts again
        }
        // Cleared so later Back presses follow isBackToHome again.
        PlaceOrderSuccessback = false;
        // Cleared before popping, so the back-stack listener restores home rather than the
        // listing.
        isListingUnder = false;
        // A null name with POP_BACK_STACK_INCLUSIVE pops every fragment at once.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showHome();
    }

    /** Home with the home toolbar: the menu, logo, counts and bottom bar. */
    private void showHome() {
        scrollHome.setVisibility(View.VISIBLE);
        recyclerviewProductListing.setVisibility(View.GONE);
        imageNavigation.setVisibility(View.VISIBLE);
        imageLogo.setVisibility(View.VISIBLE);
        frameLayoutCart.setVisibility(View.VISIBLE);
        imageCartBack.setVisibility(View.GONE);
        txtCatName.setVisibility(View.GONE);
        cardviewBottomNavigation.setVisibility(View.VISIBLE);
        llBottomNavigation.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: the drawer first, then the fragment stack, then the
        // listing, and only after that leaving the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // While isBackToHome is true (the default), Back from any fragment clears the whole
            // stack; when false, it pops one fragment.
            if (PlaceOrderSuccessback || isBackToHome) {
                goHome();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else if (recyclerviewProductListing.getVisibility() == View.VISIBLE) {
            // A listing with no fragments over it returns to home.
            showHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets how Back treats fragments; the flag is static and holds until it is set again.
     */
    public static void manageBackPress(boolean backToHome) {
        isBackToHome = backToHome;
    }

    /**
     * Acts on the drawer of the most recently created MainActivity.
     */
    public static void manageDrawer(boolean open) {
        if (open) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Each of these three updates one home list by product id; flag is the is_wishlist value to
     * store.
     */
    public static void MostWantedListingRefresh(String productId, String flag) {
        refreshListing(jsonArrayMostWanted, adapterMostWanted, productId, flag);
    }

    public static void BestSellingListingRefresh(String productId, String flag) {
        refreshListing(jsonArrayBestSelling, adapterBestSelling, productId, flag);
    }

    public static void NewArrivalListingRefresh(String productId, String flag) {
        refreshListing(jsonArrayNewArrival, adapterNewArrival, productId, flag);
    }

    /** Sets the wishlist mark ("1" or "0") of productId in one home list. */
    private static void refreshListing(JSONArray jsonArray, AdapterProduct adapter, String productId, String flag) {
        // The array is null before the first HomePage reply, so there is nothing to update yet.
        if (jsonArray == null) {
            return;
        }
        try {
            // Updates every entry with a matching product_id, not only the first one.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("product_id").equals(productId)) {
                    jsonArray.getJSONObject(i).put("is_wishlist", flag);
                    // Rebinds only that card, which redraws its heart from the new is_wishlist
                    // value.
                    adapter.notifyItemChanged(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void gotoSubmitFeedback(String product_id, String orderitem_id) {
        // Passes the product and order item ids straight through to the feedback screen.
        Intent intent = new Intent(context, SubmitFeedbackActivity.class);
        intent.putExtra("product_id", product_id);
        intent.putExtra("orderitem_id", orderitem_id);
        startActivity(intent);
    }

    @Override
    public void gotoProductListing(String slug, String name) {
        // Cleared before popping so the listener shows plain home; showListing then switches to
        // the listing.
        isListingUnder = false;
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        listingName = name;
        // Clears the previous category's cards while the new ones load.
        recyclerviewProductListing.setAdapter(null);
        showListing();
        getProductListing(slug);
    }

    /**
     * Only the logo gives way to the category title; the menu, cart and bottom bar stay as
     * showHome left them.
     */
    private void showListing() {
        scrollHome.setVisibility(View.GONE);
        recyclerviewProductListing.setVisibility(View.VISIBLE);
        imageLogo.setVisibility(View.GONE);
        txtCatName.setVisibility(View.VISIBLE);
        txtCatName.setText(listingName);
    }

    @Override
    public void onAddToCartProduct() {
        // The badge is adjusted locally, not fetched; the next HomePage reply sets it to the
        // store's count.
        addToCount(txtCartCount, 1);
    }

    @Override
    public void OnProductClick(String slug, String name, String productID) {
        showFragment(ProductDetailFragment.newInstance(slug, name, productID));
    }

    @Override
    public void WishlistCount() {
        addToCount(txtWishlistCount, 1);
    }

    @Override
    public void wishlistcountRemove() {
        addToCount(txtWishlistCount, -1);
    }

    @Override
    public void GoToCartList() {
        showFragment(new CheckoutFragment());
    }

    /** Product cards of the home lists and of a category listing; a tap opens the product. */
    class AdapterProduct extends RecyclerView.Adapter<AdapterProduct.Viewholder> {
        /**
         * The array the adapter was built with; refreshListing edits it in place, so
         * notifyItemChanged is enough to redraw a card.
         */
        final JSONArray products;

        AdapterProduct(JSONArray products) {
            this.products = products;
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Viewholder(LayoutInflater.from(context).inflate(R.layout.row_product, parent, false));
        }

        @Override
        public void onBindViewHolder(Viewholder holder, int position) {
            try {
                final JSONObject product = products.getJSONObject(position);
                holder.txtProductName.setText(product.getString("name"));
                // sale_price is shown when it rounds above 0; "0.40" rounds to 0, so price is
                // shown, while "0.60" rounds to 1 and is shown as written.
                String amount = Math.round(Float.parseFloat(product.getString("sale_price"))) > 0 ? product.getString("sale_price") : product.getString("price");
                String sign = SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysign");
                String position1 = SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysignposition");
                // A currencysignposition of "1" puts the sign first: sign "$" and amount "250"
                // give "$. 250", and any other value gives "250. $".
                holder.txtProductPrice.setText(position1.equals("1") ? sign + ". " + amount : amount + ". " + sign);
                // A missing is_wishlist falls back to an empty string, which shows the empty
                // heart.
                holder.imageWishlistMark.setImageResource(product.optString("is_wishlist").equals("1") ? R.drawable.ic_select_heart : R.drawable.ic_heart);
                Picasso.with(context).load(product.getJSONObject("main_image").getString("main_image")).into(holder.imageProduct);
                // The listener captures this row's product, so a recycled view opens the product
                // it was bound to most recently.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnProductClick(product.optString("slug"), product.optString("name"), product.optString("product_id"));
                    }
                });
            } catch (JSONException e) {
                // A row missing a required key stops binding at that key, and the rest of the row
                // keeps what the recycled view showed before.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return products.length();
        }

        class Viewholder extends RecyclerView.ViewHolder {
            ImageView imageProduct, imageWishlistMark;
            TextView txtProductName, txtProductPrice;

            Viewholder(View itemView) {
                super(itemView);
                imageProduct = itemView.findViewById(R.id.imageProduct);
                imageWishlistMark = itemView.findViewById(R.id.imageWishlistMark);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
            }
        }
    }
}
