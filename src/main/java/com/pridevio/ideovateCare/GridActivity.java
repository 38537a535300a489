package com.pridevio.ideovateCare;

import android.os.Bundle;

/** The home screen that opens after login. */
public class GridActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first so BaseActivity sets up sessionManager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
    }
}
