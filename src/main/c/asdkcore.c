/*
 * asdkcore: the native side of com.renrinex.android.asdk.core.NetCore.
 *
 * Wire scheme shared with the backend: a request is gzip(bytes), encrypted with AES-256-CBC
 * (PKCS#7 padding) under the caller's 16-byte iv, and sent as Base64; a response value is undone
 * the same way with the Base64 iv the server sent beside it. init_asdk uses the key built into this
 * library. The other methods use the session key that initContext sets up once the app's signing
 * certificate matches one the server listed: SHA-256 of the built-in key, apk_sign and
 * debug_apk_sign. sign() makes a SHA-256 signature with the private key the server sent (Base64
 * PKCS#8 DER or PEM).
 */
#include <jni.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/sha.h>
#include <openssl/x509.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

#define KEY_LEN 32
#define IV_LEN 16
#define GET_SIGNATURES 64

static const unsigned char INIT_KEY[KEY_LEN] = {
    0x7c, 0x51, 0x1e, 0xd4, 0x7c, 0xbb, 0x42, 0x55, 0xa1, 0x18, 0x24, 0x41, 0xdf, 0x02, 0x69, 0xa7,
    0x7a, 0x96, 0xbd, 0x75, 0xb7, 0x88, 0x72, 0xcc, 0x19, 0xd5, 0x0e, 0xc4, 0x96, 0x76, 0x84, 0x54
};

static pthread_mutex_t key_lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char session_key[KEY_LEN];
static int session_ready = 0;

/* Copies the session key into out; 0 when initContext has not accepted the app. */
static int load_session_key(unsigned char *out) {
    pthread_mutex_lock(&key_lock);
    int ready = session_ready;
    if (ready) memcpy(out, session_key, KEY_LEN);
    pthread_mutex_unlock(&key_lock);
    return ready;
}

static int gzip_bytes(const unsigned char *in, size_t len, unsigned char **out, size_t *out_len) {
    z_stream zs;
    memset(&zs, 0, sizeof(zs));
    if (deflateInit2(&zs, Z_DEFAULT_COMPRESSION, Z_DEFLATED, 15 + 16, 8, Z_DEFAULT_STRATEGY) != Z_OK) return 0;
    size_t cap = deflateBound(&zs, len) + 32;
    *out = malloc(cap);
    zs.next_in = (unsigned char *) in;
    zs.avail_in = (uInt) len;
    zs.next_out = *out;
    zs.avail_out = (uInt) cap;
    int rc = deflate(&zs, Z_FINISH);
    *out_len = zs.total_out;
    deflateEnd(&zs);
    if (rc != Z_STREAM_END) { free(*out); *out = NULL; return 0; }
    return 1;
}

static int gunzip_bytes(const unsigned char *in, size_t len, unsigned char **out, size_t *out_len) {
    z_stream zs;
    memset(&zs, 0, sizeof(zs));
    if (inflateInit2(&zs, 15 + 32) != Z_OK) return 0;
    size_t cap = len * 4 + 64;
    *out = malloc(cap);
    zs.next_in = (unsigned char *) in;
    zs.avail_in = (uInt) len;
    int rc;
    do {
        if (zs.total_out == cap) { cap *= 2; *out = realloc(*out, cap); }
        zs.next_out = *out + zs.total_out;
        zs.avail_out = (uInt) (cap - zs.total_out);
        rc = inflate(&zs, Z_NO_FLUSH);
    } while (rc == Z_OK);
    *out_len = zs.total_out;
    inflateEnd(&zs);
    if (rc != Z_STREAM_END) { free(*out); *out = NULL; return 0; }
    return 1;
}

static int aes_cbc(int enc, const unsigned char *key, const unsigned char *iv,
                   const unsigned char *in, size_t len, unsigned char **out, size_t *out_len) {
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int n = 0, fin = 0, ok;
    *out = malloc(len + IV_LEN);
    ok = EVP_CipherInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, iv, enc)
         && EVP_CipherUpdate(ctx, *out, &n, in, (int) len)
         && EVP_CipherFinal_ex(ctx, *out + n, &fin);
    EVP_CIPHER_CTX_free(ctx);
    if (!ok) { free(*out); *out = NULL; return 0; }
    *out_len = (size_t) (n + fin);
    return 1;
}

static char *base64_encode(const unsigned char *in, size_t len) {
    char *out = malloc(4 * ((len + 2) / 3) + 1);
    EVP_EncodeBlock((unsigned char *) out, in, (int) len);
    return out;
}

/* Decodes standard Base64, skipping line breaks and spaces; -1 on bad input. */
static long base64_decode(const char *in, unsigned char **out) {
    size_t len = strlen(in), n = 0, pad = 0;
    char *clean = malloc(len + 1);
    for (size_t i = 0; i < len; i++) {
        if (in[i] != '\n' && in[i] != '\r' && in[i] != ' ' && in[i] != '\t') clean[n++] = in[i];
    }
    clean[n] = 0;
    if (n % 4 != 0) { free(clean); return -1; }
    while (pad < n && pad < 2 && clean[n - 1 - pad] == '=') pad++;
    *out = malloc(n / 4 * 3 + 1);
    int got = EVP_DecodeBlock(*out, (unsigned char *) clean, (int) n);
    free(clean);
    if (got < 0) { free(*out); *out = NULL; return -1; }
    return got - (long) pad;
}

