/*
 * Runs as a foreground service for one recording. It is started with path, sampleRate and bitRate
 * extras, and the two rate extras are indexes into resource arrays. onStartCommand picks one
 * recorder, then stores the start time, watches the call state and may schedule an auto stop. The
 * auto stop, a recorder error and onDestroy each call stopRecording, which tears down whichever
 * recorder is set. Messages to the activity (autostop, error_recording, pause_play) and from it
 * (cancel_autostop) travel as the "extra" string of ACTION broadcasts.
 */
package com.talberen.quickrec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talberen.quickrec.R;
import com.talberen.quickrec.lame.MP3Recorder;
import com.talberen.quickrec.utils.DebugLog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The foreground service that records. The extras choose the recorder: isCompressed means
 * MediaRecorder (AAC in MPEG-4), otherwise a .mp3 path means MP3Recorder and any other path a
 * PCM WAV file. It talks to QuickRecActivity through LocalBroadcastManager.
 */
public class RecService extends Service {

    /**
     * Both directions use this one action, and the "extra" string tells the messages apart.
     */
    private static final String ACTION = "com.talberen.quickrec.ACTION_QUICKREC_ACTIVITY";
    private static final String CHANNEL_ID = "quickrec_recording";
    private static final int NOTIFICATION_ID = 1;

    /**
     * A main-looper handler: the auto stop timer and recorder errors run on the main thread, where
     * the recorder fields are changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsRecording = false;
    private MediaRecorder mMediaRecorder;
    private MP3Recorder mMp3Recorder;
    private Thread mWavThread;
    /**
     * volatile because the WAV thread polls it while the main thread clears it.
     */
    private volatile boolean mIsWavRecording = false;

    private TelephonyManager mTelephonyManager;
    private TelephonyCallback mTelephonyCallback;
    private PhoneStateListener mPhoneStateListener;

    /**
     * Fires after stop_timer minutes; it stops the recording, tells the activity, then ends the
     * service.
     */
    private final Runnable mAutoStop = new Runnable() {
        @Override
        public void run() {
            stopRecording();
            sendMessage("autostop");
            stopSelf();
        }
    };

