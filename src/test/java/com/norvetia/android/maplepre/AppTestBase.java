package com.norvetia.android.maplepre;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norvetia.android.maplepre.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Starts the stand-in school server for each test and drives the app the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolServer server;
    protected Application app;

    @Before
    public void startServer() {
        driver.AndroidHost.install();
        server = SchoolServer.start(0);
        System.setProperty("maplepre.server", server.baseUrl());
        System.setProperty("maplepre.store", server.baseUrl() + "store/apps/details?id=com.norvetia.android.maplepre&hl=en");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    @After
    public void stopServer() throws InterruptedException {
        // answers still on their way reach the app in this test, not in the next one
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        server.stop();
    }

    /** Counts the requests the server answers on that route from now on; each is still handled as before. */
    protected AtomicInteger answered(String method, String path) {
        AtomicInteger count = new AtomicInteger();
        SchoolServer.Handler[] served = new SchoolServer.Handler[1];
        served[0] = server.route(method, path, r -> {
            SchoolServer.Reply reply = served[0].handle(r);
            count.incrementAndGet();
            return reply;
        });
        return count;
    }

    /** Holds the server's answers on that route until the returned latch is counted down; each is then handled as before. */
    protected CountDownLatch held(String method, String path) {
        CountDownLatch release = new CountDownLatch(1);
        SchoolServer.Handler[] served = new SchoolServer.Handler[1];
        served[0] = server.route(method, path, r -> {
            release.await(10, TimeUnit.SECONDS);
            return served[0].handle(r);
        });
        return release;
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds. */
    protected void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in on the login screen and returns the dashboard it opens, with its tiles loaded. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T login(String user, String password) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget what earlier screens started
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.editText_email, user);
        type(login.getWindow().getDecorView(), R.id.editText_password, password);
        tap(login.findViewById(R.id.button_signIn));
        waitUntil("the dashboard to start", () -> shadowOf(login).peekNextStartedActivity() != null);
        final Activity dashboard = next(login);
        final GridView grid = dashboard.findViewById(R.id.grid_view);
        if (grid != null) {
            waitUntil("the dashboard tiles", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        }
        return (T) dashboard;
    }

    /** The activity started last (Robolectric keeps one list for the app), created, started and resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        while (shadowOf(from).getNextStartedActivity() != null) {
            // Robolectric hands out the newest first; forget the older ones
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the dashboard tile with that title, once the server's list has shown it. */
    protected void tapTile(Activity dashboard, String title) {
        GridView grid = dashboard.findViewById(R.id.grid_view);
        View[] tile = new View[1];
        waitUntil("the tile " + title, () -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                if (title.equals(((TextView) cell.findViewById(R.id.textView)).getText().toString())) {
                    tile[0] = cell.findViewById(R.id.dashboard_list_id);
                    return true;
                }
            }
            return false;
        });
        tap(tile[0]);
    }

    /** Picks a drawer or options menu item. */
    protected void tapMenu(Activity activity, int menuItemId) {
        MenuItem item = new RoboMenuItem(menuItemId);
        activity.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the whole window out at the size of the device's screen, as the system would. */
    protected void layOut(View anyView) {
        View root = anyView.getRootView();
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /**
     * Touches a view as a finger would: it must be laid out with a size, and the touch goes to it or to its nearest
     * clickable ancestor.
     */
    protected void touch(View view) {
        layOut(view);
        assertTrue("not on screen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        assertTrue("nothing to touch under " + view, target.isClickable());
        tap(target);
    }

    /**
     * Robolectric gives the public folders another root than getExternalStorageDirectory, which the
     * app's FileProvider shares, and FileProvider keeps the roots of the first test of the run.
     */
    protected void forgetFileProviderRoots() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        try {
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown text view that reads s, as a user finds it. */
    protected static View viewWithText(View root, String s) {
        for (View v : views(root, TextView.class)) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(s)) {
                return v;
            }
        }
        throw new AssertionError("no view shows " + s);
    }

    protected static List<View> views(View root, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
