/*
 * Logs in a user by email and password and opens the main screen on success. The login button
 * validates the inputs locally, then posts them as JSON to the login endpoint; the numeric status
 * in the reply decides between showing the server's message and starting MainActivity with a saved
 * session. printHashKey runs on each start and logs a Base64 SHA digest of every signing
 * certificate of the app.
 */
package com.valravik.lnireporter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valravik.lnireporter.storage.SessionManager;

import java.security.MessageDigest;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText emailInput, passwordInput;
    Button loginButton;
    TextView registerText;
    ProgressDialog progressDialog;
    SessionManager sessionStore;
    /**
     * Each signature's bytes are hashed and Base64 encoded, giving one log line per certificate;
     * any failure is logged instead of thrown.
     */
    public void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("MainActivity", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "printHashKey()", e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the activities below this one in the task, so back from the
        // login screen leaves the app.
        finishAffinity();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailInput = findViewById(R.id.login_email);
        passwordInput = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_btn);
        registerText = findViewById(R.id.login_reg);
        sessionStore = new SessionManager(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        printHashKey(this);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to register activity
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate input and send the login request
                String email = emailInput.getText().toString();
                String password = passwordInput.getText().toString();
                EditText focusInput = null;
                // Checks run in order, and only the first failing field gets an error and focus:
                // empty email, then email format, then empty password.
                if (email.isEmpty()) {
                    emailInput.setError("Please enter email id");
                    focusInput = emailInput;

                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailInput.setError("Please enter valid email id");
                    focusInput = emailInput;

                } else if (password.isEmpty()) {
                    passwordInput.setError("Please enter password");
                    focusInput = passwordInput;

                } else {

                    // put can throw a JSONException; the catch below then returns without sending
                    // anything or setting focus.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("email", email);
                        jsonObject.put("password", password);
                        progressDialog.show();
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ApiUtils.loginUrl, jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progressDialog.dismiss();
                                Log.e("Response",String.valueOf(response));
                                try {
                                    int statusCode = response.getInt("status");
                                    // The "Login" message is read before the status is tested, so
                                    // a reply without it throws and no branch runs, even for 3004.
                                    String statusMessage = response.getString("Login");
                                   if (statusCode == 4004) {
                                        Log.e("login", statusMessage);
                                        ApiUtils.showAlertDialog(LoginActivity.this, statusMessage);
                                    } else if (statusCode == 3004) {
                                       startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                       sessionStore.saveLoginSession("","","",email,"","","","");
                                       finish();
                                    } else if (statusCode == 4005) {
                                        ApiUtils.showAlertDialog(LoginActivity.this, statusMessage);
                                    } else if(statusCode == 3008) {
                                       Log.e("login",statusMessage);
                                        ApiUtils.showAlertDialog(LoginActivity.this, statusMessage);
                                   }  else {
                                       ApiUtils.showAlertDialog(LoginActivity.this, "Login credential failed");
                                   }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("exception",e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network errors only close the dialog and log; the user sees no
                                // message.
                                progressDialog.dismiss();
                               Log.e("error",String.valueOf(error));
                            }
                        });

                        RequestQueue requestQueue = Volley.newRequestQueue(LoginActivity.this);
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(jsonObjectRequest);
                        // Returning here keeps the focus step below from running, since focusInput
                        // stays null on the request path.
                        return;

                    } catch (Exception e) {
                        return;
                    }


                }
                // Reached only after a validation failure, when focusInput is the field that
                // failed.
                focusInput.requestFocus();
            }
        });


    }
}
