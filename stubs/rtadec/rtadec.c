/*
 * Stand-in for libRTADec, the native hidden-tag decoder behind ScanTag.ndk.det.DetNDK (not
 * available here). It does no image work: the Mat functions look in the frame bytes for the ASCII
 * marker "RTADEC" followed by '1' (image tag) or '2' (micro tag), return that digit (0 when
 * absent) and keep the payload after it (up to a NUL or the end of the frame, at most 127 bytes).
 * The Det functions split the kept payload "text|url|aes", copy text into the result buffer,
 * set model[0] = url and model[1] = aes, return the text's length (0 when nothing is kept), and
 * clear the kept payload. The wide variants behave the same.
 */
#include <jni.h>
#include <string.h>

#define MAX_PAYLOAD 127

static const char MARKER[] = "RTADEC";
static char kept[MAX_PAYLOAD + 1];
static int kept_len = 0;

/* Finds the marker and keeps its payload; returns the tag kind digit (1 or 2) or 0. */
static jint find_marker(JNIEnv *env, jbyteArray frame)
{
    const int marker_len = (int) sizeof(MARKER) - 1;
    jsize n;
    jbyte *bytes;
    jint kind = 0;
    int i;

    kept_len = 0;
    if (frame == NULL) {
        return 0;
    }
    n = (*env)->GetArrayLength(env, frame);
    bytes = (*env)->GetByteArrayElements(env, frame, NULL);
    if (bytes == NULL) {
        return 0;
    }
    for (i = 0; i + marker_len < n; i++) {
        char digit;
        if (memcmp(bytes + i, MARKER, (size_t) marker_len) != 0) {
            continue;
        }
        digit = (char) bytes[i + marker_len];
        if (digit == '1' || digit == '2') {
            int start = i + marker_len + 1;
            while (start + kept_len < n && kept_len < MAX_PAYLOAD && bytes[start + kept_len] != 0) {
                kept[kept_len] = (char) bytes[start + kept_len];
                kept_len++;
            }
            kind = digit - '0';
            break;
        }
    }
    kept[kept_len] = '\0';
    (*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
    return kind;
}

/* Sets model[index] to bytes [from, to) of the kept payload; bytes outside ASCII become '?'. */
static void set_model(JNIEnv *env, jobjectArray model, jsize index, int from, int to)
{
    char part[MAX_PAYLOAD + 1];
    int len = 0;
    jstring value;

    if (model == NULL || index >= (*env)->GetArrayLength(env, model)) {
        return;
    }
    while (from + len < to) {
        unsigned char c = (unsigned char) kept[from + len];
        part[len++] = (c < 0x80) ? (char) c : '?';
    }
    part[len] = '\0';
    value = (*env)->NewStringUTF(env, part);
    if (value == NULL) {
        return;
    }
    (*env)->SetObjectArrayElement(env, model, index, value);
    (*env)->DeleteLocalRef(env, value);
}

/* Hands the kept payload out: text into result, url and aes into model. */
static jint take_result(JNIEnv *env, jbyteArray result, jobjectArray model)
{
    int text_end, url_end, copied = 0;

    if (kept_len == 0) {
        return 0;
    }
    text_end = 0;
    while (text_end < kept_len && kept[text_end] != '|') {
        text_end++;
    }
    url_end = text_end < kept_len ? text_end + 1 : kept_len;
    while (url_end < kept_len && kept[url_end] != '|') {
        url_end++;
    }

    if (result != NULL) {
        jsize room = (*env)->GetArrayLength(env, result);
        copied = text_end < room ? text_end : room;
        (*env)->SetByteArrayRegion(env, result, 0, copied, (const jbyte *) kept);
        if (copied < room) {
            jbyte nul = 0;
            (*env)->SetByteArrayRegion(env, result, copied, 1, &nul);
        }
    }
    set_model(env, model, 0, text_end < kept_len ? text_end + 1 : kept_len, url_end);
    set_model(env, model, 1, url_end < kept_len ? url_end + 1 : kept_len, kept_len);

    kept_len = 0;
    kept[0] = '\0';
    return copied;
}

JNIEXPORT jint JNICALL Java_ScanTag_ndk_det_DetNDK_mMatFunc(JNIEnv *env, jobject self, jobject obj,
        jbyteArray mat, jint tran_width, jint tran_height, jint width, jint height, jint mr, jint mg,
        jstring path, jint type)
{
    return find_marker(env, mat);
}

JNIEXPORT jint JNICALL Java_ScanTag_ndk_det_DetNDK_mMatWideFunc(JNIEnv *env, jobject self, jobject obj,
        jbyteArray mat, jint tran_width, jint tran_height, jint width, jint height, jint mr, jint mg,
        jstring path, jint type)
{
    return find_marker(env, mat);
}

JNIEXPORT jint JNICALL Java_ScanTag_ndk_det_DetNDK_mjoyDetFunc(JNIEnv *env, jobject self, jobject obj,
        jbyteArray mat, jstring path, jobjectArray model)
{
    return take_result(env, mat, model);
}

JNIEXPORT jint JNICALL Java_ScanTag_ndk_det_DetNDK_mjoyDetWideFunc(JNIEnv *env, jobject self, jobject obj,
        jbyteArray mat, jstring path, jobjectArray model)
{
    return take_result(env, mat, model);
}

JNIEXPORT jint JNICALL Java_ScanTag_ndk_det_DetNDK_mMicroDetFunc(JNIEnv *env, jobject self, jobject obj,
        jbyteArray mat, jstring path, jobjectArray model)
{
    return take_result(env, mat, model);
}

JNIEXPORT jint JNICALL Java_ScanTag_ndk_det_DetNDK_mMicroDetWideFunc(JNIEnv *env, jobject self, jobject obj,
        jbyteArray mat, jstring path, jobjectArray model)
{
    return take_result(env, mat, model);
}
