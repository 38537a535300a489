/*
 * Drives the mobile-login screen under Robolectric against a SchoolServer on a free local port,
 * whose address is written into the "Session" preferences before each activity is built. Helpers
 * enter numbers and OTPs through the screen's own widgets, answer the phone-number hint picker,
 * and poll the main looper until the asynchronous replies arrive. Each test then checks which
 * screen, dialog, toast or stored data results for one case: one student, two students, an
 * inactive student, an unknown number, no network or a stopped server.
 */
package com.pridevio.ideovateCare.MobileLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.credentials.Credential;
import com.pridevio.ideovateCare.GridActivity;
import com.pridevio.ideovateCare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MobileLogin_SingleSchoolTest {
    private SchoolServer server;
    private MobileLogin_SingleSchool activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back through getPort; the data file
        // decides which numbers have students.
        server = new SchoolServer(0, "stubs/students.json");
        // commit writes synchronously, so the URL is stored before setupActivity creates the
        // screen and its SessionManager reads base_url.
        RuntimeEnvironment.getApplication().getSharedPreferences("Session", Context.MODE_PRIVATE).edit()
                .putString("base_url", "http://localhost:" + server.getPort() + "/").commit();
        activity = Robolectric.setupActivity(MobileLogin_SingleSchool.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the server answers on another thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about 5 s; each round idles the paused main looper
        // so work posted from background threads, such as onPostExecute, can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking again after the loop makes a timeout fail the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Gives null while the latest dialog is hidden, so waitForDialog only matches a dialog
        // still on screen.
        return dialog.isShowing() ? message.getText().toString() : null;
    }

    private static void waitForDialog(String message) throws InterruptedException {
        waitFor(() -> message.equals(dialogMessage()));
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling lets the button's click handler and anything it posts run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStartedActivity() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void sendOtp(String mobile) throws InterruptedException {
        activity.mobileInput.setText(mobile);
        activity.submitButton.performClick();
        // The test treats the button text turning back to "SUBMIT" as the sign that the OTP
        // request has been answered.
        waitFor(() -> activity.submitButton.getText().toString().equals("SUBMIT"));
    }

    private void submitOtp(String otp) {
        activity.otpInput.setText(otp);
        activity.submitButton.performClick();
    }

    /** Answers the phone-number hint picker as the device would, then lets the 2 s delay pass. */
    private void pickHint(String phone) {
        activity.mobileInput.requestFocus();
        // Focusing the number field is expected to launch the hint picker for a result, whose
        // Intent is answered with a Credential carrying the phone number as its id.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder(phone).build());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        assertEquals("Verifying Your Mobile Number", shadowOf(activity.progressDialog).getMessage().toString());
        // The country code is stripped: "+919876543210" leaves "9876543210", while "+91" leaves an
        // empty number.
        assertEquals(phone.replace("+91", ""), activity.mobileInput.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void startsOnTheMobileStepAndChecksTheNumber() {
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.mobileLayout.getVisibility());
        assertEquals(View.GONE, activity.otpLayout.getVisibility());
        assertNotNull(activity.logoView.getDrawable());

        activity.submitButton.performClick();
        // Empty input and a nine-digit number must each set an error on the field.
        assertEquals("Cannot Be Empty", activity.mobileInput.getError().toString());
        activity.mobileInput.setText("987654321");
        activity.submitButton.performClick();
        assertEquals("Length should be 10", activity.mobileInput.getError().toString());
    }

    @Test
    public void sendOtpShowsTheOtpStepAndTheCountdown() throws Exception {
        sendOtp("9876543210");
        assertEquals(View.VISIBLE, activity.otpLayout.getVisibility());
        assertEquals("OTP Sent to 9876543210", activity.otpText.getText().toString());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // After 10 simulated seconds the countdown ring's title must read "19".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("19", activity.progressBar.title);

        activity.otpInput.performClick();
        assertEquals(View.VISIBLE, activity.submitButton.getVisibility());
    }

    @Test
    public void submitOtpLogsInTheOnlyStudent() throws Exception {
        sendOtp("9876543210");
        submitOtp("");
        assertEquals("OTP Required", ShadowToast.getTextOfLatestToast());
        // "0000" can never match, as the server draws a new OTP from 1000 + nextInt(9000), that is
        // 1000 to 9999.
        submitOtp("0000");
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // The test uses otpCode as the OTP the screen received, so this is the right code.
        submitOtp(activity.otpCode);

        waitFor(activity::isFinishing);
        assertEquals(GridActivity.class.getName(), nextStartedActivity());
        // A single student ends in GridActivity, with the token-update reply saved as user_data
        // and the student's id stored in the SchoolParent database.
        assertTrue(activity.prefs.getString("user_data", "").contains("\"student_name\":\"Asha\""));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("SchoolParent").getPath(), null, 0);
             Cursor row = db.rawQuery("select student_id from SchoolParent", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("101", row.getString(0));
        }
    }

    @Test
    public void refusedTokenUpdateKeepsTheOtpStep() throws Exception {
        // The test expects this number to pass mobile login but fail token update: the server
        // drops only status "2" at login, yet accepts only status "0" at update.
        sendOtp("9876543212");
        submitOtp(activity.otpCode);
        // Once the progress dialog closes, the screen must still be open, because the refused
        // update does not log in.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rightOtpForTwoStudentsOpensTheChoice() throws Exception {
        sendOtp("9876543211");
        submitOtp(activity.otpCode);

        // The chooser's Intent carries the login reply in student_data, so building
        // ChooseStudentActivity from it lists the same two students.
        Intent choice = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseStudentActivity.class.getName(), choice.getComponent().getClassName());
        ChooseStudentActivity chooser = Robolectric.buildActivity(ChooseStudentActivity.class, choice).setup().get();
        ListView students = chooser.findViewById(R.id.lvStudents);
        assertEquals(2, students.getCount());
        assertEquals("Ravi", students.getItemAtPosition(0));
        assertEquals("Meena", students.getItemAtPosition(1));
        shadowOf(students).performItemClick(1);
        assertEquals(GridActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resendRestartsTheCountdownOrRestartsTheScreen() throws Exception {
        sendOtp("9876543210");
        activity.otpInput.performClick();
        activity.resendView.performClick();
        // Resending from the OTP step restarts the countdown and hides the submit button again.
        waitFor(() -> activity.progressBar.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.submitButton.getVisibility());

        // A fresh screen has no number, so resend must ask for one; confirming restarts the screen
        // by finishing it and starting it anew.
        activity = Robolectric.setupActivity(MobileLogin_SingleSchool.class);
        activity.resendView.performClick();
        waitForDialog("Please Provide a Mobile Number Registered with School");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(MobileLogin_SingleSchool.class.getName(), nextStartedActivity());
    }

    @Test
    public void refusalsShowTheirAlerts() throws Exception {
        // For an unlinked number the server replies "There is no students are linked with this
        // mobile"; the screen is expected to show its own wording instead.
        activity.mobileInput.setText("9999999999");
        activity.submitButton.performClick();
        waitForDialog("Your Mobile Number Doesn't match with Students in Selected School");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        activity.mobileInput.setText("9876543213");
        activity.submitButton.performClick();
        waitForDialog("The Student Linked with this Mobile Number is inactive, Please contact School Admin");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // "+91" strips to an empty number, which the server refuses with "Mandatory fields are
        // required".
        pickHint("+91");
        waitForDialog("Mandatory fields are required");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Removing the active network makes ConnectionDetector report no connection, and
        // confirming the alert that follows closes the screen.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.mobileInput.setText("9876543210");
        activity.submitButton.performClick();
        waitForDialog("Check Your Internet Connection");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsAToast() throws Exception {
        // With the server stopped the connection fails, WebRequestTask returns null and toasts
        // instead of calling back, so the OTP step never appears.
        server.stop();
        activity.mobileInput.setText("9876543210");
        activity.submitButton.performClick();
        waitFor(() -> "Could not reach the server".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.otpLayout.getVisibility());
    }

    @Test
    public void hintLogsInTheOnlyActiveStudent() throws Exception {
        pickHint("+919876543210");
        waitFor(activity::isFinishing);
        assertEquals(GridActivity.class.getName(), nextStartedActivity());
        // The hint path needs no OTP entry; the stored school_id "7" and the user_data come from
        // the reply for this number.
        assertEquals("7", activity.prefs.getString("school_id", null));
        assertTrue(activity.prefs.getString("user_data", "").contains("\"student_name\":\"Asha\""));
    }

    @Test
    public void hintForAnInactiveStudentOffersACallToTheSchool() throws Exception {
        pickHint("+919876543212");
        waitForDialog("Your Account is Inactive.\nPlease Contact School Admin.");
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Alert!!", title.getText().toString());
        // The masked parent email must already be on screen when the inactive-account alert
        // appears.
        assertEquals(" kir********t@example.com", activity.emailOtpView.getText().toString());

        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Confirming the alert opens the dialler with the school's number rather than placing a
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:04423456789", dial.getDataString());
    }

    @Test
    public void hintWithSeveralStudentsOpensTheChoice() throws Exception {
        pickHint("+919876543211");
        waitFor(activity::isFinishing);
        assertEquals(ChooseStudentActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void normalLoginLinkOpensNormalLogin() {
        activity.normalLoginView.performClick();
        assertEquals(NormalLogin_SingleSchool.class.getName(), nextStartedActivity());
    }

    @Test
    public void secondBackPressClosesTheApp() {
        // The first back press only warns; the second, straight after, finishes the activity.
        activity.onBackPressed();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
