/*
 * Receives push intents, logs each extra, then readdresses the same intent to GcmIntentService and
 * starts it as a wakeful service. The device therefore keeps a wake lock until that service
 * completes the wakeful intent.
 */
package com.renretia.android.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.renretia.android.service.GcmIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive" + intent);
        Bundle bundle = intent.getExtras();
        // Logs every extra as key=value; nothing else in this receiver reads them.
        for (String key : intent.getExtras().keySet()) {
            Log.d(TAG, key + "=" + bundle.get(key));
        }
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
