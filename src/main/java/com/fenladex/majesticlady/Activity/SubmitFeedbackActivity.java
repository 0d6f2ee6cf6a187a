/*
 * Shows a feedback questionnaire for one ordered item and posts the answers back to the server.
 * onCreate reads the order-item and product ids from the Intent, applies the stored theme colours,
 * then getFeedbackForm fetches the questions. A non-empty payload becomes an AdapterFeedback,
 * which sizes the shared question and answer arrays and fills them as rows are bound and edited.
 * The submit button checks that every answer is filled, then SubmitFeedback posts the
 * question/answer pairs with the two ids and returns to MainActivity on success. Network callbacks
 * hand UI work to the main looper, and String events on the EventBus drive a no-internet dialog.
 */
package com.fenladex.majesticlady.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.fenladex.majesticlady.R;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.Executors;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the submit button only. The question and answer arrays
 * stay null until AdapterFeedback's constructor runs, so submitting relies on the form having
 * loaded first.
 */
public  class SubmitFeedbackActivity extends AppCompatActivity implements View.OnClickListener{

    Context context = this;
    Bundle bundle = new Bundle();

    TextView txtCatName;
    ImageView imageCartBack;
    RecyclerView recyclerviewFeedbackform;
    Button btn_feedback_submit;
    RelativeLayout relativeProgress;
    FrameLayout flToolbar;

    //Custom AlertDialog
    public static AlertDialog internetAlert;
    /**
     * Static, so it is shared by every instance: it is 1 while a no-internet dialog made here is
     * up, which stops repeated offline events from stacking dialogs, and any other event message
     * sets it back to 0.
     */
    public static int j;

    /**
     * The default bus instance: onCreate registers on it and onDestroy unregisters, and while
     * registered every posted String reaches onEvent.
     */
    public EventBus eventBus = EventBus.getDefault();

    /**
     * Replaced by the Intent extras in onCreate. A missing extra gives null, and JSONObject.put
     * with a null value removes the key, so that id is then left out of the submitted body.
     */
    String orderitem_id = "", product_id = "";
    /**
     * Parallel arrays indexed by adapter position. The adapter's constructor allocates both at the
     * payload length; question slots fill on bind and answer slots fill from the radio and text
     * listeners.
     */
    String[] question, answer;
    /**
     * Raised once per bind of a text or textarea row. Rows are never recycled, so a row bound
     * again after scrolling back adds to it again.
     */
    int textAnswerCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is set, so failures while inflating are
        // covered.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(R.layout.activity_submit_feedback);
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
        // destroyed activity.
        eventBus.register(SubmitFeedbackActivity.this);

        orderitem_id = getIntent().getStringExtra("orderitem_id");
        product_id = getIntent().getStringExtra("product_id");


        ProgressBar progressBar = findViewById(R.id.progress);

