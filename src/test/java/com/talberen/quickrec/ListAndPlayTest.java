/*
 * Robolectric tests of QuickRecActivity's recording list and player. wav writes WAV files into the
 * save folder with chosen sizes and modification times, scan indexes them through
 * MediaScannerConnection, and start launches the activity and waits for the expected row count.
 * The tests open the drawer with its handle and check and tap rows. touch sends motion events
 * through the window's decor view, so the seek bar and speed buttons react as they would to a
 * finger.
 */
package com.talberen.quickrec;

import android.media.MediaScannerConnection;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

import static com.talberen.quickrec.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListAndPlayTest {

    /**
     * Calendar months are zero-based, so the row shows a month one higher than the month argument
     * here.
     */
    static final long T = new GregorianCalendar(2021, 2, 4, 5, 6, 7).getTimeInMillis();

    /** An 8 kHz 8-bit mono WAV file of the given size (8000 bytes a second after the 44-byte header). */
    static File wav(File dir, String name, int bytes, long modified) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        ByteBuffer b = ByteBuffer.allocate(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The header is 44 bytes: PCM, mono, 8000 Hz, 8000 bytes a second, 1-byte blocks, 8 bits,
        // and a data size of bytes minus 44.
        b.put("RIFFxxxxWAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000)
                .putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(bytes - 44);
        Files.write(f.toPath(), b.array());
        // The modification time, not the file name, sets the list order.
        f.setLastModified(modified);
        return f;
    }

    /** The media scanner indexes the files, as it did before the app starts. */
    static void scan(File... files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        AtomicInteger scanned = new AtomicInteger();
        MediaScannerConnection.scanFile(app(), paths, null, (p, u) -> scanned.incrementAndGet());
        // scanFile calls back once per path, so this waits for one call per file.
        waitUntil(() -> scanned.get() == files.length);
    }

    /** Starts the app on the scanned files and waits for the listed rows. */
    static QuickRecActivity start(ActivityController<QuickRecActivity> c, int listed, File... files) {
        scan(files);
        QuickRecActivity a = c.setup().get();
        waitUntil(() -> list(a).getCount() == listed);
        // Two seconds of looper time after the rows appear let the screen settle.
        run(2000);
        return a;
    }

    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the drawer handle and lets the screen lay out. */
    static void handle(QuickRecActivity a) {
        click(a, R.id.handle);
        run(100);
    }

    static View row(QuickRecActivity a, int position) {
        return list(a).getChildAt(position);
    }

    static void check(QuickRecActivity a, int position) {
        row(a, position).findViewById(android.R.id.checkbox).performClick();
        run(100);
    }

    /** A finger on the screen at the view's place, through the window; x is a part of the view's width. */
    static void touch(QuickRecActivity a, View v, int action, float x) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // at holds window coordinates, and y is the vertical middle of the view, so the event hits
        // the view when dispatched from the decor view.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + v.getWidth() * x, at[1] + v.getHeight() / 2f, 0));
    }

    static void tap(QuickRecActivity a, View v) {
        touch(a, v, MotionEvent.ACTION_DOWN, 0.5f);
        touch(a, v, MotionEvent.ACTION_UP, 0.5f);
        run(100);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFolderRecordingsNewestFirst() throws Exception {
        ActivityController<QuickRecActivity> c = controller(true, true);
        File dir = saveDir();
        QuickRecActivity a = start(c, 2, wav(dir, "old.wav", 1 << 20, T), wav(dir, "new.wav", (1 << 20) + 1, T + 60000),
                wav(dir.getParentFile(), "outside.wav", 30044, T + 120000), wav(dir, "sub/inner.wav", 30044, T + 120000),
                wav(dir, "note.txt", 30044, T + 120000));
        handle(a);
        // Only the two WAV files directly in the save folder are listed; the file in the parent
        // folder, the one in a subfolder and the text file are left out.
        assertEquals("new.wav", text(row(a, 0), R.id.item));
        assertEquals("1.00MB", text(row(a, 0), R.id.item_size));
        assertEquals("2021.03.04\t05:07:07", text(row(a, 0), R.id.item_crate));
        assertEquals("old.wav", text(row(a, 1), R.id.item));
        // 1 << 20 bytes show as 1024.00KB and one byte more as 1.00MB, so MB is used only above
        // 1024 KB.
        assertEquals("1024.00KB", text(row(a, 1), R.id.item_size));
        assertEquals("2021.03.04\t05:06:07", text(row(a, 1), R.id.item_crate));
        // 1048576 minus 44 bytes at 8000 bytes a second is about 131 s, shown as 00:02:11.
        assertEquals("00:02:11", text(row(a, 1), R.id.item_time));
    }

    @Test
    public void drawerStaysShutWhileRecordingAndOpenWhileCheckedOrPlaying() throws Exception {
        QuickRecActivity a = start(controller(true, true), 1, wav(saveDir(), "a.wav", 3044, T));
        SlidingDrawer drawer = a.findViewById(R.id.drawer);
        click(a, R.id.btnRecord);
        handle(a);
        // While recording, the handle leaves the drawer shut and shows the not_exit toast.
        assertFalse(drawer.isOpened());
        assertEquals(a.getString(R.string.not_exit), toast());
        pass(1000);
        click(a, R.id.btnRecord);
        waitUntil(() -> list(a).getCount() == 2);
        handle(a);
        assertTrue(drawer.isOpened());
        check(a, 0);
        ShadowToast.reset();
        handle(a);
        // With a row checked, the handle does not close the drawer and shows not_exit again.
        assertTrue(drawer.isOpened());
        assertEquals(a.getString(R.string.not_exit), toast());
        check(a, 0);
        list(a).performItemClick(row(a, 1), 1, 1);
        run(100);
        assertTrue(a.player.isPlaying());
        handle(a);
        assertTrue(drawer.isOpened());
        // While playing, the handle keeps the drawer open and shows the not_start toast; after
        // stop it closes.
        assertEquals(a.getString(R.string.not_start), toast());
        click(a, R.id.btnStop);
        handle(a);
        assertFalse(drawer.isOpened());
    }

    @Test
    public void playsWithPauseSeekSpeedsAndResetsAtTheEnd() throws Exception {
        QuickRecActivity a = start(controller(true, true), 1, wav(saveDir(), "a.wav", 24044, T));
        SeekBar bar = a.findViewById(R.id.timeline);
        handle(a);
        tap(a, row(a, 0));
        run(100);
        assertTrue(shown(a, R.id.seekBarLayout));
        assertFalse(shown(a, R.id.howToLayout));
        // 24044 bytes minus the 44-byte header is 24000 bytes, 3 s at 8000 bytes a second, so the
        // bar's max is 3000 ms.
        assertEquals(3000, bar.getMax());
        assertEquals("00:00:03", text(a.getWindow().getDecorView(), R.id.text_playtime_max));

        int[] ids = {R.id.speed_1, R.id.speed_2, R.id.speed_3, R.id.speed_4, R.id.speed_5};
        float[] speeds = {0.5f, 0.7f, 1.0f, 1.5f, 2.0f};
        for (int i = 0; i < ids.length; i++) {
            tap(a, a.findViewById(ids[i]));
            assertEquals(speeds[i], a.player.getPlaybackParams().getSpeed(), 0);
        }

        tap(a, a.findViewById(R.id.btnPlay));
        int paused = a.player.getCurrentPosition();
        run(500);
        assertFalse(a.player.isPlaying());
        // Tapping play while playing pauses, and the position stays put over 500 ms.
        assertEquals(paused, a.player.getCurrentPosition());
        click(a, R.id.btnPlay);
        assertTrue(a.player.isPlaying());

        touch(a, bar, MotionEvent.ACTION_DOWN, 1 / 3f);
        touch(a, bar, MotionEvent.ACTION_MOVE, 2 / 3f);
        touch(a, bar, MotionEvent.ACTION_UP, 2 / 3f);
        idle();
        // Dragging to two thirds of the bar's width lands above half of 3000 ms, and the player
        // follows within 20 ms.
        assertTrue(bar.getProgress() > 1500);
        assertEquals(bar.getProgress(), a.player.getCurrentPosition(), 20);
        run(10);
        assertEquals("00:00:0" + a.player.getCurrentPosition() / 1000,
                text(a.getWindow().getDecorView(), R.id.text_playtime_current));

        // 1500 ms of looper time covers the rest of the 3000 ms file from the dragged position, so
        // playback ends and the screen resets.
        run(1500);
        assertFalse(shown(a, R.id.seekBarLayout));
        assertTrue(shown(a, R.id.howToLayout));
        assertEquals("00:00:00", text(a.getWindow().getDecorView(), R.id.text_playtime_current));
        assertEquals("00:00:00", text(a.getWindow().getDecorView(), R.id.text_playtime_max));
        // The end sets the speed choice back to 1.0, and the next play from the list uses 1.0.
        assertTrue(((RadioButton) a.findViewById(R.id.speed_3)).isChecked());
        list(a).performItemClick(null, 0, 0);
        run(100);
        assertEquals(1.0f, a.player.getPlaybackParams().getSpeed(), 0);
        click(a, R.id.btnStop);
        assertFalse(a.player.isPlaying());
        assertFalse(shown(a, R.id.seekBarLayout));
    }
}
