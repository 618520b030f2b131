// Device stand-in for the media scanner behind android.media.MediaScannerConnection, which
// Robolectric only records: each path is indexed into the media store (MediaStoreProvider) with the
// size, date and duration read from the file, on the scanner's own thread once no writer holds the
// file open (as the platform rescans a file when its writer closes it), and the listener is called
// back on the main thread with the content URI (null for a file that is not there).
package com.talberen.quickrec.device;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        final Device device = Device.get();
        final Handler main = new Handler(Looper.getMainLooper());
        Thread scanner = new Thread(new Runnable() {
            @Override
            public void run() {
                for (final String path : paths) {
                    final Uri uri = scan(device, new File(path));
                    if (callback != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onScanCompleted(path, uri);
                            }
                        });
                    }
                }
            }
        }, "MediaScanner");
        scanner.setDaemon(true);
        scanner.start();
    }

    private static Uri scan(Device device, File file) {
        try {
            for (int i = 0; i < 500 && isOpen(file); i++) {
                Thread.sleep(20);
            }
            if (device == null || !file.isFile()) {
                return null;
            }
            return device.store.index(file, MediaPlayerShadow.durationMs(Files.readAllBytes(file.toPath())));
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** Whether a descriptor of this process still refers to the file. */
    private static boolean isOpen(File file) throws IOException {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
                    return true;
                }
            } catch (IOException gone) {
                // the descriptor closed while listing
            }
        }
        return false;
    }
}
