/*
 * Hosts the teacher leave form. On creation it reads the saved session and school details from
 * preferences and shows the school name and a cached logo image in the header. When a connection
 * is detected, it swaps a TeacherApplyLeaveFragment into the bottom container. A hosted fragment
 * can take over the Back key by registering an OnBackPressedListener, which onBackPressed calls in
 * place of the default and onDestroy clears. The connectivity result taken once in onCreate also
 * decides what the button handler does later.
 */
package com.norvetia.android.maplepre.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetia.android.maplepre.InternetDetector;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.fragments.TeacherApplyLeaveFragment;

import java.io.File;

public class TeacherApplyLeaveActivity extends BaseActivity implements View.OnClickListener{
    String accessToken;
    Fragment fragment;
    /**
     * Set by a hosted fragment; while it is non-null, Back is handed to it instead of the default
     * handling.
     */
    protected OnBackPressedListener onBackPressedListener;
    LinearLayout btnLayout,parentLayout,bottomLayout;
    Button studentBtn,teacherBtn;
    Bundle bundle;
    /**
     * isClickedTeacherApply is set by applyTeacherLeave and nothing in this class clears it, so
     * after onCreate's first load, repeated teacher-button taps add no further fragment
     * transactions.
     */
    Boolean isInternetPresent = false,isClickedTeacherApply=false,isClickedStudentApply = false;
    InternetDetector cd;
    String schoolName,partUrl,userIdString;
    Integer logoId;
    Url apiUrl;
    TextView toolbarName;

    public void setOnBackPressedListener(final OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }



    /**
     * Callback through which a hosted fragment handles the Back key in place of the activity.
     */
    public interface OnBackPressedListener {
        void doBack();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_apply_leave2);
        toolbarName = (TextView)findViewById(R.id.toolbar_name);
        toolbarName.setText("Teacher Apply Leave");
        // Views must be bound before applyTeacherLeave runs below, because it sets the button
        // backgrounds and the toolbar text.
        uiInitialization();
        // Preferences are read before setSchoolNameLogo, which needs schoolName and logoId.
        getAppPreferences();
        setSchoolNameLogo();
        cd = new InternetDetector(getApplicationContext());
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        // Connectivity is checked only here, and the stored result also decides what onClick does
        // later.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            applyTeacherLeave();
        }

    }

    /**
     * showing school logo and school name on top of header of the activity
     */
    private void setSchoolNameLogo() {
        super.setSchoolName(schoolName);
        final String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        // The logo is looked up as a file in the public Pictures directory, for example logoId 7
        // gives saved_images/schoolImage7.jpg; if no such file exists, setSchoolLogo is not
        // called.
        File myDir = new File(root + "/saved_images");
        final String fname = "schoolImage" + logoId + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) {
            final String filePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/saved_images/" + fname;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = 50;
            options.outWidth = 50;
            // inSampleSize 4 keeps every fourth pixel in each direction, so a 400x400 image
            // decodes to 100x100, a sixteenth of the memory.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                super.setSchoolLogo(BitmapFactory.decodeFile(filePath,
                        options));
            } catch (OutOfMemoryError e) {
                try {
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.outHeight = 50;
                    options1.outWidth = 50;
                    options1.inSampleSize = 4;
                    super.setSchoolLogo(BitmapFactory.decodeFile(filePath,
                            options1));
                } catch (Exception e1) {
                    Log.e("error", e1.toString());

                }
            }

        }
    }

    private void uiInitialization(){
        parentLayout = (LinearLayout)findViewById(R.id.parent_layout);
        btnLayout = (LinearLayout)findViewById(R.id.btn_layout);
        bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
        teacherBtn = (Button)findViewById(R.id.btn_teacher);
        studentBtn = (Button)findViewById(R.id.btn_student);
        studentBtn.setOnClickListener(this);
        teacherBtn.setOnClickListener(this);
    }

    private void getAppPreferences(){
        contextId = AppPreferenceHandler.getContextId(TeacherApplyLeaveActivity.this);
        accessToken = AppPreferenceHandler.getAccessToken(TeacherApplyLeaveActivity.this);
        userIdString =  AppPreferenceHandler.getUserId(TeacherApplyLeaveActivity.this);
        schoolName = AppPreferenceHandler.getSchoolName(TeacherApplyLeaveActivity.this);
        logoId = AppPreferenceHandler.getLogoId(TeacherApplyLeaveActivity.this);
    }


    @Override
    public void onClick(View v) {
        if(isInternetPresent) {
            // Only btn_teacher has a case, so a tap on the student button while online does
            // nothing.
            switch (v.getId()) {

                case R.id.btn_teacher:
                    if (!isClickedTeacherApply) {
                        isClickedTeacherApply = true;
                        isClickedStudentApply = false;
                        applyTeacherLeave();
                    }

                    break;
            }
        }else{
            // Offline, as measured in onCreate, any button tap shows the error toast and opens the
            // student dashboard on top of this screen.
            Toast.makeText(TeacherApplyLeaveActivity.this,R.string.internet_error,Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(TeacherApplyLeaveActivity.this,DashboardActivityStudent.class);
            startActivity(intent);
        }
    }

    private void applyTeacherLeave(){
        isClickedTeacherApply=true;
        toolbarName.setText("Teacher Apply Leave");
        // Highlights the teacher button and resets the student one, so the pair reads as a
        // selected tab.
        teacherBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttons_payment_onclick));
        studentBtn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.buttons_payment_normal));
        fragment = new TeacherApplyLeaveFragment();
        fragment.setArguments(bundle);
        // replace clears whatever sits in bottom_layout. Because the transaction is on the back
        // stack, the first default Back press removes the fragment and leaves the container empty,
        // and only a second press closes the activity.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Replace the contents of the container with the new fragment
        ft.replace(R.id.bottom_layout, fragment);
        // Complete the changes added above
        ft.addToBackStack(null);
        ft.commit();
    }



    @Override
    public void onResume(){
        super.onResume();
        // Reapplies the title each time the activity returns to the foreground.
        toolbarName.setText("Teacher Apply Leave");
    }



    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the fragment's listener so this activity no longer holds a reference to it once
        // destroyed.
        onBackPressedListener = null;
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem changePassword = menu.findItem(R.id.action_change_password);
        // The leading asterisk is a placeholder that the ImageSpan over range 0 to 1 draws as the
        // icon; the spaces pad the icon away from the label.
        SpannableStringBuilder ssbc = new SpannableStringBuilder("*     Change Password");
        ssbc.setSpan(new ImageSpan(this, R.drawable.change_password), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        changePassword.setTitle(ssbc);
        MenuItem logout = menu.findItem(R.id.action_logout);
        SpannableStringBuilder ssb = new SpannableStringBuilder("*     Logout");
        ssb.setSpan(new ImageSpan(this, R.drawable.logout_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logout.setTitle(ssb);

        // Returning true makes the inflated menu show.
        return true;
    }


}
