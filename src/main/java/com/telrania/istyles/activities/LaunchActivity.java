/*
 * Shows the launch layout, starts MainActivity at once and finishes itself, so going back from
 * MainActivity does not return here.
 */
package com.telrania.istyles.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telrania.istyles.R;

public class LaunchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
