/*
 * Collects a new reporter's details, checks them on the device, and posts them as one JSON object
 * to ApiUtils.preRegDataUrl. onCreate binds the form, requests a downloadable font on a background
 * thread, registers a connectivity receiver, and wires up a date picker that is the only way to
 * fill the birth-date field. The register button validates the fields in a fixed order and stops
 * at the first failure. When all pass, it builds the payload, shows a blocking dialog and sends
 * one POST with retries turned off. onDestroy undoes the receiver, the font thread and the static
 * instance.
 */
package com.valravik.lnireporter;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valravik.lnireporter.Receiver.ConnectionBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Set only by getFontHandler, so it stays null until the font request in onCreate. This is why
     * onDestroy checks it before quitting its looper.
     */
    private Handler fontHandler;
    //the object of the connection broadcast receiver
    ConnectionBroadcastReceiver connectionReceiver;
    //static instance for this activity
    public static RegisterActivity instance;
    //the api utils object
    ApiUtils apiUtils;

    /**
     * dob is made non-editable by disableKeyboardInput and is filled only through the date picker.
     */
    TextInputEditText firstName, lastName, fatherName, contactNumber, email, password, aadharNo, panNo, dob;
    TextInputLayout dobLayout;
    TextView loginLink;
    Button registerButton;

    ProgressDialog progressDialog;

    /**
     * Writes the picked year, month and day into calendar, then calls setDobText.
     */
    DatePickerDialog.OnDateSetListener dateSetListener; // a variable of the date set Listener

    /**
     * Shared state: the date listener writes the chosen date here and setDobText formats it. It
     * also supplies the picker's starting date, which is the current day when the activity is
     * created.
     */
    Calendar calendar = Calendar.getInstance(); // a variable to get the current calendar instance

    /**
     * Maps the flag to "Connected" or "Not Connected" and hands the text to
     * ApiUtils.showConnectionDialog. Only the connected case is logged.
     */
    public static void showConnectionStatus(boolean isConnected, Context context) {
        String msg;
        if (isConnected) {
            Log.e("Connection", "establish");
            msg = "Connected";
        } else {
            msg = "Not Connected";
        }
        ApiUtils.showConnectionDialog(msg);
    }

    /*To set the date in Dob text view*/
    private void setDobText() {

        // Year, month, day: 5 March 1990 becomes "1990-03-05". The server receives this string
        // as-is in reporterDob.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Formats whatever calendar holds at call time, so it must run after the listener has set
        // all three fields.
        dob.setText(sdf.format(calendar.getTime()));

    }

    /*
     * register the network change receiver
     * */
    private void registerNetworkReceiver() {

        // Both branches register the same CONNECTIVITY_ACTION filter. Below API level M neither
        // branch runs and no receiver is registered; unregisterNetworkReceiver absorbs that case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Creates the background thread lazily, once, for the font callback. onDestroy quits it.
     */
    private Handler getFontHandler() {
        if (fontHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            // The Handler is bound to the new thread's looper, so the font callbacks run off the
            // main thread.
            fontHandler = new Handler(handlerThread.getLooper());
        }
        return fontHandler;
    }

    void disableKeyboardInput(TextInputEditText editText) {

        // TYPE_NULL keeps the soft keyboard from opening for this field.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setTextIsSelectable(false);
        // Returning true consumes every hardware key event, so typing never changes the text; only
        // setText in setDobText does.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return true;
            }
        });
    }


    /**
     * unregister the connection receiver
     */
    protected void unregisterNetworkReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as happens below API level M. Catching it lets onDestroy finish its
        // remaining cleanup.
        try {
            unregisterReceiver(connectionReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.e("lNI", "MainActivity unregisterNetworkChanges called");

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and LoginActivity is then started so that
        // back always lands on the login screen.
        super.onBackPressed();
        Intent backIntent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(backIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Asks the Google Play services font provider for Alegreya Sans SC at weight 900. The
        // certificate array must match the provider. Callbacks run on the handler from
        // getFontHandler, and a failure only logs the reason code.
        android.support.v4.provider.FontsContractCompat.requestFont(
                RegisterActivity.this,
                new android.support.v4.provider.FontRequest("com.google.android.gms.fonts",
                        "com.google.android.gms",
                        "name=Alegreya Sans SC&weight=900",
                        R.array.com_google_android_gms_fonts_certs),
                new android.support.v4.provider.FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        Log.w("ReporterRegActivity", "Failed to fetch Toolbar font: " + reason);
                    }

                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {

                    }
                },
                getFontHandler());

        firstName = findViewById(R.id.reg_first_name);
        lastName = findViewById(R.id.reg_last_name);
        fatherName = findViewById(R.id.reg_father_name);
        loginLink = findViewById(R.id.reg_login);
        email = findViewById(R.id.reg_email);
        password = findViewById(R.id.reg_password);
        contactNumber = findViewById(R.id.reg_contact_details);
        registerButton = findViewById(R.id.reg_btn);
        aadharNo = findViewById(R.id.reg_adharNo);
        panNo = findViewById(R.id.reg_pan_no);
        dob = findViewById(R.id.reg_dob);
        dobLayout = findViewById(R.id.dob_lnput_layout);

        // Shown only once validation passes, and dismissed by both response listeners.
        progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Publishes this activity through the static field. onDestroy clears it only if it still
        // points here, so an older instance being destroyed does not wipe a newer one.
        instance = this;
        apiUtils = new ApiUtils(this);
        // The receiver must exist before registerNetworkReceiver, which passes it to
        // registerReceiver.
        connectionReceiver = new ConnectionBroadcastReceiver();
        registerNetworkReceiver();

        disableKeyboardInput(dob);

        /*
        * date listener that puts the picked date into the dob edit text
        * */
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, int year, int month, int day) {

                //the date picker dialog year variable
                calendar.set(Calendar.YEAR, year);
                //the date picker dialog month variable
                calendar.set(Calendar.MONTH, month);
                //the date picker dialog day variable
                calendar.set(Calendar.DAY_OF_MONTH, day);

                setDobText();// a custom method which is called to set the value in dob
            }

        };

        //create an object of the date picker dialog
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener,
                //the parameters of the date picker dialog of year,month and date
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // A tap opens the dialog when the field is already focused. The focus listener below
        // covers the first focus, and losing focus dismisses the dialog.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });

        dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    datePickerDialog.show();
                } else {
                    datePickerDialog.dismiss();
                }
            }
        });

        // Goes to the login screen and finishes this activity, so it is not left behind on the
        // back stack.
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goLoginScreen = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(goLoginScreen);
                finish();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every value except the password and dob is trimmed. The password is checked and
                // sent exactly as typed, spaces included.
                String f_name = firstName.getText().toString().trim(),
                        l_name = lastName.getText().toString().trim(),
                        father_name = fatherName.getText().toString().trim(),
                        email_id = email.getText().toString().trim(),
                        pwd = password.getText().toString(),
                        contact_no = contactNumber.getText().toString().trim(),
                        adhar_no = aadharNo.getText().toString().trim(),
                        pan_no = panNo.getText().toString().trim(),
                        _dob = dob.getText().toString();
                // Checks run top to bottom and stop at the first failure, which gets the error
                // text and focus. The request is built only when every check passes.
                if (f_name.isEmpty()) {
                    firstName.setError("Please enter first name");
                    firstName.requestFocus();
                } else if (l_name.isEmpty()) {
                    lastName.setError("Please enter last name");
                    lastName.requestFocus();
                } else if (father_name.isEmpty()) {
                    fatherName.setError("Please enter father name");
                    fatherName.requestFocus();
                } else if (email_id.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email_id).matches()) {
                    email.setError("Please enter email id");
                    email.requestFocus();
                } else if (pwd.isEmpty() || pwd.length() < 6) {
                    password.setError("Please enter password");
                    password.requestFocus();
                } else if (adhar_no.isEmpty() || (adhar_no.length() < 12 || adhar_no.length() >= 13)) {
                    aadharNo.setError("Please enter correct adhar no");
                    aadharNo.requestFocus();
                } else if (pan_no.isEmpty() || (pan_no.length() < 10 || pan_no.length() >= 11)) {
                    panNo.setError("Please enter correct pan no");
                    panNo.requestFocus();
                } else if (contact_no.isEmpty() || contact_no.length() < 10) {
                    contactNumber.setError("Please enter correct Phone no");
                    contactNumber.requestFocus();
                } else if (_dob.isEmpty()) {
                    dob.setError("Please enter correct DOB");
                    dob.requestFocus();
                } else {
                    try {
                        // All form values go in as strings, including the contact and Aadhar
                        // numbers. role is a nested object holding roleId 1.
                        JSONObject reporterRegDetails = new JSONObject();
                        JSONObject role = new JSONObject();
                        reporterRegDetails.put("reporterFirstName", f_name);
                        reporterRegDetails.put("reporterLastName", l_name);
                        reporterRegDetails.put("reporterEmail", email_id);
                        reporterRegDetails.put("reporterPass", pwd);
                        reporterRegDetails.put("reporterFatherName", father_name);
                        reporterRegDetails.put("reporterContact", contact_no);
                        reporterRegDetails.put("reporterAadhar", adhar_no);
                        reporterRegDetails.put("reporterPanNumber", pan_no);
                        reporterRegDetails.put("reporterDob", _dob);
                        role.put("roleId", 1);
                        reporterRegDetails.put("role", role);

                        progressDialog.show();

                        // log a copy without the password
                        JSONObject loggedDetails = new JSONObject(reporterRegDetails.toString());
                        loggedDetails.remove("reporterPass");
                        Log.e("action", String.valueOf(loggedDetails));

                        // Passing a JSONObject as the body makes Volley send it as a JSON POST.
                        JsonObjectRequest sendRequestData = new JsonObjectRequest(Request.Method.POST, ApiUtils.preRegDataUrl, reporterRegDetails,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        progressDialog.dismiss();
                                        Log.e("Response", String.valueOf(response));

                                        try {
                                            // status decides the outcome. 4000 toasts the text
                                            // under "UserExist". 2000 toasts the text under
                                            // "success" and opens a redirect dialog to
                                            // LoginActivity with the verify_email string. Any
                                            // other code shows nothing, and a missing key throws
                                            // JSONException, which is only printed.
                                            int responseCode = response.getInt("status");
                                            if (responseCode == 4000) {
                                                String msg = response.getString("UserExist");
                                                ApiUtils.showToast(RegisterActivity.this, msg);
                                            }
                                            if (responseCode == 2000) {
                                                String msg = response.getString("success");
                                                ApiUtils.showToast(RegisterActivity.this, msg);
                                                ApiUtils.showRedirectDialog(RegisterActivity.this, getString(R.string.verify_email), LoginActivity.class);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                progressDialog.dismiss();

                                // NoConnectionError extends NetworkError in Volley, so it is
                                // tested first. Error types not listed show no toast.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    ApiUtils.showToast(RegisterActivity.this, "Timeout Error or No Coonection");
                                } else if (error instanceof AuthFailureError) {
                                    ApiUtils.showToast(RegisterActivity.this, "AuthFailureError");
                                } else if (error instanceof ServerError) {
                                    ApiUtils.showToast(RegisterActivity.this, "ServerError");
                                } else if (error instanceof NetworkError) {
                                    ApiUtils.showToast(RegisterActivity.this, "NetworkError");
                                } else if (error instanceof ParseError) {
                                    ApiUtils.showToast(RegisterActivity.this, "ParseError");
                                }
                            }
                        });


                        // A fresh request queue is created for each registration attempt.
                        RequestQueue requestQueue = Volley.newRequestQueue(RegisterActivity.this);

                        // Volley's default timeout and no retry, so a slow server ends in the error
                        // listener and the POST is never resent to register twice.
                        sendRequestData.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(sendRequestData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("exception", e.toString());
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is unregistered first. quitSafely then lets font work already queued finish
        // before the looper stops.
        unregisterNetworkReceiver();
        if (fontHandler != null) {
            fontHandler.getLooper().quitSafely();
        }
        if (instance == this) {
            instance = null;
        }
    }
}
