/*
 * Implements the forgot-password screen: the user enters an email address, it is checked locally,
 * and then it is posted to the password-reset endpoint. On an "ok" reply the screen shows the
 * server message, opens LoginActivity and closes itself; on an error it shows the message from the
 * error body. Colours, the logo and fonts come from app-setting preferences and are applied in
 * onCreate before any request can be sent. The activity also listens on the default EventBus for
 * String events and uses them to show or dismiss a blocking no-internet dialog, with the field i
 * stopping duplicate dialogs.
 */
package com.fenladex.majesticlady.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    Button btnForgotPWD;
    EditText editUserID;
    TextView txtForgotTitle,txtLoginNow;
    /**
     * Holds the activity itself so listeners and runnables can reach a Context without qualifying
     * this.
     */
    Context context = this;
    ImageView imageLogo;
    /**
     * strLOGO keeps the raw logo address from preferences; picUrl keeps the re-encoded form that
     * is handed to Picasso.
     */
    String strLOGO = "", picUrl = null;
    RelativeLayout relativeProgress;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Kept in a field so a later "connected" event or the return from Settings can dismiss the
     * dialog built earlier.
     */
    private AlertDialog internetAlert;
    /**
     * Guard for the no-internet dialog: 0 means none is up, and 1 means one has been built, so
     * repeated disconnect events are ignored until any other event resets it.
     */
    private int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics with NDK crash capture before the layout is set.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(R.layout.activity_forgot_password);
        // Registers for onEvent(String) callbacks; onDestroy must undo this.
        eventBus.register(context);

        ProgressBar progressBar = findViewById(R.id.progress);

        // setIndeterminateTintList only exists from API 21, so older devices keep the default
        // spinner colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))));
        }
        btnForgotPWD = findViewById(R.id.btnForgotPWD);
        editUserID = findViewById(R.id.editUserID);
        txtForgotTitle = findViewById(R.id.txtForgotTitle);
        imageLogo = findViewById(R.id.imageLogo);
        relativeProgress = findViewById(R.id.relativeProgress);
        editUserID.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        btnForgotPWD.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        txtForgotTitle.setTypeface(Typefaces.TypefaceCalibri_bold(context));
        // The logo is loaded only when the preference exists; without it the layout's own image
        // stays.
        if (SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "imglogo") != null) {
            strLOGO = SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "imglogo");
            try {
                // Rebuild the logo URL through URI so that its parts are properly encoded
                URL url1 = new URL(strLOGO);
                URI uri = new URI(url1.getProtocol(), url1.getUserInfo(), url1.getHost(), url1.getPort(), url1.getPath(), url1.getQuery(), url1.getRef());
                URL correctEncodedURL = uri.toURL();
                String strSQL_1 = String.valueOf(correctEncodedURL);


                if (strSQL_1 != null) {
                    picUrl = strSQL_1;
                    Picasso.with(context)
                            .load(picUrl)
                            .into(imageLogo, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {

                                }
                            });

                }
            } catch (MalformedURLException e) {
                // A malformed stored address leaves the logo unloaded and sends the exception text
                // in a report mail.
                e.printStackTrace();
                SendMail sm = new SendMail(context, "errors@reports.example", "BazarBit Exception Report", "Getting error in ViewPagerAdapter.java When parsing url\n" + e.toString());
                sm.execute();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                SendMail sendMail = new SendMail(context, "errors@reports.example", "BazarBit Exception Report", "Getting error in ViewPagerAdapter.java When parsing url\n" + e.toString());
                sendMail.execute();
            }
        }
        txtLoginNow = findViewById(R.id.txtLoginNow);

        // Theme colour is applied to the title and login link only when the preference is
        // non-empty, since Color.parseColor cannot parse an empty string.
        if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
            txtForgotTitle.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
            txtLoginNow.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));

        }

        txtLoginNow.setTypeface(Typefaces.TypefaceCalibri_bold(context));
        txtLoginNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous screen, then finishes in case back navigation did not
                // already close this one.
                onBackPressed();
                finish();
            }
        });


        // Styles the button and input before the click listener is attached, so both appear themed
        // from the first frame.
        chanageButton(btnForgotPWD);
        chanageEditTextBorder(editUserID);
        btnForgotPWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs in order: an empty field reports a missing address, a non-empty
                // one is checked with Global.isValidEmail, and only a valid address reaches the
                // network call.
                if (!TextUtils.isEmpty(editUserID.getText())) {
                    // Clears any earlier error shown on the field before the new check runs.
                    editUserID.setError(null);
                    if (Global.isValidEmail(editUserID.getText())) {
                        sendForgotPWDAPI();
                    } else {
                        editUserID.setError("Please Enter Valid Email Address...!");
                    }
                } else {
                    editUserID.setError("Please Enter Email Address...!");
                }
            }
        });
    }

    /**
     * Sends the reset request asynchronously. The progress overlay is shown at once and hidden by
     * whichever callback fires.
     */
    private void sendForgotPWDAPI() {
        relativeProgress.setVisibility(View.VISIBLE);
        // Key and value arrays are matched by position, so the single "email" key takes the
        // trimmed-free field text as typed.
        String[] key = new String[]{"email"};
        String[] value = new String[]{editUserID.getText().toString()};

        ANRequest.PostRequestBuilder postRequestBuilder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.ForgotPWD);
        postRequestBuilder.addJSONObjectBody(Global.bodyParameter(key, value)).addHeaders(Global.headers());
        // Tagged with this activity. The single-thread executor makes the library deliver
        // callbacks on that worker thread, which is why the UI work below is posted to the main
        // looper.
        ANRequest aNRequest = postRequestBuilder.setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();

        aNRequest.setAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onReceived(long l, long l1, long l2, boolean b) {
            }
        });
        // The combined listener gives both the raw OkHttp response, used for the HTTP status, and
        // the parsed JSON body.
        aNRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(final Response okHttpResponse, final JSONObject response) {
                Log.d("Test", "onResponse object : " + response.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                    }
                });
                // A non-2xx response only hides the overlay; nothing else is shown to the user.
                if (okHttpResponse.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getString throws JSONException if "status" or "message" is
                                // missing; the catch below logs it and the user stays on this
                                // screen.
                                String strSts = response.getString("status");
                                String strMessage = response.getString("message");
                                // Any status other than "ok" silently leaves the screen as it is.
                                if (strSts.equals("ok")) {
                                    JSONObject jsonObject = response.getJSONObject("payload");
                                    Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
                                    // Moves on to login and finishes, so back does not return to
                                    // this form.
                                    startActivity(new Intent(context, LoginActivity.class));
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
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null error body, as for a connection failure, shows no message at
                            // all.
                            if (anError.getErrorBody() != null) {
                                JSONObject jsonObj = new JSONObject(anError.getErrorBody());
                                String error_code = jsonObj.getString("code");
                                String error_status = jsonObj.getString("status");
                                // Strips brackets and quotes so a JSON-array message such as
                                // ["Email not found"] is shown as Email not found.
                                String error_message = jsonObj.getString("message").replace("]", "").replace("[", "").replace("\"", "");
                                Toast.makeText(context, error_message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON or lacks code, status or message triggers a
                            // report mail instead of a toast.
                            SendMail sm = new SendMail(context, "errors@reports.example", "BazarBit Exception Report", "Getting error in RegisActivity.java When parsing Error response.\n" + e.toString());
                            sm.execute();
                        }
                    }
                });
            }
        });
    }

    /**
     * Gives an input a white rounded background with a thin theme-coloured outline, and applies
     * the stored text colour when one is set.
     */
    public void chanageEditTextBorder(EditText editText) {
        if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor"))) {
            editText.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "textcolor")));
        }
        editText.setBackgroundResource(R.drawable.ic_border);

        // The cast requires ic_border to resolve to a GradientDrawable (directly or as the current
        // state), otherwise a ClassCastException is thrown.
        GradientDrawable shape = (GradientDrawable) editText.getBackground().getCurrent();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(Color.parseColor("#FFFFFF"));
        // Radius and stroke width are in pixels, so the same values look smaller on denser
        // screens.
        shape.setCornerRadius(60);
        if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
            shape.setStroke(2, Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        }
    }

    /**
     * Fills a button with the theme colour and applies the stored button text colour; an empty
     * preference leaves the ic_button drawable's own fill.
     */
    public void chanageButton(Button bt) {
        if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor"))) {
            bt.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        }
        bt.setBackgroundResource(R.drawable.ic_button);

        // Same GradientDrawable requirement as for the input border, here on ic_button.
        GradientDrawable shape = (GradientDrawable) bt.getBackground().getCurrent();
        shape.setShape(GradientDrawable.RECTANGLE);
        if (!"".equals(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor"))) {
            shape.setColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        }
        shape.setCornerRadius(60);
    }

    @Override
    protected void onDestroy() {
        // Leaves the bus that onCreate joined, so a closed screen gets no more network events.
        eventBus.unregister(context);
        super.onDestroy();
    }

    /**
     * EventBus 2 delivers every String posted on the default bus to this method by name, so any
     * string other than the no-internet text closes the dialog.
     */
    public void onEvent(String network) {
        openInternetAlertDialog(context, network);
    }


    /**
     * Shows a non-cancellable dialog with Settings and Exit buttons for the exact text "Not
     * connected to Internet"; any other text clears the guard and dismisses a dialog if one
     * exists.
     */
    public void openInternetAlertDialog(Context context, String from) {

        // The context parameter inflates the layout and owns the dialog, while preferences and
        // fonts are always read through the activity's own field.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertlayout = inflater.inflate(R.layout.row_alert_dialog, null);
        TextView tvAlertText = alertlayout.findViewById(R.id.tvAlertText);
        TextView tvTitle = alertlayout.findViewById(R.id.tvTitle);
        Button btnSetting = alertlayout.findViewById(R.id.btnSettings);
        Button btnExit = alertlayout.findViewById(R.id.btnExit);

        // These colours are parsed without empty checks, so all three colour preferences must hold
        // valid colour strings here.
        tvTitle.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        tvAlertText.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "textcolor")));
        btnSetting.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        btnExit.setTextColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "btntextcolor")));

        btnExit.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        btnSetting.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        tvTitle.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(this.context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));

        tvAlertText.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        tvTitle.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        btnSetting.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));
        btnExit.setTypeface(Typefaces.TypefaceCalibri_Regular(this.context));


        if (from.equals("Not connected to Internet")) {
            // Only the first disconnect builds a dialog; later ones are dropped until a different
            // event resets i to 0.
            if (i == 0) {
                i = 1;
                internetAlert = new AlertDialog.Builder(context).create();
                // Cannot be dismissed by back or outside taps, so the user must pick Exit or
                // Settings.
                internetAlert.setCancelable(false);
                internetAlert.setView(alertlayout);

                if (internetAlert.isShowing()) {
                    internetAlert.dismiss();
                } else {
                    internetAlert.show();
                }

                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        internetAlert.dismiss();
                        // Ends the whole process, not just this activity.
                        System.exit(0);
                    }
                });
                btnSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens system Settings with request code 1; the result arrives in
                        // onActivityResult.
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1);
                    }
                });
            }
        } else {
            // Resetting the guard lets the next disconnect show a fresh dialog.
            i = 0;
            if (internetAlert != null) {
                internetAlert.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is only used by the Settings button of the no-internet dialog.
        if (requestCode == 1) {
            // If the network is still down, the call returns without a new dialog because i is
            // still 1, so the dialog already on screen stays up.
            if (!Global.isNetworkAvailable(context)) {
                openInternetAlertDialog(context, "Not connected to Internet");
            } else {
                // internetAlert is set here because the Settings button can only be reached from
                // that dialog.
                internetAlert.dismiss();
            }
        }
    }
}
