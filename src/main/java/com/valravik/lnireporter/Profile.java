/*
 * Shows a read-only reporter profile fetched from the server. onCreate reads the stored email and
 * id from SessionManager, shows a non-cancellable progress dialog, and sends one GET to
 * ApiUtils.userAfterRegUrl followed by "/" and the email. On success the listener binds each
 * TextView and fills it from the JSON. Name, role, contact and identity numbers come from the
 * nested "reg" object, address fields from "permanentAddress", and the rest from the top level.
 * The options menu offers one action, which opens FragmentReporterUpdate.
 */
package com.valravik.lnireporter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valravik.lnireporter.fragments.FragmentReporterUpdate;
import com.valravik.lnireporter.storage.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {
    /**
     * Views filled from the response. All except stateText are bound inside onResponse rather than
     * in onCreate, so they stay null until a successful response arrives.
     */
    TextView nameText, postText, fatherNameText, dobText, mobileNoText, whatsAppNoText, maritalStatusText,
            emailIdText, experienceText, writeEnglishText, writeHindiText, writeRegionalText, speakEnglishText,
            speakHindiText, speakRegionalText, aadharNoText, panNoText, dlNoText, passportText,
            incomeAgricultureText, incomeServiceText, incomeBusinessText, incomeOtherText,
            familyIncomeAgricultureText, familyIncomeServiceText, familyIncomeBusinessText, familyIncomeOtherText,
            districtText, landmarkText, pinCodeText, stdNoText, lokSabhaText, vidhanSabhaText, gramPanchayatText,
            stateText;

    /**
     * Both are read once from the session in onCreate. userEmail becomes the last path segment of
     * the GET URL, and userId is passed to the profile image loader.
     */
    String userEmail, userId;

    ImageView profileImage;

    ProgressDialog progressDialog;

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        sessionManager = new SessionManager(this);

        // The keys "useremail" and "userid" must match the ones SessionManager stores. A missing
        // key yields null, which Java string concatenation turns into the text "null" in the URL.
        HashMap<String, String> user = sessionManager.getUserDetails();
        userEmail = user.get("useremail");
        userId = user.get("userid");

        // The dialog is not cancellable, so the user cannot close it. Both the success and the
        // error listener dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        // stateText is the only field view bound here, before the request is sent; the others are
        // bound in onResponse.
        stateText = findViewById(R.id.uState);
        profileImage = findViewById(R.id.profileImage);
        progressDialog.show();

        // A null body makes this a plain GET. Volley delivers both listeners on the main thread,
        // so they can touch views directly.
        JsonObjectRequest sendRequest = new JsonObjectRequest(Request.Method.GET, ApiUtils.userAfterRegUrl + "/" + userEmail,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so a JSONException below does not leave
                // it on screen.
                progressDialog.dismiss();

                try {
                    // Image loading starts before any text field is filled, so it still runs when
                    // a later key is missing.
                    ApiUtils.loadProfileImage(progressDialog, userId, profileImage, Profile.this);

                    // This nested object holds the same keys RegisterActivity posts (names, email,
                    // contact, Aadhar, PAN, role). The remaining profile fields sit at the top
                    // level of the response.
                    JSONObject reporter_general_details = response.getJSONObject("reg");

                    nameText = findViewById(R.id.uName);
                    // First and last name are joined with one space; for example, "A" and "B" show
                    // as "A B".
                    nameText.setText(reporter_general_details.getString("reporterFirstName")
                            .concat(" ").concat(reporter_general_details.getString("reporterLastName")));
                    postText = findViewById(R.id.uPost);
                    // "role" is itself an object, and its own "role" string is the label shown as
                    // the post.
                    postText.setText(reporter_general_details.getJSONObject("role").getString("role"));
                    fatherNameText = findViewById(R.id.uFatherName);
                    fatherNameText.setText(reporter_general_details.getString("reporterFatherName"));
                    dobText = findViewById(R.id.uDob);
                    dobText.setText(reporter_general_details.getString("reporterDob"));
                    mobileNoText = findViewById(R.id.uMobileNo);
                    // getLong accepts a JSON number or a numeric string, and the result is shown
                    // in decimal; for example, 9876543210 shows as "9876543210".
                    mobileNoText.setText(String.valueOf(reporter_general_details.getLong("reporterContact")));
                    whatsAppNoText = findViewById(R.id.uWhatsAppNo);
                    whatsAppNoText.setText(String.valueOf(response.getLong("whatsapp")));
                    maritalStatusText = findViewById(R.id.uMaritalStatus);
                    maritalStatusText.setText(response.getString("maritalStatus"));
                    emailIdText = findViewById(R.id.uEmailId);
                    emailIdText.setText(reporter_general_details.getString("reporterEmail"));

                    experienceText = findViewById(R.id.uExprienceInJor);
                    // get().toString() shows the value whatever its JSON type, and a JSON null
                    // shows as "null". A missing key still throws.
                    experienceText.setText(response.get("experianceInJournalism").toString());

                    aadharNoText = findViewById(R.id.uAadharNo);
                    aadharNoText.setText(String.valueOf(reporter_general_details.getLong("reporterAadhar")));
                    panNoText = findViewById(R.id.uPanNo);
                    panNoText.setText(String.valueOf(reporter_general_details.getString("reporterPanNumber")));
                    dlNoText = findViewById(R.id.uDlNo);
                    dlNoText.setText(response.getString("drivingLicense"));
                    passportText = findViewById(R.id.uPassport);
                    passportText.setText(response.getString("passPort"));


                    // Each address line looks up "permanentAddress" again. If that object is
                    // absent, parsing stops at the state field.
                    stateText.setText(response.getJSONObject("permanentAddress").getString("state"));
                    districtText = findViewById(R.id.uDistrict);
                    districtText.setText(response.getJSONObject("permanentAddress").getString("district"));
                    landmarkText = findViewById(R.id.uLandmark);
                    landmarkText.setText(response.getJSONObject("permanentAddress").getString("landMark"));
                    pinCodeText = findViewById(R.id.uPinCode);
                    pinCodeText.setText(response.getJSONObject("permanentAddress").getString("zipCode"));
                    stdNoText = findViewById(R.id.uStdNo);
                    stdNoText.setText(response.getJSONObject("permanentAddress").getString("stdCode"));
                    lokSabhaText = findViewById(R.id.uLokSabha);
                    lokSabhaText.setText(response.getJSONObject("permanentAddress").getString("loksabha"));
                    vidhanSabhaText = findViewById(R.id.uVidhansabha);
                    vidhanSabhaText.setText(response.getJSONObject("permanentAddress").getString("vidhansabha"));
                    gramPanchayatText = findViewById(R.id.uGrampanchayatName);
                    gramPanchayatText.setText(response.getJSONObject("permanentAddress").getString("panchayat"));

                    writeEnglishText = findViewById(R.id.uLanguagesCanWriteEnglish);
                    writeEnglishText.setText(response.getString("langWriteEng"));
                    writeHindiText = findViewById(R.id.uLanguagesCanWriteHindi);
                    writeHindiText.setText(response.getString("langWriteHindi"));
                    writeRegionalText = findViewById(R.id.uLanguagesCanWriteRegional);
                    writeRegionalText.setText(response.getString("langWriteRegional"));
                    speakEnglishText = findViewById(R.id.uLanguagesCanSpeakEnglish);
                    speakEnglishText.setText(response.getString("langSpeakEng"));
                    speakHindiText = findViewById(R.id.uLanguagesCanSpeakHindi);
                    speakHindiText.setText(response.getString("langSpeakHindi"));
                    speakRegionalText = findViewById(R.id.uLanguagesCanSpeakRegional);
                    speakRegionalText.setText(response.getString("langSpeakRegional"));

                    // getString also turns a numeric JSON value into its text form, so incomes
                    // display whether the server sends them as numbers or strings.
                    incomeAgricultureText = findViewById(R.id.uPresentIncomeAgriculture);
                    incomeAgricultureText.setText(response.getString("presentIncomeAgriculture"));
                    incomeServiceText = findViewById(R.id.uPresentIncomeService);
                    incomeServiceText.setText(response.getString("presentIncomeService"));
                    incomeBusinessText = findViewById(R.id.uPresentIncomebusiness);
                    incomeBusinessText.setText(response.getString("presentIncomeBusiness"));
                    incomeOtherText = findViewById(R.id.uPresentIncomeOther);
                    incomeOtherText.setText(response.getString("presentIncomeOther"));
                    familyIncomeAgricultureText = findViewById(R.id.uFamilyIncomeAgriculture);
                    familyIncomeAgricultureText.setText(response.getString("presentFamilyIncomeAgriculture"));
                    familyIncomeServiceText = findViewById(R.id.uFamilyIncomeService);
                    familyIncomeServiceText.setText(response.getString("presentFamilyIncomeService"));
                    familyIncomeBusinessText = findViewById(R.id.uFamilyIncomebusiness);
                    familyIncomeBusinessText.setText(response.getString("presentFamilyIncomeBusiness"));
                    familyIncomeOtherText = findViewById(R.id.uFamilyIncomeOther);
                    familyIncomeOtherText.setText(response.getString("presentFamilyIncomeOther"));

                    // This line is reached only if every key above was present. The first missing
                    // or mistyped key throws JSONException, which skips this log and leaves all
                    // later views with their layout defaults.
                    Log.d("Response", String.valueOf(response));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error", String.valueOf(error));
                progressDialog.dismiss();

                // The order matters: in Volley, NoConnectionError is a subclass of NetworkError,
                // so it must be tested first to get its own message. Error types not listed show
                // no toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    ApiUtils.showToast(Profile.this, "Timeout Error or No Coonection");
                } else if (error instanceof AuthFailureError) {
                    ApiUtils.showToast(Profile.this, "AuthFailureError");
                } else if (error instanceof ServerError) {
                    ApiUtils.showToast(Profile.this, "ServerError");
                } else if (error instanceof NetworkError) {
                    ApiUtils.showToast(Profile.this, "NetworkError");
                } else if (error instanceof ParseError) {
                    ApiUtils.showToast(Profile.this, "ParseError");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends a JSON Content-Type header with the GET.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // A new request queue is created for this single request each time the activity is
        // created.
        Volley.newRequestQueue(this).add(sendRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates profile_edit; returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.profile_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_user is the only item handled here; it starts FragmentReporterUpdate through an
        // Intent. Every other item falls through to the superclass.
        if (id == R.id.action_user) {
            startActivity(new Intent(Profile.this, FragmentReporterUpdate.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
