// Stand-in for the Facebook SDK (a sign-in and sharing service that cannot be reached): its entry point, and the record of what the app sent.
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in person comes from system properties: standin.facebook.id (none: every sign-in
 * is cancelled), and standin.facebook.&lt;field&gt; (name, email, gender, birthday, ...) for the
 * Graph "me" fields. SENT keeps, in order, each feed post (its parameters plus "graph_path") and
 * each app invite ("graph_path" = "app_invite", "applink_url", "preview_image_url").
 */
public final class FacebookSdk {
    public static final List<Bundle> SENT = Collections.synchronizedList(new ArrayList<Bundle>());

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Null until sdkInitialize has run (FacebookInitProvider runs it as the app starts). */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
