/*
 * Watches Wi-Fi supplicant connection broadcasts, records the state in the static connected flag
 * and brings up the Noconnection screen on both connect and disconnect. Broadcasts with other
 * actions are ignored.
 */
package com.branovio.admin.kastana;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

public class ConnectivityReceiver extends BroadcastReceiver {

    public static Boolean connected = false;
    @Override
    public void onReceive(Context context, Intent intent) {


            Intent open;

            String action = intent.getAction();
            // When the connected extra is missing it defaults to false, which is treated as
            // disconnected.
            if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                if (intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false)) {
                    connected = true;
                    open = new Intent(context,Noconnection.class);
                    // NEW_TASK is needed because the context a receiver gets is not an activity.
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);

                    Log.d("connected","-------------");
                    // On reconnect, the activity held in Noconnection.currentActivity is finished
                    // after the launch.
                    Noconnection.currentActivity.finish();

                } else {
                    connected = false;
                    open = new Intent(context, Noconnection.class);
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(open);

                    Log.d("notconnected","-------------");




                }
            }




    }
}
