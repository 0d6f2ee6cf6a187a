/*
 * Parses the product-detail response and fills the ProductDetailFragment's name, descriptions,
 * delivery and return lines, price texts, quantity spinner and image list, all on the main thread.
 * Products of type "variable" take stock, prices and images from the variation flagged as default.
 * They also start the default-variation request and store the usedVariation array that
 * DefaultVariationListener later reads. Other products take the same values from the product
 * object itself. Next, the stock state decides between a "notify me" button and a cart check.
 * Finally, the image slider, related products and reviews are loaded using the slug given to the
 * constructor.
 */
package com.fenladex.majesticlady.Fragment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Handles the product detail response
class ProductDetailListener implements OkHttpResponseAndJSONObjectRequestListener {
    /**
     * Target of every parsed value; the listener writes directly into this fragment's fields and
     * views.
     */
    final ProductDetailFragment fragment;
    /**
     * The product slug, passed to the related-products and reviews requests after parsing.
     */
    final String slug;

    ProductDetailListener(ProductDetailFragment fragment, String str) {
        this.fragment = fragment;
        this.slug = str;
    }

    /**
     * Parses the payload only for a successful HTTP status; the progress overlay is hidden first
     * in every case.
     */
    public void onResponse(Response response, final JSONObject object) {
        Log.d("Test", "onResponse object : " + object.toString());
        // Posted to the main looper so the view change runs on the UI thread, whichever thread
        // delivers the callback.
        new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String status = object.getString("status");
                    // The value is discarded, but a response without "message" throws here and
                    // skips everything down to the catch.
                    object.getString("message");
                    if (status.equals("ok")) {
                        JSONObject jsonObjPayload = object.getJSONObject("payload");
                        // Without a "products" object, all product fields are skipped, but the
                        // stock check below and the slider, related-product and review loads still
                        // run on the fragment's existing values.
                        if (jsonObjPayload.has("products")) {
                            JSONObject jsonObject = jsonObjPayload.getJSONObject("products");
                            String strProductType = jsonObject.getString("product_type");
                            fragment.strProductName = jsonObject.getString("name");
                            String strSortDescription = jsonObject.getString("short_description");
                            // The product-level name is shown here; for variable products,
                            // strProductName is later replaced by the default variation's name,
                            // but this text view is not updated again.
                            fragment.txtProductName.setText(fragment.strProductName);
                            fragment.txtProductSortDes.setText(strSortDescription);
                            String strExpecteddels = jsonObject.getString("expected_delivery_time");
                            String strReturndays = jsonObject.getString("return_days");
                            String strProductDetail = jsonObject.getString("description");
                            // Kept separately from strProductID: it is the id sent for
                            // default-variation data and the fallback id for the cart check.
                            fragment.strMainProductID = jsonObject.getString("product_id");
                            // An empty value shows the cross icon and the label without a number;
                            // a value of "7" gives "Expected Delivery, 7 Days" with the tick icon.
                            if (!strExpecteddels.equals("")) {
                                fragment.txtExpectedDelivery.setText("Expected Delivery, " + strExpecteddels + " Days");
                                fragment.imageExpectedDelivery.setImageResource(R.drawable.ic_right);
                            } else {
                                fragment.txtExpectedDelivery.setText("Expected Delivery, ");
                                fragment.imageExpectedDelivery.setImageResource(R.drawable.ic_worrng);
                            }

                            // Same pattern for returns: "10" gives "10 Days Returns Available"
                            // with the tick icon, and "" gives the bare label with the cross icon.
                            if (!strReturndays.equals("")) {
                                fragment.txtReturndays.setText(strReturndays + " Days Returns Available");
                                fragment.imageReturndays.setImageResource(R.drawable.ic_right);
                            } else {
                                fragment.txtReturndays.setText("Days Returns Available");
                                fragment.imageReturndays.setImageResource(R.drawable.ic_worrng);
                            }
                            fragment.txtProductDetail.setText(strProductDetail);

                            // The type test ignores case, so "Variable" and "VARIABLE" also take
                            // this branch.
                            if (strProductType.equalsIgnoreCase("variable")) {

                                // The default-variation request is started before
                                // jsonArrayVariation is assigned further down;
                                // DefaultVariationListener reads that field when its response is
                                // handled.
                                fragment.getDefualtVariationData(fragment.strMainProductID);
                                JSONArray jsonArrayvariation = jsonObject.getJSONArray("variations");
                                for (int i = 0; i < jsonArrayvariation.length(); i++) {
                                    JSONObject jsonObjVar = jsonArrayvariation.getJSONObject(i);
                                    // Only variations with defaultvariation "1" are applied; if
                                    // several are flagged, the last one wins, and if none is, the
                                    // price, stock and image fields keep their earlier values.
                                    if (jsonObjVar.getString("defaultvariation").equals("1")) {
                                        // The full stock count stays in quantity for the
                                        // out-of-stock test below, while qty_num is the copy that
                                        // may be capped for the spinner. Integer.parseInt throws
                                        // NumberFormatException on non-numeric text, and that type
                                        // is not among the exceptions caught below.
                                        fragment.quantity = Integer.parseInt(jsonObjVar.getString("quantity"));
                                        int qty_num = Integer.parseInt(jsonObjVar.getString("quantity"));
                                        // The quantity spinner is built only when the app setting
                                        // qty_update is "1", ignoring case; otherwise the quantity
                                        // row keeps its current visibility.
                                        if (SharedPreference.GetPreference(fragment.getActivity(), Global.APPSetting_PREFERENCE, "qty_update").equalsIgnoreCase("1")) {
                                            // Quantity choices are capped at 5
                                            if (qty_num > 5) {
                                                // Stock of 12 offers choices 1 to 5, stock of 3
                                                // offers 1 to 3, and stock of 0 gives an empty
                                                // spinner.
                                                qty_num = 5;
                                            }

                                            List<String> spinnerArraySub = new ArrayList<String>();
                                            // Choices start at 1, so the list holds the strings
                                            // "1" through qty_num.
                                            for (int j = 0; j < qty_num; j++) {
                                                spinnerArraySub.add(String.valueOf(j + 1));
                                            }

                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getActivity(),
                                                    android.R.layout.simple_spinner_item, spinnerArraySub);
                                            fragment.sp_qty.setAdapter(adapter);
                                            // The quantity row is made visible here only; the
                                            // out-of-stock check below hides it again.
                                            fragment.ll_qty.setVisibility(View.VISIBLE);
                                        }
                                        fragment.Stock_Status = Integer.parseInt(jsonObjVar.getString("stock_status"));
                                        fragment.strProductID = jsonObjVar.getString("product_id");
                                        // Replaces the product-level name with the variation's own
                                        // name for later use; the name text view set above is left
                                        // unchanged.
                                        fragment.strProductName = jsonObjVar.getString("name");
                                        // Math.round on the parsed float gives the int used for
                                        // TotalProductPrice, so "499.50" becomes 500. The price
                                        // texts below show the raw strings, for example "499.50".
                                        fragment.intSalePrice = Math.round(Float.parseFloat(jsonObjVar.getString("sale_price")));
                                        fragment.intBasePrice = Math.round(Float.parseFloat(jsonObjVar.getString("price")));

                                        // A sale price above zero means the sale price is the
                                        // total and the base price is shown beside it; zero or
                                        // less uses the base price and hides the base-price view.
                                        if (fragment.intSalePrice > 0) {
                                            fragment.TotalProductPrice = fragment.intSalePrice;
                                            // A currencysignposition of "1" puts the sign before
                                            // the amount and "2" puts it after; any other value
                                            // leaves the price texts unchanged. With sign "$", "1"
                                            // and sale price "450", the text is "$. 450".
                                            if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
                                                fragment.textProductSalePrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + jsonObjVar.getString("sale_price"));
                                                fragment.mTxtTotalPrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + jsonObjVar.getString("sale_price"));
                                                fragment.txt_product_base_price.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + jsonObjVar.getString("price"));

                                            } else if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
                                                fragment.textProductSalePrice.setText(jsonObjVar.getString("sale_price") + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                                fragment.mTxtTotalPrice.setText(jsonObjVar.getString("sale_price") + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                                fragment.txt_product_base_price.setText(jsonObjVar.getString("price") + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));

                                            }
                                        } else {
                                            // In the no-sale case, sign and amount are joined by a
                                            // space instead of ". ", for example "$ 500" or "500
                                            // $".
                                            fragment.TotalProductPrice = fragment.intBasePrice;
                                            if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
                                                fragment.textProductSalePrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + " " + jsonObjVar.getString("price"));
                                                fragment.mTxtTotalPrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + " " + jsonObjVar.getString("price"));
                                                fragment.txt_product_base_price.setVisibility(View.GONE);
                                            } else if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
                                                fragment.textProductSalePrice.setText(jsonObjVar.getString("price") + " " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                                fragment.mTxtTotalPrice.setText(jsonObjVar.getString("price") + " " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                                fragment.txt_product_base_price.setVisibility(View.GONE);
                                            }
                                        }

                                        // Main image first, then the gallery images
                                        if (!jsonObjVar.get("gallery_images").equals("")) {
                                            fragment.jsonArrayGelleryImage = jsonObjVar.getJSONArray("gallery_images");
                                            JSONObject jsonMainImage = jsonObjVar.getJSONObject("main_image");
                                            String strMainImage = jsonMainImage.getString("main_image");

                                            // The main image takes index 0 and gallery entries
                                            // follow from index 1; two gallery entries give an
                                            // array of length 3.
                                            fragment.img = new String[fragment.jsonArrayGelleryImage.length() + 1];
                                            fragment.img[0] = strMainImage;
                                            for (int j = 0; j < fragment.jsonArrayGelleryImage.length(); j++) {
                                                JSONObject jsonObjGalleryImg = fragment.jsonArrayGelleryImage.getJSONObject(j);
                                                String strGallerImage = jsonObjGalleryImg.getString("main_image");
                                                fragment.img[j + 1] = strGallerImage;
                                            }
                                        } else {
                                            // Without a gallery, the image array holds only the
                                            // main image.
                                            fragment.img = new String[1];
                                            JSONObject jsonMainImage = jsonObjVar.getJSONObject("main_image");
                                            String strMainImage = jsonMainImage.getString("main_image");
                                            fragment.img[0] = strMainImage;
                                        }
                                    }
                                }

                                // When usedVariation is present, the variation section is shown
                                // and the array is stored for the title adapter that
                                // DefaultVariationListener builds. Otherwise the section is hidden
                                // and jsonArrayVariation keeps its previous value.
                                if (jsonObject.has("usedVariation")) {
                                    fragment.llVariation.setVisibility(View.VISIBLE);
                                    fragment.viewVariation.setVisibility(View.VISIBLE);
                                    fragment.jsonArrayVariation = jsonObject.getJSONArray("usedVariation");
                                } else {
                                    fragment.llVariation.setVisibility(View.GONE);
                                    fragment.viewVariation.setVisibility(View.GONE);
                                }

                            } else {
                                // For non-variable products, stock, quantity and prices come
                                // straight from the product object.
                                fragment.Stock_Status = Integer.parseInt(jsonObject.getString("stock_status"));
                                fragment.quantity = Integer.parseInt(jsonObject.getString("quantity"));
                                fragment.intSalePrice = Math.round(Float.parseFloat(jsonObject.getString("sale_price")));
                                fragment.intBasePrice = Math.round(Float.parseFloat(jsonObject.getString("price")));

                                // Same cap as for variations: when qty_update is "1", the spinner
                                // offers at most 5 choices, counting from 1.
                                int qty_num = Integer.parseInt(jsonObject.getString("quantity"));
                                if (SharedPreference.GetPreference(fragment.getActivity(), Global.APPSetting_PREFERENCE, "qty_update").equalsIgnoreCase("1")) {
                                    if (qty_num > 5) {
                                        qty_num = 5;
                                    }
                                    List<String> spinnerArraySub = new ArrayList<String>();
                                    for (int i = 0; i < qty_num; i++) {
                                        spinnerArraySub.add(String.valueOf(i + 1));
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getActivity(),
                                            android.R.layout.simple_spinner_item, spinnerArraySub);
                                    fragment.sp_qty.setAdapter(adapter);
                                    fragment.ll_qty.setVisibility(View.VISIBLE);
                                }

                                // Unlike the variable branch, these texts show the rounded ints,
                                // so a sale price of "499.50" appears as "$. 500" when the sign is
                                // "$" and placed first.
                                if (fragment.intSalePrice > 0) {
                                    fragment.TotalProductPrice = fragment.intSalePrice;
                                    if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
                                        fragment.textProductSalePrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + String.valueOf(fragment.intSalePrice));
                                        fragment.mTxtTotalPrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + String.valueOf(fragment.intSalePrice));
                                        fragment.txt_product_base_price.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + ". " + String.valueOf(fragment.intBasePrice));
                                    } else if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
                                        fragment.textProductSalePrice.setText(String.valueOf(fragment.intSalePrice) + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                        fragment.mTxtTotalPrice.setText(String.valueOf(fragment.intSalePrice) + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                        fragment.txt_product_base_price.setText(String.valueOf(fragment.intBasePrice) + ". " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                    }
                                } else {
                                    // Base price only: the total is the rounded base price, the
                                    // texts use a space separator, and the base-price view is
                                    // hidden.
                                    fragment.TotalProductPrice = fragment.intBasePrice;
                                    if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("1")) {
                                        fragment.textProductSalePrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + " " + String.valueOf(fragment.intBasePrice));
                                        fragment.mTxtTotalPrice.setText(SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign") + " " + String.valueOf(fragment.intBasePrice));
                                        fragment.txt_product_base_price.setVisibility(View.GONE);
                                    } else if (SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysignposition").equals("2")) {
                                        fragment.textProductSalePrice.setText(String.valueOf(fragment.intBasePrice) + " " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                        fragment.mTxtTotalPrice.setText(String.valueOf(fragment.intBasePrice) + " " + SharedPreference.GetPreference(fragment.getContext(), Global.APPSetting_PREFERENCE, "currencysign"));
                                        fragment.txt_product_base_price.setVisibility(View.GONE);
                                    }
                                }

                                // Builds the same image array as the variable branch: main image
                                // first, then any gallery images.
                                if (!jsonObject.get("gallery_images").equals("")) {
                                    fragment.jsonArrayGelleryImage = jsonObject.getJSONArray("gallery_images");
                                    JSONObject jsonMainImage = jsonObject.getJSONObject("main_image");
                                    String strMainImage = jsonMainImage.getString("main_image");

                                    fragment.img = new String[fragment.jsonArrayGelleryImage.length() + 1];
                                    fragment.img[0] = strMainImage;
                                    for (int j = 0; j < fragment.jsonArrayGelleryImage.length(); j++) {
                                        JSONObject jsonObjGalleryImg = fragment.jsonArrayGelleryImage.getJSONObject(j);
                                        String strGallerImage = jsonObjGalleryImg.getString("main_image");
                                        fragment.img[j + 1] = strGallerImage;
                                    }
                                } else {
                                    fragment.img = new String[1];
                                    JSONObject jsonMainImage = jsonObject.getJSONObject("main_image");
                                    String strMainImage = jsonMainImage.getString("main_image");
                                    fragment.img[0] = strMainImage;
                                }

                            }
                        }
                        // A stock status of 0 or a quantity of 0 or below hides the quantity row
                        // and sets the button to "notify me" with no cart check. Otherwise the
                        // cart is checked for the variation id when it is non-empty, or for the
                        // main product id. A null strProductID throws NullPointerException, which
                        // the catch below absorbs, and the loads that follow are skipped.
                        if (fragment.Stock_Status == 0 || fragment.quantity <= 0) {
                            fragment.ll_qty.setVisibility(View.GONE);
                            fragment.txtAddtoCart.setText("notify me");
                        } else if (!fragment.strProductID.equalsIgnoreCase("")) {
                            fragment.CheckItemInCart(fragment.strProductID);
                        } else {
                            fragment.CheckItemInCart(fragment.strMainProductID);
                        }
                    }
                    // These three calls sit outside the status test, so they run for any
                    // successful response whose status could be read, even when status is not
                    // "ok".
                    fragment.getViewPager(fragment.ViewPagerSlider);
                    fragment.RelatedProducts(slug);
                    fragment.getReviews(slug);
                } catch (JSONException | NullPointerException e) {
                    // Any JSON or null failure stops the remaining steps, so views already set
                    // keep their new values while later fields and the slider, related-product and
                    // review loads are skipped.
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Hides the progress overlay, then shows the server's message from the error body when there
     * is one.
     */
    public void onError(final ANError anError) {
        new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
        Log.d("Test", "onResponse object : " + anError.toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // With no error body, only the progress overlay is hidden.
                if (anError.getErrorBody() != null) {
                    JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                    jsonObject.getString("code");
                    jsonObject.getString("status");
                    // Brackets and double quotes are removed, so a message sent as ["Product not
                    // found"] is shown as Product not found.
                    String message = jsonObject.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                    Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A report with the full error text is mailed only when the error body is not JSON
                // containing code, status and message.
                new SendMail(fragment.getContext(),
                        "reports@mail.example",
                        "BazarBit Exception Report",
                        "Getting error in ProductDetailFragment.java When parsing Error response.\n" + anError.toString()
                ).execute();

            }
        });
    }
}
