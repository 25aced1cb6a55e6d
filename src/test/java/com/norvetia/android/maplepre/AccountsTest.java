/*
 * Runs Robolectric tests over account switching, push and broadcast notifications, the drawer's
 * download and call actions, the admin profile, the new-user registration form, About us with its
 * public gallery, and the update prompt. Each test drives real activities through AppTestBase
 * helpers such as login, tap, next and lastToast, and checks what the test server recorded through
 * server.records. Several flows finish in background work, so tests poll with waitUntil rather
 * than asserting right after a tap. Saved accounts build up across logins within one test, and the
 * switching tests rely on this.
 */
package com.norvetia.android.maplepre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.norvetia.android.maplepre.Notification.MyFirebaseMessagingService;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.activities.AboutUs;
import com.norvetia.android.maplepre.activities.AssignmentActivity;
import com.norvetia.android.maplepre.activities.ChangePassword;
import com.norvetia.android.maplepre.activities.DashboardActivityAdmin;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.ForceUpdate;
import com.norvetia.android.maplepre.activities.FranchiseActivity;
import com.norvetia.android.maplepre.activities.GalleryActivity;
import com.norvetia.android.maplepre.activities.GalleryItemViewActivity;
import com.norvetia.android.maplepre.activities.LoginActivity;
import com.norvetia.android.maplepre.activities.MyProfileAdmin;
import com.norvetia.android.maplepre.activities.NewUserGalleryActivity;
import com.norvetia.android.maplepre.activities.SplashScreen;
import com.norvetia.android.maplepre.receiver.OnBootBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts, notifications, admin profile, new-user pages, update check. */
public class AccountsTest extends AppTestBase {

    /**
     * Sets the store-page address to a path on the test server before every test, so the update
     * test can change the published version through server.records("storeListings").
     */
    @Before
    public void pointStoreAtServer() {
        System.setProperty("maplepre.store", server.baseUrl() + "store/apps/details?id=com.norvetia.android.maplepre&hl=en");
    }

    /**
     * Clears the property after each test, because system properties are shared across the JVM and
     * would otherwise carry into other tests.
     */
    @After
    public void clearStore() {
        System.clearProperty("maplepre.store");
    }