static jstring utf8_string(JNIEnv *env, const unsigned char *bytes, size_t len) {
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) len, (const jbyte *) bytes);
    jclass str_cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, str_cls, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, str_cls, ctor, arr, (*env)->NewStringUTF(env, "UTF-8"));
}

static unsigned char *byte_array(JNIEnv *env, jbyteArray arr, size_t *len) {
    *len = (size_t) (*env)->GetArrayLength(env, arr);
    unsigned char *buf = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, (jsize) *len, (jbyte *) buf);
    return buf;
}

/* gzip, AES-CBC under key and iv, Base64; an empty text when the iv is not 16 bytes. */
static jstring encode_request(JNIEnv *env, jbyteArray request, jbyteArray token, const unsigned char *key) {
    size_t len, iv_len, zlen, clen;
    unsigned char *iv = byte_array(env, token, &iv_len);
    unsigned char *plain = byte_array(env, request, &len);
    unsigned char *zipped = NULL, *cipher = NULL;
    jstring result;
    if (iv_len == IV_LEN && gzip_bytes(plain, len, &zipped, &zlen) && aes_cbc(1, key, iv, zipped, zlen, &cipher, &clen)) {
        char *b64 = base64_encode(cipher, clen);
        result = (*env)->NewStringUTF(env, b64);
        free(b64);
    } else {
        result = (*env)->NewStringUTF(env, "");
    }
    free(iv); free(plain); free(zipped); free(cipher);
    return result;
}

/* Undoes encode_request for a Base64 value and Base64 iv; an empty text when anything fails. */
static jstring decode_response(JNIEnv *env, jstring response, jstring token, const unsigned char *key) {
    const char *value = (*env)->GetStringUTFChars(env, response, NULL);
    const char *iv_text = (*env)->GetStringUTFChars(env, token, NULL);
    unsigned char *iv = NULL, *cipher = NULL, *zipped = NULL, *plain = NULL;
    size_t zlen, plen;
    long clen = base64_decode(value, &cipher);
    long iv_len = base64_decode(iv_text, &iv);
    jstring result = NULL;
    if (key != NULL && clen > 0 && iv_len == IV_LEN
        && aes_cbc(0, key, iv, cipher, (size_t) clen, &zipped, &zlen)
        && gunzip_bytes(zipped, zlen, &plain, &plen)) {
        result = utf8_string(env, plain, plen);
    }
    (*env)->ReleaseStringUTFChars(env, response, value);
    (*env)->ReleaseStringUTFChars(env, token, iv_text);
    free(iv); free(cipher); free(zipped); free(plain);
    return result != NULL ? result : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_renrinex_android_asdk_core_NetCore_getInitGZipRequestString(JNIEnv *env, jobject thiz, jbyteArray request, jbyteArray token) {
    return encode_request(env, request, token, INIT_KEY);
}

JNIEXPORT jstring JNICALL
Java_com_renrinex_android_asdk_core_NetCore_getGZipRequestString(JNIEnv *env, jobject thiz, jbyteArray request, jbyteArray token) {
    unsigned char key[KEY_LEN];
    if (!load_session_key(key)) return (*env)->NewStringUTF(env, "");
    return encode_request(env, request, token, key);
}

JNIEXPORT jstring JNICALL
Java_com_renrinex_android_asdk_core_NetCore_getInitGZipResponseString(JNIEnv *env, jobject thiz, jstring response, jstring token) {
    return decode_response(env, response, token, INIT_KEY);
}

JNIEXPORT jstring JNICALL
Java_com_renrinex_android_asdk_core_NetCore_getGZipResponseString(JNIEnv *env, jobject thiz, jstring response, jstring token) {
    unsigned char key[KEY_LEN];
    return decode_response(env, response, token, load_session_key(key) ? key : NULL);
}

/* Lower-case hex SHA-1 of the app's first signing certificate, as PackageManager reports it. */
static int app_signature_sha1(JNIEnv *env, jobject context, char hex[2 * SHA_DIGEST_LENGTH + 1]) {
    jclass ctx_cls = (*env)->GetObjectClass(env, context);
    jobject pm = (*env)->CallObjectMethod(env, context,
        (*env)->GetMethodID(env, ctx_cls, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
    jobject name = (*env)->CallObjectMethod(env, context,
        (*env)->GetMethodID(env, ctx_cls, "getPackageName", "()Ljava/lang/String;"));
    if ((*env)->ExceptionCheck(env) || pm == NULL || name == NULL) return 0;
    jobject info = (*env)->CallObjectMethod(env, pm,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pm), "getPackageInfo",
                            "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"), name, GET_SIGNATURES);
    if ((*env)->ExceptionCheck(env) || info == NULL) return 0;
    jobjectArray sigs = (jobjectArray) (*env)->GetObjectField(env, info,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "signatures", "[Landroid/content/pm/Signature;"));
    if (sigs == NULL || (*env)->GetArrayLength(env, sigs) == 0) return 0;
    jobject sig = (*env)->GetObjectArrayElement(env, sigs, 0);
    jbyteArray cert = (jbyteArray) (*env)->CallObjectMethod(env, sig,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sig), "toByteArray", "()[B"));
    if ((*env)->ExceptionCheck(env) || cert == NULL) return 0;
    size_t len;
    unsigned char *bytes = byte_array(env, cert, &len), digest[SHA_DIGEST_LENGTH];
    EVP_Digest(bytes, len, digest, NULL, EVP_sha1(), NULL);
    free(bytes);
    for (int i = 0; i < SHA_DIGEST_LENGTH; i++) sprintf(hex + 2 * i, "%02x", digest[i]);
    return 1;
}

