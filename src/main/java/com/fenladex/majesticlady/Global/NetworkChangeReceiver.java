package com.fenladex.majesticlady.Global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

/**
 * Tells the screens registered on the default EventBus when the network comes and goes: the text
 * "Not connected to Internet" opens their offline dialog, any other text closes it.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(Global.isNetworkAvailable(context) ? "Connected to Internet" : "Not connected to Internet");
    }
}
