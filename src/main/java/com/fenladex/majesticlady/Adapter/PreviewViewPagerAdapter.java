/*
 * Supplies preview slider pages to a ViewPager, one page per Sliders entry. Each page shows an
 * image loaded with Picasso over a placeholder with a spinner. instantiateItem inflates a fresh
 * page, re-escapes the image URL, starts the load, adds the page to the container and returns it.
 * isViewFromObject and destroyItem treat that returned page as the page's key. URL parse failures
 * are printed and reported through SendMail.
 */
package com.fenladex.majesticlady.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Model.Sliders;
import com.fenladex.majesticlady.R;
import com.squareup.picasso.Picasso;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class PreviewViewPagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<Sliders> sliderses = new ArrayList<>();
    /**
     * Reassigned on every instantiateItem call.
     */
    LayoutInflater inflater;

    public PreviewViewPagerAdapter(Context context, ArrayList<Sliders> sliderses) {
        this.context = context;
        this.sliderses = sliderses;
    }

    @Override
    public int getCount() {
        return sliderses.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the inflated page itself, so an identity comparison is enough; the cast
        // requires the layout's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the page is added to the container explicitly below.
        View view = inflater.inflate(R.layout.row_item_preview_slider, container, false);

        final ImageView imgslider;
        ProgressBar pbImgHolder;
        final RelativeLayout rlImgHolder;

        rlImgHolder = view.findViewById(R.id.rlImgHolder);
        imgslider = view.findViewById(R.id.img_slider);
        pbImgHolder = view.findViewById(R.id.pbImgHolder);

        // Tints only with a non-empty theme color and on API 21 or later, where
        // setIndeterminateTintList exists.
        if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                pbImgHolder.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))));
            }
        }

        try {
            String mainimageurl = sliderses.get(position).getImageurl();

            URL url1 = new URL(mainimageurl.replaceAll("%20", " "));
            URI uri = new URI(url1.getProtocol(), url1.getUserInfo(), url1.getHost(),
                    url1.getPort(), url1.getPath(), url1.getQuery(), url1.getRef());

            mainimageurl = uri.toURL().toString();

            // The placeholder is hidden only on a successful load; on error the spinner stays.
            Picasso.with(context).load(mainimageurl).into(imgslider, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    rlImgHolder.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                }
            });

        } catch (MalformedURLException mu) {
            // A bad URL starts no load, so the page keeps its placeholder; the error is printed
            // and sent as a report.
            mu.printStackTrace();
            SendMail sendMail = new SendMail(context, "reports@mail.example", "Store Exception Report", "Getting error in " + "ViewPagerAdapter.java When parsing url" + "\n" + mu.toString());
            sendMail.execute();
        } catch (URISyntaxException e) {
            e.printStackTrace();

            SendMail sendMail = new SendMail(context, "reports@mail.example", "Store Exception Report", "Getting error in " + "ViewPagerAdapter.java When parsing url" + "\n" + e.toString());
            sendMail.execute();
        }


        ((ViewPager) container).addView(view);


        // The ViewPager passes this view back later to isViewFromObject and destroyItem.
        return view;
    }

    /**
     * Removes the page the ViewPager hands back; the cast again assumes a RelativeLayout root.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
