/*
 * Shared static helpers for the uploader tests. They build app-info maps and upload tokens, write
 * temp files, and make CRC strings in the form the uploaders use in keys. They also idle the
 * looper, look up logged events, and provide an in-memory TTMediaDataReader. The temp files are
 * deleted when the JVM exits.
 */
package com.ss.ttuploader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import applog.AppLog;

/** What the tests do as an app does: app info, tokens, files, the looper, the logs. */
final class Uploads {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static Map<String, Object> region(String region) {
        Map<String, Object> info = new HashMap<>();
        // The app_id is fixed; only the region varies between tests.
        info.put("app_id", "1234");
        info.put("region", region);
        return info;
    }

    /**
     * Base64 of a JSON object. putOpt leaves out a null value, so token("apply", null) has no
     * CommitUploadToken key at all.
     */
    static String token(String apply, String commit) throws Exception {
        JSONObject json = new JSONObject();
        json.putOpt("ApplyUploadToken", apply);
        json.putOpt("CommitUploadToken", commit);
        return Base64.getEncoder().encodeToString(json.toString().getBytes());
    }

    static File file(String text) throws IOException {
        File f = File.createTempFile("upload", ".bin");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /**
     * Zero-padded to 8 lowercase hex digits, the form the tests expect in store keys and meta.
     */
    static String crc(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes());
        return String.format("%08x", crc.getValue());
    }

    /**
     * Runs the tasks queued on the main looper, which is how listener callbacks reach the tests.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The log of the last event the app-log service got under name. */
    static JSONObject lastLog(String name) {
        // Searches from the newest event back, so the latest match wins; null if there is none.
        for (int i = AppLog.EVENTS.size() - 1; i >= 0; i--) {
            if (AppLog.EVENTS.get(i).name.equals(name)) {
                return AppLog.EVENTS.get(i).log;
            }
        }
        return null;
    }

    /** A reader over in-memory files, as an app hands in content it has no path for. */
    static TTMediaDataReader reader(String... files) {
        return new TTMediaDataReader() {
            @Override
            public long getSize(int fileIndex) {
                // String length equals byte count only for the ASCII text the tests use. An index
                // past the last file gives -1, which the video test shows failing with -1003.
                return fileIndex < files.length ? files[fileIndex].length() : -1;
            }

            @Override
            public int read(int fileIndex, long offset, byte[] buffer, int size) {
                byte[] data = files[fileIndex].getBytes();
                // Reads as much as fits: for "one" with size 8, offset 0 returns 3 and offset 3
                // returns 0, which marks the end.
                int n = (int) Math.min(size, data.length - offset);
                System.arraycopy(data, (int) offset, buffer, 0, n);
                return n;
            }
        };
    }
}
