package com.valravik.lnireporter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** The settings screen that the home screen opens for an active reporter. */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
