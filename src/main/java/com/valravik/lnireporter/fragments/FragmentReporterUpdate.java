/*
 * Shows a reporter's profile form, fills it from the stored session and qualifications, and
 * fetches the reporter's registration record from the server by email. The response refreshes the
 * stored login session and sets the update id. Tapping the image opens the gallery, and the chosen
 * picture is shown in place. On Next, three fields are checked in order. If they all pass, every
 * form value is written to a private preferences file and the address screen is opened. The update
 * id is shared between the asynchronous response and the Next handler, so Next saves whatever the
 * response has set by then.
 */
package com.valravik.lnireporter.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valravik.lnireporter.ApiUtils;
import com.valravik.lnireporter.R;
import com.valravik.lnireporter.storage.SessionManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Activity that keeps view references, checkbox results and trimmed field text in fields, so the
 * click listeners and the network callback can share them.
 */
public class FragmentReporterUpdate extends AppCompatActivity {

    ImageView profileImage;
    /**
     * Sent with the gallery intent and matched again in onActivityResult, so any other result code
     * is ignored.
     */
    public static int pickImageRequestCode = 101;
    EditText nameField,fatherNameField,qualificationField,emailField,mobileField,whatsappField,experienceField,aadharField,panField,dlNumberField,passportField,dobField;
    RadioGroup maritalStatusGroup;
    RadioButton marriedButton,singleButton,divorcedButton,selectedMaritalButton;
    CheckBox writeHindiBox,writeEnglishBox,writeRegionalBox,speakHindiBox,speakEnglishBox,speakRegionalBox,agricultureBox,serviceBox,businessBox,otherBox,familyAgricultureBox,familyServiceBox,familyBusinessBox,familyOtherBox;
    /**
     * Each holds "Yes" or "No" and is assigned only when Next is tapped.
     */
    String writeHindiValue,writeEnglishValue,writeRegionalValue,speakHindiValue,speakEnglishValue,speakRegionalValue,agricultureValue,serviceValue,businessValue,otherValue,familyAgricultureValue,familyServiceValue,familyBusinessValue,familyOtherValue;
    FloatingActionButton nextButton;
    SessionManager reporterStore;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String highestQualification,whatsappNumber,experienceInJournalism,dlNumber,passportNumber,place;
    /**
     * Taken from the top-level "id" of the profile response; it stays null until a response has
     * been parsed that far.
     */
    private String updateId;

