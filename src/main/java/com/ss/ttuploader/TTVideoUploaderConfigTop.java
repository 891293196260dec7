/*
 * A plain bag of fields for one video upload, passed to TTVideoUploaderTop.setUploadConfig. The
 * tests show a set mFD or mMediaReader being used in place of mFilePathName. mFD left at its
 * default 0 counts as unset, since path uploads work with it.
 */
package com.ss.ttuploader;

import java.util.Map;

/**
 * Settings for one video upload, read by TTVideoUploaderTop.setUploadConfig.
 */
public class TTVideoUploaderConfigTop {
    public String mFilePathName;
    public int mFD;
    public TTMediaDataReader mMediaReader;
    public float snapshotTime;
    public String mFileName;

    public String mVideoHostName;
    public String mUploadToken;
    public String mFileType;
    public String mUploadCookie;
    public String mServerParameter;
    public long mDeviceID;
    public String mTraceID;
    public String mSpace;
    public boolean mEnableBoe;
    public int mSliceRetryCount;
    public int mFileRetryCount;
    public int mSliceTimeout;
    /**
     * Bytes per slice; each slice reports progress. With 4 on a 10-byte file, the slices are 4, 4
     * and 2 bytes, giving progress 40, 80 and 100.
     */
    public int mSliceSize;
    public int mSoucketNum;
    public int mMaxFailTime;
    public boolean mEnableHttps;
    public boolean mEnableKeepAlive;
    public boolean mEnableExtrernDNS;
    public int mAliveMaxFailTime;
    public boolean mEnablePostMethod;
    public int mTcpOpenTimeOutMissiSec;
    public boolean mEnableFileTryHttps;
    public int mTranTimeout;
    public int mProcessAction;
    public Map<String, Object> mOptionInfo;
    public String mTemplateId;
    public Map<String, Object> mPolicyParams;
    public Map<String, Object> mConfig;
    public String mAccessKeyId;
    public String mSecretAccessKey;
    public String mSessionToken;
    public String mExpiredTime;
    public String mRegion;
}
