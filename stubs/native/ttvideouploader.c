/*
 * Stand-in for the vendor's native upload engine, libttvideouploader, which can't be had here, for
 * TTImageUploaderTop and TTVideoUploaderTop. It makes no network connection: start reads each
 * source in slices on the calling thread, reports through the uploader object's own onNotify and
 * onLogInfo, and computes every result (object keys, ids, meta info, the log) from the bytes and
 * the settings it was given.
 *
 * Error codes, in MsgIsFail, MsgIsSingleImageFail and the log's "error":
 *   -1001  refused: neither an upload token (KeyIsApplyAuth 71) nor an access key (81) was set
 *   -1002  no source was given
 *   -1003  a source can't be opened or sized
 *   -1004  a source can't be read
 */
#include <jni.h>
#include <fcntl.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

enum { ERR_AUTH = -1001, ERR_NO_SOURCE = -1002, ERR_OPEN = -1003, ERR_READ = -1004 };
enum { MSG_COMPLETE = 0, MSG_PROGRESS = 1, MSG_FAIL = 2, MSG_IMAGE_DONE = 3, MSG_IMAGE_FAIL = 4 };
enum {
    KEY_PATH = 0, KEY_DOMAIN = 3, KEY_SLICE_SIZE = 8, KEY_VIDEO_ID = 10, KEY_COVER = 12,
    KEY_APPLY_AUTH = 71, KEY_COMMIT_AUTH = 72, KEY_ENCRYPTION = 73, KEY_SPACE = 78,
    KEY_ACCESS_KEY = 81, KEY_SECRET = 82, KEY_SESSION_TOKEN = 83, KEY_REGION = 85,
    KEY_CALLBACK_ARGS = 86, KEY_SOURCE_INFO = 87, KEY_LOG = 100, KEY_READER = 201,
    KEY_FILE_DESC = 202, KEY_IMAGE_STORE_KEYS = 203, KEY_STORE_KEY = 204, KEY_TOS_KEY = 300,
    KEY_READER_TYPE = 400, KEY_FILE_NUM = 401, MAX_KEY = 512
};
#define DEFAULT_SLICE (512 * 1024)
#define READER_TYPE_MEDIA 2
#define STORE_KEY_TAG "&StoreKeys="

enum { UNSET, INT, STR };
typedef struct { int type; jlong num; char *str; } setting;
typedef struct { char *key, *meta; unsigned crc; long long size; } result; /* key NULL: failed */

typedef struct {
    jobject uploader, reader; /* global references */
    jmethodID on_notify, on_log; /* the uploader's onNotify and onLogInfo */
    int image;
    setting s[MAX_KEY];
    char **paths, **names;
    int npaths, nnames, nfds, *fds;
    float poster;
    int nsources, error;
    long long bytes;
    result *results;
} uploader;

static int debug;

static uploader *U(jlong handle) { return (uploader *) (intptr_t) handle; }

/* A growing string, for the JSON this engine returns. */
typedef struct { char *p; size_t len, cap; } buf;

static void put(buf *b, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->p = realloc(b->p, b->cap);
    }
    va_start(ap, fmt);
    vsnprintf(b->p + b->len, n + 1, fmt, ap);
    va_end(ap);
    b->len += n;
}

static void put_str(buf *b, const char *s) {
    if (!s) { put(b, "null"); return; }
    put(b, "\"");
    for (; *s; s++) {
        if (*s == '"' || *s == '\\') put(b, "\\%c", *s);
        else if ((unsigned char) *s < 0x20) put(b, "\\u%04x", *s);
        else put(b, "%c", *s);
    }
    put(b, "\"");
}

static unsigned crc32_update(unsigned crc, const unsigned char *p, int n) {
    while (n-- > 0) {
        crc ^= *p++;
        for (int k = 0; k < 8; k++) crc = (crc >> 1) ^ (0xEDB88320u & -(crc & 1));
    }
    return crc;
}

static char *dup_jstring(JNIEnv *env, jstring js) {
    if (!js) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, js, NULL);
    char *s = strdup(c);
    (*env)->ReleaseStringUTFChars(env, js, c);
    return s;
}

static const char *str_of(uploader *u, int key) { return u->s[key].type == STR ? u->s[key].str : NULL; }

static void free_strings(char **a, int n) {
    for (int i = 0; i < n; i++) free(a[i]);
    free(a);
}

