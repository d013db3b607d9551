/*
 * Stand-in for the native library "mgvmigration" (libmgvmigration.so) that migration.main.DMMigrationManager
 * loads: the maker's library that decrypted the older app's data cannot be had. This plain stand-in
 * lets the migration code load and run: it keeps the init count the Java side expects, and it decrypts
 * nothing (no licence, no content data), so the Java code takes its own "cannot decrypt" paths
 * (DMContentsManager.parseLicense gets null, DMNativeManager.DecryptAESContentData catches the IOException).
 *
 * Build (host JVM, for Robolectric runs):
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o libmgvmigration.so mgvmigration.c
 */
#include <jni.h>

static int sInitialized = 0;
static jboolean sRawContents = JNI_FALSE;

JNIEXPORT void JNICALL
Java_migration_common_DMNativeManager_nativeMGVInitialize(JNIEnv *env, jclass clazz)
{
    sInitialized = 1;
}

JNIEXPORT void JNICALL
Java_migration_common_DMNativeManager_nativeMGVFinalize(JNIEnv *env, jclass clazz)
{
    sInitialized = 0;
}

JNIEXPORT jint JNICALL
Java_migration_common_DMNativeManager_nativeSetRawContents(JNIEnv *env, jclass clazz, jboolean enable)
{
    sRawContents = enable;
    return 0;
}

JNIEXPORT jbyteArray JNICALL
Java_migration_common_DMNativeManager_nativeDecryptAESContentData(JNIEnv *env, jclass clazz,
        jbyteArray data, jbyteArray secretKey, jbyteArray deviceId)
{
    jclass ioException = (*env)->FindClass(env, "java/io/IOException");
    if (ioException != NULL) {
        (*env)->ThrowNew(env, ioException, sInitialized
                ? "mgvmigration stand-in: old content data cannot be decrypted"
                : "mgvmigration stand-in: not initialized");
    }
    return NULL;
}

JNIEXPORT jbyteArray JNICALL
Java_migration_common_DMContentsManager_nativeDecryptLicense(JNIEnv *env, jclass clazz,
        jbyteArray license, jbyteArray key)
{
    /* The licence check stays in force: no licence is ever decrypted. */
    return NULL;
}
