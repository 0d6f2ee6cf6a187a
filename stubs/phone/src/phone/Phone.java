/*
 * A stand-in for the phone: a device, not rebuilt. It runs the app's launcher (MainActivity) under
 * Robolectric against the store at system property "store.url" and takes typed commands from
 * standard input, one a line: show, tap, type, pick, date, scroll, network, back, screenshot, quit (see
 * HELP). After each command it lets the app run until its requests are answered, follows the
 * activities the app starts, and prints new toasts. With a store server running (stubs/run-app.sh
 * does both), from the repository root (the build apart, with no input: its aapt step reads stdin):
 *   mvn -q test-compile </dev/null && mvn -q exec:java -Dexec.mainClass=phone.Phone \
 *       -Dexec.classpathScope=test -Drobolectric.usePreinstrumentedJars=false -Dstore.url=http://localhost:8080/api/
 * (add -Drobolectric.graphicsMode=NATIVE on x86-64 Linux, macOS or Windows for drawn screenshots).
 */
package phone;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidnetworking.common.ANRequest;
import com.fenladex.majesticlady.Activity.MainActivity;
import com.fenladex.majesticlady.Global.StaticUtility;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    static final String HELP = "commands: show | tap <idname or text> [n] | type <idname> <text> | pick <idname> <index>"
            + " | date <yyyy-mm-dd> | scroll <idname> | network off|on | back | screenshot <file.png> | quit";

    static final class Refused extends RuntimeException {
        Refused(String why) {
            super(why);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure f : result.getFailures()) {
            System.out.println("the phone stopped: " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The running phone: Robolectric's main thread is the app's main thread. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final Set<Activity> stopped = new HashSet<>();
        private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        private long lastTick = System.nanoTime();
        private int toasts;

        @Test
        public void run() throws Exception {
            say("phone: store at " + StaticUtility.URL + "\n" + HELP);
            stack.add(Robolectric.buildActivity(MainActivity.class).setup());
            lastTick = System.nanoTime();
            settle();
            say("screen: " + screenName());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            boolean echo = System.console() == null;
            while (!stack.isEmpty()) {
                System.out.print("> ");
                System.out.flush();
                String line = in.readLine();
                if (line == null) break;
                if (echo) say(line);
                line = line.trim();
                if (line.equals("quit")) break;
                if (line.isEmpty()) continue;
                Activity before = top();
                try {
                    command(line);
                } catch (Throwable e) {
                    report(e);
                }
                try {
                    settle();
                } catch (Throwable e) {
                    report(e);
                }
                if (stack.isEmpty()) say("the app has closed");
                else if (top() != before) say("screen: " + screenName());
            }
            say("bye");
        }

        private void command(String line) throws Exception {
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1].trim() : "";
            switch (w[0]) {
                case "show":
                    show();
                    break;
                case "tap": {
                    int n = 1;
                    String[] p = arg.split("\\s+");
                    if (p.length > 1 && p[p.length - 1].matches("\\d+")) {
                        n = Integer.parseInt(p[p.length - 1]);
                        arg = arg.substring(0, arg.lastIndexOf(' ')).trim();
                    }
                    View v = find(arg, n), target = v;
                    while (target != null && !takesTaps(target) && !(target.getParent() instanceof AbsListView)) {
                        target = target.getParent() instanceof View ? (View) target.getParent() : null;
                    }
                    if (target == null) target = v;
                    if (!takesTaps(target) && target.getParent() instanceof AbsListView) {
                        // a row of a list: the list clicks it, as under a finger (a group of an expandable list opens or closes)
                        AbsListView list = (AbsListView) target.getParent();
                        int position = list.getPositionForView(target);
                        list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    } else if (shadowOf(target).getOnTouchListener() != null) {
                        // a finger down and up: the app's touch listener sees both, a click follows unless it takes them
                        long t = SystemClock.uptimeMillis();
                        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
                        // The events go straight to the target, so its parents neither see nor
                        // intercept them as they would from a device's window.
                        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    } else {
                        target.performClick();
                    }
                    say("tapped " + describe(target));
                    break;
                }
                case "type": {
                    String[] p = arg.split("\\s+", 2);
                    View v = find(p[0], 1);
                    if (!(v instanceof EditText)) throw new Refused(p[0] + " is no text field");
                    ((EditText) v).setText(p.length > 1 ? p[1] : "");
                    say("typed into " + describe(v));
                    break;
                }
                case "pick": {
                    String[] p = arg.split("\\s+");
                    View v = find(p[0], 1);
                    if (!(v instanceof AdapterView) || p.length < 2) throw new Refused("usage: pick <idname of a spinner> <index from 0>");
                    AdapterView<?> list = (AdapterView<?>) v;
                    list.setSelection(Integer.parseInt(p[1]));
                    say("picked " + list.getSelectedItem());
                    break;
                }
                case "date": {
                    Dialog d = dialog();
                    if (!(d instanceof DatePickerDialog)) throw new Refused("no date picker is open");
                    String[] p = arg.split("-");
                    ((DatePickerDialog) d).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
                    ((DatePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    say("date set " + arg);
                    break;
                }
                case "scroll": {
                    View v = find(arg, 1);
                    if (v instanceof RecyclerView) {
                        RecyclerView rv = (RecyclerView) v;
                        int last = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount() - 1;
                        rv.scrollToPosition(Math.max(last, 0));
                        looper.idle();
                        rv.scrollBy(0, 10);
                    } else if (v instanceof AbsListView) {
                        ((AbsListView) v).setSelection(((AbsListView) v).getCount() - 1);
                    } else if (v instanceof ScrollView) {
                        ((ScrollView) v).fullScroll(View.FOCUS_DOWN);
                    } else {
                        v.scrollBy(0, v.getHeight());
                    }
                    say("scrolled " + describe(v));
                    break;
                }
                case "network": {
                    if (!arg.equals("on") && !arg.equals("off")) throw new Refused("usage: network off|on");
                    boolean on = arg.equals("on");
                    ConnectivityManager connectivity = (ConnectivityManager) top().getSystemService(Context.CONNECTIVITY_SERVICE);
                    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                            on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
                    // Only what ConnectivityManager reports and the broadcast change: requests
                    // through ANRequest still go out over the host's network in either state.
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                    say("network " + arg);
                    break;
                }
                case "back": {
                    Dialog d = dialog();
                    if (d != null) {
                        d.onBackPressed();
                    } else {
                        top().onBackPressed();
                    }
                    say("back");
                    break;
                }
                case "screenshot":
                    screenshot(arg.isEmpty() ? "screen.png" : arg);
                    break;
                default:
                    say(HELP);
            }
        }

        /** Whether the view itself answers a finger: it clicks, or the app listens to its touches. */
        private static boolean takesTaps(View v) {
            return v.isClickable() || shadowOf(v).getOnTouchListener() != null;
        }

        /** Lets the app run, its clock following real time, until nothing was due or unanswered for 300 ms (at most 8 s). */
        private void settle() throws InterruptedException {
            long start = System.currentTimeMillis(), quiet = start;
            while (!stack.isEmpty()) {
                long now = System.currentTimeMillis();
                boolean busy = !looper.isIdle() || ANRequest.unanswered() > 0;
                long ns = System.nanoTime();
                // The app's clock moves by the real time since the previous tick, at most 10 s, so
                // 30 s spent at the prompt reach the app as only 10 s, where a device's clock
                // would show all 30.
                looper.idleFor(Duration.ofNanos(Math.min(ns - lastTick, 10_000_000_000L)));
                lastTick = ns;
                if (!stack.isEmpty()) frame(top().getWindow().getDecorView());
                if (follow() || busy) quiet = now;
                // After 300 ms without work, or 8 s in all, the main thread stops running, so
                // answers posted later wait for the next command instead of arriving at once as on
                // a device.
                if (now - quiet > 300 || now - start > 8000) break;
                Thread.sleep(15);
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                say("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        /** What a drawn frame does besides drawing: scrolling views (a drawer sliding open) take their next step. */
        private static void frame(View v) {
            // A frame here only calls computeScroll on each view, depth first; unlike a device's
            // frame, it draws nothing.
            v.computeScroll();
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
            }
        }

        /** Opens the activities the app started and drops those that finished; true when the stack changed. */
        private boolean follow() {
            boolean changed = false;
            for (int i = 0; i < stack.size(); i++) {
                Activity from = stack.get(i).get();
                Intent next = shadowOf(from).getNextStartedActivity();
                if (next == null) continue;
                Class<?> cls = null;
                try {
                    if (next.getComponent() != null) cls = Class.forName(next.getComponent().getClassName(), true, from.getClassLoader());
                } catch (ClassNotFoundException e) {
                    cls = null;
                }
                // An intent that names no activity class of the app, such as one meant for another
                // app, is only printed, and nothing is opened for it.
                if (cls == null || !Activity.class.isAssignableFrom(cls)) {
                    say("(the app opened something outside it: " + next + ")");
                    continue;
                }
                // Only these two start flags are acted on; other flags and launch modes are
                // ignored, each start adds a new activity on top, and no result goes back to the
                // activity that started it.
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<?> c : stack) c.get().finish();
                } else if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    boolean above = false;
                    for (ActivityController<?> c : stack) {
                        above |= c.get().getClass() == cls;
                        if (above) c.get().finish();
                    }
                }
                ActivityController<?> old = stack.get(stack.size() - 1);
                // The old activity is paused and stopped before the new one is created, where
                // Android creates and resumes the new one before it stops the old.
                if (stopped.add(old.get())) lifecycle(() -> old.pause().stop());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) cls;
                stack.add(Robolectric.buildActivity(type, next).setup());
                changed = true;
                i = -1;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<?> c = stack.get(i);
                if (!c.get().isFinishing()) continue;
                stack.remove(i);
                changed = true;
                // A finished activity is destroyed before the one below it restarts, where Android
                // pauses it, resumes the one below and only then stops and destroys it.
                lifecycle(() -> {
                    if (!stopped.remove(c.get())) c.pause().stop();
                    c.destroy();
                });
            }
            if (!stack.isEmpty() && stopped.remove(top())) {
                ActivityController<?> c = stack.get(stack.size() - 1);
                lifecycle(() -> c.restart().resume());
            }
            return changed;
        }

        private void lifecycle(Runnable step) {
            try {
                step.run();
            } catch (RuntimeException e) {
                report(e);
            }
        }

        private Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        private String screenName() {
            StringBuilder s = new StringBuilder(top().getClass().getSimpleName());
            if (top() instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
                    if (f.isVisible()) s.append(" + ").append(f.getClass().getSimpleName());
                }
            }
            return s.toString();
        }

        /** The dialog open over the current screen, if any. */
        private Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && activityOf(d.getContext()) == top()) return d;
            }
            return null;
        }

        private static Activity activityOf(Context c) {
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            return c instanceof Activity ? (Activity) c : null;
        }

        private void show() {
            say("screen: " + screenName());
            walk(top().getWindow().getDecorView(), 1, true);
            Dialog d = dialog();
            if (d != null) {
                say("dialog " + d.getClass().getSimpleName() + ":");
                walk(d.getWindow().getDecorView(), 1, true);
            }
            if (ShadowToast.getTextOfLatestToast() != null) say("last toast: " + ShadowToast.getTextOfLatestToast());
        }

        /** Prints each shown view that has an id or a text, indented under the printed views around it. */
        private void walk(View v, int depth, boolean print) {
            if (!v.isShown()) return;
            String line = describe(v);
            boolean printed = print && (v.getId() != View.NO_ID || line.contains("\""));
            if (printed) say(new String(new char[depth * 2]).replace('\0', ' ') + line);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), printed ? depth + 1 : depth, print);
            }
        }

        private String describe(View v) {
            StringBuilder s = new StringBuilder();
            String id = idName(v);
            if (id != null) s.append(id).append(' ');
            s.append(v.getClass().getSimpleName());
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                if (t.getText().length() > 0) s.append(" \"").append(t.getText()).append('"');
                if (t instanceof EditText && t.getHint() != null) s.append(" hint \"").append(t.getHint()).append('"');
                if (t.getError() != null) s.append(" error \"").append(t.getError()).append('"');
            }
            if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
            if (v instanceof RatingBar) s.append(" rating ").append(((RatingBar) v).getRating());
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) s.append(" items ").append(((RecyclerView) v).getAdapter().getItemCount());
            if (!v.isEnabled()) s.append(" (disabled)");
            return s.toString();
        }

        private static String idName(View v) {
            if (v.getId() == View.NO_ID) return null;
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The n-th (from 1) shown view whose id name is the key, or whose text or hint is it; an open dialog first. */
        private View find(String key, int n) {
            List<View> hits = new ArrayList<>();
            Dialog d = dialog();
            if (d != null) collect(d.getWindow().getDecorView(), key, hits);
            collect(top().getWindow().getDecorView(), key, hits);
            if (hits.size() < n) throw new Refused("no shown view \"" + key + "\"" + (n > 1 ? " number " + n : "") + " (" + hits.size() + " found)");
            return hits.get(n - 1);
        }

        private void collect(View v, String key, List<View> hits) {
            if (!v.isShown()) return;
            boolean hit = key.equals(idName(v));
            if (!hit && v instanceof TextView) {
                TextView t = (TextView) v;
                hit = t.getText().toString().trim().equalsIgnoreCase(key) || (t.getHint() != null && t.getHint().toString().trim().equalsIgnoreCase(key));
            }
            if (hit) hits.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), key, hits);
            }
        }

        private void screenshot(String file) {
            try {
                View root = top().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                root.draw(canvas);
                Dialog d = dialog();
                if (d != null) {
                    View dv = d.getWindow().getDecorView();
                    canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
                    dv.draw(canvas);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                say("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
            } catch (Exception | LinkageError e) {
                say("no screenshot: " + e);
            }
        }

        /** A refused command prints its reason; anything else the app threw, with where. */
        private static void report(Throwable e) {
            StringBuilder s = new StringBuilder(e instanceof Refused ? e.getMessage() : "error: " + e);
            StackTraceElement[] trace = e instanceof Refused ? new StackTraceElement[0] : e.getStackTrace();
            for (int i = 0; i < Math.min(trace.length, 8); i++) s.append("\n    at ").append(trace[i]);
            say(s.toString());
        }

        private static void say(String s) {
            System.out.println(s);
            System.out.flush();
        }
    }
}
