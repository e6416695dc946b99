/*
 * Stand-in for the outside device-id library hydeviceid (libhydeviceid.so), the native side of
 * com.dallevex.security.hydeviceid.NativeBridge. Written from NativeBridge's callers and callbacks.
 *
 * init() derives a local cdid from the android id (fact 305) on the calling thread, then collects
 * device facts on a background thread through NativeBridge.getDeviceInfo / getDeviceInfoLong and
 * reports them once with NativeBridge.sendRequest. getCDIDNative / getSDIDNative answer the ids
 * known so far ("" before any). A new sdid from the answer is announced with
 * NativeBridge.dispatchEvent(sdid): the event text is the bare sdid, which RiskDeviceUpdater takes
 * as the new risk-safe device id.
 *
 * The shapes, for the backend stand-in to match:
 *
 *   URL: POST <host>/hydeviceid/report, where <host> is the system property "asdk.host" (the
 *   setting that points the SDK at its backend) or, without it, https://dfp.device-id.example.
 *   Called as sendRequest(0, url, false, false, data, "json").
 *
 *   data (UTF-8 JSON; NativeBridge gzips it into tReq.codeData):
 *     {"cdid":"<cdid known so far or empty>","sdid":"<sdid known so far or empty>",
 *      "info":{"1":"<app id>","2":"<app version>","12":"<screen size>","20":"<sdk version>",
 *              "205":"<extra tag>","206":"<extra value, the qimei36>","305":"<android id>"},
 *      "infoLong":{"3":<total memory kB>,"4":<data total kB>,"5":<data free kB>,"7":<network type>,
 *                  "22":<screen width>,"23":<screen height>}}
 *     Facts the Java side answers with null are left out of "info".
 *
 *   HTTP body NativeBridge posts (Content-type application/json, header i-ver: 1):
 *     {"iVersion":4,"iRequestId":<seconds>,"sServantName":"huyaudbapkureui",
 *      "sFuncName":"dfpReportAlias",
 *      "sBuffer":"{\"tReq\":{\"appid\":\"1024\",\"terminal\":\"android\",\"codeData\":[31,-117,...]}}"}
 *     sBuffer is a JSON string; codeData is the gzipped data as signed bytes.
 *
 *   HTTP 200 answer expected: {"sBuffer":"{\"tRsp\":{\"cdid\":\"<cdid>\",\"sdid\":\"<sdid>\"}}"}
 *     NativeBridge hands back tRsp re-serialized, {"cdid":"...","sdid":"..."}. A non-empty cdid
 *     replaces the local one; a non-empty sdid that differs from the known one is kept and
 *     dispatched.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_HOST "https://dfp.device-id.example"
#define REPORT_PATH "/hydeviceid/report"
#define ID_MAX 128

static const int INFO_IDS[] = {1, 2, 12, 20, 205, 206, 305};
static const int INFO_LONG_IDS[] = {3, 4, 5, 7, 22, 23};

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int collecting;
static char cdid[ID_MAX];
static char sdid[ID_MAX];

typedef struct {
    char *data;
    size_t len, cap;
} buf_t;

static void buf_add(buf_t *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        while (cap < b->len + n + 1) cap *= 2;
        char *grown = realloc(b->data, cap);
        if (!grown) return;
        b->data = grown;
        b->cap = cap;
    }
    memcpy(b->data + b->len, s, n);
    b->len += n;
    b->data[b->len] = 0;
}

static void buf_str(buf_t *b, const char *s) { buf_add(b, s, strlen(s)); }

/* Appends s as a JSON string literal. */
static void buf_json(buf_t *b, const char *s) {
    buf_str(b, "\"");
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        char esc[8];
        if (c == '"' || c == '\\') {
            esc[0] = '\\';
            esc[1] = (char) c;
            buf_add(b, esc, 2);
        } else if (c < 0x20) {
            snprintf(esc, sizeof(esc), "\\u%04x", c);
            buf_str(b, esc);
        } else {
            buf_add(b, (const char *) &c, 1);
        }
    }
    buf_str(b, "\"");
}

/* A pending Java exception is cleared; returns 1 when there was one. */
static int failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

/* The UTF-8 text of a Java string, malloc'd; NULL for a null string. */
static char *utf(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = chars ? strdup(chars) : NULL;
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
    (*env)->DeleteLocalRef(env, s);
    return copy;
}

static char *device_info(JNIEnv *env, jclass cls, int id) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "getDeviceInfo", "(I)Ljava/lang/String;");
    if (!m || failed(env)) return NULL;
    jstring s = (jstring) (*env)->CallStaticObjectMethod(env, cls, m, (jint) id);
    if (failed(env)) return NULL;
    return utf(env, s);
}

static char *system_property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (!system || failed(env)) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring value = m && key ? (jstring) (*env)->CallStaticObjectMethod(env, system, m, key) : NULL;
    if (failed(env)) value = NULL;
    if (key) (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, system);
    return utf(env, value);
}

