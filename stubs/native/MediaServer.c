/*
 * Stand-in for the vendor's caching proxy library (libMediaServer), which no registry serves:
 * it caches nothing and hands back the source URL to play; a prepare is reported at once.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define CACHING_ON_PREPARED 1

static char *source = NULL;

JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_Create(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_SetDataSource(JNIEnv *env, jobject self,
        jstring url, jint offset, jstring localPath, jint expired)
{
    const char *chars;
    free(source);
    source = NULL;
    if (url == NULL) {
        return -1;
    }
    chars = (*env)->GetStringUTFChars(env, url, NULL);
    source = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_PrepareAsync(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID event = (*env)->GetMethodID(env, cls, "onMediaServerEvent", "(IIF)V");
    if (source == NULL) {
        return -1;
    }
    if (event != NULL) {
        (*env)->CallVoidMethod(env, self, event, CACHING_ON_PREPARED, 0, 0.0f);
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_GetPlayingUrl(JNIEnv *env, jobject self)
{
    return source == NULL ? NULL : (*env)->NewStringUTF(env, source);
}

JNIEXPORT void JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_SetHeader(JNIEnv *env, jobject self, jstring key, jstring value) {}
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_Start(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_Stop(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_Release(JNIEnv *env, jobject self)
{
    free(source);
    source = NULL;
    return 0;
}

/* Nothing is cached: the whole stream is the source's. */
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_GetBufferingPercentage(JNIEnv *env, jobject self) { return 100; }
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_GetBufferingRate(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_SetPlayStatus(JNIEnv *env, jobject self, jint status, jint offset) {}
JNIEXPORT jint JNICALL Java_com_alvilin_mediacenter_server_MediaCachingServer_isPlayList(JNIEnv *env, jobject self) { return 0; }
