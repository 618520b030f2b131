/*
 * Encodes one second of a 440 Hz mono sine through the native LameUtil encoder into a temp MP3, in
 * 1764-sample blocks followed by a flush. closeWithFile writes the tag, and its callback reports
 * false for a path it can't use and true for the real file. The test then parses the first frame
 * header and the Info tag's frame and byte counts.
 */
package com.talberen.quickrec.lame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

// Robolectric, like the app's tests, so the JNI library is loaded by the one sandbox class loader.
@RunWith(RobolectricTestRunner.class)
public class LameUtilTest {

    @Test
    public void pcmToMp3WithTag() throws Exception {
        final List<Boolean> closed = new ArrayList<>();
        LameUtil.setLameCallback(new LameUtil.LameWriteFinishCall() {
            @Override
            public void lameWriteCallBack(boolean isOpen) {
                closed.add(isOpen);
            }

            @Override
            public void lameWriteCallBack(String state) {
            }
        });
        File f = File.createTempFile("lame", ".mp3");
        short[] pcm = new short[1764];
        // 1.25 bytes per sample plus 7200: 2205 + 7200 = 9405 bytes for each encode or flush
        // output.
        byte[] mp3 = new byte[(int) (7200 + pcm.length * 1.25)];
        LameUtil.init(44100, 1, 44100, 7, 128);
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < 44100; i++) {
                pcm[i % pcm.length] = (short) (Math.sin(2 * Math.PI * 440 * i / 44100) * 12000);
                // 44100 / 1764 = 25 full blocks, so no samples are left unencoded; the same buffer
                // goes in as both channels.
                if ((i + 1) % pcm.length == 0) {
                    out.write(mp3, 0, LameUtil.encode(pcm, pcm, pcm.length, mp3));
                }
            }
            out.write(mp3, 0, LameUtil.flush(mp3));
        }
        // A path under the file itself can't be opened, so this call is expected to report false.
        LameUtil.closeWithFile(new File(f, "x").getPath());
        LameUtil.closeWithFile(f.getPath());
        LameUtil.close();
        assertEquals(Arrays.asList(false, true), closed);
        ByteBuffer d = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
        // MPEG-1 Layer III, 128 kbps, 44100 Hz, mono; the first frame holds the CBR tag: "Info", frame and byte counts
        assertEquals(0xFFFB90C0, d.getInt(0) & 0xFFFFFCC0);
        // Offset 21 is the 4-byte header plus 17 bytes of MPEG-1 mono side info.
        assertEquals("Info", new String(d.array(), 21, 4, "US-ASCII"));
        int frames = d.getInt(29);
        // One frame is 144000 × 128 / 44100 ≈ 417.96 bytes; the file size divided by that counts
        // the tag frame too, hence frames + 1.
        assertEquals(frames + 1, Math.round(d.capacity() / (144000.0 * 128 / 44100)));
        assertEquals(d.capacity(), d.getInt(33));
        // For example, 39 frames × 1152 samples give 1018 ms, within the 60 ms allowed around one
        // second.
        assertEquals(1000, frames * 1152 * 1000L / 44100, 60);
    }
}
