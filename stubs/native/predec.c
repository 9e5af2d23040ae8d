/*
 * Stand-in for the vendor's source tester (libpredec, loaded by SourceTestBridge), which no
 * registry serves. A test reads the source's HTTP URL for up to three seconds, until it ends or
 * until nativeStopTest, and keeps the rate it read at in kbit/s for nativeGetBitrateResult; it
 * returns 1 when the source answered with data and -1 when it could not be read.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

static volatile int stopped;
static double bitrate;

static double now(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec + tv.tv_usec / 1e6;
}

static int readSource(const char *url)
{
    char host[256], port[8] = "80", path[1024] = "/", request[1400], buffer[16384];
    if (strncmp(url, "http://", 7) != 0) {
        return -1;
    }
    const char *p = url + 7;
    size_t n = strcspn(p, ":/");
    if (n == 0 || n >= sizeof host) {
        return -1;
    }
    memcpy(host, p, n);
    host[n] = 0;
    p += n;
    if (*p == ':') {
        n = strcspn(++p, "/");
        if (n == 0 || n >= sizeof port) {
            return -1;
        }
        memcpy(port, p, n);
        port[n] = 0;
        p += n;
    }
    if (*p == '/') {
        snprintf(path, sizeof path, "%s", p);
    }
    struct addrinfo hints, *address;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &address) != 0) {
        return -1;
    }
    int fd = socket(address->ai_family, address->ai_socktype, address->ai_protocol);
    int connected = fd >= 0 && connect(fd, address->ai_addr, address->ai_addrlen) == 0;
    freeaddrinfo(address);
    struct timeval timeout = {1, 0};
    int length = snprintf(request, sizeof request, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", path, host);
    if (!connected || setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout) != 0
            || send(fd, request, length, 0) != length) {
        if (fd >= 0) {
            close(fd);
        }
        return -1;
    }
    long total = 0;
    int answered = 0;
    double start = now();
    while (!stopped && now() - start < 3.0) {
        ssize_t got = recv(fd, buffer, sizeof buffer, 0);
        if (got <= 0) {
            break;
        }
        // only a 2xx answer counts as the source
        if (total == 0 && !(answered = got > 12 && strncmp(buffer, "HTTP/1.", 7) == 0 && buffer[9] == '2')) {
            break;
        }
        total += got;
    }
    close(fd);
    double elapsed = now() - start;
    bitrate = answered && elapsed > 0 ? total * 8 / 1000.0 / elapsed : 0;
    return answered ? 1 : -1;
}

JNIEXPORT jint JNICALL Java_com_alvilin_launcher_util_SourceTestBridge_nativeStartTest(JNIEnv *env, jobject self, jstring url)
{
    stopped = 0;
    bitrate = 0;
    if (url == NULL) {
        return -1;
    }
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    int result = readSource(chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);
    return result;
}

JNIEXPORT jint JNICALL Java_com_alvilin_launcher_util_SourceTestBridge_nativeStopTest(JNIEnv *env, jobject self)
{
    stopped = 1;
    return 0;
}

JNIEXPORT jdouble JNICALL Java_com_alvilin_launcher_util_SourceTestBridge_nativeGetBitrateResult(JNIEnv *env, jobject self)
{
    return bitrate;
}
