// Device stand-in for the system's service manager on Service.stopSelf, which Robolectric only
// records: once Device is installed, a service that stops itself is taken off the running list and
// destroyed on the main thread, as the platform does.
package com.talberen.quickrec.device;

import android.app.Service;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

@Implements(Service.class)
public class ServiceShadow extends ShadowService {

    @RealObject
    private Service service;

    @Implementation
    protected void stopSelf() {
        super.stopSelf();
        if (Device.get() != null) {
            Device.get().stopService(new ComponentName(service, service.getClass()));
        }
    }
}
