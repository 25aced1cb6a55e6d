/*
 * Wraps each subclass screen inside a navigation drawer whose layout and menu depend on the role
 * ID stored in preferences. It also sets up the toolbar, the drawer toggle and a header that shows
 * the user name. Drawer and toolbar picks go to one switch that logs an analytics event, opens the
 * matching screen and sets the toolbar label. Tapping the header swaps the drawer menu for a list
 * of saved accounts; picking one copies that account's stored details into preferences and opens
 * its dashboard. Everything hangs off setContentView: the view fields, the account list and the
 * analytics instance are only set there, so subclasses must call it before using the other
 * methods.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.NavigationView;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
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
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.data.DatabaseHelper;
import com.norvetia.android.maplepre.model.UserDetails;

import java.util.ArrayList;

/**
 * Subclasses pass their layout through setContentView and may override useToolbar and
 * useDrawerToggle to change how the top bar and drawer are set up.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    Bitmap bitmap;
    private DrawerLayout fullLayout;
    private Toolbar toolbar;
    TextView textView;
    TextView textViewSchoolName, textViewUserName;
    ImageView imageView;
    private static final int PERMISSION_REQUEST_CODE = 1;
    String moduleValue;
    private NavigationView navigationView;
    String assignmentName;
    String currentRoleId;
    ActionBarDrawerToggle drawerToggle;
    ConstraintLayout dropdown;
    /**
     * isDropDownOpen records whether the drawer currently lists accounts (true) or the role menu
     * (false); ifSelectedMenuPresent is set to true once a tapped title matches a saved account.
     */
    Boolean isDropDownOpen = false, ifSelectedMenuPresent = false;
    String contextIdValue;
    String attendanceModuleValue;
    /**
     * Filled once in setContentView from DatabaseHelper; it is used both to build the account list
     * and to match a tapped title back to an account.
     */
    ArrayList<UserDetails> arrayUserNames;
    LinearLayout navHeader,layout;
    Button button;
    View hView ;
    Group group;
    String userName,schoolPicUrl;
    private FirebaseAnalytics mFirebaseAnalytics;
    String contextId, instituteType;
    /**
     * Written in onNavigationItemSelected with the id of the last drawer item picked.
     */
    int selectedNavItemId;

    /**
     * Hook for subclasses: returning false hides the toolbar and skips installing it as the action
     * bar.
     */
    protected boolean useToolbar() {
        return true;
    }

    /**
     * Hook for subclasses: returning false skips creating the ActionBarDrawerToggle, so the
     * toolbar navigation button does not open or close the drawer.
     */
    protected boolean useDrawerToggle() {
        return true;
    }

    /**
     * Preferences are read before inflating because the role ID decides which base layout wraps
     * the subclass layout. The subclass layout goes into that base's content frame, and the whole
     * drawer becomes the activity's content view.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        currentRoleId = AppPreferenceHandler.getRoleId(this);
        assignmentName = AppPreferenceHandler.getAssignmentModuleName(this);
        contextIdValue = AppPreferenceHandler.getContextId(this);
        userName = AppPreferenceHandler.getUserFullName(this);
        attendanceModuleValue = AppPreferenceHandler.getAttendanceModuleValue(this);
        instituteType = AppPreferenceHandler.getInstituteType(this);
        Log.d("instituteType",instituteType);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(BaseActivity.this);

        // Role "1" uses activity_base, "2" uses activity_base_teachers, "3" uses
        // activity_base_admin, and any other value uses activity_base_new_user. Each base has its
        // own content frame id, so the frame id must match the layout; for example, role "2" puts
        // the screen into activity_content_teacher.
        if (currentRoleId.equals("1")) {
            // A throwaway LinearLayout parent with attachToRoot false lets the root's layout
            // params be resolved without attaching it anywhere; the DrawerLayout root is later
            // handed to super.setContentView.
            fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, new LinearLayout(getApplicationContext()), false);
            FrameLayout activityContainer = (FrameLayout) fullLayout.findViewById(R.id.activity_content);
            // attachToRoot is true here, so the subclass views become children of the content
            // frame.
            getLayoutInflater().inflate(layoutResID, activityContainer, true);
        } else if (currentRoleId.equals("2")) {
            fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_teachers, new LinearLayout(getApplicationContext()), false);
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

        if (fullLayout == null) {
            fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, new LinearLayout(getApplicationContext()), false);
            FrameLayout activityContainer = (FrameLayout) fullLayout.findViewById(R.id.activity_content);
            getLayoutInflater().inflate(layoutResID, activityContainer, true);
        }

        // This must call super, because calling this class's own setContentView would recurse into
        // the override.
        super.setContentView(fullLayout);

        // These lookups search the installed hierarchy, so they only work after
        // super.setContentView above.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        textView = (TextView) findViewById(R.id.toolbar_name);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // Loaded once per setContentView call, so accounts saved later only appear after the
        // activity sets its content again.
        arrayUserNames = databaseHelper.getAllUserName();
        // The header is inflated at runtime, so its views are found through hView rather than the
        // activity's findViewById.
        hView = navigationView.inflateHeaderView(R.layout.nav_header);
        navHeader = (LinearLayout) hView.findViewById(R.id.navigation_header);
        dropdown = (ConstraintLayout) hView.findViewById(R.id.dropdownlayout);
        imageView = (ImageView) hView.findViewById(R.id.school_logo);
        textViewSchoolName = (TextView) hView.findViewById(R.id.textView_schoolName);
        textViewUserName = (TextView) hView.findViewById(R.id.textView_userName);
        button = (Button) hView.findViewById(R.id.button);
        textViewUserName.setText(userName);
        // The user name text, the dropdown layout and the arrow button all route to onClick, so
        // tapping any of them toggles the account list.
        textViewUserName.setOnClickListener(this);
        dropdown.setOnClickListener(this);
        button.setOnClickListener(this);
        assignmentName = AppPreferenceHandler.getAssignmentModuleName(this);
        String roleId = AppPreferenceHandler.getRoleId(this);
        Log.d("role id",roleId);
        Log.d("assignmentName",assignmentName);
        // For role "1" the assignment item's title is set to the literal "Assignment" whatever
        // value is stored as the assignment module name.
        if(roleId.equals("1")){
            navigationView.getMenu().findItem(R.id.action_assignemnt).setTitle("Assignment");
        }

        // The built-in title is hidden because screen titles are shown in the toolbar_name
        // TextView, which onOptionsItemSelected updates.
        if (useToolbar()) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        setUpNavView();

               setOverflowButtonColor(toolbar,Color.WHITE);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * These setters write to header views found in setContentView, so they only work after that
     * call.
     */
    public void setUserName(String name){
        textViewUserName.setText(name);
    }
    public void setSchoolName(String schoolName){
        textViewSchoolName.setText(schoolName);

    }
    public void setSchoolLogo(Bitmap bitmap){
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The icon is wrapped with DrawableCompat so the tint also applies on older platform versions;
     * a toolbar with no overflow icon is left unchanged.
     */
    public static void setOverflowButtonColor(final Toolbar toolbar, final int color) {
            Drawable drawable = toolbar.getOverflowIcon();
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, color);
                toolbar.setOverflowIcon(drawable);
            }
    }
    /**
     * Registers this activity as the drawer item listener. onClick later replaces it with an
     * account-list listener when the dropdown opens.
     */
    protected void setUpNavView() {
        navigationView.setNavigationItemSelectedListener(this);

        if (useDrawerToggle()) {

            // The default drawer indicator is turned off so the custom menu drawable is shown
            // instead. Because of that, the navigation click listener below has to open and close
            // the drawer itself.
            drawerToggle = new ActionBarDrawerToggle(this,fullLayout,toolbar,R.string.nav_drawer_opened,R.string.nav_drawer_closed);
            drawerToggle.setDrawerIndicatorEnabled(false);

            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.menu, getTheme());
            drawerToggle.setHomeAsUpIndicator(drawable);
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isDrawerVisible is true even while the drawer is only partly open, so a tap
                    // during a slide closes it.
                    if (fullLayout.isDrawerVisible(Gravity.START)) {
                        fullLayout.closeDrawer(Gravity.START);
                    } else {
                        fullLayout.openDrawer(Gravity.START);
                    }
                }
            });
            // Registering the toggle as the drawer listener lets it follow open and close events.
            fullLayout.setDrawerListener(drawerToggle);

            // Aligns the toggle's indicator with the drawer's current state.
            drawerToggle.syncState();
        } else if (useToolbar()) {

            getSupportActionBar();
        }
    }



    /**
     * Closes the drawer and records the picked id, then hands the item to onOptionsItemSelected so
     * drawer items and toolbar option items share one switch.
     */
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        fullLayout.closeDrawer(GravityCompat.START);
        selectedNavItemId = menuItem.getItemId();
        return onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Most cases log an analytics event, start the matching screen and set the toolbar label.
        // The current activity is not finished, so each pick adds a new activity on top of it.
        switch (item.getItemId()) {
            case R.id.action_dashboard:
                startActivity(new Intent(this, DashboardActivityStudent.class));
                textView.setText("Dashboard");
                return true;

            // The teacher dashboard item opens the same DashboardActivityStudent screen as the
            // student item.
            case R.id.action_dashboard_teachers:
                startActivity(new Intent(this, DashboardActivityStudent.class));
                textView.setText("Dashboard");
                return true;

            case R.id.action_profile:
                fireBaseEvents(userName,"profile_button_click","Student profile");
                startActivity(new Intent(this, MyProfileActivity.class));
                textView.setText("My Profile");
                return true;

            case R.id.action_fee:
                fireBaseEvents(userName,"fee_button_click","Student fee");
                startActivity(new Intent(this, FeePaymentActivity.class));
                textView.setText("Fee");
                return true;

            case R.id.action_gallery:
                fireBaseEvents(userName,"gallery_button_click","Student gallery");
                startActivity(new Intent(this, GalleryActivity.class));
                textView.setText("My Gallery");
                return true;

            case R.id.action_news:
                fireBaseEvents(userName,"noticeboard_button_click","Student notice board");
                startActivity(new Intent(this, NoticeBoardActivity.class));
                textView.setText("Notice Board");
                return true;

            case R.id.action_change_password:
                startActivity(new Intent(this, ChangePassword.class));
                textView.setText("Change Password");
                return true;

            // Logout starts LogoutActivity without changing the toolbar label.
            case R.id.action_logout:
                startActivity(new Intent(this, LogoutActivity.class));
                return true;

            case R.id.action_calendar:
                fireBaseEvents(userName,"calendar_button_click","Student calendar");
                startActivity(new Intent(this, CalendarActivity.class));
                textView.setText("Calendar");
                return true;

            case R.id.action_attendance:
                fireBaseEvents(userName,"attendance_button_click","Student attendance");
                startActivity(new Intent(this, AttendanceActivity.class));
                textView.setText("Attendance");
                return true;

            case R.id.action_transport:
                fireBaseEvents(userName,"transport_button_click","Student transport");
                startActivity(new Intent(this, TransportActivity.class));
                textView.setText(R.string.transport_set_text);
                return true;

            case R.id.action_timetable:
                fireBaseEvents(userName,"timetable_button_click","Student timetable");
                startActivity(new Intent(this, TimeTableActivity.class));
                textView.setText("Time Table");
                return true;

            case R.id.action_assignemnt:
                fireBaseEvents(userName,"assignment_button_click","Student assignment");
                startActivity(new Intent(this, AssignmentActivity.class));
                textView.setText("Assignment");
                return true;


            case R.id.action_syllabus:
                fireBaseEvents(userName,"syllabus_button_click","Student syllabus");
                startActivity(new Intent(this, SyllabusActivity.class));
                textView.setText(R.string.syllabus_set_text);
                return true;

            case R.id.action_leave:
                fireBaseEvents(userName,"leave_button_click","Student leave");
                startActivity(new Intent(this, StudentLeaveActivity.class));
                textView.setText("Student Leave");
                return true;


            case R.id.action_examination:
                fireBaseEvents(userName,"examination_button_click","Student exam");
                startActivity(new Intent(this, ExaminationActivity.class));
                textView.setText("Examination");
                return true;
            case R.id.action_feedback:
                // A context id of "58" opens NDIMFacultyFeedbackActivity and any other value opens
                // FacultyFeedbackActivity. Both branches log the same event.
                if(contextIdValue.equals("58")){
                    fireBaseEvents(userName,"faculty_feedback_button_click","Student faculty feedback");
                    startActivity(new Intent(this, NDIMFacultyFeedbackActivity.class));
                    textView.setText("feedback");
                    return true;
                }
                else{
                    fireBaseEvents(userName,"faculty_feedback_button_click","Student faculty feedback");
                    startActivity(new Intent(this, FacultyFeedbackActivity.class));
                    textView.setText("feedback");
                    return true;
                }
            case R.id.action_attendance_teachers:
                // An attendance module value of "1" opens TeacherNdimAttendance; any other value
                // opens TeachersAttendanceActivity.
                if(attendanceModuleValue.equals("1")){
                    fireBaseEvents(userName,"attendance_ndim_button_click","attendance_ndim");
                    startActivity(new Intent(this, TeacherNdimAttendance.class));
                    textView.setText("Attendance");
                    return true;
                }
                else{
                    fireBaseEvents(userName,"attendance_button_click","attendance");
                    startActivity(new Intent(this, TeachersAttendanceActivity.class));
                    textView.setText("Attendance");
                    return true;
                }
            // The diary item sets the toolbar label to "Assignment".
            case R.id.action_diary_teachers:
                fireBaseEvents(userName,"dairy_button_click","diary");
                startActivity(new Intent(this, TeachersDiaryActivity.class));
                textView.setText("Assignment");
                return true;
            case R.id.action_profile_teachers:
                fireBaseEvents(userName,"profile_button_click","profile");
                startActivity(new Intent(this, MyProfileActivityTeachers.class));
                textView.setText("My Profile");
                return true;
            case R.id.action_teacher_visitor_pass:
                fireBaseEvents(userName,"visitors_pass_button_click","visitors_pass");
                startActivity(new Intent(this, VisitorsPassActivity.class));
                textView.setText("Visitor pass");
                return true;
            case R.id.action_circular_teachers:
                fireBaseEvents(userName,"circular_button_click","circular");
                startActivity(new Intent(this, TeachersCircularActivity.class));
                textView.setText("Circular");
                return true;
            case R.id.action_gallery_teachers:
                fireBaseEvents(userName,"gallary_button_click","gallary");
                startActivity(new Intent(this, TeachersGalleryActivity.class));
                textView.setText("Gallery");
                return true;
            case R.id.action_event_teachers:
                fireBaseEvents(userName,"event_button_click","event");
                startActivity(new Intent(this, TeachersEventActivity.class));
                textView.setText("Event");
                return true;
            case R.id.action_sms_teachers:
                fireBaseEvents(userName,"sms_button_click","sms");
                startActivity(new Intent(this, TeachersSmsActivity.class));
                textView.setText("Message");
                return true;
            case R.id.action_subject_schedules:
                fireBaseEvents(userName,"subject_schedual_button_click","subject_schedual");
                startActivity(new Intent(this, SubjectSchedulesActivity.class));
                textView.setText("Subject Schedules");
                return true;
            case R.id.action_teacher_apply_leave:
                fireBaseEvents(userName,"teacher_apply_leave_button_click","teacher_apply_leave");
                startActivity(new Intent(this, TeacherApplyLeave.class));
                textView.setText("Apply Leave");
                return true;
            case R.id.action_teacher_apply_student_leave:
                fireBaseEvents(userName,"apply_student_leave_button_click","apply_student_leave");
                startActivity(new Intent(this, TeachersApplyStudentLeave.class));
                textView.setText("Student Leave");
                return true;
        }
        // Ids not listed above, such as account titles added with menu.add, fall through to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }
    /**
     * The event name is used both as the Firebase event name and as a parameter key. For example,
     * the fee item logs "fee_button_click" with fee_button_click="Student fee",
     * android_device_name set to Build.MODEL, and user_name. mFirebaseAnalytics is only set in
     * setContentView, so this must not be called before it.
     */
    public void fireBaseEvents(String user_name, String eventName, String eventValue){
        Bundle bundle = new Bundle();
        bundle.putString(eventName,eventValue);
        bundle.putString("android_device_name",Build.MODEL);
        bundle.putString("user_name",user_name);
        mFirebaseAnalytics.logEvent(eventName,bundle);

    }

    // Toggles the drawer menu between the role menu and the list of saved accounts
    @Override
    public void onClick(View view) {
                // Closing the dropdown puts the down arrow back and re-inflates the role's menu. A
                // role other than "1", "2" or "3" is left with an empty menu.
                if (isDropDownOpen == true) {
                    button.setBackgroundResource(R.drawable.dropdown);
                    navigationView.getMenu().clear();
                    isDropDownOpen = false;
                    navigationView.setNavigationItemSelectedListener(this);
                    if(currentRoleId.equals("1")){
                        navigationView.getMenu().clear();
                        navigationView.inflateMenu(R.menu.menu_base);
                    }if(currentRoleId.equals("2")){
                        navigationView.getMenu().clear();
                        navigationView.inflateMenu(R.menu.menu_base_teachers);
                    }
                    if(currentRoleId.equals("3")){
                        navigationView.getMenu().clear();
                        navigationView.inflateMenu(R.menu.menu_base_admin);
                    }
                } else {
                    // Opening the dropdown shows the up arrow and rebuilds the menu from the saved
                    // accounts.
                    button.setBackgroundResource(R.drawable.arrowup);
                    navigationView.getMenu().clear();
                    for (int i = 0; i < arrayUserNames.size(); i++) {
                        // The account whose full name matches the header text is left out. For
                        // example, with saved accounts A, B and C and B shown in the header, the
                        // menu lists A, C and then "Add Account". Matching is by full name, so
                        // accounts that share a full name are all left out.
                        if (!textViewUserName.getText().toString().equals(arrayUserNames.get(i).getUserFullName())) {
                            navigationView.getMenu().add(arrayUserNames.get(i).getUserFullName()).setIcon(R.drawable.account);
                        }
                    }
                    navigationView.getMenu().add("Add Account").setIcon(R.drawable.account_plus);
                    isDropDownOpen = true;

                    // Replaces the listener installed in setUpNavView so that taps on account
                    // titles are handled here first.
                    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {
                            // Items are matched by title text, so "Add Account" always opens
                            // LoginActivity.
                            if(item.getTitle().equals("Add Account")){
                                startActivity(new Intent(getApplication(),LoginActivity.class));
                            }
                            else{
                                // Loads the full UserDetails for the tapped name and writes each
                                // field into preferences. Screens opened next, including this
                                // class's setContentView in the new activity, then read the
                                // switched account.
                                DatabaseHelper databaseHelper = new DatabaseHelper(BaseActivity.this);
                                String title = (String) item.getTitle();
                                ifSelectedMenuPresent = false;
                                for(int i=0;i<arrayUserNames.size();i++){
                                    if(title.equals(arrayUserNames.get(i).getUserFullName())){
                                        UserDetails userDetails = databaseHelper.getuser(title);
                                        if (userDetails == null) {
                                            break;
                                        }
                                        AppPreferenceHandler.setIsLoggedIn(BaseActivity.this,"true");
                                        AppPreferenceHandler.setUserId(BaseActivity.this,userDetails.getUserId());
                                        AppPreferenceHandler.setPassword(BaseActivity.this,userDetails.getPassword());
                                        AppPreferenceHandler.setUserName(BaseActivity.this,userDetails.getUserName());
                                        AppPreferenceHandler.setUserFullName(BaseActivity.this,userDetails.getUserFullName());
                                        AppPreferenceHandler.setRoleId(BaseActivity.this,userDetails.getRoleId());
                                        AppPreferenceHandler.setContextId(BaseActivity.this,userDetails.getContextId());
                                        AppPreferenceHandler.setAccessToken(BaseActivity.this,userDetails.getAccessToken());
                                        AppPreferenceHandler.setBatchIdStr(BaseActivity.this,userDetails.getBatchId());
                                        // Integer.parseInt throws NumberFormatException if the
                                        // stored batch id is not a decimal integer.
                                        AppPreferenceHandler.setBatchIdInt(BaseActivity.this,Integer.parseInt(userDetails.getBatchId()));
                                        AppPreferenceHandler.setSchoolName(BaseActivity.this,userDetails.getSchoolname());
                                        AppPreferenceHandler.setLogoId(BaseActivity.this,userDetails.getLogoId());
                                        AppPreferenceHandler.setAssignmentModuleName(BaseActivity.this,userDetails.getAssignmentModuleName());
                                        // Updating the header name straight away means the next
                                        // dropdown leaves out the newly chosen account.
                                        setUserName(userDetails.getUserFullName());

                                        // Roles "1" and "2" both show a toast and open
                                        // DashboardActivityStudent, role "3" DashboardActivityAdmin.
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
                                // A title that matched no saved account, such as a role menu item,
                                // is handed to the normal navigation handler.
                                if(!ifSelectedMenuPresent){
                                    return BaseActivity.this.onNavigationItemSelected(item);
                                }

                            }
                              // Returning false means the tapped account item is not shown as
                              // selected.
                              return false;

                        }
                    });

                }
    }
}
