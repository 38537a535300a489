/*
 * Shows the normal-login layout and adds nothing beyond the SessionManager set up by BaseActivity.
 */
package com.pridevio.ideovateCare.MobileLogin;

import android.os.Bundle;

import com.pridevio.ideovateCare.BaseActivity;
import com.pridevio.ideovateCare.R;

/** The screen behind the normal-login link. */
public class NormalLogin_SingleSchool extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_login);
    }
}
