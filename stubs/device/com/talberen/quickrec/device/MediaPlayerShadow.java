// Device stand-in for the media decoder behind android.media.MediaPlayer, which Robolectric leaves
// out: the player learns a file's real length from the file itself (WAV header, MP3 frame headers),
// so Robolectric's ShadowMediaPlayer prepares, plays, seeks and completes it on the looper clock.
// The playback speed is kept as given; a file it cannot read fails to open, as on a device.
package com.talberen.quickrec.device;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(MediaPlayer.class)
public class MediaPlayerShadow extends ShadowMediaPlayer {

    private PlaybackParams params = new PlaybackParams().setSpeed(1.0f);

    @Implementation
    protected void setDataSource(String path) throws IOException {
        decode(DataSource.toDataSource(path), Files.readAllBytes(Paths.get(path)));
        super.setDataSource(path);
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        byte[] data = new byte[(int) length];
        new FileInputStream(fd).getChannel().read(ByteBuffer.wrap(data), offset);
        decode(DataSource.toDataSource(fd, offset, length), data);
        super.setDataSource(fd, offset, length);
    }

    private static void decode(DataSource source, byte[] data) throws IOException {
        int duration = durationMs(data);
        if (duration < 0) {
            throw new IOException("setDataSource failed: unsupported media");
        }
        addMediaInfo(source, new MediaInfo(duration, 0));
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }

    /** Length in ms of a WAV or MPEG Layer III file, or -1 for anything else. */
    static int durationMs(byte[] d) {
        if (d.length >= 12 && ascii(d, 0, "RIFF") && ascii(d, 8, "WAVE")) {
            long byteRate = 0;
            for (int p = 12; p + 8 <= d.length; ) {
                long size = le(d, p + 4, 4);
                if (ascii(d, p, "fmt ")) {
                    byteRate = le(d, p + 16, 4);
                } else if (ascii(d, p, "data") && byteRate > 0) {
                    return (int) (Math.min(size, d.length - p - 8) * 1000 / byteRate);
                }
                p += 8 + size + (size & 1);
            }
            return -1;
        }
        int p = 0;
        if (d.length >= 10 && ascii(d, 0, "ID3")) {
            p = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        }
        long samples = 0;
        int sampleRate = 0;
        boolean first = true;
        while (p + 4 <= d.length) {
            int b1 = d[p + 1] & 0xff, b2 = d[p + 2] & 0xff;
            int version = (b1 >> 3) & 3;            // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
            int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
            if ((d[p] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                p++;                                 // not a Layer III frame header: resync
                continue;
            }
            boolean mpeg1 = version == 3;
            int kbps = (mpeg1 ? MPEG1_KBPS : MPEG2_KBPS)[bitrateIndex];
            sampleRate = RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int frameLength = (mpeg1 ? 144000 : 72000) * kbps / sampleRate + ((b2 >> 1) & 1);
            boolean mono = (d[p + 3] & 0xc0) == 0xc0;
            int side = 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            // The Xing/Info frame LAME puts first carries the tag, not sound.
            boolean tag = first && p + side + 4 <= d.length
                    && (ascii(d, p + side, "Xing") || ascii(d, p + side, "Info"));
            if (!tag) {
                samples += mpeg1 ? 1152 : 576;
            }
            first = false;
            p += frameLength;
        }
        return sampleRate == 0 ? -1 : (int) (samples * 1000 / sampleRate);
    }

    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] RATES = {44100, 48000, 32000};

    private static boolean ascii(byte[] d, int p, String s) {
        for (int i = 0; i < s.length(); i++) {
            if (p + i >= d.length || d[p + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long le(byte[] d, int p, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | (p + i < d.length ? d[p + i] & 0xff : 0);
        }
        return v;
    }
}
