// Stand-in for Fabric (the Crashlytics crash-report service, which cannot be reached): starting its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
