/*
 * Stand-in for the maker's native library (libappJni, or libsdk for the SDK app type) that gives
 * the native methods of com.common.UserAppEnv and com.common.common.UserAppEnv a body.
 * jniCall hands its payload back unchanged: the maker's encoding is unknown here.
 * sendDataByClient / sendAndRecvByClient talk TCP to host:port ("C/S communication"): the data
 * goes out as UTF-8; sendAndRecv then closes its sending side and returns all the peer answers
 * until it closes the connection. The session id is not part of the exchange.
 */
#include <jni.h>
#include <netdb.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define TIMEOUT_SECONDS 10

static jbyteArray utf8_bytes(JNIEnv *env, jstring s) {
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID get = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, s, get, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring utf8_string(JNIEnv *env, const char *buf, size_t len) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (const jbyte *) buf);
    return (jstring) (*env)->NewObject(env, cls, ctor, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* Connects to host:port and sends data; returns the socket, or -1. */
static int connect_and_send(JNIEnv *env, jstring host, jstring port, jstring data) {
    if (host == NULL || port == NULL || data == NULL) {
        return -1;
    }
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    const char *p = (*env)->GetStringUTFChars(env, port, NULL);
    struct addrinfo hints, *res = NULL, *ai;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1;
    if (getaddrinfo(h, p, &hints, &res) == 0) {
        for (ai = res; ai != NULL; ai = ai->ai_next) {
            fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
            if (fd < 0) {
                continue;
            }
            struct timeval tv = {TIMEOUT_SECONDS, 0};
            setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
            setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
            if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
                break;
            }
            close(fd);
            fd = -1;
        }
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, host, h);
    (*env)->ReleaseStringUTFChars(env, port, p);
    if (fd < 0) {
        return -1;
    }
    jbyteArray bytes = utf8_bytes(env, data);
    jsize len = (*env)->GetArrayLength(env, bytes);
    jbyte *buf = (*env)->GetByteArrayElements(env, bytes, NULL);
    jsize sent = 0;
    while (sent < len) {
        ssize_t n = send(fd, buf + sent, (size_t) (len - sent), MSG_NOSIGNAL);
        if (n <= 0) {
            break;
        }
        sent += (jsize) n;
    }
    (*env)->ReleaseByteArrayElements(env, bytes, buf, JNI_ABORT);
    if (sent < len) {
        close(fd);
        return -1;
    }
    return fd;
}

static jboolean send_data(JNIEnv *env, jstring host, jstring port, jstring data) {
    int fd = connect_and_send(env, host, port, data);
    if (fd < 0) {
        return JNI_FALSE;
    }
    close(fd);
    return JNI_TRUE;
}

static jstring send_and_recv(JNIEnv *env, jstring host, jstring port, jstring data) {
    int fd = connect_and_send(env, host, port, data);
    if (fd < 0) {
        return NULL;
    }
    shutdown(fd, SHUT_WR);
    size_t cap = 4096, len = 0;
    char *buf = malloc(cap);
    ssize_t n;
    while ((n = recv(fd, buf + len, cap - len, 0)) > 0) {
        len += (size_t) n;
        if (len == cap) {
            cap *= 2;
            buf = realloc(buf, cap);
        }
    }
    close(fd);
    jstring result = n < 0 ? NULL : utf8_string(env, buf, len);
    free(buf);
    return result;
}

/* com.common.UserAppEnv */
JNIEXPORT jobject JNICALL Java_com_common_UserAppEnv_jniCall(JNIEnv *env, jobject self, jstring key, jobject obj) {
    return obj;
}

JNIEXPORT jboolean JNICALL Java_com_common_UserAppEnv_sendDataByClient(JNIEnv *env, jobject self, jstring host,
        jstring port, jstring data, jint sessionId) {
    return send_data(env, host, port, data);
}

JNIEXPORT jstring JNICALL Java_com_common_UserAppEnv_sendAndRecvByClient(JNIEnv *env, jobject self, jstring host,
        jstring port, jstring data, jint sessionId) {
    return send_and_recv(env, host, port, data);
}

/* com.common.common.UserAppEnv (the facade; its natives are used for the SDK app type) */
JNIEXPORT jobject JNICALL Java_com_common_common_UserAppEnv_jniCall(JNIEnv *env, jobject self, jstring name, jobject data) {
    return data;
}

JNIEXPORT jboolean JNICALL Java_com_common_common_UserAppEnv_sendDataByClient(JNIEnv *env, jobject self, jstring target,
        jstring type, jstring data, jint timestamp) {
    return send_data(env, target, type, data);
}

JNIEXPORT jstring JNICALL Java_com_common_common_UserAppEnv_sendAndRecvByClient(JNIEnv *env, jobject self, jstring target,
        jstring type, jstring data, jint timestamp) {
    return send_and_recv(env, target, type, data);
}
