/*
 * Shows a reporter ID card from the user details stored in the session, plus a present address
 * fetched from the server. onCreate starts the address request, then posts showCard to run five
 * seconds later; showCard fills both card faces and a QR code from the shared fields. The request
 * and the delayed runnable race: if the address arrives after the card was shown, the response
 * runs showCard again to refresh it. Once shown, typing the matching four-character PIN flips the
 * card from front to back a single time.
 */
package com.valravik.lnireporter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.valravik.lnireporter.storage.SessionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LNICard extends AppCompatActivity {


    /**
     * Animator rotating the front face out; loadAnimators fills it, and the PIN watcher targets it
     * at frontCard just before starting it.
     */
    private AnimatorSet outAnimator;
    /**
     * Animator rotating the back face in, started together with outAnimator so both faces turn at
     * once.
     */
    private AnimatorSet inAnimator;
    private View backCard;
    private View frontCard;
    EditText cardPinInput;
    TextView reporterNameText;
    SessionManager sessionStore;
    /**
     * address starts as the empty string, so a card shown before the address response arrives
     * displays and encodes an empty address.
     */
    String userName, userEmail, userDob, userId, userContact, address = "", userFatherName;
    ImageView reporterImage;
    ImageView reporterFrontImage,qrCodeImage;
    /**
     * Set once the flip has run, so later matching PIN entries do not animate the faces again.
     */
    private boolean cardFlipped = false;
    // Fills the card; it runs five seconds after the start, and again for an address that comes later.
    private Runnable showCard;
    /**
     * Set by the first run of showCard; the address response reads it to decide whether to refresh
     * the card, and showCard reads it to attach the PIN watcher only once.
     */
    private boolean cardShown = false;
    TextView reporterFrontNameText, reporterFrontEmailText, reporterFrontMobile, reporterFrontAddress;
    ProgressDialog progressDialog;

    /**
     * Pushes the virtual camera back so the 3D rotation of the faces is not strongly distorted;
     * the distance scales with screen density, e.g. density 2.0 gives 2.0 × 8000 = 16000.
     */
    private void setCameraDistances() {
        int distance = 8000;
        float scale = getResources().getDisplayMetrics().density * distance;

        frontCard.setCameraDistance(scale);
        backCard.setCameraDistance(scale);
    }

    /**
     * The inflated sets are cast to AnimatorSet, so both animator resources must have a set as
     * their root element.
     */
    private void loadAnimators() {
        outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
    }

    private void findCardViews() {
        backCard = findViewById(R.id.card_back);
        frontCard = findViewById(R.id.card_front);
    }
    /**
     * Requests the present address for the given email and builds the address text from it. A new
     * request queue is made on each call, and the retry policy allows one retry after the first
     * attempt, with Volley's default timeout and backoff.
     */
    public void fetchAddress(String email) {
        progressDialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ApiUtils.userAfterRegUrl + "/" + email, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    Log.d("LNIResponse", String.valueOf(response));
                    // Any missing key makes getJSONObject or getString throw, which skips the rest
                    // of this block; address then keeps its old value and the card is not
                    // refreshed.
                    JSONObject jsonObject = response.getJSONObject("presentAddress");
                    String userState = jsonObject.getString("state");
                    String userDistrict = jsonObject.getString("district");
                    String userLandmark = jsonObject.getString("landMark");
                    String userZipcode = jsonObject.getString("zipCode");
                    // Remaining fields are read but not shown
                    jsonObject.getString("stdCode");
                    jsonObject.getString("loksabha");
                    jsonObject.getString("vidhansabha");
                    jsonObject.getString("panchayat");
                    // For example landMark "Near Park", district "North", state "State", zipCode
                    // "123456" gives "Near Park, North, State 123456".
                    address = userLandmark + ", " + userDistrict + ", " + userState + " " + userZipcode;
                    Log.e("address1", address);
                    // If the card is already on screen, re-run the runnable so the texts and QR
                    // code pick up the new address; otherwise the delayed first run will use it.
                    if (cardShown) {
                        showCard.run();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error", String.valueOf(error));
                progressDialog.dismiss();
                // Only these error types show a toast; any other VolleyError is only logged.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    ApiUtils.showToast(LNICard.this, "Timeout Error or No Coonection");
                } else if (error instanceof AuthFailureError) {
                    ApiUtils.showToast(LNICard.this, "AuthFailureError");
                } else if (error instanceof ServerError) {
                    ApiUtils.showToast(LNICard.this, "ServerError");
                } else if (error instanceof NetworkError) {
                    ApiUtils.showToast(LNICard.this, "NetworkError");
                } else if (error instanceof ParseError) {
                    ApiUtils.showToast(LNICard.this, "ParseError");
                }
            }
        });
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Field and view setup must finish before fetchAddress and the delayed runnable, both of which
     * read these fields and views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set only on API level 11 and above, so the check skips it on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window window = getWindow();
            // Mark the window secure so its content cannot be captured
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_lnicard);
        cardPinInput = findViewById(R.id.card_Secure_pin);
        reporterNameText = findViewById(R.id.reporter_name);
        reporterFrontNameText = findViewById(R.id.reporter_front_name);
        reporterFrontEmailText = findViewById(R.id.reporter_front_email);
        reporterFrontMobile = findViewById(R.id.reporter_front_mobileno);
        reporterImage = findViewById(R.id.reporter_image);
        reporterFrontImage = findViewById(R.id.reporter_front_img);
        reporterFrontAddress = findViewById(R.id.reporter_front_address);
        qrCodeImage = findViewById(R.id.idcard_qr);
        sessionStore = new SessionManager(this);
        findCardViews();
        loadAnimators();
        setCameraDistances();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        // Name, email, date of birth, contact, id and father's name come from the stored session;
        // the email is the key for the address request.
        HashMap<String, String> userDetail = sessionStore.getUserDetails();
        userName = userDetail.get("username");
        userEmail = userDetail.get("useremail");
        userDob = userDetail.get("userdob");
        userContact = userDetail.get("usercontact");
        userId = userDetail.get("userid");
        userFatherName = userDetail.get("userfathername");

        fetchAddress(userEmail);
        ApiUtils.loadProfileImage(progressDialog, userId, reporterImage, this);
        ApiUtils.loadProfileImage(progressDialog, userId, reporterFrontImage, this);
        // The dialog stays up until showCard dismisses it after five seconds, or until the address
        // response or error dismisses it, whichever comes first.
        progressDialog.show();
        showCard = new Runnable() {
            @Override
            public void run() {
                // Dismissing here means the wait ends after five seconds even if the address
                // request is still running.
                progressDialog.dismiss();
                    reporterNameText.setText(userName);
                    reporterFrontNameText.setText(userName);
                    reporterFrontMobile.setText(userContact);
                    reporterFrontEmailText.setText(userEmail);
                    reporterFrontAddress.setText(address);
                // The QR text joins the same fields shown on the card, one per line, so it changes
                // whenever the address does.
                String qrData = "name:- " + userName + "\n"+" Father name:- " +userFatherName +"\n"+" Contact no:- " +userContact+"\n"+" email:- " +userEmail+ "\nAddress:- " + address+ "\n";

                MultiFormatWriter writer = new MultiFormatWriter();

                try {
                    // Encodes a 200 × 200 QR matrix; if encoding throws, the previous QR image
                    // stays in place.
                    BitMatrix bitMatrix = writer.encode(qrData,BarcodeFormat.QR_CODE,200,200);

                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    Bitmap bmp = barcodeEncoder.createBitmap(bitMatrix);
                    qrCodeImage.setImageBitmap(bmp);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                // A later run only refreshes the texts and the QR code: the PIN is watched once.
                if (cardShown) {
                    return;
                }
                cardShown = true;
                cardPinInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The PIN is checked only when exactly four characters are present: a
                        // matching value flips the card, any other four characters shows a toast,
                        // and other lengths do nothing.
                        String enteredPin = cardPinInput.getText().toString();
                        if(enteredPin.length() == 4) {
                            if (enteredPin.equals("1234")) {
                                if (!cardFlipped) {
                                    // The back face is made visible before the animators start so
                                    // it can rotate into view.
                                    backCard.setVisibility(View.VISIBLE);
                                    outAnimator.setTarget(frontCard);
                                    inAnimator.setTarget(backCard);
                                    outAnimator.start();
                                    inAnimator.start();

                                    cardFlipped = true;
                                }
                            }else{
                                Toast.makeText(LNICard.this, "not Veryfied", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });



            }
        };
        // The handler uses the main looper, the same thread that Volley delivers responses on, so
        // showCard and the response callback never run at the same time.
        new Handler().postDelayed(showCard, 5000);

        // This logs before any response can be delivered, so the address is still the empty string
        // here.
        Log.e("address",address);

    }
}
