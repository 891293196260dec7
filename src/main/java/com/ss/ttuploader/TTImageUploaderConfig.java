/*
 * A plain bag of fields for one image upload, which the app fills and passes to
 * TTImageUploaderTop.setUploadConfig. Sources come from mFilePathNames, mFDs or mMediaReader, and
 * the tests always set mFileCount to the number of paths, descriptors or reader files.
 */
package com.ss.ttuploader;

import java.util.Map;

/**
 * Settings for one image upload, read by TTImageUploaderTop.setUploadConfig.
 */
public class TTImageUploaderConfig {
    public String[] mFilePathNames;
    public int mFileCount;
    public String[] mFileNames;
    /**
     * Empty entries are dropped, so the remaining keys move to earlier images: {"", "kept/key"}
     * gives image 0 the key "kept/key", and image 1 gets the default space/crc32 key.
     */
    public String[] mStoreKeys;
    public int[] mFDs;
    public TTMediaDataReader mMediaReader;

    public String mImageHostName;
    public String mServerParameter;
    public String mFileType;
    public String mUploadToken;
    public String mUploadCookie;
    public long mDeviceID;
    public String mTraceID;
    public boolean mEnableBoe;
    public int mSliceRetryCount;
    public int mFileRetryCount;
    public int mSocketNum;
    public int mMaxFailTime;
    public boolean mEnableHttps;
    public int mTranTimeout;
    public int mSliceTimeout;
    public int mProcessAction;
    public Map<String, Object> mOptionInfo;
    public String mTemplateId;
    public Map<String, Object> mPolicyParams;
    public Map<String, Object> mConfig;
    public String mRegion;
    public String mAccessKeyId;
    public String mSecretAccessKey;
    public String mSessionToken;
    public String mSpace;
    public String mExpiredTime;
}
