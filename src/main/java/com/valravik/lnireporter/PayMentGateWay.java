/*
 * Reads the reporter's name, email, phone, role id and amount from the intent that started the
 * screen, and shows them. The pay button posts the email, role id and amount as JSON to
 * ApiUtils.paymentUrl. Whatever the server answers, or a failure note, goes into the result text.
 * A non-cancelable progress dialog covers the time between the click and either listener.
 */
package com.valravik.lnireporter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Shows what the reporter is about to pay for and sends the payment to the billing service,
 * whose answer is shown as it comes. Here the billing service is the API stand-in's, which never
 * takes a payment, so the account stays inactive.
 */
public class PayMentGateWay extends AppCompatActivity {
    TextView nameText, emailText, phoneText, amountText, resultText;
    Button payButton;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ment_gate_way);
        nameText = findViewById(R.id.pay_name);
        emailText = findViewById(R.id.pay_email);
        phoneText = findViewById(R.id.pay_phone);
        amountText = findViewById(R.id.pay_amount);
        resultText = findViewById(R.id.pay_result);
        payButton = findViewById(R.id.pay_now);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        final Intent intent = getIntent();
        final String email = intent.getStringExtra("reporter_email");
        // Missing extras fall back to 0. A screen started without role details therefore shows an
        // amount of 0 and posts roleId 0.
        final int roleId = intent.getIntExtra("reporter_role_id", 0);
        final int amount = intent.getIntExtra("reporter_role_amt", 0);
        nameText.setText(intent.getStringExtra("reporter_name"));
        emailText.setText(email);
        phoneText.setText(intent.getStringExtra("reporter_phone"));
        // String.valueOf is needed because TextView.setText with an int would treat the number as
        // a string resource id.
        amountText.setText(String.valueOf(amount));

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject payment = new JSONObject();
                    payment.put("reporterEmail", email);
                    payment.put("roleId", roleId);
                    payment.put("amount", amount);
                    // Shown before the request is queued; each of the two listeners below
                    // dismisses it.
                    progressDialog.show();
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiUtils.paymentUrl, payment,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    progressDialog.dismiss();
                                    // optString gives an empty string when the answer has no
                                    // "Payment" key, which leaves the result text blank.
                                    resultText.setText(response.optString("Payment"));
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            resultText.setText("Payment failed");
                        }
                    });
                    // With zero retries the POST goes out once, and a timeout goes straight to the
                    // error listener instead of being sent again.
                    request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    Volley.newRequestQueue(PayMentGateWay.this).add(request);
                } catch (Exception e) {
                    Log.e("exception", String.valueOf(e));
                }
            }
        });
    }
}
