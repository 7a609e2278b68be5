package com.valravik.lnireporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * The server's addresses and the small dialogs that every screen shares. The base address is one
 * setting, the system property "lni.api.base"; by default it points at this machine, where the
 * API stand-in listens.
 */
public class ApiUtils {

    public static final String BASE_URL = System.getProperty("lni.api.base", "http://localhost:8089/api/");

    public static final String loginUrl = BASE_URL + "login";
    public static final String preRegDataUrl = BASE_URL + "reporter";
    public static final String userAfterRegUrl = BASE_URL + "details";
    public static final String paidUrl = BASE_URL + "paid";
    public static final String userRoleUrl = BASE_URL + "roles";
    public static final String statesUrl = BASE_URL + "states";
    public static final String citiesUrl = BASE_URL + "districts";
    public static final String imageUrl = BASE_URL + "image";
    public static final String paymentUrl = BASE_URL + "payment";

    /** The screen that showConnectionDialog shows its dialog on. */
    private static Context context;

    public ApiUtils(Context context) {
        ApiUtils.context = context;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** An alert whose OK opens the given screen and closes the current one. */
    public static void showRedirectDialog(final Context context, String message, final Class<?> target) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, target));
                        ((Activity) context).finish();
                    }
                }).show();
    }

    public static void showConnectionDialog(String message) {
        showAlertDialog(context, message);
    }

    /** Loads the reporter's image into the view; the dialog is dismissed on success and on failure. */
    public static void loadProfileImage(final ProgressDialog progressDialog, String userId, final ImageView imageView,
                                        Context context) {
        ImageRequest request = new ImageRequest(imageUrl + "/" + userId, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                progressDialog.dismiss();
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("profileImage", String.valueOf(error));
            }
        });
        Volley.newRequestQueue(context).add(request);
    }
}
