/*
 * Robolectric tests of TTVideoUploaderTop, built like the image tests. A single listener records
 * "what:parameter" for each event, the info objects and the onLog lines, and each run is
 * configured, started and then idled on the main looper. The run's log is read from AppLog under
 * "mate_upload". The tests fix the host choice, which source is used, how the video ID, store key
 * and cover are built, per-slice progress, error codes, and that close() silences the uploader.
 */
package com.ss.ttuploader;

import static com.ss.ttuploader.TTVideoUploaderTop.MsgIsComplete;
import static com.ss.ttuploader.TTVideoUploaderTop.MsgIsFail;
import static com.ss.ttuploader.TTVideoUploaderTop.MsgIsUpdateProgress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoUploaderTest {
    private final List<String> events = new ArrayList<>();
    private final List<TTVideoInfoTop> infos = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    /**
     * A field, so the second uploader created mid-test reports into the same lists.
     */
    private final TTVideoUploaderListenerTop listener = new TTVideoUploaderListenerTop() {
        @Override
        public void onNotify(int what, long parameter, TTVideoInfoTop info) {
            events.add(what + ":" + parameter);
            infos.add(info);
        }

        @Override
        public void onLog(int code, int level, String log) {
            logs.add(code + ":" + log);
        }
    };
    private TTVideoUploaderTop uploader;

    @Before
    public void setUp() throws Exception {
        TTVideoUploaderTop.setAppInfo(Uploads.context(), Uploads.region("cn-north-1"));
        uploader = new TTVideoUploaderTop();
        uploader.setListener(listener);
    }

    /**
     * A null path is used where only the stop() log matters.
     */
    private TTVideoUploaderConfigTop config(String path) throws Exception {
        TTVideoUploaderConfigTop config = new TTVideoUploaderConfigTop();
        config.mUploadToken = Uploads.token("apply", "commit");
        config.mFilePathName = path;
        return config;
    }

    private TTVideoInfoTop upload(TTVideoUploaderConfigTop config) {
        uploader.setUploadConfig(config);
        uploader.start();
        Uploads.idle();
        // The info of the last event delivered, the final complete or fail; this throws if no
        // event arrived.
        return infos.get(infos.size() - 1);
    }

    private JSONObject stopLog() {
        uploader.stop();
        return Uploads.lastLog("mate_upload");
    }

    @Test
    public void setAppInfoPicksTheHostByRegion() throws Exception {
        TTVideoUploaderTop.setAppInfo(Uploads.context(), Uploads.region("us-east-1"));
        uploader.setUploadConfig(config(null));
        assertEquals("vod.us-east-1.bytedanceapi.com", stopLog().getString("domain"));

        // An empty map gives the host without a region part. The return value is not checked here.
        TTVideoUploaderTop.setAppInfo(Uploads.context(), new java.util.HashMap<>());
        uploader.setUploadConfig(config(null));
        assertEquals("vod.bytedanceapi.com", stopLog().getString("domain"));
    }

    @Test
    public void uploadsAVideoFromAPathADescriptorOrAReader() throws Exception {
        TTVideoUploaderConfigTop config = config(Uploads.file("video bytes").getPath());
        config.snapshotTime = 2.5f;
        config.mFileName = "videos/clip.mp4";
        uploader.setStringValue(TTVideoUploaderTop.KeyIsCallbackArgs, "cb");
        TTVideoInfoTop done = upload(config);

        // The whole file fits in one slice: one progress event of 100, then MsgIsComplete, also
        // with parameter 100.
        assertEquals(List.of(MsgIsUpdateProgress + ":100", MsgIsComplete + ":100"), events);
        String crc = Uploads.crc("video bytes");
        assertEquals("v" + crc + "b", done.mVideoId);
        assertEquals("videos/clip.mp4", done.mTosKey);
        // Store key, then "~poster-", then the snapshot time with three decimals: 2.5f gives
        // "2.500".
        assertEquals("videos/clip.mp4~poster-2.500.jpg", done.mCoverUri);
        // With no encryption set, the field is an empty string, not null.
        assertEquals("", done.mEncryption);
        assertEquals("cb", done.mCallbackArgs);
        assertEquals(crc, new JSONObject(done.mSourceInfo).getString("crc32"));

        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(Uploads.file("from fd"),
                ParcelFileDescriptor.MODE_READ_ONLY)) {
            // This path is never read; the descriptor is used.
            config = config("/the/descriptor/wins");
            config.mFD = pfd.getFd();
            // A new uploader, since the first one keeps its store key.
            uploader = new TTVideoUploaderTop();
            uploader.setListener(listener);
            // With no mFileName and no space, the key is just the CRC of the descriptor's content.
            assertEquals(Uploads.crc("from fd"), upload(config).mTosKey);
        }

        config = config("/the/reader/wins");
        // mFD is back at 0 in this new config, so the reader is what replaces the path.
        config.mMediaReader = Uploads.reader("from reader");
        config.mSpace = "vod";
        // With mSpace set, the key becomes the space, a slash, and the crc.
        assertEquals("vod/" + Uploads.crc("from reader"), upload(config).mTosKey);
    }

    @Test
    public void anUnreadableVideoFailsWithAnErrorCode() throws Exception {
        upload(config("/no/such/video.mp4"));
        // A missing file gives no progress, only MsgIsFail with -1003 as its parameter.
        assertEquals(List.of(MsgIsFail + ":-1003"), events);

        events.clear();
        TTVideoUploaderConfigTop config = config(null);
        // A reader with no files answers getSize(0) with -1, which ends in the same failure.
        config.mMediaReader = Uploads.reader();
        upload(config);
        assertEquals(List.of(MsgIsFail + ":-1003"), events);
    }

    @Test
    public void videoSettingsReachTheEngine() throws Exception {
        TTVideoUploaderConfigTop config = config(Uploads.file("0123456789").getPath());
        config.mSliceSize = 4;
        config.mEnableKeepAlive = true;
        config.mEnableExtrernDNS = true;
        config.mEnablePostMethod = true;
        config.mTcpOpenTimeOutMissiSec = 1500;
        config.mEnableFileTryHttps = true;
        config.mVideoHostName = "video.example.test";
        config.mSpace = "vod";
        upload(config);

        // Slices of 4, 4 and 2 bytes reach 4, 8 and 10 of 10 bytes, giving 40, 80 and 100.
        assertEquals(List.of(MsgIsUpdateProgress + ":40", MsgIsUpdateProgress + ":80",
                MsgIsUpdateProgress + ":100", MsgIsComplete + ":100"), events);
        JSONObject log = Uploads.lastLog("mate_upload");
        assertEquals("video.example.test", log.getString("domain"));
        assertEquals("vod", log.getString("space"));
        assertEquals(10, log.getInt("bytes"));
        JSONObject settings = log.getJSONObject("settings");
        // Each enabled boolean flag is stored as 1 under its own key; the timeout goes under 24
        // and the slice size under 8.
        for (String key : new String[] {"20", "21", "23", "25"}) {
            assertEquals(key, 1, settings.getInt(key));
        }
        assertEquals(1500, settings.getInt("24"));
        assertEquals(4, settings.getInt("8"));
    }

    @Test
    public void debugLogsReachTheListener() throws Exception {
        TTVideoUploaderTop.setEnableDebug(1);
        try {
            upload(config("/no/such/video.mp4"));
        } finally {
            // A static switch, reset in finally so later tests in the same JVM run without debug.
            TTVideoUploaderTop.setEnableDebug(0);
        }
        // Each line is "code:text": the start line has code 0, and the failed source and the end
        // line both carry -1003.
        assertEquals(List.of("0:start: 1 source(s)", "-1003:source 0 failed: -1003",
                "-1003:end: error -1003, 0 bytes"), logs);
    }

    @Test
    public void anUploadTokenMissingAKeyIsRefused() throws Exception {
        TTVideoUploaderConfigTop config = config(Uploads.file("x").getPath());
        config.mUploadToken = Uploads.token(null, "commit");
        upload(config);
        // Unlike the image uploader, which reports 0 and writes -1001 to its log, the video
        // uploader passes -1001 as the event parameter.
        assertEquals(List.of(MsgIsFail + ":-1001"), events);
    }

    @Test
    public void stopCloseSaveDataAndDeviceIdWorkAsForImages() throws Exception {
        // The cached host takes precedence over the region's host for the next config.
        uploader.saveData(new JSONObject().put(TTVideoUploaderTop.KEY_VOD_TOP_HOST, new JSONArray().put("cached.test")));
        uploader.setUploadConfig(config(Uploads.file("x").getPath()));
        assertEquals("cached.test", stopLog().getString("domain"));
        assertTrue(Long.parseLong(uploader.getDeviceId()) > 0);

        uploader.start();
        uploader.close();
        uploader.setUploadConfig(config(Uploads.file("y").getPath()));
        uploader.start();
        // Even after a new config and another start(), a closed uploader delivers no events.
        uploader.close();
        Uploads.idle();
        assertTrue(events.isEmpty());
    }
}