static void free_results(uploader *u) {
    for (int i = 0; u->results && i < u->nsources; i++) {
        free(u->results[i].key);
        free(u->results[i].meta);
    }
    free(u->results);
    u->results = NULL;
    u->nsources = 0;
}

/* The setters ignore handle 0: setUploadConfig still calls them after close. */
static void set_value(uploader *u, int key, int type, jlong num, char *str) {
    if (!u || key < 0 || key >= MAX_KEY) { free(str); return; }
    free(u->s[key].str);
    u->s[key] = (setting) { type, num, str };
}

static int notify(JNIEnv *env, uploader *u, int what, jlong extra, int info) {
    (*env)->CallVoidMethod(env, u->uploader, u->on_notify, what, extra, info);
    return (*env)->ExceptionCheck(env);
}

static int log_info(JNIEnv *env, uploader *u, int code, const char *fmt, ...) {
    if (!debug) return 0;
    char text[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(text, sizeof text, fmt, ap);
    va_end(ap);
    jstring js = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, u->uploader, u->on_log, code, code ? 6 : 4, js);
    (*env)->DeleteLocalRef(env, js);
    return (*env)->ExceptionCheck(env);
}

static char *log_json(uploader *u) {
    buf b = { 0 };
    const char *auth = str_of(u, KEY_APPLY_AUTH) ? "token" : str_of(u, KEY_ACCESS_KEY) ? "access key" : "none";
    put(&b, "{\"domain\":");
    put_str(&b, str_of(u, KEY_DOMAIN));
    put(&b, ",\"region\":");
    put_str(&b, str_of(u, KEY_REGION));
    put(&b, ",\"space\":");
    put_str(&b, str_of(u, KEY_SPACE));
    put(&b, ",\"sources\":%d,\"bytes\":%lld,\"error\":%d,\"auth\":\"%s\"", u->nsources, u->bytes, u->error, auth);
    if (!u->image) put(&b, ",\"poster\":%g", u->poster);
    put(&b, ",\"settings\":{");
    const char *sep = "";
    for (int k = 0; k < MAX_KEY; k++) {
        if (u->s[k].type == UNSET || k == KEY_DOMAIN || k == KEY_REGION || k == KEY_SPACE
            || k == KEY_APPLY_AUTH || k == KEY_COMMIT_AUTH || k == KEY_ACCESS_KEY
            || k == KEY_SECRET || k == KEY_SESSION_TOKEN) continue;
        put(&b, "%s\"%d\":", sep, k);
        if (u->s[k].type == INT) put(&b, "%lld", (long long) u->s[k].num);
        else put_str(&b, u->s[k].str);
        sep = ",";
    }
    put(&b, "}}");
    return b.p;
}

/* The i-th entry of "&StoreKeys=a&StoreKeys=b", or NULL. */
static char *nth_store_key(const char *s, int i) {
    size_t tl = strlen(STORE_KEY_TAG);
    for (const char *p = s ? strstr(s, STORE_KEY_TAG) : NULL; p; p = strstr(p + tl, STORE_KEY_TAG)) {
        if (i-- == 0) {
            const char *e = strstr(p + tl, STORE_KEY_TAG);
            return strndup(p + tl, e ? (size_t) (e - p - tl) : strlen(p + tl));
        }
    }
    return NULL;
}

/*
 * Reads source i from the reader when given, else from path when given, else from fd, reporting
 * progress per slice. Returns 0 or an error code; *aborted is set when a callback threw.
 */
