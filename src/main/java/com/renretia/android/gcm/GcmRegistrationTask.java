/*
 * Fetches the Firebase instance ID token, saves it to shared preferences, hands it to CleverTap
 * and reports the outcome to an optional listener. The AsyncTask does no background work.
 * onPostExecute runs on the main thread and starts the asynchronous token request, and one of the
 * two attached callbacks fires later. The listener is read only inside those callbacks, so it must
 * be set before the request completes or no one is notified.
 */
package com.renretia.android.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renretia.android.callbacks.GcmRegistrationListenrer;
import com.renretia.android.clevertap.CleverTapFactory;
import com.renretia.android.sharedprefrence.StylSharedPrefs;

public class GcmRegistrationTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "GcmRegistrationTask";

    public static final String MESSAGE_KEY = "message";


    private Context context;

    /**
     * Null until a token request succeeds; it then holds the latest token.
     */
    private String regId;



    /**
     * Optional; when null, the token is still logged and stored but no one is told.
     */
    private GcmRegistrationListenrer listenrer;


    public GcmRegistrationTask(Context context) {
        this.context = context;
    }


    @Override
    protected Void doInBackground(Void... params) {

        return null;
    }

    /**
     * doInBackground does nothing, so the token request starts here and completes later in its own
     * callbacks.
     */
    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        regId = newToken;
                        // A null token counts as failure: nothing is saved, and the listener gets
                        // onRegistrationFail instead of success.
                        if (regId != null) {
                            Log.e("##Token = ", "" + regId);
                            // save notification token in shared prefrence
                            StylSharedPrefs.saveGcmRegistrationId(regId);
                            // The token is saved and passed to CleverTap before the listener runs.
                            CleverTapFactory.getInstance().updatePushRegistrationToken(regId);
                        }

                        // trigger register callback listenrer
                        if (listenrer != null) {
                            if (regId != null)
                                listenrer.onSuccessfullRegistration();
                            else
                                listenrer.onRegistrationFail();
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure regId keeps any earlier value and nothing is saved.
                        Log.e(TAG, "Instance id request failed", e);
                        if (listenrer != null) {
                            listenrer.onRegistrationFail();
                        }
                    }
                });

    }

    /**
     * Replaces any earlier listener; the last one set before a callback fires is the one notified.
     */
    public void setGcmRegistrationListenrer(GcmRegistrationListenrer listenrer) {
        this.listenrer = listenrer;
    }
}
