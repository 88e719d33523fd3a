// Stand-in for EasyPermissions' AppSettingsDialog: explains a permanently denied permission and opens the app's system settings page.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    private final Activity activity;
    private int rationale;
    private int positiveButton = android.R.string.ok;
    private int theme;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity, theme)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Settings open with startActivity here, so no result comes back, unlike
                        // EasyPermissions, which starts them for a result under
                        // AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final AppSettingsDialog dialog;

        public Builder(Activity activity) {
            dialog = new AppSettingsDialog(activity);
        }

        public Builder setRationale(int resId) {
            dialog.rationale = resId;
            return this;
        }

        public Builder setPositiveButton(int resId) {
            dialog.positiveButton = resId;
            return this;
        }

        public Builder setThemeResId(int theme) {
            dialog.theme = theme;
            return this;
        }

        public AppSettingsDialog build() {
            return dialog;
        }
    }
}
