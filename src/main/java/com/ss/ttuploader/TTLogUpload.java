/*
 * Receives each upload log as an event name and a JSON payload.
 */
package com.ss.ttuploader;

import org.json.JSONObject;

public interface TTLogUpload {
    void onUploadLog(String event, JSONObject log);
}