        // The indeterminate tint list exists only from API 21, so older devices keep the default
        // spinner colour. Color.parseColor throws on an empty or malformed string, so the stored
        // themeprimarycolor must be a valid colour here, unlike in changeButton, which checks for
        // empty first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))));
        }

        // Has to run before the listener below and before getFeedbackForm, because both use the
        // view fields it assigns.
        Initialization();

        //Back button in toolbar
        imageCartBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // The request is sent before the button is styled. Its callbacks come back later, so their
        // order does not affect the styling.
        getFeedbackForm();
        changeButton(btn_feedback_submit);
    } // onCreate() end...

    /**
     * Looks up the toolbar, list, progress overlay and submit button, then styles them from the
     * stored app-setting colours. The btntextcolor and themeprimarycolor values are parsed without
     * an empty check, so both must hold valid colours.
     */
    private void Initialization() {
        imageCartBack = findViewById(R.id.imageCartBack);
        txtCatName = findViewById(R.id.txtCatName);
        txtCatName.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        txtCatName.setText(R.string.feedback);
        recyclerviewFeedbackform = findViewById(R.id.recyclerviewFeedbackform);
        relativeProgress = findViewById(R.id.relativeProgress);
        btn_feedback_submit = findViewById(R.id.btn_feedback_submit);
        flToolbar = findViewById(R.id.flToolbar);


        btn_feedback_submit.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        txtCatName.setTypeface(Typefaces.TypefaceCalibri_Regular(context));

        // Routes the submit button to this activity's onClick(View).
        btn_feedback_submit.setOnClickListener(this);

        flToolbar.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled; any other id falls through the switch and does
        // nothing.
        switch (view.getId()) {
            case R.id.btn_feedback_submit: {

                // Counts slots holding a non-empty string; a whitespace-only answer still counts.
                // For three questions with answers {"Good", null, ""}, countAns ends at 1 and the
                // toast is shown.
                int countAns = 0;
                for (int i = 0; i < answer.length; i++) {
                    if(answer[i] != null && !answer[i].equalsIgnoreCase("")){
                        countAns++;
                    }
                }

                // Both arrays are created with the same length, so equality means every slot is
                // filled.
                if(question.length == countAns) {
                    SubmitFeedback();
                } else {
                    Toast.makeText(context,"please fill up all answer.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Shows the progress overlay and posts an empty-parameter request for the form. The reply
     * either builds the list or hides it, and an error body is turned into a toast or a forced
     * logout.
     */
    private void getFeedbackForm() {

        relativeProgress.setVisibility(View.VISIBLE);
        // No parameters are needed for the form, so both key and value arrays are empty.
        String keyName[] = new String[]{};
        String Keyvalue[] = new String[]{};

        ANRequest.PostRequestBuilder anRequestBuolder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.GetFeedbackForm);
        // Uses Global.headers() with no context, while the submit request uses headers1(context).
        anRequestBuolder.addJSONObjectBody(Global.bodyParameter(keyName, Keyvalue)).addHeaders(Global.headers());

        // Tagged with this activity. Each request gets its own new single-thread executor at low
        // priority.
        ANRequest request = anRequestBuolder.setTag(this)
                .setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();
        // The analytics callback is set but does nothing with the timings.
        request.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
            }
        });
        request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {

                Log.d("Test", "onResponse object : " + response.toString());
                // Callbacks can arrive off the main thread, so view changes are posted to the main
                // looper. The overlay is hidden whatever the HTTP status.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });

                // OkHttp counts only codes 200 to 299 as successful. Any other code just hides the
                // progress and shows nothing.
                if (okHttpResponse.isSuccessful()) {
                    handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");
                                // Compared case-insensitively. Any other status leaves the screen
                                // blank, and a missing status, message or payload key throws
                                // JSONException, which is only printed.
                                if (status.equalsIgnoreCase("ok")) {
                                    JSONArray jsonArray = response.getJSONArray("payload");
                                    // An empty payload hides both the list and the button, so no
                                    // submission can be started.
                                    if (jsonArray.length() > 0) {
                                        recyclerviewFeedbackform.setVisibility(View.VISIBLE);
                                        btn_feedback_submit.setVisibility(View.VISIBLE);
                                        recyclerviewFeedbackform.setLayoutManager(new LinearLayoutManager(context, LinearLayout.VERTICAL, false));
                                        // Building the adapter replaces the question and answer
                                        // arrays with fresh ones sized to this payload.
                                        AdapterFeedback adapterFeedback = new AdapterFeedback(context, jsonArray);
                                        recyclerviewFeedbackform.setAdapter(adapterFeedback);
                                        recyclerviewFeedbackform.setHasFixedSize(true);
                                    } else {
                                        recyclerviewFeedbackform.setVisibility(View.GONE);
                                        btn_feedback_submit.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final ANError anError) {
                relativeProgress.setVisibility(View.GONE);
                Log.d("Test", "onResponse object : " + anError.toString());

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {

                        try {
                            // Without a body nothing is shown. With one, the code, status and
                            // message keys must all be present, or the JSONException branch below
                            // runs.
                            if (anError.getErrorBody() != null) {
                                JSONObject errorresponse = new JSONObject(anError.getErrorBody());
                                String code = errorresponse.getString("code");
                                String status = errorresponse.getString("status");
                                // Strips brackets and double quotes so a list-style message reads
                                // as plain text, e.g. ["Invalid Credentials"] becomes Invalid
                                // Credentials.
                                String message = errorresponse.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                // Matched on message text, not on code. Stored login, wishlist
                                // count, shipping and billing data are cleared, LoginActivity
                                // opens with Redirect set to myaccount and CLEAR_TOP, and this
                                // screen finishes.
                                if (message.equalsIgnoreCase("Invalid Credentials")) {
                                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(context, Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(context, Global.Billing_Preference);
                                    Intent inte = new Intent(context, LoginActivity.class);
                                    inte.putExtra("Redirect", "myaccount");
                                    inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(inte);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON in the expected shape is sent as an
                            // exception report by mail, with the exception text.
                            SendMail sm = new SendMail(context, "reports@mail.example", "Storefront Exception Report", "Getting error in " + "SubmitFeedbackActivity.java" + " When parsing Error response.\n" + e.toString());
                            sm.execute();
                        }
                    }
                });
            }
        });
    }


    /**
     * Packs the answers and posts them. Only onClick calls it, after every answer has been checked
     * as filled.
     */
    private void SubmitFeedback() {

        relativeProgress.setVisibility(View.VISIBLE);
        //getting data for Submittion....
        JSONObject sendData = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Keeps position order. For example, question[0] "Fit?" with answer[0] "Good" becomes
        // [{"question":"Fit?","answer":"Good"}].
        for (int i = 0; i < question.length; i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("question",question[i]);
                jsonObject.put("answer",answer[i]);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // The server keys for the product and order-item ids; the question/answer pairs go
            // under questions.
            sendData.put("z_productid_fk", product_id);
            sendData.put("z_orderitemid_fk", orderitem_id);
            sendData.put("questions", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ANRequest.PostRequestBuilder anRequestBuolder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.SubmitFeedback);
        // Uses headers1(context) rather than the context-free headers() that the form request
        // uses.
        anRequestBuolder.addJSONObjectBody(sendData).addHeaders(Global.headers1(context));

        ANRequest request = anRequestBuolder.setTag(this)
                .setPriority(Priority.LOW).setExecutor(Executors.newSingleThreadExecutor()).build();
        request.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
            }
        });
        request.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final JSONObject response) {

                Log.d("Test", "onResponse object : " + response.toString());
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });

                // Only a 2xx reply with status ok leaves the screen. Any other case just hides the
                // progress and keeps the answers in place.
                if (okHttpResponse.isSuccessful()) {
                    handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");
                                if (status.equalsIgnoreCase("ok")) {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    // MainActivity.manageBackPress(true) is called before
                                    // MainActivity is started with CLEAR_TOP, and then this screen
                                    // finishes.
                                    MainActivity.manageBackPress(true);
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final ANError anError) {
                relativeProgress.setVisibility(View.GONE);
                Log.d("Test", "onResponse object : " + anError.toString());
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (anError.getErrorBody() != null) {
                                JSONObject errorresponse = new JSONObject(anError.getErrorBody());
                                String code = errorresponse.getString("code");
                                String status = errorresponse.getString("status");
                                String message = errorresponse.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                                // Here the branch depends on the code field being 401, not on
                                // message text. That case shows a fixed toast, clears the same
                                // four preference groups and opens LoginActivity.
                                if (code.equalsIgnoreCase("401")) {
                                    Toast.makeText(context, "You are already Logged in other device..!", Toast.LENGTH_SHORT).show();
                                    SharedPreference.ClearPreference(context, Global.LOGIN_PREFERENCE);
                                    SharedPreference.ClearPreference(context, Global.WishlistCountPreference);
                                    SharedPreference.ClearPreference(context, Global.Shipping_Preference);
                                    SharedPreference.ClearPreference(context, Global.Billing_Preference);
                                    Intent inte = new Intent(context, LoginActivity.class);
                                    inte.putExtra("Redirect", "myaccount");
                                    inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(inte);
                                } else {
                                    // Any other code shows the server message, cleaned of brackets
                                    // and quotes.
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Same mail report as the form request when the error body cannot be
                            // parsed.
                            SendMail sm = new SendMail(context, "reports@mail.example", "Storefront Exception Report", "Getting error in " + "SubmitFeedbackActivity.java" + " When parsing Error response.\n" + e.toString());
                            sm.execute();
                        }
                    }
                });
            }
        });

    }


    /**
     * Text and fill colours are applied only when the stored values are non-empty, so the
     * drawable's own colours remain otherwise. The ic_button background must resolve to a
     * GradientDrawable, or the cast throws ClassCastException. The radius of 60 is in pixels.
     */
    public void changeButton(Button btnShopNow) {
        if (!"".equals(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"btntextcolor"))) {
            btnShopNow.setTextColor(Color.parseColor(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"btntextcolor")));
        }
        btnShopNow.setBackgroundResource(R.drawable.ic_button);
        GradientDrawable drawable = (GradientDrawable) btnShopNow.getBackground().getCurrent();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (!"".equals(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"themeprimarycolor"))) {
            drawable.setColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        }
        drawable.setCornerRadius(60);
    }

    /**
     * White fill with a 2-pixel stroke in themeprimarycolor. That colour is parsed without an
     * empty check, so it must be a valid colour string. The ic_border drawable must be a
     * GradientDrawable.
     */
    public void changeEditTextBorder(EditText edt) {
        if (!"".equals(SharedPreference.GetPreference(context,Global.APPSetting_PREFERENCE,"textcolor"))) {
            edt.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
        }
        edt.setBackgroundResource(R.drawable.ic_border);
        GradientDrawable drawable = (GradientDrawable) edt.getBackground().getCurrent();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor("#FFFFFF"));
        drawable.setCornerRadius(60);
        drawable.setStroke(2, Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
    }

    @Override
    protected void onDestroy() {
        // Leaves the bus that onCreate joined, so a closed screen gets no more network events.
        eventBus.unregister(SubmitFeedbackActivity.this);
        super.onDestroy();
    }

    //checking internet connection
    public void onEvent(String event) {
        openInternetAlertDialog(context, event);
    }

    //open alert dialog for show message connection status
    public void openInternetAlertDialog(Context context, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.row_alert_dialog, null);

        final TextView tvtext = alertLayout.findViewById(R.id.tvAlertText);
        final TextView tvTitle = alertLayout.findViewById(R.id.tvTitle);
        final Button btnSettings = alertLayout.findViewById(R.id.btnSettings);
        final Button btnExit = alertLayout.findViewById(R.id.btnExit);

        tvTitle.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context,Global.APPSetting_PREFERENCE,"btntextcolor")));
        tvtext.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context,Global.APPSetting_PREFERENCE,"textcolor")));
        btnSettings.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context,Global.APPSetting_PREFERENCE,"btntextcolor")));
        btnExit.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context,Global.APPSetting_PREFERENCE,"btntextcolor")));
        btnExit.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context,Global.APPSetting_PREFERENCE,"themeprimarycolor")));
        btnSettings.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context,Global.APPSetting_PREFERENCE,"themeprimarycolor")));
        tvTitle.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context,Global.APPSetting_PREFERENCE,"themeprimarycolor")));

        //Typeface
        tvtext.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        tvTitle.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        btnSettings.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        btnExit.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));

        try {
            if (message.equals("Not connected to Internet")) {
                // The static flag lets only the first offline event show a dialog. Later ones are
                // ignored until some other message resets it.
                if (j == 0) {
                    j = 1;
                    internetAlert = new AlertDialog.Builder(context).create();
                    internetAlert.setCancelable(false);
                   internetAlert.setView(alertLayout);
                    // A freshly built dialog is never showing yet, so the show branch is the one
                    // taken.
                    if (internetAlert.isShowing()) {
                        internetAlert.dismiss();
                    } else {
                        internetAlert.show();
                    }

                    btnExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            internetAlert.dismiss();
                            // Ends the whole process, not only this activity.
                            System.exit(0);
                        }
                    });
                    btnSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            // The settings screen is started with request code 1.
                            startActivityForResult(intent, 1);
                        }
                    });
                }
            } else {
                // If no dialog was ever created, internetAlert is null here, and the resulting
                // NullPointerException is caught below.
                j = 0;
                internetAlert.dismiss();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    //re-checks the connection for request code 1 and shows or dismisses the alert
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // Still offline: j is still 1 from the earlier show, so this call builds a layout and
            // returns, and the existing dialog stays up.
            if (!Global.isNetworkAvailable(context)) {
                openInternetAlertDialog(context, "Not connected to Internet");
            } else {
                // Back online: only the dialog is closed, and j is left as it was.
                internetAlert.dismiss();
            }
        }
    }


    /**
     * An inner class, so it writes straight into the activity's question and answer arrays; its
     * own context field shadows the activity's.
     */
    public class AdapterFeedback extends RecyclerView.Adapter<AdapterFeedback.Viewholder> {

        Context context;
        JSONArray jsonArray;

        /**
         * Allocates both arrays at the payload length. Every slot starts null, so each counts as
         * unanswered until filled.
         */
        public AdapterFeedback(Context context, JSONArray jsonArray) {
            this.context = context;
            this.jsonArray = jsonArray;
            question = new String[jsonArray.length()];
            answer = new String[jsonArray.length()];
        }

        @Override
        public AdapterFeedback.Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feedback_form, parent, false);
            Viewholder vh = new Viewholder(v);
            // A row is bound once and never reused for another question, so its watchers, text,
            // check and shown block stay its own question's.
            vh.setIsRecyclable(false);
            return vh;
        }

        @Override
        public void onBindViewHolder(final Viewholder holder, final int position) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                question[position] = jsonObject.getString("question");
                // Numbers from 1: position 0 shows "Q1. " before the text.
                holder.txtquestion.setText("Q" + (position + 1)  +". " + jsonObject.getString("question"));

                // The three types are tested with exact, case-sensitive equals, each in its own
                // if. A type matching none of them makes no answer block visible here.
                if (jsonObject.getString("ans_type").equals("radio")) {
                    holder.radioGroupfeedback.setVisibility(View.VISIBLE);
                    JSONObject jsonObjectOption = jsonObject.getJSONObject("ans_values");
                    holder.option_1.setText(jsonObjectOption.getString("option_1"));
                    holder.option_2.setText(jsonObjectOption.getString("option_2"));
                    holder.option_3.setText(jsonObjectOption.getString("option_3"));
                    holder.option_4.setText(jsonObjectOption.getString("option_4"));
                    // A row made again after scrolling away shows the answer already chosen.
                    for (RadioButton option : new RadioButton[]{holder.option_1, holder.option_2, holder.option_3, holder.option_4})
                        option.setChecked(option.getText().toString().equals(answer[position]));

                    // Attached after the restore loop, so restoring the check does not call it.
                    holder.radioGroupfeedback.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @SuppressLint("ResourceType")
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            // checkedId is the checked button's view id; a cleared group passes
                            // -1, and a null lookup leaves the answer unchanged.
                            RadioButton checkedRadioButton = radioGroup.findViewById(checkedId);
                            if (checkedRadioButton != null) {
                                int index = checkedId;
                                if(index > -1) {
                                    // The answer is the option's label. If option_2 reads
                                    // "Average", answer[position] becomes "Average".
                                    answer[position] = checkedRadioButton.getText().toString();
                                }
                            }
                        }
                    });
                }

                if (jsonObject.getString("ans_type").equals("textarea")) {
                    holder.llAnsTextarea.setVisibility(View.VISIBLE);
                    textAnswerCount++;
                }
                if (jsonObject.getString("ans_type").equals("text")) {
                    holder.llAnsText.setVisibility(View.VISIBLE);
                    textAnswerCount++;
                }

                // Both text watchers are attached to every row whatever its ans_type. Whichever
                // field is edited overwrites answer[position] with its full current text. The
                // fields first show the answer already typed, if the row is made again.
                holder.edtAnsText.setText(answer[position]);
                holder.edtTextArea.setText(answer[position]);
                // Added after setText, so restoring the saved text does not fire the watcher.
                holder.edtAnsText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Stores the whole current text. Deleting everything stores "", which
                        // onClick treats as unanswered.
                        answer[position] = holder.edtAnsText.getText().toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                holder.edtTextArea.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        answer[position] = holder.edtTextArea.getText().toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed row is reported by mail. Fields set before the failing key keep
                // their values.
                SendMail sm = new SendMail(context, "reports@mail.example", "Storefront Exception Report", "Getting error in " + "AdapterFeedback.java" + " When parsing response.\n" + e.toString());
                sm.execute();
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        /**
         * Looks up every row view once and sets its typeface, using the adapter's context.
         */
        public class Viewholder extends RecyclerView.ViewHolder {

            TextView txtquestion,txtAns;
            RadioButton option_1,option_2,option_3,option_4;
            RadioGroup radioGroupfeedback;
            EditText edtAnsText,edtTextArea;
            LinearLayout llAnsText,llAnsTextarea;

            public Viewholder(View itemView) {
                super(itemView);
                txtquestion = itemView.findViewById(R.id.txtquestion);
                txtAns = itemView.findViewById(R.id.txtAns);
                radioGroupfeedback = itemView.findViewById(R.id.radioGroupfeedback);
                edtAnsText = itemView.findViewById(R.id.edtAnsText);
                edtTextArea = itemView.findViewById(R.id.edtTextArea);
                llAnsText = itemView.findViewById(R.id.llAnsText);
                llAnsTextarea = itemView.findViewById(R.id.llAnsTextarea);
                option_1 =  itemView.findViewById(R.id.option_1);
                option_2 =  itemView.findViewById(R.id.option_2);
                option_3 =  itemView.findViewById(R.id.option_3);
                option_4 =  itemView.findViewById(R.id.option_4);

                txtquestion.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
                txtAns.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
            }
        }
    }
}
