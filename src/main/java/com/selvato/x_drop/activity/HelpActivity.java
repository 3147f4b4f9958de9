/*
 * Static help screen whose close handler finishes the activity and returns to the previous screen.
 */
package com.selvato.x_drop.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selvato.x_drop.R;


public class HelpActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
    }
    public void close(View v) {

        finish();
    }
}
