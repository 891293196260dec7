/*
 * Callbacks for video uploads. The tests show onLog receiving a code and text, for example -1003
 * for a source that failed.
 */
package com.ss.ttuploader;

/**
 * Implemented by the app. onNotify runs on the uploader's handler thread; onLog is called directly
 * from the engine while debug is on.
 */
public interface TTVideoUploaderListenerTop {
    void onNotify(int what, long parameter, TTVideoInfoTop info);

    void onLog(int code, int level, String log);
}
