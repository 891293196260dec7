/*
 * The callback the app registers with setListener to receive image upload events.
 */
package com.ss.ttuploader;

/**
 * Implemented by the app; called on the uploader's handler thread.
 */
public interface TTImageUploaderListenerTop {
    void onNotify(int what, long parameter, TTImageInfoTop info);
}