/* Called with the server's apk_sign and debug_apk_sign; "" when the app's certificate is one of them. */
JNIEXPORT jstring JNICALL
Java_com_renrinex_android_asdk_core_NetCore_initContext(JNIEnv *env, jobject thiz, jobject context, jstring apk_sign, jstring debug_apk_sign) {
    char hex[2 * SHA_DIGEST_LENGTH + 1], message[160];
    pthread_mutex_lock(&key_lock);
    session_ready = 0;
    pthread_mutex_unlock(&key_lock);
    if (!app_signature_sha1(env, context, hex)) {
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        return (*env)->NewStringUTF(env, "app signature unavailable");
    }
    const char *release = (*env)->GetStringUTFChars(env, apk_sign, NULL);
    const char *debug = (*env)->GetStringUTFChars(env, debug_apk_sign, NULL);
    int match = strcmp(hex, release) == 0 || strcmp(hex, debug) == 0;
    if (match) {
        EVP_MD_CTX *sha = EVP_MD_CTX_new();
        pthread_mutex_lock(&key_lock);
        session_ready = EVP_DigestInit_ex(sha, EVP_sha256(), NULL)
            && EVP_DigestUpdate(sha, INIT_KEY, KEY_LEN)
            && EVP_DigestUpdate(sha, release, strlen(release))
            && EVP_DigestUpdate(sha, debug, strlen(debug))
            && EVP_DigestFinal_ex(sha, session_key, NULL);
        pthread_mutex_unlock(&key_lock);
        EVP_MD_CTX_free(sha);
    }
    (*env)->ReleaseStringUTFChars(env, apk_sign, release);
    (*env)->ReleaseStringUTFChars(env, debug_apk_sign, debug);
    if (match) return (*env)->NewStringUTF(env, "");
    snprintf(message, sizeof(message), "app signature %s is not accepted by the server", hex);
    return (*env)->NewStringUTF(env, message);
}

/* SHA-256 signature of data with the server's private key; an empty array when the key is unusable. */
JNIEXPORT jbyteArray JNICALL
Java_com_renrinex_android_asdk_core_NetCore_sign(JNIEnv *env, jobject thiz, jbyteArray token, jstring private_key) {
    const char *key_text = (*env)->GetStringUTFChars(env, private_key, NULL);
    EVP_PKEY *pkey = NULL;
    if (strstr(key_text, "-----BEGIN") != NULL) {
        BIO *bio = BIO_new_mem_buf(key_text, -1);
        pkey = PEM_read_bio_PrivateKey(bio, NULL, NULL, NULL);
        BIO_free(bio);
    } else {
        unsigned char *der = NULL;
        long der_len = base64_decode(key_text, &der);
        const unsigned char *p = der;
        if (der_len > 0) pkey = d2i_AutoPrivateKey(NULL, &p, der_len);
        free(der);
    }
    (*env)->ReleaseStringUTFChars(env, private_key, key_text);
    size_t len, sig_len = 0;
    unsigned char *data = byte_array(env, token, &len), *sig = NULL;
    EVP_MD_CTX *md = EVP_MD_CTX_new();
    if (pkey != NULL && EVP_DigestSignInit(md, NULL, EVP_sha256(), NULL, pkey) == 1
        && EVP_DigestSign(md, NULL, &sig_len, data, len) == 1) {
        sig = malloc(sig_len);
        if (EVP_DigestSign(md, sig, &sig_len, data, len) != 1) sig_len = 0;
    }
    EVP_MD_CTX_free(md);
    EVP_PKEY_free(pkey);
    jbyteArray result = (*env)->NewByteArray(env, (jsize) sig_len);
    if (sig_len > 0) (*env)->SetByteArrayRegion(env, result, 0, (jsize) sig_len, (const jbyte *) sig);
    free(data); free(sig);
    return result;
}