    // Recorder failures may come from a recording thread; they are handled on the main thread.
    private final Runnable mOnError = new Runnable() {
        @Override
        public void run() {
            // Posting keeps onRecordError off the recording thread, because stopRecording joins
            // that thread and would otherwise wait on itself.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRecordError();
                }
            });
        }
    };

    /**
     * Only cancel_autostop is acted on; any other extra on the shared action is ignored, including
     * the service's own messages.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cancel_autostop".equals(intent.getStringExtra("extra"))) {
                mHandler.removeCallbacks(mAutoStop);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called first, so it happens on every start, including a start that fails just below.
        startForeground(NOTIFICATION_ID, buildNotification());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String path = intent.getStringExtra("path");
        // The extras are indexes into the resource arrays, with a default of 4; an index outside
        // an array throws here, before the try block.
        int sampleRate = getResources().getIntArray(R.array.sample_rates)[intent.getIntExtra("sampleRate", 4)];
        int bitRate = getResources().getIntArray(R.array.bit_rates)[intent.getIntExtra("bitRate", 4)];
        try {
            if (intent.getBooleanExtra("isCompressed", false)) {
                startMediaRecorder(path, sampleRate, bitRate);
            } else if (path.endsWith(".mp3")) {
                MP3Recorder.initialize(this);
                // mOnError is passed so that failures on the MP3 thread reach onRecordError on the
                // main thread.
                MP3Recorder.getInstance().start(path, sampleRate, bitRate, mOnError);
                // Stored only after start succeeds; stopRecording picks the recorder by which
                // field is non-null.
                mMp3Recorder = MP3Recorder.getInstance();
            } else {
                startWav(path, sampleRate);
            }
        } catch (Exception e) {
            DebugLog.debugLog(this, "RecService > start failed: " + e);
            // mIsRecording is still false at this point, so the stopRecording inside returns at
            // once; only the error message and stopSelf take effect.
            onRecordError();
            return START_NOT_STICKY;
        }
        mIsRecording = true;
        // elapsedRealtime counts from boot, including deep sleep, so anything reading this value
        // must compare it against the same clock.
        pref.edit().putLong("service_start_time", SystemClock.elapsedRealtime()).apply();
        listenCallState();
        if (pref.getBoolean("auto_stop", false)) {
            // Example: stop_timer 5 gives 5 * 60 * 1000 = 300000 ms; the L suffix makes the
            // product a long.
            mHandler.postDelayed(mAutoStop, pref.getInt("stop_timer", 1) * 60 * 1000L);
        }
        // With START_NOT_STICKY the service is not recreated after its process is killed, so a
        // recording never restarts on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // This covers a stop from outside the service; after an auto stop or an error, the guard
        // in stopRecording makes this second call do nothing.
        stopRecording();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // Notification channels exist from Android O; calling createNotificationChannel again for
        // an existing id on each start is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.mipmap.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.record))
                .setOngoing(true)
                .build();
    }

    private void sendMessage(String value) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION).putExtra("extra", value));
    }

    private void onRecordError() {
        stopRecording();
        sendMessage("error_recording");
        stopSelf();
    }

    private void startMediaRecorder(String path, int sampleRate, int bitRateKbps) throws IOException {
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(sampleRate);
        // The encoder takes bits per second, so 128 kbps becomes 128000.
        recorder.setAudioEncodingBitRate(bitRateKbps * 1000);
        recorder.setOutputFile(path);
        // MediaRecorder errors take the same onRecordError path as failures of the other
        // recorders.
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                onRecordError();
            }
        });
        // MediaRecorder needs this order: source, format, encoder and file are set before prepare,
        // and prepare comes before start.
        recorder.prepare();
        recorder.start();
        // Assigned only after start succeeds, so the field is never left pointing at a recorder
        // that failed to start.
        mMediaRecorder = recorder;
    }

    /**
     * 16-bit mono PCM into a WAV file; the header is written with the sizes when recording ends.
     */
    private void startWav(String path, final int sampleRate) throws IOException {
        final RandomAccessFile file = new RandomAccessFile(path, "rw");
        file.setLength(0);
        // Empties any old file, then reserves 44 zero bytes for the header that writeWavHeader
        // fills in when recording ends.
        file.write(new byte[44]);
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();

        // The buffer is the minimum size in bytes, so each read returns at most bufferSize / 2
        // 16-bit samples.
        final byte[] pcm = new byte[bufferSize];
        mIsWavRecording = true;
        mWavThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    while (mIsWavRecording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        if (read < 0) {
                            throw new IOException("AudioRecord.read() = " + read);
                        }
                        file.write(pcm, 0, read);
                    }
                } catch (IOException e) {
                    failed = true;
                }
                // The recorder is released and the header written even after a failure, so the
                // sizes in the header match the data that was written.
                audioRecord.stop();
                audioRecord.release();
                try {
                    writeWavHeader(file, sampleRate);
                    file.close();
                } catch (IOException e) {
                    failed = true;
                }
                if (failed) {
                    mOnError.run();
                }
            }
        });
        mWavThread.start();
    }

    private static void writeWavHeader(RandomAccessFile file, int sampleRate) throws IOException {
        // The data size is everything past the 44-byte header; for example, an 88244-byte file
        // holds 88200 bytes, one second at 44100 Hz mono 16-bit.
        int dataSize = (int) file.length() - 44;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 36 more header bytes plus the data,
        // which is the file length minus 8.
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1)            // PCM
                .putShort((short) 1)            // mono
                .putInt(sampleRate)
                .putInt(sampleRate * 2)         // byte rate
                .putShort((short) 2)            // block align
                .putShort((short) 16)           // bits per sample
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        // Seeks back to overwrite the 44 reserved bytes; the caller closes the file afterwards.
        file.seek(0);
        file.write(header.array());
    }

    /**
     * Ends and finishes the recording; later calls do nothing.
     */
    private void stopRecording() {
        // mIsRecording is set only after a successful start, so a failed start never reaches the
        // teardown below.
        if (!mIsRecording) {
            return;
        }
        mIsRecording = false;
        // Removed here so a pending auto stop cannot fire after a stop that came through another
        // path.
        mHandler.removeCallbacks(mAutoStop);
        stopListeningCallState();
        // Only one recorder is active at a time: MediaRecorder and MP3 are recognised by their
        // fields, and WAV is the remaining case.
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded.
                DebugLog.debugLog(this, "RecService > MediaRecorder.stop(): " + e.getMessage());
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        } else if (mMp3Recorder != null) {
            mMp3Recorder.stop();
            mMp3Recorder = null;
        } else {
            // Clearing the flag ends the loop after its current read, and join waits until the
            // header is written and the file is closed.
            mIsWavRecording = false;
            try {
                mWavThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mWavThread = null;
        }
    }

    private void onCallState(int state) {
        // Ringing or off-hook only asks the activity to pause; the service itself pauses no
        // recorder.
        if (mIsRecording && (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)) {
            sendMessage("pause_play");
        }
    }

    private void listenCallState() {
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // From Android S a TelephonyCallback is registered instead of a PhoneStateListener, and it
        // runs on the main executor, so onCallState runs on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mTelephonyCallback = new CallStateCallback();
            mTelephonyManager.registerTelephonyCallback(getMainExecutor(), mTelephonyCallback);
        } else {
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    onCallState(state);
                }
            };
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void stopListeningCallState() {
        // Only the one that was registered is undone; the other field is still null.
        if (mTelephonyCallback != null) {
            mTelephonyManager.unregisterTelephonyCallback(mTelephonyCallback);
            mTelephonyCallback = null;
        }
        if (mPhoneStateListener != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        }
    }

    private class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            onCallState(state);
        }
    }
}
