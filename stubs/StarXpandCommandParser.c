/*
 * STAND-IN, NOT THE REAL PARSER. The native StarXpandCommandParser library is not part of this
 * project. This stand-in returns the UTF-8 bytes of the command text unchanged and ignores the
 * emulation and model arguments, so that code paths through StarXpandCommandParser.parse() can
 * run in tests. Its output is not printer command data.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_starmicronics_stario10_starxpandcommand_StarXpandCommandParser_parseFromJni(
        JNIEnv *env, jobject self, jstring command, jstring emulation, jstring model)
{
    (void) self; (void) emulation; (void) model;
    if (command == NULL) {
        return (*env)->NewByteArray(env, 0);
    }
    jclass stringClass = (*env)->GetObjectClass(env, command);
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    if (getBytes == NULL) {
        return NULL; /* NoSuchMethodError is pending */
    }
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    return (jbyteArray) (*env)->CallObjectMethod(env, command, getBytes, charset);
}
