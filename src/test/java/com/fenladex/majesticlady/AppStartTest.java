/*
 * Robolectric tests that drive the app's screens against the store behind server. They cover the
 * saved start-up settings and home lists, the drawer and bottom bar swapping fragments, and a
 * failed and a successful login followed by a raw HTTP login that ends this device's session. They
 * also cover the forgot-password checks, the offline dialog driven by connectivity broadcasts,
 * each listed screen leaving the EventBus when destroyed, and SendMail delivering to an in-process
 * SMTP server. Most steps click a view and then poll with waitFor.
 */
package com.fenladex.majesticlady;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenladex.majesticlady.Activity.CheckoutAddressListActivity;
import com.fenladex.majesticlady.Activity.ForgotPasswordActivity;
import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Activity.MyAccountAddressListActivity;
import com.fenladex.majesticlady.Activity.OrderHistoryActivity;
import com.fenladex.majesticlady.Activity.ReviewsActivity;
import com.fenladex.majesticlady.Activity.SubmitFeedbackActivity;
import com.fenladex.majesticlady.Fragment.MegaMenuCategoryFragment;
import com.fenladex.majesticlady.Fragment.WishlistFragment;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SendMail;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Model.AddressList;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.ArrayList;

import javax.mail.internet.MimeMessage;

