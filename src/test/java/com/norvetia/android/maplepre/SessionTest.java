/*
 * Checks login, the role dashboards, password change, logout and the splash screen against the
 * school server's records and the app's stored preferences. Expected values are derived from the
 * server's data through find. Lifecycle and connectivity are driven by hand: network swaps the
 * active network and sends a sticky connectivity broadcast, and the last test replays pause, stop,
 * restart, start and resume through Instrumentation. Login state stored by one login carries into
 * the next within a test, which the tests that reopen an admin's dashboard depend on.
 */
package com.norvetia.android.maplepre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.activities.ChangePassword;
import com.norvetia.android.maplepre.activities.DashboardActivityAdmin;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.DashboardActivityTeachers;
import com.norvetia.android.maplepre.activities.LoginActivity;
import com.norvetia.android.maplepre.activities.SocialMediaActivity;
import com.norvetia.android.maplepre.activities.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionTest extends AppTestBase {

    private List<String> tiles(Activity dashboard) {
        GridView grid = dashboard.findViewById(R.id.grid_view);
        List<String> titles = new ArrayList<>();
        // Each title is read from the view the adapter builds for that position. Empty titles are
        // skipped, so only titled tiles are compared.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String title = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView)).getText().toString();
            if (!title.isEmpty()) {
                titles.add(title);
            }
        }
        return titles;
    }

    private List<String> listedTitles(String login) {
        List<String> titles = new ArrayList<>();
        String role = server.find("users", "loginName", login).get("roleId").getAsString();
        // The user's dashboard array holds item ids, and each id is looked up in the titles object
        // of the dashboardItems record for the user's roleId. For example, ids ["2","5"] give the
        // titles stored under keys "2" and "5", in that order.
        for (com.google.gson.JsonElement id : server.find("users", "loginName", login).getAsJsonArray("dashboard")) {
            titles.add(server.find("dashboardItems", "roleId", role).getAsJsonObject("titles").get(id.getAsString()).getAsString());
        }
        return titles;
    }

    @Test
    public void eachRoleGetsItsDashboardFromTheServer() {
        Activity student = login("student1", "pass1");
        assertTrue(student instanceof DashboardActivityStudent);
        // The test polls because the tiles may still change after login returns. List.equals
        // compares position by position, so the order must match as well.
        waitUntil("the student's tiles", () -> listedTitles("student1").equals(tiles(student)));
        assertEquals("1", AppPreferenceHandler.getRoleId(app));

        tapMenu(student, R.id.action_logout);
        // next resumes the logout screen so that its work runs before the next login.
        next(student);
        Activity teacher = login("teacher1", "pass2");
        waitUntil("the teacher's tiles", () -> listedTitles("teacher1").equals(tiles(teacher)));

        tapMenu(teacher, R.id.action_logout);
        next(teacher);
        assertTrue(login("admin1", "pass3") instanceof DashboardActivityAdmin);
    }

    @Test
    public void teachersDashboardSocialMediaTileOpensSocialMedia() {
        login("teacher1", "pass2");
        // A second teacher dashboard is built directly while the teacher's login is stored. The
        // loop drains whatever it starts on create, so the next started activity is the one the
        // tap causes.
        DashboardActivityTeachers dashboard = Robolectric.buildActivity(DashboardActivityTeachers.class).setup().get();
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // forget the dashboard it opens on start
        }
        tap(dashboard.findViewById(R.id.menu_social_media));
        assertEquals(SocialMediaActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStoresNoLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.editText_email, "student1");
        type(login.getWindow().getDecorView(), R.id.editText_password, "wrong");
        tap(login.findViewById(R.id.button_signIn));
        // The wait is for a dialog that holds message_textview, not for whatever dialog happens to
        // be shown last.
        waitUntil("the message", () -> lastDialog() != null && lastDialog().findViewById(R.id.message_textview) != null);
        // The refusal shows the no_internet_popup text, and the stored flag stays the string
        // "false".
        assertEquals(app.getString(R.string.no_internet_popup),
                ((TextView) lastDialog().findViewById(R.id.message_textview)).getText().toString());
        assertEquals("false", AppPreferenceHandler.getIsLoggedIn(app));
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        Activity dashboard = login("student1", "pass1");
        tapMenu(dashboard, R.id.action_change_password);
        ChangePassword change = next(dashboard);
        type(change.getWindow().getDecorView(), R.id.old_password, "pass1");
        type(change.getWindow().getDecorView(), R.id.new_password_one, "newpass");
        type(change.getWindow().getDecorView(), R.id.new_password_two, "newpass");
        // All three password fields must mask their input.
        for (int field : new int[] {R.id.old_password, R.id.new_password_one, R.id.new_password_two}) {
            assertTrue(((TextView) change.findViewById(field)).getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        tap(change.findViewById(R.id.update));
        // Success shows up as the screen starting another activity, along with the toast checked
        // next.
        waitUntil("the login screen", () -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.password_changed_successfully), lastToast());
        // The server's record now holds the new password, and the final login shows that the app
        // accepts it.
        assertEquals("newpass", server.find("users", "loginName", "student1").get("password").getAsString());
        assertTrue(login("student1", "newpass") instanceof DashboardActivityStudent);
    }

    @Test
    public void refusedPasswordChangeOfAnAdminClosesTheWaitDialog() {
        Activity dashboard = login("admin1", "pass3");
        tapMenu(dashboard, R.id.action_change_password);
        ChangePassword change = next(dashboard);
        // the password was changed on another device meanwhile, so the server refuses the old one
        server.find("users", "loginName", "admin1").addProperty("password", "elsewhere");
        type(change.getWindow().getDecorView(), R.id.old_password, "pass3");
        type(change.getWindow().getDecorView(), R.id.new_password_one, "newpass");
        type(change.getWindow().getDecorView(), R.id.new_password_two, "newpass");
        // The route is wrapped only to count answers, so the reply itself is unchanged. One tap
        // gives a count of 1.
        AtomicInteger refused = answered("POST", "ChangePassword/changepassword");
        tap(change.findViewById(R.id.update));
        waitUntil("the refusal", () -> refused.get() == 1);
        // The latest dialog here is the one left after the update tap, and it must close once the
        // refusal arrives.
        waitUntil("the wait dialog to close", () -> !lastDialog().isShowing());
    }

    @Test
    public void logoutClearsTheLoginAndShowsTheLoginScreen() {
        Activity dashboard = login("student1", "pass1");
        tapMenu(dashboard, R.id.action_logout);
        Activity logout = next(dashboard);
        // The logout screen starts the login screen and finishes itself.
        assertTrue(next(logout) instanceof LoginActivity);
        assertTrue(logout.isFinishing());
        assertEquals("false", AppPreferenceHandler.getIsLoggedIn(app));
        // The token is cleared to an empty string, not removed.
        assertEquals("", AppPreferenceHandler.getAccessToken(app));
    }

    @Test
    public void logoutWithoutNetworkClosesItsWaitDialogAndItsScreen() {
        Activity dashboard = login("student1", "pass1");
        // The network is off before logout, so the logout screen toasts the internet error, closes
        // its dialog and finishes.
        network(false);
        tapMenu(dashboard, R.id.action_logout);
        Activity logout = next(dashboard);
        assertEquals(app.getString(R.string.internet_error), lastToast());
        assertFalse(lastDialog().isShowing());
        assertTrue(logout.isFinishing());
        network(true);
        Activity admin = login("admin1", "pass3");
        network(false);
        tapMenu(admin, R.id.action_logout);
        // An admin's offline logout still leads, through the logout screen, to the admin
        // dashboard.
        assertTrue(next(next(admin)) instanceof DashboardActivityAdmin);
    }

    @Test
    public void splashWithAStoredStudentLoginOpensTheDashboard() {
        login("student1", "pass1");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advancing the looper clock by three seconds lets the splash screen's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DashboardActivityStudent.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAndLogoutOfAnotherAccountOpenAStoredAdminsDashboard() {
        login("admin1", "pass3");
        Activity student = login("student1", "pass1");
        tapMenu(student, R.id.action_logout);
        // After an admin login followed by a student login, logging out the student lands on the
        // admin dashboard, and the splash screen then opens the same dashboard.
        assertTrue(next(next(student)) instanceof DashboardActivityAdmin);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DashboardActivityAdmin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device loses or regains its network, and the system tells the receivers (a sticky broadcast). */
    private void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // A null active network reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true) : null);
        // A sticky broadcast also reaches receivers that register later, such as one a resumed
        // screen sets up. The idle below then delivers it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardCoveredByATileAndBackShowsTheNetworkBannerAndReloadsOnReconnect() {
        Activity dashboard = login("student1", "pass1");
        // Counting starts here, so the loads made during login are not included.
        AtomicInteger loads = answered("GET", "MobileAppDashboard");
        // a tile's screen covers the dashboard, and back brings it up again, as the system moves it
        Instrumentation system = new Instrumentation();
        tapTile(dashboard, "Attendance");
        // Pause comes before the tile's screen is built and stop comes after it, which is the
        // order the system uses when one screen covers another.
        system.callActivityOnPause(dashboard);
        Activity attendance = next(dashboard);
        system.callActivityOnStop(dashboard);
        attendance.finish();
        system.callActivityOnRestart(dashboard);
        system.callActivityOnStart(dashboard);
        system.callActivityOnResume(dashboard);
        // Loads made while coming back are excluded, so the wait below needs a load caused by
        // reconnecting.
        int before = loads.get();

        network(false);
        TextView banner = dashboard.findViewById(R.id.internet_text);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.internet_layout).getVisibility());
        assertEquals("No Internet Connection", banner.getText().toString());
        network(true);
        waitUntil("the dashboard to load again", () -> loads.get() > before);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.internet_layout).getVisibility());
        assertEquals("Internet Connected !!!", banner.getText().toString());
        // Advancing two seconds runs the banner's delayed hide. If the banner were still visible,
        // the GONE check would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, dashboard.findViewById(R.id.internet_layout).getVisibility());
    }
}
