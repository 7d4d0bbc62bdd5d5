/*
 * Stand-in for libvemedia.so, the SIP call and media engine behind
 * com.dratevex.voiceeasy.VeClientJNI. The engine is a device-level library and is not rebuilt
 * here: this plain stand-in keeps the accounts and calls the Java side makes, answers each native
 * method at once on the calling thread and reports to the VeClientJNICallBack handed to sipInit,
 * with ids counted up from its own counters. It sends no audio or video. Events that only the far
 * end starts (an incoming call) are never made up here: a test or a run plays them by calling the
 * callback object the service holds.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>

#define MAX_ACCOUNTS 16
#define MAX_CALLS 16
#define MAX_ENDED 32

/* call states as VeClientCallBackImpl reads them */
#define STATE_CALLING 1
#define STATE_EARLY 3
#define STATE_CONFIRMED 5
#define STATE_DISCONNECTED 6

static pthread_mutex_t lock;
static jobject callback;            /* global ref to the VeClientJNICallBack, NULL before sipInit */
static int media_ready;
static int next_account;            /* account ids start at 0 */
static int next_call = 1;           /* call ids start at 1 */
static int accounts[MAX_ACCOUNTS];  /* live account ids, -1 = free */
static int calls[MAX_CALLS];        /* calls made or answered and not yet ended, -1 = free */
static int ended[MAX_ENDED];        /* recently ended call ids, so each ends once */
static int ended_next;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    pthread_mutexattr_t attr;
    int i;
    pthread_mutexattr_init(&attr);
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&lock, &attr);
    pthread_mutexattr_destroy(&attr);
    for (i = 0; i < MAX_ACCOUNTS; i++) accounts[i] = -1;
    for (i = 0; i < MAX_CALLS; i++) calls[i] = -1;
    for (i = 0; i < MAX_ENDED; i++) ended[i] = -1;
    return JNI_VERSION_1_6;
}

