// Device stand-ins for the tests and the start example: the parts of a phone that Robolectric
// leaves out, set up by one call before the activity is launched. install() gives mounted external
// storage (one root for getExternalStorageDirectory and the public folders) with free space, the
// media store at authority "media", and a service manager that runs the services the app starts.
// The media scanner, the decoder's durations and the microphone are shadows that
// robolectric.properties lists for every test. The actions a user or the system takes on the
// device side: setFreeSpace, approveDeleteRequest.
package com.talberen.quickrec.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Device {

    private static final long TOTAL_SPACE = 64L << 30;
    private static Device installed;

    private final Application app;
    private final File storage;
    final MediaStoreProvider store;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<String, ActivityManager.RunningServiceInfo> running = new LinkedHashMap<>();
    private int startId;

    private Device(Application app) {
        this.app = app;
        storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("storage-emulated-0").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Sets up the device for the current test's application: 8 GB free, an empty media store, no services. */
    public static void install() {
        installed = new Device(RuntimeEnvironment.getApplication());
        setFreeSpace(8L << 30);
    }

    /** The installed device of the current application, or null. */
    static Device get() {
        return installed != null && installed.app == RuntimeEnvironment.getApplication() ? installed : null;
    }

    /** Free (and available) bytes of the external storage, as StatFs reports them. */
    public static void setFreeSpace(long bytes) {
        ShadowStatFs.registerStats(installed.storage, (int) (TOTAL_SPACE / ShadowStatFs.BLOCK_SIZE),
                (int) (bytes / ShadowStatFs.BLOCK_SIZE), (int) (bytes / ShadowStatFs.BLOCK_SIZE));
    }

    /**
     * The user allows the last MediaStore delete request the activity sent with
     * startIntentSenderForResult: its rows and files go, and the activity gets RESULT_OK for the
     * request code it used.
     */
    public static void approveDeleteRequest(Activity activity) {
        ShadowActivity shadow = Shadow.extract(activity);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        PendingIntent pending = ((RoboIntentSender) request.intentSender).getPendingIntent();
        ClipData uris = ((ShadowPendingIntent) Shadow.extract(pending)).getSavedIntent().getClipData();
        for (int i = 0; i < uris.getItemCount(); i++) {
            installed.store.delete(uris.getItemAt(i).getUri(), null, null);
        }
        shadow.internalCallDispatchActivityResult(null, request.requestCode, Activity.RESULT_OK, null);
    }

    void startService(final Intent intent, boolean foreground) {
        final String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Unable to start service " + intent, e);
            }
            services.put(name, controller);
            final ServiceController<? extends Service> created = controller;
            main.post(new Runnable() {
                @Override
                public void run() {
                    created.create();
                }
            });
        }
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        info.started = true;
        info.foreground = foreground;
        info.process = app.getPackageName();
        info.pid = Process.myPid();
        info.uid = Process.myUid();
        running.put(name, info);
        publish();
        final ServiceController<? extends Service> started = controller;
        final int id = ++startId;
        main.post(new Runnable() {
            @Override
            public void run() {
                started.withIntent(intent).startCommand(0, id);
            }
        });
    }

    boolean stopService(ComponentName component) {
        final ServiceController<? extends Service> controller = services.remove(component.getClassName());
        if (controller == null) {
            return false;
        }
        running.remove(component.getClassName());
        publish();
        main.post(new Runnable() {
            @Override
            public void run() {
                controller.destroy();
            }
        });
        return true;
    }

    private void publish() {
        ShadowActivityManager activityManager = Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setServices(new ArrayList<>(running.values()));
    }
}
