/*
 * Shows a paged list of reviews. getReviews posts an offset and a limit to the reviews endpoint.
 * The first call builds the adapter over postdata. Each later call is started by the scroll
 * listener near the end of the list; it adds a Footer loading row when none is pending, then swaps
 * that row for the returned page. The scroll listener and the response handlers share postdata,
 * offset, hasMore and isFooter, and the adapter reads the same list object, so every list change
 * is followed by an adapter notify. Separately, String events from the default EventBus open or
 * close a shared no-internet dialog, and its settings button comes back through onActivityResult.
 */
package com.fenladex.majesticlady.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.Model.Footer;
import com.fenladex.majesticlady.Model.Item;
import com.fenladex.majesticlady.Model.Review;
import com.fenladex.majesticlady.R;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the EventBus in onCreate and leaves it in onDestroy; the reviews live in postdata once the
 * first page with reviews arrives, and postdata is null before that.
 */
public class ReviewsActivity extends AppCompatActivity {
    Context context;
    ImageView imageCartBack;
    RecyclerView recyclerviewReviews;
    RelativeLayout relativeProgress;
    ProgressBar progress;
    /**
     * Page size sent with every request, and the size below which a later page ends paging; 10
     * here.
     */
    int limit = 10;
    /**
     * Index of the first review to request next; it grows by limit only after an ok response whose
     * page holds reviews, giving 0, 10, 20 for three full pages.
     */
    int offset = 0;
    LinearLayout llReviewsEmpty;
    TextView txtReviewsempty, txtCatName;
    AdapterReviewsList adapterReviewsList;
    FrameLayout flToolbar;
    private boolean flag = true;
    /**
     * True when no Footer row is pending; getReviews clears it as it appends the footer, so a
     * second page request adds no second loading row, and each path that drops the footer sets it
     * back.
     */
    private boolean isFooter = true;
    private boolean hasMore; //whether more reviews can still be loaded
    /**
     * Null until the first page with reviews arrives; from then on it is the very list the adapter
     * shows, holding Review items and at most one trailing Footer.
     */
    private List<Item> postdata;
    /**
     * Static, so the guard holds across every instance: 1 once an offline dialog has been opened,
     * and 0 after a non-offline event resets it.
     */
    public static int i = 0;
    /**
     * Static dialog shared the same way; it stays null until the first offline event creates it.
     */
    public static android.support.v7.app.AlertDialog internetAlert;

    public EventBus eventBus = EventBus.getDefault();

    private ArrayList<HashMap<String, String>> postList = new ArrayList<HashMap<String, String>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(R.layout.activity_reviews);

        context = this;
        // Registered before any request is made, so offline events posted while the first page
        // loads already reach onEvent.
        eventBus.register(this);
        // Initialization must run before TypeFace and AppSettings, which style the views it looks
        // up.
        Initialization();
        TypeFace();
        AppSettings();


        imageCartBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // On a new instance postdata is still null, so this reset is skipped and the first page
        // starts from an empty state.
        if (postdata != null) {
            try {
                adapterReviewsList.clearData();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            postList.clear();
            postdata.clear();
        }

        // Loads the first page at offset 0 with no footer row; this call is also the one that
        // creates the adapter.
        getReviews(true);

        recyclerviewReviews.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Nothing is requested once paging has ended, or while a Footer row shows that a
                // page request is still pending. hasMore is checked first, which also keeps
                // hasFooter from reading postdata before the first page sets it.
                if (!hasMore || hasFooter())
                    return;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Prefetch threshold: with 10 rows the next page is requested once the last
                // visible index reaches 5; the footer that getReviews adds then blocks repeat
                // calls from further scroll events.
                if (lastVisibleItem >= totalItemCount - 5) {
                    flag = true;
                    getReviews(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void AppSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each color is read from the app settings preference and parsed by Color.parseColor,
            // which throws IllegalArgumentException on a string it cannot read; the progress tint
            // is applied only on Lollipop and newer, where setIndeterminateTintList exists.
            progress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))));
        }
        flToolbar.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));

        txtCatName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        txtReviewsempty.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
    }

    private void TypeFace() {
        txtReviewsempty.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
    }

    private void Initialization() {
        flToolbar = findViewById(R.id.flToolbar);
        progress = findViewById(R.id.progress);

        imageCartBack = findViewById(R.id.imageCartBack);
        txtCatName = findViewById(R.id.txtCatName);
        txtCatName.setText(R.string.reviews);

        recyclerviewReviews = findViewById(R.id.recyclerviewReviews);
        relativeProgress = findViewById(R.id.relativeProgress);
        llReviewsEmpty = findViewById(R.id.llReviewsEmpty);
        txtReviewsempty = findViewById(R.id.txtReviewsempty);
    }

    /**
     * It checks if the last position in the RecyclerView is set to FooterItem
     */
    private boolean hasFooter() {
        // Precondition: postdata is non-null and non-empty, or this throws; callers check hasMore
        // or isEmpty first.
        return postdata.get(postdata.size() - 1) instanceof Footer;
    }

    /** A page that did not come takes its loading row away, so that scrolling asks for it again. */
    private void removeFooter() {
        if (!postdata.isEmpty() && hasFooter()) {
            isFooter = true;
            postdata.remove(postdata.size() - 1);
            // The removed position equals the new size: removing the last of 11 rows notifies
            // position 10.
            recyclerviewReviews.getAdapter().notifyItemRemoved(postdata.size());
        }
    }

    /**
     * isSetUp is true only for the first page from onCreate; it decides whether a response builds
     * the adapter or appends to it, and whether a failure removes a footer.
     */
    private void getReviews(final boolean isSetUp) {
        // The overlay is shown for every page and hidden again by whichever callback runs.
        relativeProgress.setVisibility(View.VISIBLE);
        // Only later pages get a loading row, and only when no footer is pending; isFooter is
        // cleared here and restored by whichever path removes or replaces the row.
        if (!isSetUp && isFooter) {
            isFooter = false;
            postdata.add(new Footer());
            recyclerviewReviews.getAdapter().notifyItemInserted(postdata.size() - 1);
        }

        final String url = StaticUtility.URL + StaticUtility.ALLReviews;
        // Keys and values pair by position, so the first call sends offset 0 with limit 10.
        String getAllReviewsArray[] = {"offset", "limit"};
        String getAllReviewsdata[] = {String.valueOf(offset), String.valueOf(limit)};

        ANRequest.PostRequestBuilder postRequestBuilder = AndroidNetworking.post(url);
        postRequestBuilder.addJSONObjectBody(Global.bodyParameter(getAllReviewsArray, getAllReviewsdata))
                .addHeaders(Global.headers1(context));
        ANRequest anRequest = (ANRequest) postRequestBuilder.setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();

        anRequest.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

            }
        });

        // Both callbacks hide the overlay first, each in its own main-looper post.
        anRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(final Response okHttpResponse, final JSONObject response) {
                Log.d("Test", "onResponse object : " + response.toString());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });

                // An unsuccessful HTTP status only hides the overlay; the list, any footer and the
                // paging state stay as they were.
                if (okHttpResponse.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray payloadArray = null;
                                ArrayList<Item> alCat = null;
                                // A missing status, message or payload key throws JSONException,
                                // which is handled at the bottom by dropping the loading row of a
                                // later page.
                                String status = response.getString("status");
                                response.getString("message");
                                // Any status other than "ok" leaves the list and the paging state
                                // as they were, without a page's loading row.
                                if (status.equals("ok")) {
                                    response.get("payload");

                                    JSONObject payload = response.getJSONObject("payload");
                                    // Each review object must carry name, description, added_on
                                    // and rating; one missing key aborts the whole page through
                                    // the JSONException path.
                                    payloadArray = payload.getJSONArray("reviews");
                                    alCat = new ArrayList<Item>(6);
                                    if (payloadArray.length() > 0) {
                                        for (int x = 0; x < payloadArray.length(); x++) {
                                            JSONObject objreview = payloadArray.getJSONObject(x);
                                            String userName = objreview.getString("name");
                                            String description = objreview.getString("description");
                                            String reviewsDate = objreview.getString("added_on");
                                            String rating = objreview.getString("rating");


                                            alCat.add(new Review(userName, reviewsDate, rating, description));
                                        }

                                        // A later page with reviews: the trailing Footer is
                                        // replaced by the new rows and the offset moves on by one
                                        // page.
                                        if (!isSetUp) {
                                            offset = offset + limit;
                                            // alCat is never empty here, so hasMore alone picks
                                            // the branch.
                                            if (alCat.size() > 0 && hasMore) {
                                                hasMore = true;
                                                isFooter = true;
                                                //remove loading view
                                                int index = postdata.size() - 1;
                                                postdata.remove(index);
                                                postdata.addAll(alCat);
                                                recyclerviewReviews.getAdapter().notifyDataSetChanged();
                                            } else {
                                                hasMore = false;
                                                isFooter = true;
                                                int index = postdata.size() - 1;
                                                postdata.remove(index);
                                                postdata.addAll(alCat);
                                                recyclerviewReviews.getAdapter().notifyDataSetChanged();
                                                llReviewsEmpty.setVisibility(View.VISIBLE);
                                            }
                                            // A short page ends paging: with limit 10 and 4
                                            // reviews returned, hasMore becomes false, offset
                                            // still moves on by 10, and the scroll listener stops
                                            // asking.
                                            if (limit > alCat.size())
                                                hasMore = false;
                                        } else {
                                            // First page: postdata becomes this list and the
                                            // adapter is built over the same object, so later adds
                                            // and removes on postdata are what the RecyclerView
                                            // shows.
                                            postdata = alCat;
                                            offset = offset + limit;
                                            if (postdata.size() > 0) {
                                                // Any non-empty first page turns paging on, even one
                                                // shorter than limit, so scrolling near the end
                                                // still makes one more request.
                                                hasMore = true;
                                                llReviewsEmpty.setVisibility(View.GONE);
                                                recyclerviewReviews.setVisibility(View.VISIBLE);
                                                AdapterReviewsList adapterReviewsList = new AdapterReviewsList(context, postdata);
                                                // The scroll listener casts to LinearLayoutManager,
                                                // and it only gets past its hasMore check after this
                                                // line has run.
                                                recyclerviewReviews.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                                                recyclerviewReviews.setAdapter((adapterReviewsList));
                                            } else {
                                                hasMore = false;
                                                llReviewsEmpty.setVisibility(View.VISIBLE);
                                                recyclerviewReviews.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        // An empty later page: the Footer is dropped, nothing is
                                        // added and paging ends.
                                        if (!isSetUp) {
                                            hasMore = false;
                                            isFooter = true;
                                            int index = postdata.size() - 1;
                                            postdata.remove(index);
                                            postdata.addAll(alCat);
                                            recyclerviewReviews.getAdapter().notifyDataSetChanged();
                                        } else {
                                            // An empty first page: postdata stays null, paging
                                            // stays off and the empty-state view replaces the
                                            // list.
                                            hasMore = false;
                                            llReviewsEmpty.setVisibility(View.VISIBLE);
                                            recyclerviewReviews.setVisibility(View.GONE);
                                        }
                                    }
                                } else if (!isSetUp) {
                                    removeFooter();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (!isSetUp) removeFooter();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final ANError anError) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });
                Log.d("Test", "onResponse object : " + anError.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs before the error body is parsed, so the loading row goes away even
                        // when parsing fails.
                        if (!isSetUp) removeFooter();
                        try {
                            // Only an error that has a body is reported to the user; without one,
                            // the hidden overlay is the only visible result.
                            if (anError.getErrorBody() != null) {

                                JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                                String code = jsonObject.getString("code");
                                jsonObject.getString("status");
                                String message = jsonObject.getString("message");

                                // Strips JSON array brackets and quotes, so a message of ["Invalid
                                // offset"] is shown as Invalid offset.
                                message = message.replace("]", "").replace("[", "").replace("\"", "");

                                // Code 401, compared as text, ends the session: the login,
                                // wishlist count, shipping and billing preferences are cleared and
                                // LoginActivity opens with Redirect set to myaccount; CLEAR_TOP
                                // closes any activities above an existing LoginActivity in the
                                // task.
                                if (code.equalsIgnoreCase("401")) {
                                    Toast.makeText(context, "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(context, Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(context, Global.Billing_Preference);

                                    Intent i = new Intent(context, LoginActivity.class);
                                    i.putExtra("Redirect", "myaccount");
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);

                                } else {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An error body that is not the expected JSON is mailed as a report
                            // together with the error text.
                            new SendMail(context, ("crash-reports@mailer.example"),
                                    "Storefront Exception Report",
                                    "Getting error in ReviewsFragment.java When parsing Error response." + "\n" + anError.toString()).execute();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Leaves the bus that onCreate joined, so a closed screen gets no more network events.
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Subscriber for String events on the default EventBus, found by its onEvent name; each
     * message is passed on unchanged to the dialog logic.
     */
    public void onEvent(String msgs) {
        openInternetAlertDialog(context, msgs);
    }

    public void openInternetAlertDialog(Context con, String msg_status) {
        LayoutInflater li = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.row_alert_dialog, null);
        TextView tvAlertText = view.findViewById(R.id.tvAlertText);
        TextView tvTitle = view.findViewById(R.id.tvTitle);

        Button btnSettings, btnExit;

        btnSettings = view.findViewById(R.id.btnSettings);
        btnExit = view.findViewById(R.id.btnExit);

        // Colors and typefaces come from this.context rather than con; both are the activity when
        // the call comes from onEvent or onActivityResult.
        tvTitle.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        tvAlertText.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "textcolor")));
        btnSettings.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        btnExit.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));

        btnExit.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        btnSettings.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        tvTitle.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));

        tvAlertText.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        tvTitle.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        btnSettings.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        btnExit.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));

        try {
            if (msg_status.equals("Not connected to Internet")) {
                // The guard stops a second dialog while one is already up, so repeated offline
                // events leave the existing dialog in place.
                if (i == 0) {
                    i = 1;
                    internetAlert = new android.support.v7.app.AlertDialog.Builder(con).create();
                    // Not cancelable, so back presses and outside taps cannot close it; only its
                    // buttons or a later non-offline event do.
                    internetAlert.setCancelable(false);
                    internetAlert.setView(view);
                    // A newly created dialog is not yet showing, so this always shows it.
                    if (internetAlert.isShowing()) {
                        internetAlert.dismiss();
                    } else {
                        internetAlert.show();
                    }

                    btnExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            internetAlert.dismiss();
                            // Exit ends the whole process, not just this activity.
                            System.exit(0);
                        }
                    });
                    btnSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 1 brings the user back through onActivityResult, which
                            // checks the network again.
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1);
                        }
                    });
                }
            } else {
                // Any other message clears the guard, so the next offline event can open a fresh
                // dialog.
                i = 0;
                internetAlert.dismiss();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the guard is still 1, the still-offline call opens nothing new and the current dialog
        // stays up; when online, the dialog is dismissed here.
        if (requestCode == 1) {
            if (!Global.isNetworkAvailable(context)) {
                openInternetAlertDialog(context, "Not connected to Internet");
            } else {
                internetAlert.dismiss();
            }
        }
    }

    /**
     * Adapter for the reviews list, with a loading footer row.
     */
    public class AdapterReviewsList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View types chosen by getItemViewType: any Footer in the list is a loading row, and every
         * other item is bound as a Review.
         */
        private static final int TYPE_POST = 0;
        private static final int TYPE_FOOTER = 1;

        /**
         * The same list object as the activity's postdata, so changes made there or here affect
         * both.
         */
        List<Item> orders;
        Context context;

        public AdapterReviewsList(Context context, List<Item> orders) {
            this.orders = orders;
            this.context = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtUserName;
            TextView txtReviewDate;
            TextView txtReviewDescription;
            RatingBar reviewRatingbar;
            RatingBar ratingBar;

            public ViewHolder(View itemView) {
                super(itemView);
                txtUserName = itemView.findViewById(R.id.txtUserName);
                txtReviewDate = itemView.findViewById(R.id.txtReviewDate);
                txtReviewDescription = itemView.findViewById(R.id.txtReviewDescription);
                reviewRatingbar = itemView.findViewById(R.id.reviewRatingbar);
                ratingBar = itemView.findViewById(R.id.ratingBar);

                txtUserName.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                txtReviewDate.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                txtReviewDescription.setTypeface(Typefaces.TypefaceCalibri_Regular(context));

                txtUserName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
                txtReviewDate.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));
                txtReviewDescription.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textlightcolor")));

                // Layers 1 and 2 of the standard RatingBar drawable are the secondary and filled
                // star layers; tinting both yellow leaves only the empty-star background untinted.
                LayerDrawable stars = (LayerDrawable) reviewRatingbar.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);

                LayerDrawable stars1 = (LayerDrawable) ratingBar.getProgressDrawable();
                stars1.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                stars1.getDrawable(1).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);


            }
        }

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

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than TYPE_POST inflates the footer layout.
            if (viewType == TYPE_POST) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reviews, parent, false);
                return new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_footer, parent, false);
                return new FooterViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer holders need no binding; their layout already holds the progress bar.
            if (holder instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) holder;
                // Non-footer positions hold Review items, since every non-Footer item in postdata
                // is built as a Review.
                Review orderItem = (Review) orders.get(position);
                vh.txtUserName.setText(orderItem.getUserName());
                vh.txtReviewDate.setText(Global.changeDateFormate(orderItem.getReviewsDate(), "yyyy-MM-dd", "dd-MMM-yyyy"));
                vh.txtReviewDescription.setText(orderItem.getDescription());
                // The rating arrives as a string, so "4.5" becomes 4.5 stars; a non-numeric value
                // throws NumberFormatException.
                vh.reviewRatingbar.setRating(Float.valueOf(orderItem.getRating()));

            }
        }

        /**
         * Clear data from RecyclerView
         */
        public void clearData() {
            // Removes from the front size times, which empties the shared list (the activity's
            // postdata included), then sends a single range-removed notice for all rows.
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
            // The type is decided by instanceof rather than by position, so a Footer anywhere in
            // the list is drawn as a loading row.
            return orders.get(position) instanceof Footer ? TYPE_FOOTER : TYPE_POST;
        }

        @Override
        public int getItemCount() {
            // Counts the Footer too, so a pending page adds one row to the total that the scroll
            // listener reads.
            return orders.size();
        }
    }
}
