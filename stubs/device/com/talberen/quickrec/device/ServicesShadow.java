// Device stand-in for the system's service manager behind Context.startService,
// startForegroundService and stopService, which Robolectric only records: once Device is installed,
// a started service is created and started on the main thread through Robolectric's
// ServiceController, listed in ActivityManager.getRunningServices, and destroyed when stopped.
package com.talberen.quickrec.device;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServicesShadow extends ShadowContextImpl {

    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        if (Device.get() != null) {
            Device.get().startService(service, false);
        }
        return name;
    }

    @Implementation
    protected ComponentName startForegroundService(Intent service) {
        ComponentName name = super.startService(service);
        if (Device.get() != null) {
            Device.get().startService(service, true);
        }
        return name;
    }

    @Implementation
    protected boolean stopService(Intent service) {
        boolean stopped = super.stopService(service);
        return Device.get() != null ? Device.get().stopService(service.getComponent()) : stopped;
    }
}
