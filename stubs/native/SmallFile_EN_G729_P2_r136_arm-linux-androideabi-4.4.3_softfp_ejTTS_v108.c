/* Stand-in for the ejTTS engine library (outside native code) behind com.velvalia.ejtts.TTSEngine.
   It keeps engine handles with their parameters and callbacks. jtTTSSynthesize pulls the text
   through the input callback and makes plain 16 kHz 16-bit mono PCM from it, one short tone per
   character (its pitch from the character, silence for spaces and punctuation; volume, speed and
   pitch parameters apply), so more text gives more audio. Before each character's voice it reports
   the character's byte span to the progress callback; the voice goes to the output callback, and a
   chunk of size 0 ends every synthesis, stopped or not. No licence check. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ENGINES 64
#define PARAMS 32
#define INPUT_SIZE 1024
#define MAX_TEXT (1 << 20)
#define RATE 16000

enum { ERR_NONE = 0, ERR_INPUT_PARAM = 3, ERR_NOT_INIT = 5, ERR_OPEN_DATA = 6, ERR_NO_INPUT = 7,
       ERR_INPUT_MODE = 9, ERR_ENGINE = 0x0e, ERR_MEMORY = 0x0f, ERR_OPEN_FILE = 0x10 };
enum { P_VOLUME = 0, P_SPEED = 1, P_PITCH = 2, P_CODEPAGE = 3, P_WAV_FORMAT = 7, P_INPUTTXT_MODE = 9,
       P_OUTPUT_SIZE = 10 };

typedef struct {
    jlong handle; /* 0: free slot */
    jlong params[PARAMS];
    jobject input, output, progress; /* global references */
    volatile int stop;
} Engine;

static Engine engines[ENGINES];
static jlong lastHandle = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Engine *find(jlong handle) {
    Engine *found = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; handle != 0 && i < ENGINES; i++) {
        if (engines[i].handle == handle) found = &engines[i];
    }
    pthread_mutex_unlock(&lock);
    return found;
}

static int canOpen(JNIEnv *env, jstring path) {
    if (path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f != NULL) fclose(f);
    return f != NULL;
}

static void setLong(JNIEnv *env, jobject holder, jlong value) {
    jclass cls = (*env)->GetObjectClass(env, holder);
    (*env)->SetLongField(env, holder, (*env)->GetFieldID(env, cls, "nValue", "J"), value);
}

