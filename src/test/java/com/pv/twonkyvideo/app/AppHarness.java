package com.pv.twonkyvideo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.renderers.RendererManager;
import com.pv.TMS.service.TwonkyMobileService;
import com.pv.cp.cache.ControlPointTest;
import com.pv.stubs.cloud.CloudServer;
import com.pv.stubs.host.FolderMediaStore;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.twonky.TmsManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for a test of the whole app (run under
 * {@code @Config(application = TwonkyVideoApplication.class)}): starts the stand-ins (cloud
 * server, phone videos provider; the media server folder and renderers come with the shadows),
 * sets the network, launches TwonkyVideoMain as the launcher does and then plays the system: it
 * opens the activities the app starts (launch modes, CLEAR_TOP, results), hands started services
 * their intents, runs the main looper and waits for worker threads. System.exit is trapped.
 */
public final class AppHarness {

    /** One activity of the task, with how it was started. */
    static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;
        boolean resumed;
        /** Paused only (a floating or translucent screen opened over it), not stopped. */
        boolean visible;
        /** The result of the screen it started, delivered as it comes back (before onResume). */
        Runnable result;
        /** False when it finished in onCreate: Android then destroys it without starting it. */
        boolean started = true;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final CloudServer cloud = new CloudServer(new File("stubs/cloud"));
    /** Every screen opened, in order: activity names, or the action of an intent for another app. */
    public final List<String> opened = new ArrayList<>();
    /** The intents of the screens opened, in the same order. */
    public final List<Intent> intents = new ArrayList<>();
    /** Calls of System.exit. */
    public int exits;
    /** Another app is in front (an intent for it was started); see {@link #comeBack()}. */
    boolean away;
    final List<Entry> stack = new ArrayList<>();
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final SecurityManager oldSecurity = System.getSecurityManager();

