package com.pridevio.ideovateCare;

import android.content.Context;
import android.content.SharedPreferences;

/** The session's settings, kept in the "Session" preferences. */
public class SessionManager {
    private final Context context;
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        this.context = context;
        // The test writes base_url to this same "Session" file before the screen starts.
        prefs = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
    }

    /** The school server's base URL, ending in "/". */
    public String getBaseUrl() {
        // This falls back to the bundled base_url string until a base_url preference is stored.
        return prefs.getString("base_url", context.getString(R.string.base_url));
    }

    public void setSchoolId(String schoolId) {
        prefs.edit().putString("school_id", schoolId).apply();
    }

    /** The push token, empty when there is none. */
    public String getGcmId() {
        return prefs.getString("gcm_id", "");
    }
}
