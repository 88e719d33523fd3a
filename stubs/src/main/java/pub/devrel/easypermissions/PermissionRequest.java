// Stand-in for EasyPermissions' PermissionRequest: what to ask for, from which activity or support fragment, and the rationale dialog's texts and theme.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class PermissionRequest {
    final Object host;
    final int requestCode;
    final String[] perms;
    /**
     * Without setRationale this stays 0, unlike EasyPermissions, whose build() fills in a default
     * rationale string when none was set.
     */
    int rationale;
    int positiveButtonText = android.R.string.ok;
    int negativeButtonText = android.R.string.cancel;
    int theme;

    private PermissionRequest(Object host, int requestCode, String[] perms) {
        this.host = host;
        this.requestCode = requestCode;
        this.perms = perms;
    }

    public static class Builder {
        private final PermissionRequest request;

        public Builder(Activity activity, int requestCode, String... perms) {
            request = new PermissionRequest(activity, requestCode, perms);
        }

        public Builder(Fragment fragment, int requestCode, String... perms) {
            request = new PermissionRequest(fragment, requestCode, perms);
        }

        public Builder setRationale(int resId) {
            request.rationale = resId;
            return this;
        }

        public Builder setPositiveButtonText(int resId) {
            request.positiveButtonText = resId;
            return this;
        }

        public Builder setNegativeButtonText(int resId) {
            request.negativeButtonText = resId;
            return this;
        }

        public Builder setTheme(int theme) {
            request.theme = theme;
            return this;
        }

        public PermissionRequest build() {
            return request;
        }
    }
}
