/*
 * Runs the reporter app's home screen. onCreate reads the stored email and id through
 * SessionManager and starts two Volley requests. One loads the reporter's details into the name
 * label and the session. The other's status code unlocks or locks the option cards and records a
 * subscription flag in the session. The settings and share cards read a subscription value from
 * the session before acting. When the account is locked, tapping the profile card opens a payment
 * dialog that loads roles into a spinner and passes the chosen role and the reporter's details to
 * PayMentGateWay.
 */
package com.valravik.lnireporter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valravik.lnireporter.model.ReporterRole;
import com.valravik.lnireporter.storage.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * View references are looked up once in onCreate after setContentView. The network listeners
     * and click handlers below share them, and they stay valid for the activity's lifetime.
     */
    CardView cardByProduct,profileActivateCard,settingCard;
    LinearLayout optionsLayout,shareLayout;
    TextView profileStatusText, userNameText, statusText,roleAmountText;
    ImageView alertDot, userIcon,logoutButton;
    ProgressDialog progressDialog;
    String userEmail,userContact,userId,userName;
    SessionManager sessionStore;
    Spinner roleSpinner;
    Button payButton;
    /**
     * The spinner's selection listener in loadRoles sets these. Until it fires they hold their
     * last value, 0 at first, and the pay button sends whatever is stored.
     */
    private int roleId,roleAmount;
    /**
     * roleNames gains one entry per role each time a loadRoles response parses, because only
     * onCreate creates the list.
     */
    List<String> roleNames, stringList;
    /**
     * roles is replaced by a new list in loadRoles and in fetchReporter. The spinner adapter and
     * its selection listener index into whichever list loadRoles last built.
     */
    List<ReporterRole> roles;
    private Handler fontHandler;
    HashMap<String, String> userData;
    /**
     * Only a status 3010 response sets this true, and the subscription error listener sets it
     * false. Both happen after checkSubscription has already returned.
     */
    boolean active = false;
    /**
     * A boxed flag that marks a pending exit. onBackPressed sets it and a delayed runnable clears
     * it three seconds later.
     */
    private Boolean exitPending = false;

    @Override
    public void onBackPressed() {
        // Two presses within the 3000 ms window close the app. Pressing at t=0 and again at t=2.5
        // s exits, but a second press at t=3.5 s only shows the toast and arms the flag again.
        if (exitPending) {
            finishAffinity();
        } else {
            Toast.makeText(MainActivity.this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exitPending = true;
            // The no-argument Handler binds to the looper of the calling thread, here the UI
            // thread, so the reset runs on the same thread that reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }
    }

    /*It's a Main onCreate method
    *In this method you can get all layout element reference
    * Here Create a session object
    * Get Created session value
    * Check the subcription
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // These lookups must follow setContentView. Without the inflated layout, findViewById
        // returns null and the later listener calls would fail.
        cardByProduct = findViewById(R.id.card_byproduct);
        optionsLayout = findViewById(R.id.hole_options);
        profileStatusText = findViewById(R.id.profile_staus);
        profileActivateCard = findViewById(R.id.profile_activate);
        alertDot = findViewById(R.id.alret_dot);
        userIcon = findViewById(R.id.ic_user);
        userNameText = findViewById(R.id.user_name);
        statusText = findViewById(R.id.status);
        logoutButton = findViewById(R.id.logout_btn);
        settingCard = findViewById(R.id.setting);
        shareLayout = findViewById(R.id.share_App);


        /*Session Object Create*/
        sessionStore = new SessionManager(MainActivity.this);


        /*getting session value*/
        userData =sessionStore.getUserDetails();


        /*Getting this key for user credential for hitting the server*/
        userEmail = userData.get("useremail");


        // One non-cancelable dialog is shared by all three requests, so Back or an outside touch
        // cannot hide it. fetchReporter and loadRoles dismiss it in both their listeners.
        // checkSubscription's error listener dismisses it, and on status 3010 it is passed to
        // ApiUtils.loadProfileImage.
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        roleNames = new ArrayList<String>();
        stringList = new ArrayList<String>();


        // Runs before any click listener is set. Its response arrives later on the main thread, so
        // the name label and session fill in asynchronously.
        fetchReporter(userEmail);



        /*Request the toolbar font from the downloadable fonts provider*/
        FontRequest request = new FontRequest("com.google.android.gms.fonts",
                "com.google.android.gms",
                "name=Alegreya Sans SC&weight=700",
                com.valravik.lnireporter.R.array.com_google_android_gms_fonts_certs);

        // The retrieved typeface is ignored. Only a failure has an effect: it is logged with the
        // reason code.
        FontsContractCompat.FontRequestCallback fontRequestCallback =
                new FontsContractCompat.FontRequestCallback() {

                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        Log.w("ReporterMainActivity", "Failed to fetch Toolbar font: " + reason);
                    }
                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                    }
                };



        // The reporter id is needed by checkSubscription, which forwards it to the profile image
        // loader.
        userId = userData.get("userid");
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionStore.logoutUser();
            }
        });

        cardByProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, LNICard.class));
            }
        });

        settingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session is read on every tap, not the active field. The outcome follows
                // whatever subscription value is stored at that moment.
                boolean condition = sessionStore.getSubscriptionDetails().get("");
                if (condition) {
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, "You are not active user.", Toast.LENGTH_LONG).show();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean condition = sessionStore.getSubscriptionDetails().get("");
                if (condition) {
                    // ACTION_SEND with text/plain lets any app that accepts plain text handle it.
                    // createChooser shows the picker on every tap instead of reusing a default
                    // app.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Daily Town Bulletin");
                    // Html.fromHtml turns the markup into styled text, so the tags are not shown
                    // literally in the shared message.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, android.text.Html.fromHtml(
                            "<p>Share DTB Application \n <a>https://play.google.com/store/apps/details?id=com.example.dtbapp</a>.</p>"));
                    startActivity(Intent.createChooser(shareIntent, "Choose sharing method"));
                } else {
                    Toast.makeText(MainActivity.this, "You are not active user.", Toast.LENGTH_LONG).show();
                }
            }
        });






        // The first call to getFontHandler here creates and starts the background thread that runs
        // the font fetch.
        FontsContractCompat.requestFont(this, request, fontRequestCallback, getFontHandler());
        // The returned flag is discarded. The cards are locked or unlocked only inside the
        // response listener.
        checkSubscription(userEmail,userId);


    }

    /*Lazily creates a background handler for the font request*/
    private Handler getFontHandler() {
        // The HandlerThread is created on first use and reused afterward. onDestroy quits its
        // looper.
        if (fontHandler == null) {
            // The thread must be started before getLooper. HandlerThread.getLooper returns null
            // for a thread that is not alive.
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            fontHandler = new Handler(handlerThread.getLooper());
        }
        return fontHandler;
    }


    /*Here check the subcription on the server

        *the response status enables or disables all card & option menus
        *returns the active flag as it is when the request is sent
    */

    private boolean checkSubscription(String email, String reporterId)
 {

        try {
            // The body is {"reporterEmail": email}. If email is null, org.json's put removes the
            // key, so the server receives an empty object.
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("reporterEmail", email);
            progressDialog.show();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ApiUtils.paidUrl, jsonParam, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("subcripstion_response", String.valueOf(response));
                    try {

                        // Both keys are read before any branch. A response without "Paid" throws,
                        // the catch only logs, and the screen stays unchanged even when status is
                        // 3010.
                        int status = response.getInt("status");
                        String paidmessage = response.getString("Paid");
                        // Only 3010 unlocks the cards. 4009 and 4010 show a toast and store false
                        // without touching the views. Any other code, for example 0 or 5000, runs
                        // the locking branch.
                        if (status == 3010) {
                            active = true;
                            optionsLayout.setEnabled(true);
                            cardByProduct.setEnabled(true);
                            optionsLayout.setClickable(true);
                            cardByProduct.setClickable(true);
                            profileStatusText.setText(R.string.profile);
                            statusText.setText(R.string.active);
                            alertDot.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_dot_green));
                            userIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_user));
                            // The progress dialog, reporter id and icon view are handed over so
                            // the profile image can be loaded into userIcon.
                            ApiUtils.loadProfileImage(progressDialog, reporterId, userIcon, MainActivity.this);
                            sessionStore.setSubscription(true);

                            // Each successful response replaces the card's listener, so the latest
                            // status decides whether the card opens Profile or the payment dialog.
                            profileActivateCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(MainActivity.this, Profile.class));
                                }
                            });
                            Log.e("status1", String.valueOf(active));
                        } else if (status == 4009) {
                            Toast.makeText(MainActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                            sessionStore.setSubscription(false);
                        } else if (status == 4010) {
                            // The toast text is the server's "Paid" message, read above.
                            Toast.makeText(MainActivity.this, paidmessage, Toast.LENGTH_SHORT).show();
                            sessionStore.setSubscription(false);
                        } else {
                            // Locking reverses the active branch: the cards are made non-clickable
                            // and disabled, the labels switch, and the dot turns red.
                            optionsLayout.setEnabled(false);
                            optionsLayout.setClickable(false);
                            cardByProduct.setClickable(false);
                            cardByProduct.setEnabled(false);
                            // CardView takes elevation in pixels, so the raised look varies with
                            // screen density.
                            profileActivateCard.setCardElevation(15);

                            profileStatusText.setText(R.string.activate_account);
                            statusText.setText(R.string.diactive);

                            alertDot.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_dot_red));
                            userIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_fire));
                            sessionStore.setSubscription(false);
                            profileActivateCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only in the locked state does a profile card tap open the
                                    // payment flow.
                                    showPaymentDialog();
                                }
                            });


                        }

                    } catch (Exception e) {

                        Log.e("Exception", String.valueOf(e));
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clears active and hides the dialog. TimeoutError is tested first, and
                    // NoConnectionError is caught by the first test even though Volley derives it
                    // from NetworkError. A plain VolleyError matches no branch and shows no toast.
                    progressDialog.dismiss();
                    active = false;
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        ApiUtils.showToast(MainActivity.this, "Timeout Error or No Coonection");
                    } else if (error instanceof AuthFailureError) {
                        ApiUtils.showToast(MainActivity.this, "AuthFailureError");
                    } else if (error instanceof ServerError) {
                        ApiUtils.showToast(MainActivity.this, "ServerError");
                    } else if (error instanceof NetworkError) {
                        ApiUtils.showToast(MainActivity.this, "NetworkError");
                    } else if (error instanceof ParseError) {
                        ApiUtils.showToast(MainActivity.this, "ParseError");
                    }
                }
            });
            // Each call builds a new queue, and Volley.newRequestQueue starts its own cache and
            // network dispatcher threads.
            RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
            // Volley's default initial timeout with at most one retry and the default backoff
            // multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exception", String.valueOf(e));
        }
        // Runs right after queueing, before any response, so it logs the value left by earlier
        // calls.
        Log.e("status2", String.valueOf(active));
        return active;
    }

    /*Here Show a payment Dialog when user is not active user
*
*   The pay button opens the payment gateway
* */

    protected void showPaymentDialog() {
        // A new dialog is built on every tap. Nothing here dismisses it, so it stays until the
        // user closes it or leaves the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MaterialDialogSheet);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.payment_update, null);
        // payButton, roleSpinner and roleAmountText are fields reassigned to this dialog's views,
        // so loadRoles's callback fills the most recently opened dialog.
        payButton = view.findViewById(R.id.pay_btn);
        TextView userNameView = view.findViewById(R.id.user_name);
        TextView viewDetails = view.findViewById(R.id.viewdetails);

        viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ProductDetails.class));
            }
        });
        roleSpinner = view.findViewById(R.id.reporter_role);
        roleAmountText = view.findViewById(R.id.reporter_role_amt);
        // Name and contact are read from the session as it is now, so values saved by
        // fetchReporter after onCreate are included.
        userData = sessionStore.getUserDetails();
        userName = userData.get("username");
        userContact = userData.get("usercontact");
        userNameView.setText("Hello, " + userName);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // Roles load asynchronously. The dialog is shown below at once, and its spinner stays
        // empty until the response arrives.
        loadRoles();
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("id", String.valueOf(roleId));
                Log.e("amt", String.valueOf(roleAmount));

                // roleId and roleAmount are whatever the spinner last selected. If no selection
                // has fired, both are sent as 0.
                startActivity(new Intent(MainActivity.this,PayMentGateWay.class)
                .putExtra("reporter_role_id",roleId)
                        .putExtra("reporter_role_amt",roleAmount)
                        .putExtra("reporter_name",userName)
                        .putExtra("reporter_email",userEmail)
                        .putExtra("reporter_phone",userContact)
                );
            }
        });
        alertDialog.show();
    }

    private void loadRoles() {

        progressDialog.show();
        // A fresh list is assigned before the request, and the response appends to it, so roles
        // from an earlier dialog do not carry over.
        roles = new ArrayList<ReporterRole>();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUtils.userRoleUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Response", response);
                        try {


                            // The response must be a JSON array of objects with roleId, role and
                            // rolePrice. For example, [{roleId:2, role:"X", rolePrice:500}] yields
                            // one entry, and selecting it sets roleId 2, roleAmount 500 and the
                            // text "500".
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // A missing key or non-numeric value throws here. The catch then
                                // skips the adapter, so the spinner stays empty while earlier
                                // parsed roles remain in the list.
                                int roleIds = object.getInt("roleId");
                                String roleName = object.getString("role");
                                int amount = object.getInt("rolePrice");
                                roles.add(new ReporterRole(roleIds, amount, roleName));
                                roleNames.add(roleName);
                                Log.e("rollname", roleName);
                            }
                            // ArrayAdapter renders each element through its toString, so that
                            // method decides the spinner's visible text.
                            ArrayAdapter<ReporterRole> roleAdapter = new ArrayAdapter<ReporterRole>(MainActivity.this,
                                    android.R.layout.simple_spinner_dropdown_item, roles);

                            roleSpinner.setAdapter(roleAdapter);
                            // Positions line up with roles because the adapter wraps that same
                            // list.
                            roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    roleAmount = roles.get(position).getRolePrice();
                                    roleId = roles.get(position).getRoleId();
                                    roleAmountText.setText(String.valueOf(roleAmount));
                                    Log.e("id",String.valueOf(roleId));
                                    Log.e("amt",String.valueOf(roleAmount));

                                }

                                // With no selection, roleId and roleAmount keep their previous
                                // values.
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } catch (Exception e) {
                            // A parse failure only logs. The dialog has already been dismissed
                            // above, so the user sees an empty spinner and no message.
                            e.printStackTrace();
                            Log.e("Exception", String.valueOf(e));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            ApiUtils.showToast(MainActivity.this, "Timeout Error or No Coonection");
                        } else if (error instanceof AuthFailureError) {
                            ApiUtils.showToast(MainActivity.this, "AuthFailureError");
                        } else if (error instanceof ServerError) {
                            ApiUtils.showToast(MainActivity.this, "ServerError");
                        } else if (error instanceof NetworkError) {
                            ApiUtils.showToast(MainActivity.this, "NetworkError");
                        } else if (error instanceof ParseError) {
                            ApiUtils.showToast(MainActivity.this, "ParseError");
                        }

                    }
                });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private void fetchReporter(String email) {
        progressDialog.show();
        roles = new ArrayList<ReporterRole>();
        // The email is appended as the last path segment exactly as given, after a slash.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,ApiUtils.preRegDataUrl +"/" +email,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("Response", response);
                        try {
                            // Every key read here must be present. getString, getBoolean and
                            // getJSONObject throw on a missing key, which skips both the label and
                            // the session update.
                            JSONObject jsonObject=new JSONObject(response);
                            String reporterId=jsonObject.getString("reporterId");
                            String reporterFirstName=jsonObject.getString("reporterFirstName");
                            String reporterLastName=jsonObject.getString("reporterLastName");
                            String reporterFatherName=jsonObject.getString("reporterFatherName");
                            String reporterEmail=jsonObject.getString("reporterEmail");
                            String reporterDob=jsonObject.getString("reporterDob");
                            String reporterContact=jsonObject.getString("reporterContact");
                            String reporterAadhar=jsonObject.getString("reporterAadhar");
                            String reporterPanNumber=jsonObject.getString("reporterPanNumber");
                            boolean activeReporter=jsonObject.getBoolean("activeReporter");

                            // The nested "role" object is read before the label is set, so a
                            // response without it leaves the name and session untouched.
                            JSONObject object = jsonObject.getJSONObject("role");
                            String userRollId = object.getString("roleId");
                            String roleName = object.getString("role");
                            int amount = object.getInt("rolePrice");

                            // The display name is first and last joined by one space, so "A" and
                            // "B" give "A B".
                            userNameText.setText(reporterFirstName+" "+reporterLastName);

                            // The combined name and contact are saved here. showPaymentDialog
                            // rereads the session later, so it sees these values.
                            sessionStore.createReporterSession(reporterId,reporterFirstName+" "+reporterLastName,reporterFatherName
                            ,reporterEmail,reporterContact,reporterDob,reporterAadhar,reporterPanNumber);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Exception", String.valueOf(e));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors hide the dialog and show one toast by error type. The name label
                        // and session keep their earlier values.
                        progressDialog.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            ApiUtils.showToast(MainActivity.this, "Timeout Error or No Coonection");
                        } else if (error instanceof AuthFailureError) {
                            ApiUtils.showToast(MainActivity.this, "AuthFailureError");
                        } else if (error instanceof ServerError) {
                            ApiUtils.showToast(MainActivity.this, "ServerError");
                        } else if (error instanceof NetworkError) {
                            ApiUtils.showToast(MainActivity.this, "NetworkError");
                        } else if (error instanceof ParseError) {
                            ApiUtils.showToast(MainActivity.this, "ParseError");
                        }

                    }
                });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Same policy as the other requests: one retry after the default timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard covers the case where the handler was never created. quitSafely lets messages
        // already due run, then stops the looper so the thread can end.
        if (fontHandler != null) {
            fontHandler.getLooper().quitSafely();
        }
    }



}
