/*
 * Runs a real image and video upload under Robolectric, driven by system properties. It hands the
 * same app info to both uploader types and builds an upload token. It starts each upload only when
 * its property is set. It then idles the main looper until every started upload has posted a final
 * event. Last, it prints the device ID and closes both uploaders. mRunning links the parts: each
 * start raises it and the two listener methods lower it, so the wait loop ends only if every
 * started upload reports MsgIsComplete or MsgIsFail.
 */
package com.ss.ttuploader.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.ss.ttuploader.TTImageInfoTop;
import com.ss.ttuploader.TTImageUploaderConfig;
import com.ss.ttuploader.TTImageUploaderTop;
import com.ss.ttuploader.TTVideoInfoTop;
import com.ss.ttuploader.TTVideoUploaderConfigTop;
import com.ss.ttuploader.TTVideoUploaderListenerTop;
import com.ss.ttuploader.TTVideoUploaderTop;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part, run under Robolectric: uploads the images and the video named by -Dimages=a,b
 * and -Dvideo=path in -Dregion, printing every event the listeners get.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {
    /**
     * Count of started uploads that have not yet posted a final event. Listener callbacks are
     * delivered by idling the main looper here, so the wait loop and the listeners take turns on
     * it.
     */
    private int mRunning;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> appInfo = new HashMap<>();
        appInfo.put("app_id", "example");
        // The region defaults to cn-north-1. The tests show both uploaders pick their host from
        // this key, and the image uploader's setAppInfo returns -1 when it is missing.
        appInfo.put("region", System.getProperty("region", "cn-north-1"));
        TTImageUploaderTop.setAppInfo(context, appInfo);
        TTVideoUploaderTop.setAppInfo(context, appInfo);
        // An app gets this token from its own server.
        String token = Base64.encodeToString(new JSONObject().put("ApplyUploadToken", "example-apply")
                .put("CommitUploadToken", "example-commit").toString().getBytes(), Base64.NO_WRAP);

        TTImageUploaderTop images = new TTImageUploaderTop();
        String imageList = System.getProperty("images", "");
        // An absent or empty -Dimages skips the image upload, so it is never counted in mRunning.
        if (!imageList.isEmpty()) {
            TTImageUploaderConfig config = new TTImageUploaderConfig();
            config.mUploadToken = token;
            // One path per comma-separated entry, with mFileCount kept equal to the number of
            // paths; for example, -Dimages=a.jpg,b.jpg gives two paths and a count of 2.
            config.mFilePathNames = imageList.split(",");
            config.mFileCount = config.mFilePathNames.length;
            images.setUploadConfig(config);
            images.setListener(this::onImage);
            // Counted before start(), so the wait loop below also waits for this upload.
            mRunning++;
            images.start();
        }

        TTVideoUploaderTop video = new TTVideoUploaderTop();
        String videoPath = System.getProperty("video", "");
        if (!videoPath.isEmpty()) {
            // A static switch rather than a per-uploader setting. With it on, the engine also
            // calls onLog.
            TTVideoUploaderTop.setEnableDebug(1);
            TTVideoUploaderConfigTop config = new TTVideoUploaderConfigTop();
            config.mUploadToken = token;
            config.mFilePathName = videoPath;
            // The cover name is built from this time; the tests show 2.5f giving a cover URI
            // ending in ~poster-2.500.jpg.
            config.snapshotTime = 1.0f;
            video.setUploadConfig(config);
            video.setListener(new TTVideoUploaderListenerTop() {
                @Override
                public void onNotify(int what, long parameter, TTVideoInfoTop info) {
                    onVideo(what, parameter, info);
                }

                @Override
                public void onLog(int code, int level, String log) {
                    System.out.println("video log: code=" + code + " level=" + level + " " + log);
                }
            });
            mRunning++;
            video.start();
        }

        // Each idle() delivers whatever events are queued. If an upload never posts a final event,
        // this loop never ends.
        while (mRunning > 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("device id: " + images.getDeviceId());
        images.close();
        video.close();
    }

    /**
     * info can be null, as on the image uploader's final MsgIsComplete.
     */
    private void onImage(int what, long parameter, TTImageInfoTop info) {
        System.out.println("image event " + what + " parameter=" + parameter + (info == null ? "" :
                " index=" + info.mImageIndex + " uri=" + info.mImageUri + " meta=" + info.mMetaInfo
                        + " encryption=" + info.mEncryptionInfo));
        // Only whole-upload outcomes count as finished; the per-image MsgIsSingleImageComplete and
        // MsgIsSingleImageFail events do not.
        if (what == TTImageUploaderTop.MsgIsComplete || what == TTImageUploaderTop.MsgIsFail) {
            mRunning--;
        }
    }

    private void onVideo(int what, long parameter, TTVideoInfoTop info) {
        System.out.println("video event " + what + " parameter=" + parameter + (info == null ? "" :
                " vid=" + info.mVideoId + " cover=" + info.mCoverUri + " key=" + info.mTosKey
                        + " encryption=" + info.mEncryption + " callbackArgs=" + info.mCallbackArgs
                        + " source=" + info.mSourceInfo));
        // Progress events keep the upload counted; only the final complete or fail event releases
        // it.
        if (what == TTVideoUploaderTop.MsgIsComplete || what == TTVideoUploaderTop.MsgIsFail) {
            mRunning--;
        }
    }
}
