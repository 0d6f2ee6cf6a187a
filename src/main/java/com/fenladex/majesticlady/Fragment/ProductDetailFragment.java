/*
 * Product page: loads one product by slug and lets the user pick a variation, add-on services and
 * a quantity, then add it to the cart, wishlist or notify list. onCreate reads slug, name and
 * product id from the arguments. onCreateView sets up the host toolbar and the views, then starts
 * the product detail and add-on service requests. Every request goes through post(), which may
 * show the shared relativeProgress overlay and hands the reply to a listener object; the listeners
 * write into this fragment's package-visible fields and views and may start further requests. The
 * cart button's text is the state onClick dispatches on. Chosen add-ons build up TotalProductPrice
 * and productIDs, and chosen terms fill strAttrTerm and variationAttribute, all of which AddToCart
 * sends.
 */
package com.fenladex.majesticlady.Fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Adapter.AddOnServiceAdapter;
import com.fenladex.majesticlady.Adapter.PreviewViewPagerAdapter;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.AddOnService;
import com.fenladex.majesticlady.Model.DefaultVariation;
import com.fenladex.majesticlady.Model.Reviews;
import com.fenladex.majesticlady.Model.Sliders;
import com.fenladex.majesticlady.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.Response;

/**
 * One product: slider, prices, variations, quantity, add-on services, cart, wishlist, notify me,
 * pincode check, related products and reviews. Each request hands its reply to its
 * listener (ProductDetailListener, AddToCartListener, ...), which fills the fields and views below.
 */
public class ProductDetailFragment extends Fragment implements View.OnClickListener, AddOnServiceAdapter.AddOnServiceEvent {

    /**
     * These argument keys are written by newInstance and read back in onCreate.
     */
    private static final String ARG_SLUG = "slug";
    private static final String ARG_NAME = "name";
    private static final String ARG_PRODUCT_ID = "product_id";

    /**
     * Set in onAttach and cleared in onDetach. The related product tap and AddToCartListener also
     * reassign it from the context.
     */
    OnFragmentInteractionListener mListener;

    // Views filled by the reply listeners
    RelativeLayout relativeProgress;
    /**
     * The overlay's spinner, tinted with the theme colour in APPSetting.
     */
    ProgressBar progress;
    TextView txtProductName, txtProductSortDes, txtExpectedDelivery, txtReturndays, txtProductDetail,
            textProductSalePrice, mTxtTotalPrice, txt_product_base_price, txtisAvalible, txtAddtoCart,
            txtAddtoWishlist, txtCheckPincode, txtShowMore;
    ImageView imageExpectedDelivery, imageReturndays, imageCashondelivery, imageProductWishlist;
    EditText editTextPincode;
    Spinner sp_qty;
    LinearLayout ll_qty, llVariation, llRelatedProduct, llReviews, llAddOnService;
    View viewVariation;
    RecyclerView recyclerviewReletedProduct, recyclerviewReviews, recyclerviewVariation, recyclerviewAddOnService;
    RatingBar reviewRatingbar;
    ViewPager ViewPagerSlider;

    // Host toolbar views
    ImageView imageCartBack, imageNavigation, imageLogo;
    FrameLayout frameLayoutCart;
    TextView txtCatName;

    // Product state
    String strSlug, strName, strProductName, strMainProductID;
    /** The chosen variation's product id; "" for a simple product (the listeners fall back to strMainProductID). */
    String strProductID = "";
    String strPincodeMessage;
    int quantity, Stock_Status, intSalePrice, intBasePrice;
    /** The price of one item with the chosen add-on services. */
    int TotalProductPrice;
    /** Image urls of the slider: the main image, then the gallery. */
    String[] img;
    /**
     * jsonArrayRelatedProduct is set by RelatedProductsListener and shown through
     * AdapterRelatedProduct.
     */
    JSONArray jsonArrayGelleryImage, jsonArrayVariation, jsonArrayRelatedProduct;
    /**
     * CheckItemInCartListener replaces this with a new empty list on every successful reply.
     */
    ArrayList<Reviews> reviewses = new ArrayList<>();
    /**
     * Reset to 0 by getReviews before each review request.
     */
    float floatRating;

    /** Ids of the chosen add-on services, sent with the next add to cart. */
    ArrayList<String> productIDs = new ArrayList<>();
    /** Attribute name to term name of the chosen variation, named in the next add to cart. */
    LinkedHashMap<String, String> variationAttribute = new LinkedHashMap<>();
    ArrayList<DefaultVariation> defaultVariations = new ArrayList<>();
    /** Attribute ids and term ids of the default variation (DefaultVariationListener). */
    String[] strArrayAttr, strArrayAttrTerm;
    /** The chosen term id of each usedVariation attribute, by row. */
    String[] strAttrTerm;
    String productVariationid, Variationattritem_name;

    ArrayList<AddOnService> addOnServices = new ArrayList<>();
    AddOnServiceAdapter addOnServiceAdapter;
    /**
     * Toggled by txtShowMore and passed to every new AddOnServiceAdapter, so show more or less
     * survives adapter rebuilds.
     */
    boolean isShowMore = false;

