/*
 * Signs the user in with email and password. The Login button checks the email format and a
 * non-empty password, then sendLoginAPI posts both with the plain headers. An "ok" reply stores
 * the returned user id and token in LOGIN_PREFERENCE, which other screens read to tell whether
 * someone is signed in. It then starts MainActivity as a fresh task. The forgot-password link only
 * opens its own screen.
 */
package com.fenladex.majesticlady.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;
import com.fenladex.majesticlady.Global.Typefaces;
import com.fenladex.majesticlady.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executors;

import okhttp3.Response;

/** Email and password sign-in: the Login call's user id and token are kept in LOGIN_PREFERENCE. */
public class LoginActivity extends AppCompatActivity {
    Context context = this;
    EditText editEmail, editPassword;
    Button btnLogin;
    TextView txtForgotPassword;
    RelativeLayout relativeProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editEmail = findViewById(R.id.editEmail);
        editPassword = findViewById(R.id.editPassword);
        btnLogin = findViewById(R.id.btnLogin);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        relativeProgress = findViewById(R.id.relativeProgress);
        editEmail.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        editPassword.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        btnLogin.setTypeface(Typefaces.TypefaceCalibri_Regular(context));
        txtForgotPassword.setTypeface(Typefaces.TypefaceCalibri_bold(context));
        // These colors come from the app settings MainActivity saved; parseColor throws if they
        // are absent.
        btnLogin.setBackgroundColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));
        btnLogin.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "btntextcolor")));
        txtForgotPassword.setTextColor(Color.parseColor(SharedPreference.GetPreference(context, Global.APPSetting_PREFERENCE, "themeprimarycolor")));

        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, ForgotPasswordActivity.class));
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one error shows per tap: the password is checked only once the email
                // passes.
                if (!Global.isValidEmail(editEmail.getText())) {
                    editEmail.setError("Please Enter Valid Email Address...!");
                } else if (TextUtils.isEmpty(editPassword.getText())) {
                    editPassword.setError("Please Enter Password...!");
                } else {
                    sendLoginAPI();
                }
            }
        });
    }

    private void sendLoginAPI() {
        relativeProgress.setVisibility(View.VISIBLE);
        String[] key = new String[]{"email", "password"};
        // Email and password are sent untrimmed, exactly as typed.
        String[] value = new String[]{editEmail.getText().toString(), editPassword.getText().toString()};
        ANRequest.PostRequestBuilder postRequestBuilder = AndroidNetworking.post(StaticUtility.URL + StaticUtility.Login);
        // Uses headers() with no context, while the signed-in calls elsewhere pass
        // headers1(context).
        postRequestBuilder.addJSONObjectBody(Global.bodyParameter(key, value)).addHeaders(Global.headers());
        ANRequest aNRequest = postRequestBuilder.setTag(this)
                .setPriority(Priority.LOW)
                .setExecutor(Executors.newSingleThreadExecutor())
                .build();
        aNRequest.getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
            @Override
            public void onResponse(final Response okHttpResponse, final JSONObject response) {
                // Moves to the main thread before touching views or showing the toast.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        relativeProgress.setVisibility(View.GONE);
                        try {
                            // Requires an exact, case-sensitive "ok"; any other status only hides
                            // the progress and leaves the form as it is.
                            if (response.getString("status").equals("ok")) {
                                JSONObject payload = response.getJSONObject("payload");
                                // SavePreference takes no preference name, so the two saves below
                                // go into the preference opened here, and this call must come
                                // first.
                                SharedPreference.CreatePreference(context, Global.LOGIN_PREFERENCE);
                                // The stored id and token are what MainActivity checks for Logout
                                // versus Login and for signed-in versus guest headers.
                                SharedPreference.SavePreference(Global.USERID, payload.getString("user_id"));
                                SharedPreference.SavePreference(Global.USERTOKEN, payload.getString("token"));
                                Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context, MainActivity.class);
                                // Clearing the task means Back from the new home can't return here
                                // or to an older home; its onResume then labels the drawer entry
                                // Logout.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A missing payload, user_id or token stops the steps at that point,
                            // and a report is mailed.
                            e.printStackTrace();
                            SendMail sm = new SendMail(context, "errors@shop.example", "Shop Exception Report", "Getting error in LoginActivity.java When parsing response.\n" + e.toString());
                            sm.execute();
                        }
                    }
                });
            }

            @Override
            public void onError(ANError anError) {
                // Hides the progress whether or not an error body follows.
                relativeProgress.setVisibility(View.GONE);
                Log.d("Test", "onError : " + anError.toString());
                try {
                    // Without an error body, no message is shown.
                    if (anError.getErrorBody() != null) {
                        JSONObject jsonObj = new JSONObject(anError.getErrorBody());
                        // Brackets and quotes are stripped from the server message, so an array
                        // such as ["Wrong password"] toasts as plain text.
                        Toast.makeText(context, jsonObj.getString("message").replace("]", "").replace("[", "").replace("\"", ""), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SendMail sm = new SendMail(context, "errors@shop.example", "Shop Exception Report", "Getting error in LoginActivity.java When parsing Error response.\n" + e.toString());
                    sm.execute();
                }
            }
        });
    }
}
