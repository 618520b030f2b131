// Stand-in for TedPermission (com.gun0912.tedpermission.normal), which no registry here serves.
// check() reports the app's real grant state to the listener, later on the main thread. There is
// no system prompt and no "denied" dialog: on this host the user's grants are set before the app
// starts, so the dialog texts are accepted and not used.
package com.gun0912.tedpermission.normal;

import android.os.Handler;
import android.os.Looper;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;

import java.util.List;

public class TedPermission {

    public static class Builder {

        private PermissionListener listener;
        private String[] permissions = new String[0];

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedTitle(int stringRes) {
            return this;
        }

        public Builder setDeniedMessage(int stringRes) {
            return this;
        }

        public Builder setGotoSettingButtonText(int stringRes) {
            return this;
        }

        public Builder setDeniedCloseButtonText(int stringRes) {
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            final PermissionListener target = listener;
            final List<String> denied = TedPermissionUtil.getDeniedPermissions(permissions);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (denied.isEmpty()) {
                        target.onPermissionGranted();
                    } else {
                        target.onPermissionDenied(denied);
                    }
                }
            });
        }
    }
}
