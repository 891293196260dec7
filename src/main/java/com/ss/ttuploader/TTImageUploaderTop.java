/*
 * Wraps a native image uploader handle. The constructor creates it, and setUploadConfig pushes
 * file sources, host, credentials and tuning values into it as keyed string, int and long
 * settings; start, stop and close then drive it under a read-write lock. Native code reports back
 * through onNotify, which acts only while the state is IsStart: it builds per-image results as
 * TTImageInfoTop objects and posts them to a Handler, and handleMessage forwards them to the
 * listener on that Handler's thread. The static setAppInfo must succeed first, because it picks
 * the default host and stores the context that setUploadConfig and saveData read.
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

public class TTImageUploaderTop implements Handler.Callback {
    /**
     * Each Key constant is the id the native set and get calls use to tell which setting a value
     * carries.
     */
    public static final int KeyIsVideoUploadDomain = 3;

    public static final int KeyIsUploadCookie = 4;

    public static final int KeyIsSliceRetryCount = 5;

    public static final int KeyIsFileRetryCount = 6;

    public static final int KeyIsSliceTimeout = 7;

    public static final int KeyIsSocketNum = 9;

    public static final int KeyIsMaxFailTime = 13;

    public static final int KeyIsServerParameter = 16;

    public static final int KeyIsEnableHttps = 19;

    public static final int KeyIsGetObjectId = 51;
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
    public static final int KeyIsSetImageX = 80;

    public static final int KeyIsAccessKey = 81;
    public static final int KeyIsSecretAccessKey = 82;
    public static final int KeyIsSessionToken = 83;
    public static final int KeyIsExpiredTime = 84;
    public static final int KeyIsRegionName = 85;


    public static final int KeyIsGetLog = 100;

    public static final int KeyIsMediaDataReader = 201;

    public static final int KeyIsImageUploadStoreKey = 203;

    public static final int KeyIsSetReaderType = 400;
    public static final int KeyIsSetfileNum = 401;

    /**
     * Message codes arrive as the what argument of onNotify and pass unchanged into Message.what
     * and on to the listener.
     */
    public static final int MsgIsComplete = 0;
    public static final int MsgIsUpdateProgress = 1;
    public static final int MsgIsFail = 2;
    public static final int MsgIsSingleImageComplete = 3;
    public static final int MsgIsSingleImageFail = 4;

    /**
     * Lifecycle states held in mState.
     */
    public static final int IsInit = 0;
    public static final int IsStart = 1;
    public static final int IsFail = 2;
    public static final int IsComplete = 3;
    public static final int IsStop = 4;
    public static final int IsClose = 5;

    /**
     * Reader type values sent with KeyIsSetReaderType; setMediaDataReader is the only place here
     * that sets one, always TTUploadReaderTypeMedia.
     */
    public static final int TTUploadReaderTypeFilePath = 0;
    public static final int TTUploadReaderTypeCallBack = 1;
    public static final int TTUploadReaderTypeMedia = 2;
    public static final int TTUploadReaderTypeFileDesc = 3;

    /**
     * Stays -1 only if construction did not finish; onNotify compares it against IsStart.
     */
    private int mState = -1;
    private int mImageNum = 0;

    /**
     * Static, so one failed library load marks every instance; read through isError.
     */
    private static boolean IsErrored = false;

    private Handler mHandler = null;

    /**
     * Native uploader pointer; 0 means not created or already closed, and the public methods skip
     * native work when it is 0.
     */
    private long mHandle;

    /**
     * start holds the read lock while stop and close take the write lock, so close cannot free the
     * handle while a start call is still inside native code.
     */
    private final ReentrantReadWriteLock mReadWriteLock;

    private final ReentrantReadWriteLock.ReadLock mReadLock;

    private final ReentrantReadWriteLock.WriteLock mWriteLock;

    private long mStartTime;
    private long mEndTime;

    /**
     * Static default upload domain chosen by setAppInfo, so every instance sees the region from
     * the latest successful call.
     */
    public static String imageHost = "vod.bytedanceapi.com";
    /**
     * Used both as the preference key and as the JSON key that saveData reads from the server
     * object.
     */
    public static String KEY_VOD_TOP_HOST = "byte_vod_host";
    public static String videoSettingKey = "com.video.ttvideosetting";
    private SharedPreferences mSp;
    private Context mContext;
    /**
     * Static context stored by setAppInfo; setUploadConfig and saveData take the application
     * context from it.
     */
    private static Context mSettingContext;

    private static final String TAG = "TTImageUploaderTop";
    private TTImageUploaderListenerTop mListener = null;
    /**
     * Receives each parsed log from addLogToManager under the tag "image_upload".
     */
    private TTLogUpload mTTLogUpload = new TTLogUploadTob();

    private final native long _imageUploaderCreate(int uploadType,int method);

    private static native void _imageUploaderSetStringValue(long handle, int key, String value);

    private static native void _imageUploaderSetFilePath(long handle,int num, String[] filepath);
    private static native void _imageUploaderSetFileName(long handle,int num, String[] filepath);

    private static native String _imageUploaderGetStringValue(long handle, int key);

    private static native String _imageUploaderGetImageUri(long handle,int index);
    private static native String _imageUploaderGetImageMetaInfo(long handle,int index);
    private static native String _imageUploaderGetImageEncryptInfo(long handle,int index);

    private static native void _imageUploaderSetIntValue(long handle, int key, int value);

    private static native void _imageUploaderClose(long handle);

    private static native void _imageUploaderStart(long handle);

    private static native String _imageUploaderStop(long handle);

    private static native void _setInt64Value(long handle, int key, long  value);

    private static native void _setObject(long handle, int key, Object object);

    private static native void _setFileDesc(long handle, int num, int[] fds);

    static {
        // A load failure is swallowed and only recorded in IsErrored; the constructor's native
        // call then fails and is turned into an Exception.
        try {
            System.loadLibrary("ttvideouploader");
        } catch (Throwable e) {
            Log.v("ttmn", "loadLibrary err");
            IsErrored = true;
            e.printStackTrace();
        }
    }

    /**
     * All stored host settings live in one private preference file named by videoSettingKey.
     */
    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(videoSettingKey, Context.MODE_PRIVATE);
    }

    /**
     * Any Throwable from the native create, including a missing native method, leaves the handle
     * at 0, which raises an Exception, so no instance is handed out without a handle.
     */
    public TTImageUploaderTop() throws Exception {
        try {
            this.mHandle = this._imageUploaderCreate(0, 1);
        } catch (Throwable e) {
            this.mHandle = 0L;
        }
        if (this.mHandle == 0L) {
            Log.v("ttmn", "create native uploader fail");
            throw new Exception("create native uploader fail");
        } else {
            // Callbacks are delivered on the creating thread's Looper when it has one, and
            // otherwise on the main thread.
            if (Looper.myLooper() != null) {
                this.mHandler = new Handler(this);
            } else {
                this.mHandler = new Handler(Looper.getMainLooper(), this);
            }

            this.mReadWriteLock = new ReentrantReadWriteLock();
            this.mReadLock = this.mReadWriteLock.readLock();
            this.mWriteLock = this.mReadWriteLock.writeLock();
            // KeyIsOpenTop is switched on for every instance before the state becomes IsInit.
            this._imageUploaderSetIntValue(this.mHandle, KeyIsOpenTop, 1);
            this.mState = IsInit;
        }
    }
    /**
     * Returns -1 for a null or empty map, and also when the map has no "region" key; in that case
     * imageHost is reset to the default, but the context is not stored and app logging is not
     * started. For example, {"region":"US-EAST-1"} matches case-insensitively, selects the
     * us-east-1 host, stores the context and returns 1. An unrecognised region falls back to the
     * default host but still returns 1.
     */
    public static int setAppInfo(Context context, Map<String, Object> info) {
        Map<String , Object > appInfo = new HashMap<>();
        if ((info != null && info.size() > 0)) {
            Log.d(TAG, "setAppInfo:" + info.toString());
        } else {
            return -1;
        }
        if (info != null && !info.isEmpty()) {
            // initApplog receives this copy rather than the caller's map.
            appInfo.putAll(info);
        }

        imageHost = "vod.bytedanceapi.com";//default domain
        if (info.containsKey("region")) {
            // A region value that is not a String throws ClassCastException here.
            String region = (String)info.get("region");
            if (region.equalsIgnoreCase("cn-north-1"))
                imageHost = "vod.bytedanceapi.com";
            else if (region.equalsIgnoreCase("us-east-1"))
                imageHost = "vod.us-east-1.bytedanceapi.com";
            else if (region.equalsIgnoreCase("ap-singapore-1"))
                imageHost = "vod.ap-singapore-1.bytedanceapi.com";
            else
                imageHost = "vod.bytedanceapi.com";

            mSettingContext = context;
            TTUploadUtil.initApplog(context,appInfo);
            return 1;
        }

        return -1;

    }

    public static boolean isError() {
        return IsErrored;
    }


    /**
     * Messages go to whatever the new Handler handles them with, so the listener is reached only
     * if that Handler dispatches to handleMessage.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }


    public void setListener(TTImageUploaderListenerTop listener) {
        this.mListener = listener;
    }

    /**
     * Events are dropped unless the state is IsStart, so nothing reaches the listener after stop
     * or close. Whole-upload complete and fail only report the log and move the state, and their
     * posted Message carries a null obj. Per-image events build a TTImageInfoTop: a single-image
     * completion passes extra as the progress value, while progress and single-image failure pass
     * info.
     */
    public void onNotify(int what, long extra, int info) {
        if (this.mState != IsStart) {
            return;
        }
        TTImageInfoTop uploadinfo = null;
        TTImageInfoTop[] infos = null;
        // The index used by the native per-image getters is extra narrowed to int.
        int index = (int) extra;
        switch (what) {
            case TTImageUploaderTop.MsgIsComplete:
                // The whole-upload log is reported before the state leaves IsStart.
                String uploaderinfo = this._imageUploaderGetStringValue(this.mHandle, KeyIsGetLog);
                this.addLogToManager(uploaderinfo);
                this.mState = IsComplete;
                break;
            case TTImageUploaderTop.MsgIsFail:
                String uploadinfos = this._imageUploaderGetStringValue(this.mHandle, KeyIsGetLog);
                this.addLogToManager(uploadinfos);
                this.mState = IsFail;
                break;

            case TTImageUploaderTop.MsgIsSingleImageComplete:
                // Overwritten on each single-image completion, so it holds the time of the latest
                // one.
                mEndTime = System.currentTimeMillis();
                String uri = this._imageUploaderGetImageUri(this.mHandle,index);
                String meta = this._imageUploaderGetImageMetaInfo(this.mHandle,index);
                String encryptInfo = this._imageUploaderGetImageEncryptInfo(this.mHandle,index);

                uploadinfo = new TTImageInfoTop(uri,extra,index,meta,encryptInfo);
                break;
            case TTImageUploaderTop.MsgIsSingleImageFail:
                uploadinfo = new TTImageInfoTop(null,info,index,null,null);
                break;
            case TTImageUploaderTop.MsgIsUpdateProgress:
                uploadinfo = new TTImageInfoTop(null,info,index,null,null);
                break;
            default:
                break;
        }

        // Every event that passes the state check is posted, including unknown codes, which carry
        // a null obj.
        Message msg = this.mHandler.obtainMessage();
        msg.what = what;
        msg.obj = uploadinfo;
        msg.sendToTarget();

    }

    /**
     * Native log callback; it changes no state and never calls the listener.
     */
    public void onLogInfo(int what, int info, String log) {
        if (this.mListener == null) {
            return;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        long info = 0;
        if (this.mListener == null) {
            return true;
        } else {
            TTImageInfoTop uploadinfo = (TTImageInfoTop) msg.obj;
            if (uploadinfo != null) {
                info = uploadinfo.mProgress;
            }
            this.mListener.onNotify(what, info, uploadinfo);
            return true;
        }
    }


    /**
     * Call after setAppInfo has returned 1 and before start. File paths and names go first. The
     * domain comes from mImageHostName, else the first stored host, else imageHost. Optional
     * strings that are null or empty and numbers that are not positive are skipped, so native
     * defaults stay. KeyIsSetOpenBoe, KeyIsEnableHttps and KeyIsProcessActionTypeTop are written
     * on every call.
     */
    public void setUploadConfig(TTImageUploaderConfig config) {
        // Paths are sent only when both the array and mFileCount are non-empty; the count passed
        // is mFileCount, not the array length, whereas file names below use their own array
        // length.
        if (config.mFilePathNames != null && config.mFilePathNames.length > 0 && config.mFileCount > 0) {
            this._imageUploaderSetFilePath(this.mHandle,config.mFileCount,config.mFilePathNames);
        }

        if (config.mFileNames != null && config.mFileNames.length > 0) {
            this._imageUploaderSetFileName(this.mHandle,config.mFileNames.length,config.mFileNames);
        }

        String url = imageHost;

        String hostStr;
        JSONArray jsonArray = null;
        // mSettingContext is null until setAppInfo has returned 1, so this line needs that call to
        // have happened first.
        this.mContext = mSettingContext.getApplicationContext();
        SharedPreferences sp = this.getSharedPreferences(mContext);
        this.mSp = sp;

        // The stored value is the JSON array text written by saveData; a parse failure is only
        // printed, and url stays imageHost.
        hostStr = sp.getString(KEY_VOD_TOP_HOST, null);
        try {
            if (!TextUtils.isEmpty(hostStr) && hostStr.length() != 0) {
                jsonArray = new JSONArray(hostStr);
                Log.v("ttmn", String.format("hostStr:%s", hostStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the first element is used; for example, a stored ["h1","h2"] makes url "h1".
        if (jsonArray != null && jsonArray.length() > 0) {
            url = (String) jsonArray.opt(0);
        }


        // An explicit host name in the config overrides both the stored host and imageHost.
        if (config.mImageHostName != null && !config.mImageHostName.isEmpty()) {
            Log.v("ttmn", String.format("mImageHostName:%s", config.mImageHostName));
            this.setStringValue(KeyIsVideoUploadDomain, config.mImageHostName);
        } else {
            Log.v("ttmn", String.format("topHost:%s", url));
            this.setStringValue(KeyIsVideoUploadDomain, url);

        }

        if (config.mServerParameter != null && !config.mServerParameter.isEmpty()) {
            this.setStringValue(KeyIsServerParameter, config.mServerParameter);
        }


        if (config.mFileType != null && !config.mFileType.isEmpty()) {
            this.setStringValue(KeyIsObjectType, config.mFileType);
        }

        if (config.mUploadToken != null && !config.mUploadToken.isEmpty()) {
            // The token must be Base64 of a JSON object with both
            // ApplyUploadToken and CommitUploadToken. Both keys are read before either is set, so
            // if one is missing, getString throws and neither is applied.
            try {
                // Invalid Base64 throws IllegalArgumentException, which the catch below handles
                // along with the JSON errors; the decoded bytes are turned into text with the
                // platform default charset.
                byte[] tokenBytes = Base64.decode(config.mUploadToken.getBytes(), Base64.NO_WRAP);
                String jsonString = new String(tokenBytes);
                JSONObject jsonObject = new JSONObject(jsonString);
                String applyAuth = jsonObject.getString("ApplyUploadToken");
                String commitAuth = jsonObject.getString("CommitUploadToken");
                if (applyAuth != null && !applyAuth.isEmpty()) {
                    this.setStringValue(KeyIsApplyAuth, applyAuth);
                }
                if (commitAuth != null && !commitAuth.isEmpty()) {
                    this.setStringValue(KeyIsCommitAuth, commitAuth);
                }
            } catch (JSONException | IllegalArgumentException e) {
                Log.e(TAG, "uploadToken is encode json error !!!");
                e.printStackTrace();
            }
        }


        if (config.mUploadCookie != null && !config.mUploadCookie.isEmpty()) {
            this.setStringValue(KeyIsUploadCookie, config.mUploadCookie);
        }

        // Device id is sent as a 64-bit value and only when positive.
        if (config.mDeviceID > 0) {
            this._setInt64Value(this.mHandle, KeyIsSetDeviceID, config.mDeviceID);
        }

        if (config.mTraceID != null && !config.mTraceID.isEmpty()) {
            this.setStringValue(KeyIsSetTraceId, config.mTraceID);
        }


        if (config.mEnableBoe) {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsSetOpenBoe, 1);
        } else {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsSetOpenBoe, 0);
        }

        if (config.mSliceRetryCount > 0) {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsSliceRetryCount, config.mSliceRetryCount);
        }

        if (config.mFileRetryCount > 0) {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsFileRetryCount, config.mFileRetryCount);
        }

        if (config.mSocketNum > 0) {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsSocketNum, config.mSocketNum);
        }

        if (config.mMaxFailTime > 0) {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsMaxFailTime, config.mMaxFailTime);
        }

        if (config.mEnableHttps) {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsEnableHttps, 1);
        } else {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsEnableHttps, 0);
        }

        if (config.mTranTimeout > 0) {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsSetTranTimeOutUnit, config.mTranTimeout);
        }

        if (config.mSliceTimeout > 0) {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsSliceTimeout, config.mSliceTimeout);
        }

        // Sent unconditionally, so a process action of 0 is written too.
        this._imageUploaderSetIntValue(this.mHandle, KeyIsProcessActionTypeTop, config.mProcessAction);


        if (config.mOptionInfo != null && !config.mOptionInfo.isEmpty()) {
            // Each of the option, policy and config maps is serialised by
            // TTUploadUtil.mapToString, and nothing is sent when that yields null or an empty
            // string.
            String optionInfoStr = TTUploadUtil.mapToString(config.mOptionInfo);
            if (optionInfoStr != null && !optionInfoStr.isEmpty()) {
                this.setStringValue(KeyIsOptionInfo, optionInfoStr);
            }
        }

        if (config.mTemplateId != null && !config.mTemplateId.isEmpty()) {
            this.setStringValue(KeyIsTemplateId, config.mTemplateId);
        }

        if (config.mPolicyParams != null && !config.mPolicyParams.isEmpty()) {
            String policyParamsStr = TTUploadUtil.mapToString(config.mPolicyParams);
            if (policyParamsStr != null && !policyParamsStr.isEmpty()) {
                this.setStringValue(KeyIsPolicyParams, policyParamsStr);
            }
        }

        if (config.mConfig != null && !config.mConfig.isEmpty()) {
            String configStr = TTUploadUtil.mapToString(config.mConfig);
            if (configStr != null && !configStr.isEmpty()) {
                this.setStringValue(keyIsConfigString, configStr);
            }
        }

        if (config.mRegion != null && !config.mRegion.isEmpty()) {
            this.setStringValue(KeyIsRegionName, config.mRegion);
        }

        if (config.mAccessKeyId != null && !config.mAccessKeyId.isEmpty()) {
            this.setStringValue(KeyIsAccessKey, config.mAccessKeyId);
        }

        if (config.mSecretAccessKey != null && !config.mSecretAccessKey.isEmpty()) {
            this.setStringValue(KeyIsSecretAccessKey, config.mSecretAccessKey);
        }

        if (config.mSessionToken != null && !config.mSessionToken.isEmpty()) {
            this.setStringValue(KeyIsSessionToken, config.mSessionToken);
        }

        if (config.mSpace != null && !config.mSpace.isEmpty()) {
            this.setStringValue(KeyIsSpace, config.mSpace);
        }

        if (config.mExpiredTime != null && !config.mExpiredTime.isEmpty()) {
            this.setStringValue(KeyIsExpiredTime, config.mExpiredTime);
        }

        // Media reader and file descriptors both take mFileCount as their count and do nothing
        // when it is not positive.
        if (config.mMediaReader != null) {
            this.setMediaDataReader(config.mMediaReader,config.mFileCount);
        }

        if (config.mFDs != null) {
            this.setFDs(config.mFDs,config.mFileCount);
        }

        // Keys are joined into a query-style string; for example, ["k1","","k2"] gives
        // "&StoreKeys=k1&StoreKeys=k2". Empty keys are skipped, a null element throws
        // NullPointerException, and if every key is empty an empty string is still sent.
        if (config.mStoreKeys != null && config.mStoreKeys.length > 0) {
            String str = "";
            for (int i = 0; i < config.mStoreKeys.length; i++) {
                if (config.mStoreKeys[i].length() > 0) {
                    str += "&StoreKeys=" + config.mStoreKeys[i];
                }
            }
            Log.v("ttmn", String.format("config storeKeys %s",str));
            this.setStringValue(KeyIsImageUploadStoreKey,str);
        }

    }

    /**
     * The state becomes IsStart before the native start call, so callbacks fired during that call
     * already pass the state check in onNotify. Once the handle is closed, start does nothing.
     */
    public void start() {
        this.mReadLock.lock();

        try {
            if (this.mHandle != 0L) {
                this.mState = IsStart;
                this.mStartTime = System.currentTimeMillis();
                this._imageUploaderStart(this.mHandle);
            }
        } finally {
            this.mReadLock.unlock();
        }

    }

    /**
     * The log string returned by native stop is reported before the state becomes IsStop; after
     * that, onNotify drops every event.
     */
    public void stop() {
        this.mWriteLock.lock();

        try {
            if (this.mHandle != 0L) {
                String info = this._imageUploaderStop(this.mHandle);
                this.addLogToManager(info);
                this.mState = IsStop;
            }
        } finally {
            this.mWriteLock.unlock();
        }

    }

    /**
     * Zeroing the handle makes later calls skip native work, and a second close becomes a no-op.
     * Removing pending Messages keeps already queued events from reaching the listener.
     */
    public void close() {
        this.mWriteLock.lock();


        try {
            if (this.mHandle != 0L) {
                this._imageUploaderClose(this.mHandle);
                this.mHandle = 0L;
                this.mState = IsClose;
                this.mHandler.removeCallbacksAndMessages(null);
            }
        } finally {
            this.mWriteLock.unlock();
        }

    }

    /**
     * A null or unparsable log gives a null JSONObject. The log uploader is called only for valid
     * JSON, but the event manager receives the value even when it is null.
     */
    public void addLogToManager(String uploadLog) {
        JSONObject logInfo = null;
        try {
            logInfo = new JSONObject(uploadLog);
        } catch (Exception e) {
            logInfo = null;
        }

        if (logInfo != null) {
            this.mTTLogUpload.onUploadLog("image_upload", logInfo);
        }

        UploadEventManager.instance.addImageEvent(logInfo);
    }

    /**
     * Null values and a closed handle are ignored; empty strings are passed through, so callers
     * filter them.
     */
    public void setStringValue(int what, String value) {
        if (this.mHandle != 0 && value != null) {
            this._imageUploaderSetStringValue(this.mHandle, what, value);
        }
    }

    public String getDeviceId() {
        return TTLogUploadTob.getDeviceID();
    }

    /**
     * Stores the non-empty host array from hostObject, and the next setUploadConfig reads its
     * first element. Like setUploadConfig, it needs mSettingContext from a successful setAppInfo.
     * apply writes to disk asynchronously.
     */
    public void saveData(JSONObject hostObject) {
        if (hostObject == null) {
            return;
        }
        JSONArray jsonArray;
        jsonArray = hostObject.optJSONArray(KEY_VOD_TOP_HOST);
        this.mContext = mSettingContext.getApplicationContext();
        SharedPreferences sp = this.getSharedPreferences(mContext);
        this.mSp = sp;

        String hostStr;
        hostStr = sp.getString(KEY_VOD_TOP_HOST, null);
        if ((jsonArray != null && jsonArray.length() > 0)) {
            if ((hostStr == null) || (!jsonArray.toString().equals(hostStr))) {//值更新时，才更新使用
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(KEY_VOD_TOP_HOST, jsonArray.toString());
                editor.apply();
            }
        }



    }

    /**
     * Order sent: file count, then the reader object, then the reader type.
     */
    private void setMediaDataReader(TTMediaDataReader reader,int num) {
        if (this.mHandle != 0 && reader != null &&num>0) {
            this._imageUploaderSetIntValue(this.mHandle, KeyIsSetfileNum, num);
            this._setObject(this.mHandle,KeyIsMediaDataReader,reader);
            this._imageUploaderSetIntValue(this.mHandle, KeyIsSetReaderType, TTImageUploaderTop.TTUploadReaderTypeMedia);
        }
    }

    /**
     * The count is recorded in mImageNum and passed as given, so it may differ from fds.length;
     * nothing is sent when the count is not positive or the array is empty.
     */
    private void setFDs(int[] fds,int num) {
        if (this.mHandle != 0 && fds != null &&num>0&&fds.length>0) {
            this.mImageNum = num;
            this._setFileDesc(this.mHandle,num,fds);
        }
    }
}
