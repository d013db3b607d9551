/*
 * Stand-in for libmars, the native Mars reflow engine (a Chromium-based EPUB layout and
 * rendering core) behind jp.welvimex.android.mars.core.ViewerCore and Mars, which cannot be had.
 * Built for the host JVM (tests and desktop runs), and loaded by the LibraryLoader stand-in, it
 * lets the Java side run up to opening a book:
 *  - contexts, vertex/index arrays and compositors are plain handles; commands sent in bytecode,
 *    display, font and cache calls are accepted and do nothing;
 *  - opening a container answers at once with the engine's "open failed" error (ViewerError
 *    OPEN_FAILED); no page is laid out, rendered or captured, and no navigation or page count is
 *    reported.
 * No job reaches it here: the magazine app type refuses reflowable issues before the viewer
 * opens (the "not viewable" dialog of ViewerManager.openContentInnner and checkReflow).
 *
 * Build: gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *            -o libmars.so libmars.c
 */
#include <jni.h>
#include <stdint.h>

#define CORE(name) Java_jp_welvimex_android_mars_core_ViewerCore_##name
#define MARS(name) Java_jp_welvimex_android_mars_core_Mars_##name

/* Message types and error code, as ViewerCore and ViewerError.ErrorCodeType number them. */
#define MESSAGE_END 0
#define MESSAGE_ERROR_OCCURRED 2
#define ERROR_OPEN_FAILED 1000

static jbyteArray new_handle(JNIEnv *env) {
    return (*env)->NewByteArray(env, 8);
}

