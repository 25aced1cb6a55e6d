/*
 * Inflates the activity_about_us layout when created, then calls initialization, whose body is
 * empty. The toolbar_Name and toolbar fields are never assigned in this class.
 */
package com.norvetia.android.maplepre.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.norvetia.android.maplepre.R;

public class AboutUsActivity extends AppCompatActivity {

    TextView toolbar_Name;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initialization();
    }
    private void initialization()
    {
    }

}
