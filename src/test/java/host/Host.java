/*
 * Drives the app under Robolectric the way a device and its player would. start() resets
 * process-wide state, restarts the backend server and launches the first activity, and every later
 * action (tap, drag, type, back, call, result, page) ends in settle(). settle() keeps the shared
 * stack of activities in step with what the app did: it launches activities the app started,
 * records other Intents in outside, tears down finishing activities and plays page loads until
 * nothing moves. Views are looked up through windows(), which lists shown roots topmost first and
 * leaves out the decors kept in pastDecors, so start() must come before any other call.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.TextView;

import backend.BackendServer;
import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for the Unity engine and the device: starts an activity as the launcher does, runs the
 * activities the app starts, plays the player's fingers and lets the looper and the SDK's worker
 * threads settle. Used by the start command (AppHost) and by the tests.
 */
public class Host {
    /**
     * Controllers from bottom to top, so the last entry is top(); launch() pushes an entry and
     * settle() pops the ones whose activity is finishing.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Decor views of covered or destroyed activities, which windows() leaves out even while they
     * are still listed and shown; a decor leaves this set again when its activity is resumed on
     * top.
     */
    private final Set<View> pastDecors = new HashSet<>();
    /**
     * The activity start() launched, kept even after others cover it, so call() always targets it
     * rather than top().
     */
    public Activity started;
    /** Intents the app started for activities outside it (other apps, sign-in providers). */
    public final List<Intent> outside = new ArrayList<>();

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The return value is the activity launched for cls, even when settle() has since put another
     * activity over it.
     */
    public <T extends Activity> T start(Class<T> cls) {
        // With activity checks on, starting an Intent that no activity resolves throws, so the
        // sign-in, browser and mail filters installed here are what let those Intents through.
        shadowOf(app()).checkActivities(true);
        // The player granted the app's runtime permissions.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An installed app is signed.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature(new byte[] {1})};
        // The sign-in providers and the browser go in before the launch, so the first activity's
        // resolve checks already see them.
        signInProviders();
        browser();
        // A phone the player touches is in touch mode.
        ((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        // Singletons are dropped before the launch, so the first activity cannot pick up an
        // earlier start's instance.
        newProcess();
        // The device's shared storage is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Clearing the property makes exitStatus() report only an exit made since this start.
        System.clearProperty(EXIT_PROPERTY);
        try {
            // BackendServer.start keeps an already running server untouched, so stopping first is
            // what gives each start empty accounts and codes; port 0 lets start pick the port as
            // its own rules say.
            BackendServer.stop();
            BackendServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        launch(new Intent(app(), cls));
        // Read right after launch() pushes and before settle(), so this is the launched activity
        // and not one it starts at once.
        started = top();
        settle();
        return cls.cast(started);
    }

    /**
     * Each start is a new app process: Robolectric keeps static fields from one test to the next, so
     * the SDK's singletons made with a context (an earlier test's database, window manager, session)
     * are dropped, and the "a user is logged in" flag is cleared.
     */
    private static void newProcess() {
        // Each named class must declare a static field called instance; a class or field that
        // cannot be found throws, and the start fails with IllegalStateException.
        String[] singletons = {"login.request.AccountDbHelper", "login.DragonControllerView", "login.FloatControlView",
                "common.util.HttpSender", "login.request.LoginApiClient", "login.request.CommonRequestBuilder",
                "login.request.LoginRequestBuilder", "login.request.LoginRequestManager", "login.request.LoginController",
                "CmgeHwSdkManager"};
        try {
            for (String name : singletons) {
                // getDeclaredField with setAccessible reaches a private instance field, while the
                // fields further down use getField and so must be public.
                java.lang.reflect.Field f = Class.forName("com.peldevik.overseas.sdk." + name).getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            // The remaining statics go back to the values a new process would have: null context,
            // false flags and empty URLs.
            Class.forName("com.peldevik.overseas.sdk.login.request.LoginApiClient").getField("appContext").set(null, null);
            Class.forName("com.peldevik.overseas.sdk.common.config.AppSignature").getField("debugEnabled").set(null, false);
            Class.forName("com.peldevik.overseas.sdk.common.config.AppSignature").getField("customerServiceUrl").set(null, "");
            Class.forName("com.peldevik.overseas.sdk.common.config.AppSignature").getField("shareUrl").set(null, "");
            Class.forName("com.peldevik.overseas.sdk.login.LoginActivity").getField("isDirectLogin").set(null, false);
            Class.forName("com.peldevik.overseas.sdk.common.config.AppSignature").getField("sandboxMode").set(null, false);
            // The controller's menu flag and the 2 s operation throttle (DeviceStore) start afresh too.
            Class.forName("com.peldevik.overseas.sdk.login.ControllerMenu").getField("menuShowing").set(null, false);
            // Zero puts the last call far more than 2 s in the past, so the first throttled
            // operation of a start goes ahead.
            java.lang.reflect.Field throttle = Class.forName("com.peldevik.overseas.sdk.common.util.DeviceStore").getDeclaredField("lastCallTime");
            throttle.setAccessible(true);
            throttle.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The stores answer unpaid until a test's own call sets a paid answer.
        com.android.billingclient.api.BillingClient.paidPurchaseToken = null;
        com.twm.pt.gamecashflow.TWMGameCash.paidTransNo = null;
    }

    /** The device has a web browser: http and https VIEW Intents resolve (they land in {@link #outside}). */
    private void browser() {
        installApp("com.android.browser", "com.android.browser.Browser", Intent.ACTION_VIEW, "http", "https");
    }

    /** A mail app for mailto: (the start command's device has one; a test's device has one only when it calls this). */
    public void mailApp() {
        installApp("com.android.email", "com.android.email.Compose", Intent.ACTION_SENDTO, "mailto");
    }

    /** An app on the device whose activity takes the action for these data schemes. */
    private void installApp(String pkg, String cls, String action, String... schemes) {
        android.content.ComponentName app = new android.content.ComponentName(pkg, cls);
        // If the activity is already known it is not added again, which matters because start()
        // runs browser() on every start.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(app);
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        // Activity Intents started without a category get CATEGORY_DEFAULT, and a filter matches
        // them only when it declares that category too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Set by HostRunner when the app calls System.exit (the process would end there). */
    static final String EXIT_PROPERTY = "host.exit";

    /** The status the app passed to System.exit since the start, or null (needs HostRunner). */
    public Integer exitStatus() {
        // Integer.valueOf parses the decimal text the interceptor wrote, e.g. "1" gives 1; only
        // the latest exit is seen, since each one overwrites the property.
        String s = System.getProperty(EXIT_PROPERTY);
        return s == null ? null : Integer.valueOf(s);
    }

    /** Sign-in actions of the provider stand-ins (stubs/com/{facebook,google,vk,twitter,linecorp}). */
    static final String[] PROVIDER_ACTIONS = {"com.facebook.login.LOGIN", "com.google.android.gms.auth.GOOGLE_SIGN_IN",
            "com.vk.sdk.LOGIN", "com.twitter.sdk.android.core.identity.LOGIN", "com.linecorp.linesdk.auth.LOGIN"};

    /**
     * The device has the five provider apps: their sign-in Intents resolve, and the backend stand-in
     * offers each provider (GameLoginResp k, ae, l, ar, au) unless its setting was given, e.g. empty.
     */
    private void signInProviders() {
        for (String action : PROVIDER_ACTIONS) {
            android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            // The package is the action without its last segment, e.g. "com.vk.sdk.LOGIN" gives
            // "com.vk.sdk"; an Intent with exactly this action then resolves to this entry.
            info.activityInfo.packageName = action.substring(0, action.lastIndexOf('.'));
            info.activityInfo.name = action;
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
        }
        // A fresh install: no provider token kept from an earlier test.
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.vk.sdk.VKSdk.logout();
        // Pairs of setting key and default value, ar.b being the second value of the ar block; the
        // properties are never cleared here, so a value set once, empty included, stays for later
        // starts in the same JVM.
        String[][] ids = {{"k", "fb-app-id"}, {"ae", "google-client-id"}, {"l", "vk-app-id"}, {"ar", "twitter-key"},
                {"ar.b", "twitter-secret"}, {"au", "line-channel-id"}};
        for (String[] id : ids) {
            if (System.getProperty("sdk.server." + id[0]) == null) {
                System.setProperty("sdk.server." + id[0], id[1]);
            }
        }
    }

    /**
     * The provider's answer: the last Intent started for result goes back to the top activity's
     * onActivityResult with its request code, resultCode and an Intent with the extras "user_id" and
     * "token" (nulls left out); a cancel without extras comes with no Intent, as the platform sends it.
     */
    public void result(int resultCode, String userId, String token) {
        // Taking the request consumes it, so each result() answers one startActivityForResult and
        // a second result() needs a second request.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
        if (asked == null) {
            throw new IllegalStateException("no activity was started for result");
        }
        Intent data = new Intent();
        if (userId != null) {
            data.putExtra("user_id", userId);
        }
        if (token != null) {
            data.putExtra("token", token);
        }
        // For example result(RESULT_CANCELED, null, null) delivers null data, while
        // result(RESULT_CANCELED, "u1", null) delivers an Intent with user_id only.
        boolean none = userId == null && token == null && resultCode == Activity.RESULT_CANCELED;
        // receiveResult matches asked.intent to the request code it was started with and calls
        // onActivityResult on the top activity.
        shadowOf(top()).receiveResult(asked.intent, resultCode, none ? null : data);
        settle();
    }

    /**
     * Null only before the first launch; the other helpers call it after start() and do not check
     * for null.
     */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent) {
        try {
            // Only Intents that name a component get here, and the class is loaded by that name,
            // so a class that is not on the class path ends in IllegalStateException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                // The covered activity is only paused, not stopped, and its decor is hidden from
                // windows() until settle() resumes it.
                stack.get(stack.size() - 1).pause();
                pastDecors.add(top().getWindow().getDecorView());
            }
            // setup() takes the activity through create, start, postCreate, resume and visible, so
            // it is shown and on top before settling goes on.
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and waits for the SDK's worker threads until nothing is left to do. */
    public void settle() {
        // Rounds repeat until three rounds in a row see no change and no busy worker, or until 20
        // s pass; the time limit ends the loop without an error.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            // Runs the main looper's tasks that are due now, without moving the clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = false;
            Intent next;
            // Every Intent the app started since the last round: one naming a class becomes an
            // activity on the stack, one with no component (browser, mail or provider action) is
            // kept in outside.
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    launch(next);
                    moved = true;
                } else {
                    outside.add(next);
                }
            }
            // Only the top is checked, so an activity that finishes under one that stays open is
            // torn down only once it becomes the top.
            while (!stack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                // The decor is marked before the teardown, so it is left out of windows() even if
                // it is still listed.
                pastDecors.add(done.get().getWindow().getDecorView());
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    // The activity beneath becomes visible again, so its decor leaves pastDecors
                    // and find() can reach its views.
                    stack.get(stack.size() - 1).resume();
                    pastDecors.remove(top().getWindow().getDecorView());
                }
                moved = true;
            }
            // A page load just played counts as a change, since its callbacks may post more work.
            moved |= pagesLoaded();
            // For example, a round that launches an activity sets quiet to 0; three idle rounds
            // after it end the loop after about 30 ms.
            quiet = moved || workersBusy() ? 0 : quiet + 1;
            // Quiet rounds wait too: a worker just handed to a thread shows no app frame yet.
            sleep(10);
        }
    }

    /**
     * The last URL played for each WebView, so a load is played once per new URL; weak keys let
     * WebViews that are gone be collected.
     */
    private final java.util.Map<android.webkit.WebView, String> loadedPages = new java.util.WeakHashMap<>();

    /**
     * The device's web engine: each page a shown WebView was asked to load finishes loading (the
     * client's page-started, progress and page-finished callbacks; the page itself is not run).
     */
    private boolean pagesLoaded() {
        boolean any = false;
        for (View root : windows()) {
            any |= pagesLoaded(root);
        }
        return any;
    }

    private boolean pagesLoaded(View v) {
        if (v instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            // put stores the URL and returns the one it replaced, so an equal value means this
            // load was already played, e.g. loading the same URL twice in a row plays it once.
            if (url == null || url.equals(loadedPages.put(web, url))) {
                return false;
            }
            // The callbacks come in a real load's order (started, progress 100, finished), and
            // each client is optional.
            if (shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
            }
            if (shadowOf(web).getWebChromeClient() != null) {
                shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            }
            if (shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
            return true;
        }
        boolean any = false;
        // The instanceof test is part of the loop condition, so a view that is not a group simply
        // has no children to walk.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            any |= pagesLoaded(((ViewGroup) v).getChildAt(i));
        }
        return any;
    }

    /** Lets the given time pass on the app's clock (countdowns, delayed posts). */
    public void waitFor(long millis) {
        // idleFor moves the looper's clock forward by millis and runs what falls due on the way;
        // settle() then deals with what those tasks started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private static boolean workersBusy() {
        // AsyncTask's shared pool counts as busy while a task runs or waits in its queue.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return true;
        }
        // Any other thread whose stack is inside the SDK's packages at this moment counts as busy,
        // which also covers plain threads; the stacks are a single snapshot, so settle() asks
        // again every round.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // The thread running settle() is skipped, so its own stack never counts as a worker.
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith("com.peldevik") || frame.getClassName().startsWith("com.jalneto")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so a caller can still see it; settle() itself goes
            // on looping.
            Thread.currentThread().interrupt();
        }
    }

