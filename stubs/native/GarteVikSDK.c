/*
 * Stand-in for libGarteVikSDK.so, the client of the command ("YP") server behind
 * com.dratevex.voiceeasy.YPClientJni. That server commands other machines and is not rebuilt
 * here: this plain stand-in answers each command at once, on the calling thread, through the
 * YPClientJniCB handed to connectCmd, with values computed from the arguments and from what
 * this client itself did (its sign-in, the orders it created, grabbed or closed). Ids are
 * counted up. While connected, a daemon thread reports a heartbeat every minute.
 * Events that only the server starts (a new order for a translator, an order grabbed by a
 * translator, an incoming call, the partner answering or hanging up, a message from the partner,
 * a kick-out) are never made up here: a test or a run plays the server by calling the callback
 * object the service holds. So the stand-in knows of no other client: it counts no translators
 * online and holds no messages addressed to this one.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define HEARTBEAT_SECONDS 60
#define MAX_ORDERS 64

/* order states as the app reads them from onOrderStatusRsp */
#define ORDER_WAITING 1
#define ORDER_TAKEN 2
#define ORDER_CLOSED 3

/* answer codes: 0 ok, 1 refused; compete answers as the app reads them */
#define RC_OK 0
#define RC_REFUSED 1
#define RC_ORDER_CLOSED 1018
#define RC_ORDER_TAKEN 1020

struct order {
    char *id;                /* NULL = free slot */
    int state;
    int session;             /* session made when this client grabbed the order */
    jstring taker;           /* global refs to what the grabbing translator sent */
    jstring takerSysId;
    jstring takerName;
    jstring takerImage;
    jstring takerDevId;
    int takerDevType;
};

static JavaVM *jvm;
static pthread_mutex_t lock;
static pthread_cond_t heartbeat_wake;
static int heartbeat_gen;           /* bumped on connect and disconnect; a stale thread ends */
static jobject callback;            /* global ref to the YPClientJniCB, NULL while disconnected */
static char *host;                  /* the server host given to connectCmd, handed out as room */
static char *signed_in;             /* caller id signed in, NULL when signed out */
static int next_order = 1, next_session = 1, next_message = 1, next_cdr = 1;
static struct order orders[MAX_ORDERS];
static int order_slot;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    pthread_mutexattr_t attr;
    jvm = vm;
    pthread_mutexattr_init(&attr);
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&lock, &attr);
    pthread_mutexattr_destroy(&attr);
    pthread_cond_init(&heartbeat_wake, NULL);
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

static jstring str(JNIEnv *env, const char *s)
{
    return (*env)->NewStringUTF(env, s);
}

static jstring num(JNIEnv *env, int n)
{
    char buf[16];
    snprintf(buf, sizeof buf, "%d", n);
    return (*env)->NewStringUTF(env, buf);
}

/* A string argument that is there and not empty. */
static int present(JNIEnv *env, jstring s)
{
    return s != NULL && (*env)->GetStringUTFLength(env, s) > 0;
}

/* A malloc'd copy of a string argument, NULL for a null one. */
static char *copy(JNIEnv *env, jstring s)
{
    const char *chars;
    char *result;
    if (s == NULL) return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) return NULL;
    result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

static int same(JNIEnv *env, jstring s, const char *c)
{
    char *given = copy(env, s);
    int equal = given != NULL && c != NULL && strcmp(given, c) == 0;
    free(given);
    return equal;
}

static jstring keep(JNIEnv *env, jstring s)
{
    return s == NULL ? NULL : (jstring) (*env)->NewGlobalRef(env, s);
}

static void drop(JNIEnv *env, jstring *s)
{
    if (*s != NULL) (*env)->DeleteGlobalRef(env, *s);
    *s = NULL;
}

static void free_order(JNIEnv *env, struct order *o)
{
    free(o->id);
    o->id = NULL;
    drop(env, &o->taker);
    drop(env, &o->takerSysId);
    drop(env, &o->takerName);
    drop(env, &o->takerImage);
    drop(env, &o->takerDevId);
}

static struct order *find_order(JNIEnv *env, jstring id)
{
    struct order *found = NULL;
    char *given = copy(env, id);
    int i;
    for (i = 0; given != NULL && i < MAX_ORDERS; i++) {
        if (orders[i].id != NULL && strcmp(orders[i].id, given) == 0) {
            found = &orders[i];
            break;
        }
    }
    free(given);
    return found;
}

/* A new order entry; the oldest one is reused when the table is full. */
static struct order *add_order(JNIEnv *env, char *id, int state)
{
    struct order *o = &orders[order_slot];
    order_slot = (order_slot + 1) % MAX_ORDERS;
    free_order(env, o);
    o->id = id;
    o->state = state;
    o->session = 0;
    o->takerDevType = 0;
    return o;
}