static int read_source(JNIEnv *env, uploader *u, int i, jobject reader, const char *path, int fd,
                       result *r, int *aborted) {
    int slice = u->s[KEY_SLICE_SIZE].type == INT && u->s[KEY_SLICE_SIZE].num > 0
                ? (int) u->s[KEY_SLICE_SIZE].num : DEFAULT_SLICE;
    long long total = 0, done = 0;
    unsigned crc = 0xffffffffu;
    int err = 0;
    jbyteArray jbuf = NULL;
    jmethodID readId = NULL;
    if (reader) {
        jclass c = (*env)->GetObjectClass(env, reader);
        readId = (*env)->GetMethodID(env, c, "read", "(IJ[BI)I");
        total = (*env)->CallLongMethod(env, reader, (*env)->GetMethodID(env, c, "getSize", "(I)J"), i);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); total = -1; }
        if (total < 0) return ERR_OPEN;
        jbuf = (*env)->NewByteArray(env, slice);
    } else {
        struct stat st;
        if (path) fd = open(path, O_RDONLY);
        if (fd < 0 || fstat(fd, &st) != 0) err = ERR_OPEN;
        else total = st.st_size;
    }
    unsigned char *data = malloc(slice);
    while (!err) {
        int n;
        if (reader) {
            n = (*env)->CallIntMethod(env, reader, readId, i, (jlong) done, jbuf, slice);
            if ((*env)->ExceptionCheck(env) || n > slice) { (*env)->ExceptionClear(env); n = -1; }
            if (n > 0) (*env)->GetByteArrayRegion(env, jbuf, 0, n, (jbyte *) data);
        } else {
            n = (int) pread(fd, data, slice, done);
        }
        if (n < 0) err = ERR_READ;
        if (n <= 0) break;
        crc = crc32_update(crc, data, n);
        done += n;
        int percent = total > done ? (int) (done * 100 / total) : 100;
        if (notify(env, u, MSG_PROGRESS, u->image ? i : percent, u->image ? percent : 0)) {
            *aborted = 1;
            break;
        }
    }
    free(data);
    if (jbuf) (*env)->DeleteLocalRef(env, jbuf);
    if (path && fd >= 0) close(fd);
    if (err || *aborted) return err;

    r->crc = crc ^ 0xffffffffu;
    r->size = done;
    r->key = u->image ? nth_store_key(str_of(u, KEY_IMAGE_STORE_KEYS), i)
                      : (str_of(u, KEY_STORE_KEY) ? strdup(str_of(u, KEY_STORE_KEY)) : NULL);
    if (!r->key) {
        const char *space = str_of(u, KEY_SPACE);
        buf k = { 0 };
        put(&k, "%s%s%08x", space ? space : "", space ? "/" : "", r->crc);
        r->key = k.p;
    }
    buf m = { 0 };
    put(&m, "{");
    if (u->image && i < u->nnames && u->names[i]) {
        put(&m, "\"name\":");
        put_str(&m, u->names[i]);
        put(&m, ",");
    }
    put(&m, "\"size\":%lld,\"crc32\":\"%08x\"}", r->size, r->crc);
    r->meta = m.p;
    u->bytes += done;
    return 0;
}

static void start(JNIEnv *env, uploader *u) {
    free_results(u);
    u->error = 0;
    u->bytes = 0;
    jobject reader = NULL;
    int n = 0;
    if (u->image) {
        if (u->reader && u->s[KEY_READER_TYPE].num == READER_TYPE_MEDIA) {
            reader = u->reader;
            n = (int) u->s[KEY_FILE_NUM].num;
        } else {
            n = u->nfds > 0 ? u->nfds : u->npaths;
        }
    } else {
        reader = u->reader;
        n = reader || u->s[KEY_FILE_DESC].num > 0 || str_of(u, KEY_PATH) ? 1 : 0;
    }
    if (log_info(env, u, 0, "start: %d source(s)", n)) return;
    if (!str_of(u, KEY_APPLY_AUTH) && !str_of(u, KEY_ACCESS_KEY)) {
        u->error = ERR_AUTH;
    } else if (n <= 0) {
        u->error = ERR_NO_SOURCE;
    } else {
        u->nsources = n;
        u->results = calloc(n, sizeof(result));
    }
    for (int i = 0; i < u->nsources; i++) {
        const char *path = NULL;
        int fd = -1;
        if (!reader) {
            if (u->image && u->nfds > 0) fd = u->fds[i];
            else if (u->image) path = u->paths[i];
            else if (u->s[KEY_FILE_DESC].num > 0) fd = (int) u->s[KEY_FILE_DESC].num;
            else path = str_of(u, KEY_PATH);
        }
        int aborted = 0;
        int err = read_source(env, u, i, reader, path, fd, &u->results[i], &aborted);
        if (aborted) return;
        if (err && !u->error) u->error = err;
        if (log_info(env, u, err, err ? "source %d failed: %lld" : "source %d done: %lld bytes", i,
                     err ? (long long) err : u->results[i].size)) return;
        if (u->image && notify(env, u, err ? MSG_IMAGE_FAIL : MSG_IMAGE_DONE, i, err)) return;
    }
    if (log_info(env, u, u->error, "end: error %d, %lld bytes", u->error, u->bytes)) return;
    if (u->error) notify(env, u, MSG_FAIL, u->image ? 0 : u->error, u->image ? u->error : 0);
    else notify(env, u, MSG_COMPLETE, u->image ? 0 : 100, 0);
}