/* Two FNV-1a 64-bit hashes with different offset bases, as 32 hex digits. */
static void local_cdid(const char *android_id, char *out) {
    uint64_t h1 = 0xcbf29ce484222325ULL, h2 = 0x84222325cbf29ce4ULL;
    const char *prefix = "hydeviceid:";
    for (int pass = 0; pass < 2; pass++) {
        for (const unsigned char *p = (const unsigned char *) (pass ? android_id : prefix); *p; p++) {
            h1 = (h1 ^ *p) * 0x100000001b3ULL;
            h2 = (h2 ^ *p) * 0x100000001b3ULL;
        }
    }
    snprintf(out, ID_MAX, "%016llx%016llx", (unsigned long long) h1, (unsigned long long) h2);
}

/* Decodes the JSON string literal at *p (just past its opening quote) into out. */
static void json_string(const char **p, char *out, size_t size) {
    const char *s = *p;
    size_t n = 0;
    while (*s && *s != '"') {
        unsigned int c = (unsigned char) *s++;
        if (c == '\\' && *s) {
            char e = *s++;
            if (e == 'u') {
                c = 0;
                for (int i = 0; i < 4 && *s; i++, s++) {
                    char h = *s;
                    c = c * 16 + (h >= 'a' ? h - 'a' + 10 : h >= 'A' ? h - 'A' + 10 : h - '0');
                }
            } else {
                c = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : (unsigned char) e;
            }
        }
        char enc[3];
        size_t len = 1;
        if (c < 0x80) {
            enc[0] = (char) c;
        } else if (c < 0x800) {
            enc[0] = (char) (0xc0 | (c >> 6));
            enc[1] = (char) (0x80 | (c & 0x3f));
            len = 2;
        } else {
            enc[0] = (char) (0xe0 | (c >> 12));
            enc[1] = (char) (0x80 | ((c >> 6) & 0x3f));
            enc[2] = (char) (0x80 | (c & 0x3f));
            len = 3;
        }
        if (n + len < size) {
            memcpy(out + n, enc, len);
            n += len;
        }
    }
    out[n] = 0;
    *p = *s ? s + 1 : s;
}

/* Skips one JSON value (any kind) at *p. */
static void json_skip(const char **p) {
    const char *s = *p;
    int depth = 0;
    char scratch[2];
    do {
        while (*s == ' ' || *s == '\n' || *s == '\r' || *s == '\t') s++;
        if (*s == '"') {
            s++;
            json_string(&s, scratch, sizeof(scratch));
        } else if (*s == '{' || *s == '[') {
            depth++;
            s++;
        } else if (*s == '}' || *s == ']') {
            depth--;
            s++;
        } else if (*s) {
            s++;
        }
    } while (*s && (depth > 0 || (*s != ',' && *s != '}' && *s != ']')));
    *p = s;
}

/* The string member key of the top-level JSON object into out; "" when absent or not a string. */
static void json_member(const char *json, const char *key, char *out, size_t size) {
    const char *s = strchr(json, '{');
    char name[64];
    out[0] = 0;
    if (!s) return;
    s++;
    while (*s) {
        while (*s && *s != '"' && *s != '}') s++;
        if (*s != '"') return;
        s++;
        json_string(&s, name, sizeof(name));
        while (*s == ' ' || *s == ':') s++;
        if (strcmp(name, key) == 0) {
            if (*s == '"') {
                s++;
                json_string(&s, out, size);
            }
            return;
        }
        json_skip(&s);
        if (*s == ',') s++;
    }
}

