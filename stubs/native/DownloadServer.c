/*
 * Stand-in for the vendor's download server library (libDownloadServer, the Webox pre-cache
 * downloader), which no registry serves: it downloads nothing. A start reports an error to the
 * caller's onServerEvent and fails; the idle probes fail, so the device counts as busy.
 */
#include <jni.h>

#define ON_ERROR 0


JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_DownloadServer_nativeCreate(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_DownloadServer_nativeStop(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_DownloadServer_nativeClear(JNIEnv *env, jobject self, jstring id) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_DownloadServer_nativePause(JNIEnv *env, jobject self, jstring id) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_DownloadServer_nativeResume(JNIEnv *env, jobject self, jstring id) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_DownloadServer_nativeKeyEvent(JNIEnv *env, jobject self, jint time) { return -1; }
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_DownloadServer_nativeNetwork(JNIEnv *env, jobject self, jint time) { return -1; }

JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_DownloadServer_nativeStart(JNIEnv *env, jobject self,
        jstring id, jstring local, jstring url, jint type)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID event = (*env)->GetMethodID(env, cls, "onServerEvent", "(ILjava/lang/String;F)V");
    if (event != NULL) {
        (*env)->CallVoidMethod(env, self, event, ON_ERROR, id, 0.0f);
    }
    return -1;
}
