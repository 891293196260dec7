/*
 * A process-wide, synchronized list of image upload logs. The tests show one entry per finished
 * upload and one more when stop() reports.
 */
package com.ss.ttuploader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps the log of each image upload.
 */
public class UploadEventManager {
    public static final UploadEventManager instance = new UploadEventManager();

    /**
     * Package-private so the tests can read and clear it.
     */
    final List<JSONObject> mImageEvents = new ArrayList<>();

    public synchronized void addImageEvent(JSONObject event) {
        // Null logs are ignored rather than stored.
        if (event != null) {
            mImageEvents.add(event);
        }
    }
}