static jobject newObject(JNIEnv *env, const char *name) {
    jclass cls = (*env)->FindClass(env, name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void setCallback(JNIEnv *env, jobject *slot, jobject callback) {
    if (*slot != NULL) (*env)->DeleteGlobalRef(env, *slot);
    *slot = callback != NULL ? (*env)->NewGlobalRef(env, callback) : NULL;
}

/* jtTTSInit(Chinese data, English data, auth, handle out): the Chinese data must open. */
JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSInit(JNIEnv *env, jclass cls,
        jstring cnData, jstring enData, jstring auth, jobject handleOut) {
    if (handleOut == NULL) return ERR_INPUT_PARAM;
    if (!canOpen(env, cnData)) return ERR_OPEN_DATA;
    Engine *e = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; e == NULL && i < ENGINES; i++) {
        if (engines[i].handle == 0) e = &engines[i];
    }
    if (e != NULL) {
        memset(e, 0, sizeof *e);
        e->handle = ++lastHandle;
        e->params[P_CODEPAGE] = 65001;
        e->params[P_OUTPUT_SIZE] = 4096;
    }
    pthread_mutex_unlock(&lock);
    if (e == NULL) return ERR_MEMORY;
    setLong(env, handleOut, e->handle);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSEnd(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = find(handle);
    if (e == NULL) return ERR_NOT_INIT;
    setCallback(env, &e->input, NULL);
    setCallback(env, &e->output, NULL);
    setCallback(env, &e->progress, NULL);
    pthread_mutex_lock(&lock);
    e->handle = 0;
    pthread_mutex_unlock(&lock);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSetParam(JNIEnv *env, jclass cls,
        jlong handle, jint id, jlong value) {
    Engine *e = find(handle);
    if (e == NULL) return ERR_NOT_INIT;
    if (id < 0 || id >= PARAMS) return ERR_INPUT_PARAM;
    e->params[id] = value;
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSGetParam(JNIEnv *env, jclass cls,
        jlong handle, jint id, jobject valueOut) {
    Engine *e = find(handle);
    if (e == NULL) return ERR_NOT_INIT;
    if (id < 0 || id >= PARAMS || valueOut == NULL) return ERR_INPUT_PARAM;
    setLong(env, valueOut, e->params[id]);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSetInputTextCB(JNIEnv *env, jclass cls,
        jlong handle, jobject callback) {
    Engine *e = find(handle);
    if (e == NULL) return ERR_NOT_INIT;
    setCallback(env, &e->input, callback);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSetOutputVoiceCB(JNIEnv *env, jclass cls,
        jlong handle, jobject callback) {
    Engine *e = find(handle);
    if (e == NULL) return ERR_NOT_INIT;
    setCallback(env, &e->output, callback);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSetProgessCB(JNIEnv *env, jclass cls,
        jlong handle, jobject callback) {
    Engine *e = find(handle);
    if (e == NULL) return ERR_NOT_INIT;
    setCallback(env, &e->progress, callback);
    return ERR_NONE;
}

/* The background audio is not mixed in; the file must open. */
JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSetBackAudio(JNIEnv *env, jclass cls,
        jlong handle, jstring path) {
    if (find(handle) == NULL) return ERR_NOT_INIT;
    return canOpen(env, path) ? ERR_NONE : ERR_OPEN_FILE;
}

/* Ends the running synthesis after the current character. */
JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSynthStop(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = find(handle);
    if (e == NULL) return ERR_NOT_INIT;
    e->stop = 1;
    return ERR_NONE;
}

/* Reads the whole text through the input callback; returns its length, or -1 on an exception. */
static int readText(JNIEnv *env, Engine *e, char *text) {
    int length = 0;
    jmethodID call = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, e->input), "callBackProc",
            "(Lcom/velvalia/ejtts/ByteBuffer;Lcom/velvalia/ejtts/LongInt;)I");
    jclass bufferClass = (*env)->FindClass(env, "com/velvalia/ejtts/ByteBuffer");
    jfieldID bytesField = (*env)->GetFieldID(env, bufferClass, "arrBytes", "[B");
    jclass sizeClass = (*env)->FindClass(env, "com/velvalia/ejtts/LongInt");
    jfieldID sizeField = (*env)->GetFieldID(env, sizeClass, "nValue", "J");
    while (length < MAX_TEXT) {
        jobject buffer = newObject(env, "com/velvalia/ejtts/ByteBuffer");
        jbyteArray bytes = (*env)->NewByteArray(env, INPUT_SIZE);
        (*env)->SetObjectField(env, buffer, bytesField, bytes);
        jobject size = newObject(env, "com/velvalia/ejtts/LongInt");
        (*env)->SetLongField(env, size, sizeField, INPUT_SIZE);
        (*env)->CallIntMethod(env, e->input, call, buffer, size);
        if ((*env)->ExceptionCheck(env)) return -1;
        jlong n = (*env)->GetLongField(env, size, sizeField);
        /* the callback may hand over an array of its own */
        jbyteArray given = (jbyteArray) (*env)->GetObjectField(env, buffer, bytesField);
        if (n > 0 && given != NULL) {
            jsize have = (*env)->GetArrayLength(env, given);
            if (n > have) n = have;
            if (n > MAX_TEXT - length) n = MAX_TEXT - length;
            (*env)->GetByteArrayRegion(env, given, 0, (jsize) n, (jbyte *) text + length);
            length += (int) n;
        }
        (*env)->DeleteLocalRef(env, given);
        (*env)->DeleteLocalRef(env, bytes);
        (*env)->DeleteLocalRef(env, buffer);
        (*env)->DeleteLocalRef(env, size);
        if (n <= 0 || given == NULL) break;
    }
    return length;
}

static int clamp(jlong v, int lo, int hi) {
    return v < lo ? lo : v > hi ? hi : (int) v;
}

/* One character's voice: a triangle tone, or silence for spaces and ASCII punctuation. Returns
   the number of bytes written to pcm. */
static int voice(Engine *e, unsigned int codePoint, short *pcm) {
    int speed = clamp(e->params[P_SPEED], -50, 300);
    int pitch = clamp(e->params[P_PITCH], -75, 300);
    int samples = RATE * 120 / 1000 * 100 / (100 + speed);
    int loud = codePoint > 127 || (codePoint >= '0' && codePoint <= '9')
            || ((codePoint | 32) >= 'a' && (codePoint | 32) <= 'z');
    /* volume -32768..32767, 0 the normal level */
    int amplitude = loud ? (int) ((e->params[P_VOLUME] + 32768) * 12000 / 65535) : 0;
    if (amplitude < 0) amplitude = 0;
    if (amplitude > 12000) amplitude = 12000;
    int frequency = (200 + (int) (codePoint % 40) * 15) * (100 + pitch) / 100;
    int period = RATE / frequency;
    for (int i = 0; i < samples; i++) {
        int phase = i % period;
        int ramp = phase < period / 2 ? phase : period - phase; /* 0 .. period/2 */
        pcm[i] = (short) (amplitude * (4 * ramp - period) / period);
    }
    return samples * 2;
}

static int utf8Length(unsigned char lead) {
    return lead < 0xC0 ? 1 : lead < 0xE0 ? 2 : lead < 0xF0 ? 3 : 4;
}

static int sendVoice(JNIEnv *env, Engine *e, jmethodID call, const short *pcm, int size) {
    jobject buffer = newObject(env, "com/velvalia/ejtts/ByteBuffer");
    jbyteArray bytes = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, bytes, 0, size, (const jbyte *) pcm);
    jclass bufferClass = (*env)->GetObjectClass(env, buffer);
    (*env)->SetObjectField(env, buffer, (*env)->GetFieldID(env, bufferClass, "arrBytes", "[B"), bytes);
    (*env)->CallIntMethod(env, e->output, call, e->params[P_WAV_FORMAT], buffer, (jlong) size);
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, buffer);
    (*env)->DeleteLocalRef(env, bufferClass);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSynthesize(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = find(handle);
    if (e == NULL) return ERR_NOT_INIT;
    if (e->params[P_INPUTTXT_MODE] != 1 || e->input == NULL) return ERR_INPUT_MODE;
    e->stop = 0;
    char *text = malloc(MAX_TEXT);
    short *pcm = malloc(RATE * 2);
    if (text == NULL || pcm == NULL) {
        free(text);
        free(pcm);
        return ERR_MEMORY;
    }
    int length = readText(env, e, text);
    int result = length < 0 ? ERR_ENGINE : length == 0 ? ERR_NO_INPUT : ERR_NONE;
    jmethodID output = e->output == NULL ? NULL : (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, e->output), "callBackProc", "(JLcom/velvalia/ejtts/ByteBuffer;J)I");
    jmethodID progress = e->progress == NULL ? NULL : (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, e->progress), "callBackProc", "(JJ)I");
    for (int at = 0; result == ERR_NONE && at < length && !e->stop;) {
        int n = utf8Length((unsigned char) text[at]);
        if (n > length - at) n = length - at;
        unsigned int codePoint = (unsigned char) text[at];
        if (n > 1) {
            codePoint &= 0x3F >> (n - 1);
            for (int i = 1; i < n; i++) codePoint = (codePoint << 6) | (text[at + i] & 0x3F);
        }
        if (progress != NULL) {
            (*env)->CallIntMethod(env, e->progress, progress, (jlong) at, (jlong) n);
            if ((*env)->ExceptionCheck(env)) result = ERR_ENGINE;
        }
        int size = voice(e, codePoint, pcm);
        if (result == ERR_NONE && output != NULL && sendVoice(env, e, output, pcm, size) != 0) {
            result = ERR_ENGINE;
        }
        at += n;
    }
    if (result != ERR_ENGINE && output != NULL) {
        sendVoice(env, e, output, pcm, 0);
    }
    free(text);
    free(pcm);
    return result;
}
