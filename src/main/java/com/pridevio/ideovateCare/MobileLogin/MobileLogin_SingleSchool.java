/*
 * Signs a parent in by mobile number. The number is posted to the mobile-login endpoint, which
 * replies with the linked students and, for a typed number, an OTP that the screen checks against
 * what the user enters. There are two entry paths: typing ten digits and pressing the button
 * (request type "1", which needs the OTP), or picking a number from the Google credential hint
 * picker (type "2", which goes straight on without a typed OTP). Both paths end in openNextScreen.
 * With more than one student it opens a chooser screen. With one student it posts a token update,
 * and on success stores each student in SharedPreferences and a local SQLite table, then opens the
 * grid screen. The response handlers fill the fields mobile, schoolId, studentId, studentCount,
 * otpCode and studentDetails, and later steps read them, so a login request must finish before the
 * submit button or openNextScreen relies on them.
 */
package com.pridevio.ideovateCare.MobileLogin;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pridevio.ideovateCare.BaseActivity;
import com.pridevio.ideovateCare.GridActivity;
import com.pridevio.ideovateCare.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.ResponseCallback;
import config.ApiConstants;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import network.ConnectionDetector;
import webservice.WebRequestTask;

/**
 * The activity registers itself with the GoogleApiClient as both connection callback and failure
 * listener, so it must implement both interfaces; all three callback bodies are empty.
 */
