package com.dalsafen.duplicatecontactfixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the store's install-referrer broadcast and hands it to TrackingService as its "intent" extra.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, TrackingService.class).putExtra("intent", intent));
    }
}
