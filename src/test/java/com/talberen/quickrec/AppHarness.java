package com.talberen.quickrec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.talberen.quickrec.adapter.ListItem;
import com.talberen.quickrec.device.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app as its user starts it from the launcher, on the device stand-ins, and what the tests do with it. */
final class AppHarness {

    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE};

    private AppHarness() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the device; agreed and granted say whether the user already agreed and granted. */
    static ActivityController<QuickRecActivity> controller(boolean agreed, boolean granted) {
        Device.install();
        if (granted) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
        }
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("isAgree", agreed).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), QuickRecActivity.class.getName());
        return Robolectric.buildActivity(QuickRecActivity.class, launcher);
    }

    /** Starts the app for a user who agreed and granted, and waits for the list to load. */
    static QuickRecActivity launch() {
        QuickRecActivity activity = controller(true, true).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the device clock, and the recorder thread catch up with it. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        sleep(300);
        idle();
    }

    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("condition not reached");
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.list_view);
    }

    /** Records for the given time with a tap on the record button, stops with another and waits for the list. */
    static File record(QuickRecActivity activity, long millis) {
        final int before = list(activity).getCount();
        click(activity, R.id.btnRecord);
        pass(millis);
        click(activity, R.id.btnRecord);
        waitUntil(() -> list(activity).getCount() > before);
        return new File(saveDir(), ((ListItem) list(activity).getItemAtPosition(0)).getFileName());
    }

    static File saveDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "com.talberen.quickrec");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button (AlertDialog.BUTTON_POSITIVE, ...) and lets the app react. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
