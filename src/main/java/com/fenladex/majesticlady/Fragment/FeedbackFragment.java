/*
 * Shows a paged list of the user's ordered items and lets the user open a feedback form for the
 * items that have no feedback yet. onCreateView sets up the host activity's toolbar views,
 * inflates the layout and attaches a scroll listener; onResume resets the offset and starts the
 * first page load. FeedbackListing posts offset and limit to the feedback endpoint and turns the
 * payload into Feedback items. A setup load replaces the list, while a scroll load appends to it.
 * The fields offset, limit, hasMore, isLoading and postdata carry the paging state between these
 * calls, and the nested adapter binds each row and forwards a feedback tap to the host through
 * OnFragmentInteractionListener.
 */
package com.fenladex.majesticlady.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import com.fenladex.majesticlady.Model.Feedback;
import com.fenladex.majesticlady.Model.Item;
import com.fenladex.majesticlady.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {
    ImageView imageNavigation, imageCartBack, imageLogo;
    FrameLayout frameLayoutCart;
    LinearLayout llBottomNavigation, llNoOrderAvailable;
    RecyclerView recyclerviewOrderFeedback;
    TextView txtNoOrderAvailable, txtCatName;
    private ArrayList<HashMap<String, String>> postList = new ArrayList<HashMap<String, String>>();
    RelativeLayout relativeProgress;
    String image, name;
    /**
     * Page size, sent as "limit" with every request; it is also the step that offset advances by
     * after each successful page.
     */
    int limit = 10;
    /**
     * Index of the next row to request. It is reset to 0 in onResume and on a feedback tap, and
     * grows by limit after each page, so with the default of 10 the requests use 0, 10, 20 and so
     * on.
     */
    int offset = 0;
    /**
     * Whether scrolling may request another page. It is set true when a setup load returns rows,
     * and false on an empty payload or on a page shorter than limit.
     */
    private boolean hasMore;
    /** A request is in flight: scrolling sends no other with the same offset until it is answered. */
    private boolean isLoading;
    /**
     * Rows shown by the adapter. After a setup load the adapter holds this same list object, so
     * addAll here followed by notifyDataSetChanged makes appended pages visible.
     */
    private List<Item> postdata;
    AdapterOrderHistory adapterOrderHistory;
    CardView cardviewBottomNavigation;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public FeedbackFragment() {
        // Required empty public constructor
    }
    /**
     * Stores both strings in the argument bundle so that onCreate can read them back when the
     * fragment is created or recreated.
     */
    public static FeedbackFragment newInstance(String param1, String param2) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before the layout is inflated, each time this screen's view is created.
        MainActivity.manageBackPress(false);

        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        ProgressBar pb = view.findViewById(R.id.progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setIndeterminateTintList exists only from Lollipop onward, so the theme color is
            // applied only there. The stored color must be a string that Color.parseColor accepts.
            pb.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor"))));

        }

        // These views belong to the host activity's shared toolbar rather than to this fragment's
        // layout, so this screen switches their visibility to show a plain "feedback" title
        // without the cart, logo or bottom navigation.
        imageCartBack = getActivity().findViewById(R.id.imageCartBack);
        imageNavigation = getActivity().findViewById(R.id.imageNavigation);
        imageLogo = getActivity().findViewById(R.id.imageLogo);
        frameLayoutCart = getActivity().findViewById(R.id.frameLayoutCart);
        txtCatName = getActivity().findViewById(R.id.txtCatName);
        llBottomNavigation = getActivity().findViewById(R.id.llBottomNavigation);
        cardviewBottomNavigation = getActivity().findViewById(R.id.cardviewBottomNavigation);

        imageCartBack.setVisibility(View.GONE);
        txtCatName.setVisibility(View.VISIBLE);
        txtCatName.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "btntextcolor")));

        txtCatName.setText(R.string.feedback);
        imageNavigation.setVisibility(View.VISIBLE);
        imageLogo.setVisibility(View.GONE);
        frameLayoutCart.setVisibility(View.GONE);
        cardviewBottomNavigation.setVisibility(View.GONE);
        Initialization(view);
        TypeFace();
        AppSettings();

        // postdata is non-null only when this fragment instance already loaded rows before its
        // view was destroyed and rebuilt. Emptying the old rows here leaves the list clear for the
        // setup load that onResume starts.
        if (postdata != null) {
            try {
                adapterOrderHistory.clearData();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            postdata.clear();
            postList.clear();
        }

        recyclerviewOrderFeedback.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both flags are checked so that a scroll during an in-flight request, or after
                // the last page, sends nothing.
                if (hasMore && !isLoading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();
                    int lastVisibleItem = layoutManager
                            .findLastVisibleItemPosition();
                    int totalItem = layoutManager.getItemCount();

                    // Load the next page when near the end of the list
                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager
                            .getItemCount() - 5) {

                        // Example: with 10 rows loaded, a last visible index of 5 meets 5 >= 10 -
                        // 5 and fetches the next page by appending. Because isLoading is set at
                        // once, further scroll events wait for the reply.
                        FeedbackListing(false);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is fetched only when a user id is stored. Otherwise the empty-state view is
        // shown and no request is sent.
        if (SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERID) != null) {
            offset = 0; // the setup load is the first page, however the user came back
            FeedbackListing(true);
        } else {
            llNoOrderAvailable.setVisibility(View.VISIBLE);
        }

    }

    private void Initialization(View view) {
        recyclerviewOrderFeedback = view.findViewById(R.id.recyclerviewOrderFeedback);
        relativeProgress = view.findViewById(R.id.relativeProgress);
        llNoOrderAvailable = view.findViewById(R.id.llNoOrderAvailable);
        txtNoOrderAvailable = view.findViewById(R.id.txtNoOrderAvailable);
    }

    private void TypeFace() {
        txtNoOrderAvailable.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
    }

    private void AppSettings() {
        txtNoOrderAvailable.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textcolor")));
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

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
        mListener = null;
    }

    /**
     * The host activity must implement this; onAttach enforces that, and the adapter calls
     * gotoSubmitFeedback with the tapped row's product and order item ids.
     */
    public interface OnFragmentInteractionListener {
        void gotoSubmitFeedback(String product_id, String orderitem_id);

        void onFragmentInteraction(Uri uri);
    }

    /**
     * With isSetUp true the reply replaces the list, builds a new adapter and shows the
     * full-screen progress. With false the reply is appended to postdata. Either way the request
     * carries the current offset and limit as a JSON body.
     */
    private void FeedbackListing(final boolean isSetUp) {
        if (isSetUp) relativeProgress.setVisibility(View.VISIBLE);
        isLoading = true;

        final String[] key = {"offset", "limit"};
        final String[] value = {String.valueOf(offset), String.valueOf(limit)};
        ANRequest.PostRequestBuilder post = AndroidNetworking.post(StaticUtility.URL + StaticUtility.Feedback);

        // The header set depends on whether a user token is stored: headers1 is used with a token
        // and headers2 without one.
        if (SharedPreference.GetPreference(getContext(), Global.LOGIN_PREFERENCE, Global.USERTOKEN) != null) {
            post.addJSONObjectBody(Global.bodyParameter(key, value)).addHeaders(Global.headers1(getContext()));
        } else {
            post.addJSONObjectBody(Global.bodyParameter(key, value)).addHeaders(Global.headers2(getContext()));
        }

        // Tagging with this fragment lets AndroidNetworking cancel requests by tag, and each
        // request runs on its own single-thread executor at low priority.
        final ANRequest anRequest = post.setTag(this).setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();

        anRequest.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {}
        });

        anRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {
                // The listener is not guaranteed to run on the UI thread, so every view and
                // paging-state change below is posted to the main looper.
                Log.d("Test", "onResponse object : " + response.toString());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });
                // A non-successful HTTP status is not handled in this method. A reply the library
                // reports as an error goes to onError instead.
                if (okHttpResponse.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // isLoading is cleared before parsing, so a JSONException below still
                            // lets scrolling request again.
                            isLoading = false;
                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");
                                // Only a status of "ok", compared without case, is handled.
                                // message is read but not shown here.
                                if (status.equalsIgnoreCase("ok")) {
                                    JSONArray payload = response.getJSONArray("payload");
                                    ArrayList<Item> banners = new ArrayList<Item>(10);
                                    if (payload.length() > 0) {
                                        for (int pos = 0; pos < payload.length(); pos++) {
                                            JSONObject jsonbject = payload.getJSONObject(pos);

                                            // Each payload entry must hold a "main_image" object
                                            // and all the string keys below. A missing key throws
                                            // JSONException, which abandons the whole page,
                                            // including rows already parsed.
                                            JSONObject mainjsonbject = jsonbject.getJSONObject("main_image");
                                            String orderitem_image = mainjsonbject.getString("main_image");
                                            String feedback_id = jsonbject.getString("feedback_id");
                                            String order_id = jsonbject.getString("order_id");
                                            String price = jsonbject.getString("price");
                                            String orderitem_date = jsonbject.getString("delievery_datetime");
                                            String ordername = jsonbject.getString("name");
                                            String orderitem_status = jsonbject.getString("order_item_status");
                                            String product_id = jsonbject.getString("product_id");
                                            String orderitem_id = jsonbject.getString("orderitem_id");

                                            // Each row is stored as a Feedback, which the adapter
                                            // relies on when it casts list items back to Feedback.
                                            Feedback c = new Feedback(ordername, order_id, orderitem_date, price, feedback_id, orderitem_image, orderitem_status, product_id, orderitem_id);
                                            banners.add(c);
                                        }

                                        // For a scroll load, offset advances by limit before the
                                        // rows are added. For example, a reply of 10 rows at
                                        // offset 10 moves it to 20.
                                        if (!isSetUp) {
                                            offset = (offset + limit);

                                            // A reply with rows is appended only while hasMore is
                                            // still true; otherwise paging stops and the adapter
                                            // is only refreshed.
                                            if (banners.size() > 0 && hasMore) {
                                                hasMore = true;
                                                postdata.addAll(banners);
                                                recyclerviewOrderFeedback.setHasFixedSize(true);
                                                recyclerviewOrderFeedback.getAdapter().notifyDataSetChanged();
                                            } else {
                                                hasMore = false;
                                                recyclerviewOrderFeedback.getAdapter().notifyDataSetChanged();
                                            }
                                            // A short page means the server has no more rows. For
                                            // example, 4 rows against a limit of 10 sets hasMore
                                            // false, and no further requests follow.
                                            if (limit > banners.size()) {
                                                hasMore = false;
                                            }

                                        } else {
                                            // A setup load replaces the list object and creates a
                                            // new adapter and layout manager for it. hasMore
                                            // becomes true on any non-empty reply, so a first page
                                            // shorter than limit still allows one more request,
                                            // which then comes back empty.
                                            postdata = banners;
                                            offset = (offset + limit);

                                            if (postdata.size() > 0) {
                                                hasMore = true;
                                                llNoOrderAvailable.setVisibility(View.GONE);
                                                recyclerviewOrderFeedback.setVisibility(View.VISIBLE);
                                                adapterOrderHistory = new AdapterOrderHistory(getContext(), postdata);
                                                recyclerviewOrderFeedback.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                                                recyclerviewOrderFeedback.setAdapter(adapterOrderHistory);

                                            } else {
                                                hasMore = false;
                                                llNoOrderAvailable.setVisibility(View.VISIBLE);
                                                recyclerviewOrderFeedback.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        // An empty payload ends paging. On a scroll load the list
                                        // stays as it is; on a setup load the empty-state view
                                        // replaces the list.
                                        if (!isSetUp) {
                                            hasMore = false;
                                            recyclerviewOrderFeedback.getAdapter().notifyDataSetChanged();
                                        } else {
                                            hasMore = false;
                                            llNoOrderAvailable.setVisibility(View.VISIBLE);
                                            recyclerviewOrderFeedback.setVisibility(View.GONE);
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
            public void onError(final ANError anError) {
                // The progress view is hidden here on the callback's own thread, while the rest of
                // the error handling is posted to the main looper.
                relativeProgress.setVisibility(View.GONE);
                Log.d("Test", "onResponse object : " + anError.toString());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        try {
                            // The error body is expected to be JSON with "code", "status" and
                            // "message". Without a body nothing is shown to the user.
                            if (anError.getErrorBody() != null) {
                                JSONObject object = new JSONObject(anError.getErrorBody());
                                String code = object.getString("code");
                                String status1 = object.getString("status");
                                String message1 = object.getString("message");

                                // Strips brackets and double quotes so that a message sent as a
                                // JSON array reads as plain text, for example ["Invalid token"]
                                // becomes Invalid token.
                                String mesage = message1.replace("]", "").replace("[", "").replace("\"", "");
                                // Code "401" clears the stored login, wishlist count, shipping and
                                // billing data, then opens LoginActivity with Redirect set to
                                // "myaccount". Any other code only shows the message.
                                if (code.equalsIgnoreCase("401")) {
                                    Toast.makeText(getContext(), "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(getContext(), Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(getContext(), Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(getContext(), Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(getContext(), Global.Billing_Preference);

                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.putExtra("Redirect", "myaccount");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getContext(), mesage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that cannot be parsed is reported by mail through SendMail,
                            // together with the exception text.
                            SendMail sm = new SendMail(getContext(), "reports@mail.example", "StoreApp Exception Report",
                                    "Getting error in FeedbackFragment.java When parsing Error response.\n" + e.toString());
                            sm.execute();
                        }
                    }
                });

            }

        });
    }

    /**
     * Binds the shared order list into row_feedback rows. It holds the same list object it was
     * built with, so changes made to postdata show after a notify call.
     */
    public class AdapterOrderHistory extends RecyclerView.Adapter<AdapterOrderHistory.Viewholder> {
        List<Item> orders;
        JSONArray jsonArray;
        Context context;

        public AdapterOrderHistory(Context context, List<Item> orders) {
            this.orders = orders;
            this.context = context;
        }

        @Override
        public AdapterOrderHistory.Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vieww = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feedback, parent, false);
            return new AdapterOrderHistory.Viewholder(vieww);
        }

        /**
         * Removes the rows one at a time from the head, then sends a single range notification for
         * all of them. Because orders is postdata itself, this also empties the fragment's list.
         */
        public void clearData() {
            int size = orders.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    orders.remove(0);
                }

                notifyItemRangeRemoved(0, size);
            }
        }

        @Override
        public void onBindViewHolder(final AdapterOrderHistory.Viewholder holder, int position) {
            // The row's image progress is tinted only when a theme color is stored and the device
            // runs Lollipop or later.
            if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.pbImgHolder.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))));
                }
            }

            final Feedback feedback = (Feedback) orders.get(position);
            final String feedback_id = feedback.getFeedback_id();
            holder.txtProductName.setText(feedback.getOrdername());
            holder.txtOrderID.setText(getString(R.string.orderid) + feedback.getOrderId());
            // The delivery date is converted from the server pattern "yyyy-MM-dd hh:mm:ss" to day,
            // short month name and year.
            holder.txtProducDate.setText(Global.changeDateFormate(feedback.getOrderDate(), "yyyy-MM-dd hh:mm:ss", "dd-MMM-yyyy"));
            // The price string must parse as a float. It is rounded to a whole number, for example
            // "249.6" becomes 250.
            float onehundred = Float.parseFloat(feedback.getPrice());
            int p2 = Math.round(onehundred);
            // Position "1" puts the sign first ("sign. 250") and "2" puts it last ("250. sign").
            // Any other value leaves the text as the layout or a recycled row set it.
            if (SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
                holder.txtProductPrice.setText(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysign") + ". " + String.valueOf(p2));
            } else if (SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
                holder.txtProductPrice.setText(String.valueOf(p2) + ". " + SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysign"));
            }

            String url = feedback.getImage();
            // Strips brackets and quotes so that an image value sent as a JSON array string leaves
            // a bare URL.
            url = url.replace("[", "").replace("]", "").replace("\"", "");
            // Every row is labelled as delivered in green, whatever order_item_status the server
            // sent.
            holder.txtProductStatus.setText(getString(R.string.delivered));
            holder.txtProductStatus.setBackgroundColor(Color.parseColor("#008000"));
            holder.txtProductStatus.setTextColor(Color.parseColor("#ffffff"));
            try {
                // Decode spaces, then let URI re-encode the parts properly
                URL url1 = new URL(url.replaceAll("%20", " "));
                // The multi-argument URI constructor quotes illegal characters. Since "%20" was
                // first turned back into a space, "a%20b.jpg" comes out as "a%20b.jpg" again
                // rather than double-encoded as "a%2520b.jpg".
                URI uri = new URI(url1.getProtocol(), url1.getUserInfo(), url1.getHost(), url1.getPort(), url1.getPath(), url1.getQuery(), url1.getRef());
                url1 = uri.toURL();

                // The placeholder with its progress bar is hidden only after a successful load, so
                // a failed image leaves the placeholder showing.
                Picasso.with(context).load(String.valueOf(url1)).into(holder.imageProduct, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.rlImgHolder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
                SendMail sm = new SendMail(context, "reports@mail.example", "StoreApp Exception Report",
                        "Getting error in FeedbackFragment to ViewPagerAdapter.java When parsing url\n" + e.toString());
                sm.execute();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                SendMail sm = new SendMail(context, "reports@mail.example", "StoreApp Exception Report",
                        "Getting error in FeedbackFragment to ViewPagerAdapter.java When parsing url\n" + e.toString());
                sm.execute();
            }

            holder.txtFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // offset goes back to 0 before leaving this screen, and the host context is
                    // read again as the listener to receive the product and order item ids.
                    offset = 0;
                    String product_id = feedback.getProduct_id();
                    String orderitem_id = feedback.getOrderitem_id();
                    mListener = (FeedbackFragment.OnFragmentInteractionListener) getContext();
                    mListener.gotoSubmitFeedback(product_id, orderitem_id);
                }
            });

            // An empty feedback_id means no feedback was given yet, so only those rows show the
            // feedback button.
            if (feedback_id.equals("")) {
                holder.txtFeedback.setVisibility(View.VISIBLE);
            } else {
                holder.txtFeedback.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        /**
         * Finds the row views and applies fonts and colors once per created holder rather than on
         * every bind. A color preference stored as an empty string is skipped, which keeps the
         * layout's own color.
         */
        public class Viewholder extends RecyclerView.ViewHolder {

            TextView txtProductName, txtOrderID, txtProductPrice, txtProductStatus, txtProducDate, txtFeedback;
            ImageView imageProduct;
            LinearLayout llOrderhistory, llfeedbackmain;

            RelativeLayout rlImgHolder;
            ProgressBar pbImgHolder;

            public Viewholder(View view) {
                super(view);
                txtProductName = view.findViewById(R.id.txtProductName);
                txtOrderID = view.findViewById(R.id.txtOrderID);
                txtProductPrice = view.findViewById(R.id.txtProductPrice);
                txtProductStatus = view.findViewById(R.id.txtProductStatus);
                txtProducDate = view.findViewById(R.id.txtProducDate);
                txtFeedback = view.findViewById(R.id.txtFeedback);
                imageProduct = view.findViewById(R.id.imageProduct);
                llOrderhistory = view.findViewById(R.id.llOrderhistory);
                llfeedbackmain = view.findViewById(R.id.llfeedbackmain);

                rlImgHolder = view.findViewById(R.id.rlImgHolder);
                pbImgHolder = view.findViewById(R.id.pbImgHolder);

                txtProductName.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
                txtOrderID.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
                txtProductPrice.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
                txtFeedback.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
                txtProducDate.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));

                if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor"))) {
                    txtProductName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));
                    txtOrderID.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));
                    txtProducDate.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));
                }

                if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor"))) {
                    txtProductPrice.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                }

                txtFeedback.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }

}
