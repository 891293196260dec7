/*
 * Holds the data of one video event, set by its constructor. The tests show what a completed event
 * carries: mVideoId is "v" + crc32 + "b", mTosKey is the store key, mCoverUri is that key plus
 * "~poster-" and the snapshot time, and mSourceInfo is JSON holding the crc32.
 */
package com.ss.ttuploader;

/**
 * One video event as the listener receives it. mProgress is the percent, or the error code for
 * MsgIsFail.
 */
public class TTVideoInfoTop {
    public String mVideoId;
    public String mCoverUri;
    public long mProgress;
    public String mTosKey;
    public String mEncryption;
    public String mCallbackArgs;
    public String mSourceInfo;

    public TTVideoInfoTop(String videoId, String coverUri, long progress, String tosKey,
                          String encryption, String callbackArgs, String sourceInfo) {
        this.mVideoId = videoId;
        this.mCoverUri = coverUri;
        this.mProgress = progress;
        this.mTosKey = tosKey;
        this.mEncryption = encryption;
        this.mCallbackArgs = callbackArgs;
        this.mSourceInfo = sourceInfo;
    }
}
