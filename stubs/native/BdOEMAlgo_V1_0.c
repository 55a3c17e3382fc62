/* Stand-in for the OEM channel library libBdOEMAlgo_V1_0 (outside native code):
   decodeFile returns the file's bytes undecoded, or null when it can't be read. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jbyteArray JNICALL Java_com_baidu_android_oem_OEMChannel_decodeFile(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buf = malloc(n > 0 ? n : 1);
    size_t got = fread(buf, 1, n, f);
    fclose(f);
    jbyteArray out = (*env)->NewByteArray(env, (jsize) got);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) got, (jbyte *) buf);
    free(buf);
    return out;
}
