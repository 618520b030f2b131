// Device stand-in for the microphone behind android.media.AudioRecord, which Robolectric leaves
// silent: a 440 Hz tone at the record's sample rate, 16-bit PCM. Like a real input it captures in
// time from startRecording on: a blocking read waits until the (Robolectric) clock has advanced far
// enough to fill it, and after a short real-time wait returns what has been captured so far.
package com.talberen.quickrec.device;

import android.media.AudioRecord;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioRecord.class)
public class MicrophoneShadow {

    @RealObject
    private AudioRecord record;
    private long startMs;
    private long delivered;                 // samples handed out since startRecording

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return sampleRate / 25 * channelCount * 2;      // 40 ms of 16-bit PCM
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        startMs = SystemClock.uptimeMillis();
        delivered = 0;
        return AudioRecord.SUCCESS;
    }

    /** Waits (when blocking) for up to wanted samples of captured sound; returns how many there are. */
    private int capture(int wanted, boolean blocking) {
        long deadline = System.currentTimeMillis() + 200;
        while (true) {
            long captured = (SystemClock.uptimeMillis() - startMs) * record.getSampleRate() / 1000
                    * record.getChannelCount() - delivered;
            if (!blocking || captured >= wanted || System.currentTimeMillis() > deadline
                    || record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return (int) Math.max(0, Math.min(wanted, captured));
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return 0;
            }
        }
    }

    private short next() {
        double t = (double) (delivered++ / record.getChannelCount()) / record.getSampleRate();
        return (short) (Math.sin(2 * Math.PI * 440 * t) * 12000);
    }

    @Implementation
    protected int native_read_in_short_array(short[] audioData, int offsetInShorts, int sizeInShorts,
                                             boolean isBlocking) {
        int n = capture(sizeInShorts, isBlocking);
        for (int i = 0; i < n; i++) {
            audioData[offsetInShorts + i] = next();
        }
        return n;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes,
                                            boolean isBlocking) {
        int n = capture(sizeInBytes / 2, isBlocking);
        for (int i = 0; i < n; i++) {
            short s = next();
            audioData[offsetInBytes + 2 * i] = (byte) s;
            audioData[offsetInBytes + 2 * i + 1] = (byte) (s >> 8);
        }
        return 2 * n;
    }
}
