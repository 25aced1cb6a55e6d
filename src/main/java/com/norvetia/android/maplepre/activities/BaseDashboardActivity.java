/*
 * Wraps each subclass screen in a navigation-drawer shell chosen by the stored role id, and routes
 * drawer and toolbar menu taps to the app's screens. setContentView is the entry point: it reads
 * role, user and module values from AppPreferenceHandler and inflates the role's shell around the
 * given content. It then loads saved accounts from DatabaseHelper and sets up the header, toolbar
 * and drawer listeners. onNavigationItemSelected hands drawer taps to onOptionsItemSelected, which
 * starts the matching activity, relabels the toolbar and, for most items, logs a Firebase event.
 * Tapping the header toggles isDropDownOpen, swapping the menu between the role's items and a list
 * of saved accounts whose selection rewrites the stored session.
 */
package com.norvetia.android.maplepre.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.adapter.DownloadDocuments;
import com.norvetia.android.maplepre.data.DatabaseHelper;
import com.norvetia.android.maplepre.model.UserDetails;

import java.util.ArrayList;

public class BaseDashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Filled from preferences in setContentView. currentRoleId picks the shell layout and the menu
     * that onClick restores, contextIdValue picks the feedback screen, and attendanceModuleValue
     * picks the teacher attendance screen.
     */
    String userName, moduleValue, assignmentName, contextId, currentRoleId, contextIdValue, attendanceModuleValue, instituteType;
    private Toolbar toolbar;
    private DrawerLayout fullLayout;
    private NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Holds the id of the last item passed to onNavigationItemSelected.
     */
    int selectedNavItemId;
    Button button;
    TextView textView, textViewSchoolName, textViewUserName;
    ImageView imageView;
    /**
     * Saved accounts read once in setContentView. The dropdown lists from this snapshot and
     * account switching looks names up in it, so accounts added later appear only after
     * setContentView runs again.
     */
    ArrayList<UserDetails> arrayUserNames;
    View hView;
    Group group;
    LinearLayout navHeader;
    ConstraintLayout dropdown;
    Bitmap bitmap;
    String schoolPicUrl;
    /**
     * isDropDownOpen records whether the navigation menu currently shows the account list (true)
     * or the role menu (false). ifSelectedMenuPresent is reset on each dropdown tap and set only
     * when an account switch completes.
     */
    Boolean isDropDownOpen = false, ifSelectedMenuPresent = false;
    /**
     * Matched in onRequestPermissionsResult to recognise the CALL_PHONE request made by
     * requestForCallPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Created in setContentView, so fireBaseEvents only works after setContentView has run.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        currentRoleId = AppPreferenceHandler.getRoleId(this);
        assignmentName = AppPreferenceHandler.getAssignmentModuleName(this);
        contextIdValue = AppPreferenceHandler.getContextId(this);
        userName = AppPreferenceHandler.getUserFullName(this);

        attendanceModuleValue = AppPreferenceHandler.getAttendanceModuleValue(this);
        instituteType = AppPreferenceHandler.getInstituteType(this);

        Log.d("instituteType", instituteType);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Roles "1", "2" and "3" each have their own shell layout and content container id. Any
        // other value, such as "0", gets the new-user shell.
        if (currentRoleId.equals("1")) {

            // Inflating against a throwaway LinearLayout with attachToRoot false lets the root's
            // layout params resolve without attaching it anywhere. The DrawerLayout becomes the
            // activity's content further down.
            fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_dashboard_base, new LinearLayout(getApplicationContext()), false);
            FrameLayout activityContainer = (FrameLayout) fullLayout.findViewById(R.id.activity_content);
            // attachToRoot true places the subclass layout directly inside the shell's
            // FrameLayout.
            getLayoutInflater().inflate(layoutResID, activityContainer, true);

        } else if (currentRoleId.equals("2")) {
            fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_dashboard_teachers, new LinearLayout(getApplicationContext()), false);
            FrameLayout activityContainer = (FrameLayout) fullLayout.findViewById(R.id.activity_content_teacher);
            getLayoutInflater().inflate(layoutResID, activityContainer, true);

        } else if (currentRoleId.equals("3")) {

            fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_admin, new LinearLayout(getApplicationContext()), false);
            FrameLayout activityContainer = (FrameLayout) fullLayout.findViewById(R.id.activity_content_admin);
            getLayoutInflater().inflate(layoutResID, activityContainer, true);

        } else {

            fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_new_user, new LinearLayout(getApplicationContext()), false);
            FrameLayout activityContainer = (FrameLayout) fullLayout.findViewById(R.id.activity_content_new_user);
            getLayoutInflater().inflate(layoutResID, activityContainer, true);
        }
        // Re-inflates the role-1 shell if fullLayout is still null after the role branches.
        if (fullLayout == null) {
            fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_dashboard_base, new LinearLayout(getApplicationContext()), false);
            FrameLayout activityContainer = (FrameLayout) fullLayout.findViewById(R.id.activity_content);
            getLayoutInflater().inflate(layoutResID, activityContainer, true);
        }
        // The lookups below only resolve after this call, because toolbar, toolbar_name and
        // navigationView live in the shell rather than the subclass layout. Each of the four
        // shells must therefore contain these ids.
        super.setContentView(fullLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        textView = (TextView) findViewById(R.id.toolbar_name);

        navigationView = (NavigationView) findViewById(R.id.navigationView);
        DatabaseHelper db = new DatabaseHelper(this);
        arrayUserNames = db.getAllUserName();

        // Inflate the header view at runtime
        hView = navigationView.inflateHeaderView(R.layout.nav_header);
        navHeader = (LinearLayout) hView.findViewById(R.id.navigation_header);
        dropdown = (ConstraintLayout) hView.findViewById(R.id.dropdownlayout);

        imageView = (ImageView) hView.findViewById(R.id.school_logo);
        textViewSchoolName = (TextView) hView.findViewById(R.id.textView_schoolName);
        textViewUserName = (TextView) hView.findViewById(R.id.textView_userName);
        button = (Button) hView.findViewById(R.id.button);
        textViewUserName.setText(userName);
        // All three header views share this activity as their click listener, so a tap on any of
        // them toggles the account dropdown in onClick.
        textViewUserName.setOnClickListener(this);
        dropdown.setOnClickListener(this);
        button.setOnClickListener(this);

        assignmentName = AppPreferenceHandler.getAssignmentModuleName(this);
        // Comes from the same preference as currentRoleId.
        String roleId = AppPreferenceHandler.getRoleId(this);
        Log.d("role id", roleId);

        Log.d("assignmentName", assignmentName);

        // Only the role-1 menu gets this title override.
        if (roleId.equals("1"))
            navigationView.getMenu().findItem(R.id.action_assignemnt).setTitle("Assignment");


        // With the title hidden, toolbar_name is the only label shown, and onOptionsItemSelected
        // rewrites it on each navigation.
        if (useToolbar()) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // A role-2 user gets the drawer listener and toggle only when the visitor flag is exactly
        // "false". Otherwise, for example with "true", drawer taps reach no listener and the
        // toolbar shows no hamburger toggle.
        if (roleId.equals("2")) {
            String isVisitor = AppPreferenceHandler.getIsVisitor(this);
            if (isVisitor.equals("false")) {
                setUpNavView();
            }
        } else {
            setUpNavView();

        }
        // Runs regardless of useToolbar, tinting the overflow icon white.
        setOverflowButtonColor(toolbar, Color.WHITE);
    }

    /**
     * Header setters. They need setContentView to have run first, because the header views are
     * looked up there.
     */
    public void setUserName(String userName) {
        textViewUserName.setText(userName);
    }

    public void setSchoolName(String schoolName) {
        textViewSchoolName.setText(schoolName);
    }

    public void setSchoolLogo(Bitmap Logo) {
        imageView.setImageBitmap(Logo);
    }

    /**
     * The icon is wrapped so that tinting applies to a tintable drawable. When the toolbar has no
     * overflow icon it is left untouched.
     */
    public static void setOverflowButtonColor(final Toolbar toolbar, final int color) {
        Drawable icon = toolbar.getOverflowIcon();
        if (icon != null) {
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(icon, color);
            toolbar.setOverflowIcon(icon);
        }
    }

    protected void setUpNavView() {
        // Drawer taps go to onNavigationItemSelected until onClick swaps in the account listener.
        navigationView.setNavigationItemSelectedListener(this);
        if (useDrawerToggle()) { // use the hamburger button if useDrawerToggle is true
            drawerToggle = new ActionBarDrawerToggle(this, fullLayout, toolbar, R.string.nav_drawer_opened,
                    R.string.nav_drawer_closed);
            // With the built-in indicator disabled, the toggle shows the custom menu icon and no
            // longer opens the drawer itself. The navigation click listener below is therefore
            // what opens and closes it.
            drawerToggle.setDrawerIndicatorEnabled(false);
            Drawable buttonDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_white_24dp, getTheme());
            drawerToggle.setHomeAsUpIndicator(buttonDrawable);
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isDrawerVisible is also true while the drawer is sliding, so a tap during
                    // the opening animation closes it.
                    if (fullLayout.isDrawerVisible(GravityCompat.START)) {
                        fullLayout.closeDrawer(GravityCompat.START);
                    } else {
                        fullLayout.openDrawer(GravityCompat.START);
                    }
                }
            });
            fullLayout.setDrawerListener(drawerToggle); // set the drawerListener
            drawerToggle.syncState(); // sync the toggle's state

        } else if (useToolbar()) { // use this if you have deactivated the drawerToggle
            getSupportActionBar();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Closes the drawer first, then delegates to onOptionsItemSelected so drawer and toolbar
        // menu items share one switch. The account listener in onClick also falls back here for
        // non-account items.
        fullLayout.closeDrawer(GravityCompat.START);
        selectedNavItemId = item.getItemId();
        return onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case starts an activity and returns true, and most also log an analytics
        // event and set the toolbar label. Ids not handled fall through to the superclass.
        int id = item.getItemId();
        Url url = new Url();

        // Only the action_about case uses the base URL, appending a file path to it.
        String baseUrl = url.volleyApi();
        String fileUrl;
        // Compared against the stored context id in the feedback case.
        String contextIdNdim = "58";

        switch (id) {

            case R.id.action_dashboard:
                startActivity(new Intent(this, DashboardActivityStudent.class));
                textView.setText("Dashboard");
                return true;
            case R.id.action_assignemnt:
                fireBaseEvents(userName, "assignment_button_click", "Student assignment");
                startActivity(new Intent(this, AssignmentActivity.class));
                textView.setText("Assignment");
                return true;

            case R.id.action_attendance:
                fireBaseEvents(userName, "attendance_button_click", "Student attendance");
                startActivity(new Intent(this, AttendanceActivity.class));
                textView.setText("Attendance");
                return true;
            case R.id.action_calendar:
                fireBaseEvents(userName, "calendar_button_click", "Student calendar");
                startActivity(new Intent(this, CalendarActivity.class));
                textView.setText("Calendar");
                return true;
            case R.id.action_syllabus:
                fireBaseEvents(userName, "syllabus_button_click", "Student syllabus");
                startActivity(new Intent(this, SyllabusActivity.class));
                textView.setText(R.string.syllabus_set_text);
                return true;
            case R.id.action_examination:
                fireBaseEvents(userName, "examination_button_click", "Student exam");
                startActivity(new Intent(this, ExaminationActivity.class));
                textView.setText("Examination");
                return true;

            case R.id.action_timetable:
                fireBaseEvents(userName, "timetable_button_click", "Student timetable");
                startActivity(new Intent(this, TimeTableActivity.class));
                textView.setText("Time Table");
                return true;
            case R.id.action_leave:
                fireBaseEvents(userName, "leave_button_click", "Student leave");
                startActivity(new Intent(this, StudentLeaveActivity.class));
                textView.setText("Student Leave");
                return true;
            case R.id.action_news:
                fireBaseEvents(userName, "noticeboard_button_click", "Student notice board");
                startActivity(new Intent(this, NoticeBoardActivity.class));
                textView.setText("Notice Board");
                return true;
            case R.id.action_gallery:
                fireBaseEvents(userName, "gallery_button_click", "Student gallery");
                startActivity(new Intent(this, GalleryActivity.class));
                textView.setText("My Gallery");
                return true;
            case R.id.action_fee:
                fireBaseEvents(userName, "fee_button_click", "Student fee");
                startActivity(new Intent(this, FeePaymentActivity.class));
                textView.setText("Fee");
                return true;
            case R.id.action_feedback:
                // If the stored context id equals contextIdNdim, for example "58",
                // NDIMFacultyFeedbackActivity opens. Any other value opens
                // FacultyFeedbackActivity, and both paths log the same event and label.
                if (contextIdValue.equals(contextIdNdim)) {
                    fireBaseEvents(userName, "faculty_feedback_button_click", "Student faculty feedback");
                    startActivity(new Intent(this, NDIMFacultyFeedbackActivity.class));
                    textView.setText("Student faculty feedback");
                    return true;
                }
                fireBaseEvents(userName, "faculty_feedback_button_click", "Student faculty feedback");
                startActivity(new Intent(this, FacultyFeedbackActivity.class));
                textView.setText("Student faculty feedback");
                return true;
            case R.id.action_dashboard_teachers:
                startActivity(new Intent(this, DashboardActivityStudent.class));
                textView.setText("Dashboard");
                return true;
            case R.id.action_profile_teachers:
                fireBaseEvents(userName, "profile_button_click", "profile");
                startActivity(new Intent(this, MyProfileActivityTeachers.class));
                textView.setText("My Profile");
                return true;

            case R.id.action_attendance_teachers:
                // A stored attendance module value of "1" opens TeacherNdimAttendance. Any other
                // value opens TeachersAttendanceActivity, each with its own event name.
                if (attendanceModuleValue.equals("1")) {
                    fireBaseEvents(userName, "attendance_ndim_button_click", "attendance_ndim");
                    startActivity(new Intent(this, TeacherNdimAttendance.class));
                    textView.setText("Attendance");

                    return true;
                } else {
                    fireBaseEvents(userName, "attendance_button_click", "attendance");
                    startActivity(new Intent(this, TeachersAttendanceActivity.class));
                    textView.setText("Attendance");
                    return true;
                }

            case R.id.action_circular_teachers:
                fireBaseEvents(userName, "circular_button_click", "circular");
                startActivity(new Intent(this, TeachersCircularActivity.class));
                textView.setText("Circular");
                return true;
            case R.id.action_diary_teachers:
                fireBaseEvents(userName, "dairy_button_click", "diary");
                startActivity(new Intent(this, TeachersDiaryActivity.class));
                textView.setText("Assignment");
                return true;
            case R.id.action_gallery_teachers:
                fireBaseEvents(userName, "gallary_button_click", "gallary");
                startActivity(new Intent(this, TeachersGalleryActivity.class));
                textView.setText("Gallery");
                return true;

            case R.id.action_sms_teachers:
                fireBaseEvents(userName, "sms_button_click", "sms");
                startActivity(new Intent(this, TeachersSmsActivity.class));
                textView.setText("SMS");
                return true;
            case R.id.action_subject_schedules:
                fireBaseEvents(userName, "subject_schedual_button_click", "subject_schedual");
                startActivity(new Intent(this, SubjectSchedulesActivity.class));
                textView.setText("Subject Schedules");
                return true;

            case R.id.action_event_teachers:
                fireBaseEvents(userName, "event_button_click", "event");
                startActivity(new Intent(this, TeachersEventActivity.class));
                textView.setText("Event");
                return true;

            case R.id.action_transport:
                fireBaseEvents(userName, "transport_button_click", "Student transport");
                startActivity(new Intent(this, TransportActivity.class));
                textView.setText(R.string.transport_set_text);
                return true;
            case R.id.action_teacher_apply_leave:
                fireBaseEvents(userName, "teacher_apply_leave_button_click", "teacher_apply_leave");
                startActivity(new Intent(this, TeacherApplyLeave.class));
                textView.setText("Apply Leave");
                return true;
            case R.id.action_teacher_visitor_pass:
                fireBaseEvents(userName, "visitors_pass_button_click", "visitors_pass");
                startActivity(new Intent(this, VisitorsPassActivity.class));
                textView.setText("Visitor pass");
                return true;

            case R.id.action_teacher_apply_student_leave:
                fireBaseEvents(userName, "apply_student_leave_button_click", "apply_student_leave");
                startActivity(new Intent(this, TeachersApplyStudentLeave.class));
                textView.setText("Apply Student Leave");
                return true;

            case R.id.action_profile:
                fireBaseEvents(userName, "profile_button_click", "Student profile");
                startActivity(new Intent(this, MyProfileActivity.class));
                textView.setText("My Profile");
                return true;
            case R.id.action_change_password:
                startActivity(new Intent(this, ChangePassword.class));
                textView.setText("Change Password");
                return true;

            case R.id.action_about:
                fileUrl = baseUrl + "fileblob/259463";
                // Hands the assembled URL to a DownloadDocuments task, while the toolbar label is
                // set right away.
                new DownloadDocuments(this).execute(fileUrl);
                textView.setText("Parent Handbook");
                return true;
            // Logout and change-password log no analytics event, and logout leaves the toolbar
            // label as it was.
            case R.id.action_logout:
                startActivity(new Intent(this, LogoutActivity.class));
                return true;

            case R.id.action_tollfree:
                makeCall();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the call directly when CALL_PHONE is granted, otherwise asks for it. When the grant
     * comes back, onRequestPermissionsResult calls makeCall again, so the call proceeds without
     * another tap.
     */
    public void makeCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:18005550100"));
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        } else {
            requestForCallPermission();
        }

    }

    private void requestForCallPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CALL_PHONE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as when the request is interrupted, or a denial
                // leaves the call unplaced.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    makeCall();
                }
                break;
        }
    }

    /**
     * The event name is also used as a parameter key. For example, ("assignment_button_click",
     * "Student assignment") logs event assignment_button_click with parameter
     * assignment_button_click = "Student assignment", plus the device model and user name.
     */
    public void fireBaseEvents(String userName, String eventName, String value) {
        Bundle params = new Bundle();
        params.putString(eventName, value);
        params.putString("android_device_name", Build.MODEL);
        params.putString("user_name", userName);
        mFirebaseAnalytics.logEvent(eventName, params);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_dashboard);
    }

    /**
     * Hook for subclasses: returning false skips the hamburger toggle in setUpNavView.
     */
    protected boolean useDrawerToggle() {
        return true;
    }

    /**
     * Hook for subclasses: returning false hides the toolbar instead of making it the action bar.
     */
    protected boolean useToolbar() {
        return true;
    }


    @Override
    public void onClick(View view) {
        if (isDropDownOpen) {
            // Closing restores the role's menu, but only for roles "1" to "3". Any other role is
            // left with an empty menu. The account listener installed when opening stays in place
            // and passes role items through to onNavigationItemSelected.
            button.setBackgroundResource(R.drawable.dropdown);
            navigationView.getMenu().clear();
            isDropDownOpen = false;
            if (currentRoleId.equals("1")) {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.menu_base);
            }
            if (currentRoleId.equals("2")) {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.menu_base_teachers);
            }
            if (currentRoleId.equals("3")) {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.menu_base_admin);
            }

        } else {
            // Opening lists every saved account except the one whose full name matches the header
            // text, followed by an "Add Account" entry.
            button.setBackgroundResource(R.drawable.arrowup);
            navigationView.getMenu().clear();
            for (int i = 0; i < arrayUserNames.size(); i++) {
                // Matching is by full name, so two saved accounts with the same full name as the
                // header are both left out.
                String selectedUserName = textViewUserName.getText().toString();
                if (!selectedUserName.equals(arrayUserNames.get(i).getUserFullName())) {
                    MenuItem menuItem = navigationView.getMenu().add(arrayUserNames.get(i).getUserFullName());
                    menuItem.setIcon(R.drawable.account);
                }
            }
            MenuItem menuItem = navigationView.getMenu().add("Add Account");
            menuItem.setIcon(R.drawable.account_plus);

            isDropDownOpen = true;
            // Replaces this activity as the navigation listener. Items are told apart only by
            // their title text.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    if (item.getTitle().equals("Add Account")) {
                        startActivity(new Intent(getApplication(), LoginActivity.class));

                    } else {
                        ifSelectedMenuPresent = false;
                        // Walks the saved accounts for one whose full name equals the tapped
                        // title, then reloads the full record through DatabaseHelper.getuser.
                        DatabaseHelper databaseHelper = new DatabaseHelper(BaseDashboardActivity.this);
                        String currentSelectedName = item.getTitle().toString();

                        for (int i = 0; i < arrayUserNames.size(); i++) {


                            if (currentSelectedName.equals(arrayUserNames.get(i).getUserFullName())) {
                                UserDetails userDetails;
                                userDetails = databaseHelper.getuser(currentSelectedName);
                                // If no record comes back, the loop stops with
                                // ifSelectedMenuPresent still false, so the tap is handled as an
                                // ordinary menu item below.
                                if (userDetails == null) {
                                    break;
                                }
                                // Copies the stored account into preferences, making it the active
                                // session. Its batch id must be a decimal integer string, or
                                // parseInt throws NumberFormatException partway through these
                                // writes.
                                AppPreferenceHandler.setIsLoggedIn(BaseDashboardActivity.this, "true");
                                AppPreferenceHandler.setUserId(BaseDashboardActivity.this, userDetails.getUserId());
                                AppPreferenceHandler.setPassword(BaseDashboardActivity.this, userDetails.getPassword());
                                AppPreferenceHandler.setUserName(BaseDashboardActivity.this, userDetails.getUserName());
                                AppPreferenceHandler.setUserFullName(BaseDashboardActivity.this, userDetails.getUserFullName());
                                AppPreferenceHandler.setRoleId(BaseDashboardActivity.this, userDetails.getRoleId());
                                AppPreferenceHandler.setContextId(BaseDashboardActivity.this, userDetails.getContextId());
                                AppPreferenceHandler.setAccessToken(BaseDashboardActivity.this, userDetails.getAccessToken());
                                AppPreferenceHandler.setBatchIdStr(BaseDashboardActivity.this, userDetails.getBatchId());
                                AppPreferenceHandler.setBatchIdInt(BaseDashboardActivity.this, Integer.parseInt(userDetails.getBatchId()));
                                AppPreferenceHandler.setSchoolName(BaseDashboardActivity.this, userDetails.getSchoolname());
                                AppPreferenceHandler.setLogoId(BaseDashboardActivity.this, userDetails.getLogoId());
                                AppPreferenceHandler.setAssignmentModuleName(BaseDashboardActivity.this, userDetails.getAssignmentModuleName());
                                // Only the header name changes in place. The role shell and the
                                // other preference-driven values take effect when the started
                                // dashboard runs setContentView.
                                setUserName(userDetails.getUserFullName());
                                // Roles "1" and "2" both open the student dashboard class, role
                                // "3" the admin dashboard.
                                if (userDetails.getRoleId().equals("1")) {
                                    Toast.makeText(getApplication(), "Logged in as " + userDetails.getUserFullName(), Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(getApplication(), DashboardActivityStudent.class));
                                }
                                if (userDetails.getRoleId().equals("2")) {
                                    Toast.makeText(getApplication(), "Logged in as " + userDetails.getUserFullName(), Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(getApplication(), DashboardActivityStudent.class));
                                }
                                if (userDetails.getRoleId().equals("3")) {
                                    Toast.makeText(getApplication(), "Logged in as " + userDetails.getUserFullName(), Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(getApplication(), DashboardActivityAdmin.class));
                                }
                                ifSelectedMenuPresent = true;

                            }

                        }
                        // No account matched, for example a role menu item tapped after the
                        // dropdown closed, so the item is handled by the normal drawer routing.
                        // After an account switch, false is returned so the item is not shown as
                        // selected.
                        if (!ifSelectedMenuPresent)
                            return BaseDashboardActivity.this.onNavigationItemSelected(item);
                        return false;


                    }

                    // Reached after starting LoginActivity for "Add Account". Returning false
                    // leaves that item unselected.
                    return false;
                }
            });

        }
    }

}
