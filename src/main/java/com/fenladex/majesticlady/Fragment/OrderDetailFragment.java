/*
 * Shows one order and lets the user cancel single items from it. onCreateView binds and themes the
 * views, attaches the item adapter, then loads the order named by the "Order_Id" argument. The
 * reply fills the header texts and replaces `items`, which the inner adapter reads directly. A
 * Cancel tap posts that row's orderitem_id; the reply rewrites the item in place, rebinds its row
 * and reports the position and new status to the host. Both requests go through post(), which
 * shows the overlay, picks headers by whether a user token is stored, and runs the Reply on the
 * main thread only while the fragment is still added.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Adapter.AdapterOrderHistory;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executors;

import okhttp3.Response;

/**
 * One order (argument "Order_Id"): its date, payment type and items with their status. An item
 * the store still lets go (can_cancel "1") has Cancel; once cancelled, the host is told the item's
 * position in the order and its new status through RefreshListing.
 */
public class OrderDetailFragment extends Fragment {
    TextView txtDetailOrderId, txtDetailOrderDate, txtDetailPayment;
    RecyclerView recyclerviewOrderDetail;
    RelativeLayout rlDetailProgress;
    /**
     * Starts empty, so the list shows no rows until the detail reply replaces the whole array. A
     * cancel reply then edits single entries of that array in place.
     */
    JSONArray items = new JSONArray();
    /**
     * Read by both the header and every row's payment text. It stays "" until the detail reply, so
     * rows bound before then show only the payment label and the item's own status.
     */
    String orderPaymentType = "";
    private OnFragmentInteractionListener mListener;

    public OrderDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        txtDetailOrderId = view.findViewById(R.id.txtDetailOrderId);
        txtDetailOrderDate = view.findViewById(R.id.txtDetailOrderDate);
        txtDetailPayment = view.findViewById(R.id.txtDetailPayment);
        recyclerviewOrderDetail = view.findViewById(R.id.recyclerviewOrderDetail);
        rlDetailProgress = view.findViewById(R.id.rlDetailProgress);

