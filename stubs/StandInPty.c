/*
 * STAND-IN support for tests, not part of the product: opens a pseudo-terminal pair for
 * stubs/java/standin/StandInUsbAccessory.java, which stands in for a USB accessory printer. The
 * SDK reads and writes an accessory through one file descriptor; a plain file cannot carry a
 * conversation both ways, a pseudo-terminal can: the SDK opens the slave end (the accessory
 * file links to it), the stand-in printer serves the master end. The line is raw (no echo, no
 * character translation); a read on the slave returns after at most 0.1 s with whatever came
 * (VMIN 0, VTIME 1), so a reader can notice it was told to stop.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <fcntl.h>
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>

static jobject file_descriptor(JNIEnv *env, int fd)
{
    jclass cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject object = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, object, (*env)->GetFieldID(env, cls, "fd", "I"), fd);
    return object;
}

/* Returns { master FileDescriptor, slave FileDescriptor (kept open by the caller), slave path }. */
JNIEXPORT jobjectArray JNICALL
Java_standin_StandInUsbAccessory_openPty(JNIEnv *env, jclass self)
{
    (void) self;
    char path[256];
    struct termios tio;
    int master = posix_openpt(O_RDWR | O_NOCTTY);
    int slave = -1;
    if (master < 0 || grantpt(master) != 0 || unlockpt(master) != 0
            || ptsname_r(master, path, sizeof path) != 0
            || (slave = open(path, O_RDWR | O_NOCTTY)) < 0
            || tcgetattr(slave, &tio) != 0) {
        int error = errno;
        if (master >= 0) {
            close(master);
        }
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), strerror(error));
        return NULL;
    }
    cfmakeraw(&tio);
    tio.c_cc[VMIN] = 0;
    tio.c_cc[VTIME] = 1;
    tcsetattr(slave, TCSANOW, &tio);
    jobjectArray result = (*env)->NewObjectArray(env, 3, (*env)->FindClass(env, "java/lang/Object"), NULL);
    (*env)->SetObjectArrayElement(env, result, 0, file_descriptor(env, master));
    (*env)->SetObjectArrayElement(env, result, 1, file_descriptor(env, slave));
    (*env)->SetObjectArrayElement(env, result, 2, (*env)->NewStringUTF(env, path));
    return result;
}
