/*
 * Stand-in for the native key store libconfigKeystore that com.welnedor.common.ConfigKeystore
 * loads. The real library holds the maker's keys; this one hands out the keys of this build's
 * own settings: the Java system properties keystore.sign, keystore.aes.key and keystore.aes.iv,
 * else the local defaults below. The local server (stubs/server) signs and encrypts with the same
 * keys, read through this library.
 */
#include <jni.h>

static jstring setting(JNIEnv *env, const char *name, const char *fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, fallback));
}

JNIEXPORT jstring JNICALL Java_com_welnedor_common_ConfigKeystore_getSignKey(JNIEnv *env, jobject self) {
    return setting(env, "keystore.sign", "local-sign-key");
}

JNIEXPORT jstring JNICALL Java_com_welnedor_common_ConfigKeystore_getAESKey(JNIEnv *env, jobject self) {
    return setting(env, "keystore.aes.key", "local-aes-key");
}

/* The IV must be 16 bytes. */
JNIEXPORT jstring JNICALL Java_com_welnedor_common_ConfigKeystore_getAESIv(JNIEnv *env, jobject self) {
    return setting(env, "keystore.aes.iv", "local-aes-iv-016");
}

/* The keys live in the JVM's settings, not in this library: nothing to wipe. */
JNIEXPORT void JNICALL Java_com_welnedor_common_ConfigKeystore_clear(JNIEnv *env, jobject self) {
}