/* Calls a void method of the callback; a Java exception is printed and cleared. */
static void upcall(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls;
    jmethodID mid;
    va_list ap;
    if (callback == NULL) return;
    cls = (*env)->GetObjectClass(env, callback);
    mid = (*env)->GetMethodID(env, cls, name, sig);
    if (mid != NULL) {
        va_start(ap, sig);
        (*env)->CallVoidMethodV(env, callback, mid, ap);
        va_end(ap);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* A string argument that is there and not empty. */
static int present(JNIEnv *env, jstring s)
{
    return s != NULL && (*env)->GetStringUTFLength(env, s) > 0;
}

static int find(const int *table, int size, int id)
{
    int i;
    for (i = 0; i < size; i++) if (table[i] == id) return i;
    return -1;
}

static void clear_all(void)
{
    int i;
    for (i = 0; i < MAX_ACCOUNTS; i++) accounts[i] = -1;
    for (i = 0; i < MAX_CALLS; i++) calls[i] = -1;
}

/* Ends a call once: known or ringing ids go to DISCONNECTED, -1 and ended ids do nothing. */
static jboolean end_call(JNIEnv *env, jint cid)
{
    int slot;
    if (cid < 0 || callback == NULL || find(ended, MAX_ENDED, cid) >= 0) return JNI_FALSE;
    slot = find(calls, MAX_CALLS, cid);
    if (slot >= 0) calls[slot] = -1;
    ended[ended_next] = cid;
    ended_next = (ended_next + 1) % MAX_ENDED;
    upcall(env, "on_call_state", "(II)V", cid, STATE_DISCONNECTED);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_sipInit
  (JNIEnv *env, jobject self, jobject context, jobject cb, jboolean front, jboolean video)
{
    if (cb == NULL) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (callback != NULL) (*env)->DeleteGlobalRef(env, callback);
    callback = (*env)->NewGlobalRef(env, cb);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_sipDeInit
  (JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    if (callback != NULL) (*env)->DeleteGlobalRef(env, callback);
    callback = NULL;
    clear_all();
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_mediaInit
  (JNIEnv *env, jobject self, jobject context)
{
    pthread_mutex_lock(&lock);
    media_ready = 1;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_mediaUnInit
  (JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    media_ready = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* Registers callerId at the room: a new account id, or -1 without init, caller or room. */
JNIEXPORT jint JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_sipReg
  (JNIEnv *env, jobject self, jstring callerId, jstring secret, jstring roomIp)
{
    jint acc = -1;
    int slot;
    pthread_mutex_lock(&lock);
    slot = find(accounts, MAX_ACCOUNTS, -1);
    if (callback != NULL && slot >= 0 && present(env, callerId) && present(env, roomIp)) {
        acc = next_account++;
        accounts[slot] = acc;
        jstring reason = (*env)->NewStringUTF(env, "OK");
        upcall(env, "on_reg_state2", "(IIILjava/lang/String;)V", acc, 200, 3600, reason);
        (*env)->DeleteLocalRef(env, reason);
    }
    pthread_mutex_unlock(&lock);
    return acc;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_sipUnReg
  (JNIEnv *env, jobject self, jint acc)
{
    jboolean ok;
    pthread_mutex_lock(&lock);
    ok = acc >= 0 && find(accounts, MAX_ACCOUNTS, acc) >= 0;
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_sipAccDel
  (JNIEnv *env, jobject self, jint acc)
{
    int slot;
    pthread_mutex_lock(&lock);
    slot = acc >= 0 ? find(accounts, MAX_ACCOUNTS, acc) : -1;
    if (slot >= 0) accounts[slot] = -1;
    pthread_mutex_unlock(&lock);
    return slot >= 0;
}

/*
 * Calls number through the room on a registered account: a new call id, reported as calling,
 * early and confirmed (the room answers). -1 for an unknown account, a missing number or header
 * arrays of different lengths.
 */
JNIEXPORT jint JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_sipCall
  (JNIEnv *env, jobject self, jint acc, jstring number, jstring phone, jstring server,
   jstring mode, jobjectArray keys, jobjectArray values)
{
    jint cid = -1;
    int slot;
    pthread_mutex_lock(&lock);
    slot = find(calls, MAX_CALLS, -1);
    if (callback != NULL && slot >= 0 && acc >= 0 && find(accounts, MAX_ACCOUNTS, acc) >= 0
            && present(env, number)
            && (keys == NULL || values == NULL
                || (*env)->GetArrayLength(env, keys) == (*env)->GetArrayLength(env, values))) {
        cid = next_call++;
        calls[slot] = cid;
        upcall(env, "on_call_state", "(II)V", cid, STATE_CALLING);
        upcall(env, "on_call_state", "(II)V", cid, STATE_EARLY);
        upcall(env, "on_call_state", "(II)V", cid, STATE_CONFIRMED);
    }
    pthread_mutex_unlock(&lock);
    return cid;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_sipAnsCall
  (JNIEnv *env, jobject self, jint cid)
{
    jboolean ok = JNI_FALSE;
    int slot;
    pthread_mutex_lock(&lock);
    if (cid >= 0 && callback != NULL && find(ended, MAX_ENDED, cid) < 0) {
        slot = find(calls, MAX_CALLS, cid);
        if (slot < 0) slot = find(calls, MAX_CALLS, -1);
        if (slot >= 0) {
            calls[slot] = cid;
            ok = JNI_TRUE;
            upcall(env, "on_call_state", "(II)V", cid, STATE_CONFIRMED);
        }
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_sipRejCall
  (JNIEnv *env, jobject self, jint cid)
{
    jboolean ok;
    pthread_mutex_lock(&lock);
    ok = end_call(env, cid);
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_sipHangCall
  (JNIEnv *env, jobject self, jint cid)
{
    jboolean ok;
    pthread_mutex_lock(&lock);
    ok = end_call(env, cid);
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_SipSendDtmf
  (JNIEnv *env, jobject self, jint cid, jint digit)
{
    jboolean ok;
    pthread_mutex_lock(&lock);
    ok = cid >= 0 && find(calls, MAX_CALLS, cid) >= 0;
    pthread_mutex_unlock(&lock);
    return ok;
}

/* Media controls: there is no camera, speaker or microphone to drive; they succeed once media
 * is initialised. */
static jboolean media_ok(void)
{
    jboolean ok;
    pthread_mutex_lock(&lock);
    ok = media_ready ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_mediaSendVie
  (JNIEnv *env, jobject self) { return media_ok(); }

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_mediaStopVie
  (JNIEnv *env, jobject self) { return media_ok(); }

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_mediaSetSpeaker
  (JNIEnv *env, jobject self, jboolean enable) { return media_ok(); }

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_mediaSetMic
  (JNIEnv *env, jobject self, jboolean enable) { return media_ok(); }

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_mediaOpenCam
  (JNIEnv *env, jobject self, jint cam) { return media_ok(); }

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_mediaCamRot
  (JNIEnv *env, jobject self, jint rot) { return media_ok(); }

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_mediaCloseCam
  (JNIEnv *env, jobject self) { return media_ok(); }

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_SetAudioCodecParam
  (JNIEnv *env, jobject self, jint pt, jint clockRate, jint bitRate, jint channels, jint p0,
   jint p1, jint p2, jint p3, jboolean dtxOff, jint ptime, jint vie, jint payloadType,
   jboolean vadOff, jboolean filterOff)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_VeClientJNI_SetVideoCodecParam
  (JNIEnv *env, jobject self, jint codec, jint maxRate, jint minRate, jint avgRate, jint maxFps,
   jint sizeLevel, jint width, jint height, jint quality, jint iFrame, jint gop, jboolean inVie,
   jboolean multiSlice, jboolean idr, jboolean wxh, jboolean gmu, jboolean reserved)
{
    return JNI_TRUE;
}
