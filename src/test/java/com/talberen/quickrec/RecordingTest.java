/*
 * Records through the main activity and checks what lands in the save folder for each output
 * format. The mp3 and wav tests run end to end, while the m4a test reads the MediaRecorder
 * settings through a custom shadow. Saving finishes asynchronously, so tests wait until the list
 * grows by one row and then read the newest row at position 0. serviceRunning, text and duration
 * are also used by ServiceEventsTest through a static import.
 */
package com.talberen.quickrec;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.talberen.quickrec.adapter.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.talberen.quickrec.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Matches "QR-", a bracketed date of four, two and two digits joined by dots, a hyphen, six
     * digits and a dot; callers append the extension, and characters 4 to 13 are the ten inside
     * the brackets.
     */
    static final String NAME = "QR-\\[\\d{4}\\.\\d\\d\\.\\d\\d]-\\d{6}\\.";

    @Test
    public void recordMp3() throws Exception {
        QuickRecActivity a = open();
        int before = list(a).getCount();
        click(a, R.id.btnRecord);
        // Starting must both launch the recording service and show the control bar.
        assertTrue(serviceRunning() && shown(a, R.id.recControl));
        pass(2100);
        // With a visible window the chronometer ticks, so 2100 ms reads as 00:02.
        assertEquals("00:02", text(a, R.id.chronometer));
        click(a, R.id.btnRecord);
        // The second press stops the recording and shows a saving dialog; that dialog and the
        // service must both be gone once the new row appears.
        ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.saving), shadowOf(saving).getMessage());
        waitUntil(() -> list(a).getCount() == before + 1);
        assertFalse(saving.isShowing() || serviceRunning());
        ListItem row = (ListItem) list(a).getItemAtPosition(0);
        String name = row.getFileName();
        assertTrue(name, name.matches(NAME + "mp3"));
        File f = new File(saveDir(), name);
        // The size column is the length in KiB with two decimals; for example, 3072 bytes show as
        // "3.00KB".
        assertEquals(String.format("%.2fKB", f.length() / 1024f), row.getFileSize());
        assertEquals(name.substring(4, 14), row.getCreateDate().substring(0, 10));
        assertEquals("00:00:02", row.getPlayTime());
        // MediaPlayer must report the 2100 ms recorded, within 100 ms.
        assertEquals(2100, duration(f), 100);
    }

    @Test
    public void pauseAndResume() throws Exception {
        QuickRecActivity a = open();
        int before = list(a).getCount();
        click(a, R.id.btnRecord);
        pass(1100);
        // The pause button toggles: the first press pauses and shows toast_rec_pause, and the
        // second resumes and restores the record text.
        click(a, R.id.recPause);
        assertEquals(a.getString(R.string.toast_rec_pause), text(a, R.id.infoBoard));
        pass(2000);
        // The 2000 ms spent paused must not advance the chronometer.
        assertEquals("00:01", text(a, R.id.chronometer));
        click(a, R.id.recPause);
        assertEquals(a.getString(R.string.record), text(a, R.id.infoBoard));
        pass(1100);
        assertEquals("00:02", text(a, R.id.chronometer));
        click(a, R.id.recStop);
        waitUntil(() -> list(a).getCount() == before + 1);
        ListItem row = (ListItem) list(a).getItemAtPosition(0);
        // Only running time counts: 1100 + 1100 = 2200 ms, with the 2000 ms pause left out of the
        // file.
        assertEquals(2200, duration(new File(saveDir(), row.getFileName())), 100);
    }

    @Test
    public void recordWav() throws Exception {
        format("wav");
        File f = record(launch(), 1000);
        assertTrue(f.getName(), f.getName().matches(NAME + "wav"));
        // WAV fields are little-endian, so the buffer's order is set before any getInt or
        // getShort.
        ByteBuffer d = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", ascii(d, 0));
        // The RIFF size at offset 4 counts every byte after the first eight.
        assertEquals(d.capacity() - 8, d.getInt(4));
        assertEquals("WAVEfmt ", ascii(d, 8) + ascii(d, 12));
        // Expected: fmt chunk size 16, PCM format 1, mono, 44100 Hz, byte rate 44100 × 1 × 2 =
        // 88200, block align 2 and 16 bits per sample.
        assertArrayEquals(new int[] {16, 1, 1, 44100, 88200, 2, 16}, new int[] {d.getInt(16), d.getShort(20),
                d.getShort(22), d.getInt(24), d.getInt(28), d.getShort(32), d.getShort(34)});
        assertEquals("data", ascii(d, 36));
        // The data size at offset 40 is in bytes; halving it gives 16-bit samples, which must run
        // from byte 44 to the end of the file.
        int samples = d.getInt(40) / 2;
        assertEquals(d.capacity() - 44, samples * 2);
        // One second at 44100 Hz, within 44100 / 25 = 1764 samples, which is 40 ms.
        assertEquals(44100, samples, 44100 / 25);
        for (int i = 0; i < samples; i++) {
            // Each sample must equal a 440 Hz sine of amplitude 12000 sampled at 44100 Hz and
            // truncated to short; sample 0 is 0.
            assertEquals((short) (Math.sin(2 * Math.PI * 440 * i / 44100) * 12000), d.getShort(44 + 2 * i));
        }
    }

    @Implements(MediaRecorder.class)
    public static class LastRecorder extends ShadowMediaRecorder {
        static ShadowMediaRecorder last;

        public LastRecorder() {
            last = this;
        }
    }

    @Test
    @Config(shadows = LastRecorder.class)
    public void recordM4a() {
        format("m4a");
        QuickRecActivity a = launch();
        click(a, R.id.btnRecord);
        ShadowMediaRecorder r = LastRecorder.last;
        // The m4a setup must use the microphone, the MPEG-4 container, AAC, 44100 Hz and 192000
        // bits per second, and it must be recording after one press.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
        assertArrayEquals(new int[] {MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.AudioEncoder.AAC, 44100, 192000}, new int[] {r.getAudioSource(), r.getOutputFormat(),
                r.getAudioEncoder(), r.getAudioSamplingRate(), r.getAudioEncodingBitRate()});
        File out = new File(r.getOutputPath());
        assertEquals(saveDir(), out.getParentFile());
        assertTrue(out.getName(), out.getName().matches(NAME + "m4a"));
        assertTrue(serviceRunning());
        assertFalse(shown(a, R.id.recControl));
        click(a, R.id.btnRecord);
        // Stopping must release the recorder and end the service.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
        assertFalse(serviceRunning());
    }

    @Test
    public void autoStartOnFirstFocus() throws Exception {
        // The "auto" preference makes recording start on the first window focus, not at setup, as
        // the check after setup shows.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("auto", true).commit();
        ActivityController<QuickRecActivity> c = controller(true, true);
        ListAndPlayTest.scan(ListAndPlayTest.wav(saveDir(), "old.wav", 30044, ListAndPlayTest.T));
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask handed to the executor is kept in held instead of running, so the first
        // list load can be run later by hand.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        QuickRecActivity a = c.setup().get();
        assertFalse(serviceRunning());
        c.windowFocusChanged(true);
        idle();
        assertTrue(serviceRunning());
        assertEquals(a.getString(R.string.record), text(a, R.id.infoBoard));
        // The first list load ends while the recording runs; the rows change on the UI thread alone.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The default executor is restored first. The held load then runs on its own thread and is
        // joined. The adapter still reports zero rows until idling the looper delivers the result,
        // and then the old file appears as the single row.
        Thread load = new Thread(held.get(0));
        load.start();
        load.join();
        assertEquals(0, list(a).getAdapter().getCount());
        idle();
        assertEquals(1, list(a).getCount());
        pass(500);
        click(a, R.id.btnRecord);
        waitUntil(() -> list(a).getCount() == 2);
        // Losing and regaining focus after the stop must not start a second recording.
        c.windowFocusChanged(false).windowFocusChanged(true);
        idle();
        assertFalse(serviceRunning());
    }

    /** Launches the app with its window shown, so the chronometer ticks as on a device. */
    static QuickRecActivity open() {
        QuickRecActivity a = launch();
        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        return a;
    }

    static void format(String format) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("format", format).commit();
    }

    static boolean serviceRunning() {
        // getRunningServices(9) returns at most nine entries, and the recording service is matched
        // by its class name.
        for (ActivityManager.RunningServiceInfo s : ((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(9)) {
            if (s.service.getClassName().equals("com.talberen.quickrec.service.RecService")) {
                return true;
            }
        }
        return false;
    }

    static String text(QuickRecActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The duration is in milliseconds, as reported by a player prepared on the file's path.
     */
    static int duration(File f) throws Exception {
        MediaPlayer p = new MediaPlayer();
        p.setDataSource(f.getPath());
        p.prepare();
        return p.getDuration();
    }

    private static String ascii(ByteBuffer d, int at) {
        // Reads four bytes at the given offset from the backing array as US-ASCII, whatever the
        // buffer's position.
        return new String(d.array(), at, 4, java.nio.charset.StandardCharsets.US_ASCII);
    }
}
