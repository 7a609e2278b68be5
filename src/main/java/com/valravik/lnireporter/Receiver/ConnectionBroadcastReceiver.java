/*
 * Turns each broadcast it receives into a connected flag and passes that flag, with the context,
 * to RegisterActivity.showConnectionStatus.
 */
package com.valravik.lnireporter.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valravik.lnireporter.RegisterActivity;

/** Tells the register screen whether the device is connected whenever connectivity changes. */
public class ConnectionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This returns null when there is no active network, and the check below reads that as not
        // connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        RegisterActivity.showConnectionStatus(network != null && network.isConnected(), context);
    }
}