    // Loads the reporter's registration data from the server and refreshes the stored session.
    private void fetchReporterProfile(final String reporterEmail) {
        // The dialog was made non-cancelable in onCreate, so it blocks the screen until one of the
        // two listeners dismisses it.
        progressDialog.show();
        StringRequest profileRequest = new StringRequest(Request.Method.GET,
                ApiUtils.userAfterRegUrl+"/"+reporterEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a JSON failure below still clears the
                        // dialog.
                        progressDialog.dismiss();
                        Log.e("Response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Assigned before the nested objects are read, so a later parse
                            // failure keeps this id but skips the session save.
                            updateId = jsonObject.getString("id");
                            JSONObject regObject=jsonObject.getJSONObject("reg");
                            String reporterId =regObject.getString("reporterId");
                            String reporterFirstName = regObject.getString("reporterFirstName");
                            String reporterLastName = regObject.getString("reporterLastName");
                            String reporterFatherName = regObject.getString("reporterFatherName");
                            String reporterEmail = regObject.getString("reporterEmail");
                            String reporterDob = regObject.getString("reporterDob");
                            String reporterContact = regObject.getString("reporterContact");
                            String reporterAadhar = regObject.getString("reporterAadhar");
                            String reporterPanNumber = regObject.getString("reporterPanNumber");

                            // These return values are discarded; each call's only effect is to
                            // throw JSONException when the key is missing or has the wrong type,
                            // which stops the session save.
                            regObject.getBoolean("activeReporter");
                            JSONObject roleObject=regObject.getJSONObject("role");
                            roleObject.getString("roleId");
                            roleObject.getString("role");
                            roleObject.getInt("rolePrice");

                            // The stored full name is first name plus last name, as the home screen
                            // stores it, for example "Ravi" and "Kumar" give "Ravi Kumar".
                            String reporterFullName = reporterFirstName +" "+reporterLastName;
                            // Overwrites the session with the server values; the form was already
                            // filled from the old session, so these appear only on a later
                            // onCreate.
                            reporterStore.saveLoginSession(reporterId,reporterFullName,reporterFatherName,reporterEmail,reporterContact,reporterDob,reporterAadhar,reporterPanNumber);

                        }catch (Exception e){
                            // Any parse error is only logged, with no message to the user and the
                            // previous session left in place.
                            e.printStackTrace();
                            Log.e("Exception",String.valueOf(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // NoConnectionError is a Volley NetworkError, so it must be tested before
                        // the NetworkError branch to get the connection message; an error matching
                        // no branch shows nothing.
                        if(error instanceof TimeoutError || error instanceof NoConnectionError){
                            ApiUtils.showToast(FragmentReporterUpdate.this,"Timeout Error or No Coonection");
                        }else if(error instanceof AuthFailureError) {
                            ApiUtils.showToast(FragmentReporterUpdate.this,"AuthFailureError");
                        }else if(error instanceof ServerError) {
                            ApiUtils.showToast(FragmentReporterUpdate.this,"ServerError");
                        }else if(error instanceof NetworkError) {
                            ApiUtils.showToast(FragmentReporterUpdate.this,"NetworkError");
                        }else if(error instanceof ParseError) {
                            ApiUtils.showToast(FragmentReporterUpdate.this,"ParseError");
                        }
                    }
                }
        );
        // A new request queue is created on each call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(FragmentReporterUpdate.this);
        // Volley's default initial timeout with one retry and backoff multiplier 1; the request
        // is sent at most twice before the error listener runs.
        profileRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(profileRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a missing intent leaves the current image unchanged.
        if(requestCode == pickImageRequestCode && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // Asks the content resolver for the MediaStore DATA column, which holds the file path
            // of the picked content URI.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            // Only the first row is read, because a single picked URI gives one image.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // The full file is decoded; decodeFile gives null when the file can't be decoded,
            // which leaves the view with no image.
            profileImage.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout; findViewById returns null for a
        // missing one.
        setContentView(R.layout.fragment_reporter_update);

        // The preferences file is private; the keys written on Next are read by later screens
        // under these exact names, including the spellings "updatefamilly", "ExprienceInJor" and
        // "Passwort".
        prefs = this.getSharedPreferences("ReporterUpdate_pref",MODE_PRIVATE);
        // One editor is kept for the activity's life and reused on every Next tap.
        prefsEditor=prefs.edit();

        profileImage=findViewById(R.id.profile_image);
        nameField=findViewById(R.id.updateName);
        fatherNameField=findViewById(R.id.updateFatherName);
        qualificationField=findViewById(R.id.HighestQualification);
        emailField=findViewById(R.id.updateEmail);
        mobileField=findViewById(R.id.updateMobileno);
        whatsappField=findViewById(R.id.updateWhatsappNo);
        experienceField=findViewById(R.id.updateExprienceInJor);
        aadharField=findViewById(R.id.updateAadhar);
        panField=findViewById(R.id.updatePanNo);
        dlNumberField=findViewById(R.id.updateDlNo);
        passportField=findViewById(R.id.updatePassport);
        dobField=findViewById(R.id.updateDob);
        maritalStatusGroup=findViewById(R.id.updateMaritalStatus);
        marriedButton=findViewById(R.id.updateMarried);
        singleButton=findViewById(R.id.updateSingle);
        divorcedButton=findViewById(R.id.updateDivorse);
        writeHindiBox=findViewById(R.id.updateWriteHindi);
        writeEnglishBox=findViewById(R.id.updateWriteEnglish);
        writeRegionalBox=findViewById(R.id.updateWriteRegional);
        speakHindiBox=findViewById(R.id.updateSpeekHindi);
        speakEnglishBox=findViewById(R.id.updateSpeekEnglish);
        speakRegionalBox=findViewById(R.id.updateSpeekRegional);
        agricultureBox=findViewById(R.id.updateAgriculture);
        serviceBox=findViewById(R.id.updateService);
        businessBox=findViewById(R.id.updateBusiness);
        otherBox=findViewById(R.id.updateOther);
        familyAgricultureBox=findViewById(R.id.updateFamilyAgriculture);
        familyServiceBox=findViewById(R.id.updateFamilyService);
        familyBusinessBox=findViewById(R.id.updateFamilyBusiness);
        familyOtherBox=findViewById(R.id.updateFamilyOther);
        nextButton=findViewById(R.id.btnNext);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Being non-cancelable, the dialog can't be dismissed with Back while the fetch is
        // running.
        progressDialog.setCancelable(false);
        reporterStore=new SessionManager(this);

        // The map keys are the ones the session stores; a key that was never saved gives null, and
        // setText then shows an empty field.
        HashMap<String,String> user= reporterStore.getUserDetails();
        String username=user.get("username");
        String useremail=user.get("useremail");
        String useradhar=user.get("useradhar");
        String userpan=user.get("userpan");
        String userphone=user.get("usercontact");
        String userfatherName=user.get("userfathername");
        String userdob=user.get("userdob");

        // The request runs asynchronously, so the setText calls below run first and use the
        // session as it was before the fetch.
        fetchReporterProfile(useremail);
        nameField.setText(username);
        emailField.setText(useremail);
        aadharField.setText(useradhar);
        panField.setText(userpan);
        mobileField.setText(userphone);
        fatherNameField.setText(userfatherName);
        dobField.setText(userdob);

        // The experience value is read under the key spelled "exp_journalison".
        HashMap<String,String> quali=reporterStore.getQualifications();
        String highst_qualification=quali.get("highst_qualification");
        String whatsapp=quali.get("whatsapp_no");
        String exp_journalism=quali.get("exp_journalison");
        qualificationField.setText(highst_qualification);
        whatsappField.setText(whatsapp);
        experienceField.setText(exp_journalism);


        // Starts a gallery pick whose result returns to onActivityResult under
        // pickImageRequestCode.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, pickImageRequestCode);
            }
        });

        // This first value reflects only the layout's initial check; the Next handler looks it up
        // again before saving.
        int selectedId = maritalStatusGroup.getCheckedRadioButtonId();
        selectedMaritalButton = findViewById(selectedId);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each checkbox becomes a string, for example a ticked agriculture box gives "Yes"
                // and an empty one "No".
                agricultureValue=agricultureBox.isChecked() ? "Yes" :"No";
                writeHindiValue=writeHindiBox.isChecked() ? "Yes" :"No";
                writeEnglishValue=writeEnglishBox.isChecked() ? "Yes" :"No";
                writeRegionalValue=writeRegionalBox.isChecked() ? "Yes" :"No";
                speakHindiValue=speakHindiBox.isChecked() ? "Yes" :"No";
                speakEnglishValue=speakEnglishBox.isChecked() ? "Yes" :"No";
                speakRegionalValue=speakRegionalBox.isChecked() ? "Yes" :"No";
                serviceValue=serviceBox.isChecked() ? "Yes" :"No";
                businessValue=businessBox.isChecked() ? "Yes" :"No";
                otherValue=otherBox.isChecked() ? "Yes" :"No";
                familyAgricultureValue=familyAgricultureBox.isChecked() ? "Yes" :"No";
                familyServiceValue=familyServiceBox.isChecked() ? "Yes" :"No";
                familyBusinessValue=familyBusinessBox.isChecked() ? "Yes" :"No";
                familyOtherValue=familyOtherBox.isChecked() ? "Yes" :"No";

                // Every field is trimmed before its check, so text made only of spaces is blank.
                highestQualification=qualificationField.getText().toString().trim();
                whatsappNumber=whatsappField.getText().toString().trim();
                experienceInJournalism=experienceField.getText().toString().trim();
                dlNumber=dlNumberField.getText().toString().trim();
                passportNumber=passportField.getText().toString().trim();

                // The trimmed qualification is logged before validation.
                Log.e("highest",highestQualification);
                // Checks stop at the first failing field, which gets the error and focus; nothing
                // is saved and no screen is opened until all three pass.
                if(highestQualification.length()==0){
                    Log.e("highest",highestQualification);
                    qualificationField.setError("This Field can not be blank");
                    qualificationField.requestFocus();
                }else if(whatsappNumber.isEmpty() || whatsappNumber.length() < 10) {
                    whatsappField.setError("Please enter correct number");
                    whatsappField.requestFocus();
                }else if(experienceInJournalism.isEmpty()){
                    experienceField.setError("Field can not be blank");
                    experienceField.requestFocus();
                }else {

                    // The checked button is read again here, so a change made after onCreate is
                    // the one saved.
                    selectedMaritalButton = findViewById(maritalStatusGroup.getCheckedRadioButtonId());
                    // The button's label text, not its id, is stored as the marital status.
                    prefsEditor.putString("radio_marital_btn",(String) selectedMaritalButton.getText());
                    // Each language and occupation key stores the "Yes" or "No" string computed
                    // above.
                    prefsEditor.putString("updateWriteHindi",writeHindiValue);
                    prefsEditor.putString("updateWriteEnglish",writeEnglishValue);
                    prefsEditor.putString("updateWriteRegional",writeRegionalValue);
                    prefsEditor.putString("updateSpeekHindi",speakHindiValue);
                    prefsEditor.putString("updateSpeekEnglish",speakEnglishValue);
                    prefsEditor.putString("updateSpeekRegional",speakRegionalValue);
                    prefsEditor.putString("updateAgriculture",agricultureValue);
                    prefsEditor.putString("updateService",serviceValue);
                    prefsEditor.putString("updateBusiness",businessValue);
                    prefsEditor.putString("updateOther",otherValue);
                    prefsEditor.putString("updatefamillyAgriculture",familyAgricultureValue);
                    prefsEditor.putString("updatefamillyService",familyServiceValue);
                    prefsEditor.putString("updatefamillyBusiness",familyBusinessValue);
                    prefsEditor.putString("updatefamillyOther",familyOtherValue);
                    prefsEditor.putString("HighestQualification",highestQualification);
                    prefsEditor.putString("WhatsappNo",whatsappNumber);
                    prefsEditor.putString("ExprienceInJor",experienceInJournalism);
                    prefsEditor.putString("DlNo",dlNumber);
                    prefsEditor.putString("Place",place);
                    prefsEditor.putString("Passwort",passportNumber);
                    // Stores the id from the profile fetch, or null if no response has set it yet.
                    prefsEditor.putString("update_id",updateId);
                    // commit writes synchronously, so the values are on disk before the next
                    // activity starts and reads them.
                    prefsEditor.commit();
                    // Opens the address screen on top of this one; this activity is not finished,
                    // so Back returns to the filled form.
                    Intent nextIntent=new Intent(FragmentReporterUpdate.this, FragmentReporterAddress.class);
                    startActivity(nextIntent);
                }
            }
        });
    }
}
