/*
 * Stand-in for the vendor's WeChat push client library (libMessageClient), which no registry
 * serves. It speaks a line protocol of its own over TCP to the host and port it is given:
 *   client: "HELLO <user>", "ONLINE <status>", "ACK <msgId>"    server: "MSG <url-encoded text>"
 * The handle is the connection's state; 0 means no connection.
 */
#include <jni.h>
#include <netdb.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/select.h>
#include <sys/socket.h>
#include <unistd.h>

#define BUF_SIZE 65536

typedef struct {
    int fd;
    int len;
    char buf[BUF_SIZE];
} Conn;

static int send_line(Conn *c, const char *word, const char *arg)
{
    char line[1024];
    int n = snprintf(line, sizeof(line), "%s %s\n", word, arg);
    return c != NULL && c->fd >= 0 && send(c->fd, line, n, MSG_NOSIGNAL) == n ? 0 : -1;
}

/* The length of the first complete line in the buffer (without its newline), or -1. */
static int line_length(Conn *c)
{
    char *end = memchr(c->buf, '\n', c->len);
    return end == NULL ? -1 : (int) (end - c->buf);
}

JNIEXPORT jlong JNICALL Java_com_alvilin_weixin_MessageClient_init(JNIEnv *env, jclass cls,
        jstring user, jstring auth, jint port)
{
    if (auth == NULL) {
        return 0;
    }
    const char *host = (*env)->GetStringUTFChars(env, auth, NULL);
    char service[16];
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof(service), "%d", (int) port);
    int fd = -1;
    if (getaddrinfo(host, service, &hints, &res) == 0) {
        fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
        if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, auth, host);
    if (fd < 0) {
        return 0;
    }
    Conn *c = calloc(1, sizeof(Conn));
    c->fd = fd;
    const char *name = user == NULL ? "" : (*env)->GetStringUTFChars(env, user, NULL);
    int sent = send_line(c, "HELLO", name);
    if (user != NULL) {
        (*env)->ReleaseStringUTFChars(env, user, name);
    }
    if (sent != 0) {
        close(fd);
        free(c);
        return 0;
    }
    return (jlong) (intptr_t) c;
}

JNIEXPORT jint JNICALL Java_com_alvilin_weixin_MessageClient_sendOnlineMessage(JNIEnv *env, jclass cls,
        jlong conn, jint status)
{
    char arg[16];
    snprintf(arg, sizeof(arg), "%d", (int) status);
    return send_line((Conn *) (intptr_t) conn, "ONLINE", arg);
}

/* 1 when a message line is ready, 0 on timeout, -1 when the connection is gone. */
JNIEXPORT jint JNICALL Java_com_alvilin_weixin_MessageClient_waitForData(JNIEnv *env, jclass cls,
        jlong conn, jint microTime)
{
    Conn *c = (Conn *) (intptr_t) conn;
    if (c == NULL || c->fd < 0) {
        return -1;
    }
    if (line_length(c) >= 0) {
        return 1;
    }
    fd_set set;
    FD_ZERO(&set);
    FD_SET(c->fd, &set);
    struct timeval tv = {microTime / 1000000, microTime % 1000000};
    int ready = select(c->fd + 1, &set, NULL, NULL, &tv);
    if (ready <= 0) {
        return ready;
    }
    int n = recv(c->fd, c->buf + c->len, BUF_SIZE - 1 - c->len, 0);
    if (n <= 0) {
        return -1;
    }
    c->len += n;
    return line_length(c) >= 0 ? 1 : 0;
}

/* The url-encoded text of the next "MSG" line, or "" when none is complete. */
JNIEXPORT jstring JNICALL Java_com_alvilin_weixin_MessageClient_getMessage(JNIEnv *env, jclass cls, jlong conn)
{
    Conn *c = (Conn *) (intptr_t) conn;
    int n = c == NULL ? -1 : line_length(c);
    if (n < 0) {
        return (*env)->NewStringUTF(env, "");
    }
    c->buf[n] = '\0';
    jstring text = (*env)->NewStringUTF(env, strncmp(c->buf, "MSG ", 4) == 0 ? c->buf + 4 : "");
    memmove(c->buf, c->buf + n + 1, c->len - n - 1);
    c->len -= n + 1;
    return text;
}

JNIEXPORT jint JNICALL Java_com_alvilin_weixin_MessageClient_replyMessage(JNIEnv *env, jclass cls,
        jlong conn, jstring message, jint type)
{
    char arg[16];
    snprintf(arg, sizeof(arg), "%d", (int) type);
    return send_line((Conn *) (intptr_t) conn, "ACK", arg);
}

JNIEXPORT jint JNICALL Java_com_alvilin_weixin_MessageClient_free(JNIEnv *env, jclass cls, jlong conn)
{
    /* The state is kept (not freed), so a wait on another thread sees the closed connection. */
    Conn *c = (Conn *) (intptr_t) conn;
    if (c != NULL && c->fd >= 0) {
        int fd = c->fd;
        c->fd = -1;
        shutdown(fd, SHUT_RDWR);
        close(fd);
    }
    return 0;
}