    public AppHarness() throws Exception {
        // the address is fixed: wait while another test run on this machine holds it
        for (int i = 0;; i++) {
            try {
                cloud.start(cloudPort());
                break;
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
        // The media server manager is one per process: a test's new Application needs its own.
        if (ReflectionHelpers.getStaticField(TmsManager.class, "appContext") != app.getApplicationContext()) {
            ReflectionHelpers.setStaticField(TmsManager.class, "instance", null);
            TmsManager.getOrCreateInstance(app.getApplicationContext());
        }
        // activity groups (the search tabs) start their activities through the ActivityThread,
        // which looks at its system context
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", app.getBaseContext());
        setNetwork(true, false);
        // the phone had this network when the app started: the receiver reads it as it did then
        new NetworkBroadcastReceiver(app);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                exits++;
                throw new SecurityException("exit " + status);
            }
        });
    }

    /**
     * Serves a catalog of the test's own: the stand-in's, whose streams of videos 101, 102, .. have
     * movie headers of these lengths in seconds.
     */
    public void streams(int... seconds) throws Exception {
        Path from = Paths.get("stubs/cloud");
        Path dir = Files.createTempDirectory("cloud");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, dir.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (int i = 0; i < seconds.length; i++) {
            ControlPointTest.clip(dir.resolve("files/" + (101 + i) + ".mp4").toFile(), seconds[i]);
        }
        cloud.stop();
        ReflectionHelpers.setField(cloud, "dir", dir.toFile());
        cloud.start(cloudPort());
    }

    /** The port of the cloud server's address that the app is set up with. */
    private int cloudPort() {
        String addr = app.getString(R.string.cfg_mf_default_server_addr);
        return Integer.parseInt(addr.substring(addr.indexOf(':') + 1));
    }

    /** Stops the stand-ins and the media server process, ends the activities and the exit trap. */
    public void stop() {
        cloud.stop();
        try {
            // the renderer sessions are one per process: the next test's app starts its own
            RendererManager.getInstance().release();
            // and so is the picked renderer: a new process has none
            RendererManager.getInstance().setRendererNames(null, null);
            for (int i = stack.size() - 1; i >= 0; i--) {
                end(stack.get(i));
            }
            ServiceController<?> tms = services.remove(TwonkyMobileService.class);
            if (tms != null) {
                ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(tms.get(), "server"), "stopProcess");
                trapped(tms::destroy);
            }
            for (ServiceController<? extends Service> s : services.values()) {
                trapped(s::destroy);
            }
        } catch (RuntimeException e) {
            // an exit, or a screen failing to end: the test is over
        } finally {
            System.setSecurityManager(oldSecurity);
            // the media server manager too: the next test's app makes its own
            ReflectionHelpers.setStaticField(TmsManager.class, "instance", null);
            // and the Wi-Fi lock holder, bound to this app's WifiManager
            ReflectionHelpers.setStaticField(com.pv.wifilock.WifiLockManager.class, "lock", null);
            // the receiver's network flags are static: the next test starts without a network
            for (String f : new String[] {"wifiConnected", "mobileConnected"}) {
                ((AtomicBoolean) ReflectionHelpers.getStaticField(NetworkBroadcastReceiver.class, f)).set(false);
            }
        }
    }

    /**
     * Sets the phone's networks as ConnectivityManager and WifiManager report them. Tells the app
     * as the system does (a connectivity broadcast) when broadcast is set.
     */
    public void setNetwork(boolean wifi, boolean broadcast) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo w = info(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo m = info(ConnectivityManager.TYPE_MOBILE, false);
        // (no active network clears the shadow's networks: the phone still has both, down)
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(wifi);
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setBSSID(wifi ? "00:00:00:00:00:01" : null);
        shadowOf(wm).setConnectionInfo(wi);
        if (broadcast) {
            for (NetworkInfo i : new NetworkInfo[] {m, w}) {
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, i)
                        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !wifi));
            }
            settle();
        }
    }

    private static NetworkInfo info(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Launches the app from the launcher: TwonkyVideoMain, with the MAIN/LAUNCHER intent. */
    public void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher, null, -1);
        settle();
    }

    /** Runs the app (main looper clock and worker threads) until the screen is in front. */
    public <T extends Activity> T runUntil(Class<T> screen) {
        runUntil(() -> screen.isInstance(current()), screen.getSimpleName());
        return screen.cast(current());
    }

    /** Runs the app until done holds; the main looper's clock goes on 100 ms a step. */
    public void runUntil(BooleanSupplier done, String what) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("never came: " + what + "; screens " + opened + ", now " + current());
        }
    }

    /**
     * Lets what is due run: the main looper's queue, worker threads a moment, started services and
     * activities, until nothing more happens.
     */
    public void settle() {
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            trapped(() -> shadowOf(Looper.getMainLooper()).idle());
            while (serve() | follow()) {
                trapped(() -> shadowOf(Looper.getMainLooper()).idle());
            }
        }
    }

    /** The user comes back from the other app to the screen in front. */
    public void comeBack() {
        away = false;
        settle();
    }

    /** Clicks the visible clickable text in the dialog in front, or else on the screen. */
    public void clickText(String text) {
        click(find(front(), text));
    }

    /** The window in front: the dialog's if one shows, else the screen's. */
    public View front() {
        return dialog() != null ? dialog().getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The visible clickable text view under v that shows this text. */
    public static View find(View v, String text) {
        return first(v, x -> x.getVisibility() == View.VISIBLE && x.isClickable() && x instanceof TextView
                && text.equals(((TextView) x).getText().toString()));
    }

    /** The first view of the tree under v, v itself first, that matches; null without one. */
    public static View first(View v, Predicate<View> match) {
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks a view as the user does, then lets the app react. */
    public void click(View v) {
        if (v == null) {
            throw new AssertionError("no such view on " + current());
        }
        trapped(v::performClick);
        settle();
    }

    /**
     * Touches the window of view v (a screen or a dialog), as a finger does: down at the middle
     * of v, moving by dx in steps (none for a tap), then up.
     */
    public void touch(View v, int dx) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        List<MotionEvent> events = new ArrayList<>();
        events.add(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= (dx == 0 ? 0 : 10); i++) {
            events.add(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        events.add(MotionEvent.obtain(t, t + 10 * events.size(), MotionEvent.ACTION_UP, x + dx, y, 0));
        for (MotionEvent e : events) {
            trapped(() -> v.getRootView().dispatchTouchEvent(e));
        }
        settle();
    }

    /** Clicks the view of this id: on the dialog in front if one shows, else on the screen. */
    public void click(int id) {
        Dialog d = dialog();
        click(d != null && d.findViewById(id) != null ? d.findViewById(id) : current().findViewById(id));
    }

    /** The activity in front, or null when none is left. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The dialog showing now, or null. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts the user sees in front: the dialog's if one shows, else the screen's. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) {
            texts(d.getWindow().getDecorView(), out);
        } else if (current() != null) {
            texts(current().getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    /** Presses Back: the key goes to the dialog in front if one shows, else to the screen. */
    public void back() {
        // the key goes to the window in front: a dialog of a screen behind it is hidden
        Dialog shown = dialog();
        Context c = shown == null ? null : shown.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        Dialog d = c instanceof Activity && c != current() && ((Activity) c).getParent() != current() ? null : shown;
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            trapped(() -> {
                if (d != null) {
                    d.dispatchKeyEvent(key);
                } else {
                    current().dispatchKeyEvent(key);
                }
            });
        }
        settle();
    }

    /** Runs r, counting a trapped System.exit as the app's end rather than a failure. */
    void trapped(Runnable r) {
        try {
            r.run();
        } catch (SecurityException e) {
            if (!String.valueOf(e.getMessage()).startsWith("exit")) {
                throw e;
            }
        }
    }

    /** Lets the app bind this service as the system does: creates it once, its onBind binder goes to each bind. */
    public void bindable(Class<? extends Service> type) {
        Intent i = new Intent(app, type);
        ServiceController<? extends Service> s = services.computeIfAbsent(type, t -> Robolectric.buildService(type, i).create());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), s.get().onBind(i));
    }

    /** Hands each started service its intent, as the system does; true if there was one. */
    private boolean serve() {
        boolean any = false;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            ComponentName c = i.getComponent();
            if (c == null) {
                ResolveInfo r = app.getPackageManager().resolveService(i, 0);
                if (r == null) {
                    continue;
                }
                c = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
            }
            Class<? extends Service> type = load(c.getClassName()).asSubclass(Service.class);
            Intent intent = i;
            trapped(() -> services.computeIfAbsent(type, t -> Robolectric.buildService(type, intent).create())
                    .withIntent(intent).startCommand(0, 1));
        }
        return any;
    }

    /** Opens the activities the app started and ends the finished ones; true if any changed. */
    private boolean follow() {
        boolean any = false;
        IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            any = true;
            open(next.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), next.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                any = true;
                end(stack.get(i));
            }
        }
        if (!away && !stack.isEmpty() && !stack.get(stack.size() - 1).resumed) {
            any = true;
            Entry top = stack.get(stack.size() - 1);
            top.resumed = true;
            if (!top.visible) {
                trapped(() -> top.controller.restart().start());
            }
            top.visible = false;
            if (top.result != null) {
                trapped(top.result);
                top.result = null;
            }
            trapped(() -> focus(top.controller.resume().postResume()));
        }
        return any;
    }

    private void open(Intent intent, Entry caller, int requestCode) {
        ComponentName c = intent.getComponent();
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            intents.add(intent);
            opened.add(String.valueOf(intent.getAction()));
            // the other app comes to the front until the user comes back
            away = true;
            if (!stack.isEmpty()) {
                pause(stack.get(stack.size() - 1));
            }
            return;
        }
        away = false;
        Class<? extends Activity> type = load(c.getClassName()).asSubclass(Activity.class);
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(c, 0).launchMode;
        } catch (Exception e) {
            // not declared: a standard activity
        }
        Entry found = null;
        for (Entry e : stack) {
            if (e.controller.get().getClass() == type) {
                found = e;
            }
        }
        boolean top = found != null && found == stack.get(stack.size() - 1);
        boolean clear = found != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        if (clear) {
            while (stack.get(stack.size() - 1) != found) {
                end(stack.get(stack.size() - 1));
            }
        }
        if ((clear || top) && (mode != ActivityInfo.LAUNCH_MULTIPLE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            Entry f = found;
            pause(f);
            trapped(() -> f.controller.newIntent(intent));
            return;
        }
        if (clear) {
            end(found);
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).visible = floating(c);
            pause(stack.get(stack.size() - 1));
        }
        intents.add(new Intent(intent));
        opened.add(type.getSimpleName());
        Entry e = new Entry(Robolectric.buildActivity(type, intent), caller, requestCode);
        stack.add(e);
        e.resumed = true;
        trapped(e.controller::create);
        if (e.controller.get().isFinishing()) {
            e.resumed = e.started = false;
            return;
        }
        trapped(() -> focus(e.controller.start().postCreate(null).resume().visible()));
    }

    /** The window in front gets the focus, once. */
    private static void focus(ActivityController<? extends Activity> c) {
        if (!c.get().hasWindowFocus()) {
            c.windowFocusChanged(true);
        }
    }

    private void pause(Entry e) {
        if (e.resumed) {
            e.resumed = false;
            trapped(() -> e.controller.windowFocusChanged(false).pause());
            if (!e.visible) {
                trapped(() -> e.controller.stop());
            }
        }
    }

    /** Whether the activity's theme is floating or translucent, so the one below stays visible. */
    private boolean floating(ComponentName c) {
        try {
            android.content.res.Resources.Theme t = app.getResources().newTheme();
            t.applyStyle(app.getPackageManager().getActivityInfo(c, 0).getThemeResource(), true);
            android.content.res.TypedArray a = t.obtainStyledAttributes(
                    new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
            boolean f = a.getBoolean(0, false) || a.getBoolean(1, false);
            a.recycle();
            return f;
        } catch (Exception e) {
            return false;
        }
    }

    /** Ends an activity (it finished, or a CLEAR_TOP cleared it); its result goes to its caller. */
    private void end(Entry e) {
        stack.remove(e);
        Activity a = e.controller.get();
        if (!a.isFinishing()) {
            a.finish();
        }
        if (e.resumed) {
            e.resumed = false;
            trapped(() -> e.controller.pause());
        }
        if (e.started) {
            trapped(() -> e.controller.stop());
        }
        trapped(() -> e.controller.destroy());
        if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
            int code = shadowOf(a).getResultCode();
            Intent data = shadowOf(a).getResultIntent();
            e.caller.result = () -> shadowOf(e.caller.controller.get()).receiveResult(e.controller.getIntent(), code, data);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
