/*
 * Hosts the reporter update screen: onCreate inflates activity_reporter_update__profile and keeps
 * a reference to its update_framelay FrameLayout. No fragment is added to it here.
 */
package com.valravik.lnireporter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

public class ReporterUpdate_Profile extends AppCompatActivity {
    FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporter_update__profile);

        frameLayout = findViewById(R.id.update_framelay);

        if (findViewById(R.id.update_framelay) != null) {
            if (savedInstanceState != null) {

            }
        }
    }
}
