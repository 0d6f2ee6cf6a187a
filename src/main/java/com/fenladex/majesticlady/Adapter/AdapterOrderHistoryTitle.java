/*
 * Lists order-history entries, each with its order id and a nested list of that order's items, and
 * can include footer rows that show a loading spinner. Entries are Item objects: Footer instances
 * become footer rows, and every other entry is cast to OrderHistory. Tapping an order row forwards
 * its id to the hosting context through OrderDetail and records the tapped position in a
 * preference. clearData empties the shared list and tells the RecyclerView which range
 * disappeared.
 */
package com.fenladex.majesticlady.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.Footer;
import com.fenladex.majesticlady.Model.Item;
import com.fenladex.majesticlady.Model.OrderHistory;
import com.fenladex.majesticlady.Model.OrderHistoryItems;
import com.fenladex.majesticlady.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterOrderHistoryTitle extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_POST = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * The constructor stores the caller's list, not a copy, so clearData also empties the caller's
     * list.
     */
    List<Item> orders;
    Context context;
    AdapterOrderHistoryTitle.OrderDetail orderDetail;

    public AdapterOrderHistoryTitle(Context context, List<Item> order) {
        this.orders = order;
        this.context = context;
    }

    /**
     * Removes index 0 once per original element, then reports a single ranged removal. Example: 3
     * orders give three remove(0) calls and notifyItemRangeRemoved(0, 3). An empty list does
     * nothing and sends no notification.
     */
    public void clearData() {
        int size = this.orders.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.orders.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-Footer item must be an OrderHistory, because onBindViewHolder casts it without
        // checking.
        return orders.get(position) instanceof Footer ? TYPE_FOOTER : TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_POST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_orderhistory_title, parent, false);
            return new ViewHolder(view);
        } else {
            // Every view type other than TYPE_POST gets the footer layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_footer, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Footer holders need no binding, so only order rows are filled.
        if (holder instanceof ViewHolder) {
            final ViewHolder row = (ViewHolder) holder;
            final OrderHistory orderHistory = (OrderHistory) orders.get(position);

            row.txtProductOrderID.setText("Order Id :- " + orderHistory.getOrder_id());

            ArrayList<OrderHistoryItems> arrayitems = orderHistory.getArrayOrderHistoryItems();
            // A new nested adapter and layout manager are created on every bind, so each row shows
            // only the items of the order currently bound to it. The order's payment type is
            // passed along to the item rows.
            AdapterOrderHistory adapterOrderHistory = new AdapterOrderHistory(context, arrayitems, orderHistory.getOrder_payment_type());
            row.recyclerviewOrderItems.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            row.recyclerviewOrderItems.setAdapter(adapterOrderHistory);

            row.llOrderHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderid = orderHistory.getOrder_id();
                    // The context must implement OrderDetail. The cast happens only at click time,
                    // so a host that doesn't implement it is not detected until a row is tapped.
                    orderDetail = (OrderDetail) context;
                    orderDetail.gotoOrderDetailscreen(orderid);
                    // CreatePreference runs before SavePreference, which takes no context or file
                    // name of its own. The saved value is the position captured at bind time,
                    // stored as a string.
                    SharedPreference.CreatePreference(context, "Preferenceorderhistory");
                    SharedPreference.SavePreference("orderhistorylastclick", String.valueOf(position));
                }
            });
        }
    }

    /**
     * Implemented by the host context to open the detail screen for the given order id.
     */
    public interface OrderDetail {
        public void gotoOrderDetailscreen(String orderid);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Holds the footer row's spinner; getProgressBar exposes it to callers.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public FooterViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.footer);
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtProductOrderID;
        RecyclerView recyclerviewOrderItems;
        LinearLayout llOrderHistory;

        public ViewHolder(View itemView) {
            super(itemView);
            txtProductOrderID = itemView.findViewById(R.id.txtProductOrderID);
            recyclerviewOrderItems = itemView.findViewById(R.id.recyclerviewOrderItems);
            llOrderHistory = itemView.findViewById(R.id.llOrderHistory);

            txtProductOrderID.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
            // The textlightcolor preference must hold a color string that Color.parseColor
            // accepts.
            txtProductOrderID.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));
        }
    }
}