import de.greenrobot.event.EventBus;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends StoreTestBase {

    @Test
    public void startLoadsSettingsAndHomeAndTheMenusOpenTheirScreens() {
        MainActivity main = startMain();
        // Start-up saves the store's settings into the APPSetting file; the primary theme colour
        // is one of them.
        assertEquals("#E91E63", SharedPreference.GetPreference(main, Global.APPSetting_PREFERENCE, "themeprimarycolor"));
        // Each of the four home lists must have at least one row once start-up has loaded.
        for (int id : new int[]{R.id.recyclerviewBanner, R.id.recyclerviewMostWanted, R.id.recyclerviewBestSelling, R.id.recyclerviewNewArrival}) {
            assertTrue(((RecyclerView) main.findViewById(id)).getAdapter().getItemCount() > 0);
        }
        main.findViewById(R.id.imageNavigation).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The navigation image opens the drawer, and settleDrawer waits until it is fully open
        // before a drawer item is clicked.
        settleDrawer(drawer, true);
        main.findViewById(R.id.navCategories).performClick();
        // Choosing a drawer item closes the drawer again.
        settleDrawer(drawer, false);
        waitFor("categories", () -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain) instanceof MegaMenuCategoryFragment);
        main.findViewById(R.id.txtBottomWishlist).performClick();
        waitFor("wishlist", () -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain) instanceof WishlistFragment);
        // Back removes the wishlist and shows the categories fragment that came before it, so the
        // fragment swaps go on a back stack.
        main.onBackPressed();
        waitFor("categories again", () -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain) instanceof MegaMenuCategoryFragment);
        main.findViewById(R.id.txtBottomHome).performClick();
        // Home is detected through scrollHome's visibility, not through the fragment in the frame.
        waitFor("home again", () -> main.findViewById(R.id.scrollHome).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.navReviews).performClick();
        // The reviews entry starts ReviewsActivity rather than swapping a fragment.
        nextActivity(main, ReviewsActivity.class);
    }

    /** Nothing draws under Robolectric, so the drawer's slide is stepped as frames would. */
    private static void settleDrawer(DrawerLayout drawer, boolean open) {
        waitFor("drawer", () -> {
            // Each poll advances the drawer's slide by one step. Requiring both isDrawerOpen and
            // isDrawerVisible to match means a drawer still mid-slide satisfies neither the open
            // nor the closed case.
            drawer.computeScroll();
            return drawer.isDrawerOpen(android.view.Gravity.START) == open && drawer.isDrawerVisible(android.view.Gravity.START) == open;
        });
    }

    @Test
    public void loginKeepsTheTokenAndANewLoginElsewhereEndsIt() throws Exception {
        MainActivity main = startMain();
        // A LoginActivity built on its own is given a wrong password; the store's rejection shows
        // as a toast and no token is saved.
        LoginActivity wrong = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(wrong, R.id.editEmail, "jane@example.com");
        type(wrong, R.id.editPassword, "not-her-password");
        wrong.findViewById(R.id.btnLogin).performClick();
        waitForToast("Invalid email or password");
        assertNull(SharedPreference.GetPreference(main, Global.LOGIN_PREFERENCE, Global.USERTOKEN));

        login("jane@example.com", "secret123");
        // The same user signs in on another device: the store ends this device's token.
        JSONObject body = new JSONObject().put("email", "jane@example.com").put("password", "secret123");
        // The request carries the same headers the app sends, taken from Global.headers, and the
        // test only needs the store to accept it.
        Request.Builder request = new Request.Builder().url(server.url() + "Login")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        for (java.util.Map.Entry<String, String> header : Global.headers().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        assertTrue(new OkHttpClient().newCall(request.build()).execute().isSuccessful());

        // Opening ReviewsActivity afterwards shows the store's ended-session message as a toast,
        // clears the saved token and moves on to LoginActivity.
        ReviewsActivity reviews = Robolectric.buildActivity(ReviewsActivity.class).setup().get();
        waitForToast("You are already Logged in other device..!");
        assertNull(SharedPreference.GetPreference(main, Global.LOGIN_PREFERENCE, Global.USERTOKEN));
        nextActivity(reviews, LoginActivity.class);
    }

    @Test
    public void forgotPasswordChecksTheAddressAndAsksTheStore() {
        startMain();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = forgot.findViewById(R.id.editUserID);
        View send = forgot.findViewById(R.id.btnForgotPWD);
        // The checks run in this order: empty field first, then address format, and only a
        // well-formed address goes to the store.
        send.performClick();
        assertEquals("Please Enter Email Address...!", email.getError().toString());
        // jane@ has no domain part, so it fails the format check with its own error text.
        email.setText("jane@");
        send.performClick();
        assertEquals("Please Enter Valid Email Address...!", email.getError().toString());
        email.setText("nobody@example.com");
        send.performClick();
        waitForToast("Email not found");
        // The store refuses an unknown address: a toast is shown and no screen is started.
        assertNull(shadowOf(forgot).getNextStartedActivity());
        email.setText("jane@example.com");
        send.performClick();
        // A known address ends this screen and opens login.
        waitFor("login screen", () -> forgot.isFinishing());
        nextActivity(forgot, LoginActivity.class);
    }

    @Test
    public void losingTheNetworkOpensTheOfflineDialogAndItsReturnClosesIt() {
        MainActivity main = startMain();
        Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected info is kept so the same object can be restored below.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // Reports a disconnected Wi-Fi network as the active one. The broadcast that follows is
        // what makes the app check the connection again.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // getLatestDialog returns the newest dialog shown anywhere in the test, so this waits
        // until that dialog exists and is on screen.
        waitFor("offline dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Restoring the saved info and broadcasting again closes that same dialog object.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("dialog closed", () -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aClosedScreenLeavesTheBusThatBringsTheNetworkEvents() {
        MainActivity main = startMain();
        // Signs in first, so each screen below starts with a signed-in user.
        login("jane@example.com", "secret123");
        // The address screens get a bundle naming MainActivity as the caller, plus an empty
        // address list. The feedback screen gets a product id and an order item id.
        Bundle addresses = new Bundle();
        addresses.putString("ActivityType", "MainActivity");
        addresses.putSerializable("AddressList", new ArrayList<AddressList>());
        leavesTheBus(ForgotPasswordActivity.class, new Intent());
        leavesTheBus(ReviewsActivity.class, new Intent());
        leavesTheBus(SubmitFeedbackActivity.class, new Intent().putExtra("product_id", "1101").putExtra("orderitem_id", "5009"));
        leavesTheBus(CheckoutAddressListActivity.class, new Intent().putExtra("BundleAddress", addresses));
        leavesTheBus(MyAccountAddressListActivity.class, new Intent().putExtra("BundleAddress", addresses));
        leavesTheBus(OrderHistoryActivity.class, new Intent().putExtra("Redirect", "MainActivity"));
    }

    private static void leavesTheBus(Class<? extends Activity> screen, Intent intent) {
        // setup runs the screen through create, start and resume, by which point it must have
        // registered with the default EventBus.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        waitFor(screen.getSimpleName(), () -> true);
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));
        // Pausing, stopping and destroying the screen must unregister it; a screen still
        // registered would keep receiving bus events after it is gone.
        controller.pause().stop().destroy();
        assertFalse(screen.getSimpleName() + " is still on the bus", EventBus.getDefault().isRegistered(controller.get()));
    }

    @Test
    public void anExceptionReportReachesTheMailServer() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed at once so
        // GreenMail can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // An SMTP-only GreenMail server on the loopback address, which matches SendMail's default
        // host of localhost.
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // SendMail reads smtp.port when its background work runs, so setting the property before
        // execute points the report at this server.
        System.setProperty("smtp.port", String.valueOf(port));
        try {
            // execute runs the send on the AsyncTask thread, and waitFor then polls until exactly
            // one message has arrived.
            new SendMail(RuntimeEnvironment.getApplication(), "errors@shop.example", "Shop Exception Report", "Getting error in Test.java").execute();
            waitFor("mail", () -> greenMail.getReceivedMessages().length == 1);
            MimeMessage mail = greenMail.getReceivedMessages()[0];
            assertEquals("Shop Exception Report", mail.getSubject());
            assertEquals("Getting error in Test.java", String.valueOf(mail.getContent()).trim());
        } finally {
            // Cleared in finally, so later tests fall back to SendMail's default port even if an
            // assertion above fails.
            System.clearProperty("smtp.port");
            greenMail.stop();
        }
    }
}
