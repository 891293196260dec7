/*
 * Two static helpers: one starts AppLog with the app's context and info, the other turns a map
 * into a JSON string.
 */
package com.ss.ttuploader;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import applog.AppLog;

public class TTUploadUtil {
    public static void initApplog(Context context, Map<String, Object> appInfo) {
        AppLog.init(context, appInfo);
    }

    public static String mapToString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
