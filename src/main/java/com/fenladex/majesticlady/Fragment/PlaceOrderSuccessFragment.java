/*
 * Shows the order confirmation screen after checkout. onCreateView reads the payment method, order
 * id and a status message from the fragment arguments, loads the saved order summary list from
 * shared preferences, and fills the header, totals and optional charge rows from the list's first
 * entry. Colors come from app-setting preferences; several of these reads are guarded so that an
 * empty preference keeps the layout default. The inner adapter lists every saved item from the
 * same orderItemDetails field, so that field must be loaded before the adapter is attached. The
 * continue button starts MainActivity again and finishes the current activity.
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.OrderItemDetail;
import com.fenladex.majesticlady.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The host context must implement OnFragmentInteractionListener, otherwise onAttach throws before
 * any view is created.
 */
public class PlaceOrderSuccessFragment extends Fragment {

    /**
     * Keys used only by newInstance and onCreate. onCreateView reads its own keys (payment_method,
     * urlStatus, order_id) from the same arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ImageView imageCartBack, imageNavigation, imageLogo;
    Button btncontinue;
    FrameLayout frameLayoutCart;
    /**
     * Order summary rows loaded in onCreateView. Index 0 supplies the order-level totals and
     * charges, and the adapter reads each element by its row position.
     */
    ArrayList<OrderItemDetail> orderItemDetails;
    RecyclerView recyclerviewCartItems;
    TextView txtThankYou,txtStatus, txtpayment_status_Title, txtorder_id_Title, txtpayment_method_Title,
            txtOrder_total_Title, txtpayment_method, txtOrder_total, txtpayment_status, txtorder_id, txtCatName,
            txt_discount,txt_discount_Title, txt_shipping_charge_Title,txt_shipping_charge,txt_cod_charge,txt_cod_charge_Title;
    LinearLayout llBottomNavigation, llPaymentHeader,lldiscount,llShippingCharges,llcodCharges;
    CardView cardviewBottomNavigation;
    ImageView imgCompletedSuccess, imgCompletedAddress, imgCompletedPaymane,imgStatus;
    /**
     * Holds the fragment arguments for use in onCreateView. It must be non-null there, because
     * getString is called on it directly.
     */
    Bundle bundle;
    boolean flag = true;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public PlaceOrderSuccessFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings under ARG_PARAM1 and ARG_PARAM2 only. A caller using this factory must
     * still add payment_method, urlStatus and order_id to the arguments before the view is
     * created, because onCreateView reads those keys.
     */
    public static PlaceOrderSuccessFragment newInstance(String param1, String param2) {
        PlaceOrderSuccessFragment fragment = new PlaceOrderSuccessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional at this stage; without them mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        MainActivity.manageBackPress(true);
        // Sets static state on MainActivity next to the manageBackPress(true) call above. Nothing
        // in this class resets either value later.
        MainActivity.PlaceOrderSuccessback = true;

        View view = inflater.inflate(R.layout.fragment_place_order_success, container, false);
         bundle = getArguments();
        // payment_method picks the branch further down: "1" shows COD with Pending, while "2" and
        // "4" show Net Banking with Completed. Any other value leaves the layout's default texts.
        // The value must be non-null, because equals is called on it.
        final String payment_method=bundle.getString("payment_method");
        // Must be non-null, since equalsIgnoreCase is called on it below. An empty value keeps the
        // layout's default status text and icons.
        String urlStatus=bundle.getString("urlStatus");


        // Reads the order summary saved under Global.ORDERSUMMARY. The list needs at least one
        // entry, because get(0) supplies the totals below.
        orderItemDetails = SharedPreference.GetOrderSummary(getActivity(), Global.ORDERSUMMARY, "ordersummary");

        // These views belong to the host activity's toolbar and bottom bar, not to this fragment's
        // layout, so they are looked up through getActivity().
        imageCartBack = getActivity().findViewById(R.id.imageCartBack);
        imageNavigation = getActivity().findViewById(R.id.imageNavigation);
        imageLogo = getActivity().findViewById(R.id.imageLogo);
        frameLayoutCart = getActivity().findViewById(R.id.frameLayoutCart);
        txtCatName = getActivity().findViewById(R.id.txtCatName);
        llBottomNavigation = getActivity().findViewById(R.id.llBottomNavigation);
        cardviewBottomNavigation = getActivity().findViewById(R.id.cardviewBottomNavigation);


        // The title shows the success string. imageCartBack ends up GONE, because the hide
        // sequence below sets it again after this line.
        imageCartBack.setVisibility(View.VISIBLE);
        txtCatName.setVisibility(View.VISIBLE);
        txtCatName.setText(R.string.successorder);

        // Hides the activity's navigation icon, logo, cart and bottom navigation, leaving only the
        // title in the toolbar while this screen is shown.
        imageNavigation.setVisibility(View.GONE);
        imageLogo.setVisibility(View.GONE);
        frameLayoutCart.setVisibility(View.GONE);
        cardviewBottomNavigation.setVisibility(View.GONE);
        imageCartBack.setVisibility(View.GONE);

        btncontinue = view.findViewById(R.id.btncontinue);
        recyclerviewCartItems = view.findViewById(R.id.recyclerviewCartItems);
        txtorder_id = view.findViewById(R.id.txtorder_id);

        txtorder_id_Title = view.findViewById(R.id.txtorder_id_Title);
        txtpayment_method_Title = view.findViewById(R.id.txtpayment_method_Title);
        txtpayment_method = view.findViewById(R.id.txtpayment_method);
        txtpayment_status_Title = view.findViewById(R.id.txtpayment_status_Title);
        txtOrder_total_Title = view.findViewById(R.id.txtOrder_total_Title);
        txtOrder_total = view.findViewById(R.id.txtOrder_total);
        txtpayment_status = view.findViewById(R.id.txtpayment_status);

        txt_discount_Title = view.findViewById(R.id.txt_discount_Title);
        txt_discount = view.findViewById(R.id.txt_discount);

        txt_shipping_charge_Title = view.findViewById(R.id.txt_shipping_charge_Title);
        txt_shipping_charge =view.findViewById(R.id.txt_shipping_charge);

        txt_cod_charge_Title = view.findViewById(R.id.txt_cod_charge_Title);
        txt_cod_charge =view.findViewById(R.id.txt_cod_charge);

        lldiscount=view.findViewById(R.id.lldiscount);
        llShippingCharges=view.findViewById(R.id.llShippingCharges);
        llcodCharges=view.findViewById(R.id.llcodCharges);



        // Applies the same regular typeface to every title and value in the totals block,
        // including the optional discount, shipping and COD rows.
        txt_discount_Title.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txt_discount.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));

        txt_shipping_charge_Title.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txt_shipping_charge.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));

        txt_cod_charge_Title.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txt_cod_charge.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));

        txtorder_id_Title.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txtpayment_method_Title.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txtpayment_status_Title.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txtOrder_total_Title.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txtorder_id.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txtpayment_method.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txtOrder_total.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txtpayment_status.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        btncontinue.setTypeface(Typefaces.TypefaceCalibri_Regular(getActivity()));

        // Color.parseColor throws IllegalArgumentException for an empty or malformed string.
        // Unlike the themeprimarycolor and textcolor reads, these calls have no empty check, so
        // textlightcolor must hold a valid color string.
        txtpayment_method_Title.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));
        txtorder_id_Title.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));
        txtpayment_status_Title.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));
        txtOrder_total_Title.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));
        txtorder_id.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));
        txtpayment_method.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));
        txtOrder_total.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));
        txtpayment_status.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));


        txt_discount_Title.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));
        txt_discount.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));

        txt_shipping_charge_Title.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));
        txt_shipping_charge.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));

        txt_cod_charge_Title.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));
        txt_cod_charge.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textlightcolor")));


        imgCompletedSuccess = view.findViewById(R.id.imgCompletedSuccess);
        imgCompletedAddress = view.findViewById(R.id.imgCompletedAddress);
        imgCompletedPaymane = view.findViewById(R.id.imgCompletedPaymane);
        llPaymentHeader = view.findViewById(R.id.llPaymentHeader);

        // An empty themeprimarycolor keeps the header's layout background instead of passing "" to
        // parseColor.
        if (!"".equals(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
            llPaymentHeader.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        }
        txtStatus = view.findViewById(R.id.txtStatus);
        txtThankYou = view.findViewById(R.id.txtThankYou);
        imgStatus=view.findViewById(R.id.imgStatus);

        txtStatus.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));
        txtThankYou.setTypeface(Typefaces.TypefaceCalibri_Regular(getContext()));


        // For COD, txtStatus is hidden and only the first two step icons are shown. The
        // payment-step icon keeps its layout visibility.
        if (payment_method.equals("1")) {
            txtStatus.setVisibility(View.GONE);
            txtpayment_method.setText("COD");
          txtpayment_status.setText("Pending");
            imgCompletedSuccess.setVisibility(View.VISIBLE);
            imgCompletedAddress.setVisibility(View.VISIBLE);
        } else if (payment_method.equals("2")) {

            // The online payment branch shows the status line and all three step icons.
            txtpayment_method.setText("Net Banking");
            txtpayment_status.setText("Completed");
            txtStatus.setVisibility(View.VISIBLE);
            imgCompletedSuccess.setVisibility(View.VISIBLE);
            imgCompletedAddress.setVisibility(View.VISIBLE);
            imgCompletedPaymane.setVisibility(View.VISIBLE);

        } else if (payment_method.equals("4")) {
            // Code "4" gets exactly the same labels and icons as code "2".
            txtpayment_method.setText("Net Banking");
            txtpayment_status.setText("Completed");
            txtStatus.setVisibility(View.VISIBLE);
            imgCompletedSuccess.setVisibility(View.VISIBLE);
            imgCompletedAddress.setVisibility(View.VISIBLE);
            imgCompletedPaymane.setVisibility(View.VISIBLE);
        }
        // Taken straight from the arguments; a missing key yields null, which the TextView shows
        // as empty text.
        txtorder_id.setText(bundle.getString("order_id"));

       // Shown exactly as stored, with no currency sign added, unlike the per-item prices in the
       // adapter.
       txtOrder_total.setText(orderItemDetails.get(0).getGrandtotal());

        // Each optional row is shown only when its string is non-empty and rounds to more than
        // zero. For example, a discount of "0.4" rounds to 0 and stays hidden, while "0.5" rounds
        // to 1 and shows "0.5". A non-numeric, non-empty value makes parseFloat throw
        // NumberFormatException. Visibility is only ever set to VISIBLE here, so a row that fails
        // the test keeps its layout default.
        if(!orderItemDetails.get(0).getDiscount().equalsIgnoreCase("") ){
            if(Math.round(Float.parseFloat(orderItemDetails.get(0).getDiscount())) > 0){
                txt_discount.setText(orderItemDetails.get(0).getDiscount());
                lldiscount.setVisibility(View.VISIBLE);
            }
        }

        // Same rule as the discount row: shown only when the shipping charge string is non-empty
        // and rounds above zero.
        if(!orderItemDetails.get(0).getShippingcharge().equalsIgnoreCase("") ){
            if(Math.round(Float.parseFloat(orderItemDetails.get(0).getShippingcharge())) > 0){
                txt_shipping_charge.setText(orderItemDetails.get(0).getShippingcharge());
                llShippingCharges.setVisibility(View.VISIBLE);
            }
        }

        // Same rule for the COD charge, which is read from the first summary entry regardless of
        // payment_method.
        if(!orderItemDetails.get(0).getCodCharge().equalsIgnoreCase("") ){
            if(Math.round(Float.parseFloat(orderItemDetails.get(0).getCodCharge()))> 0){
                txt_cod_charge.setText(orderItemDetails.get(0).getCodCharge());
                llcodCharges.setVisibility(View.VISIBLE);
            }
         }

        // Applied only when textcolor is set, so that parseColor never receives an empty string.
        if (!"".equals(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textcolor"))) {
            txtStatus.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textcolor")));
            txtThankYou.setTextColor(Color.parseColor(SharedPreference.GetPreference(getContext(), Global.APPSetting_PREFERENCE, "textcolor")));

        }

        // Styles the continue button with the theme colors. It must run after btncontinue is found
        // above.
        chanageButton(btncontinue);

        // urlStatus decides the result icons. The exact text "Transaction Successfully!" marks the
        // payment and success steps completed and shows the success image. Any other non-empty
        // text shows the error image, the error step icons and the response message. The
        // comparison is case-sensitive, so differently cased success text takes the error branch.
        if(!urlStatus.equalsIgnoreCase("")){
            txtStatus.setText(urlStatus);
            if(urlStatus.equals("Transaction Successfully!")){
                txtThankYou.setText(R.string.thank_you_for_your_order);
                imgCompletedPaymane.setImageResource(R.drawable.ic_completed);
                imgCompletedSuccess.setImageResource(R.drawable.ic_completed);
                imgStatus.setImageResource(R.drawable.ic_placeordersuccess);

            }else{
                txtThankYou.setText(R.string.thank_you_for_your_response);
                imgStatus.setImageResource(R.drawable.ic_error);
                imgCompletedPaymane.setImageResource(R.drawable.ic_worrng);
                imgCompletedSuccess.setImageResource(R.drawable.ic_worrng);
            }
        }

        // The adapter reads the outer orderItemDetails field directly, so the list loaded above
        // must already be in place when the adapter is attached.
        AdapterCart adapterCart = new AdapterCart(getActivity());
        recyclerviewCartItems.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerviewCartItems.setAdapter(adapterCart);

        // Starts a fresh MainActivity and finishes the current one, so this confirmation screen is
        // not left behind it in the task.
        btncontinue.setOnClickListener(view1 -> {
            MainActivity.manageBackPress(true);
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        });

        return view;
    }

    /**
     * Forwards the Uri to the host listener. It does nothing after onDetach has cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Sets the text color from btntextcolor when that preference is present. It then replaces the
     * background with ic_button and reshapes it as a rectangle with a 60-pixel corner radius,
     * filled with themeprimarycolor when that preference is set. The cast requires ic_button's
     * current drawable to be a GradientDrawable; otherwise a ClassCastException is thrown.
     */
    public void chanageButton(Button button) {
        if (!"".equals(SharedPreference.GetPreference(getActivity(), Global.APPSetting_PREFERENCE, "btntextcolor"))) {
            button.setTextColor(Color.parseColor(SharedPreference.GetPreference(getActivity(), Global.APPSetting_PREFERENCE, "btntextcolor")));
        }
       // Set before getBackground, so that the cast and the recoloring act on the ic_button
       // drawable.
       button.setBackgroundResource(R.drawable.ic_button);
        GradientDrawable drawable = (GradientDrawable) button.getBackground().getCurrent();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (!"".equals(SharedPreference.GetPreference(getActivity(), Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
            drawable.setColor(Color.parseColor(SharedPreference.GetPreference(getActivity(), Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        }
        drawable.setCornerRadius(60);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host lacks the listener, so mListener is non-null from onAttach
        // until onDetach.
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
        // Cleared on detach so that onButtonPressed stops calling into a host this fragment has
        // left.
        mListener = null;
    }

    /**
     * Implemented by the host activity; onButtonPressed is its only caller in this class.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Inner, non-static adapter, so it can read the fragment's orderItemDetails list. Its context
     * serves preference reads, typefaces and image loading.
     */
    public class AdapterCart extends RecyclerView.Adapter<AdapterCart.Viewholder> {
        Context context;

        public AdapterCart(Context context) {
            this.context = context;
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates row_order_summary with attachToRoot false, because RecyclerView attaches
            // each row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_summary, parent, false);
            return new Viewholder(view);
        }

        @Override
        public void onBindViewHolder(final Viewholder holder, int position) {

            // setIndeterminateTintList exists from API 21, hence the version check. On older
            // devices, or with no theme color set, the spinner keeps its default tint.
            if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.pbImgHolder.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))));
            }

            holder.txtProductName.setText(orderItemDetails.get(position).getName());
            // Quantity and item total are shown as stored, behind fixed label text.
            holder.txtQunty.setText("Quantity :- " + orderItemDetails.get(position).getQuantity());
            holder.txt_item_total.setText("Item Total :- " + orderItemDetails.get(position).getTotal());
            // The unit price is rounded to a whole number before display, e.g. "249.50" becomes
            // 250, since Math.round rounds halves up. A non-numeric price throws
            // NumberFormatException.
            int price = Math.round(Float.parseFloat(orderItemDetails.get(position).getUnit_price()));
            // currencysignposition "1" puts the sign in front ("sign. 250"), and "2" puts it after
            // ("250. sign"). Any other value leaves the price text unchanged.
            if(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"currencysignposition").equals("1")){
                holder.textProductSalePrice.setText(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"currencysign")+". "+String.valueOf(price));
            }else if(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"currencysignposition").equals("2")){
                holder.textProductSalePrice.setText(String.valueOf(price)+". "+SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"currencysign"));
            }
            String mURL = orderItemDetails.get(position).getImage();
            URL url = null;
            try {
                url = new URL(mURL.replaceAll("%20"," "));
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                url = uri.toURL();
                String pathImage = String.valueOf(url);
                // The loading overlay rlImgHolder is hidden only on success. On error it stays
                // visible with its spinner over the empty image.
                Picasso.with(context).load(pathImage).into(holder.imageProduct, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.rlImgHolder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (MalformedURLException e) {
                // Both parse failures are handled the same way: the exception text is emailed
                // through SendMail, and the row keeps its loading overlay with no image.
                e.printStackTrace();
                SendMail sendMail = new SendMail(context, "reports@mailbox.example", "Storefront Exception Report", "Getting error in PlaceorderSuccess Fragment.java When parsing url\n" + e.toString());
                sendMail.execute();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                SendMail sendMail = new SendMail(context, "reports@mailbox.example", "Storefront Exception Report", "Getting error in PlaceorderSuccess Fragment.java When parsing url\n" + e.toString());
                sendMail.execute();
            }

        }

        @Override
        public int getItemCount() {
            // One row per saved summary entry, the same list that supplies the totals at index 0.
            return orderItemDetails.size();
        }

        /**
         * Looks up the row views and applies typefaces and text color once, when the holder is
         * created, so onBindViewHolder only sets content and images.
         */
        public class Viewholder extends RecyclerView.ViewHolder {
            ImageView imageProduct;
            TextView txtProductName, textProductSalePrice, txtQunty, txt_item_total;
            RelativeLayout rlImgHolder;
            ProgressBar pbImgHolder;

            public Viewholder(View itemView) {
                super(itemView);

                imageProduct = itemView.findViewById(R.id.imageProduct);
                txt_item_total = itemView.findViewById(R.id.txt_item_total);
                txtProductName = itemView.findViewById(R.id.txtProductName);
                textProductSalePrice = itemView.findViewById(R.id.textProductSalePrice);
                txtQunty = itemView.findViewById(R.id.txtQunty);
                rlImgHolder = itemView.findViewById(R.id.rlImgHolder);
                pbImgHolder = itemView.findViewById(R.id.pbImgHolder);

                txtProductName.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                // The price uses the bold typeface; the other row texts use the regular one.
                textProductSalePrice.setTypeface(Typefaces.TypefaceCalibri_bold(context));
                txtQunty.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                txt_item_total.setTypeface(Typefaces.TypefaceCalibri_Regular(context));

                // Applied only when textcolor is set, which keeps parseColor away from an empty
                // string.
                if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor"))) {
                    txtQunty.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                    txtProductName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                    textProductSalePrice.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                    txt_item_total.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                }
            }


        }
    }
}
