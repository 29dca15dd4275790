// Stand-in for Google Analytics' CampaignTrackingReceiver (play-services-analytics no longer serves
// it in a usable form): the install referrer the app forwards to it reaches no analytics service.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
