/*
 * Holds the data of one image event, set by the constructor and read field by field by the
 * listener. The tests show mImageUri as the image's store key, or space/crc32 of its content when
 * no key is given.
 */
package com.ss.ttuploader;

/**
 * One image event as the listener receives it. mProgress is the percent for progress events and
 * the error code for a failed image.
 */
public class TTImageInfoTop {
    public String mImageUri;
    public long mProgress;
    public int mImageIndex;
    public String mMetaInfo;
    public String mEncryptionInfo;

    public TTImageInfoTop(String uri, long progress, int index, String metaInfo, String encryptionInfo) {
        this.mImageUri = uri;
        this.mProgress = progress;
        this.mImageIndex = index;
        this.mMetaInfo = metaInfo;
        this.mEncryptionInfo = encryptionInfo;
    }
}