JNIEXPORT void JNICALL MARS(nativeInit)(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL MARS(nativeRegisterCustomFont)(JNIEnv *env, jclass clazz, jstring path,
        jboolean xor) {
}

JNIEXPORT void JNICALL MARS(nativeSetExternalTypefaceProvider)(JNIEnv *env, jclass clazz) {
}

JNIEXPORT jbyteArray JNICALL CORE(nativeCreateContext)(JNIEnv *env, jobject thiz, jfloat scaleFactor) {
    return new_handle(env);
}

JNIEXPORT void JNICALL CORE(nativeAttachDisplay)(JNIEnv *env, jobject thiz, jbyteArray context,
        jobject surface) {
}

JNIEXPORT void JNICALL CORE(nativeOpenContainerViaApi)(JNIEnv *env, jobject thiz, jbyteArray context,
        jobject fileProvider, jint docFileSize, jint numInitPaginatedItems, jint firstItemIndex,
        jint firstPageIndex, jint limitPage, jint fallbackPage) {
    /* One batch: ERROR_OCCURRED with the big-endian error code, then END. */
    const jbyte messages[] = {
        MESSAGE_ERROR_OCCURRED,
        (jbyte) ((ERROR_OPEN_FAILED >> 24) & 0xFF), (jbyte) ((ERROR_OPEN_FAILED >> 16) & 0xFF),
        (jbyte) ((ERROR_OPEN_FAILED >> 8) & 0xFF), (jbyte) (ERROR_OPEN_FAILED & 0xFF),
        MESSAGE_END,
    };
    jclass clazz = (*env)->GetObjectClass(env, thiz);
    jmethodID on_handle_messages = (*env)->GetMethodID(env, clazz, "onHandleMessages", "([B)V");
    if (on_handle_messages == NULL) {
        return;
    }
    jbyteArray batch = (*env)->NewByteArray(env, (jsize) sizeof(messages));
    if (batch == NULL) {
        return;
    }
    (*env)->SetByteArrayRegion(env, batch, 0, (jsize) sizeof(messages), messages);
    (*env)->CallVoidMethod(env, thiz, on_handle_messages, batch);
}

JNIEXPORT void JNICALL CORE(nativeResizeDisplay)(JNIEnv *env, jobject thiz, jbyteArray context,
        jint width, jint height) {
}

JNIEXPORT void JNICALL CORE(nativeDetachDisplay)(JNIEnv *env, jobject thiz, jbyteArray context) {
}

JNIEXPORT void JNICALL CORE(nativeLoadBytecode)(JNIEnv *env, jobject thiz, jbyteArray context,
        jbyteArray byteArray, jint offsetInBytes, jint limitInBytes) {
}

JNIEXPORT void JNICALL CORE(nativeDestroyContext)(JNIEnv *env, jobject thiz, jbyteArray context) {
}

JNIEXPORT void JNICALL CORE(nativeSetChromiumParams)(JNIEnv *env, jobject thiz, jobject params) {
}

JNIEXPORT void JNICALL CORE(nativeSetOpfErrorHandler)(JNIEnv *env, jobject thiz, jbyteArray context,
        jobject handler) {
}

JNIEXPORT void JNICALL CORE(nativeSetNavErrorHandler)(JNIEnv *env, jobject thiz, jbyteArray context,
        jobject handler) {
}

JNIEXPORT void JNICALL CORE(nativeSetPageCountsCacheProvider)(JNIEnv *env, jobject thiz,
        jbyteArray context, jobject provider) {
}

JNIEXPORT void JNICALL CORE(nativeSetViewerClient)(JNIEnv *env, jobject thiz, jbyteArray context,
        jobject client) {
}

JNIEXPORT jlong JNICALL CORE(nativeGetSizeByScaling)(JNIEnv *env, jobject thiz, jbyteArray context,
        jint slot, jfloat scale) {
    return 0;  /* no spread is laid out */
}

JNIEXPORT void JNICALL CORE(nativeShowPage)(JNIEnv *env, jobject thiz, jbyteArray context,
        jint callbackId, jint index) {
}

JNIEXPORT void JNICALL CORE(nativeShowPageInCurrentItem)(JNIEnv *env, jobject thiz, jbyteArray context,
        jint callbackId, jint index, jint limit) {
}

JNIEXPORT void JNICALL CORE(nativeShowLeftItem)(JNIEnv *env, jobject thiz, jbyteArray context,
        jint callbackId) {
}

JNIEXPORT void JNICALL CORE(nativeShowRightItem)(JNIEnv *env, jobject thiz, jbyteArray context,
        jint callbackId) {
}

JNIEXPORT void JNICALL CORE(nativeShowLeftBlock)(JNIEnv *env, jobject thiz, jbyteArray context) {
}

JNIEXPORT void JNICALL CORE(nativeShowRightBlock)(JNIEnv *env, jobject thiz, jbyteArray context) {
}

JNIEXPORT jbyteArray JNICALL CORE(nativeCreateIndexArray)(JNIEnv *env, jobject thiz, jbyteArray context,
        jint length) {
    return new_handle(env);
}

JNIEXPORT void JNICALL CORE(nativeDestroyIndexArray)(JNIEnv *env, jobject thiz, jbyteArray buffer) {
}

JNIEXPORT void JNICALL CORE(nativeUpdateIndexArray)(JNIEnv *env, jobject thiz, jbyteArray context,
        jbyteArray buffer, jobject rawData) {
}

JNIEXPORT void JNICALL CORE(nativeBindIndexArray)(JNIEnv *env, jobject thiz, jbyteArray context,
        jbyteArray buffer) {
}

JNIEXPORT jbyteArray JNICALL CORE(nativeCreateVertexArray)(JNIEnv *env, jobject thiz, jbyteArray context,
        jint length) {
    return new_handle(env);
}

JNIEXPORT void JNICALL CORE(nativeDestroyVertexArray)(JNIEnv *env, jobject thiz, jbyteArray buffer) {
}

JNIEXPORT void JNICALL CORE(nativeUpdateVertexArray)(JNIEnv *env, jobject thiz, jbyteArray context,
        jbyteArray buffer, jobject rawData) {
}

JNIEXPORT void JNICALL CORE(nativeBindVertexArray)(JNIEnv *env, jobject thiz, jbyteArray context,
        jbyteArray buffer) {
}

JNIEXPORT jbyteArray JNICALL CORE(nativeCreateCompositor)(JNIEnv *env, jobject thiz, jbyteArray context,
        jboolean ignoreMask) {
    return new_handle(env);
}

JNIEXPORT void JNICALL CORE(nativeDestroyCompositor)(JNIEnv *env, jobject thiz, jbyteArray compositor) {
}

JNIEXPORT void JNICALL CORE(nativeAttachSpreadToCompositor)(JNIEnv *env, jobject thiz,
        jbyteArray context, jbyteArray compositor, jint slot) {
}

JNIEXPORT void JNICALL CORE(nativeDetachSpreadFromCompositor)(JNIEnv *env, jobject thiz,
        jbyteArray context, jint slot) {
}

JNIEXPORT void JNICALL CORE(nativeSetCompositorListener)(JNIEnv *env, jobject thiz, jbyteArray context,
        jbyteArray compositor, jobject listener) {
}

JNIEXPORT void JNICALL CORE(nativeBindCompositorAsTexture)(JNIEnv *env, jobject thiz,
        jbyteArray context, jbyteArray compositor) {
}

JNIEXPORT void JNICALL CORE(nativeCapturePage)(JNIEnv *env, jobject thiz, jbyteArray context,
        jint pageIndex, jint width, jint height, jobject receiver) {
    /* Unreachable here: capturing needs a page count, and no book ever opens. */
}
