/*
 * Robolectric tests for the home screen and the screens it opens: activation, role details,
 * payment, settings, sharing, back, logout and the ID card. TestServer is started before each
 * test. The tests change its STUB data directly, for example marking a reporter active or adding
 * an address, and then build fresh activities that fetch that data. Most steps are asynchronous,
 * so assertions come after TestServer.waitFor calls on visible text, adapters or drawables. The
 * helpers home, loggedInHome and paidHome give three starting states: a session holding only an
 * email, a real login, and a paid reporter with an image.
 */
package com.valravik.lnireporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valravik.lnireporter.storage.SessionManager;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void startServer() {
        // Runs before every test, so each test can register its own reporters.
        TestServer.start();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resourceOf(android.app.Activity activity, int id) {
        // Gives the resource id the view's drawable was created from. Tests compare this with
        // R.drawable.ic_user to tell whether a loaded bitmap has replaced the placeholder.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String started(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // activity started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Waits until the home screen has its reporter and its paid check answered. */
    private static MainActivity answered(final MainActivity home) throws Exception {
        // Both the status text and the reporter name must be non-empty. The paid check and the
        // name are filled asynchronously and may arrive in either order.
        TestServer.waitFor(() -> !text(home, R.id.status).isEmpty() && !text(home, R.id.user_name).isEmpty());
        return home;
    }

    /** Opens the home screen for a logged-in reporter and waits for the paid check. */
    static MainActivity home(String email) throws Exception {
        // Only the email is filled. The username is empty, so the name that answered waits for
        // does not come from this session's username.
        new SessionManager(RuntimeEnvironment.getApplication()).saveLoginSession("", "", "", email, "", "", "", "");
        return answered(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Logs a new reporter in and opens the home screen that the login starts, with its answers. */
    private static MainActivity loggedInHome(String email) throws Exception {
        TestServer.register(email);
        // "secret1" is the password these tests log in with for a reporter that
        // TestServer.register created.
        final LoginActivity login = LoginRegisterTest.logIn(email, "secret1");
        TestServer.waitFor(() -> login.isFinishing());
        // Built from the intent the login started, so the home screen gets whatever extras the
        // login passed, unlike home(), which starts with no intent.
        return answered(Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get());
    }

    private static MainActivity paidHome(String email) throws Exception {
        String id = TestServer.register(email);
        // Saves the session and runs one home screen while the reporter is still inactive, before
        // the server data is changed below.
        home(email);
        TestServer.STUB.reporters.get(email).put("activeReporter", true);
        TestServer.giveImage(id);
        // A fresh home screen is built after the change, so its checks read the active flag and
        // the new image.
        final MainActivity home = answered(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Waits until the placeholder icon is replaced and the status shows the active text, so
        // callers start from a fully loaded active home.
        TestServer.waitFor(() -> resourceOf(home, R.id.ic_user) != R.drawable.ic_user
                && home.getString(R.string.active).equals(text(home, R.id.status)));
        return home;
    }

    @Test
    public void loggedInReporterSeesAnInactiveHome() throws Exception {
        MainActivity home = loggedInHome("home@example.com");

        assertEquals("Ravi Kumar", text(home, R.id.user_name));
        HashMap<String, String> session = new SessionManager(home).getUserDetails();
        // The stored userid must equal the id the server gave at registration, not a value typed
        // by the test.
        assertEquals(TestServer.STUB.reporters.get("home@example.com").getString("reporterId"), session.get("userid"));
        assertEquals("Ravi Kumar", session.get("username"));
        assertEquals("Mohan Kumar", session.get("userfathername"));
        assertEquals("9876543210", session.get("usercontact"));
        assertEquals("1990-03-05", session.get("userdob"));
        assertEquals("123412341234", session.get("useradhar"));
        assertEquals("ABCDE1234F", session.get("userpan"));

        assertEquals(home.getString(R.string.diactive), text(home, R.id.status));
        assertEquals(home.getString(R.string.activate_account), text(home, R.id.profile_staus));
        assertEquals(R.drawable.ic_dot_red, resourceOf(home, R.id.alret_dot));
        assertFalse(home.findViewById(R.id.card_byproduct).isEnabled());
        assertFalse(home.findViewById(R.id.hole_options).isEnabled());
        // The paid flag saved from the check is false, matching the inactive status shown above.
        assertFalse(new SessionManager(home).getSubscriptionDetails().get(""));
    }

    @Test
    public void inactiveReporterActivatesButTheBillingStandInTakesNoPayment() throws Exception {
        MainActivity home = loggedInHome("pay@example.com");
        home.findViewById(R.id.profile_activate).performClick();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final Spinner roles = dialog.findViewById(R.id.reporter_role);
        // The spinner adapter is set only once the roles have been fetched, so the test waits for
        // it before counting entries.
        TestServer.waitFor(() -> roles.getAdapter() != null);
        assertEquals("Hello, Ravi Kumar", ((TextView) dialog.findViewById(R.id.user_name)).getText().toString());
        assertEquals(3, roles.getAdapter().getCount());
        roles.setSelection(1);
        // Idling the main looper lets the spinner's selection callback run and fill in the amount
        // for the chosen role.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("District Reporter", roles.getSelectedItem().toString());
        // Choosing spinner position 1, District Reporter, shows its price of 1500.
        assertEquals("1500", ((TextView) dialog.findViewById(R.id.reporter_role_amt)).getText().toString());

        dialog.findViewById(R.id.viewdetails).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        final ListView list = Robolectric.buildActivity(ProductDetails.class, details).setup().get()
                .findViewById(R.id.role_list);
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 of the details list is formatted by ProductDetails as "role: price".
        assertEquals("Bureau Chief: 3000", list.getAdapter().getItem(2));

        dialog.findViewById(R.id.pay_btn).performClick();
        Intent payment = shadowOf(home).getNextStartedActivity();
        // The role at spinner position 1 is passed on as role id 2, and the gateway shows the
        // name, email, phone and amount it received.
        assertEquals(2, payment.getIntExtra("reporter_role_id", 0));
        final PayMentGateWay gateway = Robolectric.buildActivity(PayMentGateWay.class, payment).setup().get();
        assertEquals("Ravi Kumar", text(gateway, R.id.pay_name));
        assertEquals("pay@example.com", text(gateway, R.id.pay_email));
        assertEquals("9876543210", text(gateway, R.id.pay_phone));
        assertEquals("1500", text(gateway, R.id.pay_amount));
        gateway.findViewById(R.id.pay_now).performClick();
        // The result text stays empty until one of the gateway's listeners runs, so a non-empty
        // value means the server has answered.
        TestServer.waitFor(() -> !text(gateway, R.id.pay_result).isEmpty());
        assertEquals("Payment of 1500 not completed: the billing service took no payment.", text(gateway, R.id.pay_result));
        // The server's activeReporter flag is still false after the payment attempt.
        assertFalse(TestServer.STUB.reporters.get("pay@example.com").getBoolean("activeReporter"));
    }

    @Test
    public void settingsAndShareAskForAnActiveReporter() throws Exception {
        TestServer.register("gate@example.com");
        MainActivity home = home("gate@example.com");
        home.findViewById(R.id.setting).performClick();
        // With an inactive reporter, settings gives only a toast. The reset makes the next
        // assertion check the toast from share rather than this one.
        assertEquals("You are not active user.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.findViewById(R.id.share_App).performClick();
        assertEquals("You are not active user.", ShadowToast.getTextOfLatestToast());
        // Neither click started an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.profile_activate).performClick();
        final Spinner roles = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reporter_role);
        // The activate button still opens the role dialog for an inactive reporter, shown by its
        // spinner filling with roles.
        TestServer.waitFor(() -> roles.getAdapter() != null);
    }

    @Test
    public void paidReporterGetsTheActiveHome() throws Exception {
        MainActivity home = paidHome("paid@example.com");
        assertEquals(home.getString(R.string.active), text(home, R.id.status));
        assertEquals(home.getString(R.string.profile), text(home, R.id.profile_staus));
        assertEquals(R.drawable.ic_dot_green, resourceOf(home, R.id.alret_dot));
        assertTrue(home.findViewById(R.id.card_byproduct).isEnabled());

        home.findViewById(R.id.profile_activate).performClick();
        // For an active reporter the same button opens Profile instead of the role dialog.
        assertEquals(Profile.class.getName(), started(home));
        home.findViewById(R.id.setting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Builds the settings screen from the started intent to show that it creates without
        // error.
        Robolectric.buildActivity(SettingActivity.class, settings).setup();
        home.findViewById(R.id.share_App).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent under EXTRA_INTENT, and the share text is
        // read from that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Share DTB Application"));
    }

    @Test
    public void logoutAndTheBackWindow() throws Exception {
        TestServer.register("back@example.com");
        MainActivity home = home("back@example.com");
        home.onBackPressed();
        // The first back press only warns.
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        // Idling the main looper past three seconds makes the next press count as a first press
        // again, so it warns instead of finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // A press soon after a warned press finishes the screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        home.findViewById(R.id.logout_btn).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout starts LoginActivity with CLEAR_TASK set, and the saved email is gone afterwards.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(new SessionManager(home).getUserDetails().get("useremail"));
    }

    @Test
    public void idCardShowsTheReporterAndTurnsOnlyForTheRightPin() throws Exception {
        MainActivity home = paidHome("card@example.com");
        String id = TestServer.STUB.reporters.get("card@example.com").getString("reporterId");
        // Puts an address under the reporter's id before the card opens. Its parts are joined
        // below as "landMark, district, state zipCode", giving "Gandhi Maidan, Patna, Bihar
        // 800001".
        TestServer.STUB.details.put(id, new JSONObject().put("id", "9").put("presentAddress", new JSONObject()
                .put("state", "Bihar").put("district", "Patna").put("landMark", "Gandhi Maidan").put("zipCode", "800001")
                .put("stdCode", "0612").put("loksabha", "Patna Sahib").put("vidhansabha", "Bankipur").put("panchayat", "")));
        home.findViewById(R.id.card_byproduct).performClick();
        Intent cardIntent = shadowOf(home).getNextStartedActivity();
        final LNICard card;
        Drawable firstQr;
        synchronized (TestServer.STUB) { // the address comes only after the card has been shown
            card = Robolectric.buildActivity(LNICard.class, cardIntent).setup().get();
            // Five seconds of main-looper time pass while the lock is held. The QR drawable
            // captured here is the one shown before the address arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            firstQr = ((ImageView) card.findViewById(R.id.idcard_qr)).getDrawable();
        }
        // After the lock is released, waits for the address and for both reporter images to
        // replace the placeholder icon.
        TestServer.waitFor(() -> !card.address.isEmpty() && resourceOf(card, R.id.reporter_image) != R.drawable.ic_user
                && resourceOf(card, R.id.reporter_front_img) != R.drawable.ic_user);

        assertEquals("Ravi Kumar", text(card, R.id.reporter_front_name));
        assertEquals("Ravi Kumar", text(card, R.id.reporter_name));
        assertEquals("9876543210", text(card, R.id.reporter_front_mobileno));
        assertEquals("card@example.com", text(card, R.id.reporter_front_email));
        assertEquals("Gandhi Maidan, Patna, Bihar 800001", text(card, R.id.reporter_front_address));
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) card.findViewById(R.id.idcard_qr)).getDrawable();
        assertEquals(200, qr.getBitmap().getWidth());
        // The QR is 200 pixels wide and is a different drawable from the first, so it was redrawn
        // after the address arrived.
        assertNotSame(firstQr, qr);

        EditText pin = card.findViewById(R.id.card_Secure_pin);
        // The count taken here shows that a wrong pin raises exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        // setText runs the pin check at once. "4321" leaves the card back hidden, and "1234" shows
        // it.
        pin.setText("4321");
        assertEquals("not Veryfied", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, card.findViewById(R.id.card_back).getVisibility());
        pin.setText("1234");
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_back).getVisibility());
    }
}
