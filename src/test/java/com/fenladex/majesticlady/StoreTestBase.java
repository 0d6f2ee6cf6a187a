package com.fenladex.majesticlady;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenladex.majesticlady.Activity.LoginActivity;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Global.Global;
import com.fenladex.majesticlady.Global.SharedPreference;
import com.fenladex.majesticlady.Global.StaticUtility;

import com.androidnetworking.common.ANRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import store.StoreServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's own classes against the store replacement, started afresh on a free local port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {
    protected StoreServer server;

    @Before
    public void startStore() {
        server = StoreServer.start(0);
        StaticUtility.URL = server.url();
    }

    @After
    public void stopStore() {
        server.stop();
    }

    interface SeedChange {
        void apply(JSONObject seed) throws JSONException;
    }

    /** Restarts the store over a changed copy of the seed. */
    protected void restartStore(SeedChange change) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/store/seed.json")), StandardCharsets.UTF_8));
        change.apply(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        System.setProperty("store.seed", file.getPath());
        try {
            server = StoreServer.start(0);
        } finally {
            System.clearProperty("store.seed");
        }
        StaticUtility.URL = server.url();
    }

    /**
     * Lets the main looper (and its clock) run until the condition holds with every request answered
     * and handled: requests are answered on other threads, and a late one could still change the screen.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (ANRequest.unanswered() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Scrolls the row into view, as a user does, and gives its view once laid out. */
    protected static View row(RecyclerView list, int position) {
        waitFor("row " + position, () -> {
            // Again each time: rows that changed since the last layout have no holder until one.
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** MainActivity started as the launcher, once its settings and home have loaded. */
    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("home", () -> ((RecyclerView) main.findViewById(R.id.recyclerviewMostWanted)).getAdapter() != null);
        return main;
    }

    /** Signs in through LoginActivity's own form. */
    protected static void login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editEmail, email);
        type(login, R.id.editPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login", () -> SharedPreference.GetPreference(login, Global.LOGIN_PREFERENCE, Global.USERTOKEN) != null);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
