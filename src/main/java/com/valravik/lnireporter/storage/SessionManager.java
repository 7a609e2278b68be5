/*
 * Wraps one private SharedPreferences file. The constructor opens the file and one editor, which
 * every write method reuses and commits. Login details go in under eight fixed keys,
 * qualifications under nine, and the paid flag under KEY_PAID. The readers build a new map from
 * the file on each call. Because logoutUser clears the whole file, it drops the paid flag and the
 * qualifications along with the details.
 */
package com.valravik.lnireporter.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valravik.lnireporter.LoginActivity;

import java.util.HashMap;

/**
 * The reporter's session, kept in a private SharedPreferences file: the reporter's details, the
 * paid flag from the last subscription check and the saved qualifications.
 */
public class SessionManager {

    private static final String PREF_NAME = "LNIReporterSession";
    private static final String KEY_PAID = "paid";

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context context;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * All eight fields are written under one commit, which writes before returning, unlike apply.
     */
    public void saveLoginSession(String id, String name, String fatherName, String email, String contact,
                                 String dob, String aadhar, String pan) {
        editor.putString("userid", id);
        editor.putString("username", name);
        editor.putString("userfathername", fatherName);
        editor.putString("useremail", email);
        editor.putString("usercontact", contact);
        editor.putString("userdob", dob);
        editor.putString("useradhar", aadhar);
        editor.putString("userpan", pan);
        editor.commit();
    }

    public void createReporterSession(String id, String name, String fatherName, String email, String contact,
                                      String dob, String aadhar, String pan) {
        // Does exactly what saveLoginSession does, so both names write the same eight keys.
        saveLoginSession(id, name, fatherName, email, contact, dob, aadhar, pan);
    }

    /**
     * Every one of the eight keys is in the returned map. A value never saved comes back as null,
     * as useremail does after logout.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : new String[]{"userid", "username", "userfathername", "useremail", "usercontact",
                "userdob", "useradhar", "userpan"}) {
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    /** Clears the session and opens the login screen as a new task. */
    public void logoutUser() {
        // Clearing through the shared editor removes every key in the file, not only the login
        // details. The commit makes this take effect before the login screen is started.
        editor.clear();
        editor.commit();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets the login screen be started from a context that is not an activity.
        // CLEAR_TASK removes the screens already in that task, so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Overwrites the single flag that getSubscriptionDetails reads; before any call, that read
     * gives false.
     */
    public void setSubscription(boolean paid) {
        editor.putBoolean(KEY_PAID, paid);
        editor.commit();
    }

    /** The home screen reads the paid flag with get(""). */
    public HashMap<String, Boolean> getSubscriptionDetails() {
        HashMap<String, Boolean> subscription = new HashMap<>();
        subscription.put("", pref.getBoolean(KEY_PAID, false));
        return subscription;
    }

    public void saveQualifications(String qualification, String maritalStatus, String whatsapp, String facebook,
                                   String linkedin, String twitter, String experience, String licence,
                                   String passport) {
        // The keys are written with their own spellings, and reads must use the same strings.
        editor.putString("highst_qualification", qualification);
        editor.putString("marital_status", maritalStatus);
        editor.putString("whatsapp_no", whatsapp);
        editor.putString("facebook", facebook);
        editor.putString("linkedin", linkedin);
        editor.putString("twitter", twitter);
        editor.putString("exp_journalison", experience);
        editor.putString("driving_licence", licence);
        editor.putString("passport", passport);
        editor.commit();
    }

    /**
     * Reads back only three of the nine keys that saveQualifications writes: qualification,
     * WhatsApp number and experience, each null if never saved.
     */
    public HashMap<String, String> getQualifications() {
        HashMap<String, String> qualifications = new HashMap<>();
        for (String key : new String[]{"highst_qualification", "whatsapp_no", "exp_journalison"}) {
            qualifications.put(key, pref.getString(key, null));
        }
        return qualifications;
    }
}