        // The tint setter only exists from Lollipop on, so older devices keep the bar's default
        // colour.
        ProgressBar progressBar = view.findViewById(R.id.pbDetailProgress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(setting("themeprimarycolor"))));
        }
        txtDetailOrderId.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
        txtDetailOrderDate.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txtDetailPayment.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txtDetailOrderId.setTextColor(Color.parseColor(setting("textcolor")));
        txtDetailOrderDate.setTextColor(Color.parseColor(setting("textlightcolor")));
        txtDetailPayment.setTextColor(Color.parseColor(setting("textlightcolor")));
        view.findViewById(R.id.viewDetailDivider).setBackgroundColor(Color.parseColor(setting("themeprimarycolor")));

        // The adapter is attached before the request starts, so the reply's notifyDataSetChanged
        // always has an adapter to refresh.
        recyclerviewOrderDetail.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerviewOrderDetail.setAdapter(new AdapterOrderItems());

        // The fragment must be created with arguments that hold "Order_Id", since getArguments()
        // is used here without a check.
        OrderDetail(getArguments().getString("Order_Id"));
        return view;
    }

    /**
     * Reads one key from the app settings preference. The callers pass the result to
     * Color.parseColor, so these keys are expected to hold colour strings.
     */
    private String setting(String key) {
        return SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, key);
    }

    //region OrderDetail API: the order with its items
    private void OrderDetail(String orderId) {
        post(StaticUtility.OrderDetail, "order_id", orderId, new Reply() {
            @Override
            public void onPayload(JSONObject payload) throws JSONException {
                txtDetailOrderId.setText(getString(R.string.orderid) + payload.getString("order_id"));
                // The stored datetime is parsed with the pattern "yyyy-MM-dd hh:mm:ss" and shown
                // as day, short month name and year.
                txtDetailOrderDate.setText(getString(R.string.order_ordered_on) + Global.changeDateFormate(payload.getString("order_datetime"), "yyyy-MM-dd hh:mm:ss", "dd-MMM-yyyy"));
                orderPaymentType = payload.getString("order_payment_type");
                txtDetailPayment.setText(getString(R.string.order_payment) + orderPaymentType);
                // The whole array is swapped and every row rebound. Any earlier in-place edits
                // from cancels are replaced by the server's current data.
                items = payload.getJSONArray("items");
                recyclerviewOrderDetail.getAdapter().notifyDataSetChanged();
            }
        });
    }
    //endregion

    //region CancelOrderItem API: cancels the item at this position of the order
    private void CancelOrderItem(final int position) throws JSONException {
        // The position is the row's adapter position at tap time. It selects both the orderitem_id
        // sent here and the entry the reply later edits.
        post(StaticUtility.CancelOrderItem, "orderitem_id", items.getJSONObject(position).getString("orderitem_id"), new Reply() {
            @Override
            public void onPayload(JSONObject payload) throws JSONException {
                String status = payload.getString("order_item_status");
                // Setting can_cancel to "0" hides Cancel when the row rebinds, so the same item
                // cannot be cancelled twice from this screen. The status and payment status come
                // from the reply, not from a local guess.
                items.getJSONObject(position).put("order_item_status", status).put("can_cancel", "0")
                        .put("order_item_payment_status", payload.getString("order_item_payment_status"));
                // Only the changed row is rebound, so the other rows keep their scroll and state.
                recyclerviewOrderDetail.getAdapter().notifyItemChanged(position);
                // The items come in the same order as in the history row, so the position also
                // picks the item there.
                if (mListener != null) {
                    mListener.RefreshListing(position, status);
                }
            }
        });
    }
    //endregion

    /**
     * One store call with a single body value. An "ok" reply's message is toasted when it is a
     * change and its payload goes to the Reply; an error body's message is toasted, and a 401
     * signs the user out to the login screen, as the order history does.
     */
    private void post(final String call, String key, String value, final Reply reply) {
        // The overlay is hidden again by whichever callback runs, but only while the fragment is
        // still added.
        rlDetailProgress.setVisibility(View.VISIBLE);
        final Context context = getContext();
        ANRequest.PostRequestBuilder postRequestBuilder = AndroidNetworking.post(StaticUtility.URL + call);
        postRequestBuilder.addJSONObjectBody(Global.bodyParameter(new String[]{key}, new String[]{value}));
        // A stored user token selects the signed-in headers; without one the guest headers are
        // sent.
        if (SharedPreference.GetPreference(context, Global.LOGIN_PREFERENCE, Global.USERTOKEN) != null) {
            postRequestBuilder.addHeaders(Global.headers1(context));
        } else {
            postRequestBuilder.addHeaders(Global.headers2(context));
        }
        // Each call gets its own single-thread executor, and the request is tagged with this
        // fragment.
        ANRequest request = postRequestBuilder.setTag(this).setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor()).build();
        request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(final Response okHttpResponse, final JSONObject response) {
                // Views may only be touched on the main thread, so all handling is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have gone back to the list meanwhile.
                        if (!isAdded()) {
                            return;
                        }
                        rlDetailProgress.setVisibility(View.GONE);
                        try {
                            // An "ok" status is acted on only together with an HTTP success. Any
                            // other reply just hides the overlay.
                            if (okHttpResponse.isSuccessful() && response.getString("status").equalsIgnoreCase("ok")) {
                                // Only the cancel call shows the server message; loading the
                                // detail is silent.
                                if (call.equals(StaticUtility.CancelOrderItem)) {
                                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                                // A reply without a "payload" object, or a Reply that throws
                                // JSONException, lands in the catch below and sends a report mail.
                                reply.onPayload(response.getJSONObject("payload"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SendMail sendMail = new SendMail(context, "reports@mail.example", "StoreApp Exception Report",
                                    "Getting error in OrderDetailFragment.java When parsing response.\n" + e.toString());
                            sendMail.execute();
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
                        if (!isAdded()) {
                            return;
                        }
                        rlDetailProgress.setVisibility(View.GONE);
                        try {
                            // A null error body, as when no reply arrived at all, only hides the
                            // overlay.
                            if (anError.getErrorBody() != null) {
                                JSONObject object = new JSONObject(anError.getErrorBody());
                                String code = object.getString("code");
                                object.getString("status");
                                // Brackets and quotes are stripped, so ["Item cannot be
                                // cancelled"] is shown as Item cannot be cancelled.
                                String message = object.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                                if (code.equalsIgnoreCase("401")) {
                                    Toast.makeText(context, "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    // The same four preferences are cleared as elsewhere in the
                                    // app before the login screen opens.
                                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(context, Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(context, Global.Billing_Preference);
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    // "Redirect" tells LoginActivity where the user came from.
                                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back
                                    // cannot return to this signed-out screen.
                                    intent.putExtra("Redirect", "myaccount");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SendMail sendMail = new SendMail(context, "reports@mail.example", "StoreApp Exception Report",
                                    "Getting error in OrderDetailFragment.java When parsing Error response.\n" + e.toString());
                            sendMail.execute();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on the main thread, and only after an HTTP success with status "ok". A JSONException
     * it throws is caught by post and reported by mail.
     */
    interface Reply {
        void onPayload(JSONObject payload) throws JSONException;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching fails with
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The host must implement OnFragmentInteractionListener, or attaching fails here.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a cancel reply arriving after detach skips the host callback because of
        // the null check.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /** posrefresh is the item's position in the order, status its new status. */
        void RefreshListing(int posrefresh, String status);

        void onFragmentInteraction(Uri uri);
    }

    /** The order's items, on the item row of the history with quantity and, where allowed, Cancel. */
    public class AdapterOrderItems extends RecyclerView.Adapter<AdapterOrderItems.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The order history row layout is reused. The ViewHolder hides its date and shows its
            // quantity.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_orderhistory, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // Any missing key throws, and binding stops at that field, so the later views keep
                // whatever a recycled holder showed before.
                JSONObject item = items.getJSONObject(position);
                holder.txtProductName.setText(item.getString("name"));
                holder.txtProductPrice.setText(AdapterOrderHistory.price(getContext(), item.getString("price")));
                holder.txtQuantity.setText(getString(R.string.order_quantity) + item.getString("quantity"));
                // The payment line combines the order's payment type with this item's payment
                // status, for example the label, the order's type, then the item's status in
                // parentheses.
                holder.txtPaymentStatus.setText(getString(R.string.order_payment) + orderPaymentType + " (" + item.getString("order_item_payment_status") + ")");
                AdapterOrderHistory.showStatus(holder.txtOrderStatus, item.getString("order_item_status"));
                // Cancel shows only when can_cancel is exactly "1". Any other value, including "0"
                // after a cancel, hides it.
                holder.txtCancel.setVisibility(item.getString("can_cancel").equals("1") ? View.VISIBLE : View.GONE);
                AdapterOrderHistory.showImage(getContext(), item.getJSONObject("main_image").getString("main_image"), holder.imageProduct, holder.rlImgHolder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Zero until the detail reply arrives.
            return items.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtProductName, txtProductPrice, txtQuantity, txtPaymentStatus, txtOrderStatus, txtCancel;
            ImageView imageProduct;
            RelativeLayout rlImgHolder;

            public ViewHolder(View view) {
                super(view);
                txtProductName = view.findViewById(R.id.txtProductName);
                txtProductPrice = view.findViewById(R.id.txtProductPrice);
                txtQuantity = view.findViewById(R.id.txtQuantity);
                txtPaymentStatus = view.findViewById(R.id.txtPaymentStatus);
                txtOrderStatus = view.findViewById(R.id.txtOrderStatus);
                txtCancel = view.findViewById(R.id.txtCancel);
                imageProduct = view.findViewById(R.id.imageProduct);
                rlImgHolder = view.findViewById(R.id.rlImgHolder);
                // The order date is hidden on each row because the header already shows it for the
                // whole order.
                view.findViewById(R.id.txtOrderDate).setVisibility(View.GONE);
                txtQuantity.setVisibility(View.VISIBLE);
                txtProductName.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
                txtCancel.setTypeface(Typefaces.TypefaceCalibri_bold(getContext()));
                txtCancel.setTextColor(Color.parseColor(setting("themeprimarycolor")));
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // getAdapterPosition is read at tap time, so it follows the row even
                            // if rows moved after binding.
                            CancelOrderItem(getAdapterPosition());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