static jlong create(JNIEnv *env, jobject thiz, int image) {
    uploader *u = calloc(1, sizeof(uploader));
    u->uploader = (*env)->NewGlobalRef(env, thiz);
    u->image = image;
    jclass c = (*env)->GetObjectClass(env, thiz);
    u->on_notify = (*env)->GetMethodID(env, c, "onNotify", "(IJI)V");
    u->on_log = (*env)->GetMethodID(env, c, "onLogInfo", "(IILjava/lang/String;)V");
    (*env)->DeleteLocalRef(env, c);
    return (jlong) (intptr_t) u;
}

static void destroy(JNIEnv *env, jlong handle) {
    uploader *u = U(handle);
    free_results(u);
    for (int k = 0; k < MAX_KEY; k++) free(u->s[k].str);
    free_strings(u->paths, u->npaths);
    free_strings(u->names, u->nnames);
    free(u->fds);
    if (u->reader) (*env)->DeleteGlobalRef(env, u->reader);
    (*env)->DeleteGlobalRef(env, u->uploader);
    free(u);
}

static jstring to_jstring(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

static jstring get_string(JNIEnv *env, jlong handle, int key) {
    uploader *u = U(handle);
    result *r = u->results && u->results[0].key ? &u->results[0] : NULL;
    char text[64];
    switch (key) {
    case KEY_LOG: {
        char *log = log_json(u);
        jstring js = to_jstring(env, log);
        free(log);
        return js;
    }
    case KEY_TOS_KEY:
        return to_jstring(env, r ? r->key : NULL);
    case KEY_SOURCE_INFO:
        return to_jstring(env, r ? r->meta : NULL);
    case KEY_VIDEO_ID:
        if (!r) return NULL;
        snprintf(text, sizeof text, "v%08x%llx", r->crc, r->size);
        return to_jstring(env, text);
    case KEY_COVER: {
        if (!r) return NULL;
        buf b = { 0 };
        put(&b, "%s~poster-%.3f.jpg", r->key, u->poster);
        jstring js = to_jstring(env, b.p);
        free(b.p);
        return js;
    }
    case KEY_ENCRYPTION:
    case KEY_CALLBACK_ARGS:
        return to_jstring(env, str_of(u, key) ? str_of(u, key) : "");
    default:
        return to_jstring(env, str_of(u, key));
    }
}

static void set_strings(JNIEnv *env, jobjectArray arr, jint num, char ***out, int *count) {
    int n = (*env)->GetArrayLength(env, arr);
    if (num < n) n = num < 0 ? 0 : num;
    free_strings(*out, *count);
    *out = calloc(n + 1, sizeof(char *));
    for (int i = 0; i < n; i++) {
        jstring js = (*env)->GetObjectArrayElement(env, arr, i);
        (*out)[i] = dup_jstring(env, js);
        (*env)->DeleteLocalRef(env, js);
    }
    *count = n;
}

static void set_object(JNIEnv *env, jlong handle, jint key, jobject obj) {
    uploader *u = U(handle);
    if (key != KEY_READER) return;
    if (u->reader) (*env)->DeleteGlobalRef(env, u->reader);
    u->reader = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

/* TTImageUploaderTop */
#define IMAGE(name) Java_com_ss_ttuploader_TTImageUploaderTop__1##name
#define VIDEO(name) Java_com_ss_ttuploader_TTVideoUploaderTop__1##name

JNIEXPORT jlong JNICALL IMAGE(imageUploaderCreate)(JNIEnv *env, jobject thiz, jint type, jint method) {
    return create(env, thiz, 1);
}

JNIEXPORT void JNICALL IMAGE(imageUploaderSetStringValue)(JNIEnv *env, jclass c, jlong h, jint key, jstring v) {
    set_value(U(h), key, STR, 0, dup_jstring(env, v));
}

JNIEXPORT void JNICALL IMAGE(imageUploaderSetFilePath)(JNIEnv *env, jclass c, jlong h, jint num, jobjectArray paths) {
    if (h) set_strings(env, paths, num, &U(h)->paths, &U(h)->npaths);
}

JNIEXPORT void JNICALL IMAGE(imageUploaderSetFileName)(JNIEnv *env, jclass c, jlong h, jint num, jobjectArray names) {
    if (h) set_strings(env, names, num, &U(h)->names, &U(h)->nnames);
}

JNIEXPORT jstring JNICALL IMAGE(imageUploaderGetStringValue)(JNIEnv *env, jclass c, jlong h, jint key) {
    return get_string(env, h, key);
}

static result *image_result(jlong h, jint index) {
    uploader *u = U(h);
    return u->results && index >= 0 && index < u->nsources ? &u->results[index] : NULL;
}

JNIEXPORT jstring JNICALL IMAGE(imageUploaderGetImageUri)(JNIEnv *env, jclass c, jlong h, jint index) {
    result *r = image_result(h, index);
    return to_jstring(env, r ? r->key : NULL);
}

JNIEXPORT jstring JNICALL IMAGE(imageUploaderGetImageMetaInfo)(JNIEnv *env, jclass c, jlong h, jint index) {
    result *r = image_result(h, index);
    return to_jstring(env, r ? r->meta : NULL);
}

JNIEXPORT jstring JNICALL IMAGE(imageUploaderGetImageEncryptInfo)(JNIEnv *env, jclass c, jlong h, jint index) {
    return get_string(env, h, KEY_ENCRYPTION);
}

JNIEXPORT void JNICALL IMAGE(imageUploaderSetIntValue)(JNIEnv *env, jclass c, jlong h, jint key, jint v) {
    set_value(U(h), key, INT, v, NULL);
}

JNIEXPORT void JNICALL IMAGE(imageUploaderClose)(JNIEnv *env, jclass c, jlong h) {
    destroy(env, h);
}

JNIEXPORT void JNICALL IMAGE(imageUploaderStart)(JNIEnv *env, jclass c, jlong h) {
    start(env, U(h));
}

JNIEXPORT jstring JNICALL IMAGE(imageUploaderStop)(JNIEnv *env, jclass c, jlong h) {
    return get_string(env, h, KEY_LOG);
}

JNIEXPORT void JNICALL IMAGE(setInt64Value)(JNIEnv *env, jclass c, jlong h, jint key, jlong v) {
    set_value(U(h), key, INT, v, NULL);
}

JNIEXPORT void JNICALL IMAGE(setObject)(JNIEnv *env, jclass c, jlong h, jint key, jobject obj) {
    set_object(env, h, key, obj);
}

JNIEXPORT void JNICALL IMAGE(setFileDesc)(JNIEnv *env, jclass c, jlong h, jint num, jintArray fds) {
    uploader *u = U(h);
    int n = (*env)->GetArrayLength(env, fds);
    if (num < n) n = num < 0 ? 0 : num;
    free(u->fds);
    u->fds = calloc(n + 1, sizeof(int));
    (*env)->GetIntArrayRegion(env, fds, 0, n, u->fds);
    u->nfds = n;
}

/* TTVideoUploaderTop */
JNIEXPORT jlong JNICALL VIDEO(create)(JNIEnv *env, jobject thiz, jint type, jint func) {
    return create(env, thiz, 0);
}

JNIEXPORT void JNICALL VIDEO(setStringValue)(JNIEnv *env, jclass c, jlong h, jint key, jstring v) {
    set_value(U(h), key, STR, 0, dup_jstring(env, v));
}

JNIEXPORT jstring JNICALL VIDEO(getStringValue)(JNIEnv *env, jclass c, jlong h, jint key) {
    return get_string(env, h, key);
}

JNIEXPORT void JNICALL VIDEO(setPoster)(JNIEnv *env, jclass c, jlong h, jfloat time) {
    if (h) U(h)->poster = time;
}

JNIEXPORT void JNICALL VIDEO(setIntValue)(JNIEnv *env, jclass c, jlong h, jint key, jint v) {
    set_value(U(h), key, INT, v, NULL);
}

JNIEXPORT void JNICALL VIDEO(setInt64Value)(JNIEnv *env, jclass c, jlong h, jint key, jlong v) {
    set_value(U(h), key, INT, v, NULL);
}

JNIEXPORT void JNICALL VIDEO(setEnableDebug)(JNIEnv *env, jclass c, jint enable) {
    debug = enable;
}

JNIEXPORT void JNICALL VIDEO(close)(JNIEnv *env, jclass c, jlong h) {
    destroy(env, h);
}

JNIEXPORT void JNICALL VIDEO(start)(JNIEnv *env, jclass c, jlong h) {
    start(env, U(h));
}

JNIEXPORT jstring JNICALL VIDEO(stop)(JNIEnv *env, jclass c, jlong h) {
    return get_string(env, h, KEY_LOG);
}

JNIEXPORT void JNICALL VIDEO(setObject)(JNIEnv *env, jclass c, jlong h, jint key, jobject obj) {
    set_object(env, h, key, obj);
}