    @Test
    public void switchesToAnotherSavedAccountFromTheDrawerHeader() {
        // Both logins are saved as accounts and student1 ends up active, so the drawer's list
        // shows only the other account, SUNIL RAO, followed by Add Account.
        login("teacher1", "pass2");
        Activity dashboard = login("student1", "pass1");
        NavigationView nav = dashboard.findViewById(R.id.navigationView);
        // The header button swaps the drawer menu from the role items to the saved-account list.
        tap(nav.getHeaderView(0).findViewById(R.id.button));
        assertEquals(Arrays.asList("SUNIL RAO", "Add Account"), titles(nav.getMenu()));

        pick(nav, "SUNIL RAO");
        assertEquals("Logged in as SUNIL RAO", lastToast());
        // Switching rewrites the stored user id at once; 21 is the test server's id for the picked
        // account.
        assertEquals("21", AppPreferenceHandler.getUserId(app));
        // next returns the activity the switch started, here a fresh dashboard whose header names
        // the new account.
        Activity switched = next(dashboard);
        assertTrue(switched instanceof DashboardActivityStudent);
        NavigationView switchedNav = switched.findViewById(R.id.navigationView);
        assertEquals("SUNIL RAO", ((TextView) switchedNav.getHeaderView(0).findViewById(R.id.textView_userName)).getText().toString());

        // Back on the first dashboard, the list closed again, the role menu opens its screens.
        tap(nav.getHeaderView(0).findViewById(R.id.button));
        pick(nav, "Assignment");
        assertEquals(AssignmentActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The dashboard class follows the picked account's role, so the admin account opens
     * DashboardActivityAdmin.
     */
    @Test
    public void switchToASavedAdminOpensTheAdminDashboard() {
        login("admin1", "pass3");
        Activity dashboard = login("student1", "pass1");
        NavigationView nav = dashboard.findViewById(R.id.navigationView);
        tap(nav.getHeaderView(0).findViewById(R.id.button));
        pick(nav, "ANITA SHAH");
        assertTrue(next(dashboard) instanceof DashboardActivityAdmin);
    }

    @Test
    public void accountLoggedOutOnAnotherScreenIsNoLongerSwitchedTo() {
        login("teacher1", "pass2");
        Activity dashboard = login("student1", "pass1");
        // Three accounts are saved and admin1 is active; the switch below makes SUNIL RAO active
        // before that account logs out.
        Activity admin = login("admin1", "pass3");
        NavigationView adminNav = admin.findViewById(R.id.navigationView);
        tap(adminNav.getHeaderView(0).findViewById(R.id.button));
        pick(adminNav, "SUNIL RAO");
        Activity teacher = next(admin);
        tapMenu(teacher, R.id.action_logout);
        next(teacher);
        // This value is taken after logout, so the last assertion shows that picking the stale
        // entry on the older dashboard leaves the active account unchanged.
        String current = AppPreferenceHandler.getUserId(app);

        // The first dashboard still lists the account that was just logged out.
        NavigationView nav = dashboard.findViewById(R.id.navigationView);
        tap(nav.getHeaderView(0).findViewById(R.id.button));
        pick(nav, "SUNIL RAO");
        assertEquals(current, AppPreferenceHandler.getUserId(app));
    }

    @Test
    public void adminDrawerOpensItsScreensAfterASwitch() {
        login("student1", "pass1");
        Activity dashboard = login("admin1", "pass3");
        NavigationView nav = dashboard.findViewById(R.id.navigationView);
        tap(nav.getHeaderView(0).findViewById(R.id.button));
        // With two saved accounts, the list holds student1's entry first, so its title is read
        // from the menu rather than written out.
        pick(nav, nav.getMenu().getItem(0).getTitle().toString());
        // getNextStartedActivity checks the started Intent without building the activity.
        assertEquals(DashboardActivityStudent.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // A second tap on the header button closes the list and brings back admin items such as
        // Change Password.
        tap(nav.getHeaderView(0).findViewById(R.id.button));
        pick(nav, "Change Password");
        assertEquals(ChangePassword.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addAccountOpensTheLoginScreen() {
        Activity dashboard = login("student1", "pass1");
        NavigationView nav = dashboard.findViewById(R.id.navigationView);
        // The user-name text opens the account list too, not only the header button.
        tap(nav.getHeaderView(0).findViewById(R.id.textView_userName));
        pick(nav, "Add Account");
        assertTrue(next(dashboard) instanceof LoginActivity);
    }

    @Test
    public void pushMessageOpensItsModuleAndTheTokenReachesTheServer() throws Exception {
        login("student1", "pass1");
        // The token is posted in the background after login, so the test polls until the server
        // has recorded it.
        waitUntil("device token posted", () -> !server.records("PushNotificationData").isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                server.records("PushNotificationData").get(0).get("deviceId").getAsString());

        Map<String, String> data = new HashMap<>();
        data.put("title", "New photos");
        data.put("body", "Annual Day album");
        // The view value, space included, chooses the module, and it must reach the opened Intent
        // unchanged.
        data.put("view", "student_ gallery");
        data.put("userId", "11");
        // deliver feeds the message to the service as a received push; shownNotification then
        // requires exactly one notification.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().deliver(new RemoteMessage("school", data));
        // getSavedIntent unwraps the Intent held by the notification's PendingIntent.
        Intent opened = shadowOf(shownNotification().contentIntent).getSavedIntent();
        assertEquals(GalleryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("student_ gallery", opened.getStringExtra("view"));

        // The same message shown by the system while the app is closed starts the launcher with
        // its data as extras.
        Activity splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(app, SplashScreen.class).putExtra("view", opened.getStringExtra("view"))).setup().get();
        // The launcher forwards to the module named by the view extra and finishes itself.
        assertEquals(GalleryActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void broadcastMessageShowsANotificationThatOpensItsModule() {
        // Title, body and view come only from the Intent extras; the view value student_leave_app
        // must map to the leave screen.
        new OnBootBroadcastReceiver().onReceive(app, new Intent()
                .putExtra("title", "Leave").putExtra("body", "Leave approved").putExtra("view", "student_leave_app"));
        Notification shown = shownNotification();
        assertEquals("Leave approved", shadowOf(shown).getContentText().toString());
        assertEquals("com.norvetia.android.maplepre.activities.StudentLeaveActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void parentHandbookDownloadsFromTheDrawer() throws Exception {
        Activity dashboard = login("student1", "pass1");
        tapMenu(dashboard, R.id.action_about);
        // The path must match where the download lands, space and double slash included;
        // java.io.File folds the doubled slash into one.
        File saved = new File(Environment.getExternalStorageDirectory() + "/Maple Bear South Asia //Documents/parent-handbook.pdf");
        byte[] expected = Files.readAllBytes(new File("stubs/server/files/parent-handbook.pdf").toPath());
        // Waits for the full length first, then compares every byte against the test server's copy
        // of the file.
        waitUntil("handbook saved", () -> saved.length() == expected.length);
        assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void tollFreeCallFromTheDrawer() {
        Activity dashboard = login("student1", "pass1");
        NavigationView nav = dashboard.findViewById(R.id.navigationView);
        assertEquals("Norvetia Public School", ((TextView) nav.getHeaderView(0).findViewById(R.id.textView_schoolName)).getText().toString());
        tapMenu(dashboard, R.id.action_tollfree);
        Intent call = shadowOf(dashboard).getNextStartedActivity();
        // The drawer places the call directly with ACTION_CALL rather than opening the dialer with
        // ACTION_DIAL.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550100", call.getDataString());
    }

    @Test
    public void adminMyProfileTileOpensTheProfile() {
        Activity dashboard = login("admin1", "pass3");
        NavigationView nav = dashboard.findViewById(R.id.navigationView);
        assertEquals("Norvetia Public School", ((TextView) nav.getHeaderView(0).findViewById(R.id.textView_schoolName)).getText().toString());
        ImageView logo = nav.getHeaderView(0).findViewById(R.id.school_logo);
        // The header logo loads in the background; the wait ends once a BitmapDrawable holding a
        // real bitmap is set.
        waitUntil("school logo", () -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap() != null);
        tap(dashboard.findViewById(R.id.menu_admin_profile));
        // The tile tap is also recorded as an analytics event.
        assertTrue(FirebaseAnalytics.getInstance(app).events.contains("admin_profile_button_click"));
        MyProfileAdmin profile = next(dashboard);
        TextView id = profile.findViewById(R.id.textView_id);
        // The profile fields are filled after a server reply, so the id text is polled before it
        // is read.
        waitUntil("profile shown", () -> id.getText().length() > 0);
        assertEquals("admin1", id.getText().toString());
        // The expected name has two spaces between its parts, and the match is exact, so the
        // spacing the profile screen produces must stay the same.
        assertEquals("ANITA  SHAH", ((TextView) profile.findViewById(R.id.textView_firstName)).getText().toString());
    }

    @Test
    public void newUserRegistersInterestFromTheLoginScreen() {
        FranchiseActivity form = openFranchiseForm();
        fill(form, "Kiran Das", "kiran@example.com", "9876543210", "Pune", "No", "50 lakh");
        // The space question is a yes/no choice outside the six text fields, so it is tapped
        // separately; without it, submit stops with the space message.
        tap(form.findViewById(R.id.fr_space_yes));
        tap(form.findViewById(R.id.submit_fr));
        waitUntil("registration stored", () -> !server.records("UserRegistration").isEmpty());
        JsonObject stored = server.records("UserRegistration").get(0);
        assertEquals("Kiran Das", stored.get("mb_nameStr").getAsString());
        // The yes choice is stored as the word Yes in mb_yesNo.
        assertEquals("Yes", stored.get("mb_yesNo").getAsString());
        waitUntil("thanks shown", () -> "Thanks for showing your interest ".equals(lastToast()));
        // After the thanks toast, the form moves on to About us.
        assertTrue(next(form) instanceof AboutUs);
    }

    @Test
    public void registrationFormChecksEachField() {
        FranchiseActivity form = openFranchiseForm();
        // Each row is name, email, mobile, location, school, investment and the expected toast.
        // The rows blank one field at a time in form order, so the first failing check decides the
        // message, while an all-empty form gets the single mandatory message. Example: 98765 is
        // filled in but too short, which gives the valid-mobile message.
        String[][] cases = {
                {"", "", "", "", "", "", "All field are mandatory* "},
                {"", "a@b.com", "9876543210", "Pune", "No", "5", "Please enter name."},
                {"Kiran", "", "9876543210", "Pune", "No", "5", "Please enter email."},
                {"Kiran", "kiran.example.com", "9876543210", "Pune", "No", "5", "Please enter valid email."},
                {"Kiran", "a@b.com", "", "Pune", "No", "5", "Please enter mobile number."},
                {"Kiran", "a@b.com", "98765", "Pune", "No", "5", "Please enter valid mobile number."},
                {"Kiran", "a@b.com", "9876543210", "", "No", "5", "Please enter location would you like to open a franchise."},
                {"Kiran", "a@b.com", "9876543210", "Pune", "", "5", "Are you running an existing school or maple bear school."},
                {"Kiran", "a@b.com", "9876543210", "Pune", "No", "", "Investment capacity."},
                {"Kiran", "a@b.com", "9876543210", "Pune", "No", "5", "Please select yes or no if do you have space readily available"},
                {"Kiran", "kiran@mail.my-school2.in", "9876543210", "Pune", "No", "5", "Please select yes or no if do you have space readily available"},
        };
        // The last two rows are complete but leave the space question unanswered, so both reach
        // the space message; the second shows that an email whose domain has a hyphen and digits
        // passes the email check.
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3], c[4], c[5]);
            tap(form.findViewById(R.id.submit_fr));
            assertEquals(c[6], lastToast());
        }
        tap(form.findViewById(R.id.fr_space_yes));
        // Clear resets the yes choice as well, so after refilling the fields, submit stops at the
        // space question again.
        tap(form.findViewById(R.id.clear_fr));
        fill(form, "Kiran", "a@b.com", "9876543210", "Pune", "No", "5");
        tap(form.findViewById(R.id.submit_fr));
        assertEquals("Please select yes or no if do you have space readily available", lastToast());
        // None of the rejected submits reached the server.
        assertTrue(server.records("UserRegistration").isEmpty());
    }

    @Test
    public void aboutUsListsItsTextAndThePublicGallery() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        ExpandableListView list = about.findViewById(R.id.simpleExpandableListView);
        // Six headings; index 1 is the second one, GLOBAL PRESENCE.
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        View heading = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals("GLOBAL PRESENCE", ((TextView) heading.findViewById(android.R.id.text1)).getText().toString());

        tap(about.findViewById(R.id.new_user_gallery));
        NewUserGalleryActivity albums = next(about);
        RecyclerView albumList = albums.findViewById(R.id.gallery_recycler_view);
        waitUntil("albums listed", () -> albumList.getAdapter().getItemCount() == 2);
        // RecyclerView creates view holders only after measure and layout; without these calls,
        // findViewHolderForAdapterPosition would return null.
        albumList.measure(0, 0);
        albumList.layout(0, 0, 480, 800);
        View first = albumList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Annual Day", ((TextView) first.findViewById(R.id.title)).getText().toString());

        // The rl view is the album row's tap target, and it opens that album's pictures.
        tap(first.findViewById(R.id.rl));
        GalleryItemViewActivity pictures = next(albums);
        RecyclerView grid = pictures.findViewById(R.id.recycler_view);
        // The adapter may still be null just after the screen opens, so the wait checks it before
        // counting.
        waitUntil("pictures listed", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        assertEquals("Annual Day", ((TextView) pictures.findViewById(R.id.gallery_album_name)).getText().toString());
    }

    @Test
    public void updatePromptShowsOnlyForANewerPublishedVersion() {
        // Publishing version 1.1 makes the check that runs after login show the prompt.
        server.records("storeListings").get(0).addProperty("currentVersion", "1.1");
        Activity dashboard = login("student1", "pass1");
        waitUntil("update prompt", () -> updatePromptShown());

        // Clears the recorded dialogs so the first prompt cannot satisfy the later negative check.
        ShadowDialog.reset();
        server.records("storeListings").get(0).addProperty("currentVersion", "1.0");
        // Runs the check directly with 1.0 passed in, which matches the listing now set to 1.0.
        ForceUpdate check = new ForceUpdate("4", "1.0", dashboard);
        check.execute();
        // Waits for the task to finish, so an absent prompt means none was raised rather than one
        // still pending.
        waitUntil("store read", () -> check.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(updatePromptShown());
    }

    private boolean updatePromptShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a showing AlertDialog titled Update available counts; contentEquals compares
            // the CharSequence title by its content.
            if (d.isShowing() && d instanceof AlertDialog && "Update available".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                return true;
            }
        }
        return false;
    }

    private FranchiseActivity openFranchiseForm() {
        // Builds a fresh login screen, with no login needed, and follows the new-user link to the
        // form.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(loginScreen.findViewById(R.id.textView_newUser));
        return next(loginScreen);
    }

    private void fill(Activity form, String name, String email, String mobile, String location, String school, String investment) {
        // Fields are looked up from the window's decor view, which covers the whole form layout.
        View root = form.getWindow().getDecorView();
        type(root, R.id.fr_name, name);
        type(root, R.id.fr_email, email);
        type(root, R.id.fr_mobile_no, mobile);
        type(root, R.id.fr_location, location);
        type(root, R.id.fr_school, school);
        type(root, R.id.fr_investment, investment);
    }

    private Notification shownNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted; none, or a duplicate, fails here.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Lists the menu titles in menu order so they can be compared with an expected list.
     */
    private static List<String> titles(Menu menu) {
        String[] out = new String[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            out[i] = menu.getItem(i).getTitle().toString();
        }
        return Arrays.asList(out);
    }

    /** Picks a drawer item by its title, as a tap on it would. */
    private void pick(NavigationView nav, String title) {
        Menu menu = nav.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                return;
            }
        }
        // Failing here stops a missing or renamed item from letting a test pass quietly.
        throw new AssertionError("no drawer item " + title);
    }
}
