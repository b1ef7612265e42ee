/*
 * Stand-in for the closed native SPlayer library (libplayer.so) behind com.norrovex.scloud.SPlayerAgent:
 * the four JNI functions it declares. startService opens the local control service on 127.0.0.1 (a free
 * port), which answers every request with an empty 200; the handle is the listening socket plus one.
 * The build compiles it for the machine it runs on (pom.xml, "splayer-standin").
 */
#include <jni.h>
#include <netinet/in.h>
#include <pthread.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define VERSION_NAME "1.0.0"
#define VERSION_CODE 1

static void *serve(void *arg) {
    int server = (int) (long) arg;
    char buf[2048];
    static const char reply[] = "HTTP/1.0 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
    for (;;) {
        int client = accept(server, NULL, NULL);
        if (client < 0) break;
        if (read(client, buf, sizeof buf) > 0) write(client, reply, sizeof reply - 1);
        close(client);
    }
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_norrovex_scloud_SPlayerAgent_nGetVersionName(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, VERSION_NAME);
}

JNIEXPORT jlong JNICALL Java_com_norrovex_scloud_SPlayerAgent_nGetVersionCode(JNIEnv *env, jobject self) {
    return VERSION_CODE;
}

JNIEXPORT jlong JNICALL Java_com_norrovex_scloud_SPlayerAgent_nStartService(JNIEnv *env, jobject self, jstring config) {
    struct sockaddr_in addr;
    pthread_t thread;
    int server = socket(AF_INET, SOCK_STREAM, 0);
    if (server < 0) return 0;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(server, (struct sockaddr *) &addr, sizeof addr) < 0 || listen(server, 8) < 0
            || pthread_create(&thread, NULL, serve, (void *) (long) server) != 0) {
        close(server);
        return 0;
    }
    pthread_detach(thread);
    return server + 1;
}

JNIEXPORT jlong JNICALL Java_com_norrovex_scloud_SPlayerAgent_nGetServicePort(JNIEnv *env, jobject self, jlong handle) {
    struct sockaddr_in addr;
    socklen_t len = sizeof addr;
    if (getsockname((int) handle - 1, (struct sockaddr *) &addr, &len) < 0) return 0;
    return ntohs(addr.sin_port);
}
