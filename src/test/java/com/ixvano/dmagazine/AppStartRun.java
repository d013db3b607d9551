package com.ixvano.dmagazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

/**
 * The start command (see README.md): runs the app in Robolectric from its start, as a device's
 * launcher would. Robolectric creates the Application that the manifest names; this runner only
 * does the host's part: it resolves the launcher intent through the package manager, launches
 * that activity, follows each activity that the app starts, lets the main looper run, prints every
 * screen reached (activity and its visible fragments) and saves a PNG of each screen into
 * target/screens/ (last.png is the last one). It creates no class of the app itself.
 *
 * Not named *Test: the normal test run skips it. Run: bash build/start.sh
 * Settings: -Dstart.seconds=N (how long one screen may run, default 30),
 * -Dstart.quiet=N (seconds without a change after which a screen counts as settled, default 6),
 * -Dstart.activities=N (how many activities to follow, default 12),
 * -Dstart.input=FILE (the user's input, default build/start-input.txt; see that file).
 * The device's part: external storage is mounted, a network is up (Robolectric reports none to
 * the app's network callbacks), activities get contexts with a display, a permission request
 * waits for the input's answer, and an activity that finishes returns to the one below it with
 * its result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRun {

    private static final long STEP_MS = 100;

    private final File mDir = new File("target/screens");
    private PrintWriter mLog;
    private int mShots;
    private File mLastShot;
    /** The input lines left: {screen, action}; see build/start-input.txt. */
    private final Deque<String[]> mInput = new ArrayDeque<>();
    /** A permission request that the input has not answered yet. */
    private ShadowActivity.PermissionsRequest mPermissionRequest;
    private Intent mPermissionIntent;

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("start.seconds", 30);
        long quiet = Long.getLong("start.quiet", 6);
        int maxActivities = Integer.getInteger("start.activities", 12);

        mDir.mkdirs();
        File[] old = mDir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        mLog = new PrintWriter(Files.newBufferedWriter(new File(mDir, "screens.txt").toPath()), true);

        Application app = RuntimeEnvironment.getApplication();
        say("application " + app.getClass().getName());
        deviceUp(app);
        readInput(new File(System.getProperty("start.input", "build/start-input.txt")));

        PackageManager pm = app.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("The manifest declares no MAIN/LAUNCHER activity");
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        RuntimeException failure = null;
        Activity activity = null;
        // The activities below the one on screen: {controller, intent it started for a result or null}
        Deque<Object[]> below = new ArrayDeque<>();
        ActivityController<? extends Activity> controller = null;
        try {
            for (int n = 0; n < maxActivities; ) {
                if (intent != null) {
                    Class<? extends Activity> type = activityClass(pm, intent);
                    if (type == null) {
                        say("no activity of this app for " + intent);
                        break;
                    }
                    if (activity != null && !activity.isFinishing() && type == activity.getClass() && isSingleTop(pm, intent)) {
                        // a single-top activity on top gets the intent, as the system does
                        say("new intent to " + type.getName() + ": " + intent);
                        controller.newIntent(intent);
                    } else {
                        say("start " + type.getName() + " with " + intent);
                        Intent forResult = takeForResult(activity, intent);
                        if (activity != null && !activity.isFinishing()) {
                            controller.pause();
                            below.push(new Object[]{controller, forResult});
                        }
                        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent);
                        if (forResult != null) {
                            shadowOf(started.get()).setCallingActivity(activity.getComponentName());
                        }
                        controller = started;
                        activity = controller.setup().get();
                        n++;
                    }
                }
                intent = settle(activity, seconds, quiet);
                if (intent == null && activity.isFinishing() && !below.isEmpty()) {
                    // back to the activity below, with the result of this one, as the system does
                    Object[] back = below.pop();
                    ShadowActivity finished = shadowOf(activity);
                    controller.pause().stop().destroy();
                    @SuppressWarnings("unchecked")
                    ActivityController<? extends Activity> previous = (ActivityController<? extends Activity>) back[0];
                    controller = previous;
                    activity = controller.get();
                    if (back[1] != null) {
                        shadowOf(activity).receiveResult((Intent) back[1], finished.getResultCode(), finished.getResultIntent());
                    }
                    controller.resume();
                    say("back to " + activity.getClass().getName() + " with result " + finished.getResultCode());
                } else if (intent == null) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            // The app failed on the main looper: show what the screen was then, and fail the run.
            failure = e;
            say("failed: " + e);
            if (activity != null) {
                try {
                    say("screen " + (mShots + 1) + ": " + describe(activity));
                    shoot(activity);
                } catch (RuntimeException again) {
                    say("  (no picture: " + again + ")");
                }
            }
        }
        if (mLastShot != null) {
            Files.copy(mLastShot.toPath(), new File(mDir, "last.png").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            say("last screen saved as " + new File(mDir, "last.png").getPath());
        }
        mLog.close();
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Lets the main looper run (the clock moves on with it) until the activity starts another one,
     * or nothing changes on screen for {@code quiet} seconds, or {@code seconds} have passed. Prints
     * and saves each new screen on the way. Returns the next activity's intent, if any.
     */
    private Intent settle(Activity activity, long seconds, long quiet) throws IOException {
        String shown = null;
        long start = System.nanoTime();
        long changed = start;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            String screen = describe(activity);
            if (!screen.equals(shown)) {
                shown = screen;
                changed = System.nanoTime();
                say("screen " + (mShots + 1) + ": " + screen);
                shoot(activity);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                // the device's permission dialog: it waits for the input's answer
                mPermissionRequest = shadowOf(activity).getLastRequestedPermission();
                mPermissionIntent = takeForResult(activity, next);
                next = null;
            } else if (next != null) {
                return next;
            }
            long now = System.nanoTime();
            String[] input = mInput.peek();
            if (input != null && screen.contains(input[0]) && now - changed > 1_000_000_000L) {
                mInput.poll();
                say("input: " + input[0] + " | " + input[1]);
                act(activity, input[1]);
                changed = now;
                continue;
            }
            if (now - changed > quiet * 1_000_000_000L || now - start > seconds * 1_000_000_000L) {
                if (activity.isFinishing()) {
                    say(activity.getClass().getName() + " finished");
                }
                return null;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    /** The launcher's part: which class of this package the intent names or resolves to. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(PackageManager pm, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The activity, its visible fragments (children nested in brackets) and open dialogs. */
    private String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getName());
        if (activity.isFinishing()) {
            sb.append(" (finishing)");
        }
        if (activity instanceof FragmentActivity) {
            appendFragments(sb, ((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        }
        View decor = activity.getWindow().getDecorView();
        for (View root : windowsOf(activity)) {
            if (root != decor) {
                sb.append(" + window ").append(windowTitle(root));
            }
        }
        if (mPermissionRequest != null) {
            sb.append(" + permission request ").append(Arrays.toString(mPermissionRequest.requestedPermissions));
        }
        return sb.toString();
    }

    private static void appendFragments(StringBuilder sb, List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f != null && f.isVisible()) {
                sb.append(" > ").append(f.getClass().getName());
                List<Fragment> children = f.getChildFragmentManager().getFragments();
                if (!children.isEmpty()) {
                    StringBuilder inner = new StringBuilder();
                    appendFragments(inner, children);
                    if (inner.length() > 0) {
                        sb.append(" [").append(inner.substring(3)).append("]");
                    }
                }
            }
        }
    }

    private static String windowTitle(View root) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
                return dialog.getClass().getName();
            }
        }
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp instanceof WindowManager.LayoutParams && ((WindowManager.LayoutParams) lp).getTitle() != null) {
            return ((WindowManager.LayoutParams) lp).getTitle().toString();
        }
        return root.getClass().getName();
    }

    /**
     * The activity's window and the shown windows above it that belong to it (dialogs, popups),
     * bottom first, ordered by window type as the window manager stacks them.
     */
    private static List<View> windowsOf(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Object token = activity.getWindow().getAttributes().token;
        List<View> views = new ArrayList<>();
        views.add(decor);
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name);
            if (view == null || view == decor || !view.isShown() || view.getWidth() <= 0) {
                continue;
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            boolean ours = lp instanceof WindowManager.LayoutParams && token != null
                    && token == ((WindowManager.LayoutParams) lp).token;
            if (ours || activityOf(view) == activity) {
                views.add(view);
            }
        }
        views.sort(Comparator.comparingInt(v -> v.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) v.getLayoutParams()).type : 0));
        return views;
    }

    private static Activity activityOf(View root) {
        Context context = root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0
                ? ((ViewGroup) root).getChildAt(0).getContext() : root.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The device's part that Robolectric leaves out: external storage mounted, a network up for
     * the network callbacks that the application registered, and activity contexts with a display.
     */
    private static void deviceUp(Application app) {
        System.setProperty("robolectric.createActivityContexts", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    /** Lines "screen | action" of the input file; # starts a comment. */
    private void readInput(File file) throws IOException {
        if (!file.isFile()) {
            say("no input (" + file + ")");
            return;
        }
        for (String line : Files.readAllLines(file.toPath())) {
            line = line.trim();
            int bar = line.indexOf('|');
            if (!line.isEmpty() && !line.startsWith("#") && bar > 0) {
                mInput.add(new String[]{line.substring(0, bar).trim(), line.substring(bar + 1).trim()});
            }
        }
        say("input: " + mInput.size() + " lines from " + file);
    }

    private static boolean isSingleTop(PackageManager pm, Intent intent) {
        try {
            int mode = pm.getActivityInfo(intent.getComponent(), 0).launchMode;
            return mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    /**
     * The device's permission dialog answers: its result comes back to the activity as the
     * framework hands it on, which also ends the activity's open request (a new request made while
     * one is open gets an empty answer at once).
     */
    public static void answerPermissions(Activity activity, Intent asked, String[] permissions, boolean grant) {
        int[] results = new int[permissions.length];
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The intent started for a result, if this one was, taken off the activity's list. */
    private static Intent takeForResult(Activity activity, Intent intent) {
        ShadowActivity.IntentForResult r = activity == null ? null : shadowOf(activity).peekNextStartedActivityForResult();
        if (r != null && r.intent.filterEquals(intent)) {
            shadowOf(activity).getNextStartedActivityForResult();
            return r.intent;
        }
        return null;
    }

    /**
     * Does one input action as the user or the device would: "tap ID" clicks the view with that id
     * name (android:NAME for the platform's, e.g. android:button1 of a dialog), "grant" and "deny"
     * answer the waiting permission request, "js NAME.METHOD ARG..." calls the JavaScript interface
     * that the app gave its WebView (what the page's script does: Robolectric's WebView runs no page).
     */
    private void act(Activity activity, String action) {
        String[] words = action.split("\\s+");
        switch (words[0]) {
            case "tap": {
                String name = words[1];
                int id = name.startsWith("android:")
                        ? activity.getResources().getIdentifier(name.substring(8), "id", "android")
                        : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                for (View root : windowsOf(activity)) {
                    View view = id == 0 ? null : root.findViewById(id);
                    if (view != null && view.isShown()) {
                        view.performClick();
                        return;
                    }
                }
                say("  (no view " + name + " on screen)");
                return;
            }
            case "grant":
            case "deny": {
                ShadowActivity.PermissionsRequest request = mPermissionRequest;
                mPermissionRequest = null;
                if (request == null) {
                    say("  (no permission request)");
                    return;
                }
                answerPermissions(activity, mPermissionIntent, request.requestedPermissions, words[0].equals("grant"));
                return;
            }
            case "js": {
                String[] target = words[1].split("\\.");
                Object[] args = Arrays.copyOfRange(words, 2, words.length);
                for (View root : windowsOf(activity)) {
                    WebView web = findWebView(root);
                    Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface(target[0]);
                    if (bridge != null) {
                        for (Method m : bridge.getClass().getMethods()) {
                            if (m.getName().equals(target[1]) && m.getParameterCount() == args.length) {
                                // on a thread of its own, as the WebView's JavaScript bridge calls it
                                new Thread(() -> {
                                    try {
                                        m.invoke(bridge, args);
                                    } catch (ReflectiveOperationException e) {
                                        say("  (" + action + " failed: " + e.getCause() + ")");
                                    }
                                }, "JavaBridge").start();
                                return;
                            }
                        }
                    }
                }
                say("  (no JavaScript interface for " + words[1] + ")");
                return;
            }
            default:
                say("  (unknown input action " + action + ")");
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window and every window above it (dialogs) into one PNG. */
    private void shoot(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width <= 0 || height <= 0) {
            say("  (no picture: the window has no size yet)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windowsOf(activity)) {
            WindowManager.LayoutParams lp = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? (WindowManager.LayoutParams) root.getLayoutParams() : null;
            if (root != decor && lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            int x = 0;
            int y = 0;
            if (root != decor && lp != null) {
                int gravity = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
                x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL
                        ? (width - root.getWidth()) / 2 + lp.x : lp.x;
                y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL
                        ? (height - root.getHeight()) / 2 + lp.y
                        : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                        ? height - root.getHeight() - lp.y : lp.y;
            }
            int save = canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        mShots++;
        File file = new File(mDir, String.format("%02d-%s.png", mShots, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mLastShot = file;
        say("  saved " + file.getPath());
    }

    private void say(String line) {
        System.out.println("[start] " + line);
        mLog.println(line);
    }
}
