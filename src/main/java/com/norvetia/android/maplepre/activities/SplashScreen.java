/*
 * Shows a splash layout with the app's version name, then sends the user to the next screen. When
 * the launching intent carries a "view" extra, openModule jumps straight to the matching module
 * screen and the splash closes at once. Otherwise getHandler waits SPLASH_TIME_OUT ms, then picks
 * the login screen or a dashboard from the stored login flag and role. onDestroy drops any pending
 * delayed launch.
 */
package com.norvetia.android.maplepre.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;

import io.fabric.sdk.android.Fabric;

public class SplashScreen extends Activity {
    String view,isLoggedIn,accessToken,roleId;
    Bundle extrasFromNotification;

    /**
     * Delay in milliseconds before getHandler's runnable routes the user.
     */
    static int SPLASH_TIME_OUT = 3000;
    /**
     * Created along with the activity, so its callbacks run on the main thread, and onDestroy can
     * cancel them.
     */
    Handler splashHandler = new Handler();
    TextView currentVersion;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs MultiDex before anything in onCreate loads classes from secondary dex files.
        MultiDex.install(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Lets the layout draw behind the status and navigation bars. The flags are set before
        // super.onCreate and setContentView run.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        super.onCreate(savedInstanceState);


        setContentView(R.layout.splash_screen);


            Bundle extras = this.getIntent().getExtras();
        Log.d("extras ", String.valueOf(extras));

        // The "view" extra takes the notification path: the module opens with no delay. Any other
        // extras, or none at all, take the timed path.
        if(extras!=null) {

            if (extras.containsKey("view")) {
                view = extras.getString("view");
                Log.d("view ", view);
                openModule(view);
                // finish does not stop onCreate, so crash reporting is still set up and the
                // version label is still filled in before this activity is destroyed.
                finish();
            }
            else{
                getHandler();
            }
        }
            else{
                getHandler();

            }

       // crash reporting

        Fabric.with(this, new Crashlytics());


        currentVersion=(TextView)findViewById(R.id.current_version);

        getCurrentVersion();

    }

    /**
     * Maps the "view" key to a screen by exact string match, including the space inside some keys.
     * Any key not listed opens DashboardActivityStudent.
     */
    private void openModule(String view) {

        switch (view) {
            case "student_event": {
                Intent intent = new Intent(this, TeacherEventListActivity.class);
                startActivity(intent);
            }
            break;
            case "student_ homework": {
                Intent intent = new Intent(this, AssignmentActivity.class);
                startActivity(intent);
            }
            break;
            case "student_ gallery": {
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivity(intent);
            }
            break;
            case "student_ news": {
                Intent intent = new Intent(this, StudentCircularListActivity.class);
                startActivity(intent);
            }
            break;

            case "student_communication": {
                Intent intent = new Intent(this, StudentCommunicationActivity.class);
                startActivity(intent);
            }
            break;
            case "student_leave_app": {
                Intent intent = new Intent(this, StudentLeaveActivity.class);
                startActivity(intent);
            }
            break;
            case "emp_leave_accept_reject": {
                Intent intent = new Intent(this, TeachersAttendanceActivity.class);
                startActivity(intent);
            }
            break;
            case "teacher_communication": {
                Intent intent = new Intent(this, StudentCommunicationActivity.class);
                startActivity(intent);
            }
            break;

            default: {
                Intent intent = new Intent(this, DashboardActivityStudent.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Posts a one-shot routing task after SPLASH_TIME_OUT ms. The task reads the preferences when
     * it fires, not when it is posted.
     */
    private void getHandler(){
        splashHandler.postDelayed(new Runnable() {
        /*
         * Showing splash screen with a timer.
         */

            @Override
            public void run() {
                // This method will be executed once the timer is over

                Intent i;
                accessToken = AppPreferenceHandler.getAccessToken(SplashScreen.this);
                isLoggedIn = AppPreferenceHandler.getIsLoggedIn(SplashScreen.this);
                roleId= AppPreferenceHandler.getRoleId(SplashScreen.this);


                System.out.println("isLOG 0  : " + isLoggedIn );

                // Only the exact text "false" counts as logged out. When logged in, roles "1" and
                // "2" go to the student dashboard and "3" goes to the admin dashboard.
                if (isLoggedIn.equals("false")  ) {
                    System.out.println("isLOG 1  : " + isLoggedIn );
                    i = new Intent(SplashScreen.this, LoginActivity.class);
                    startActivity(i);
                }
                else if(roleId.equals("1")){

                    System.out.println("isLOG 2  : " + isLoggedIn );
                    i = new Intent(SplashScreen.this, DashboardActivityStudent.class);
                    startActivity(i);

                }
                else if(roleId.equals("2")){
                    System.out.println("isLOG 2  : " + isLoggedIn );
                    i = new Intent(SplashScreen.this, DashboardActivityStudent.class);
                    startActivity(i);

                }
                else if(roleId.equals("3")){
                    System.out.println("isLOG 2  : " + isLoggedIn );
                    i = new Intent(SplashScreen.this, DashboardActivityAdmin.class);
                    startActivity(i);
                }

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);

    }

    @Override
    protected void onDestroy() {
        // Removes the pending routing task, so leaving the splash early does not launch a screen
        // later.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows this package's versionName in the label. Any lookup failure is caught and printed, and
     * the label keeps its layout text.
     */
    public  void getCurrentVersion(){
        PackageManager pm = getPackageManager();

        try {
            String currentVersion=pm.getPackageInfo(getPackageName(),0).versionName;

            this.currentVersion.setText(currentVersion);
        } catch (Exception e1) {
           e1.printStackTrace();
        }
    }


}
