/*
 * Shows banner rows built from a JSON array, one row per element, each with a title and a remotely
 * loaded image. onBindViewHolder reads the element's fields and sets margins that depend on the
 * row's position. It tints the loading spinner with the theme color preference, re-escapes the
 * image URL and hands it to Picasso, whose success callback hides the placeholder. URL parse
 * failures are printed and reported through SendMail, while JSON failures are only printed.
 */
package com.fenladex.majesticlady.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.R;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterBanner extends RecyclerView.Adapter<AdapterBanner.Viewholder> {

    Context context;

    /**
     * The constructor stores the caller's array itself, not a copy, so getItemCount follows its
     * current length.
     */
    JSONArray jsonArray;

    public AdapterBanner(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_benner, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final Viewholder viewholder, int position) {
        String mainimagurl = null;

        // Tinting needs a non-empty theme color, and setIndeterminateTintList exists only from API
        // 21 (Lollipop), so older devices keep the default spinner color.
        if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                viewholder.pbImgHolder.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))));
            }
        }

        // Margins are in pixels. The first row gets the dimension resource on its left and 10 on
        // its right, the last row mirrors that, and middle rows get 10 on both sides. With a
        // single banner only the first-row branch runs, so its right margin stays 10.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewholder.frameBenner.getLayoutParams();
        if (position == 0) {
            params.setMargins((int) context.getResources().getDimension(R.dimen.benner_marginLeight_Right), 0, 10, 0);
            viewholder.frameBenner.setLayoutParams(params);
        } else if (position == getItemCount() - 1) {
            params.setMargins(10, 0, (int) context.getResources().getDimension(R.dimen.benner_marginLeight_Right), 0);
            viewholder.frameBenner.setLayoutParams(params);
        } else {
            params.setMargins(10, 0, 10, 0);
            viewholder.frameBenner.setLayoutParams(params);
        }

        // A missing image_url, main_image or title key throws JSONException and skips the rest of
        // this row's binding, including the image load.
        try {
            JSONObject jObj = jsonArray.getJSONObject(position);
            JSONObject jobjmainurl = jObj.getJSONObject("image_url");
            mainimagurl = jobjmainurl.getString("main_image");
            viewholder.txtBennerName.setText(jObj.getString("title"));
            try {
                URL url1 = new URL(mainimagurl.replaceAll("%20", " "));
                URI uri = new URI(url1.getProtocol(), url1.getUserInfo(), url1.getHost(),
                        url1.getPort(), url1.getPath(), url1.getQuery(), url1.getRef());
                mainimagurl = uri.toURL().toString();

                // The placeholder layout is hidden only when the image loads; on error it stays
                // visible with its spinner.
                Picasso.with(context).load(mainimagurl).into(viewholder.imgBenner, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        viewholder.rlImgHolder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });

            } catch (MalformedURLException mu) {
                // A bad URL starts no image load, so the row keeps its placeholder; the error is
                // printed and sent as a report.
                mu.printStackTrace();
                SendMail sendMail = new SendMail(context, "reports@mail.example", "Store Exception Report", "Getting error in " + "ViewPagerAdapter.java When parsing url" + "\n" + mu.toString());
                sendMail.execute();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                SendMail sendMail = new SendMail(context, "reports@mail.example", "Store Exception Report", "Getting error in " + "ViewPagerAdapter.java When parsing url" + "\n" + e.toString());
                sendMail.execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * Caches the row's views. It is created once per reused row, so the font and text color are
     * applied here rather than on each bind.
     */
    public class Viewholder extends RecyclerView.ViewHolder {

        TextView txtBennerName;
        ImageView imgBenner;
        FrameLayout frameBenner;
        RelativeLayout rlImgHolder;
        ProgressBar pbImgHolder;

        public Viewholder(View itemView) {
            super(itemView);
            txtBennerName = itemView.findViewById(R.id.txtBennerName);
            imgBenner = itemView.findViewById(R.id.imgBenner);
            frameBenner = itemView.findViewById(R.id.frameBenner);
            rlImgHolder = itemView.findViewById(R.id.rlImgHolder);
            pbImgHolder = itemView.findViewById(R.id.pbImgHolder);

            txtBennerName.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
            // The btntextcolor preference must hold a value Color.parseColor accepts, such as
            // #RRGGBB or #AARRGGBB.
            txtBennerName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        }
    }

}
