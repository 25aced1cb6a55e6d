/*
 * Builds a shared screen frame for the app's activities: subclasses call setContentView with their
 * own layout, which is placed inside a common layout that has a toolbar title, a back arrow and a
 * bottom navigation bar. The stored role id and visitor flag decide whether the bottom bar is
 * shown and which activities its items open. Every navigation move starts the target activity and
 * finishes the current one.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;

public class BaseClassActivity extends AppCompatActivity implements View.OnClickListener{


    TextView tvToolBar;
    ImageView backBtn;
    BottomNavigationView bottomNavigationView;
    /**
     * Re-read from preferences on every setContentView call. It selects both the visibility of the
     * bottom bar and the per-role navigation targets.
     */
    String currentRoleId;
    Window window;


    Toolbar mToolbar;
    private LinearLayout fullLayout;
    @Override
    public void setContentView(int layoutResID) {
        // Later code calls equals on this value, so the stored role id must be non-null.
        currentRoleId  = AppPreferenceHandler.getRoleId(this);

        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the
        // theme's status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }

        // Wrap the child layout inside the shared base layout (toolbar + bottom navigation)
        fullLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_base_class, new LinearLayout(getApplicationContext()), false);
        FrameLayout actContent = (FrameLayout) fullLayout.findViewById(R.id.activity_content_base);
        // Passing true attaches the subclass layout to the frame. The whole wrapper is then handed
        // to super, because calling this overridden setContentView again would recurse.
        getLayoutInflater().inflate(layoutResID, actContent, true);
        super.setContentView(fullLayout);


        tvToolBar = (TextView) findViewById(R.id.toolbar_name);
        backBtn = (ImageView) findViewById(R.id.base_activity_back);
        // Clicks on the back arrow go to onClick in this same activity.
        backBtn.setOnClickListener(this);

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);

        // Role "2" visitors get no bottom navigation
        if(currentRoleId.equals("2")) {
            // Only the exact string "false" shows the bar. Any other stored value hides it and
            // leaves no listener installed.
            if(AppPreferenceHandler.getIsVisitor(BaseClassActivity.this).equals("false")){
                bottomNavigationView.setVisibility(View.VISIBLE);
                bottomAction();
            }
            else{
                bottomNavigationView.setVisibility(View.GONE);
            }
        }
        else{
            // Every role other than "2" gets the listener. For roles other than "1" and "2",
            // selecting an item opens nothing but still returns true.
            bottomAction();
        }
    }

    private void bottomAction(){
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        // Both role branches map the same four menu ids. Home opens
                        // DashboardActivityStudent for both roles, while attendance, gallery and
                        // transport open role-specific activities.
                        if(currentRoleId.equals("1")) {

                            switch (item.getItemId()) {
                                case R.id.menu_footer_attendance:
                                    Intent intent1 = new Intent(getApplicationContext(), AttendanceActivity.class);
                                    startActivity(intent1);
                                    // Finishing after each start replaces the current screen, so
                                    // switching tabs does not stack activities on the back stack.
                                    finish();
                                    break;

                                case R.id.menu_footer_gallery:
                                    Intent intent2 = new Intent(getApplicationContext(), GalleryActivity.class);
                                    startActivity(intent2);
                                    finish();
                                    break;

                                case R.id.menu_footer_home:
                                    Intent intent3 = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                                    startActivity(intent3);
                                    finish();
                                    break;

                                case R.id.menu_footer_transport:
                                    Intent intent4 = new Intent(getApplicationContext(), TransportActivity.class);
                                    startActivity(intent4);
                                    finish();
                                    break;
                            }
                        }else if(currentRoleId.equals("2")){
                            switch (item.getItemId()) {
                                case R.id.menu_footer_attendance:
                                    Intent intent1 = new Intent(getApplicationContext(), TeachersAttendanceActivity.class);
                                    startActivity(intent1);
                                    finish();
                                    break;

                                case R.id.menu_footer_gallery:
                                    Intent intent2 = new Intent(getApplicationContext(), TeachersGalleryActivity.class);
                                    startActivity(intent2);
                                    finish();
                                    break;

                                case R.id.menu_footer_home:
                                    Intent intent3 = new Intent(getApplicationContext(), DashboardActivityStudent.class);
                                    startActivity(intent3);
                                    finish();
                                    break;

                                case R.id.menu_footer_transport:
                                    Intent intent4 = new Intent(getApplicationContext(), TeacherTransportActivity.class);
                                    startActivity(intent4);
                                    finish();
                                    break;
                            }

                        }
                        // Returning true marks the tapped item as selected, even when no branch
                        // matched.
                        return true;
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the override above. Here the base layout itself is the child, so it is
        // inflated into its own content frame.
        setContentView(R.layout.activity_base_class);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow id is handled. For every role it opens DashboardActivityStudent and
        // finishes the current screen.
        switch (view.getId()){

            case R.id.base_activity_back:
                startActivity(new Intent(this,DashboardActivityStudent.class));
                finish();
                break;

        }
    }
}
