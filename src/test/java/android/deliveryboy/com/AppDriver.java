package android.deliveryboy.com;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app under Robolectric as the system would: starts each activity the app asks for,
 * closes those it finishes, runs the main looper and feeds the location provider. The tests and
 * AppStart (the README's start command) share it.
 */
public class AppDriver {

    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Activities not started: stopped under another, or finished in onCreate (the system never starts those). */
    private final Set<Activity> stopped = new HashSet<>();
    /** Intents for activities outside the app (camera, gallery, dialer...), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    private double latitude, longitude;
    private boolean inBackground;
    private long sinceFix;

    public AppDriver() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        setLocation(40.7411, -73.9897);
    }

    /** Starts the app as the launcher does. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts an activity from its intent, or hands the intent to the top one if it is singleTop;
     * an app in the background comes to the front.
     */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> top = stack.peek();
            if (inBackground && top != null) top.restart();
            if (inBackground) setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            inBackground = false;
            if (top != null && top.get().getClass() == type
                    && app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == ActivityInfo.LAUNCH_SINGLE_TOP) {
                top.newIntent(intent);
                top.resume();
                return top.get();
            }
            boolean topRunning = top != null && !stopped.contains(top.get());
            if (topRunning) top.pause();
            ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).create();
            if (started.get().isFinishing()) stopped.add(started.get());
            else started.start().postCreate(null).resume().visible();
            if (topRunning) stopped.add(top.stop().get());
            stack.push(started);
            return started.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The driver presses Home: the screen is paused and stopped, the process goes to the background. */
    public void pressHome() {
        stack.peek().pause().stop();
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        inBackground = true;
    }

    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Runs the app for ms of its own time, in steps of 100 ms, letting background work go on; the
     * GPS reports the position each second.
     */
    public void run(long ms) {
        for (long done = 0; done < ms; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if ((sinceFix += 100) >= 1000) setLocation(latitude, longitude);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) outside.add(next);
                else start(next);
            }
            closeFinished();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void closeFinished() {
        boolean topClosed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (!controller.get().isFinishing()) continue;
            topClosed |= controller == stack.peek();
            if (stopped.remove(controller.get())) controller.destroy();
            else controller.pause().stop().destroy();
            stack.remove(controller);
        }
        if (topClosed && !stack.isEmpty() && stopped.remove(stack.peek().get())) stack.peek().restart().resume();
    }

    /**
     * Runs the app until check gives a value other than null or false: a minute of the app's time
     * at most, and half a minute of real time at least, for slow machines.
     */
    public <T> T waitFor(String what, Supplier<T> check) {
        long start = System.currentTimeMillis();
        for (int i = 0; i < 600 || System.currentTimeMillis() - start < 30000; i++) {
            T value = check.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            run(100);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting for " + what + " on " + describe());
    }

    public <A extends Activity> A waitForActivity(Class<A> type) {
        return waitFor(type.getSimpleName(), () -> type.isInstance(current()) ? type.cast(current()) : null);
    }

    /** Places the device at a position, as the GPS would report it. */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        sinceFix = 0;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** The dialogs now showing, newest last. */
    public List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) showing.add(dialog);
        return showing;
    }

    /** Whether a loader (a progress dialog) is showing. */
    public boolean loading() {
        for (Dialog dialog : dialogs()) {
            if (dialog instanceof ProgressDialog || dialog.findViewById(R.id.progress_message) != null) return true;
        }
        return false;
    }

    /** Waits until no loader shows and a message containing this text does. */
    public void waitForMessage(String text) {
        waitFor("'" + text + "' without a loader", () -> !loading() && describe().contains(text));
    }

    /** Answers the newest outside intent with this action as the other app would. */
    public void answer(String action, int resultCode, Intent data) {
        for (int i = outside.size() - 1; i >= 0; i--) {
            if (action.equals(outside.get(i).getAction())) {
                shadowOf(current()).receiveResult(outside.remove(i), resultCode, data);
                run(100);
                return;
            }
        }
        throw new AssertionError("No " + action + " was asked for, on " + describe());
    }

    /**
     * Clicks the visible view showing this text, in the newest dialog first, then the screen; a
     * list's row is clicked through its list.
     */
    public void click(String text) {
        View view = waitFor("'" + text + "'", () -> find(text));
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                run(100);
                return;
            }
        }
        view.performClick();
        run(100);
    }

    public View find(String text) {
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = find(dialogs.get(i).getWindow().getDecorView(), text);
            if (found != null) return found;
        }
        return current() == null ? null : find(current().getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen as the driver sees it: the activity, its visible texts, then any dialog's. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append(activity == null ? "(no activity)" : activity.getClass().getSimpleName()).append(':');
        if (activity != null) texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : dialogs()) {
            out.append("\n  dialog:");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) out.append(" [").append(text).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
