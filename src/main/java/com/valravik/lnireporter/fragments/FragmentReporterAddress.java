/*
 * Collects a reporter's present, permanent and proposed office addresses and bank details, then
 * posts them with answers kept in a private preference file as one JSON update. On create, two GET
 * requests fill the present and permanent state spinners, and choosing a state fetches its
 * districts. The present state's choice is copied to the proposed state spinner, which shares its
 * district list. The submit click trims the fields into String fields, stops at the first blank
 * required one, then calls submitReporter, which reads those fields. A reply with status 3002
 * opens MainActivity, saves qualifications to the session and clears the preferences.
 */
package com.valravik.lnireporter.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valravik.lnireporter.ApiUtils;
import com.valravik.lnireporter.MainActivity;
import com.valravik.lnireporter.R;
import com.valravik.lnireporter.model.LabelledValue;
import com.valravik.lnireporter.model.NamedValue;
import com.valravik.lnireporter.storage.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although named as a fragment, this is an Activity: it extends AppCompatActivity and inflates its
 * own layout in onCreate.
 */
public class FragmentReporterAddress extends AppCompatActivity {

    /**
     * Names collected while parsing state and district responses. The present loaders append to
     * these fields, the permanent loaders fill local lists of the same names, and no spinner is
     * backed by any of them.
     */
    ArrayList<String> stateNames, cityNames;
    /**
     * Parsed present-side items. The present and proposed state adapters share states, and the
     * present and proposed district adapters share cities, so a position in one spinner refers to
     * the same item in the other.
     */
    ArrayList<LabelledValue> states;
    ArrayList<NamedValue> cities;
    /**
     * Supplies the user id sent as reporterId and stores the qualifications after a successful
     * update.
     */
    SessionManager session;
    /**
     * Shown only while the final POST is in flight. Each load method creates its own short-lived
     * dialog instead.
     */
    ProgressDialog progressDialog;
    /**
     * Scratch slot reused by every response parser for the item being read. Volley delivers
     * responses on the main thread, so parsers never overlap, and after a parse the slot holds the
     * last item read.
     */
    JSONObject currentJsonItem;


    EditText presentLandmark, presentVillage, presentPost, presentLoksabha, presentVidhansabha, presentGrampanchyat, presentPincode, presentStdcode,
            permanentLandmark, permanentVillage, permanentPost, permanentLoksabha, permanentVidhansabha, permanentGrampanchyat, permanentPincode, permanentStdcode,
            proposedLandmark, proposedVillage, proposedPost, proposedMobileno, proposedLlnumber, proposedPincode, proposedStdcode,
            bankName, branchName, bankPlace, accountNo, ifscCode, micrCode;

    Spinner presentState, presentDistrict, permanentState, permanentDistrict, proposedState, proposedDistrict,
            accountType;

    Button submitButton;


    /**
     * Trimmed copies of the inputs. The submit click handler fills them and submitReporter reads
     * them, so they are null until the first click and submitReporter depends on that handler
     * having run first.
     */
    String presentLandmarkText, presentVillageText, presentPostText, presentLoksabhaText, presentVidhansabhaText, presentPanchayatText, presentZipText, presentStdText,
            permanentLandmarkText, permanentVillageText, permanentPostText, permanentLoksabhaText, permanentVidhansabhaText, permanentPanchayatText, permanentZipText, permanentStdText,
            proposedLandmarkText, proposedVillageText, proposedPostText, proposedMobileText, proposedLlnumberText, proposedPincodeText, proposedStdText,
            bankNameText, branchNameText, bankPlaceText, accountNoText, ifscCodeText, micrCodeText;

    /**
     * When ticked, the present text fields are copied into the permanent ones once. Later edits to
     * the present fields are not carried over.
     */
    CheckBox sameAddressCheckBox;


    /**
     * Written by earlier steps of the form. submitReporter reads its keys with defaults, such as
     * "NO" for each language or income flag and "Single" for marital status.
     */
    SharedPreferences prefs;
    /**
     * Kept from onCreate so the success handler can clear the file and commit it in one place.
     */
    SharedPreferences.Editor prefsEditor;


