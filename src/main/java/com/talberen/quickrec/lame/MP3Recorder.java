package com.talberen.quickrec.lame;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.talberen.quickrec.utils.DebugLog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16-bit mono PCM from the microphone and encodes it to mp3 through LameUtil. One
 * instance lives for the whole process, so a new activity sees the recording of the service.
 */
public class MP3Recorder {

    private static MP3Recorder sInstance = null;

    private final Context mContext;
    private Thread mThread;
    private volatile boolean mIsRecording = false;
    private volatile boolean mIsPausing = false;

    private MP3Recorder(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new MP3Recorder(context);
        }
    }

    public static MP3Recorder getInstance() {
        return sInstance;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean isPausing() {
        return mIsPausing;
    }

    /**
     * While paused the microphone is still read, but nothing is encoded or written.
     */
    public void pause() {
        mIsPausing = true;
    }

    public void resume() {
        mIsPausing = false;
    }

    /**
     * Starts recording into the mp3 file at path. onError runs on the recording thread when
     * reading or writing fails; the file is finished all the same.
     */
    public void start(final String path, int sampleRate, int bitRateKbps, final Runnable onError) throws IOException {
        final FileOutputStream out = new FileOutputStream(path);
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        // Quality 7: LAME's fast setting.
        LameUtil.init(sampleRate, 1, sampleRate, 7, bitRateKbps);

        final short[] pcm = new short[bufferSize / 2];
        final byte[] mp3 = new byte[(int) (7200 + pcm.length * 1.25)];
        mIsPausing = false;
        mIsRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    while (mIsRecording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        if (read < 0) {
                            throw new IOException("AudioRecord.read() = " + read);
                        }
                        if (read > 0 && !mIsPausing) {
                            out.write(mp3, 0, LameUtil.encode(pcm, pcm, read, mp3));
                        }
                    }
                    out.write(mp3, 0, LameUtil.flush(mp3));
                } catch (IOException e) {
                    DebugLog.debugLog(mContext, "MP3Recorder > " + e.getMessage());
                    failed = true;
                }
                audioRecord.stop();
                audioRecord.release();
                try {
                    out.close();
                } catch (IOException e) {
                    failed = true;
                }
                // Writes the LAME tag into the first frame of the finished file.
                LameUtil.closeWithFile(path);
                LameUtil.close();
                mIsRecording = false;
                mIsPausing = false;
                if (failed) {
                    onError.run();
                }
            }
        });
        mThread.start();
    }

    /**
     * Ends the recording and waits until the file is finished.
     */
    public void stop() {
        mIsRecording = false;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