    public ProductDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The values are stored as arguments rather than fields, so they are kept when the system
     * recreates the fragment and onCreate reads them back.
     */
    public static ProductDetailFragment newInstance(String slug, String name, String productID) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG, slug);
        args.putString(ARG_NAME, name);
        args.putString(ARG_PRODUCT_ID, productID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, slug, name and product id stay null.
        if (getArguments() != null) {
            strSlug = getArguments().getString(ARG_SLUG);
            strName = getArguments().getString(ARG_NAME);
            strMainProductID = getArguments().getString(ARG_PRODUCT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back returns to the screen this product was opened from.
        MainActivity.manageBackPress(false);
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);

        // These views belong to the host activity's layout, so the host must contain these ids.
        // The page shows back, cart and the product name as title, and hides navigation and logo.
        imageCartBack = getActivity().findViewById(R.id.imageCartBack);
        imageNavigation = getActivity().findViewById(R.id.imageNavigation);
        imageLogo = getActivity().findViewById(R.id.imageLogo);
        frameLayoutCart = getActivity().findViewById(R.id.frameLayoutCart);
        txtCatName = getActivity().findViewById(R.id.txtCatName);
        imageCartBack.setVisibility(View.VISIBLE);
        imageNavigation.setVisibility(View.GONE);
        imageLogo.setVisibility(View.GONE);
        frameLayoutCart.setVisibility(View.VISIBLE);
        txtCatName.setVisibility(View.VISIBLE);
        txtCatName.setText(strName);

        // Initialization must run first because TypeFace, APPSetting and OnClickListener all use
        // the views it finds.
        Initialization(view);
        TypeFace();
        APPSetting();
        OnClickListener();

        // Both requests start together and each shows the shared overlay. The add-on reply hides
        // it on its own, so it can disappear while the product detail request is still running.
        ProductDetail(strSlug);
        AddOnServices(strMainProductID);
        return view;
    }

    private void Initialization(View view) {
        relativeProgress = view.findViewById(R.id.relativeProgress);
        progress = view.findViewById(R.id.progress);
        txtProductName = view.findViewById(R.id.txtProductName);
        txtProductSortDes = view.findViewById(R.id.txtProductSortDes);
        txtExpectedDelivery = view.findViewById(R.id.txtExpectedDelivery);
        txtReturndays = view.findViewById(R.id.txtReturndays);
        txtProductDetail = view.findViewById(R.id.txtProductDetail);
        textProductSalePrice = view.findViewById(R.id.textProductSalePrice);
        mTxtTotalPrice = view.findViewById(R.id.mTxtTotalPrice);
        txt_product_base_price = view.findViewById(R.id.txt_product_base_price);
        txtisAvalible = view.findViewById(R.id.txtisAvalible);
        txtAddtoCart = view.findViewById(R.id.txtAddtoCart);
        txtAddtoWishlist = view.findViewById(R.id.txtAddtoWishlist);
        txtCheckPincode = view.findViewById(R.id.txtCheckPincode);
        txtShowMore = view.findViewById(R.id.txtShowMore);
        imageExpectedDelivery = view.findViewById(R.id.imageExpectedDelivery);
        imageReturndays = view.findViewById(R.id.imageReturndays);
        imageCashondelivery = view.findViewById(R.id.imageCashondelivery);
        imageProductWishlist = view.findViewById(R.id.imageProductWishlist);
        editTextPincode = view.findViewById(R.id.editTextPincode);
        sp_qty = view.findViewById(R.id.sp_qty);
        ll_qty = view.findViewById(R.id.ll_qty);
        llVariation = view.findViewById(R.id.llVariation);
        viewVariation = view.findViewById(R.id.viewVariation);
        llRelatedProduct = view.findViewById(R.id.llRelatedProduct);
        llReviews = view.findViewById(R.id.llReviews);
        llAddOnService = view.findViewById(R.id.llAddOnService);
        recyclerviewReletedProduct = view.findViewById(R.id.recyclerviewReletedProduct);
        recyclerviewReviews = view.findViewById(R.id.recyclerviewReviews);
        recyclerviewVariation = view.findViewById(R.id.recyclerviewVariation);
        recyclerviewAddOnService = view.findViewById(R.id.recyclerviewAddOnService);
        reviewRatingbar = view.findViewById(R.id.reviewRatingbar);
        ViewPagerSlider = view.findViewById(R.id.ViewPagerSlider);
        // Only the layout manager is set here. The adapter comes with the add-on service reply.
        recyclerviewAddOnService.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The base price is struck through so it reads as the old price next to the sale price.
        txt_product_base_price.setPaintFlags(txt_product_base_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The last pincode that passed the check (CheckPincodeListener saves it).
        String pincode = SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, "pincode");
        // Null when no pincode has been saved, which leaves the field empty.
        if (pincode != null) {
            editTextPincode.setText(pincode);
        }
    }

    private void TypeFace() {
        txtProductName.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
        textProductSalePrice.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
        mTxtTotalPrice.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
        txtAddtoCart.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
        txtAddtoWishlist.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
        // EditText extends TextView, so the pincode field can share this loop.
        for (TextView textView : new TextView[]{txtProductSortDes, txtExpectedDelivery, txtReturndays, txtProductDetail,
                txt_product_base_price, txtisAvalible, txtCheckPincode, txtShowMore, editTextPincode}) {
            textView.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        }
    }

    private void APPSetting() {
        String themeColor = SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor");
        // Without a theme colour, the spinner, buttons and Show more keep their layout colours.
        // The button text colour is checked on its own below.
        if (themeColor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
            }
            for (TextView button : new TextView[]{txtAddtoCart, txtAddtoWishlist, txtCheckPincode}) {
                // Each button's background must resolve to a GradientDrawable, or this cast throws
                // ClassCastException. Only the drawable for the current state is recoloured.
                GradientDrawable bgShape = (GradientDrawable) button.getBackground().getCurrent();
                bgShape.setColor(Color.parseColor(themeColor));
            }
            txtShowMore.setTextColor(Color.parseColor(themeColor));
        }
        if (SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "btntextcolor") != null) {
            txtCatName.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "btntextcolor")));
        }
    }

    private void OnClickListener() {
        txtAddtoCart.setOnClickListener(this);
        txtAddtoWishlist.setOnClickListener(this);
        txtCheckPincode.setOnClickListener(this);
        txtShowMore.setOnClickListener(this);
        imageProductWishlist.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtAddtoCart:
                // The label is the state: ProductDetailListener, GetVariationListener,
                // VariationDetailListener, AddToCartListener and CheckItemInCartListener set it.
                String label = txtAddtoCart.getText().toString();
                // All three label checks ignore case. Any other text, such as "out of stock",
                // makes a tap do nothing.
                if (label.equalsIgnoreCase("add to cart")) {
                    AddToCart();
                } else if (label.equalsIgnoreCase("go to cart")) {
                    // This relies on mListener being set, which holds while the fragment is
                    // attached.
                    mListener.GoToCartList();
                } else if (label.equalsIgnoreCase("notify me")) {
                    // The notify check uses the chosen variation's id when there is one, not the
                    // main product's.
                    CheckItemInNotifyMe(currentProductID());
                }
                break;
            case R.id.txtAddtoWishlist:
                // The button stops taking taps while its request runs, so a double tap sends one
                // request.
                txtAddtoWishlist.setClickable(false);
                AddToWishlist(strMainProductID);
                break;
            case R.id.imageProductWishlist:
                // The heart view is handed to the request, so its reply can update that same icon.
                AddToWishlist(imageProductWishlist, strMainProductID);
                break;
            case R.id.txtCheckPincode:
                // Surrounding spaces are trimmed, but an empty pincode is still sent.
                CheckPincode(editTextPincode.getText().toString().trim());
                break;
            case R.id.txtShowMore:
                isShowMore = !isShowMore;
                // The adapter gets the current list and the new flag to show all rows or the first
                // ones.
                addOnServiceAdapter.setShowMore(isShowMore, addOnServices);
                txtShowMore.setText(isShowMore ? R.string.show_less : R.string.show_more);
                break;
        }
    }

    /** The chosen variation, or the product itself. */
    String currentProductID() {
        // For example, strProductID "" returns strMainProductID, while "57" returns "57".
        return strProductID.equalsIgnoreCase("") ? strMainProductID : strProductID;
    }

    /** A chosen add-on service adds its price to the total, a cleared one takes it off. */
    @Override
    public void SelectedService(AddOnService addOnService) {
        // The price string is parsed as a float and rounded half up, so "149.50" counts as 150.
        // The service's isSelect state decides whether the amount is added or taken off.
        int price = Math.round(Float.parseFloat(addOnService.getPrice()));
        if (addOnService.isSelect()) {
            TotalProductPrice = TotalProductPrice + price;
            productIDs.add(addOnService.getId());
        } else {
            TotalProductPrice = TotalProductPrice - price;
            // remove(Object) drops only the first matching id.
            productIDs.remove(addOnService.getId());
        }
        String sign = SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "currencysign");
        // With sign "$" and position "1", a total of 150 shows "$. 150"; position "2" shows "150.
        // $". Any other position leaves the total text unchanged.
        if (SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
            mTxtTotalPrice.setText(sign + ". " + TotalProductPrice);
        } else if (SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
            mTxtTotalPrice.setText(TotalProductPrice + ". " + sign);
        }
    }

    /** The slider over img: the main image, then the gallery. */
    void getViewPager(ViewPager viewPager) {
        // Before the images are known there is nothing to show, so no adapter is set.
        if (img == null) {
            return;
        }
        // The slides follow img's order, so the main image comes first.
        ArrayList<Sliders> sliderses = new ArrayList<>();
        for (String url : img) {
            sliderses.add(new Sliders(url));
        }
        viewPager.setAdapter(new PreviewViewPagerAdapter(getContext(), sliderses));
    }

    /** One store call whose reply goes to listener; the overlay shows unless it is a quiet check. */
    private void post(String call, String[] keys, String[] values, Map<String, String> headers, boolean showProgress,
                      OkHttpResponseAndJSONObjectRequestListener listener) {
        // Only CheckItemInCart passes false. Its listener also never hides the overlay.
        if (showProgress) {
            relativeProgress.setVisibility(View.VISIBLE);
        }
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(StaticUtility.URL + call);
        // keys and values are parallel arrays, so key i is sent with value i and both arrays must
        // be the same length.
        builder.addJSONObjectBody(Global.bodyParameter(keys, values)).addHeaders(headers);
        // Each request gets a fresh single-thread executor and is tagged with this fragment.
        ANRequest anRequest = builder.setTag(ProductDetailFragment.this).setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();
        anRequest.getAsOkHttpResponseAndJSONObject(listener);
    }

    /** headers1 for a signed-in user, otherwise headers2 (the guest session). */
    private Map<String, String> userHeaders() {
        // A stored user token decides between the signed-in and guest headers.
        if (SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERTOKEN) != null) {
            return Global.headers1(getContext());
        }
        return Global.headers2(getContext());
    }

    /** The cart owner of the body: user_id when signed in, otherwise the guest session_id. */
    private String[] cartOwner() {
        // The result holds session_id first and user_id second, and only one of them is filled.
        // For example, a signed-in user "42" gives {"", "42"}, and a guest gives {sessionId, ""}.
        String userID = SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERID);
        if (userID != null) {
            return new String[]{"", userID};
        }
        // A guest's cart is keyed by the "session-id" entry of the guest headers.
        return new String[]{Global.headers2(getContext()).get("session-id"), ""};
    }

    //region: requests, each answered by its listener
    void ProductDetail(String slug) {
        // The listener gets the slug too, so later calls that need it can use the same value.
        post(StaticUtility.ProductDetail, new String[]{"slug"}, new String[]{slug}, Global.headers(), true,
                new ProductDetailListener(this, slug));
    }

    /** The terms of the default variation (DefaultVariationListener), chosen in AdapterAttributeTitle. */
    void getDefualtVariationData(String productId) {
        // Posts the product id and gives the reply to DefaultVariationListener.
        post(StaticUtility.DefaultVariation, new String[]{"product_id"}, new String[]{productId}, Global.headers(), true,
                new DefaultVariationListener(this));
    }

    /** The variation of the chosen term ids (GetVariationListener), or "out of stock" when there is none. */
    void getVariation(String attributetermids) {
        // The product id is always the main one, and the term ids are comma-joined in row order by
        // chooseTerm, for example "31,44".
        post(StaticUtility.GetVariation, new String[]{"product_id", "attributetermids"}, new String[]{strMainProductID, attributetermids},
                Global.headers(), true, new GetVariationListener(this));
    }

    /** Stock, prices and images of one variation (VariationDetailListener). */
    void getVariationData(String productId) {
        // GetVariationListener calls this with the product_id it receives, so the chosen
        // variation's stock and prices load next.
        post(StaticUtility.VariationDetail, new String[]{"product_id"}, new String[]{productId}, Global.headers(), true,
                new VariationDetailListener(this));
    }

    void CheckPincode(String pincode) {
        post(StaticUtility.CheckPincode, new String[]{"pincode"}, new String[]{pincode}, Global.headers(), true,
                new CheckPincodeListener(this));
    }

    void RelatedProducts(String slug) {
        // The related list goes out with userHeaders, while the product detail itself uses the
        // generic headers.
        post(StaticUtility.RelatedProduct, new String[]{"slug"}, new String[]{slug}, userHeaders(), true,
                new RelatedProductsListener(this));
    }

    /** The heart of this product or of a related one (WishlistHeartListener). */
    void AddToWishlist(ImageView heart, String productId) {
        // The signed-in headers are sent for both wishlist calls.
        post(StaticUtility.AddToWishlist, new String[]{"product_id"}, new String[]{productId}, Global.headers1(getContext()), true,
                new WishlistHeartListener(this, heart, productId));
    }

    /** The "Add to wishlist" button (AddToWishlistListener). */
    void AddToWishlist(String productId) {
        post(StaticUtility.AddToWishlist, new String[]{"product_id"}, new String[]{productId}, Global.headers1(getContext()), true,
                new AddToWishlistListener(this, productId));
    }

    void getReviews(String slug) {
        // ProductReviewsListener sums the ratings into floatRating before it divides.
        floatRating = 0;
        post(StaticUtility.ProductReviews, new String[]{"slug"}, new String[]{slug}, Global.headers(), true,
                new ProductReviewsListener(this));
    }

    void AddToCart() {
        String[] owner = cartOwner();
        // The spinner value is used only while the quantity row is visible and has a selection;
        // otherwise "1" is sent. For example, once the row is hidden after a cart reply, the
        // quantity is "1".
        String qty = ll_qty.getVisibility() == View.VISIBLE && sp_qty.getSelectedItem() != null ? sp_qty.getSelectedItem().toString() : "1";
        // With no variation, the stored product name is used. Otherwise the page name is joined
        // with the chosen term names, so name "Shirt" with Color=Red and Size=M becomes "Shirt Red
        // M".
        String productName = variationAttribute.isEmpty() ? strProductName : strName + " " + TextUtils.join(" ", variationAttribute.values());
        // category_id is sent empty, and price is the one-item total with services. addon_ids is
        // comma-joined, for example ["3","7"] gives "3,7", and with no services it is "".
        post(StaticUtility.AddToCart,
                new String[]{"session_id", "user_id", "product_id", "product_name", "category_id", "price", "quantity", "addon_ids"},
                new String[]{owner[0], owner[1], currentProductID(), productName, "", String.valueOf(TotalProductPrice), qty, TextUtils.join(",", productIDs)},
                Global.headers(), true, new AddToCartListener(this));
    }

    /** Sets the cart button to "go to cart" or "add to cart" (CheckItemInCartListener); it shows no progress. */
    void CheckItemInCart(String productId) {
        String[] owner = cartOwner();
        // Passing false keeps the overlay hidden for this background check.
        post(StaticUtility.CheckItemINCart, new String[]{"session_id", "user_id", "product_id"}, new String[]{owner[0], owner[1], productId},
                Global.headers(), false, new CheckItemInCartListener(this));
    }

    void CheckItemInNotifyMe(String productId) {
        // The listener gets the product id as well as the fragment.
        post(StaticUtility.CheckNotifyMe, new String[]{"product_id"}, new String[]{productId}, userHeaders(), true,
                new CheckNotifyMeListener(this, productId));
    }

    void AddToNotifyMe(String productId) {
        // NotifyMeListener hides the overlay and shows a toast only for its expected success
        // message.
        post(StaticUtility.NotifyMe, new String[]{"product_id"}, new String[]{productId}, userHeaders(), true,
                new NotifyMeListener(this));
    }

    /** The add-on services of the product: three rows, then show more. */
    void AddOnServices(String productId) {
        post(StaticUtility.AddOnService, new String[]{"product_id"}, new String[]{productId}, Global.headers(), true,
                new OkHttpResponseAndJSONObjectRequestListener() {
                    @Override
                    public void onResponse(Response okHttpResponse, final JSONObject response) {
                        Log.d("Test", "onResponse object : " + response.toString());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                relativeProgress.setVisibility(View.GONE);
                                try {
                                    // Only the status is checked here, not the HTTP result.
                                    if (response.getString("status").equals("ok")) {
                                        JSONArray payload = response.getJSONArray("payload");
                                        // A new list replaces the old one, so services from an
                                        // earlier reply are dropped.
                                        addOnServices = new ArrayList<>();
                                        for (int i = 0; i < payload.length(); i++) {
                                            JSONObject service = payload.getJSONObject(i);
                                            addOnServices.add(new AddOnService(service.getString("addonservice_id"), service.getString("title"),
                                                    service.getString("des"), service.getString("price")));
                                        }
                                        // The section is hidden when the product has no services.
                                        // Show more appears only beyond three rows, so four
                                        // services show it and three do not.
                                        llAddOnService.setVisibility(addOnServices.isEmpty() ? View.GONE : View.VISIBLE);
                                        txtShowMore.setVisibility(addOnServices.size() > 3 ? View.VISIBLE : View.GONE);
                                        // Built with the current isShowMore, so a reply after a
                                        // toggle keeps the chosen mode.
                                        addOnServiceAdapter = new AddOnServiceAdapter(getContext(), ProductDetailFragment.this, addOnServices, isShowMore);
                                        recyclerviewAddOnService.setAdapter(addOnServiceAdapter);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new SendMail(getContext(), "reports@mail.example", "Storefront Exception Report", "Getting error in ProductDetailFragment.java When parsing response.\n" + e.toString()).execute();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final ANError anError) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                relativeProgress.setVisibility(View.GONE);
                                // Any error hides the add-on section, even one without a body.
                                llAddOnService.setVisibility(View.GONE);
                                try {
                                    if (anError.getErrorBody() != null) {
                                        JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                                        // Brackets and quotes are stripped from the message before
                                        // the toast.
                                        Toast.makeText(getContext(), jsonObject.getString("message").replace("]", "").replace("[", "").replace("\"", ""), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new SendMail(getContext(), "reports@mail.example", "Storefront Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + anError.toString()).execute();
                                }
                            }
                        });
                    }
                });
    }
    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulled so that nothing uses a detached host. Code that reassigns it from the context
        // still works after this.
        mListener = null;
    }

    /**
     * GoToCartList is called from onClick, onAddToCartProduct from AddToCartListener, and
     * OnProductClick from a related product card.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void WishlistCount();

        void onAddToCartProduct();

        void GoToCartList();

        void OnProductClick(String slug, String name, String productID);
    }

    /** Product cards of the related products: a tap opens the product, the heart adds it to the wishlist. */
    public class AdapterRelatedProduct extends RecyclerView.Adapter<AdapterRelatedProduct.Viewholder> {
        Context context;
        JSONArray jsonArray;

        public AdapterRelatedProduct(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_related_product, parent, false));
        }

        @Override
        public void onBindViewHolder(final Viewholder viewholder, int position) {
            try {
                final JSONObject product = jsonArray.getJSONObject(position);
                final String productId = product.getString("product_id");
                viewholder.txtRelatedName.setText(product.getString("name"));
                // A sale price that rounds to more than 0 is shown, otherwise the regular price.
                // For example, "0.00" and "0.4" fall back to the price, while "0.5" rounds to 1
                // and shows the sale price.
                String price = Math.round(Float.parseFloat(product.getString("sale_price"))) > 0 ? product.getString("sale_price") : product.getString("price");
                String sign = SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysign");
                // The sign goes before or after the price by position "1" or "2", as in
                // SelectedService. Other positions leave the price text as the holder last showed
                // it.
                if (SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
                    viewholder.txtRelatedPrice.setText(sign + ". " + price);
                } else if (SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
                    viewholder.txtRelatedPrice.setText(price + ". " + sign);
                }
                // optString gives "" for a missing flag, which shows the empty heart.
                viewholder.imageRelatedWishlist.setImageResource(product.optString("is_wishlist").equals("1") ? R.drawable.ic_select_heart : R.drawable.ic_heart);
                // The product id is captured per card, so the tap adds this related product, not
                // the page's product.
                viewholder.imageRelatedWishlist.setOnClickListener(v -> AddToWishlist(viewholder.imageRelatedWishlist, productId));
                viewholder.itemView.setOnClickListener(v -> {
                    // The context is cast to the listener on each tap, so the adapter's context
                    // must implement OnFragmentInteractionListener.
                    mListener = (OnFragmentInteractionListener) context;
                    mListener.OnProductClick(product.optString("slug"), product.optString("name"), productId);
                });
                // A card without a "main_image" object throws before the image loads. The text set
                // above it stays.
                Picasso.with(context).load(product.getJSONObject("main_image").getString("main_image")).into(viewholder.imageRelatedProduct);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        public class Viewholder extends RecyclerView.ViewHolder {
            ImageView imageRelatedProduct, imageRelatedWishlist;
            TextView txtRelatedName, txtRelatedPrice;

            public Viewholder(View itemView) {
                super(itemView);
                imageRelatedProduct = itemView.findViewById(R.id.imageRelatedProduct);
                imageRelatedWishlist = itemView.findViewById(R.id.imageRelatedWishlist);
                txtRelatedName = itemView.findViewById(R.id.txtRelatedName);
                txtRelatedPrice = itemView.findViewById(R.id.txtRelatedPrice);
                txtRelatedName.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                txtRelatedPrice.setTypeface(Typefaces.TypefaceCalibri_bold(context));
            }
        }
    }

    /**
     * One row per usedVariation attribute with its terms. The default variation's terms start
     * chosen; when every attribute has a term, GetVariation is asked for the variation of them.
     */
    public class AdapterAttributeTitle extends RecyclerView.Adapter<AdapterAttributeTitle.Viewholder> {
        Context context;
        JSONArray jsonArray;

        public AdapterAttributeTitle(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
            // Presets each row's term from the default variation by matching attribute ids. For
            // example, rows Color(5) and Size(9) with strArrayAttr ["9"] and strArrayAttrTerm
            // ["31"] set only strAttrTerm[1] to "31".
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String attributeId = jsonArray.getJSONObject(i).getString("z_attributeid_pk");
                    for (int k = 0; strArrayAttr != null && k < strArrayAttr.length; k++) {
                        if (attributeId.equals(strArrayAttr[k])) {
                            strAttrTerm[i] = strArrayAttrTerm[k];
                        }
                    }
                }
                // Names the preset terms right away, so an add to cart before any tap still
                // carries the default variation's names.
                nameChosenTerms();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_attribute_title, parent, false));
        }

        @Override
        public void onBindViewHolder(Viewholder viewholder, final int position) {
            try {
                JSONObject attribute = jsonArray.getJSONObject(position);
                viewholder.txtAttributeTitle.setText(attribute.getString("name"));
                // Holders are recycled, so old term views are removed before this row's terms are
                // added.
                viewholder.llTerms.removeAllViews();
                JSONArray terms = attribute.getJSONArray("terms");
                for (int i = 0; i < terms.length(); i++) {
                    final String termId = terms.getJSONObject(i).getString("z_attributetermid_pk");
                    TextView txtTerm = (TextView) LayoutInflater.from(context).inflate(R.layout.row_attribute_term, viewholder.llTerms, false);
                    txtTerm.setText(terms.getJSONObject(i).getString("attritem_name"));
                    txtTerm.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                    // A term shows as chosen when its id equals this row's slot in strAttrTerm. At
                    // most one term per row matches.
                    boolean chosen = termId.equals(strAttrTerm[position]);
                    txtTerm.setSelected(chosen);
                    txtTerm.setBackgroundResource(chosen ? R.drawable.bg_term_selected : R.drawable.bg_term);
                    // The chosen term gets white text on the selected background; the others use
                    // the app text colour.
                    txtTerm.setTextColor(chosen ? Color.WHITE : getResources().getColor(R.color.textColor));
                    // The row position and term id are captured at bind time and passed to
                    // chooseTerm on tap.
                    txtTerm.setOnClickListener(v -> chooseTerm(position, termId));
                    viewholder.llTerms.addView(txtTerm);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /** A term chosen for one attribute; with every attribute chosen, its variation is asked for. */
        void chooseTerm(int position, String termId) {
            // Tapping the term that is already chosen does nothing and sends no request.
            if (termId.equals(strAttrTerm[position])) {
                return;
            }
            strAttrTerm[position] = termId;
            // Every row is redrawn so the highlight moves to the new term.
            notifyDataSetChanged();
            // While any attribute still has no term, the method stops here and sends no request.
            for (String term : strAttrTerm) {
                if (term == null) {
                    return;
                }
            }
            nameChosenTerms();
            // A new variation starts without add-on services: fresh rows, nothing chosen.
            for (AddOnService service : addOnServices) {
                service.setSelect(false);
            }
            productIDs.clear();
            addOnServiceAdapter = new AddOnServiceAdapter(getContext(), ProductDetailFragment.this, addOnServices, isShowMore);
            recyclerviewAddOnService.setAdapter(addOnServiceAdapter);
            // The term ids are joined in row order, so rows Color and Size chosen as "31" and "44"
            // send "31,44".
            getVariation(TextUtils.join(",", strAttrTerm));
        }

        /** variationAttribute: attribute name to the chosen term's name. */
        void nameChosenTerms() {
            // Rebuilt from scratch each time. A row with no chosen term adds no entry.
            variationAttribute.clear();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray terms = jsonArray.getJSONObject(i).getJSONArray("terms");
                    for (int j = 0; j < terms.length(); j++) {
                        if (terms.getJSONObject(j).getString("z_attributetermid_pk").equals(strAttrTerm[i])) {
                            variationAttribute.put(jsonArray.getJSONObject(i).getString("name"), terms.getJSONObject(j).getString("attritem_name"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        public class Viewholder extends RecyclerView.ViewHolder {
            TextView txtAttributeTitle;
            LinearLayout llTerms;

            public Viewholder(View itemView) {
                super(itemView);
                txtAttributeTitle = itemView.findViewById(R.id.txtAttributeTitle);
                llTerms = itemView.findViewById(R.id.llTerms);
                txtAttributeTitle.setTypeface(Typefaces.TypefaceCalibri_bold(context));
            }
        }
    }

    /**
     * Listener for the variation of the chosen terms. Success only reveals the wishlist button and
     * may load the variation's detail, while a parsed error body marks the product out of stock.
     */
    static class GetVariationListener implements OkHttpResponseAndJSONObjectRequestListener {
        final ProductDetailFragment fragment;

        GetVariationListener(ProductDetailFragment productDetailFragment) {
            this.fragment = productDetailFragment;
        }

        /**
         * The overlay is hidden in a separate post before the HTTP result is checked, so a failed
         * reply hides it too.
         */
        public void onResponse(final Response response, final JSONObject jsonObject) {
            Log.d("Test", "onResponse object : " + jsonObject.toString());
            // Callbacks can arrive off the UI thread, so every view change is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
            if (response.isSuccessful()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        String status = jsonObject.getString("status");
                        // Read only to make sure "message" exists; a missing key falls into the
                        // catch.
                        jsonObject.getString("message");
                        if (status.equals("ok")) {
                            // The wishlist button comes back on any "ok" reply, before the payload
                            // is looked at.
                            fragment.txtAddtoWishlist.setVisibility(View.VISIBLE);
                            JSONObject payload = jsonObject.optJSONObject("payload");
                            // optJSONObject returns null when "payload" is absent, and the exception
                            // that follows lands in the catch below, as does a missing "status" or
                            // "message".
                            if (payload.has("product_id")) {
                                String productId = payload.optString("product_id");
                                // An empty product_id skips the variation fetch.
                                if (!productId.equalsIgnoreCase("")) {
                                    fragment.getVariationData(productId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        /**
         * Any error reply hides the overlay first, even one without a body.
         */
        public void onError(final ANError error) {
            new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
            Log.d("Test", "onResponse object : " + error.toString());
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (error.getErrorBody() != null) {
                        JSONObject errorObject = new JSONObject(error.getErrorBody());
                        // These getString calls only check that the keys exist; a missing key throws
                        // and skips the out-of-stock display, and a report mail is sent instead.
                        errorObject.getString("code");
                        errorObject.getString("status");
                        errorObject.getString("message");
                        // After this the cart button reads "out of stock", which matches none of
                        // onClick's labels, so taps do nothing until another listener sets the
                        // label again.
                        fragment.ll_qty.setVisibility(View.GONE);
                        fragment.txtAddtoCart.setText("out of stock");
                        fragment.txtAddtoWishlist.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Error bodies that are not JSON or lack a key send a report mail with the
                    // ANError text.
                    new SendMail(fragment.getContext(), "errors@shop.example", "Shop Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
                }
            });
        }
    }

    /**
     * Listener for related products, which are shown in a horizontal list inside llRelatedProduct.
     */
    static class RelatedProductsListener implements OkHttpResponseAndJSONObjectRequestListener {
        final ProductDetailFragment fragment;

        RelatedProductsListener(ProductDetailFragment productDetailFragment) {
            this.fragment = productDetailFragment;
        }

        /**
         * Hides the overlay, then on an HTTP success with status "ok" fills or hides the related
         * section.
         */
        public void onResponse(final Response response, final JSONObject jsonObject) {
            Log.d("Test", "onResponse object : " + jsonObject.toString());
            new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
            if (response.isSuccessful()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        String status = jsonObject.getString("status");
                        jsonObject.getString("message");
                        if (status.equals("ok")) {
                            // getJSONObject throws when "payload" is missing or is not an object,
                            // and the catch below swallows it.
                            JSONObject payload = jsonObject.getJSONObject("payload");
                            // Without a "relatedproducts" key, the section keeps whatever visibility
                            // it already had.
                            if (payload.has("relatedproducts")) {
                                fragment.jsonArrayRelatedProduct = payload.getJSONArray("relatedproducts");
                                // An empty array hides the section instead of showing an empty list.
                                if (fragment.jsonArrayRelatedProduct.length() > 0) {
                                    fragment.llRelatedProduct.setVisibility(View.VISIBLE);
                                    // AdapterRelatedProduct is an inner class, so it is created
                                    // through the fragment instance.
                                    ProductDetailFragment.AdapterRelatedProduct adapterRelatedProduct = fragment.new AdapterRelatedProduct(fragment.getContext(), fragment.jsonArrayRelatedProduct);
                                    // Related products scroll sideways.
                                    fragment.recyclerviewReletedProduct.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
                                    fragment.recyclerviewReletedProduct.setAdapter(adapterRelatedProduct);
                                    // return skips the hide line below, which runs only for an
                                    // empty array.
                                    return;
                                }
                                fragment.llRelatedProduct.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        /**
         * Any error hides the overlay, and an error body also hides the related section.
         */
        public void onError(final ANError error) {
            new Handler(Looper.getMainLooper()).post(() -> this.fragment.relativeProgress.setVisibility(View.GONE));
            Log.d("Test", "onResponse object : " + error.toString());
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (error.getErrorBody() != null) {
                        // The section is hidden before parsing, so it stays hidden even when the error
                        // body is not valid JSON and the report mail is sent.
                        fragment.llRelatedProduct.setVisibility(View.GONE);
                        JSONObject errorObject = new JSONObject(error.getErrorBody());
                        errorObject.getString("code");
                        errorObject.getString("status");
                        errorObject.getString("message");
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    new SendMail(fragment.getContext(), "errors@shop.example", "Shop Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
                }
            });
        }
    }

    /**
     * Handles the add-to-cart reply. On success the button switches to a go-to-cart action.
     */
    static class AddToCartListener implements OkHttpResponseAndJSONObjectRequestListener {
        final ProductDetailFragment fragment;

        AddToCartListener(final ProductDetailFragment productDetailFragment) {
            this.fragment = productDetailFragment;
        }

        @Override
        public void onResponse(final Response response, final JSONObject jsonObject) {
            Log.d("Test", "onResponse object : " + jsonObject.toString());
            // The overlay is hidden before the HTTP result is checked.
            new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
            if (response.isSuccessful()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equals("ok")) {
                            // Any "ok" reply shows its message, whichever of the branches below
                            // follows.
                            Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                            // The selected product IDs and variation attributes are cleared on any
                            // "ok" reply, before the message is compared.
                            fragment.productIDs.clear();
                            fragment.variationAttribute.clear();
                            // Both message checks ignore case. An "ok" reply with other text only
                            // shows the toast.
                            if (message.equalsIgnoreCase("Product successfully added to cart!")) {
                                fragment.ll_qty.setVisibility(View.GONE);
                                fragment.txtAddtoCart.setText("go to cart");
                                // The hosting context must implement OnFragmentInteractionListener;
                                // otherwise this cast throws ClassCastException.
                                fragment.mListener = (ProductDetailFragment.OnFragmentInteractionListener) fragment.getContext();
                                // After a fresh add, the host is told a product went into the
                                // cart.
                                fragment.mListener.onAddToCartProduct();
                            } else if (message.equalsIgnoreCase("Product already exists in cart!")) {
                                // The product is already in the cart, so the quantity row is hidden
                                // just as after a fresh add.
                                fragment.ll_qty.setVisibility(View.GONE);
                                fragment.txtAddtoCart.setText("go to cart");
                                // The button is made clickable again for the go-to-cart tap.
                                fragment.txtAddtoCart.setClickable(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public void onError(final ANError error) {
            // The overlay is hidden even for an error without a body.
            new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
            Log.d("Test", "onResponse object : " + error.toString());
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (error.getErrorBody() != null) {
                        JSONObject errorObject = new JSONObject(error.getErrorBody());
                        errorObject.getString("code");
                        errorObject.getString("status");
                        // This handler has no 401 handling. Every error body only shows its cleaned
                        // message.
                        Toast.makeText(fragment.getContext(), errorObject.getString("message").replace("]", "").replace("[", "").replace("\"", ""), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    new SendMail(fragment.getContext(), "reports@mail.example", "Storefront Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
                }
            });
        }
    }

    /**
     * Checks whether the product is already in the cart and sets the cart button label to match.
     */
    static class CheckItemInCartListener implements OkHttpResponseAndJSONObjectRequestListener {
        final ProductDetailFragment fragment;

        CheckItemInCartListener(final ProductDetailFragment productDetailFragment) {
            this.fragment = productDetailFragment;
        }

        @Override
        public void onResponse(final Response response, final JSONObject jsonObject) {
            Log.d("Test", "onResponse object : " + jsonObject.toString());
            // No overlay is hidden here because CheckItemInCart never shows it.
            if (response.isSuccessful()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        String status = jsonObject.getString("status");
                        jsonObject.getString("message");
                        fragment.reviewses = new ArrayList<>();
                        if (status.equals("ok")) {
                            // A positive count means the product is already in the cart
                            if (Integer.parseInt(jsonObject.getJSONObject("payload").getString("itemexists_count")) > 0) {
                                // The quantity row is hidden because quantity is not chosen for an
                                // item already in the cart.
                                fragment.ll_qty.setVisibility(View.GONE);
                                fragment.txtAddtoCart.setText("go to cart");
                            } else {
                                // The quantity row is not made visible here. It keeps whatever state
                                // it had.
                                fragment.txtAddtoCart.setText("add to cart");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public void onError(final ANError error) {
            // This handler also leaves the overlay alone, matching the quiet request.
            Log.d("Test", "onResponse object : " + error.toString());
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (error.getErrorBody() != null) {
                        JSONObject errorObject = new JSONObject(error.getErrorBody());
                        errorObject.getString("code");
                        errorObject.getString("status");
                        // The cleaned message is shown for every error code, including 401.
                        Toast.makeText(fragment.getContext(), errorObject.getString("message").replace("]", "").replace("[", "").replace("\"", ""), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    new SendMail(fragment.getContext(), "reports@mail.example", "Storefront Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
                }
            });
        }
    }
}
