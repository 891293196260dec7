/*
 * Passes upload logs to AppLog.onEvent and reads the install's device ID from AppLog. It keeps no
 * state of its own.
 */
package com.ss.ttuploader;

import org.json.JSONObject;

import applog.AppLog;

/**
 * Sends upload logs to the app-log service that TTUploadUtil.initApplog started.
 */
public class TTLogUploadTob implements TTLogUpload {
    @Override
    public void onUploadLog(String event, JSONObject log) {
        AppLog.onEvent(event, log);
    }

    public static String getDeviceID() {
        return AppLog.getDeviceId();
    }
}