    /** The shown windows, topmost first: the top activity, its dialogs, popups and overlays. */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        // Inserting each root at index 0 reverses the inspector's order, which is how the newest
        // window ends up first.
        for (View root : WindowInspector.getGlobalWindowViews()) {
            if (root.isShown() && !pastDecors.contains(root)) {
                out.add(0, root);
            }
        }
        return out;
    }

    public View find(String idName) {
        // getIdentifier gives 0 for an unknown name, which skips the id search and leaves only the
        // search by text, drawable or class.
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        for (View root : windows()) {
            // Windows are searched topmost first, so a dialog's view wins over a view with the
            // same id underneath it.
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        // Views made in code have no id: the sign-in buttons go by their text (Facebook, Google), their
        // background's drawable (cmge_img_vk_s, cmge_img_line_s) or their class (TwitterLoginButton).
        for (View root : windows()) {
            View v = named(root, idName);
            if (v != null) {
                // Climbs to the nearest clickable ancestor, e.g. from a label to the layout that
                // takes the click; if none takes clicks, the window's root is returned.
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        throw new IllegalArgumentException("no view shown with id " + idName);
    }

    private View named(View v, String name) {
        return first(v, u -> {
            // The drawable test runs only for a background made from a resource, whose id is
            // positive; any other background gives no positive id and is not tested.
            int bg = u.getBackground() == null ? 0 : shadowOf(u.getBackground()).getCreatedFromResId();
            // The id test applies to all three alternatives, so a view that has an id never
            // matches here even when its text, drawable or class fits.
            return u.getId() == View.NO_ID && (u instanceof TextView && ((TextView) u).getText().toString().equals(name)
                    || bg > 0 && app().getResources().getResourceEntryName(bg).equals(name)
                    || u.getClass().getSimpleName().equals(name));
        });
    }

    /** The first shown view of the tree (pre-order) that matches. */
    private static View first(View v, java.util.function.Predicate<View> match) {
        // A view that is not shown ends the search of its whole subtree.
        if (!v.isShown()) {
            return null;
        }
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

    public void tap(String idName) {
        View v = find(idName);
        // A clickable view gets performClick without a touch; any other view gets a drag by (0,
        // 0): down, moves on the spot and up at its centre.
        if (v.isClickable()) {
            v.performClick();
            settle();
        } else {
            // A view that takes no clicks itself: the touch goes to its window (floating controller).
            drag(idName, 0, 0);
        }
    }

    /** A finger pressing the view's centre, moving by (dx, dy) and lifting, sent to the view's window. */
    public void drag(String idName, int dx, int dy) {
        View v = find(idName);
        View root = v.getRootView();
        int[] inWindow = new int[2];
        int[] onScreen = new int[2];
        v.getLocationInWindow(inWindow);
        v.getLocationOnScreen(onScreen);
        // When the root carries WindowManager params, its screen position is taken as the window's
        // x and y plus the view's offset, e.g. lp.x 100 and inWindow 20 give 120.
        if (root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) {
            android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) root.getLayoutParams();
            onScreen[0] = lp.x + inWindow[0];
            onScreen[1] = lp.y + inWindow[1];
        }
        float x = onScreen[0] + v.getWidth() / 2f, y = onScreen[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Six events 20 ms apart: DOWN at step 0, MOVE at steps 1 to 4 reaching the full offset,
        // and UP at step 5 at that offset; dx 80 gives x offsets 0, 20, 40, 60, 80, 80.
        for (int step = 0; step <= 5; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = step == 0 ? 0 : step / 4f > 1 ? 1 : step / 4f;
            // All events share downTime t, and their coordinates are first taken on the screen.
            MotionEvent e = MotionEvent.obtain(t, t + step * 20, action, x + dx * f, y + dy * f, 0);
            // Shifts the event into the window's coordinates, which the root dispatches in; e.g.
            // inWindow 20 and onScreen 120 subtract 100.
            e.offsetLocation(inWindow[0] - onScreen[0], inWindow[1] - onScreen[1]);
            root.dispatchTouchEvent(e);
            // recycle returns the event to the pool, so e is not touched after this.
            e.recycle();
        }
        settle();
    }

    /**
     * setText changes the text directly, so text watchers run but no key events or input method
     * are involved; a found view that is not a TextView throws ClassCastException.
     */
    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        settle();
    }

    /** The back key, each of its events to the window on top at that moment, as the device routes keys. */
    public void back() {
        // There is no settle() between DOWN and UP, so only what DOWN changes at once decides
        // where UP goes; with no window shown, get(0) throws.
        windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Invokes a public method of the started activity as Unity's Java bridge would. */
    public Object call(String method, String... args) throws Exception {
        // Every parameter is looked up as String, so a method with other parameter types or
        // another count is not found and NoSuchMethodException is thrown.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = started.getClass().getMethod(method, types);
        Object result = m.invoke(started, (Object[]) args);
        settle();
        return result;
    }

    public void shot(String file) throws Exception {
        View root = windows().get(0);
        // createBitmap rejects a zero width or height, which a view not yet laid out has, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Every text shown on the visible windows, in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        // Only text with at least one character is collected, and in pre-order, so a parent's text
        // comes before its children's.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public boolean shows(String text) {
        // A substring test, e.g. shows("Wrong") is true while "Wrong password" is shown.
        for (String t : texts()) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the app sent to Unity since the last call. */
    public List<String> unityMessages() {
        List<String> out = new ArrayList<>();
        // Each message's parts are joined with single spaces, e.g. {"obj", "method", "ok"} gives
        // "obj method ok".
        for (String[] m : UnityPlayer.getMessages()) {
            out.add(String.join(" ", m));
        }
        UnityPlayer.getMessages().clear();
        return out;
    }

    /** The player's finger on the shown text: a cell of a list or grid, else the view that takes the click. */
    public void press(String text) {
        for (View root : windows()) {
            View v = first(root, u -> u instanceof TextView && ((TextView) u).getText().toString().equals(text));
            if (v != null) {
                // The climb stops at a direct child of an AdapterView, so a list or grid cell is
                // pressed as an item rather than through a clickable ancestor.
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
                    v = (View) v.getParent();
                }
                // performItemClick hands the cell, its position and its item id to the list's
                // item-click listener, as a finger tap on the cell does.
                if (v.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no view shown with text " + text);
    }

    /**
     * Plays the page of the shown WebView that registered the JavaScript interface {@code name} (pages
     * neither load nor run scripts here): the page finishes loading, then its script calls {@code method}
     * (unless null) of that interface with the given Strings.
     */
    public void page(String name, String method, String... args) throws Exception {
        for (View root : windows()) {
            // The first WebView in pre-order that registered the interface, in the topmost window
            // that has one.
            android.webkit.WebView web = (android.webkit.WebView) first(root, u -> u instanceof android.webkit.WebView
                    && shadowOf((android.webkit.WebView) u).getJavascriptInterface(name) != null);
            if (web != null) {
                if (shadowOf(web).getWebViewClient() != null) {
                    // onPageFinished is played again even if settle() already played this URL, and
                    // it receives null when nothing was loaded.
                    shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
                }
                Object js = shadowOf(web).getJavascriptInterface(name);
                Class<?>[] types = new Class<?>[args.length];
                java.util.Arrays.fill(types, String.class);
                if (method != null) {
                    // The method is found with only String parameters, like call(), and runs on
                    // the calling thread.
                    js.getClass().getMethod(method, types).invoke(js, (Object[]) args);
                }
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no page shown with the interface " + name);
    }
}
