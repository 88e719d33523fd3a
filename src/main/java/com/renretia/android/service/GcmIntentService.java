/*
 * An IntentService that, when created, makes sure ServiceLocator is initialized for this context
 * before any intent reaches onHandleIntent.
 */
package com.renretia.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import nilzor.ottovolley.ServiceLocator;

public class GcmIntentService extends IntentService {
    private static final String TAG = GcmIntentService.class.getSimpleName();
    private Handler daleyBindServiceHandler=new Handler();;

    /**
     * The system creates the service through this no-argument constructor, and the class name
     * becomes the name of the IntentService worker thread.
     */
    public GcmIntentService() {
        super(TAG);

    }
    public GcmIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceLocator.ensureInitialized(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
