/*
 * An adapter that fills a RecyclerView with one row per item of a single order, using the payment
 * type passed once for the whole order. onCreateViewHolder inflates each row and forwards taps
 * upward, and the ViewHolder applies typefaces and stored colours once per created row.
 * onBindViewHolder then fills the row through the three static helpers price, showStatus and
 * showImage. All three helpers, and the ViewHolder, read display settings from the
 * APPSetting_PREFERENCE store through SharedPreference.
 */
package com.fenladex.majesticlady.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.OrderHistoryItems;
import com.fenladex.majesticlady.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The item rows of one order in the order history: name, price, ordered date, item status, the
 * order's payment type with the item's payment status, and the image.
 */
public class AdapterOrderHistory extends RecyclerView.Adapter<AdapterOrderHistory.ViewHolder> {
    Context context;
    ArrayList<OrderHistoryItems> items;
    /**
     * The same value appears on every row, paired with each item's own payment status in
     * onBindViewHolder.
     */
    String orderPaymentType;

    public AdapterOrderHistory(Context context, ArrayList<OrderHistoryItems> items, String orderPaymentType) {
        this.context = context;
        this.items = items;
        this.orderPaymentType = orderPaymentType;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_orderhistory, parent, false);
        // This list sits inside the order's row and takes its taps, so a tap on an item row is
        // handed to the order row (llOrderHistory), which opens the order's detail.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is forwarded only when the RecyclerView's own parent is a View;
                // otherwise tapping an item row does nothing.
                if (parent.getParent() instanceof View) {
                    ((View) parent.getParent()).performClick();
                }
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderHistoryItems item = items.get(position);
        holder.txtProductName.setText(item.getName());
        holder.txtProductPrice.setText(price(context, item.getPrice()));
        holder.txtOrderDate.setText(context.getString(R.string.order_ordered_on) + Global.changeDateFormate(item.getOrder_datetime(), "yyyy-MM-dd hh:mm:ss", "dd-MMM-yyyy"));
        showStatus(holder.txtOrderStatus, item.getOrder_item_status());
        // For example, payment type "COD" and item status "Pending" give the payment label
        // followed by "COD (Pending)".
        holder.txtPaymentStatus.setText(context.getString(R.string.order_payment) + orderPaymentType + " (" + item.getOrder_item_payment_status() + ")");
        showImage(context, item.getImage(), holder.imageProduct, holder.rlImgHolder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The price rounded, with the currency sign before ("1") or after ("2") it; any other position leaves it blank. */
    public static String price(Context context, String price) {
        String sign = SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysign");
        String position = SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "currencysignposition");
        // Math.round on a float returns an int with halves rounded up, so "99.5" becomes "100" and
        // "12.4" becomes "12". A null or non-numeric price throws here, and the exception is not
        // caught.
        String amount = String.valueOf(Math.round(Float.parseFloat(price)));
        if ("1".equals(position)) {
            // For example, with sign "Rs" and price "99.6", position "1" gives "Rs. 100" and
            // position "2" gives "100. Rs".
            return sign + ". " + amount;
        } else if ("2".equals(position)) {
            return amount + ". " + sign;
        }
        return "";
    }

    /** The status on a colour of its own: green when delivered, red when cancelled, the theme colour otherwise. */
    public static void showStatus(TextView textView, String status) {
        textView.setText(status);
        // The match ignores case, so "delivered" is also shown green. The status must be non-null,
        // and a stored theme colour that Color.parseColor cannot read throws
        // IllegalArgumentException.
        String colour = status.equalsIgnoreCase("Delivered") ? "#2E7D32" : status.equalsIgnoreCase("Cancelled") ? "#C62828"
                : SharedPreference.GetPreference(textView.getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor");
        textView.setBackgroundColor(Color.parseColor(colour));
        // White text is set on every bind so it stays readable on any of the three backgrounds.
        textView.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /** Loads the image with Picasso; the placeholder over it goes once it has loaded. */
    public static void showImage(Context context, String url, ImageView imageView, final RelativeLayout rlImgHolder) {
        try {
            // Decode spaces, then let URI re-encode each part of the URL.
            URL url1 = new URL(url.replaceAll("%20", " "));
            // The seven-argument URI constructor quotes characters that are illegal in each
            // component, so a path like "/img/my photo.jpg" comes out as "/img/my%20photo.jpg".
            URI uri = new URI(url1.getProtocol(), url1.getUserInfo(), url1.getHost(), url1.getPort(), url1.getPath(), url1.getQuery(), url1.getRef());
            Picasso.with(context).load(String.valueOf(uri.toURL())).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Because onError is empty, a failed load leaves the placeholder and its
                    // spinner showing.
                    rlImgHolder.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });
        } catch (MalformedURLException | URISyntaxException e) {
            // When the URL cannot be parsed, no load is started and the placeholder stays; the
            // exception text is then mailed as a report through SendMail.execute.
            e.printStackTrace();
            SendMail sm = new SendMail(context, "reports@mail.example", "StoreApp Exception Report",
                    "Getting error in AdapterOrderHistory.java When parsing url\n" + e.toString());
            sm.execute();
        }
    }

    /**
     * The holder is an inner class so it can use the adapter's context for typefaces and
     * preference colours. This styling runs only when a holder is created, not on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtProductName, txtProductPrice, txtOrderDate, txtOrderStatus, txtPaymentStatus;
        ImageView imageProduct;
        RelativeLayout rlImgHolder;

        public ViewHolder(View view) {
            super(view);
            txtProductName = view.findViewById(R.id.txtProductName);
            txtProductPrice = view.findViewById(R.id.txtProductPrice);
            txtOrderDate = view.findViewById(R.id.txtOrderDate);
            txtOrderStatus = view.findViewById(R.id.txtOrderStatus);
            txtPaymentStatus = view.findViewById(R.id.txtPaymentStatus);
            imageProduct = view.findViewById(R.id.imageProduct);
            rlImgHolder = view.findViewById(R.id.rlImgHolder);
            ProgressBar pbImgHolder = view.findViewById(R.id.pbImgHolder);
            // setIndeterminateTintList exists only from API 21, so on older devices the spinner
            // keeps its default colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pbImgHolder.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))));
            }
            txtProductName.setTypeface(Typefaces.TypefaceCalibri_bold(context));
            txtProductPrice.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
            txtOrderDate.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
            // txtOrderStatus gets no text colour here because showStatus sets it to white on every
            // bind.
            txtOrderStatus.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
            txtPaymentStatus.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
            txtProductName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
            txtProductPrice.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
            txtOrderDate.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));
            txtPaymentStatus.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));
        }
    }
}
