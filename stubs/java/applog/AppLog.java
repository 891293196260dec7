/*
 * Stand-in for the vendor's app-log (analytics) service, which can't be had here. It keeps only
 * what the uploader's calls need: the device ID of this install (a random positive number, kept in
 * the app's SharedPreferences), the app info it was started with, and each event in memory, also
 * written to the Android log. It sends nothing anywhere.
 */
package applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;

public final class AppLog {
    public static final class Event {
        public final String name;
        public final JSONObject log;
        public final Map<String, Object> appInfo;

        Event(String name, JSONObject log, Map<String, Object> appInfo) {
            this.name = name;
            this.log = log;
            this.appInfo = appInfo;
        }
    }

    public static final List<Event> EVENTS = new ArrayList<>();
    private static Map<String, Object> sAppInfo = new HashMap<>();
    private static String sDeviceId;

    private AppLog() {
    }

    public static synchronized void init(Context context, Map<String, Object> appInfo) {
        sAppInfo = new HashMap<>(appInfo);
        SharedPreferences sp = context.getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        sDeviceId = sp.getString("device_id", null);
        if (sDeviceId == null) {
            sDeviceId = String.valueOf(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
            sp.edit().putString("device_id", sDeviceId).apply();
        }
    }

    public static synchronized void onEvent(String name, JSONObject log) {
        EVENTS.add(new Event(name, log, sAppInfo));
        Log.i("AppLog", name + " " + log + " " + sAppInfo);
    }

    public static synchronized String getDeviceId() {
        return sDeviceId;
    }
}