static void *heartbeat(void *arg)
{
    int gen = (int) (long) arg;
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "GarteVikSDK heartbeat", NULL };
    struct timespec due;
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, &args) != JNI_OK) return NULL;
    pthread_mutex_lock(&lock);
    while (gen == heartbeat_gen) {
        clock_gettime(CLOCK_REALTIME, &due);
        due.tv_sec += HEARTBEAT_SECONDS;
        while (gen == heartbeat_gen
                && pthread_cond_timedwait(&heartbeat_wake, &lock, &due) != ETIMEDOUT) {
        }
        if (gen == heartbeat_gen) upcall(env, "heartBeatCB", "(I)V", (jint) time(NULL));
    }
    pthread_mutex_unlock(&lock);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* Ends the heartbeat thread of the current connection; called with the lock held. */
static void stop_heartbeat(void)
{
    heartbeat_gen++;
    pthread_cond_broadcast(&heartbeat_wake);
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_connectCmd
  (JNIEnv *env, jobject self, jobject context, jobject cb, jstring ip, jint port)
{
    pthread_t thread;
    pthread_attr_t attr;
    if (cb == NULL || !present(env, ip) || port <= 0 || port > 65535) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (callback != NULL) (*env)->DeleteGlobalRef(env, callback);
    callback = (*env)->NewGlobalRef(env, cb);
    free(host);
    host = copy(env, ip);
    free(signed_in);
    signed_in = NULL;
    stop_heartbeat();
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    pthread_create(&thread, &attr, heartbeat, (void *) (long) heartbeat_gen);
    pthread_attr_destroy(&attr);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_disConnectCmd
  (JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    stop_heartbeat();
    if (callback != NULL) (*env)->DeleteGlobalRef(env, callback);
    callback = NULL;
    free(signed_in);
    signed_in = NULL;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/*
 * Every command below needs a connection: without one it is not sent and returns false.
 * With one it returns true and the answer comes through the callback before it returns.
 */
#define CONNECTED_OR_FALSE() \
    pthread_mutex_lock(&lock); \
    if (callback == NULL) { pthread_mutex_unlock(&lock); return JNI_FALSE; }
#define DONE() \
    pthread_mutex_unlock(&lock); \
    return JNI_TRUE;

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_signInCmd
  (JNIEnv *env, jobject self, jstring veSysId, jstring callerId, jstring token, jstring devToken,
   jint loginType, jstring userAgent)
{
    CONNECTED_OR_FALSE();
    if (present(env, callerId) && (loginType == 1 || loginType == 2)) {
        free(signed_in);
        signed_in = copy(env, callerId);
        upcall(env, "signInCB", "(ILjava/lang/String;)V", RC_OK, str(env, "ok"));
    } else {
        upcall(env, "signInCB", "(ILjava/lang/String;)V", RC_REFUSED,
                str(env, "caller id or login type missing"));
    }
    DONE();
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_signOutCmd
  (JNIEnv *env, jobject self, jstring callerId, jint loginType, jstring veSysId, jstring userAgent)
{
    CONNECTED_OR_FALSE();
    if (signed_in != NULL && same(env, callerId, signed_in)) {
        free(signed_in);
        signed_in = NULL;
        upcall(env, "signOutCB", "(ILjava/lang/String;)V", RC_OK, str(env, "ok"));
    } else {
        upcall(env, "signOutCB", "(ILjava/lang/String;)V", RC_REFUSED, str(env, "not signed in"));
    }
    DONE();
}

/* Online (1) when callerId is the one signed in on this connection, else offline (0). */
JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_userStatus
  (JNIEnv *env, jobject self, jstring callerId)
{
    int online;
    CONNECTED_OR_FALSE();
    online = signed_in != NULL && same(env, callerId, signed_in);
    upcall(env, "onUserStatusRsp", "(Ljava/lang/String;ILjava/lang/String;I)V",
            callerId, online, str(env, "ok"), RC_OK);
    DONE();
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_changeStatus
  (JNIEnv *env, jobject self, jstring callerId, jint status, jint grade, jstring name,
   jstring src, jstring dst)
{
    CONNECTED_OR_FALSE();
    upcall(env, "onOfficeStateChangeRsp", "(IIILjava/lang/String;)V", status, grade,
            present(env, callerId) ? RC_OK : RC_REFUSED, str(env, "ok"));
    DONE();
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_changeRoleType
  (JNIEnv *env, jobject self, jstring callerId, jint roleType)
{
    CONNECTED_OR_FALSE();
    upcall(env, "onChangeRoleTypeRsp", "(IILjava/lang/String;)V", roleType,
            present(env, callerId) ? RC_OK : RC_REFUSED, str(env, "ok"));
    DONE();
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_videoCallCmd
  (JNIEnv *env, jobject self, jint status)
{
    CONNECTED_OR_FALSE();
    DONE();
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_partnerStatCmd
  (JNIEnv *env, jobject self, jstring callerId, jobjectArray partnerIds, jint count)
{
    CONNECTED_OR_FALSE();
    DONE();
}

/* No translators are known to this client, so the count is 0. */
JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_orderOnlineCount
  (JNIEnv *env, jobject self, jstring callerId, jstring src, jstring dst)
{
    CONNECTED_OR_FALSE();
    upcall(env, "onTranslatorNumberRsp", "(Ljava/lang/String;I)V", str(env, "ok"), 0);
    DONE();
}

/* A new waiting order with the next order id; it goes to no translator known here (0). */
JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_orderRequest
  (JNIEnv *env, jobject self, jstring callerId, jstring veSysId, jstring name, jstring photo,
   jint grade, jstring src, jstring dst, jstring userAgent, jstring nativeLang,
   jstring firstLang, jint gender, jstring country)
{
    char id[16];
    CONNECTED_OR_FALSE();
    if (present(env, callerId) && present(env, src) && present(env, dst)) {
        snprintf(id, sizeof id, "%d", next_order++);
        add_order(env, strdup(id), ORDER_WAITING);
        upcall(env, "onOrderCreate", "(IILjava/lang/String;Ljava/lang/String;)V", RC_OK, 0,
                str(env, "ok"), str(env, id));
    } else {
        upcall(env, "onOrderCreate", "(IILjava/lang/String;Ljava/lang/String;)V", RC_REFUSED, 0,
                str(env, "caller id or languages missing"), NULL);
    }
    DONE();
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_orderStatus
  (JNIEnv *env, jobject self, jstring callerId, jstring orderId)
{
    const char *sig = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V";
    struct order *o;
    jstring none;
    CONNECTED_OR_FALSE();
    none = str(env, "");
    o = present(env, orderId) ? find_order(env, orderId) : NULL;
    if (!present(env, orderId)) {
        upcall(env, "onOrderStatusRsp", sig, 0, none, none, none, 0, none, str(env, "0"), none,
                str(env, "order id missing"), RC_REFUSED);
    } else if (o != NULL && o->state == ORDER_TAKEN) {
        upcall(env, "onOrderStatusRsp", sig, ORDER_TAKEN, o->taker, o->takerSysId, o->takerName,
                o->takerDevType, o->takerDevId, num(env, o->session), o->takerImage,
                str(env, "ok"), RC_OK);
    } else {
        /* an order not known here is waiting as far as this client can tell */
        int state = o != NULL ? o->state : ORDER_WAITING;
        upcall(env, "onOrderStatusRsp", sig, state, none, none, none, 0, none, str(env, "0"), none,
                str(env, state == ORDER_CLOSED ? "closed" : "waiting"), RC_OK);
    }
    DONE();
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_closeOrderRequest
  (JNIEnv *env, jobject self, jstring orderId, jstring callerId)
{
    const char *sig = "(ILjava/lang/String;Ljava/lang/String;)V";
    struct order *o;
    CONNECTED_OR_FALSE();
    if (present(env, orderId)) {
        o = find_order(env, orderId);
        if (o == NULL) o = add_order(env, copy(env, orderId), ORDER_CLOSED);
        o->state = ORDER_CLOSED;
        upcall(env, "onOrderCloseRsp", sig, RC_OK, orderId, str(env, "ok"));
    } else {
        upcall(env, "onOrderCloseRsp", sig, RC_REFUSED, orderId, str(env, "order id missing"));
    }
    DONE();
}

/*
 * Grabs the order for translatorId: a new session id, or the same one when this translator
 * already holds it. A closed order answers 1018, one held by another translator 1020.
 */
JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_competeOrderRequest
  (JNIEnv *env, jobject self, jstring translatorId, jstring orderId, jstring name, jstring photo,
   jstring veSysId, jstring devType, jstring devId)
{
    const char *sig = "(ILjava/lang/String;Ljava/lang/String;)V";
    struct order *o;
    char *held_by;
    char *type;
    CONNECTED_OR_FALSE();
    if (!present(env, translatorId) || !present(env, orderId)) {
        upcall(env, "onOrderCompeteRspCode", sig, RC_REFUSED, str(env, "0"),
                str(env, "translator or order id missing"));
        DONE();
    }
    o = find_order(env, orderId);
    if (o == NULL) o = add_order(env, copy(env, orderId), ORDER_WAITING);
    if (o->state == ORDER_CLOSED) {
        upcall(env, "onOrderCompeteRspCode", sig, RC_ORDER_CLOSED, str(env, "0"),
                str(env, "order closed"));
        DONE();
    }
    if (o->state == ORDER_TAKEN) {
        held_by = copy(env, o->taker);
        if (!same(env, translatorId, held_by)) {
            free(held_by);
            upcall(env, "onOrderCompeteRspCode", sig, RC_ORDER_TAKEN, str(env, "0"),
                    str(env, "order taken"));
            DONE();
        }
        free(held_by);
    } else {
        o->state = ORDER_TAKEN;
        o->session = next_session++;
        o->taker = keep(env, translatorId);
        o->takerSysId = keep(env, veSysId);
        o->takerName = keep(env, name);
        o->takerImage = keep(env, photo);
        o->takerDevId = keep(env, devId);
        type = copy(env, devType);
        o->takerDevType = type != NULL ? atoi(type) : 0;
        free(type);
    }
    upcall(env, "onOrderCompeteRspCode", sig, RC_OK, num(env, o->session), str(env, "ok"));
    DONE();
}

/* The message goes out with the next message id; the answer echoes it as sent. */
JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_sendMessage
  (JNIEnv *env, jobject self, jstring sessionId, jstring from, jstring to, jstring text,
   jint type, jint seq)
{
    const char *sig = "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;I)V";
    CONNECTED_OR_FALSE();
    if (present(env, sessionId) && present(env, from) && present(env, to) && text != NULL) {
        upcall(env, "onSendMessageRsp", sig, sessionId, num(env, next_message++), seq, text, RC_OK);
    } else {
        upcall(env, "onSendMessageRsp", sig, sessionId, str(env, "0"), seq, text, RC_REFUSED);
    }
    DONE();
}

/*
 * Messages addressed to this client exist only on the server, so the answer lists none and
 * keeps the last id the caller gave.
 */
JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_queryMsg
  (JNIEnv *env, jobject self, jstring callerId, jstring sessionId, jstring sinceId, jstring sender)
{
    const char *sig = "([Ljava/lang/String;[Ljava/lang/String;[Ljava/lang/String;"
            "[Ljava/lang/String;[[BILjava/lang/String;Ljava/lang/String;I)V";
    jclass string_class;
    jclass bytes_class;
    jobjectArray none;
    jobjectArray bodies;
    CONNECTED_OR_FALSE();
    string_class = (*env)->FindClass(env, "java/lang/String");
    bytes_class = (*env)->FindClass(env, "[B");
    if (string_class == NULL || bytes_class == NULL) {
        (*env)->ExceptionClear(env);
        DONE();
    }
    none = (*env)->NewObjectArray(env, 0, string_class, NULL);
    bodies = (*env)->NewObjectArray(env, 0, bytes_class, NULL);
    upcall(env, "onQueryMsgRsp", sig, none, none, none, none, bodies, 0,
            sinceId != NULL ? sinceId : str(env, "0"),
            str(env, present(env, sessionId) ? "ok" : "session id missing"),
            present(env, sessionId) ? RC_OK : RC_REFUSED);
    DONE();
}

/*
 * Asks for a room for a call from callerId to partnerId: the room is on the server host this
 * client connected to, with the next call record (cdr) id; then the room reports ready.
 */
JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_callRoomCmd
  (JNIEnv *env, jobject self, jstring callerId, jstring partnerId, jstring calledId, jstring src,
   jstring dst, jstring callMode, jstring countryCode, jstring country, jstring parentCdrId,
   jstring orderId)
{
    const char *sig = "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V";
    char path[32];
    int cdr;
    CONNECTED_OR_FALSE();
    if (!present(env, callerId) || !present(env, partnerId)) {
        upcall(env, "roomDistributeCB", sig, RC_REFUSED, str(env, "caller or partner missing"),
                callerId, str(env, ""), str(env, ""), str(env, ""), parentCdrId);
        DONE();
    }
    cdr = next_cdr++;
    snprintf(path, sizeof path, "record/%d", cdr);
    upcall(env, "roomDistributeCB", sig, RC_OK, str(env, "ok"), callerId, str(env, host),
            num(env, cdr), str(env, path), parentCdrId != NULL ? parentCdrId : str(env, ""));
    upcall(env, "roomReadyCB", "()V");
    DONE();
}

JNIEXPORT jboolean JNICALL Java_com_dratevex_voiceeasy_YPClientJni_callCancelCmd
  (JNIEnv *env, jobject self, jstring callerId, jstring callerSide, jstring calleeSide)
{
    CONNECTED_OR_FALSE();
    if (present(env, callerId)) {
        upcall(env, "callCancelCB", "(ILjava/lang/String;)V", RC_OK, str(env, "ok"));
    } else {
        upcall(env, "callCancelCB", "(ILjava/lang/String;)V", RC_REFUSED,
                str(env, "caller id missing"));
    }
    DONE();
}
