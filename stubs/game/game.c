/*
 * Stand-in for the C++ game behind com.gardedex.manager.NativeLinkManager. It keeps no game logic:
 * each call is logged with its values through android.util.Log, tag "Game".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FN(name) JNICALL Java_com_gardedex_manager_NativeLinkManager_##name

static void logGame(JNIEnv *env, const char *fmt, ...) {
    char buf[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (!log) return;
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Game");
    jstring msg = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string (or "null") into buf. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (!s) return "null";
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

#define B(b) ((b) ? "true" : "false")

JNIEXPORT void FN(setWaitingForDDNA)(JNIEnv *env, jclass c, jboolean waiting) {
    logGame(env, "setWaitingForDDNA(%s)", B(waiting));
}

JNIEXPORT void FN(showCreditsTab)(JNIEnv *env, jclass c) {
    logGame(env, "showCreditsTab()");
}

JNIEXPORT void FN(addCredits)(JNIEnv *env, jclass c, jlong a, jlong b, jlong e, jint d, jstring src, jboolean cash) {
    char s[256];
    logGame(env, "addCredits(%lld, %lld, %lld, %d, %s, %s)", (long long) a, (long long) b, (long long) e, (int) d,
            str(env, src, s, sizeof s), B(cash));
}

JNIEXPORT void FN(addBells)(JNIEnv *env, jclass c, jlong bells, jstring src, jboolean cash) {
    char s[256];
    logGame(env, "addBells(%lld, %s, %s)", (long long) bells, str(env, src, s, sizeof s), B(cash));
}

JNIEXPORT void FN(addVegasBucks)(JNIEnv *env, jclass c, jlong bucks, jstring src, jboolean cash) {
    char s[256];
    logGame(env, "addVegasBucks(%lld, %s, %s)", (long long) bucks, str(env, src, s, sizeof s), B(cash));
}

JNIEXPORT void FN(awardPurchase)(JNIEnv *env, jclass c, jstring product, jboolean cash) {
    char s[256];
    logGame(env, "awardPurchase(%s, %s)", str(env, product, s, sizeof s), B(cash));
}

JNIEXPORT void FN(buyProduct)(JNIEnv *env, jclass c, jstring product) {
    char s[256];
    logGame(env, "buyProduct(%s)", str(env, product, s, sizeof s));
}

JNIEXPORT void FN(transitionToScene)(JNIEnv *env, jclass c, jstring scene) {
    char s[256];
    logGame(env, "transitionToScene(%s)", str(env, scene, s, sizeof s));
}

JNIEXPORT void FN(incrementStorePoints)(JNIEnv *env, jclass c, jstring phone, jlong points) {
    char s[256];
    logGame(env, "incrementStorePoints(%s, %lld)", str(env, phone, s, sizeof s), (long long) points);
}

JNIEXPORT void FN(setFBID)(JNIEnv *env, jclass c, jstring id, jstring token) {
    char s[256], t[256];
    logGame(env, "setFBID(%s, %s)", str(env, id, s, sizeof s), str(env, token, t, sizeof t));
}

JNIEXPORT void FN(setFBLoginSuccess)(JNIEnv *env, jclass c) {
    logGame(env, "setFBLoginSuccess()");
}
