/*
 * Broadcast receiver that turns two action strings into start commands for Flash_Service, passing
 * the wanted light state as the boolean extra "Status" (true for the on action, false for the off
 * action).
 */
package com.lorrorio.shakeflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DoActionReceiver extends BroadcastReceiver {

    Context context ;
    @Override
    public void onReceive(Context arg0, Intent intent) {
        context = arg0 ;
        // The two checks are independent. An action matching neither starts nothing. Flash_Service
        // reads "Status" with a default of false.
        if(intent.getAction().equals("com.lorrorio.Tun_ON_LIGHT")){
            Intent intent_lightON = new Intent(context , Flash_Service.class);
            intent_lightON.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent_lightON.putExtra("Status", true);
            context.startService(intent_lightON);
        }
        if(intent.getAction().equals("com.lorrorio.Tun_OFF_LIGHT")){
            Intent intent_lightOFF = new Intent(context , Flash_Service.class);
            intent_lightOFF.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent_lightOFF.putExtra("Status", false);
            context.startService(intent_lightOFF);
        }

    }
}
