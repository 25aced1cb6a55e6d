/*
 * Shows a dashboard with four tiles: about us, gallery and registration each open their own
 * screen, and social media only shows an under-development toast. onCreate first finds the views
 * and sets the toolbar title, then attaches one click listener per tile. The views must be found
 * first, because each listener method dereferences its field.
 */
package com.norvetia.android.maplepre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetia.android.maplepre.R;

public class DashboardNewUser extends BaseActivity implements View.OnClickListener{

    /**
     * Tile views filled in by initialization; the registration tile opens FranchiseActivity.
     */
    LinearLayout aboutUs, socialMedia, registration, gallery;
    TextView toolbarName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_new_user);
        initialization();
        socialMediaCall();
        registrationCall();
        aboutUsCall();
        galleryModule();
    }

    private void galleryModule() {
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardNewUser.this, NewUserGalleryActivity.class);
                startActivity(intent);
            }
        });
    }

    private void aboutUsCall() {
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardNewUser.this, AboutUs.class);
                startActivity(intent);
            }
        });
    }

    private void registrationCall() {
        registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardNewUser.this, FranchiseActivity.class);
                startActivity(intent);
            }
        });
    }

    private void socialMediaCall() {
        socialMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placeholder only: no screen is opened for this tile.
                Toast.makeText(DashboardNewUser.this, "Under Development", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initialization() {
        //Set custom title in Toolbar
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        toolbarName.setText("Dashboard");

        aboutUs = (LinearLayout) findViewById(R.id.about_us);
        socialMedia = (LinearLayout) findViewById(R.id.social_media);
        registration = (LinearLayout) findViewById(R.id.registration);
        gallery = (LinearLayout) findViewById(R.id.new_user_gallery);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the title each time the screen returns to the front, not only at creation.
        toolbarName.setText("Dashboard");
    }
}
