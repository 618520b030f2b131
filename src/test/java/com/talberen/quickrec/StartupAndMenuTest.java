/*
 * Covers what surrounds recording: the first-run agreement dialog, the permission check, the
 * free-space warnings, and the notice shown when notifications are off. It also covers the info
 * dialog's links and buttons, and the settings screen, whose choices must take effect when the
 * activity resumes. Outside actions are checked as the intents the activity starts, read one at a
 * time from the shadow activity.
 */
package com.talberen.quickrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.talberen.quickrec.device.Device;
import com.talberen.quickrec.pref.SettingPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.RandomAccessFile;

import static com.talberen.quickrec.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupAndMenuTest {

    // A browser and a share target, so that the app's resolveActivity checks find one.
    private static void handlers() throws Exception {
        // Both filters go on one component: ACTION_VIEW for http and market URIs, and ACTION_SEND
        // for text/plain.
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName c = new ComponentName("org.example.browser", "org.example.browser.Main");
        pm.addActivityIfNotPresent(c);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        view.addDataScheme("market");
        pm.addIntentFilterForActivity(c, view);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, send);
    }

    private static String viewed(Activity a) {
        // Consumes the next started intent, which must be a view action, and returns its URI as
        // text.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        return it.getDataString();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.howTo_title)).getText().toString();
    }

    private static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    @Test
    public void firstStartAgreement() throws Exception {
        handlers();
        QuickRecActivity a = controller(false, true).setup().get();
        idle();
        AlertDialog d = dialog();
        // On a fresh start, the first dialog is the privacy agreement.
        assertEquals(a.getString(R.string.privacy), shadowOf(d).getTitle());
        d.findViewById(R.id.privacy).performClick();
        assertEquals("http://cafe.example/board/11", viewed(a));
        // The save folder is created only after agreeing, and the agreement is stored as isAgree.
        assertFalse(saveDir().exists());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(pref().getBoolean("isAgree", false));
        assertTrue(saveDir().isDirectory());

        QuickRecActivity b = controller(false, true).setup().get();
        idle();
        // Declining the agreement finishes the activity.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
    }

    @Test
    public void permissionsDeniedThenGranted() {
        QuickRecActivity a = controller(true, false).setup().get();
        idle();
        // Without the permissions, pressing record shows restart_app, creates no folder and leaves
        // the title empty.
        click(a, R.id.btnRecord);
        assertEquals(a.getString(R.string.restart_app), toast());
        assertFalse(saveDir().exists());
        assertEquals("", title(a));
        // Once the permissions are granted, the next press fills the title and creates the folder
        // but starts no service.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        click(a, R.id.btnRecord);
        waitUntil(() -> title(a).length() > 0);
        assertTrue(saveDir().isDirectory());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void freeSpace() {
        ActivityController<QuickRecActivity> c = controller(true, true);
        // 120L << 20 is 120 MiB, 125829120 bytes; with that much free, the title shows the
        // formatted size and a warning toast names it.
        Device.setFreeSpace(120L << 20);
        QuickRecActivity a = c.setup().get();
        String free = Formatter.formatFileSize(a, 120L << 20);
        waitUntil(() -> title(a).contains(free));
        assertEquals(a.getString(R.string.warning_msg, free), toast());
        // At 99 MiB, a record press is refused with warning_space_msg, and no service starts.
        Device.setFreeSpace(99L << 20);
        click(a, R.id.btnRecord);
        assertEquals(a.getString(R.string.warning_space_msg), toast());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void noticeLineWhenNotificationsOff() {
        QuickRecActivity a = launch();
        shadowOf(a.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // With notifications disabled, stop shows not_stop in the infoNoti line instead of a
        // toast, and the line is hidden again after 1500 ms.
        click(a, R.id.btnStop);
        assertTrue(shown(a, R.id.infoNoti));
        assertEquals(a.getString(R.string.not_stop), ((TextView) a.findViewById(R.id.infoNoti)).getText().toString());
        assertNull(toast());
        pass(1500);
        assertFalse(shown(a, R.id.infoNoti));
    }

    @Test
    public void infoDialog() throws Exception {
        handlers();
        QuickRecActivity a = launch();
        // Each of the dialog's three links opens a view intent; the positive button opens the
        // store page and dismisses the dialog.
        shadowOf(a).clickMenuItem(R.id.option_menu_info);
        AlertDialog d = dialog();
        d.findViewById(R.id.terms).performClick();
        assertEquals("http://cafe.example/board/10", viewed(a));
        d.findViewById(R.id.privacy).performClick();
        assertEquals("http://cafe.example/board/11", viewed(a));
        d.findViewById(R.id.go_notice).performClick();
        assertEquals("http://cafe.example/board", viewed(a));
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.talberen.quickrec", viewed(a));
        assertFalse(d.isShowing());
        shadowOf(a).clickMenuItem(R.id.option_menu_info);
        // The neutral button shares the app as text/plain through a chooser, and the negative
        // button opens the publisher search.
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(a.getString(R.string.share_app_body), send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        shadowOf(a).clickMenuItem(R.id.option_menu_info);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("market://search?q=pub:SampleDeveloper", viewed(a));
    }

    // Taps row i of the settings list; a list setting then gets its choice-th entry.
    private static void set(ListView list, int i, int choice) {
        // i serves as both position and id; a negative choice is for rows that toggle on tap and
        // open no dialog, and each step idles so the dialog shows before its item is clicked.
        list.performItemClick(null, i, i);
        idle();
        if (choice >= 0) {
            shadowOf(dialog()).clickOnItem(choice);
            idle();
        }
    }

    private static boolean screenOn(Activity a) {
        // Tests the single keep-screen-on bit in the window's flags mask.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void settingsReadBackOnResume() throws Exception {
        ActivityController<QuickRecActivity> c = controller(true, true);
        QuickRecActivity a = c.setup().get();
        idle();
        // With default settings, the screen is kept on.
        assertTrue(screenOn(a));
        shadowOf(a).clickMenuItem(R.id.option_menu_settings);
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingPreference.class.getName(), it.getComponent().getClassName());
        // The main activity is paused while settings is in front, so resuming it later matches a
        // return from that screen.
        c.pause();
        SettingPreference s = Robolectric.buildActivity(SettingPreference.class, it).setup().get();
        idle();
        ListView list = s.getListView();
        set(list, 0, -1);
        set(list, 1, 2);
        set(list, 2, 2);
        set(list, 3, 1);
        set(list, 4, -1);
        set(list, 5, -1);
        set(list, 6, 1);
        set(list, 7, -1);
        // Rows 0, 4, 5 and 7 were toggles, and rows 1, 2, 3 and 6 were list picks; these are the
        // values those taps must store, with choice 1 of row 6 giving a stop_timer of 5.
        SharedPreferences p = pref();
        assertTrue(p.getBoolean("auto", false));
        assertEquals("wav", p.getString("format", null));
        assertEquals("2", p.getString("rate", null));
        assertEquals("1", p.getString("bitrate", null));
        assertFalse(p.getBoolean("screen_on", true));
        assertTrue(p.getBoolean("auto_stop", false));
        assertEquals(5, p.getInt("stop_timer", 0));
        assertFalse(p.getBoolean("notification", true));
        // Resuming must read the settings again, and the keep-screen-on flag is cleared at once.
        c.resume();
        assertFalse(screenOn(a));
        File f = record(a, 1000);
        assertTrue(f.getName().endsWith(".wav"));
        try (RandomAccessFile wav = new RandomAccessFile(f, "r")) {
            // Offset 24 holds the sample rate. RandomAccessFile reads big-endian, so the bytes 80
            // 3E 00 00 come back as 0x803E0000. reverseBytes turns that into 0x3E80 = 16000, the
            // rate chosen with "rate" = "2".
            wav.seek(24);
            assertEquals(16000, Integer.reverseBytes(wav.readInt()));
        }
        // The bitrate choice "1" reaches the service as the bitRate extra of its starting intent.
        assertEquals(1, shadowOf(app()).getNextStartedService().getIntExtra("bitRate", -1));
    }
}
