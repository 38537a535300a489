package com.pridevio.ideovateCare.MobileLogin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The OTP field of the login screen. */
public class OtpEditText extends AppCompatEditText {
    /**
     * Layout inflation needs this two-argument constructor.
     */
    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
