/*
 * Gives each subclassing screen a SessionManager, created in onCreate, so it exists only after
 * super.onCreate returns.
 */
package com.pridevio.ideovateCare;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    protected SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
    }
}
