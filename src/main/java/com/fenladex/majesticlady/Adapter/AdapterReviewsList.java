/*
 * Shows a list of reviews, each with the reviewer name, a reformatted date, the description and a
 * star rating. Fonts, text colors and the yellow star tint are applied once, when a row holder is
 * created. onBindViewHolder only copies one Reviews object's values into the views.
 */
package com.fenladex.majesticlady.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.Reviews;
import com.fenladex.majesticlady.R;

import java.util.ArrayList;

public class AdapterReviewsList extends RecyclerView.Adapter<AdapterReviewsList.Viewholder> {

    Context context;
    /**
     * The caller's list itself, not a copy; getItemCount reads its current size.
     */
    ArrayList<Reviews> reviewses;

    public AdapterReviewsList(Context context, ArrayList<Reviews> jsonArray) {
        this.context = context;
        this.reviewses = jsonArray;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reviews, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder viewholder, int position) {

        String dtStart = null;
        Reviews reviews = reviewses.get(position);
        viewholder.txtUserName.setText(reviews.getUserName());
        // Converts the stored yyyy-MM-dd hh:mm:ss text to the dd-MMM-yyyy display pattern, where
        // MMM is the short month name.
        dtStart = Global.changeDateFormate(reviews.getReviewsDate(), "yyyy-MM-dd hh:mm:ss", "dd-MMM-yyyy");
        viewholder.txtReviewDate.setText(dtStart);
        viewholder.txtReviewDescription.setText(reviews.getDescription());
        // The rating goes through Float.valueOf, so it must be numeric and is shown on the
        // RatingBar's own star scale.
        viewholder.reviewRatingbar.setRating(Float.valueOf(reviews.getRating()));
    }

    @Override
    public int getItemCount() {
        return reviewses.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {

        TextView txtUserName;
        TextView txtReviewDate;
        TextView txtReviewDescription;
        RatingBar reviewRatingbar;

        public Viewholder(View itemView) {
            super(itemView);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            txtReviewDate = itemView.findViewById(R.id.txtReviewDate);
            txtReviewDescription = itemView.findViewById(R.id.txtReviewDescription);
            reviewRatingbar = itemView.findViewById(R.id.reviewRatingbar);

            txtUserName.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
            txtReviewDate.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
            txtReviewDescription.setTypeface(Typefaces.TypefaceCalibri_Regular(context));

            // Each color is applied only when its preference is non-empty; otherwise the layout's
            // own color stays.
            if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor"))) {
                txtUserName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
            }
            if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor"))) {
                txtReviewDate.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));
                txtReviewDescription.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));
            }

            // Requires the RatingBar's progress drawable to be a LayerDrawable. Layers 1 and 2,
            // the secondary and filled progress on a standard RatingBar, are tinted yellow. Layer
            // 0, the empty-star background, keeps its color.
            LayerDrawable star = (LayerDrawable) reviewRatingbar.getProgressDrawable();
            star.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
            star.getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
        }
    }

}
