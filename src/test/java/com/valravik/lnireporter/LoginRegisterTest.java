/*
 * Robolectric tests for the login and registration screens, run against TestServer, which is
 * started before each test. logIn and fillRegistration drive the real widgets: they type into
 * fields, click buttons and pick a date in the date picker. Field checks are tested with no
 * network traffic. Server answers are awaited with TestServer.waitFor, and the results are read
 * back from alerts, toasts, started intents, the session and the server's STUB data.
 */
package com.valravik.lnireporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.widget.EditText;

import com.valravik.lnireporter.storage.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the error text set on the field, or null when it has none.
     */
    private static CharSequence error(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private static String alertText() {
        // The latest alert may be the progress dialog, since ProgressDialog extends AlertDialog.
        // String.valueOf turns a missing message into "null" rather than throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Only types and clicks; it returns before the server answers, so callers wait on the result
     * themselves.
     */
    static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void registeredReporterLogsIn() throws Exception {
        TestServer.register("login@example.com");
        final LoginActivity login = logIn("login@example.com", "secret1");
        TestServer.waitFor(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login finishes the login screen, starts MainActivity and saves the
        // reporter's email to the session.
        assertEquals("login@example.com", new SessionManager(login).getUserDetails().get("useremail"));
    }

    @Test
    public void loginFailuresShowTheServerText() throws Exception {
        TestServer.register("wrongpass@example.com");
        logIn("nobody@example.com", "secret1");
        // The alert shows the server's own error text, first for an unknown email and then for a
        // wrong password; the failed login starts no screen.
        TestServer.waitFor(() -> "No reporter with this email".equals(alertText()));

        final LoginActivity login = logIn("wrongpass@example.com", "other1");
        TestServer.waitFor(() -> "Wrong password".equals(alertText()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginFieldsAreCheckedBeforeSending() {
        LoginActivity login = logIn("", "");
        // Each click stops at the first failing check: empty email, then malformed email, then
        // empty password.
        assertEquals("Please enter email id", error(login, R.id.login_email));
        type(login, R.id.login_email, "not-an-email");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Please enter valid email id", error(login, R.id.login_email));
        type(login, R.id.login_email, "a@example.com");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Please enter password", error(login, R.id.login_password));
        // No dialog at all means no request was sent, since a request would have shown the
        // progress dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginLinksToRegisterAndBackClosesTheApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_reg).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.onBackPressed();
        // Back on the login screen finishes it instead of going to another screen.
        assertTrue(login.isFinishing());
    }

    private static RegisterActivity fillRegistration(String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.reg_first_name, "Asha");
        type(register, R.id.reg_last_name, "Verma");
        type(register, R.id.reg_father_name, "Vinod Verma");
        type(register, R.id.reg_email, email);
        type(register, R.id.reg_password, "secret1");
        type(register, R.id.reg_adharNo, "123412341234");
        type(register, R.id.reg_pan_no, "ABCDE1234F");
        type(register, R.id.reg_contact_details, "9876543210");
        register.findViewById(R.id.reg_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the field reads "1990-03-05".
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback queued by the positive button, so the DOB field is filled
        // before returning.
        ShadowLooper.idleMainLooper();
        return register;
    }

    @Test
    public void newReporterRegistersAndIsSentToLogin() throws Exception {
        final RegisterActivity register = fillRegistration("asha@example.com");
        assertEquals("1990-03-05", ((EditText) register.findViewById(R.id.reg_dob)).getText().toString());
        register.findViewById(R.id.reg_btn).performClick();
        // Waits for the verify-email alert. A toast names the registered address, and the server
        // stored the DOB as typed into the field.
        TestServer.waitFor(() -> register.getString(R.string.verify_email).equals(alertText()));
        assertEquals("Registered asha@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals("1990-03-05", TestServer.STUB.reporters.get("asha@example.com").getString("reporterDob"));

        // Pressing OK on that alert opens LoginActivity and finishes the register screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registrationGivesUpOnAServerThatDoesNotAnswer() throws Exception {
        RegisterActivity register = fillRegistration("unanswered@example.com");
        // While this lock on STUB is held, the server does not answer. The test waits, still
        // holding the lock, until the progress dialog has been dismissed by the error listener.
        synchronized (TestServer.STUB) {
            register.findViewById(R.id.reg_btn).performClick();
            TestServer.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // The error listener's toast replaces any server message.
        assertEquals("Timeout Error or No Coonection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameEmailTwiceIsRefused() throws Exception {
        TestServer.register("twice@example.com");
        fillRegistration("twice@example.com").findViewById(R.id.reg_btn).performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal arrives as a toast. The latest alert is still the progress dialog,
        // so no success alert was shown.
        assertEquals("A reporter with this email is already registered", ShadowToast.getTextOfLatestToast());
        assertEquals("Please wait...", alertText());
    }

    @Test
    public void registrationFieldsAreCheckedInOrder() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row gives a field, a valid value and the error expected when that field is the
        // first one still empty. The first click, with everything empty, flags the first name;
        // after it is filled, the next click flags the last name, and so on.
        Object[][] steps = {
                {R.id.reg_first_name, "Asha", "Please enter first name"},
                {R.id.reg_last_name, "Verma", "Please enter last name"},
                {R.id.reg_father_name, "Vinod", "Please enter father name"},
                {R.id.reg_email, "order@example.com", "Please enter email id"},
                {R.id.reg_password, "secret1", "Please enter password"},
                {R.id.reg_adharNo, "123412341234", "Please enter correct adhar no"},
                {R.id.reg_pan_no, "ABCDE1234F", "Please enter correct pan no"},
                {R.id.reg_contact_details, "9876543210", "Please enter correct Phone no"},
        };
        for (Object[] step : steps) {
            register.findViewById(R.id.reg_btn).performClick();
            assertEquals(step[2], String.valueOf(error(register, (Integer) step[0])));
            type(register, (Integer) step[0], (String) step[1]);
            ((EditText) register.findViewById((Integer) step[0])).setError(null);
        }
        register.findViewById(R.id.reg_btn).performClick();
        // With every text field valid, the empty DOB is flagged last.
        assertEquals("Please enter correct DOB", String.valueOf(error(register, R.id.reg_dob)));
        // TYPE_NULL stops typing into the DOB field, so it is filled only through the date picker.
        assertEquals(InputType.TYPE_NULL, ((EditText) register.findViewById(R.id.reg_dob)).getInputType());
        // None of the failed clicks sent a registration to the server.
        assertFalse(TestServer.STUB.reporters.containsKey("order@example.com"));
    }

    @Test
    public void connectivityChangesAreShownAndLinksLeadToLogin() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With Robolectric's default active network, the receiver reports "Connected"; after the
        // network is set to null it reports "Not Connected".
        register.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("Connected", alertText());
        ConnectivityManager manager = (ConnectivityManager) register.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        register.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("Not Connected", alertText());

        register.findViewById(R.id.reg_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        RegisterActivity other = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        other.onBackPressed();
        // Back on a fresh register screen opens LoginActivity, just as the login link does.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