static void collect(JNIEnv *env, jclass cls) {
    buf_t data = {0};
    char line[64];
    pthread_mutex_lock(&lock);
    buf_str(&data, "{\"cdid\":");
    buf_json(&data, cdid);
    buf_str(&data, ",\"sdid\":");
    buf_json(&data, sdid);
    pthread_mutex_unlock(&lock);

    buf_str(&data, ",\"info\":{");
    int first = 1;
    for (size_t i = 0; i < sizeof(INFO_IDS) / sizeof(INFO_IDS[0]); i++) {
        char *value = device_info(env, cls, INFO_IDS[i]);
        if (!value) continue;
        snprintf(line, sizeof(line), "%s\"%d\":", first ? "" : ",", INFO_IDS[i]);
        buf_str(&data, line);
        buf_json(&data, value);
        free(value);
        first = 0;
    }
    buf_str(&data, "},\"infoLong\":{");
    jmethodID info_long = (*env)->GetStaticMethodID(env, cls, "getDeviceInfoLong", "(I)J");
    if (failed(env)) info_long = NULL;
    first = 1;
    for (size_t i = 0; info_long && i < sizeof(INFO_LONG_IDS) / sizeof(INFO_LONG_IDS[0]); i++) {
        jlong value = (*env)->CallStaticLongMethod(env, cls, info_long, (jint) INFO_LONG_IDS[i]);
        if (failed(env)) continue;
        snprintf(line, sizeof(line), "%s\"%d\":%lld", first ? "" : ",", INFO_LONG_IDS[i], (long long) value);
        buf_str(&data, line);
        first = 0;
    }
    buf_str(&data, "}}");
    if (!data.data) return;

    char *host = system_property(env, "asdk.host");
    buf_t url = {0};
    buf_str(&url, host && *host ? host : DEFAULT_HOST);
    while (url.len && url.data[url.len - 1] == '/') url.data[--url.len] = 0;
    buf_str(&url, REPORT_PATH);
    free(host);

    jmethodID send = (*env)->GetStaticMethodID(env, cls, "sendRequest", "(ILjava/lang/String;ZZ[BLjava/lang/String;)[B");
    if (failed(env)) send = NULL;
    jstring jurl = (*env)->NewStringUTF(env, url.data);
    jstring jtype = (*env)->NewStringUTF(env, "json");
    jbyteArray body = (*env)->NewByteArray(env, (jsize) data.len);
    jbyteArray reply = NULL;
    if (send && jurl && jtype && body && !failed(env)) {
        (*env)->SetByteArrayRegion(env, body, 0, (jsize) data.len, (const jbyte *) data.data);
        reply = (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, send, (jint) 0, jurl, JNI_FALSE, JNI_FALSE, body, jtype);
        if (failed(env)) reply = NULL;
    }
    failed(env);
    free(data.data);
    free(url.data);
    if (!reply) return;

    jsize n = (*env)->GetArrayLength(env, reply);
    char *rsp = malloc((size_t) n + 1);
    if (!rsp) return;
    (*env)->GetByteArrayRegion(env, reply, 0, n, (jbyte *) rsp);
    rsp[n] = 0;
    char got_cdid[ID_MAX], got_sdid[ID_MAX];
    json_member(rsp, "cdid", got_cdid, sizeof(got_cdid));
    json_member(rsp, "sdid", got_sdid, sizeof(got_sdid));
    free(rsp);

    pthread_mutex_lock(&lock);
    if (got_cdid[0]) strcpy(cdid, got_cdid);
    int fresh = got_sdid[0] && strcmp(sdid, got_sdid) != 0;
    if (fresh) strcpy(sdid, got_sdid);
    pthread_mutex_unlock(&lock);
    if (!fresh) return;

    jmethodID dispatch = (*env)->GetStaticMethodID(env, cls, "dispatchEvent", "(Ljava/lang/String;)V");
    if (failed(env)) return;
    jstring event = (*env)->NewStringUTF(env, got_sdid);
    if (dispatch && event && !failed(env)) {
        (*env)->CallStaticVoidMethod(env, cls, dispatch, event);
    }
    failed(env);
}

static void *collector(void *arg) {
    JNIEnv *env;
    jclass cls = (jclass) arg;
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL) == JNI_OK) {
        (*env)->PushLocalFrame(env, 64);
        collect(env, cls);
        (*env)->PopLocalFrame(env, NULL);
        (*env)->DeleteGlobalRef(env, cls);
        (*vm)->DetachCurrentThread(vm);
    }
    pthread_mutex_lock(&lock);
    collecting = 0;
    pthread_mutex_unlock(&lock);
    return NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_dallevex_security_hydeviceid_NativeBridge_init(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (collecting) {
        pthread_mutex_unlock(&lock);
        return;
    }
    collecting = 1;
    int have_cdid = cdid[0] != 0;
    pthread_mutex_unlock(&lock);

    if (!have_cdid) {
        char *android_id = device_info(env, cls, 305);
        if (android_id && *android_id) {
            pthread_mutex_lock(&lock);
            local_cdid(android_id, cdid);
            pthread_mutex_unlock(&lock);
        }
        free(android_id);
    }

    /* The collector gets the class as the caller's loader sees it: FindClass on a native thread
     * would use the system loader, which does not hold the app's classes. */
    pthread_t thread;
    pthread_attr_t attr;
    jclass own = (jclass) (*env)->NewGlobalRef(env, cls);
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    if (!own || pthread_create(&thread, &attr, collector, own) != 0) {
        if (own) (*env)->DeleteGlobalRef(env, own);
        pthread_mutex_lock(&lock);
        collecting = 0;
        pthread_mutex_unlock(&lock);
    }
    pthread_attr_destroy(&attr);
}

static jstring id_string(JNIEnv *env, const char *id) {
    char copy[ID_MAX];
    pthread_mutex_lock(&lock);
    strcpy(copy, id);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, copy);
}

JNIEXPORT jstring JNICALL Java_com_dallevex_security_hydeviceid_NativeBridge_getCDIDNative(JNIEnv *env, jclass cls) {
    return id_string(env, cdid);
}

JNIEXPORT jstring JNICALL Java_com_dallevex_security_hydeviceid_NativeBridge_getSDIDNative(JNIEnv *env, jclass cls) {
    return id_string(env, sdid);
}
