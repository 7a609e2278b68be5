/*
 * Fetches the role list from ApiUtils.userRoleUrl as soon as the screen is created and shows each
 * role as a plain "name: price" line. onCreate prepares the non-cancelable progress dialog,
 * loadRoles shows it, and both listeners dismiss it.
 */
package com.valravik.lnireporter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lists each reporter role with its price, as the payment dialog offers them. */
public class ProductDetails extends AppCompatActivity {
    ListView roleList;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        roleList = findViewById(R.id.role_list);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        loadRoles();
    }

    /**
     * Expects a JSON array of objects carrying "role" and "rolePrice". For example,
     * {"role":"Bureau Chief","rolePrice":3000} becomes the row "Bureau Chief: 3000".
     */
    private void loadRoles() {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUtils.userRoleUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a malformed answer still clears the dialog.
                        progressDialog.dismiss();
                        try {
                            List<String> rows = new ArrayList<String>();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // getString and getInt throw when a key is missing or cannot be
                                // converted. One bad entry therefore drops the whole list, because
                                // the catch below skips setting the adapter.
                                rows.add(object.getString("role") + ": " + object.getInt("rolePrice"));
                            }
                            // The adapter is set only after every row has parsed; an empty array
                            // gives an empty list.
                            roleList.setAdapter(new ArrayAdapter<String>(ProductDetails.this,
                                    android.R.layout.simple_list_item_1, rows));
                        } catch (Exception e) {
                            Log.e("Exception", String.valueOf(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ApiUtils.showToast(ProductDetails.this, "Timeout Error or No Coonection");
                    }
                });
        // One retry, so a slow server gets up to two attempts before the toast appears.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
