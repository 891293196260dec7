/*
 * Wraps a native video uploader handle behind a Java object: the constructor creates the handle,
 * setUploadConfig pushes every option into it as keyed values, and start, stop and close drive the
 * upload. Progress, completion and failure come back through onNotify, which reads the results out
 * of the handle and posts them to a Handler; handleMessage then forwards them to the listener on
 * that Handler's thread. setAppInfo must run before setUploadConfig, because the static settings
 * context it stores is what the config step uses to read the saved host list. saveData writes that
 * host list to SharedPreferences for later uploads. A read/write lock keeps start from overlapping
 * stop and close.
 */
package com.ss.ttuploader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTVideoUploaderTop implements Handler.Callback {
    // MsgId
    public static final int MsgIsComplete = 0;
    /**
     * Values of the msg argument to onNotify; each is copied into Message.what, so the listener
     * receives the same number as its id.
     */
    public static final int MsgIsUpdateProgress = 1;
    public static final int MsgIsFail = 2;
    public static final int MsgIsUpdateSetting = 3;

    // state
    public static final int IsInit = 0;
    /**
     * mState moves to IsStart in start, IsComplete or IsFail in onNotify, IsStop in stop and
     * IsClose in close; only IsStart lets onNotify forward events.
     */
    public static final int IsStart = 1;
    public static final int IsFail = 2;
    public static final int IsComplete = 3;
    public static final int IsStop = 4;
    public static final int IsClose = 5;
    /**
     * Stays -1 only until the constructor finishes, which sets IsInit.
     */
    private int mState = -1;

    // VideoHostName
    public static String videoHost = "vod.bytedanceapi.com";
    // sp hostName
    public static String KEY_VOD_TOP_HOST = "byte_vod_host";
    // SharedPreferences name
    public static String videoSettingKey = "com.video.ttvideosetting";

    // KeyId
    public static final int KeyIsPathName = 0;
    /**
     * Option keys shared with the native layer: the setters pass them to _setStringValue,
     * _setIntValue, _setInt64Value and _setObject, and onNotify uses them with _getStringValue to
     * read results.
     */
    public static final int KeyIsVideoUploadDomain = 3;
    public static final int KeyIsUploadCookie = 4;
    public static final int KeyIsSliceRetryCount = 5;
    public static final int KeyIsFileRetryCount = 6;
    public static final int KeyIsSliceTimeout = 7;
    public static final int KeyIsSliceSize = 8;
    public static final int KeyIsSocketNum = 9;
    public static final int KeyIsGetVideoId = 10;
    public static final int KeyIsGetCoverUrI = 12;
    public static final int KeyIsMaxFailTime = 13;
    public static final int KeyIsServerParameter = 16;
    public static final int KeyIsEnableHttps = 19;
    public static final int KeyIsEnableKeepAlive = 20;
    public static final int KeyIsEnableExternDNS = 21;
    public static final int KeyIsAliveMaxFailTime = 22;
    public static final int KeyIsEnablePostMethod = 23;
    public static final int KeyIsTcpOpenTimeOutMilliSec = 24;
    public static final int KeyIsEnableFileTryHttps = 25;
    public static final int KeyIsEnableExternNet = 26;
    public static final int KeyIsObjectType = 54;
    public static final int KeyIsPolicyParams = 55;
    public static final int keyIsConfigString = 56;
    public static final int KeyIsSetTranTimeOutUnit = 64;
    public static final int KeyIsSetDeviceID = 66;
    public static final int KeyIsSetOpenBoe = 67;
    public static final int KeyIsSetTraceId = 69;
    public static final int KeyIsApplyAuth = 71;
    public static final int KeyIsCommitAuth = 72;
    public static final int KeyIsEncryptionInfo = 73;
    public static final int KeyIsOptionInfo = 75;
    public static final int KeyIsTemplateId = 76;
    public static final int KeyIsOpenTop = 77;
    public static final int KeyIsSpace = 78;
    public static final int KeyIsProcessActionTypeTop = 79;
    public static final int KeyIsAccessKey = 81;
    public static final int KeyIsSecretAccessKey = 82;
    public static final int KeyIsSessionToken = 83;
    public static final int KeyIsExpiredTime = 84;
    public static final int KeyIsRegionName = 85;
    public static final int KeyIsCallbackArgs = 86;
    public static final int KeyIsSourceInfo = 87;
    public static final int KeyIsGetLog = 100;
    public static final int KeyIsGetTosKey = 300;
    public static final int KeyIsMediaDataReader = 201;
    private static final int KeyIsSetFileDesc = 202;
    private static final int KeyIsSetStoreKey = 204;
    /**
     * Reassigned on every setUploadConfig and saveData call rather than cached once.
     */
    private SharedPreferences mSp;
    public JSONObject mSettings = null;
    private static final String TAG = "TTVideoUploaderTop";

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(videoSettingKey, Context.MODE_PRIVATE);
    }

    /**
     * Native handle; 0 means creation failed or close already ran, and every method that touches
     * native code checks it first.
     */
    private long mHandle;
    private Handler mHandler = null;
    private final ReentrantReadWriteLock mReadWriteLock;

    private final ReentrantReadWriteLock.ReadLock mReadLock;
    private final ReentrantReadWriteLock.WriteLock mWriteLock;
    private TTVideoUploaderListenerTop mListener = null;
    /**
     * Static, so one setAppInfo call provides the context for every instance's setUploadConfig and
     * saveData.
     */
    private static Context mSettingContext;
    /**
     * Receives each log that addLogToManager manages to parse as JSON.
     */
    private TTLogUpload mTTVideoLogUpload = new TTLogUploadTob();
    private AbstractListenner mAbstractListener = null;
    private Context mContext;

    /**
     * Throws instead of returning a half-built object when the native handle cannot be made. This
     * includes the case where the library failed to load, because the resulting link error is
     * caught as a Throwable and turned into a 0 handle.
     */
    public TTVideoUploaderTop() throws Exception {
        mReadWriteLock = new ReentrantReadWriteLock();
        try {
            mHandle = _create(0, 1);
        } catch (Throwable t) {
            mHandle = 0L;
        }

        if (mHandle == 0L) {
            throw new Exception("create native uploader fail");
        }

        // Uses the calling thread's Looper if it has one, or else the main Looper, so listener
        // callbacks run on the thread that built the uploader or on the UI thread.
        if (Looper.myLooper() != null) {
            mHandler = new Handler(this);
        } else {
            mHandler = new Handler(Looper.getMainLooper(), this);
        }
        // Puts the native uploader into its top mode before anything else is configured.
        _setIntValue(mHandle, KeyIsOpenTop, 1);
        mReadLock = mReadWriteLock.readLock();
        mWriteLock = mReadWriteLock.writeLock();
        mState = IsInit;
    }

    private native final long _create(int videoType, int whichFunc);

    private static native void _setStringValue(long handle, int key, String value);

    private static native String _getStringValue(long handle, int key);

    private static native void _setPoster(long handle, float time);

    private static native void _setIntValue(long handle, int key, int value);

    private static native void _setInt64Value(long handle, int key, long value);

    private static native void _setEnableDebug(int isEnable);

    private static native void _close(long handle);

    private static native void _start(long handle);

    private static native String _stop(long handle);

    /**
     * Copies params into a fresh map so the caller's map is not handed on. videoHost is reset to
     * the default on every call, so a region other than the three listed, or no region at all,
     * leaves the default host in place.
     */
    public static void setAppInfo(Context context, Map<String, Object> params) {
        Map<String, Object> config = new HashMap<>();
        if (params != null && !params.isEmpty()) {
            config.putAll(params);
        }
        videoHost = "vod.bytedanceapi.com";
        if (params != null && params.containsKey("region")) { // 自动设置 region
            // 根据 region 自动设置 HOST
            String region = (String) params.get("region");
            if (region.equalsIgnoreCase("cn-north-1")) {
                videoHost = "vod.bytedanceapi.com";
            } else if (region.equalsIgnoreCase("us-east-1")) {
                videoHost = "vod.us-east-1.bytedanceapi.com";
            } else if (region.equalsIgnoreCase("ap-singapore-1")) {
                videoHost = "vod.ap-singapore-1.bytedanceapi.com";
            }
        }
        // Kept statically for setUploadConfig and saveData, which need it to open the shared
        // preferences.
        mSettingContext = context;
        TTUploadUtil.initApplog(context, config);
    }

    public static void setEnableDebug(int isDebug) {
        _setEnableDebug(isDebug);
    }

    private static boolean IsErrored = false;

    /**
     * True only when the static initializer failed to load the native library.
     */
    public static boolean isError() {
        return IsErrored;
    }

    static {
        try {
            System.loadLibrary("ttvideouploader");
        } catch (Throwable t) {
            Log.v("ttmn", "loadLibrary err");
            IsErrored = true;
            t.printStackTrace();
        }
    }

    /**
     * Replaces the Handler built in the constructor; later events are posted to this handler and
     * handled by its own callback.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setListener(TTVideoUploaderListenerTop listener) {
        mListener = listener;
    }


    /**
     * Runs only while mState is IsStart, so once an upload completes, fails, stops or closes, any
     * further events are dropped. On completion it reads the video id, cover URL, storage key,
     * encryption, callback and source info from the handle, and arg1 becomes the progress value.
     * On failure it keeps only arg1 and the log. Any other msg id is posted with a null obj.
     */
    public void onNotify(int msg, long arg1, int which) {

        if (mState != IsStart) {
            return;
        }

        String log = null;
        TTVideoInfoTop videoTopInfo = null;

        switch (msg) {
            case MsgIsComplete: // 0
                String vid = _getStringValue(mHandle, KeyIsGetVideoId);
                String coverUrl = _getStringValue(mHandle, KeyIsGetCoverUrI);
                String tosKey = _getStringValue(mHandle, KeyIsGetTosKey);
                String encryption = _getStringValue(mHandle, KeyIsEncryptionInfo);
                String callback = _getStringValue(mHandle, KeyIsCallbackArgs);
                String sourceInfo = _getStringValue(mHandle, KeyIsSourceInfo);
                videoTopInfo = new TTVideoInfoTop(vid, coverUrl, arg1, tosKey, encryption, callback, sourceInfo);
                log = _getStringValue(mHandle, KeyIsGetLog);
                // The state changes to IsComplete after the log is handed off, so a progress event
                // that arrives later is ignored by the guard above.
                addLogToManager(log);
                mState = IsComplete;
                break;
            case MsgIsFail: // 2
                log = _getStringValue(mHandle, KeyIsGetLog);
                videoTopInfo = new TTVideoInfoTop(null, null, arg1, null, null, null, null);
                addLogToManager(log);
                mState = IsFail;
                break;
            case MsgIsUpdateProgress: // 1
                videoTopInfo = new TTVideoInfoTop(null, null, arg1, null, null, null, null);
                break;
            default:
                break;
        }
        // Posting hands the result to the Handler's thread instead of calling the listener on the
        // thread that called onNotify.
        Message m = mHandler.obtainMessage();
        m.what = msg;
        m.obj = videoTopInfo;
        m.sendToTarget();
    }

    /**
     * Passes native log lines straight through and drops them when no listener is set.
     */
    public void onLogInfo(int errorcode, int level, String log) {
        if (mListener == null)
            return;
        mListener.onLog(errorcode,level , log);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int id = msg.what;
        long progress = 0;
        if (mListener == null) {
            return true;
        }
        TTVideoInfoTop videoTopInfo = (TTVideoInfoTop) msg.obj;
        if (videoTopInfo != null)
            progress = videoTopInfo.mProgress;
        mListener.onNotify(id, progress, videoTopInfo);
        return true;
    }

    /**
     * Only input that parses as a JSON object goes to the log uploader; null or malformed text is
     * caught and only written to logcat.
     */
    public void addLogToManager(String logInfo) {
        JSONObject logJson = null;
        try {
            logJson = new JSONObject(logInfo);
        } catch (Exception e) {
            logJson = null;
        }
        if (logJson != null) {
            mTTVideoLogUpload.onUploadLog("mate_upload", logJson);
        }
        Log.v("ttmn", String.valueOf(logInfo));
    }

    /**
     * Needs setAppInfo to have run first, since it reads the static settings context. Empty or
     * null strings are skipped so the native defaults stay in place, and setStringValue also
     * ignores null values and does nothing after close.
     */
    public void setUploadConfig(TTVideoUploaderConfigTop uploadConfig) {
        if (uploadConfig.mFilePathName != null && !uploadConfig.mFilePathName.isEmpty()) {
            setStringValue(KeyIsPathName, uploadConfig.mFilePathName);
        }

        // Host precedence is the config's mVideoHostName, then the first entry of the saved host
        // array, then videoHost. For example, a saved array ["h1","h2"] with no host set in the
        // config gives "h1".
        String topHost = videoHost;

        JSONArray hosts = null;
        mContext = mSettingContext.getApplicationContext();
        mSp = getSharedPreferences(mContext);
        String hostStr = mSp.getString(KEY_VOD_TOP_HOST, null);
        try {
            // A bad JSON string in the preferences is logged, and the code falls back to
            // videoHost.
            if (!TextUtils.isEmpty(hostStr) && hostStr.length() != 0) {
                hosts = new JSONArray(hostStr);
                Log.v("ttmn", String.format("hostStr:%s", hostStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (hosts != null && hosts.length() > 0) {
            topHost = (String) hosts.opt(0);
        }

        Log.v("ttmn", String.format("topHost:%s", topHost));
        if (uploadConfig.mVideoHostName != null && !uploadConfig.mVideoHostName.isEmpty())
            topHost = uploadConfig.mVideoHostName;
        setStringValue(KeyIsVideoUploadDomain, topHost);

        if (uploadConfig.mUploadToken != null && !uploadConfig.mUploadToken.isEmpty()) {
            // The token is Base64 of a JSON object holding ApplyUploadToken and CommitUploadToken.
            try {
                byte[] decodeStringbytes = Base64.decode(uploadConfig.mUploadToken.getBytes(), Base64.NO_WRAP);
                String decodeString = new String(decodeStringbytes);
                JSONObject authJson = new JSONObject(decodeString);
                // getString throws if either field is missing, so a token without both fields sets
                // neither of them.
                String applyAuth = authJson.getString("ApplyUploadToken");
                String commitAuth = authJson.getString("CommitUploadToken");
                if (applyAuth != null && !applyAuth.isEmpty()) {
                    setStringValue(KeyIsApplyAuth, applyAuth);
                }
                if (commitAuth != null && !commitAuth.isEmpty()) {
                    setStringValue(KeyIsCommitAuth, commitAuth);
                }
            } catch (JSONException | IllegalArgumentException e) {
                Log.e(TAG, "uploadToken is encode json error !!!");
                e.printStackTrace();
            }
        }

        if (uploadConfig.mFileType != null && !uploadConfig.mFileType.isEmpty()) {
            setStringValue(KeyIsObjectType, uploadConfig.mFileType);
        }

        if (uploadConfig.mUploadCookie != null && !uploadConfig.mUploadCookie.isEmpty()) {
            setStringValue(KeyIsUploadCookie, uploadConfig.mUploadCookie);
        }

        if (uploadConfig.mServerParameter != null && !uploadConfig.mServerParameter.isEmpty()) {
            setStringValue(KeyIsServerParameter, uploadConfig.mServerParameter);
        }

        // Numeric options are sent only when positive, so 0 or a negative value keeps the native
        // default.
        if (uploadConfig.mDeviceID > 0) {
            _setInt64Value(mHandle, KeyIsSetDeviceID, uploadConfig.mDeviceID);
        }

        if (uploadConfig.mTraceID != null && !uploadConfig.mTraceID.isEmpty()) {
            setStringValue(KeyIsSetTraceId, uploadConfig.mTraceID);
        }

        if (uploadConfig.mSpace != null && !uploadConfig.mSpace.isEmpty()) {
            setStringValue(KeyIsSpace, uploadConfig.mSpace);
        }

        // The BOE, HTTPS, POST and file-try-HTTPS flags are always sent as 1 or 0. Keep-alive and
        // extern DNS below are sent only when true, so a false value leaves the native setting as
        // it was.
        if (uploadConfig.mEnableBoe) {
            _setIntValue(mHandle, KeyIsSetOpenBoe, 1);
        } else {
            _setIntValue(mHandle, KeyIsSetOpenBoe, 0);
        }

        if (uploadConfig.mSliceRetryCount > 0) {
            _setIntValue(mHandle, KeyIsSliceRetryCount, uploadConfig.mSliceRetryCount);
        }

        if (uploadConfig.mFileRetryCount > 0) {
            _setIntValue(mHandle, KeyIsFileRetryCount, uploadConfig.mFileRetryCount);
        }

        if (uploadConfig.mSliceTimeout > 0) {
            _setIntValue(mHandle, KeyIsSliceTimeout, uploadConfig.mSliceTimeout);
        }

        if (uploadConfig.mSliceSize > 0) {
            _setIntValue(mHandle, KeyIsSliceSize, uploadConfig.mSliceSize);
        }

        if (uploadConfig.mSoucketNum > 0) {
            _setIntValue(mHandle, KeyIsSocketNum, uploadConfig.mSoucketNum);
        }

        if (uploadConfig.mMaxFailTime > 0) {
            _setIntValue(mHandle, KeyIsMaxFailTime, uploadConfig.mMaxFailTime);
        }

        if (uploadConfig.mEnableHttps) {
            _setIntValue(mHandle, KeyIsEnableHttps, 1);
        } else {
            _setIntValue(mHandle, KeyIsEnableHttps, 0);
        }

        if (uploadConfig.mEnableKeepAlive) {
            _setIntValue(mHandle, KeyIsEnableKeepAlive, 1);
        }

        if (uploadConfig.mEnableExtrernDNS) {
            _setIntValue(mHandle, KeyIsEnableExternDNS, 1);
        }

        if (uploadConfig.mAliveMaxFailTime > 0) {
            _setIntValue(mHandle, KeyIsAliveMaxFailTime, uploadConfig.mAliveMaxFailTime);
        }

        if (uploadConfig.mEnablePostMethod) {
            _setIntValue(mHandle, KeyIsEnablePostMethod, 1);
        } else {
            _setIntValue(mHandle, KeyIsEnablePostMethod, 0);
        }

        if (uploadConfig.mTcpOpenTimeOutMissiSec > 0) {
            _setIntValue(mHandle, KeyIsTcpOpenTimeOutMilliSec, uploadConfig.mTcpOpenTimeOutMissiSec);
        }

        if (uploadConfig.mEnableFileTryHttps) {
            _setIntValue(mHandle, KeyIsEnableFileTryHttps, 1);
        } else {
            _setIntValue(mHandle, KeyIsEnableFileTryHttps, 0);
        }

        if (uploadConfig.mTranTimeout > 0) {
            _setIntValue(mHandle, KeyIsSetTranTimeOutUnit, uploadConfig.mTranTimeout);
        }

        // Sent unconditionally, so the default value of mProcessAction also reaches the native
        // side.
        _setIntValue(mHandle, KeyIsProcessActionTypeTop, uploadConfig.mProcessAction);

        // Map options are serialised with TTUploadUtil.mapToString, and an empty or null result is
        // not sent.
        if (uploadConfig.mOptionInfo != null && !uploadConfig.mOptionInfo.isEmpty()) {
            String optionInfoStr = TTUploadUtil.mapToString(uploadConfig.mOptionInfo);
            if (optionInfoStr != null && !optionInfoStr.isEmpty()) {
                setStringValue(KeyIsOptionInfo, optionInfoStr);
            }
        }

        if (uploadConfig.mTemplateId != null && !uploadConfig.mTemplateId.isEmpty()) {
            setStringValue(KeyIsTemplateId, uploadConfig.mTemplateId);
        }

        if (uploadConfig.mPolicyParams != null && !uploadConfig.mPolicyParams.isEmpty()) {
            String policyParamsStr = TTUploadUtil.mapToString(uploadConfig.mPolicyParams);
            if (policyParamsStr != null && !policyParamsStr.isEmpty()) {
                setStringValue(KeyIsPolicyParams, policyParamsStr);
            }
        }

        if (uploadConfig.mConfig != null && !uploadConfig.mConfig.isEmpty()) {
            String configStr = TTUploadUtil.mapToString(uploadConfig.mConfig);
            if (configStr != null && !configStr.isEmpty()) {
                setStringValue(keyIsConfigString, configStr);
            }
        }

        if (uploadConfig.mAccessKeyId != null && !uploadConfig.mAccessKeyId.isEmpty()) {
            setStringValue(KeyIsAccessKey, uploadConfig.mAccessKeyId);
        }

        if (uploadConfig.mSecretAccessKey != null && !uploadConfig.mSecretAccessKey.isEmpty()) {
            setStringValue(KeyIsSecretAccessKey, uploadConfig.mSecretAccessKey);
        }

        if (uploadConfig.mSessionToken != null && !uploadConfig.mSessionToken.isEmpty()) {
            setStringValue(KeyIsSessionToken, uploadConfig.mSessionToken);
        }

        if (uploadConfig.mExpiredTime != null && !uploadConfig.mExpiredTime.isEmpty()) {
            setStringValue(KeyIsExpiredTime, uploadConfig.mExpiredTime);
        }

        if (uploadConfig.mRegion != null && !uploadConfig.mRegion.isEmpty()) {
            setStringValue(KeyIsRegionName, uploadConfig.mRegion);
        }
        // The snapshot time is always passed on, even when the config left it at its default.
        _setPoster(mHandle, uploadConfig.snapshotTime);

        if (uploadConfig.mMediaReader != null) {
            setMediaDataReader(uploadConfig.mMediaReader);
        }
        if (uploadConfig.mFD > 0) {
            _setIntValue(mHandle, KeyIsSetFileDesc, uploadConfig.mFD);
        }
        if (uploadConfig.mFileName != null) {
            setStringValue(KeyIsSetStoreKey, uploadConfig.mFileName);
        }

    }

    /**
     * Takes the read lock so start cannot run while stop or close holds the write lock. The state
     * is set to IsStart before _start, so events raised during the native start are already
     * accepted by onNotify.
     */
    public void start() {
        mReadLock.lock();
        try {
            if (mHandle != 0L) {
                mState = IsStart;
                Log.v("ttmn", "real start upload");
                _start(mHandle);
            }
        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * Hands the log returned by the native stop to addLogToManager. Setting IsStop makes onNotify
     * drop any events still coming from the stopped upload.
     */
    public void stop() {
        mWriteLock.lock();

        try {
            if (mHandle != 0L) {
                String log = _stop(mHandle);
                addLogToManager(log);
                mState = IsStop;
            }
        } finally {
            mWriteLock.unlock();
        }
    }

    /**
     * Zeroing mHandle under the write lock makes every later start, stop, setter and onNotify read
     * a no-op. Removing all pending messages stops queued progress or results from reaching the
     * listener after close.
     */
    public void close() {
        mWriteLock.lock();
        try {
            if (mHandle != 0L) {
                _close(mHandle);
                mHandle = 0L;
                mState = IsClose;
                mHandler.removeCallbacksAndMessages(null);
            }
        } finally {
            mWriteLock.unlock();
        }
    }

    public void setStringValue(int key, String value) {
        if (mHandle != 0L && value != null) {
            _setStringValue(mHandle, key, value);
        }
    }

    /**
     * Returns the device id held by the log uploader class, not the value given to
     * KeyIsSetDeviceID.
     */
    public String getDeviceId() {
        return TTLogUploadTob.getDeviceID();
    }

    /**
     * Stores the KEY_VOD_TOP_HOST array from the settings JSON, which setUploadConfig later reads
     * as its preferred host list. It writes only when the array is non-empty and its string form
     * differs from what is saved. apply() saves asynchronously.
     */
    public void saveData(JSONObject hostObject) {
        if (hostObject == null) return;
        JSONArray topHosts = hostObject.optJSONArray(KEY_VOD_TOP_HOST);
        // If setAppInfo never ran, the context from an earlier setUploadConfig call is reused.
        if (mSettingContext != null)
            mContext = mSettingContext.getApplicationContext();
        mSp = getSharedPreferences(mContext);
        String hostStr = mSp.getString(KEY_VOD_TOP_HOST, null);
        if (topHosts != null && topHosts.length() > 0) {
            if (hostStr == null || !topHosts.toString().equals(hostStr)) {
                SharedPreferences.Editor editor = mSp.edit();
                editor.putString(KEY_VOD_TOP_HOST, topHosts.toString());
                editor.apply();
            }
        }
    }

    /**
     * Passes the Java reader object to native code as the data source, in place of the file path.
     */
    private void setMediaDataReader(TTMediaDataReader mediaData) {
        if (mHandle != 0L && mediaData != null) {
            _setObject(mHandle, KeyIsMediaDataReader, mediaData);
        }
    }

    private static native void _setObject(long handle, int key, Object mediaData);

}
