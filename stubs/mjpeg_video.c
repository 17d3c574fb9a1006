/*
 * Stand-in for libmjpeg_video, the toy camera's native photo and video writer that
 * com.ralmerex.client loads. It is a small replacement written from client.java's calls:
 *  - SetImaFileName + Snapshot + doSnapshot: the JPEG frame is written to the photo file;
 *  - SetAviFileName + on: an MJPEG AVI is opened; Run appends a frame (frames before on()
 *    are dropped); off: the AVI is finished (RIFF sizes, frame count, idx1 index).
 * Built by the Maven build with gcc for the machine's own arch.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char ima_name[4096], avi_name[4096];
static int snapshot_ready;
static FILE *avi;
static unsigned int frames, movi_size, width, height, index_cap;
static unsigned int *index_buf; /* offset, size per frame */
static struct timeval started;

#define MOVI_START 224 /* RIFF(12) + hdrl LIST(200) + movi LIST header(12) */

static void copy_name(JNIEnv *env, jstring s, char *dst) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    strncpy(dst, c, 4095);
    dst[4095] = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void put32(unsigned char *p, unsigned int v) {
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static void put16(unsigned char *p, unsigned int v) {
    p[0] = v; p[1] = v >> 8;
}

/* Frame size from the JPEG's start-of-frame marker. */
static void jpeg_size(const unsigned char *d, int len) {
    int i = 2;
    while (i + 9 < len && d[i] == 0xFF) {
        int m = d[i + 1], seg = (d[i + 2] << 8) | d[i + 3];
        if (m >= 0xC0 && m <= 0xC3) {
            height = (d[i + 5] << 8) | d[i + 6];
            width = (d[i + 7] << 8) | d[i + 8];
            return;
        }
        i += 2 + seg;
    }
}

static void write_header(void) {
    unsigned char h[MOVI_START];
    unsigned int us = 100000;
    memset(h, 0, sizeof h);
    if (frames > 0) {
        struct timeval now;
        gettimeofday(&now, NULL);
        long long el = (now.tv_sec - started.tv_sec) * 1000000LL + (now.tv_usec - started.tv_usec);
        if (el / frames > 0) us = el / frames;
    }
    memcpy(h, "RIFF", 4); put32(h + 4, MOVI_START - 8 + movi_size + 8 + frames * 16);
    memcpy(h + 8, "AVI LIST", 8); put32(h + 16, 192); memcpy(h + 20, "hdrlavih", 8);
    put32(h + 28, 56);
    put32(h + 32, us); put32(h + 44, 0x10); put32(h + 48, frames); put32(h + 56, 1);
    put32(h + 60, 1 << 20); put32(h + 64, width); put32(h + 68, height);
    memcpy(h + 88, "LIST", 4); put32(h + 92, 116); memcpy(h + 96, "strlstrh", 8);
    put32(h + 104, 56); memcpy(h + 108, "vidsMJPG", 8);
    put32(h + 128, us); put32(h + 132, 1000000); put32(h + 140, frames);
    put32(h + 144, 1 << 20); put32(h + 148, 0xFFFFFFFF);
    put16(h + 160, width); put16(h + 162, height);
    memcpy(h + 164, "strf", 4); put32(h + 168, 40); put32(h + 172, 40);
    put32(h + 176, width); put32(h + 180, height); put16(h + 184, 1); put16(h + 186, 24);
    memcpy(h + 188, "MJPG", 4); put32(h + 192, width * height * 3);
    memcpy(h + 212, "LIST", 4); put32(h + 216, 4 + movi_size); memcpy(h + 220, "movi", 4);
    fseek(avi, 0, SEEK_SET);
    fwrite(h, 1, sizeof h, avi);
}

JNIEXPORT void JNICALL Java_com_ralmerex_client_SetImaFileName(JNIEnv *env, jobject o, jstring f) {
    pthread_mutex_lock(&lock);
    copy_name(env, f, ima_name);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_ralmerex_client_Snapshot(JNIEnv *env, jobject o) {
    snapshot_ready = 1;
}

JNIEXPORT void JNICALL Java_com_ralmerex_client_doSnapshot(JNIEnv *env, jobject o, jbyteArray data, jint len) {
    pthread_mutex_lock(&lock);
    if (snapshot_ready && ima_name[0]) {
        FILE *f = fopen(ima_name, "wb");
        if (f) {
            jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
            fwrite(b, 1, len, f);
            (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
            fclose(f);
        }
        snapshot_ready = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_ralmerex_client_SetAviFileName(JNIEnv *env, jobject o, jstring f) {
    pthread_mutex_lock(&lock);
    copy_name(env, f, avi_name);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_ralmerex_client_on(JNIEnv *env, jobject o) {
    pthread_mutex_lock(&lock);
    if (!avi && avi_name[0] && (avi = fopen(avi_name, "wb+")) != NULL) {
        frames = movi_size = width = height = 0;
        gettimeofday(&started, NULL);
        write_header();
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_ralmerex_client_Run(JNIEnv *env, jobject o, jbyteArray data, jint len) {
    unsigned char ck[8], pad = 0;
    pthread_mutex_lock(&lock);
    if (avi) {
        jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
        if (frames == 0)
            jpeg_size((unsigned char *) b, len);
        if (frames == index_cap) {
            index_cap = index_cap ? index_cap * 2 : 256;
            index_buf = realloc(index_buf, index_cap * 2 * sizeof *index_buf);
        }
        index_buf[frames * 2] = 4 + movi_size;
        index_buf[frames * 2 + 1] = len;
        memcpy(ck, "00dc", 4); put32(ck + 4, len);
        fseek(avi, 0, SEEK_END);
        fwrite(ck, 1, 8, avi);
        fwrite(b, 1, len, avi);
        if (len & 1)
            fwrite(&pad, 1, 1, avi);
        (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
        movi_size += 8 + len + (len & 1);
        frames++;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_ralmerex_client_off(JNIEnv *env, jobject o) {
    unsigned char e[16];
    unsigned int i;
    pthread_mutex_lock(&lock);
    if (avi) {
        fseek(avi, 0, SEEK_END);
        memcpy(e, "idx1", 4); put32(e + 4, frames * 16);
        fwrite(e, 1, 8, avi);
        for (i = 0; i < frames; i++) {
            memcpy(e, "00dc", 4); put32(e + 4, 0x10);
            put32(e + 8, index_buf[i * 2]); put32(e + 12, index_buf[i * 2 + 1]);
            fwrite(e, 1, 16, avi);
        }
        write_header();
        fclose(avi);
        avi = NULL;
    }
    pthread_mutex_unlock(&lock);
}