    ArrayList<HashMap<String, String>> pendingItems = new ArrayList<HashMap<String, String>>();


    /**
     * Binds every view, starts the two state loads and installs the listeners. Both handlers read
     * the bound fields directly, so every findViewById must come before them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Must come before any findViewById call, because those calls search this layout and
        // return null without it.
        setContentView(R.layout.fragment_fragment_reporter_address);

        stateNames = new ArrayList<>();
        cityNames = new ArrayList<>();

        // The prefs file is private. It holds answers saved by earlier steps and is only
        // cleared after a successful submit.
        prefs = getSharedPreferences("ReporterUpdate_pref", MODE_PRIVATE);
        prefsEditor = prefs.edit();


        session = new SessionManager(this);
        progressDialog = new ProgressDialog(FragmentReporterAddress.this);
        progressDialog.setMessage("Please wait...");
        // Non-cancelable, so the dialog cannot be dismissed by the user while the POST is pending.
        // It is dismissed in both the success and the error callbacks.
        progressDialog.setCancelable(false);

        //CheckBoxes
        sameAddressCheckBox = findViewById(R.id.address_same_As);

        //Button
        submitButton = findViewById(R.id.submit);

        presentLandmark = findViewById(R.id.present_landmark);
        presentVillage = findViewById(R.id.present_village);
        presentPost = findViewById(R.id.present_post);
        presentLoksabha = findViewById(R.id.present_loksabha);
        presentVidhansabha = findViewById(R.id.present_vidhansabha);
        presentGrampanchyat = findViewById(R.id.present_grampanchyat);
        presentPincode = findViewById(R.id.present_pincode);
        presentStdcode = findViewById(R.id.present_stdcode);

        //Spinner
        presentDistrict = findViewById(R.id.present_district);
        // The state spinners stay empty until loadPresentStates and loadPermanentStates get
        // responses. The district spinners also wait for a state selection.
        presentState = findViewById(R.id.present_state);

        //EditText
        permanentLandmark = findViewById(R.id.permanent_landmark);
        permanentVillage = findViewById(R.id.permanent_village);
        permanentPost = findViewById(R.id.permanent_post);
        permanentLoksabha = findViewById(R.id.permanent_loksabha);
        permanentVidhansabha = findViewById(R.id.permanent_vidhansabha);
        permanentGrampanchyat = findViewById(R.id.permanent_grampanchyat);
        permanentPincode = findViewById(R.id.permanent_pincode);
        permanentStdcode = findViewById(R.id.permanent_stdcode);

        //Spinners
        permanentState = findViewById(R.id.permanent_state);
        permanentDistrict = findViewById(R.id.permanent_district);

        //EditTexts
        proposedLandmark = findViewById(R.id.proposed_landmark);
        proposedVillage = findViewById(R.id.proposed_village);
        proposedPost = findViewById(R.id.proposed_post);
        proposedMobileno = findViewById(R.id.proposed_mobileno);
        proposedLlnumber = findViewById(R.id.proposed_llnumber);
        proposedPincode = findViewById(R.id.proposed_pincode);
        proposedStdcode = findViewById(R.id.proposed_stdcode);

        //Spinners
        proposedState = findViewById(R.id.proposed_state);
        proposedDistrict = findViewById(R.id.proposed_district);

        //Bank details
        bankName = findViewById(R.id.bank_name);
        branchName = findViewById(R.id.branch_name);
        bankPlace = findViewById(R.id.place);
        // accountType is a spinner, not a text field. Its selected item is sent as the ccsb bank
        // value and is not part of the blank checks.
        accountType = findViewById(R.id.account_type);
        accountNo = findViewById(R.id.account_no);
        ifscCode = findViewById(R.id.ifsc_code);
        micrCode = findViewById(R.id.micr_code);


        // Both loads run at the same time, each with its own dialog and queue. Their order does
        // not matter because they fill different spinners.
        loadPresentStates();
        loadPermanentStates();

        // Only the eight text fields are copied. The state and district spinners are not, which is
        // why the submit handler compares those selections when the box is ticked.
        sameAddressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    // Copies trimmed text, so spaces around the present values are dropped in the
                    // permanent copy.
                    permanentLandmark.setText(getTrimmedText(presentLandmark));
                    permanentVillage.setText(getTrimmedText(presentVillage));
                    permanentPost.setText(getTrimmedText(presentPost));
                    permanentLoksabha.setText(getTrimmedText(presentLoksabha));
                    permanentVidhansabha.setText(getTrimmedText(presentVidhansabha));
                    permanentGrampanchyat.setText(getTrimmedText(presentGrampanchyat));
                    permanentPincode.setText(getTrimmedText(presentPincode));
                    permanentStdcode.setText(getTrimmedText(presentStdcode));
                } else {

                    // Unchecking wipes the permanent fields, including any edits made after the
                    // copy.
                    permanentLandmark.setText("");
                    permanentVillage.setText("");
                    permanentPost.setText("");
                    permanentLoksabha.setText("");
                    permanentVidhansabha.setText("");
                    permanentGrampanchyat.setText("");
                    permanentPincode.setText("");
                    permanentStdcode.setText("");
                }

            }
        });


        // Snapshot, validate, then submit. Only one outcome happens per click: an error on the
        // first blank field, a mismatch toast, or a call to submitReporter.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every field is read and trimmed first, so the checks and submitReporter see the
                // same snapshot. For example, "  Main Rd " is stored as "Main Rd".
                presentLandmarkText = getTrimmedText(presentLandmark);
                presentVillageText = getTrimmedText(presentVillage);
                presentPostText = getTrimmedText(presentPost);
                presentLoksabhaText = getTrimmedText(presentLoksabha);
                presentVidhansabhaText = getTrimmedText(presentVidhansabha);
                presentPanchayatText = getTrimmedText(presentGrampanchyat);
                presentZipText = getTrimmedText(presentPincode);
                presentStdText = getTrimmedText(presentStdcode);

                permanentLandmarkText = getTrimmedText(permanentLandmark);
                permanentVillageText = getTrimmedText(permanentVillage);
                permanentPostText = getTrimmedText(permanentPost);
                permanentLoksabhaText = getTrimmedText(permanentLoksabha);
                permanentVidhansabhaText = getTrimmedText(permanentVidhansabha);
                permanentPanchayatText = getTrimmedText(permanentGrampanchyat);
                permanentZipText = getTrimmedText(permanentPincode);
                permanentStdText = getTrimmedText(permanentStdcode);

                proposedLandmarkText = getTrimmedText(proposedLandmark);
                proposedVillageText = getTrimmedText(proposedVillage);
                proposedPostText = getTrimmedText(proposedPost);
                proposedMobileText = getTrimmedText(proposedMobileno);
                proposedLlnumberText = getTrimmedText(proposedLlnumber);
                proposedPincodeText = getTrimmedText(proposedPincode);
                proposedStdText = getTrimmedText(proposedStdcode);

                bankNameText = getTrimmedText(bankName);
                branchNameText = getTrimmedText(branchName);
                bankPlaceText = getTrimmedText(bankPlace);
                accountNoText = getTrimmedText(accountNo);
                ifscCodeText = getTrimmedText(ifscCode);
                micrCodeText = getTrimmedText(micrCode);

                // Receives the first blank field so focus can move to it after the chain. At most
                // one error is set per click.
                EditText editText;

                // Required fields in check order: all eight present fields, then permanent
                // landmark, village, post, pincode and STD code, then the six bank text fields.
                // Permanent loksabha, vidhansabha and panchayat and every proposed field may be
                // blank.
                if (presentLandmarkText.isEmpty()) {
                    presentLandmark.setError("Field can not be blank");
                    editText = presentLandmark;
                } else if (presentVillageText.isEmpty()) {
                    presentVillage.setError("Field can not be blank");
                    editText = presentVillage;
                } else if (presentPostText.isEmpty()) {
                    presentPost.setError("Field can not be blank");
                    editText = presentPost;
                } else if (presentVidhansabhaText.isEmpty()) {
                    presentVidhansabha.setError("Field can not be blank");
                    editText = presentVidhansabha;
                } else if (presentLoksabhaText.isEmpty()) {
                    presentLoksabha.setError("Field can not be blank");
                    editText = presentLoksabha;
                } else if (presentPanchayatText.isEmpty()) {
                    presentGrampanchyat.setError("Field can not be blank");
                    editText = presentGrampanchyat;
                } else if (presentZipText.isEmpty()) {
                    presentPincode.setError("Field can not be blank");
                    editText = presentPincode;
                } else if (presentStdText.isEmpty()) {
                    presentStdcode.setError("Field can not be blank");
                    editText = presentStdcode;
                } else if (permanentLandmarkText.isEmpty()) {
                    permanentLandmark.setError("Field can not be blank");
                    editText = permanentLandmark;
                } else if (permanentVillageText.isEmpty()) {
                    permanentVillage.setError("Field can not be blank");
                    editText = permanentVillage;
                } else if (permanentPostText.isEmpty()) {
                    permanentPost.setError("Field can not be blank");
                    editText = permanentPost;
                } else if (permanentZipText.isEmpty()) {
                    permanentPincode.setError("Field can not be blank");
                    editText = permanentPincode;
                } else if (permanentStdText.isEmpty()) {
                    permanentStdcode.setError("Field can not be blank");
                    editText = permanentStdcode;
                } else if (bankNameText.isEmpty()) {
                    bankName.setError("Field can not be blank");
                    editText = bankName;
                } else if (branchNameText.isEmpty()) {
                    branchName.setError("Field can not be blank");
                    editText = branchName;
                } else if (bankPlaceText.isEmpty()) {
                    bankPlace.setError("Field can not be blank");
                    editText = bankPlace;
                } else if (accountNoText.isEmpty()) {
                    accountNo.setError("Field can not be blank");
                    editText = accountNo;
                } else if (ifscCodeText.isEmpty()) {
                    ifscCode.setError("Field can not be blank");
                    editText = ifscCode;
                } else if (micrCodeText.isEmpty()) {
                    micrCode.setError("Field can not be blank");
                    editText = micrCode;
                } else {

                    // When ticked, the state selections and then the district selections must
                    // match before anything is sent. A mismatch only shows a toast and leaves
                    // focus where it is.
                    if (sameAddressCheckBox.isChecked()) {
                        // Compares the selected item objects with equals(), so what counts as the
                        // same depends on the item class.
                        if (!permanentState.getSelectedItem().equals(presentState.getSelectedItem())) {
                            Toast.makeText(FragmentReporterAddress.this, "Please make sure permanenet state and pressent state are same ", Toast.LENGTH_LONG).show();


                        } else {
                            if (!permanentDistrict.getSelectedItem().equals(presentDistrict.getSelectedItem())) {

                                Log.e("permanenet", String.valueOf(permanentDistrict.getSelectedItem()));
                                Log.e("present", String.valueOf(presentDistrict.getSelectedItem()));

                                Toast.makeText(FragmentReporterAddress.this, "Please make sure permanenet district and pressent district are same ", Toast.LENGTH_LONG).show();
                            } else {

                                submitReporter();
                            }
                        }


                    } else {

                        submitReporter();

                    }
                    // Required because editText is not assigned on this branch. Without the
                    // return, the requestFocus call below would not compile under Java's
                    // definite-assignment rules.
                    return;
                }


                // Reached only when a check failed. Moves focus to the field whose error was just
                // set.
                editText.requestFocus();

            }

        });


    }


    /**
     * Returns the field's text without leading or trailing whitespace. A field of only spaces
     * yields "", which fails the isEmpty checks.
     */
    public String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }


    /**
     * Fetches districts for a permanent state and replaces the permanent district adapter. id is
     * added as one path segment, so "7" gives citiesUrl + "/7". Each call builds a new queue and
     * dialog, so quick state changes can leave several loads running, and the last response to
     * arrive sets the adapter.
     */
    public void loadPermanentDistricts(String id) {

        final ProgressDialog dialog = new ProgressDialog(FragmentReporterAddress.this);
        dialog.setMessage("Loading...");
        dialog.show();
        StringRequest stringReq = new StringRequest(com.android.volley.Request.Method.GET, ApiUtils.citiesUrl + "/" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the dialog closes even if parsing below throws.
                        dialog.dismiss();


                        final ArrayList cityNames = new ArrayList();
                        Log.e("countryResponse", response);

                        try {
                            final ArrayList<NamedValue> values = new ArrayList<NamedValue>();
                            JSONArray jsonArray = new JSONArray(response);
                            // Every item needs id and name keys. getString throws JSONException if
                            // one is missing, which skips the adapter line, so the spinner keeps
                            // its previous list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJsonItem = jsonArray.getJSONObject(i);
                                String id = currentJsonItem.getString("id");
                                String name = currentJsonItem.getString("name");
                                values.add(new NamedValue(id, name));
                                cityNames.add(name);

                            }
                            // ArrayAdapter shows each item through its toString(). The selected
                            // NamedValue object itself is later put into the permanent address
                            // JSON.
                            ArrayAdapter<NamedValue> permanentDistrictAdapter = new ArrayAdapter<NamedValue>(FragmentReporterAddress.this, android.R.layout.simple_spinner_dropdown_item, values);
                            permanentDistrict.setAdapter(permanentDistrictAdapter);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the log records it. The district spinner keeps whatever list it
                // had, which may be none.
                dialog.dismiss();
                Log.e("cityError", error.toString());
            }
        }
        );
        // Volley.newRequestQueue creates a new queue on each call, so every load and the submit
        // use their own queue instead of sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(FragmentReporterAddress.this);
        // The arguments are Volley's default initial timeout, at most 1 retry and a backoff
        // multiplier of 1.0. Every request on this screen uses the same policy.
        stringReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringReq);
    }

    /**
     * Sends the same request as loadPermanentDistricts, but the result fills both the present and
     * the proposed district spinners from one cities list.
     */
    public void loadPresentDistricts(String id) {

        final ProgressDialog dialog = new ProgressDialog(FragmentReporterAddress.this);
        dialog.setMessage("Loading...");
        dialog.show();
        StringRequest stringReq = new StringRequest(com.android.volley.Request.Method.GET, ApiUtils.citiesUrl + "/" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();


                        Log.e("countryResponse", response);

                        try {

                            // Replaced, not cleared, so adapters built from the previous list keep
                            // their data until they are replaced below.
                            cities = new ArrayList<NamedValue>();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJsonItem = jsonArray.getJSONObject(i);
                                String id = currentJsonItem.getString("id");
                                String name = currentJsonItem.getString("name");
                                cities.add(new NamedValue(id, name));
                                cityNames.add(name);

                            }
                            ArrayAdapter<NamedValue> districtAdapter = new ArrayAdapter<NamedValue>(FragmentReporterAddress.this, android.R.layout.simple_spinner_dropdown_item, cities);

                            presentDistrict.setAdapter(districtAdapter);
                            // Proposed districts have no loader of their own. They always follow
                            // the present state, which matches the proposed state selection set by
                            // the present state listener.
                            proposedDistrict.setAdapter(new ArrayAdapter<NamedValue>(FragmentReporterAddress.this, android.R.layout.simple_spinner_dropdown_item, cities));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.e("cityError", error.toString());
            }
        }
        );
        RequestQueue requestQueue = Volley.newRequestQueue(FragmentReporterAddress.this);
        stringReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringReq);
    }


    /**
     * Loads the state list for the permanent spinner from statesUrl plus a fixed path segment. It
     * then wires the spinner so that each selection loads that state's districts.
     */
    public void loadPermanentStates() {
        final ProgressDialog dialog = new ProgressDialog(FragmentReporterAddress.this);
        dialog.setMessage("Loading...");
        dialog.show();
        StringRequest stringReq = new StringRequest(com.android.volley.Request.Method.GET, ApiUtils.statesUrl + "/101",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();


                        final ArrayList stateNames = new ArrayList();
                        Log.e("countryResponse", response);

                        try {
                            final ArrayList<LabelledValue> values = new ArrayList<LabelledValue>();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJsonItem = jsonArray.getJSONObject(i);
                                String id = currentJsonItem.getString("id");
                                String name = currentJsonItem.getString("name");
                                values.add(new LabelledValue(id, name));
                                stateNames.add(name);

                            }
                            ArrayAdapter<LabelledValue> permanentStateAdapter = new ArrayAdapter<LabelledValue>(FragmentReporterAddress.this, android.R.layout.simple_spinner_dropdown_item, values);
                            permanentState.setAdapter(permanentStateAdapter);


                            // The listener is set after the adapter. Spinner also reports its
                            // initial position, so the first state's districts are requested
                            // without any user action.
                            permanentState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Uses the final local values list held by this listener, so
                                    // position i is the item shown at i. That item's getName()
                                    // result goes into the districts URL.
                                    loadPermanentDistricts(values.get(i).getName());


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.e("stateError", error.toString());
            }
        }
        );
        RequestQueue requestQueue = Volley.newRequestQueue(FragmentReporterAddress.this);
        stringReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringReq);
    }

    /**
     * Sends the same state request as loadPermanentStates. The parsed list backs both the present
     * and the proposed state spinners.
     */
    public void loadPresentStates() {
        final ProgressDialog dialog = new ProgressDialog(FragmentReporterAddress.this);
        dialog.setMessage("Loading...");
        dialog.show();
        StringRequest stringReq = new StringRequest(com.android.volley.Request.Method.GET, ApiUtils.statesUrl + "/101",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();


                        Log.e("countryResponse", response);

                        try {

                            // Assigned to the field because the selection listener below reads
                            // states by position.
                            states = new ArrayList<LabelledValue>();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentJsonItem = jsonArray.getJSONObject(i);
                                String id = currentJsonItem.getString("id");
                                String name = currentJsonItem.getString("name");
                                states.add(new LabelledValue(id, name));
                                stateNames.add(name);

                            }
                            // The selected items are LabelledValue objects, shown through
                            // toString() and sent as they are in the address JSON.
                            ArrayAdapter<LabelledValue> stateAdapter = new ArrayAdapter<LabelledValue>(FragmentReporterAddress.this, android.R.layout.simple_spinner_dropdown_item, states);


                            presentState.setAdapter(stateAdapter);

                            proposedState.setAdapter(new ArrayAdapter<LabelledValue>(FragmentReporterAddress.this, android.R.layout.simple_spinner_dropdown_item, states));


                            //Selecting a present state loads its districts and mirrors the choice to the proposed state

                            presentState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                    loadPresentDistricts(states.get(i).getName());
                                    // The positions match because both adapters wrap the same
                                    // states list. The proposed spinner has no listener, so this
                                    // selection loads nothing by itself.
                                    proposedState.setSelection(i);


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.e("stateError", error.toString());
            }
        }
        );
        RequestQueue requestQueue = Volley.newRequestQueue(FragmentReporterAddress.this);
        stringReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringReq);
    }


    /**
     * Builds one JSON object from the snapshot strings, the current spinner selections and the
     * preference values, then POSTs it to userAfterRegUrl. It assumes the submit handler has just
     * filled the text fields. Each spinner's selected item object is put into the JSON as it is.
     */
    public void submitReporter() {

        String highestQualification, maritalStatus, whatsappNo, experience, licenceNo, passportNo;

        // Read from the session and sent inside a nested reg object as reporterId.
        String userid = session.getUserDetails().get("userid");

        // Sent as the top-level id. It is empty when no earlier step stored update_id.
        String update_id = prefs.getString("update_id", "");
        maritalStatus = prefs.getString("radio_marital_btn", "Single");
        String updateWriteHindi = prefs.getString("updateWriteHindi", "NO");
        String updateWriteEnglish = prefs.getString("updateWriteEnglish", "NO");
        String updateWriteRegional = prefs.getString("updateWriteRegional", "NO");
        String updateSpeekHindi = prefs.getString("updateSpeekHindi", "NO");
        String updateSpeekEnglish = prefs.getString("updateSpeekEnglish", "NO");
        String updateSpeekRegional = prefs.getString("updateSpeekRegional", "NO");
        String updateAgriculture = prefs.getString("updateAgriculture", "NO");
        String updateService = prefs.getString("updateService", "NO");
        String updateBusiness = prefs.getString("updateBusiness", "NO");
        String updateOther = prefs.getString("updateOther", "NO");
        String updatefamillyAgriculture = prefs.getString("updatefamillyAgriculture", "NO");
        String updatefamillyService = prefs.getString("updatefamillyService", "NO");
        String updatefamillyBusiness = prefs.getString("updatefamillyBusiness", "NO");
        String updatefamillyOther = prefs.getString("updatefamillyOther", "NO");
        // Defaults are "0" for qualification and empty strings for WhatsApp, experience, passport
        // and licence. The keys must match the ones written by the earlier steps exactly, spelling
        // included.
        highestQualification = prefs.getString("HighestQualification", "0");
        whatsappNo = prefs.getString("WhatsappNo", "");
        experience = prefs.getString("ExprienceInJor", "");
        passportNo = prefs.getString("Passwort", "");
        licenceNo = prefs.getString("DlNo", "");


        try {
            JSONObject reg = new JSONObject();
            reg.put("reporterId", userid);

            // The three address objects share one key set. addressLine1 and addressLine2 are
            // always empty, and the proposed address sends empty loksabha, vidhansabha and
            // panchayat because the screen has no inputs for them.
            JSONObject presentAddress = new JSONObject();
            presentAddress.put("addressLine1", "");
            presentAddress.put("addressLine2", "");
            presentAddress.put("landMark", presentLandmarkText);
            presentAddress.put("cityOrVill", presentVillageText);
            presentAddress.put("postOffice", presentPostText);
            presentAddress.put("district", presentDistrict.getSelectedItem());
            presentAddress.put("state", presentState.getSelectedItem());
            presentAddress.put("zipCode", presentZipText);
            presentAddress.put("stdCode", presentStdText);
            presentAddress.put("loksabha", presentLoksabhaText);
            presentAddress.put("vidhansabha", presentVidhansabhaText);
            presentAddress.put("panchayat", presentPanchayatText);

            JSONObject permanentAddress = new JSONObject();
            permanentAddress.put("addressLine1", "");
            permanentAddress.put("addressLine2", "");
            permanentAddress.put("landMark", permanentLandmarkText);
            permanentAddress.put("cityOrVill", permanentVillageText);
            permanentAddress.put("postOffice", permanentPostText);
            permanentAddress.put("district", permanentDistrict.getSelectedItem());
            permanentAddress.put("state", permanentState.getSelectedItem());
            permanentAddress.put("zipCode", permanentZipText);
            permanentAddress.put("stdCode", permanentStdText);
            permanentAddress.put("loksabha", permanentLoksabhaText);
            permanentAddress.put("vidhansabha", permanentVidhansabhaText);
            permanentAddress.put("panchayat", permanentPanchayatText);

            JSONObject proposedAddress = new JSONObject();
            proposedAddress.put("addressLine1", "");
            proposedAddress.put("addressLine2", "");
            proposedAddress.put("landMark", proposedLandmarkText);
            proposedAddress.put("cityOrVill", proposedVillageText);
            proposedAddress.put("postOffice", proposedPostText);
            proposedAddress.put("district", proposedDistrict.getSelectedItem());
            proposedAddress.put("state", proposedState.getSelectedItem());
            proposedAddress.put("zipCode", proposedPincodeText);
            proposedAddress.put("stdCode", proposedStdText);
            proposedAddress.put("loksabha", "");
            proposedAddress.put("vidhansabha", "");
            proposedAddress.put("panchayat", "");


            // ccsb carries the account type spinner's selected item. The other bank values are the
            // trimmed texts, and the submit handler requires each of them to be non-empty.
            JSONObject bankDetails = new JSONObject();
            bankDetails.put("bankName", bankNameText);
            bankDetails.put("branchName", branchNameText);
            bankDetails.put("place", bankPlaceText);
            bankDetails.put("accountNumber", accountNoText);
            bankDetails.put("ccsb", accountType.getSelectedItem());
            bankDetails.put("ifscCode", ifscCodeText);
            bankDetails.put("micrCode", micrCodeText);


            // The top level holds the update id, the reg object, the preference answers, empty
            // social links, the office phone numbers from the proposed fields and the four nested
            // objects.
            JSONObject obj = new JSONObject();

            obj.put("id", update_id);
            obj.put("reg", reg);
            obj.put("highestQualification", highestQualification);
            obj.put("maritalStatus", maritalStatus);
            obj.put("whatsapp", whatsappNo);
            obj.put("facebook", "");
            obj.put("linkedin", "");
            obj.put("twitter", "");
            obj.put("experianceInJournalism", experience);
            obj.put("drivingLicense", licenceNo);
            obj.put("passPort", passportNo);

            obj.put("langWriteEng", updateWriteEnglish);
            obj.put("langWriteHindi", updateWriteHindi);

            obj.put("langWriteRegional", updateWriteRegional);


            obj.put("langSpeakEng", updateSpeekEnglish);
            obj.put("langSpeakHindi", updateSpeekHindi);

            obj.put("langSpeakRegional", updateSpeekRegional);

            obj.put("presentIncomeAgriculture", updateAgriculture);
            obj.put("presentIncomeService", updateService);
            obj.put("presentIncomeBusiness", updateBusiness);
            obj.put("presentIncomeOther", updateOther);
            obj.put("presentFamilyIncomeAgriculture", updatefamillyAgriculture);
            obj.put("presentFamilyIncomeService", updatefamillyService);
            obj.put("presentFamilyIncomeBusiness", updatefamillyBusiness);
            obj.put("presentFamilyIncomeOther", updatefamillyOther);

            obj.put("officeMobileNumber", proposedMobileText);
            obj.put("officeLndNumber", proposedLlnumberText);

            obj.put("presentAddress", presentAddress);
            obj.put("permanentAddress", permanentAddress);
            obj.put("proposedOfficeAddress", proposedAddress);
            obj.put("bankingDetail", bankDetails);

            // Shown before the request is queued and dismissed in both callbacks.
            progressDialog.show();
            JsonObjectRequest jor = new JsonObjectRequest(com.android.volley.Request.Method.POST, ApiUtils.userAfterRegUrl, obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();

                    Log.e("response", String.valueOf(response));

                    try {

                        // Only status 3002 counts as success. Any other status is logged and
                        // nothing else happens, so the form stays filled for another try. A
                        // missing status or Update key throws JSONException, which the catch below
                        // logs.
                        if (response.getInt("status") == 3002) {
                            // The success toast text comes from the response's Update key.
                            String msg = response.getString("Update");

                            Toast.makeText(FragmentReporterAddress.this, msg, Toast.LENGTH_SHORT).show();
                            // finish() only marks the activity to close. The lines after it still
                            // run in this callback, so the session and preferences are updated
                            // after navigation starts.
                            startActivity(new Intent(FragmentReporterAddress.this, MainActivity.class));
                            finish();

                            session.saveQualifications(highestQualification, maritalStatus, whatsappNo, "", "", "", experience, licenceNo, passportNo);
                            // Clearing the whole file drops every answer from the earlier steps,
                            // so a later update starts from the defaults read at the top of this
                            // method. commit writes synchronously.
                            prefsEditor.clear();
                            prefsEditor.commit();
                        }

                    } catch (Exception ex) {
                        Log.e("exception", String.valueOf(ex));
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network and HTTP errors only dismiss the dialog and log. No message is shown
                    // and the form stays filled.
                    progressDialog.dismiss();
                    Log.e("error", String.valueOf(error));
                }

            });
            RequestQueue requestQueue = Volley.newRequestQueue(FragmentReporterAddress.this);
            jor.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jor);
            // Logged after queuing. The request runs asynchronously, so this line does not wait
            // for a reply.
            Log.e("params", String.valueOf(obj));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", String.valueOf(e));

        }
    }


}
