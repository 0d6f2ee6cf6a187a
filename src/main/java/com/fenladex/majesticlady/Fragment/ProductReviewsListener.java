/*
 * Loads a product's reviews into ProductDetailFragment and shows their average rating. On a
 * successful "ok" reply it rebuilds the fragment's review list from the payload array and adds
 * each rating into fragment.floatRating while collecting Reviews objects. It then binds the list
 * to the review RecyclerView and turns the sum into an average for the rating bar. The progress
 * overlay is hidden in a separate main-looper post that runs before the parsing. Errors only show
 * the server message, with no 401 session handling here.
 */
package com.fenladex.majesticlady.Fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Adapter.AdapterReviewsList;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Model.Reviews;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductReviewsListener implements OkHttpResponseAndJSONObjectRequestListener {
    final ProductDetailFragment fragment;

    ProductReviewsListener(final ProductDetailFragment productDetailFragment) {
        this.fragment = productDetailFragment;
    }

    @Override
    public void onResponse(final Response response, final JSONObject jsonObject) {
        Log.d("Test", "onResponse object : " + jsonObject.toString());
        new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
        if (response.isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String status = jsonObject.getString("status");
                    jsonObject.getString("message");
                    // The list is replaced before the status check, so even a non-"ok" reply
                    // leaves the fragment with an empty list.
                    fragment.reviewses = new ArrayList<>();
                    if (status.equals("ok")) {
                        // An empty-string payload means no reviews and hides the section. Anything
                        // else must be a JSON array, or getJSONArray throws and the catch skips
                        // the rest.
                        if (!jsonObject.get("payload").equals("")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("payload");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject review = jsonArray.getJSONObject(i);
                                String name = review.getString("name");
                                String description = review.getString("description");
                                String addedOn = review.getString("added_on");
                                String rating = review.getString("rating");
                                float ratingValue = Float.parseFloat(rating);
                                fragment.floatRating = fragment.floatRating + ratingValue;
                                fragment.reviewses.add(new Reviews(name, addedOn, rating, description));
                            }
                            // An empty array leaves the section's visibility and the rating bar
                            // unchanged, since only the empty-string case hides the section.
                            if (fragment.reviewses.size() > 0) {
                                fragment.llReviews.setVisibility(View.VISIBLE);
                                AdapterReviewsList adapterReviewsList = new AdapterReviewsList(fragment.getContext(), fragment.reviewses);
                                fragment.recyclerviewReviews.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.VERTICAL, false));
                                fragment.recyclerviewReviews.setAdapter(adapterReviewsList);
                                // Average rating over all reviews
                                fragment.floatRating = fragment.floatRating / fragment.reviewses.size();
                                fragment.reviewRatingbar.setRating(fragment.floatRating);
                            }
                        } else {
                            fragment.llReviews.setVisibility(View.GONE);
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
        new Handler(Looper.getMainLooper()).post(() -> fragment.relativeProgress.setVisibility(View.GONE));
        Log.d("Test", "onResponse object : " + error.toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (error.getErrorBody() != null) {
                    JSONObject errorObject = new JSONObject(error.getErrorBody());
                    errorObject.getString("code");
                    errorObject.getString("status");
                    // Every error code, 401 included, ends in this toast with brackets and quotes
                    // stripped from the message. Code and status are read only so that their
                    // absence sends the body to the catch.
                    Toast.makeText(fragment.getContext(), errorObject.getString("message").replace("]", "").replace("[", "").replace("\"", ""), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
                // Only a non-JSON or incomplete error body reaches here, and its text goes to
                // SendMail rather than to the screen.
                ex.printStackTrace();
                new SendMail(fragment.getContext(), "reports@mail.example", "Storefront Exception Report", "Getting error in ProductDetailFragment.java When parsing Error response.\n" + error.toString()).execute();
            }
        });
    }
}
