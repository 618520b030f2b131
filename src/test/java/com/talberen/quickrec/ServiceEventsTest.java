/*
 * Covers how the service behaves while recording: the automatic stop timer and its cancellation by
 * pause, a ringing call, a recorder that can't create its file, and recovery after the activity is
 * destroyed mid-recording. Each test drives time with pass. It reads state through serviceRunning,
 * the info board text, toasts and the list count.
 */
package com.talberen.quickrec;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.talberen.quickrec.adapter.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.talberen.quickrec.AppHarness.*;
import static com.talberen.quickrec.RecordingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceEventsTest {

    @Test
    public void autoStopAndPauseCancelsIt() {
        // A stop_timer of 1 means one minute: the service is still running at 59 s and has stopped
        // and saved by 60 s.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("auto_stop", true)
                .putInt("stop_timer", 1).commit();
        QuickRecActivity a = launch();
        int before = list(a).getCount();
        click(a, R.id.btnRecord);
        pass(59_000);
        assertTrue(serviceRunning());
        pass(1_000);
        waitUntil(() -> list(a).getCount() == before + 1);
        assertFalse(serviceRunning() || shown(a, R.id.recControl));
        // After an automatic stop, the control bar is hidden and the info board shows the wait
        // text.
        assertEquals(a.getString(R.string.wait), text(a, R.id.infoBoard));

        click(a, R.id.btnRecord);
        // Pausing while an automatic stop is armed cancels it and reports cancel_autostop_msg; the
        // second press resumes.
        click(a, R.id.recPause);
        assertEquals(a.getString(R.string.cancel_autostop_msg), toast());
        click(a, R.id.recPause);
        // 61 s is past the one-minute timer, so a running service proves that the stop was
        // cancelled.
        pass(61_000);
        assertTrue(serviceRunning());
        assertEquals(a.getString(R.string.record), text(a, R.id.infoBoard));
        click(a, R.id.btnRecord);
        waitUntil(() -> !serviceRunning() && !dialog().isShowing());
    }

    @Test
    public void callMessageAndRecorderFailure() {
        QuickRecActivity a = launch();
        int before = list(a).getCount();
        click(a, R.id.btnRecord);
        // A ringing call only shows call_msg, and recording goes on.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(a.getString(R.string.call_msg), toast());
        assertTrue(serviceRunning());
        click(a, R.id.btnRecord);
        waitUntil(() -> list(a).getCount() == before + 1);
        // the user removes the save folder: the recorder can't create its file
        for (File f : saveDir().listFiles()) {
            assertTrue(f.delete());
        }
        assertTrue(saveDir().delete());
        // With the folder gone, the start fails with error_del, no service stays running, and the
        // board shows wait.
        click(a, R.id.btnRecord);
        assertEquals(a.getString(R.string.error_del), toast());
        assertFalse(serviceRunning());
        assertEquals(a.getString(R.string.wait), text(a, R.id.infoBoard));
    }

    @Test
    public void forcedStopRecovery() throws Exception {
        ActivityController<QuickRecActivity> first = controller(true, true).setup();
        idle();
        int before = list(first.get()).getCount();
        click(first.get(), R.id.btnRecord);
        long start = SystemClock.elapsedRealtime();
        pass(1100);
        // Destroying the activity while recording must leave the service running.
        first.pause().stop().destroy();
        idle();
        assertTrue(serviceRunning());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), QuickRecActivity.class.getName());
        // A new activity started from the launcher intent must pick up the running recording:
        // control bar shown, resume text, and the chronometer already at 00:01 after 1100 ms.
        QuickRecActivity a = Robolectric.buildActivity(QuickRecActivity.class, launcher).setup().get();
        idle();
        assertTrue(shown(a, R.id.recControl));
        assertEquals(a.getString(R.string.toast_rec_resume), text(a, R.id.infoBoard));
        assertEquals("00:01", text(a, R.id.chronometer));
        pass(1000);
        long recorded = SystemClock.elapsedRealtime() - start;
        click(a, R.id.btnRecord);
        waitUntil(() -> list(a).getCount() == before + 1);
        ListItem row = (ListItem) list(a).getItemAtPosition(0);
        // The saved file covers the whole span from start to stop, including the time with no
        // activity, within 100 ms.
        assertEquals(recorded, duration(new File(saveDir(), row.getFileName())), 100);
        assertFalse(serviceRunning());
    }
}
