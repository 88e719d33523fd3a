/*
 * Static helpers that show a custom dialog offering to open the system location settings.
 * isLocationOn checks the GPS and network providers. If both are disabled it shows the dialog and
 * returns false; otherwise it returns true without any UI. showSettingDialogue shows an equivalent
 * dialog unconditionally, using a different layout. Both need a context that can host a dialog and
 * start activities, such as an Activity.
 */
package com.renretia.android.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renretia.android.R;

public class Utils {
    /**
     * check whether location is on, otherwise show dialog to open settings
     *
     * @param context
     */
    public static boolean isLocationOn(final Context context, boolean flag) {

        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being enabled counts as on; for example, GPS off with network on returns
        // true.
        if (!manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            View mView = LayoutInflater.from(context).inflate(R.layout.dialog_prompt_user, null);
            final AlertDialog locationDialog = new AlertDialog.Builder(context, R.style.CustomDialog).create();
            locationDialog.setView(mView);
            TextView ok = mView.findViewById(R.id.txtOk);
            // The layout's OK text is always replaced with "YES".
            ok.setText("YES");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the location settings screen, then closes the dialog.
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    locationDialog.dismiss();
                }
            });
            mView.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; nothing is reported back to the caller.
                    locationDialog.dismiss();
                }
            });
            locationDialog.show();
            // Returns at once without waiting for the user, so a caller must check again after
            // returning from the settings screen.
            return false;
        } else {
            return true;
        }

    }

    /**
     * show dialog to open settings
     *
     * @param context
     */
    public static void showSettingDialogue(final Context context) {

        // Uses the settings-prompt layout; the buttons are wired the same way as in isLocationOn.
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_prompt_user_settings, null);
        final AlertDialog locationDialog = new AlertDialog.Builder(context, R.style.CustomDialog).create();
        locationDialog.setView(mView);
        TextView ok = mView.findViewById(R.id.txtOk);
        ok.setText("YES");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                locationDialog.dismiss();
            }
        });
        mView.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
            }
        });
        locationDialog.show();


    }
}