public class MobileLogin_SingleSchool extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    Button submitButton;
    EditText mobileInput;
    /**
     * studentId is taken from the first student of a single-student response, and mobile from the
     * input box or the picked credential; openNextScreen reads both.
     */
    String studentId, mobile, imageUrl;
    ImageView logoView;
    ProgressDialog progressDialog;
    TextView otpText, resendView, emailOtpView, normalLoginView;
    Context context;
    SharedPreferences prefs;
    /**
     * Phone number from the hint picker, with every "+91" in the credential id removed.
     */
    String credentialPhone;
    private GoogleApiClient googleApiClient;
    /**
     * OTP entry box; clicking it hides the countdown and shows the submit button again.
     */
    OtpEditText otpInput;
    SQLiteDatabase database;
    CircularProgressBar progressBar;
    /**
     * The whole last parsed mobile-login response. It is stored before its status is checked and
     * is passed as a string to the chooser screen when more than one student is linked.
     */
    JSONObject studentDetails = new JSONObject();
    LinearLayout mobileLayout, otpLayout;
    /**
     * Server OTP as a decimal string. Only a type "1" success sets it. The SUBMIT check compares
     * it with the typed text, and resendOtp sends it back.
     */
    String otpCode;
    /**
     * hintRequestCount allows the phone picker only while it is 1: the first focus raises it to 2,
     * and using a picked number resets it. backPressCount makes the first back press show a toast
     * and become 2; any later press closes the task.
     */
    long hintRequestCount = 1, backPressCount = 1;
    /**
     * Directory holding the app's databases, rebuilt in onCreate and combined with tableName to
     * form databasePath.
     */
    private static String databaseDir = "";
    /**
     * Used as both the database file name and the table name inside it.
     */
    private static String tableName = "SchoolParent";
    /**
     * gcmId is read from the session manager in onCreate; it is sent in the token update and
     * stored with every student entry.
     */
    String databasePath, schoolId, gcmId;
    /**
     * A second handle on the same database file, opened in onCreate and used only for the insert
     * or update after a successful token response.
     */
    SQLiteDatabase tableDatabase;
    /**
     * rowCount is the SchoolParent row count taken in onCreate and decides between insert and
     * update. studentCount comes from the response's optional "count" field and keeps its old
     * value (initially 0) when that field is absent.
     */
    int rowCount, studentCount;

    /**
     * Posts the school, student and gcm ids to the given URL. On "success" it records every
     * returned student twice: as a JSON array in SharedPreferences and as rows in the SchoolParent
     * table. It then replaces this screen with GridActivity. Any other response leaves the screen
     * unchanged.
     */
    private void updateParentToken(final JSONObject jsonObject, String url) {
        WebRequestTask mWebRequest = new WebRequestTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("UpdateTokenResponse", response);
                    final JSONObject jsonObject = new JSONObject(response);
                    String resp = jsonObject.getString(getString(R.string.resp));
                    // images_path is read before the status check, so a reply without it throws
                    // JSONException here and nothing else runs.
                    String imgUrl = jsonObject.getString("images_path");
                    if (resp.equals("success")) {
                        otpLayout.setVisibility(View.VISIBLE);
                        mobileLayout.setVisibility(View.GONE);

                        JSONArray jsonArray;
                        try {
                            jsonArray = jsonObject.getJSONArray("student_details");
                            JSONObject totalStudentArrayJson;
                            String schoolId, studentRegId, dob, userType, schoolName, firstName, studentId, classId, classType, profile;
                            // Collects one login entry per student; the array then replaces the
                            // whole "user_data" value in one write.
                            JSONArray jsonArrayPrefs = new JSONArray();
                            SharedPreferences.Editor editor = prefs.edit();
                            for (int k = 0; k < jsonArray.length(); k++) {
                                totalStudentArrayJson = jsonArray.getJSONObject(k);
                                firstName = totalStudentArrayJson.getString("first_name");
                                schoolId = totalStudentArrayJson.getString("school_id");
                                classId = totalStudentArrayJson.getString("class_id");
                                userType = totalStudentArrayJson.getString("user_type");
                                classType = totalStudentArrayJson.getString("class_type");
                                studentId = totalStudentArrayJson.getString("student_id");
                                studentRegId = totalStudentArrayJson.getString("student_reg_id");
                                schoolName = totalStudentArrayJson.getString("school_name");
                                dob = totalStudentArrayJson.getString("dob");
                                JSONObject gcmJson = new JSONObject();
                                gcmJson.put("school_id", schoolId);
                                gcmJson.put("uemail", studentRegId);
                                gcmJson.put("upwd", dob);
                                gcmJson.put("utype", userType);
                                gcmJson.put("mute", "1");
                                gcmJson.put("ulogin", "1");
                                gcmJson.put("school_name", schoolName);
                                gcmJson.put("student_name", firstName);
                                gcmJson.put("student_id", studentId);
                                gcmJson.put("class_id", classId);
                                gcmJson.put("class_type", classType);
                                gcmJson.put("gcm_id", gcmId);
                                profile = totalStudentArrayJson.getString("image");
                                // The stored profile URL is images_path, a slash, then the
                                // student's image name; for example "p" and "a.jpg" give
                                // "p/a.jpg". The table rows have no such column.
                                gcmJson.put("student_profile", imgUrl + "/" + profile);
                                jsonArrayPrefs.put(gcmJson);
                            }
                            editor.putString("user_data", jsonArrayPrefs.toString());
                            editor.apply();
                            // One ContentValues is reused across students. Every key is put again
                            // on each pass, so each write carries only the current student's
                            // values.
                            ContentValues values = new ContentValues();
                            for (int k = 0; k < jsonArray.length(); k++) {
                                totalStudentArrayJson = jsonArray.getJSONObject(k);
                                firstName = totalStudentArrayJson.getString("first_name");
                                schoolId = totalStudentArrayJson.getString("school_id");
                                classId = totalStudentArrayJson.getString("class_id");
                                userType = totalStudentArrayJson.getString("user_type");
                                classType = totalStudentArrayJson.getString("class_type");
                                studentId = totalStudentArrayJson.getString("student_id");
                                studentRegId = totalStudentArrayJson.getString("student_reg_id");
                                schoolName = totalStudentArrayJson.getString("school_name");
                                dob = totalStudentArrayJson.getString("dob");
                                values.put("school_id", schoolId);
                                values.put("uemail", studentRegId);
                                values.put("upwd", dob);
                                values.put("utype", userType);
                                values.put("mute", "1");
                                values.put("ulogin", "1");
                                values.put("school_name", schoolName);
                                values.put("student_name", firstName);
                                values.put("student_id", studentId);
                                values.put("class_id", classId);
                                values.put("class_type", classType);
                                values.put("gcm_id", gcmId);
                                // rowCount 0 (an empty table when onCreate ran) inserts a new row;
                                // otherwise the row with id 1 is overwritten in place.
                                if (rowCount == 0) {
                                    tableDatabase.insert(tableName, null, values);
                                    tableDatabase.close();
                                } else {
                                    tableDatabase.update(tableName, values, "id=" + 1, null);
                                    tableDatabase.close();
                                }
                            }
                            // The current activity is finished before GridActivity starts, so back
                            // does not return to the login screen.
                            finish();
                            startActivity(new Intent(MobileLogin_SingleSchool.this, GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        mWebRequest.execute();
    }

    /**
     * Hides the soft keyboard using the focused view's window token. When nothing has focus, a new
     * detached View stands in so getWindowToken has an object to call.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posts the package name and number to the mobile-login endpoint. otpType "1" shows the OTP
     * layout and starts a 30-second resend lock. Type "2" checks the account status and continues
     * without an OTP. A "failed" reply shows a dialog only when its message matches one of three
     * exact texts; any other text shows nothing.
     */
    private void sendOtpRequest(final String mobileNumber, final String otpType) {
        // Offline, no request is sent; the dialog's button closes the activity.
        if (new ConnectionDetector(this).isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("package_name", "com.pridevio.ideovateCare");
                jsonObject.put("mobile", mobileNumber);
                String url = sessionManager.getBaseUrl() + ApiConstants.Endpoints.MOBILE_LOGIN;
                WebRequestTask webRequest = new WebRequestTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseCallback() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject studentObj = new JSONObject(s);
                            studentDetails = studentObj;
                            JSONArray studentArray = null;
                            String statusResponse = studentObj.getString("status");
                            // count is optional; when it is missing, studentCount keeps its
                            // earlier value and decides the branches below.
                            if (studentObj.has("count")) {
                                studentCount = studentObj.getInt("count");
                            }
                            if (statusResponse.equals("success")) {
                                // Both type branches read element 0 of studentArray, so a success
                                // reply is expected to carry at least one student.
                                if (studentObj.has("student_details")) {
                                    studentArray = studentObj.getJSONArray("student_details");
                                }
                                if (otpType.equals("1")) {
                                    // The OTP is parsed as an int and turned back into text, e.g.
                                    // 4821 becomes "4821". A value sent as text with leading zeros
                                    // would lose them in this round trip.
                                    otpCode = String.valueOf(studentObj.getInt("otp"));
                                    normalLoginView.setVisibility(View.GONE);
                                    otpText.setText("OTP Sent to " + mobileNumber);
                                    // The first student's school id is saved to the session
                                    // whatever the student count.
                                    schoolId = studentArray.getJSONObject(0).getString("school_id");
                                    sessionManager.setSchoolId(schoolId);
                                    if (studentCount == 1) {
                                        studentId = studentArray.getJSONObject(0).getString("student_id");
                                        String parentEmail = studentArray.getJSONObject(0).getString("parent_email");
                                        studentArray.getJSONObject(0).getString("status");
                                        schoolId = studentArray.getJSONObject(0).getString("school_id");
                                        otpLayout.setVisibility(View.VISIBLE);
                                        mobileLayout.setVisibility(View.GONE);
                                        // The email OTP link appears only when exactly one student
                                        // is linked and that student's parent email is non-empty.
                                        if (!parentEmail.isEmpty()) {
                                            emailOtpView.setVisibility(View.VISIBLE);
                                        } else {
                                            emailOtpView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        otpLayout.setVisibility(View.VISIBLE);
                                        mobileLayout.setVisibility(View.GONE);
                                        emailOtpView.setVisibility(View.GONE);
                                    }
                                    // Locks the number box and hides the button for 30 seconds.
                                    // Ticks come every second and show the whole seconds left,
                                    // e.g. 15400 ms shows "15". onFinish brings the button back
                                    // for the resend or submit step.
                                    mobileInput.setClickable(false);
                                    progressBar.setVisibility(View.VISIBLE);
                                    submitButton.setVisibility(View.GONE);
                                    new CountDownTimer(30000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            progressBar.setTitleColor(getResources().getColor(R.color.red));
                                            progressBar.setTitle("" + millisUntilFinished / 1000);
                                            mobileInput.setFocusable(false);
                                            mobileInput.setClickable(false);
                                            mobileInput.setEnabled(false);
                                        }

                                        @Override
                                        public void onFinish() {
                                            progressBar.setVisibility(View.GONE);
                                            mobileInput.setFocusable(true);
                                            mobileInput.setClickable(true);
                                            submitButton.setVisibility(View.VISIBLE);
                                        }
                                    }.start();
                                    // The button label is the mode flag read by the click handler
                                    // in onCreate, so it must change to "SUBMIT" for OTP checking
                                    // to take over.
                                    submitButton.setText("SUBMIT");

                                } else if (otpType.equals("2")) {
                                    // Picker path: there is no OTP to check, so a single active
                                    // student or several students go on directly.
                                    schoolId = studentArray.getJSONObject(0).getString("school_id");
                                    sessionManager.setSchoolId(schoolId);
                                    // fetch email details here
                                    if (studentCount == 1) {
                                        AlertDialog.Builder alertBuilder;
                                        studentId = studentArray.getJSONObject(0).getString("student_id");
                                        String parentEmail = studentArray.getJSONObject(0).getString("parent_email");
                                        String status = studentArray.getJSONObject(0).getString("status");
                                        final String schoolTel = studentArray.getJSONObject(0).getString("school_tel");
                                        // Status "1", "3" or "4" counts as inactive and shows a
                                        // blocking dialog; any other status continues to
                                        // openNextScreen.
                                        if (status.equals("1") || (status.equals("3")) || (status.equals("4"))) {
                                            alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                            alertBuilder.setMessage("Your Account is Inactive.\nPlease Contact School Admin.");
                                            alertBuilder.setTitle("Alert!!");
                                            // getString returns the text "null" for a JSON null,
                                            // so both "null" and empty hide the call button.
                                            if (!schoolTel.equals("null") && !schoolTel.equals("")) {
                                                alertBuilder.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                        callIntent.setData(Uri.parse("tel:" + schoolTel));
                                                        startActivity(callIntent);
                                                    }
                                                });
                                            }
                                            alertBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Closing the inactive-account dialog also closes
                                                    // this screen.
                                                    finish();
                                                }
                                            });
                                            alertBuilder.show();
                                        } else {
                                            openNextScreen();
                                        }
                                        // This runs after openNextScreen has already started its
                                        // work, so the masked address shows only while this screen
                                        // stays open.
                                        if (parentEmail.isEmpty()) {
                                            emailOtpView.setVisibility(View.GONE);
                                        } else {
                                            emailOtpView.setVisibility(View.VISIBLE);
                                            // Mask the e-mail, leaving its first three characters and the last one before '@'
                                            String desiredPattern = "(?<=.{3}).(?=[^@]*?.@)";
                                            // For a local part of six characters, the fourth and
                                            // fifth become "*": the first three and the last one
                                            // before "@" stay, and nothing after "@" changes.
                                            String result = parentEmail.replaceAll(desiredPattern, "*");
                                            emailOtpView.setText(" " + result);
                                        }
                                    } else {
                                        // Several students go straight to the chooser. A count of
                                        // 0 or 1 here takes the single-student path in
                                        // openNextScreen.
                                        emailOtpView.setVisibility(View.GONE);
                                        openNextScreen();
                                    }
                                }

                            } else if (statusResponse.equals("failed") && studentObj.get("message").equals("There is no students are linked with this mobile")) {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                alertBuilder.setMessage("Your Mobile Number Doesn't match with Students in Selected School");
                                alertBuilder.setCancelable(false);
                                alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertBuilder.show();

                            } else if (statusResponse.equals("failed") && studentObj.get("message").equals("No active Students")) {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                alertBuilder.setMessage("The Student Linked with this Mobile Number is inactive, Please contact School Admin");
                                alertBuilder.setCancelable(false);
                                alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertBuilder.show();
                            } else if (statusResponse.equals("failed") && studentObj.get("message").equals("Mandatory fields are required")) {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                alertBuilder.setMessage("Mandatory fields are required");
                                alertBuilder.setCancelable(false);
                                alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertBuilder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                webRequest.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Same offline handling as above: the request is skipped and the activity closes after
            // the user confirms.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
            alertBuilder.setMessage("Check Your Internet Connection");
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            alertBuilder.show();
        }

    }

    /**
     * Resends to the same endpoint with the stored number and current otpCode. Success restarts
     * the 30-second lock. "failed" restarts this activity from scratch. The reply's OTP, if any,
     * is not read, so the SUBMIT check keeps comparing against the earlier otpCode.
     */
    private void resendOtp() {
        if (new ConnectionDetector(this).isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("package_name", "com.pridevio.ideovateCare");
                jsonObject.put("mobile", mobile);
                jsonObject.put("otp", otpCode);
                String url = sessionManager.getBaseUrl() + ApiConstants.Endpoints.MOBILE_LOGIN;
                WebRequestTask webRequest = new WebRequestTask(MobileLogin_SingleSchool.this, jsonObject, url, new ResponseCallback() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            if (status.equals("success")) {
                                progressBar.setVisibility(View.VISIBLE);
                                submitButton.setVisibility(View.GONE);
                                new CountDownTimer(30000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        progressBar.setTitleColor(getResources().getColor(R.color.red));
                                        progressBar.setTitle("" + millisUntilFinished / 1000);
                                        mobileInput.setFocusable(false);
                                        mobileInput.setClickable(false);
                                        mobileInput.setEnabled(false);
                                    }

                                    @Override
                                    public void onFinish() {
                                        progressBar.setVisibility(View.GONE);
                                        mobileInput.setFocusable(true);
                                        mobileInput.setClickable(true);
                                        submitButton.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                                submitButton.setText("SUBMIT");
                            } else if (status.equals("failed")) {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
                                alertBuilder.setMessage("Please Provide a Mobile Number Registered with School");
                                alertBuilder.setCancelable(false);
                                alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                        // Finishing and relaunching this activity resets all
                                        // fields, including otpCode and the hint-picker counter.
                                        startActivity(new Intent(MobileLogin_SingleSchool.this, MobileLogin_SingleSchool.class));
                                    }
                                });
                                alertBuilder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                webRequest.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MobileLogin_SingleSchool.this);
            alertBuilder.setMessage("Check Your Internet Connection");
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            alertBuilder.show();
        }
    }

    /**
     * More than one student opens the chooser with the raw response, school id, image URL and
     * number. Otherwise the "Users" preferences are wiped, number and school are saved, and
     * updateParentToken does the rest.
     */
    private void openNextScreen() {
        if (studentCount > 1) {
            Intent nextIntent = new Intent(MobileLogin_SingleSchool.this, ChooseStudentActivity.class);
            nextIntent.putExtra("student_data", studentDetails.toString());
            nextIntent.putExtra("school_id", schoolId);
            nextIntent.putExtra("image_url", imageUrl);
            nextIntent.putExtra("mobile", mobile);
            finish();
            startActivity(nextIntent);
        } else {
            // The clear is queued before the later puts, so mobile and school_id remain after it.
            prefs.edit().clear().apply();

            try {
                // The token body carries the single student's ids and the gcm id; its endpoint is
                // parentLoginUpdateToken.php under the session base URL.
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("school_id", schoolId);
                jsonObject.put("student_id", studentId);
                jsonObject.put("gcm_id", gcmId);
                prefs.edit().putString("mobile", mobile).apply();
                prefs.edit().putString("school_id", schoolId).apply();
            /*Insert Registration Data*/
                updateParentToken(jsonObject, sessionManager.getBaseUrl() + "parentLoginUpdateToken.php");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views and wires their listeners. It also ensures the SchoolParent table exists and
     * records its row count, opens the second database handle, and builds the Google credentials
     * client used for the phone picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobilelogin_singleschool);
        // Keeps the keyboard from covering the screen at launch; the hint picker also hides it
        // before opening.
        hideKeyboard(MobileLogin_SingleSchool.this);
        getSupportActionBar().hide();
        prefs = getSharedPreferences("Users", Activity.MODE_PRIVATE);
        submitButton = findViewById(R.id.btnSubmit);
        mobileInput = findViewById(R.id.etMobileNumber);
        logoView = findViewById(R.id.ivLogo);
        mobileLayout = findViewById(R.id.lay1);
        otpLayout = findViewById(R.id.lay2);
        otpText = findViewById(R.id.otp_text);
        resendView = findViewById(R.id.tvResend);
        Animation hyperspaceJump = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right_anim);
        logoView.startAnimation(hyperspaceJump);
        otpInput = findViewById(R.id.etOtp);
        progressBar = findViewById(R.id.progressbar);
        emailOtpView = findViewById(R.id.tvEmailOtp);
        normalLoginView = findViewById(R.id.tvNormalLogin);
        // Opens the separate password login screen on top of this one.
        normalLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), NormalLogin_SingleSchool.class));
            }
        });
        try {
            // Creates the table if needed and counts its rows with a short-lived handle. If
            // anything here throws, rowCount stays 0 and the later write becomes an insert.
            database = this.openOrCreateDatabase("SchoolParent", MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id varchar)");
            context = MobileLogin_SingleSchool.this;
            String countQuery = "select count(*) from " + tableName;
            Cursor cursor = database.rawQuery(countQuery, null);
            Log.e("Cursor", DatabaseUtils.dumpCursorToString(cursor));
            cursor.moveToFirst();
            // count(*) always returns exactly one row, so reading column 0 after moveToFirst gives
            // the count, 0 for an empty table.
            rowCount = cursor.getInt(0);
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both branches build the app's "databases" directory, where openOrCreateDatabase placed
        // "SchoolParent", so databasePath points at that same file.
        databaseDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getApplicationInfo().dataDir + "/databases/" : getFilesDir().getParentFile().getPath() + "/databases/";
        databasePath = databaseDir + tableName;
        // This handle stays open from here until updateParentToken writes to it.
        tableDatabase = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        gcmId = sessionManager.getGcmId();
        // enableAutoManage links the client's connection to this activity's lifecycle, so no
        // manual connect or disconnect calls are needed.
        googleApiClient = new GoogleApiClient.Builder(MobileLogin_SingleSchool.this)
                .addConnectionCallbacks(MobileLogin_SingleSchool.this)
                .enableAutoManage(MobileLogin_SingleSchool.this, MobileLogin_SingleSchool.this)
                .addApi(Auth.CREDENTIALS_API).build();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text selects the action: "SEND OTP" checks the number and requests
                // type "1", and "SUBMIT" checks the typed OTP.
                if (submitButton.getText().toString().equals("SEND OTP")) {

                    if (mobileInput.getText().toString().isEmpty()) {
                        mobileInput.setError("Cannot Be Empty");
                    } else {
                        // Only exactly ten characters are sent; e.g. nine digits shows the length
                        // error and no request is made.
                        if (mobileInput.getText().toString().length() != 10) {
                            mobileInput.setError("Length should be 10");
                        }
                        if (mobileInput.getText().toString().length() == 10) {
                            if (mobileInput.getText().toString().length() == 10) {
                                mobile = mobileInput.getText().toString();
                                sendOtpRequest(mobile, "1");
                            }
                        }
                    }

                } else if (submitButton.getText().toString().equals("SUBMIT")) {
                    if (otpInput.getText().toString().isEmpty()) {
                        Toast.makeText(MobileLogin_SingleSchool.this, "OTP Required", Toast.LENGTH_SHORT).show();
                    } else if (otpCode.equals(otpInput.getText().toString())) {
                        openNextScreen();
                    } else {
                        Toast.makeText(MobileLogin_SingleSchool.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        // The picker opens only on the first focus gain; a number taken from it resets the counter
        // so the picker can open again later.
        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (hintRequestCount == 1) {
                        requestPhoneHint();
                        hintRequestCount += 1;
                    }

                }
            }
        });
        // Lets the user bring back the submit button before the 30-second countdown ends.
        otpInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        });
        // Resend reuses the number and OTP already stored by the first request.
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
            }
        });
    }

    /**
     * Asks Google Play services for a phone-number hint with a cancel button. Request code 1000 is
     * matched in onActivityResult.
     */
    private void requestPhoneHint() {
        MobileLogin_SingleSchool.hideKeyboard(MobileLogin_SingleSchool.this);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), 1000, null, 0, 0, 0);

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }


    /**
     * No action is needed on connect; the client is used only to build the picker intent.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Handles request code 1000 with RESULT_OK only: it fills the box with the picked number,
     * shows a progress dialog for two seconds, then sends a type "2" request. A cancelled picker
     * leaves hintRequestCount at 2, so focusing again does not reopen it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                // replace removes every "+91", so an id made of "+91" and ten digits leaves the
                // ten digits that the length check expects.
                credentialPhone = credential.getId().replace("+91", "");
                mobileInput.setText(credentialPhone);
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Verifying Your Mobile Number");
                progressDialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mobile = mobileInput.getText().toString();
                        progressDialog.dismiss();
                        // Resetting to 1 allows the phone picker to open again on the next focus.
                        hintRequestCount = 1;
                        sendOtpRequest(mobile, "2");
                    }
                }, 2000);
            }
        }
    }

    /**
     * The first back press only warns and counts. The second calls finishAffinity, closing this
     * task's activities rather than returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount == 1) {
            backPressCount += 1;
            Toast.makeText(context, "Press Again to Exit", Toast.LENGTH_SHORT).show();
        } else {
            finishAffinity();
        }
    }
}
