// The start driver: the host's part of running the app here, not part of the app. It starts the
// stand-in school server on 127.0.0.1, points the app at it, launches the launcher activity
// (SplashScreen) under Robolectric, follows the activities and runs the services the app starts, prints
// the screen in front after each command and reads commands from standard input (see README, "Start").
// It supplies what a device, its user and the system supply: storage, files, a camera, a position, the network,
// push messages, other programs' broadcasts and notifications.
package driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;
import com.norvetia.android.maplepre.Notification.MyFirebaseMessagingService;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.activities.SplashScreen;
import com.norvetia.android.maplepre.receiver.OnBootBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
// the device: a phone-sized screen
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    // The app's notifications in the order they were posted, noted after each command: Robolectric's list keeps no order
    private final List<Notification> posted = new ArrayList<>();
    private Application app;
    private int toastsSeen;

    public static void main(String[] args) {
        // a pick selects once, as a touch does: the spinner's layout tells its listener, Robolectric's shadow does not again
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Result result = new JUnitCore().run(AppDriver.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AndroidHost.install();
        app = RuntimeEnvironment.getApplication();
        SchoolServer server = SchoolServer.start(0);
        System.setProperty("maplepre.server", server.baseUrl());
        System.setProperty("maplepre.store", server.baseUrl() + "store/apps/details?id=com.norvetia.android.maplepre&hl=en");
        // the user allows every permission the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        // the device's storage: the public folders lie under the external storage root, as on a device
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        for (String folder : new String[]{Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOCUMENTS}) {
            Environment.getExternalStoragePublicDirectory(folder).mkdirs();
        }
        launch("");
        System.out.println("School server at " + server.baseUrl() + ". Commands: tap <id|text> [n], type <id> <text>, "
                + "pick <id> <position|text>, menu <item id>, drawer, back, launch [view], push <view> <title> <body>, "
                + "broadcast <view> <title> <body>, notification, network off|on, give <file>, put <file>, scan <code>, "
                + "location <lat> <lon>, wait <seconds>, shot <file.png>, quit");
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty()) {
                continue;
            }
            try {
                if (w[0].equals("quit")) {
                    break;
                } else if (w[0].equals("tap")) {
                    tap(line.trim().substring(4).trim(), w);
                } else if (w[0].equals("type")) {
                    ((EditText) find(w[1], 1)).setText(w.length > 2 ? w[2] : "");
                } else if (w[0].equals("pick")) {
                    View v = find(w[1], 1);
                    while (!(v instanceof NumberPicker || v instanceof AdapterView) && v.getParent() instanceof View) {
                        v = (View) v.getParent();
                    }
                    if (v instanceof NumberPicker) {
                        NumberPicker picker = (NumberPicker) v;
                        int shown = picker.getDisplayedValues() == null ? -1 : Arrays.asList(picker.getDisplayedValues()).indexOf(w[2]);
                        picker.setValue(shown < 0 ? Integer.parseInt(w[2]) : picker.getMinValue() + shown);
                    } else {
                        pick((AdapterView<?>) v, w[2]);
                    }
                } else if (w[0].equals("drawer")) {
                    ((DrawerLayout) all(top().getWindow().getDecorView(), v -> v instanceof DrawerLayout).get(0)).openDrawer(GravityCompat.START, false);
                } else if (w[0].equals("launch")) {
                    launch(line.trim().substring(6).trim());
                } else if (w[0].equals("push") || w[0].equals("broadcast")) {
                    push(w[0], line.trim().substring(w[0].length()));
                } else if (w[0].equals("notification")) {
                    Notification n = newestNotification();
                    if (n.contentIntent == null) {
                        System.out.println("(" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ": the notification opens nothing)");
                    } else {
                        n.contentIntent.send();
                    }
                    // the status bar takes away a notification that cancels itself when tapped
                    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                    for (StatusBarNotification shown : manager.getActiveNotifications()) {
                        if (shown.getNotification() == n && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                            manager.cancel(shown.getTag(), shown.getId());
                        }
                    }
                } else if (w[0].equals("give")) {
                    give(new File(line.trim().substring(4).trim()));
                } else if (w[0].equals("put")) {
                    System.out.println("put " + copy(new File(line.trim().substring(3).trim()), Environment.DIRECTORY_DOWNLOADS));
                } else if (w[0].equals("scan")) {
                    System.setProperty("camera.code", line.trim().substring(4).trim());
                    for (View v : all(top().getWindow().getDecorView(), v -> v instanceof SurfaceView)) {
                        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                            callback.surfaceCreated(((SurfaceView) v).getHolder());
                            callback.surfaceChanged(((SurfaceView) v).getHolder(), 0, v.getWidth(), v.getHeight());
                        }
                    }
                } else if (w[0].equals("location")) {
                    LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                    Location here = new Location(LocationManager.GPS_PROVIDER);
                    here.setLatitude(Double.parseDouble(w[1]));
                    here.setLongitude(Double.parseDouble(w[2]));
                    here.setTime(System.currentTimeMillis());
                    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                    shadowOf(locations).simulateLocation(here);
                } else if (w[0].equals("network")) {
                    // the device loses or regains its network (mobile data, as at the start), and the system tells the receivers with a sticky broadcast, which a receiver registered later gets at once
                    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                    shadowOf(connectivity).setActiveNetworkInfo(w[1].equals("on") ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_MOBILE, 0, true, true) : null);
                    app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !w[1].equals("on")));
                } else if (w[0].equals("menu")) {
                    top().onOptionsItemSelected(new RoboMenuItem(top().getResources().getIdentifier(w[1], "id", top().getPackageName())));
                } else if (w[0].equals("back")) {
                    Dialog dialog = dialog();
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        top().onBackPressed();
                    }
                } else if (w[0].equals("wait")) {
                    settle(Double.parseDouble(w[1]));
                } else if (w[0].equals("shot")) {
                    shot(w[1]);
                } else {
                    System.out.println("unknown command: " + w[0]);
                }
            } catch (Throwable e) {
                report(e);
            }
            show();
        }
        server.stop();
    }

    // The app's exception, with its first frames in the app, as a crash report shows it
    private static void report(Throwable e) {
        for (Throwable c = e; c != null; c = c.getCause()) {
            System.out.println((c == e ? "! " : "  caused by: ") + c);
            int frames = 0;
            for (StackTraceElement frame : c.getStackTrace()) {
                if (frame.getClassName().startsWith("com.norvetia.") && frames++ < 4) {
                    System.out.println("      at " + frame);
                }
            }
        }
    }

    private void show() {
        try {
            settle(0);
        } catch (Throwable e) {
            report(e);
        }
        newestNotification();
        print();
    }

    // The launcher starts SplashScreen anew (the app's stored data kept), with a notification's "view" extra when given
    private void launch(String view) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        if (!view.isEmpty()) {
            launch.putExtra("view", view);
        }
        end(stack);
        stack.add(Robolectric.buildActivity(SplashScreen.class, launch).setup());
    }

    // A push message with data view, title, body (quoted when they hold spaces) and the logged-in user's id, or another
    // program's broadcast with these extras to the app's OnBootBroadcastReceiver (declared without a filter, so named)
    private void push(String how, String args) {
        List<String> a = new ArrayList<>();
        for (Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(args); m.find(); ) {
            a.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        Map<String, String> data = new HashMap<>();
        data.put("view", a.get(0));
        data.put("title", a.get(1));
        data.put("body", a.get(2));
        if (how.equals("broadcast")) {
            Intent intent = new Intent().setClass(app, OnBootBroadcastReceiver.class);
            data.forEach(intent::putExtra);
            app.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            data.put("userId", AppPreferenceHandler.getUserId(app));
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().deliver(new RemoteMessage("school", data));
        }
        Notification n = newestNotification();
        System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> " + describe(shadowOf(n.contentIntent).getSavedIntent()));
    }

    // The notification posted last that the status bar still shows, after noting those posted since the last look
    private Notification newestNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        posted.retainAll(all);
        all.stream().filter(n -> !posted.contains(n)).forEach(posted::add);
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    // Answers the newest activity of another app started for a result: a camera writes the picture to its EXTRA_OUTPUT
    // (or hands a thumbnail back), a picker hands back the Uri of a copy in the device's Documents folder.
    private void give(File file) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
        while (asked != null && asked.intent.getComponent() != null) {
            asked = shadowOf(top()).getNextStartedActivityForResult();
        }
        if (asked == null) {
            throw new IllegalStateException("no picker or camera waits for a result");
        }
        Intent ask = asked.intent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) asked.intent.getParcelableExtra(Intent.EXTRA_INTENT) : asked.intent;
        Intent result = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(ask.getAction()) && ask.hasExtra(MediaStore.EXTRA_OUTPUT)) {
            try (OutputStream out = app.getContentResolver().openOutputStream((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Files.copy(file.toPath(), out);
            }
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(ask.getAction())) {
            result.putExtra("data", BitmapFactory.decodeFile(file.getPath()));
        } else {
            result.setData(FileProvider.getUriForFile(app, app.getPackageName(), copy(file, Environment.DIRECTORY_DOCUMENTS)));
        }
        System.out.println("gave " + file + " to " + describe(asked.intent));
        // the other app's screen covered the app's, which stopped; it comes back and gets the result before it resumes
        ActivityController<? extends Activity> front = stack.get(stack.size() - 1);
        front.pause().stop().restart().start();
        shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, result);
        front.resume().postResume();
    }

    private static File copy(File file, String folder) throws Exception {
        File copy = new File(Environment.getExternalStoragePublicDirectory(folder), file.getName());
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    // An intent in full (Intent.toString masks its data)
    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder("Intent { act=" + intent.getAction());
        s.append(intent.getDataString() == null ? "" : " data=" + intent.getDataString());
        s.append(intent.getType() == null ? "" : " type=" + intent.getType());
        s.append(intent.getComponent() == null ? "" : " cmp=" + intent.getComponent().getClassName());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                s.append(" ").append(key).append("=").append(value instanceof Intent ? describe((Intent) value) : value);
            }
        }
        return s.append(" }").toString();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    // Where the system has moved the activity: CREATED ... RESUMED, PAUSED, STOPPED, DESTROYED
    private static String state(ActivityController<?> activity) {
        return ReflectionHelpers.getField(activity, "currentState").toString();
    }

    // The system ends these activities: each pauses, stops and is destroyed, from the state it is in
    private static void end(List<ActivityController<? extends Activity>> activities) {
        for (ActivityController<?> activity : activities) {
            activity.close();
        }
        activities.clear();
    }

    // Runs the main looper for about a second of real time (letting server answers in), advancing
    // the app's clock by the given seconds first, and follows started and finished activities.
    private void settle(double seconds) throws Exception {
        if (seconds > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        }
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            frame().recycle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        // Robolectric keeps one list of started activities for the whole app and hands out the newest first
        List<Intent> started = new ArrayList<>();
        for (Intent intent = shadowOf(top()).getNextStartedActivity(); intent != null; intent = shadowOf(top()).getNextStartedActivity()) {
            started.add(0, intent);
        }
        for (Intent intent : started) {
            start(intent);
        }
        // the system runs the services the app starts: created once, then each start reaches onStartCommand
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, services.size());
        }
        // finished screens pause, the one they uncover restarts and resumes, then they stop and are destroyed
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            if (stack.get(i).get().isFinishing()) {
                finished.add(stack.remove(i));
            }
        }
        for (ActivityController<?> activity : finished) {
            if (state(activity).equals("RESUMED")) {
                activity.pause();
            }
        }
        ActivityController<? extends Activity> front = stack.get(stack.size() - 1);
        if (state(front).equals("STOPPED")) {
            front.restart().start();
        }
        if (!state(front).equals("RESUMED")) {
            front.resume().postResume();
        }
        end(finished);
        if (top().isFinishing()) {
            System.out.println("(the app closed its last screen)");
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            System.out.println("started outside the app: " + describe(intent));
            return;
        }
        // the screen in front pauses, the new one comes up, then the covered one stops
        ActivityController<? extends Activity> covered = stack.get(stack.size() - 1);
        if (state(covered).equals("RESUMED")) {
            covered.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        int flags = intent.getFlags();
        if ((flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            end(stack);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // the screens above the target close, and the target with them, when it is in the stack
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    end(stack.subList(i, stack.size()));
                    break;
                }
            }
        }
        if (state(covered).equals("PAUSED")) {
            covered.stop();
        }
        stack.add(next);
    }

    // The newest dialog shown over the screen in front; a covered screen's dialog stays behind with it
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            Activity owner = c instanceof Activity ? (Activity) c : d.getOwnerActivity();
            if (d.isShowing() && (owner == null || owner == top())) {
                return d;
            }
        }
        return null;
    }

    private View root() {
        return window().getDecorView();
    }

    private Window window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow() : top().getWindow();
    }

    // The id's name, as the screen print shows it (the platform's ids too)
    private static String name(View v) {
        try {
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (Exception e) {
            return "#" + v.getId();
        }
    }

    // The n-th view with that id, or else with that text; views shown on the screen come first
    private View find(String key, int n) {
        View root = root();
        List<View> found = all(root, v -> key.equals(name(v)));
        if (found.isEmpty()) {
            found = all(root, text(key));
        }
        List<View> shown = new ArrayList<>();
        for (View v : found) {
            if (v.getGlobalVisibleRect(new Rect())) {
                shown.add(v);
            }
        }
        if (shown.size() >= n) {
            return shown.get(n - 1);
        }
        if (found.size() >= n) {
            return found.get(n - 1);
        }
        View v = n == 1 ? inLists(root, key) : null;
        if (v == null) {
            throw new IllegalArgumentException("no view " + key);
        }
        return v;
    }

    // A tap on a popup menu's item, or on a view: a view that takes no clicks passes the touch to its
    // nearest ancestor that does, or to the list or grid whose item it is
    private void tap(String key, String[] w) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; popup != null && shadowOf(popup).isShowing() && i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (key.equals(item.getTitle().toString())) {
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        View v = w.length > 2 && w[2].matches("\\d+") && !all(root(), u -> w[1].equals(name(u))).isEmpty() ? find(w[1], Integer.parseInt(w[2])) : find(key, 1);
        View c = v;
        while (!c.isClickable() && c.getParent() instanceof View) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                list.performItemClick(c, list.getPositionForView(c), list.getItemIdAtPosition(list.getPositionForView(c)));
                return;
            }
            c = (View) c.getParent();
        }
        (c.isClickable() ? c : v).performClick();
    }

    // The visible views under v that match, in screen order
    private static List<View> all(View v, Predicate<View> match) {
        List<View> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE && match.test(v)) {
            out.add(v);
        }
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), match));
            }
        }
        return out;
    }

    private static Predicate<View> text(String key) {
        return v -> v instanceof TextView && key.equals(((TextView) v).getText().toString());
    }

    // A list or grid item that is not on the screen yet: its view as the adapter makes it
    private View inLists(View v, String text) {
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<View> item = all(list.getAdapter().getView(i, null, list), text(text));
                if (!item.isEmpty()) {
                    return item.get(0);
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = inLists(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private void pick(AdapterView<?> list, String which) {
        int pos = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && which.equals(item.toString())) {
                pos = i;
            }
        }
        if (pos < 0) {
            pos = Integer.parseInt(which);
        }
        if (list instanceof Spinner) {
            list.setSelection(pos);
        } else {
            View row = list.getAdapter().getView(pos, null, list);
            list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        }
    }

    private void print() {
        System.out.println("== " + top().getClass().getSimpleName());
        dump(top().getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("== dialog");
            if (dialog instanceof AlertDialog) {
                for (int b : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialog).getButton(b);
                    if (button != null && button.isShown()) {
                        System.out.println("  button: " + button.getText());
                    }
                }
            }
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            System.out.println("== popup menu");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                System.out.println("  " + popup.getMenu().getItem(i).getTitle());
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            System.out.println("== toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text"));
        }
        toastsSeen = toasts.size();
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = name(v);
        String text = "";
        if (v instanceof EditText) {
            text = "[" + ((EditText) v).getText() + "]" + (((EditText) v).getHint() == null ? "" : " hint: " + ((EditText) v).getHint());
        } else if (v instanceof TextView) {
            text = ((TextView) v).getText().toString();
        } else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
            text = "selected: " + ((Spinner) v).getSelectedItem();
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            text = ((AdapterView<?>) v).getAdapter().getCount() + " items";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + (id.isEmpty() ? "-" : id) + " " + v.getClass().getSimpleName()
                    + (text.isEmpty() ? "" : ": " + text.replace('\n', ' ')));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    // The screen in front drawn as a device's display draws it, each view on its own hardware canvas (Robolectric's
    // PixelCopy); a device draws continually, so the settling after each command draws a frame at each step
    private Bitmap frame() {
        Window window = window();
        View v = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        PixelCopy.request(window, bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        return bitmap;
    }

    private void shot(String file) throws Exception {
        Bitmap bitmap = frame();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + w + "x" + h + ")");
    }
}
