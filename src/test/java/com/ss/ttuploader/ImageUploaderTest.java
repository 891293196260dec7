/*
 * Robolectric tests of TTImageUploaderTop, driven as an app drives it. Each test sets app info and
 * a listener that records "what:parameter[:index]" strings and the info objects. It then
 * configures, starts and idles the main looper so the queued events arrive. The upload log is read
 * back from AppLog under "image_upload", and stop() makes the uploader report it even when nothing
 * ran. The assertions fix event order, store-key naming, error codes and which config fields reach
 * the engine settings.
 */
package com.ss.ttuploader;

import static com.ss.ttuploader.TTImageUploaderTop.MsgIsComplete;
import static com.ss.ttuploader.TTImageUploaderTop.MsgIsFail;
import static com.ss.ttuploader.TTImageUploaderTop.MsgIsSingleImageComplete;
import static com.ss.ttuploader.TTImageUploaderTop.MsgIsSingleImageFail;
import static com.ss.ttuploader.TTImageUploaderTop.MsgIsUpdateProgress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {
    /**
     * events and infos grow together, so infos.get(i) belongs to the event at index i.
     */
    private final List<String> events = new ArrayList<>();
    private final List<TTImageInfoTop> infos = new ArrayList<>();
    private TTImageUploaderTop uploader;

    @Before
    public void setUp() throws Exception {
        // setAppInfo returns 1 on success, and every test starts in the cn-north-1 region.
        assertEquals(1, TTImageUploaderTop.setAppInfo(Uploads.context(), Uploads.region("cn-north-1")));
        uploader = new TTImageUploaderTop();
        uploader.setListener((what, parameter, info) -> {
            // The index is appended only when info is non-null, so the final MsgIsComplete is
            // recorded as just "what:0".
            events.add(what + ":" + parameter + (info == null ? "" : ":" + info.mImageIndex));
            infos.add(info);
        });
    }

    /**
     * A token with both keys and the space "space", but no sources. Tests use it as is when they
     * only need the settings log from stop().
     */
    private TTImageUploaderConfig config() throws Exception {
        TTImageUploaderConfig config = new TTImageUploaderConfig();
        config.mUploadToken = Uploads.token("apply", "commit");
        config.mSpace = "space";
        return config;
    }

    private TTImageUploaderConfig paths(String... paths) throws Exception {
        TTImageUploaderConfig config = config();
        config.mFilePathNames = paths;
        config.mFileCount = paths.length;
        return config;
    }

    /**
     * The config must be set before start(). Idling afterwards delivers every queued event, so
     * assertions after this call see the whole run.
     */
    private void upload(TTImageUploaderConfig config) {
        uploader.setUploadConfig(config);
        uploader.start();
        Uploads.idle();
    }

    /**
     * Returns the newest "image_upload" log; when no upload ran, that is the one stop() reported.
     */
    private JSONObject stopLog() {
        uploader.stop();
        return Uploads.lastLog("image_upload");
    }

    @Test
    public void setAppInfoPicksTheHostByRegionAndNeedsARegion() throws Exception {
        // A null map, an empty map and a map with only app_id all return -1, so a region is
        // required.
        assertEquals(-1, TTImageUploaderTop.setAppInfo(Uploads.context(), null));
        assertEquals(-1, TTImageUploaderTop.setAppInfo(Uploads.context(), new HashMap<>()));
        assertEquals(-1, TTImageUploaderTop.setAppInfo(Uploads.context(), Collections.singletonMap("app_id", "1")));

        assertEquals(1, TTImageUploaderTop.setAppInfo(Uploads.context(), Uploads.region("ap-singapore-1")));
        uploader.setUploadConfig(config());
        // A known region such as ap-singapore-1 is put into the host name.
        assertEquals("vod.ap-singapore-1.bytedanceapi.com", stopLog().getString("domain"));

        assertEquals(1, TTImageUploaderTop.setAppInfo(Uploads.context(), Uploads.region("mars-1")));
        uploader.setUploadConfig(config());
        // An unknown region such as mars-1 falls back to the host without a region part.
        assertEquals("vod.bytedanceapi.com", stopLog().getString("domain"));
        // The failed setAppInfo calls do not clear the device ID.
        assertNotNull(uploader.getDeviceId());
    }

    @Test
    public void uploadsImagesFromPaths() throws Exception {
        File a = Uploads.file("first image");
        File b = Uploads.file("second");
        TTImageUploaderConfig config = paths(a.getPath(), b.getPath());
        config.mFileNames = new String[] {"a.jpg", "b.png"};
        config.mStoreKeys = new String[] {"", "kept/key"};
        // A string set on the uploader rather than the config; it comes back in each image's
        // mEncryptionInfo.
        uploader.setStringValue(TTImageUploaderTop.KeyIsEncryptionInfo, "enc");
        upload(config);

        // A finished image reports its index as the parameter; a failed one, its error code.
        assertEquals(List.of(MsgIsUpdateProgress + ":100:0", MsgIsSingleImageComplete + ":0:0",
                MsgIsUpdateProgress + ":100:1", MsgIsSingleImageComplete + ":1:1", MsgIsComplete + ":0"), events);
        // Empty store keys are dropped, so the first image takes the only key given.
        assertEquals("kept/key", infos.get(1).mImageUri);
        // Without a store key, the URI is the space, a slash, and the 8-digit lowercase hex CRC32
        // of the content.
        assertEquals("space/" + Uploads.crc("second"), infos.get(3).mImageUri);
        JSONObject meta = new JSONObject(infos.get(3).mMetaInfo);
        assertEquals("b.png", meta.getString("name"));
        // 6 is the byte length of "second".
        assertEquals(6, meta.getLong("size"));
        assertEquals(Uploads.crc("second"), meta.getString("crc32"));
        assertEquals("enc", infos.get(3).mEncryptionInfo);
    }

    @Test
    public void anUnreadablePathFailsThatImageAndTheUpload() throws Exception {
        upload(paths(Uploads.file("ok").getPath(), "/no/such/image.jpg"));

        // The readable image still completes. The missing one reports MsgIsSingleImageFail with
        // -1003 as its parameter, and the whole upload ends in MsgIsFail with parameter 0 instead
        // of MsgIsComplete.
        assertEquals(List.of(MsgIsUpdateProgress + ":100:0", MsgIsSingleImageComplete + ":0:0",
                MsgIsSingleImageFail + ":-1003:1", MsgIsFail + ":0"), events);
        // The upload log records the same error code as the failed image.
        assertEquals(-1003, Uploads.lastLog("image_upload").getInt("error"));
    }

    @Test
    public void uploadsImagesFromDescriptorsAndFromAReader() throws Exception {
        // The descriptor stays open until upload() has idled the looper and the run's events have
        // been delivered.
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(Uploads.file("by descriptor"),
                ParcelFileDescriptor.MODE_READ_ONLY)) {
            TTImageUploaderConfig config = config();
            config.mFDs = new int[] {pfd.getFd()};
            // No paths here, so the count is set by hand to the number of descriptors.
            config.mFileCount = 1;
            upload(config);
        }
        assertEquals("space/" + Uploads.crc("by descriptor"), infos.get(1).mImageUri);

        // Only infos is cleared, so the reader run's info indices start again at 0; events keeps
        // the earlier run.
        infos.clear();
        TTImageUploaderConfig config = config();
        config.mMediaReader = Uploads.reader("one", "two");
        // Tells the engine how many reader indices to ask for, here 0 and 1.
        config.mFileCount = 2;
        upload(config);
        assertEquals("space/" + Uploads.crc("one"), infos.get(1).mImageUri);
        assertEquals("space/" + Uploads.crc("two"), infos.get(3).mImageUri);
        // The fifth event, MsgIsComplete, carries a null info.
        assertNull(infos.get(4));
    }

    @Test
    public void settingsReachTheEngine() throws Exception {
        // A fresh config with no upload token, so the log's auth comes from the access key fields
        // and reads "access key".
        TTImageUploaderConfig config = new TTImageUploaderConfig();
        config.mImageHostName = "upload.example.test";
        config.mAccessKeyId = "AK";
        config.mSecretAccessKey = "SK";
        config.mSessionToken = "ST";
        config.mExpiredTime = "2027-01-01";
        config.mRegion = "us-east-1";
        config.mSpace = "photos";
        config.mDeviceID = 42;
        config.mTraceID = "trace";
        config.mUploadCookie = "cookie";
        config.mSocketNum = 3;
        config.mEnableHttps = true;
        Map<String, Object> option = Collections.singletonMap("option", 1);
        config.mOptionInfo = option;
        config.mPolicyParams = Collections.singletonMap("policy", "p");
        config.mConfig = Collections.singletonMap("config", true);
        uploader.setUploadConfig(config);
        // No start(): stop() alone reports the log with the settings.
        JSONObject log = stopLog();

        assertEquals("upload.example.test", log.getString("domain"));
        assertEquals("us-east-1", log.getString("region"));
        assertEquals("photos", log.getString("space"));
        assertEquals("access key", log.getString("auth"));
        JSONObject settings = log.getJSONObject("settings");
        // Each config field appears under its own numeric key in "settings": mDeviceID 42 under
        // 66, mEnableHttps true as 1 under 19, and the maps as JSON strings.
        assertEquals("2027-01-01", settings.getString("84"));
        assertEquals(42, settings.getLong("66"));
        assertEquals("trace", settings.getString("69"));
        assertEquals("cookie", settings.getString("4"));
        assertEquals(3, settings.getInt("9"));
        assertEquals(1, settings.getInt("19"));
        assertEquals(new JSONObject(option).toString(), settings.getString("75"));
        assertEquals("{\"policy\":\"p\"}", settings.getString("55"));
        assertEquals("{\"config\":true}", settings.getString("56"));
        // The secret key value does not appear anywhere in the log text.
        assertFalse(log.toString().contains("SK"));
    }

    @Test
    public void anUploadTokenMissingAKeySetsNeitherAndTheUploadIsRefused() throws Exception {
        TTImageUploaderConfig config = paths(Uploads.file("x").getPath());
        // putOpt skips the null, so the token has only ApplyUploadToken.
        config.mUploadToken = Uploads.token("apply", null);
        upload(config);

        // The upload is refused with a single MsgIsFail with parameter 0. The log shows auth
        // "none", meaning neither key was taken, and error -1001.
        assertEquals(List.of(MsgIsFail + ":0"), events);
        JSONObject log = Uploads.lastLog("image_upload");
        assertEquals("none", log.getString("auth"));
        assertEquals(-1001, log.getInt("error"));
    }

    @Test
    public void stopReportsTheLogAndCloseDropsEverything() throws Exception {
        uploader.setUploadConfig(paths(Uploads.file("x").getPath()));
        JSONObject log = stopLog();
        // A stop with no start reports 0 sources and auth "token".
        assertEquals(0, log.getInt("sources"));
        assertEquals("token", log.getString("auth"));

        uploader.start();
        // Closing before idling means events already queued by start() are never delivered.
        uploader.close();
        // Counts AppLog events at this point, so the calls below can be shown to add none.
        int logs = applog.AppLog.EVENTS.size();
        uploader.setUploadConfig(paths(Uploads.file("y").getPath()));
        uploader.start();
        uploader.stop();
        uploader.close();
        Uploads.idle();
        // Even when given a new config and started again, a closed uploader delivers no events and
        // writes no logs.
        assertTrue(events.isEmpty());
        assertEquals(logs, applog.AppLog.EVENTS.size());
    }

    @Test
    public void everyUploadLogGoesToTheAppLogAndTheEventManager() throws Exception {
        // The manager is a shared singleton, so logs from earlier tests in the same process are
        // cleared first.
        UploadEventManager.instance.mImageEvents.clear();
        upload(paths(Uploads.file("done").getPath()));
        upload(paths("/no/such/file"));
        uploader.stop();

        List<JSONObject> kept = UploadEventManager.instance.mImageEvents;
        // Three logs: the successful upload (error 0), the failed one (-1003), and the one stop()
        // reports, which matches the newest AppLog entry.
        assertEquals(3, kept.size());
        assertEquals(0, kept.get(0).getInt("error"));
        assertEquals(-1003, kept.get(1).getInt("error"));
        assertEquals(kept.get(2).toString(), Uploads.lastLog("image_upload").toString());
    }

    @Test
    public void saveDataCachesTheHostForTheNextConfig() throws Exception {
        uploader.saveData(new JSONObject().put(TTImageUploaderTop.KEY_VOD_TOP_HOST,
                new org.json.JSONArray().put("cached.example.test").put("second.example.test")));
        // The first cached host is used by the next setUploadConfig instead of the region's host.
        uploader.setUploadConfig(config());
        assertEquals("cached.example.test", stopLog().getString("domain"));
    }

    @Test
    public void getDeviceIdIsTheInstallsAppLogId() throws Exception {
        String id = uploader.getDeviceId();
        assertTrue(Long.parseLong(id) > 0);
        TTImageUploaderTop.setAppInfo(Uploads.context(), Uploads.region("us-east-1"));
        // setAppInfo with another region leaves the ID unchanged, so it belongs to the install,
        // not to the app info.
        assertEquals(id, uploader.getDeviceId());
    }
}
