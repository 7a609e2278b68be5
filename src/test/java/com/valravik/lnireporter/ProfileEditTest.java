/*
 * Drives the reporter profile edit end to end under Robolectric against a local HTTP server that
 * TestServer starts. Step one (FragmentReporterUpdate) fetches the reporter's record and takes
 * personal fields. Step two (FragmentReporterAddress) takes the addresses and banking details, and
 * its submit sends the record, after which Profile shows it. The helpers stepOne and stepTwo build
 * each screen, wait through TestServer.waitFor for its network answers, and fill every required
 * field with a valid value, so each test changes only what it checks. Server-side results are read
 * from the TestServer.STUB maps, and app-side results from SessionManager and shared preferences.
 */
package com.valravik.lnireporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.valravik.lnireporter.fragments.FragmentReporterAddress;
import com.valravik.lnireporter.fragments.FragmentReporterUpdate;
import com.valravik.lnireporter.storage.SessionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Before
    public void startServer() {
        // TestServer.start has an empty body, but calling it runs TestServer's static initializer.
        // That starts the server and sets lni.api.base before any activity is built.
        TestServer.start();
    }

    /**
     * Casts to EditText, so an id that names another view type throws ClassCastException, and an
     * unknown id throws NullPointerException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns an absent error into the text "null", so assertions compare against
        // literal messages.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    /** Whether the submit's "Please wait..." dialog is up, that is, the record is being sent. */
    private static boolean sending() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the message as well as visibility, because the latest AlertDialog may belong to
        // something other than the submit.
        return dialog.isShowing() && "Please wait...".equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    private static Spinner spinner(Activity activity, int id) {
        // The generic findViewById infers Spinner from the return type, so no cast is written.
        return activity.findViewById(id);
    }

    /** Step 1 for a reporter whose home screen has filled the session, with its fetch answered. */
    private static FragmentReporterUpdate stepOne(String email) throws Exception {
        // Registering first puts the record in TestServer.STUB.reporters, so both the home screen
        // and step one's fetch can find it. Its fixed name, PAN and date of birth are the values
        // the first test checks.
        TestServer.register(email);
        HomeTest.home(email);
        final FragmentReporterUpdate update = Robolectric.buildActivity(FragmentReporterUpdate.class).setup().get();
        // Typing waits until the loading dialog closes, so the fields are set after the screen has
        // handled the fetch's answer. The dialog also closes when the fetch fails, as the timeout
        // test relies on.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // These three values pass every check that
        // stepOneChecksItsFieldsInOrderAndShowsAPickedImage triggers: a non-blank qualification, a
        // number the screen accepts (it refuses 98765), and a non-blank experience.
        type(update, R.id.HighestQualification, "MA Journalism");
        type(update, R.id.updateWhatsappNo, "9876500000");
        type(update, R.id.updateExprienceInJor, "4");
        return update;
    }

    /** Step 2 with its states and districts loaded and the required fields filled. */
    private static FragmentReporterAddress stepTwo() throws Exception {
        // No register or home call is made here, because step two's state and district lists come
        // from the server. The fields are filled only after both district spinners have received
        // adapters.
        final FragmentReporterAddress address = Robolectric.buildActivity(FragmentReporterAddress.class).setup().get();
        TestServer.waitFor(() -> spinner(address, R.id.present_district).getAdapter() != null
                && spinner(address, R.id.permanent_district).getAdapter() != null);
        // Each pair is the suffix of a present_ view id. The permanent fields are not typed,
        // because checking address_same_As copies the present address into them.
        String[][] fields = {{"landmark", "Gandhi Maidan"}, {"village", "Patna City"}, {"post", "GPO"},
                {"loksabha", "Patna Sahib"}, {"vidhansabha", "Bankipur"}, {"grampanchyat", "Ward 4"},
                {"pincode", "800001"}, {"stdcode", "0612"}};
        for (String[] field : fields) {
            // getIdentifier resolves names such as present_landmark at run time. A misspelled name
            // gives 0, and type then fails with NullPointerException.
            type(address, address.getResources().getIdentifier("present_" + field[0], "id", address.getPackageName()), field[1]);
        }
        ((CheckBox) address.findViewById(R.id.address_same_As)).setChecked(true);
        // These banking values are compared in the first test with the bankingDetail object the
        // server saved.
        type(address, R.id.bank_name, "State Bank");
        type(address, R.id.branch_name, "Fraser Road");
        type(address, R.id.place, "Patna");
        type(address, R.id.account_no, "12345678901");
        type(address, R.id.ifsc_code, "SBIN0000152");
        type(address, R.id.micr_code, "800002003");
        return address;
    }

    @Test
    public void reporterEditsTheProfileInTwoStepsAndViewsIt() throws Exception {
        FragmentReporterUpdate update = stepOne("edit@example.com");
        // "Ravi Kumar" is the registered first and last name shown together, and the PAN comes
        // from the fetched record.
        assertEquals("Ravi Kumar", text(update, R.id.updateName));
        assertEquals("ABCDE1234F", text(update, R.id.updatePanNo));
        // The home screen stored these session values before step one opened.
        HashMap<String, String> session = new SessionManager(update).getUserDetails();
        assertEquals("Ravi Kumar", session.get("username"));
        assertEquals("Mohan Kumar", session.get("userfathername"));
        ((CheckBox) update.findViewById(R.id.updateWriteHindi)).setChecked(true);
        ((RadioButton) update.findViewById(R.id.updateMarried)).setChecked(true);
        // Robolectric records the started intent but does not launch it, so the test builds step
        // two itself with stepTwo.
        update.findViewById(R.id.btnNext).performClick();
        assertEquals(FragmentReporterAddress.class.getName(),
                shadowOf(update).getNextStartedActivity().getComponent().getClassName());

        final FragmentReporterAddress address = stepTwo();
        // proposed_mobileno is not among step two's required fields; the server saves it as
        // officeMobileNumber.
        type(address, R.id.proposed_mobileno, "9876511111");
        address.findViewById(R.id.submit).performClick();
        // The submit answers asynchronously, so the toast only appears once waitFor has idled the
        // main looper after the server replies.
        TestServer.waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(address).getNextStartedActivity().getComponent().getClassName());
        // Submitting also stores step one's experience locally, under the qualifications key
        // exp_journalison.
        assertEquals("4", new SessionManager(address).getQualifications().get("exp_journalison"));
        // A successful submit leaves the ReporterUpdate_pref preferences empty.
        assertTrue(address.getSharedPreferences("ReporterUpdate_pref", 0).getAll().isEmpty());
        // The saved details are keyed by reporter id, not email, so the id is looked up through
        // the registered record first.
        String id = TestServer.STUB.reporters.get("edit@example.com").getString("reporterId");
        JSONObject bank = TestServer.STUB.details.get(id).getJSONObject("bankingDetail");
        assertEquals("SBIN0000152", bank.getString("ifscCode"));
        assertEquals("800002003", bank.getString("micrCode"));
        assertEquals("9876511111", TestServer.STUB.details.get(id).getString("officeMobileNumber"));

        // Without this file the image request finds nothing, the view keeps ic_user, and the wait
        // below fails after 15 seconds.
        TestServer.giveImage(id);
        final Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        final ImageView image = profile.findViewById(R.id.profileImage);
        // Waits for two separate loads: a details field the screen fills from the fetch, and the
        // profile image, whose drawable stops coming from ic_user once the downloaded bitmap is
        // set.
        TestServer.waitFor(() -> !text(profile, R.id.uFamilyIncomeOther).isEmpty()
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_user);
        // Each expected value traces back to an input. Name, father, date of birth, mobile,
        // Aadhaar and PAN come from register; WhatsApp and experience from step one; landmark,
        // pincode and ward from step two. Married and Hindi "Yes" come from the controls the test
        // checked, English "No" from the box it left unchecked, and Bihar and Patna from step
        // two's default selections.
        String[][] shown = {{"uName", "Ravi Kumar"}, {"uPost", "Reporter"}, {"uFatherName", "Mohan Kumar"},
                {"uDob", "1990-03-05"}, {"uMobileNo", "9876543210"}, {"uWhatsAppNo", "9876500000"},
                {"uMaritalStatus", "Married"}, {"uEmailId", "edit@example.com"}, {"uExprienceInJor", "4"},
                {"uAadharNo", "123412341234"}, {"uPanNo", "ABCDE1234F"}, {"uState", "Bihar"}, {"uDistrict", "Patna"},
                {"uLandmark", "Gandhi Maidan"}, {"uPinCode", "800001"}, {"uGrampanchayatName", "Ward 4"},
                {"uLanguagesCanWriteHindi", "Yes"}, {"uLanguagesCanWriteEnglish", "No"}, {"uFamilyIncomeOther", "No"}};
        for (String[] field : shown) {
            // The view name is the assertion message, so a failure says which field differs.
            assertEquals(field[0], field[1],
                    text(profile, profile.getResources().getIdentifier(field[0], "id", profile.getPackageName())));
        }
        // The action_user menu item leads back to step one for a further edit.
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_user));
        assertEquals(FragmentReporterUpdate.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepOneGivesUpOnAServerThatDoesNotAnswer() throws Exception {
        TestServer.register("quiet@example.com");
        HomeTest.home("quiet@example.com");
        // handle computes every answer inside synchronized on the same ApiStub, so holding its
        // monitor blocks the server's replies. The app's request then times out while waitFor
        // idles the looper, which passes only if the app's timeout is shorter than waitFor's 15
        // seconds.
        synchronized (TestServer.STUB) {
            Robolectric.buildActivity(FragmentReporterUpdate.class).setup();
            TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // The expected toast must match the app's text exactly, spelling included.
        assertEquals("Timeout Error or No Coonection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepOneChecksItsFieldsInOrderAndShowsAPickedImage() throws Exception {
        FragmentReporterUpdate update = stepOne("order1@example.com");
        // Each row holds a view id, the invalid text, the expected error and a valid replacement.
        // Fixing each field before the next row makes the next row's field the first invalid one.
        Object[][] steps = {
                {R.id.HighestQualification, "", "This Field can not be blank", "BA"},
                {R.id.updateWhatsappNo, "98765", "Please enter correct number", "9876500000"},
                {R.id.updateExprienceInJor, "", "Field can not be blank", "2"},
        };
        for (Object[] step : steps) {
            type(update, (Integer) step[0], (String) step[1]);
            update.findViewById(R.id.btnNext).performClick();
            assertEquals(step[2], error(update, (Integer) step[0]));
            // With no started intent, the failed check kept the user on step one.
            assertNull(shadowOf(update).getNextStartedActivity());
            type(update, (Integer) step[0], (String) step[3]);
        }

        update.findViewById(R.id.profile_image).performClick();
        // Tapping the image starts an ACTION_PICK for a result, and the test answers that request
        // below.
        Intent pick = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The inserted MediaStore row gives a DATA path with no file behind it, so the test
        // creates that file from the sample png for the screen to decode.
        Uri picked = update.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor row = update.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            Files.copy(new File("stubs/images/1.png").toPath(), file.toPath());
        }
        // receiveResult hands the picked URI to the screen. A bitmap 64 pixels wide shows the
        // picked file was decoded and displayed.
        shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = ((BitmapDrawable) ((ImageView) update.findViewById(R.id.profile_image)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
    }

    @Test
    public void stepTwoCopiesThePresentAddressAndRefusesAMismatch() throws Exception {
        final FragmentReporterAddress address = stepTwo();
        // stepTwo checked address_same_As, so the permanent fields already mirror the present
        // ones.
        assertEquals("Gandhi Maidan", text(address, R.id.permanent_landmark));
        assertEquals("0612", text(address, R.id.permanent_stdcode));
        ((CheckBox) address.findViewById(R.id.address_same_As)).setChecked(false);
        // Unchecking the box clears the copied permanent fields.
        assertEquals("", text(address, R.id.permanent_landmark));
        ((CheckBox) address.findViewById(R.id.address_same_As)).setChecked(true);

        // Spinner selection callbacks run through the main looper, hence the idle; proposed_state
        // follows present_state to index 2.
        spinner(address, R.id.present_state).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, spinner(address, R.id.proposed_state).getSelectedItemPosition());
        // The new state's districts are fetched, and Lucknow is selected once they arrive. The
        // permanent state is still the old one, so submit shows the state mismatch.
        TestServer.waitFor(() -> "Lucknow".equals(String.valueOf(spinner(address, R.id.present_district).getSelectedItem())));
        address.findViewById(R.id.submit).performClick();
        assertEquals("Please make sure permanenet state and pressent state are same ", ShadowToast.getTextOfLatestToast());

        // Matching the permanent state removes the state mismatch. Picking item 1 of its districts
        // then differs from present's Lucknow, which gives the district mismatch.
        spinner(address, R.id.permanent_state).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitFor(() -> "Lucknow".equals(String.valueOf(spinner(address, R.id.permanent_district).getSelectedItem())));
        spinner(address, R.id.permanent_district).setSelection(1);
        address.findViewById(R.id.submit).performClick();
        assertEquals("Please make sure permanenet district and pressent district are same ", ShadowToast.getTextOfLatestToast());
        // Neither refusal opened the progress dialog, so nothing was sent.
        assertFalse(sending());
    }

    @Test
    public void stepTwoChecksTheRequiredFieldsInOrder() throws Exception {
        FragmentReporterAddress address = stepTwo();
        ((CheckBox) address.findViewById(R.id.address_same_As)).setChecked(false);
        String[] order = {"present_landmark", "present_village", "present_post", "present_vidhansabha",
                "present_loksabha", "present_grampanchyat", "present_pincode", "present_stdcode",
                "permanent_landmark", "permanent_village", "permanent_post", "permanent_pincode", "permanent_stdcode",
                "bank_name", "branch_name", "place", "account_no", "ifsc_code", "micr_code"};
        // Every field is blanked first, so each click reports the next field in the list.
        for (String name : order) {
            type(address, address.getResources().getIdentifier(name, "id", address.getPackageName()), "");
        }
        for (String name : order) {
            int id = address.getResources().getIdentifier(name, "id", address.getPackageName());
            address.findViewById(R.id.submit).performClick();
            assertEquals(name, "Field can not be blank", error(address, id));
            // One character passes the blank check, so the next click moves on to the following
            // field.
            type(address, id, "1");
            ((EditText) address.findViewById(id)).setError(null);
        }
        assertFalse(sending());
        address.findViewById(R.id.submit).performClick();
        // With all fields filled, submit opens the progress dialog and sends the record.
        assertTrue(sending());
        // Waiting for the dialog to close lets the request finish before the test ends.
        TestServer.waitFor(() -> !sending());
    }
}
