/*
 * Stand-in for the native engine libapi-native.so that jni.sip.JniLib loads (SIP signalling and
 * media). No media here. All devices of the process register at one in-process switch, which
 * routes their calls; its events reach Java as the engine's callbacks (Account.onRegister,
 * onNewCall, onNewCallEx, onNotifyMsg; Call.onRing, onAccept, onClose, onFail), in order, on one
 * thread of their own. The call platform's servers reach the switch through stubserver.rtc.Switch:
 * capability tokens, user status, group-call legs and notices.
 * pom.xml builds it with gcc into target/native.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXA 256
#define MAXC 4096
enum { RINGING = 1, UP = 2 };                                      /* call state; 0: over */
enum { REG, NEWCALL, NEWCALLEX, NOTIFY, RING, ACCEPT, CLOSE, FAIL }; /* events; from RING on, to a call */

static struct { jobject obj; int on; char uri[128], pwd[128]; } acc[MAXA];
static struct { jobject obj; int acc, peer, out, state; char grp[64]; } call[MAXC];
static struct { char user[128], token[128]; } grants[MAXA];
static int nacc = 1, ncall = 1, ngrant, nmsg, inited;
static FILE *logf;

typedef struct ev { struct ev *next; int kind, tgt, a, b; char *s1, *s2; } ev;
static ev *head, *tail;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static int running;
static JavaVM *vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *v, void *reserved) { vm = v; return JNI_VERSION_1_6; }

static void *run(void *arg) {
	static const char *name[] = { "onRegister", "onNewCall", "onNewCallEx", "onNotifyMsg", "onRing", "onAccept", "onClose", "onFail" };
	static const char *sig[] = { "(ILjava/lang/String;I)I", "(ILjava/lang/String;Ljava/lang/String;I)I", "(ILjava/lang/String;I)I",
		"(ILjava/lang/String;)I", "()I", "()I", "()I", "(ILjava/lang/String;)I" };
	JNIEnv *e;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&e, NULL);
	for (;;) {
		pthread_mutex_lock(&mu);
		while (!head) pthread_cond_wait(&cv, &mu);
		ev *v = head;
		if (!(head = v->next)) tail = NULL;
		jobject g = v->kind < RING ? acc[v->tgt].obj : call[v->tgt].obj; /* whoever is bound now */
		(*e)->PushLocalFrame(e, 8);
		jobject o = g ? (*e)->NewLocalRef(e, g) : NULL;
		pthread_mutex_unlock(&mu);
		if (o) {
			jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name[v->kind], sig[v->kind]);
			jstring s1 = v->s1 ? (*e)->NewStringUTF(e, v->s1) : NULL, s2 = v->s2 ? (*e)->NewStringUTF(e, v->s2) : NULL;
			if (m && v->kind == NEWCALL) (*e)->CallIntMethod(e, o, m, v->a, s1, s2, v->b);
			else if (m) (*e)->CallIntMethod(e, o, m, v->a, s1, v->b); /* arguments past the signature's are not read */
			if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); }
		}
		(*e)->PopLocalFrame(e, NULL);
		pthread_mutex_lock(&mu);
		if (v->kind >= CLOSE && call[v->tgt].obj) { (*e)->DeleteGlobalRef(e, call[v->tgt].obj); call[v->tgt].obj = NULL; }
		pthread_mutex_unlock(&mu);
		free(v->s1); free(v->s2); free(v);
	}
	return NULL;
}

/* queues an event; mu held */
static void post(int kind, int tgt, int a, int b, const char *s1, const char *s2) {
	ev *v = calloc(1, sizeof *v);
	pthread_t t;
	v->kind = kind; v->tgt = tgt; v->a = a; v->b = b;
	v->s1 = s1 ? strdup(s1) : NULL; v->s2 = s2 ? strdup(s2) : NULL;
	if (tail) tail->next = v; else head = v;
	tail = v;
	if (!running) running = !pthread_create(&t, NULL, run, NULL);
	pthread_cond_signal(&cv);
}

static char *str(JNIEnv *e, jstring s) {
	if (!s) return NULL;
	const char *c = (*e)->GetStringUTFChars(e, s, NULL);
	char *d = strdup(c);
	(*e)->ReleaseStringUTFChars(e, s, c);
	return d;
}

/* copies a JSON object's string member into out */
static void jget(const char *json, const char *key, char *out, int n) {
	char k[64];
	int i = 0;
	snprintf(k, sizeof k, "\"%s\":\"", key);
	const char *p = strstr(json, k);
	if (p) for (p += strlen(k); *p && *p != '"' && i < n - 1; p++) if (*p != '\\') out[i++] = *p;
	out[i] = 0;
}

/* a registered uri ("10-bob~123~Phone") answers to itself, to its leading ~-separated parts
 * ("10-bob~123", "10-bob"), to those without the "10-" prefix, and to "~Any" for the terminal type */
static int match(const char *u, const char *t) {
	size_t n = strlen(t);
	const char *d = strchr(u, '-');
	if (n > 4 && !strcmp(t + n - 4, "~Any")) n -= 4;
	if (n && !strncmp(u, t, n) && (!u[n] || u[n] == '~')) return 1;
	return n && d && !strncmp(d + 1, t, n) && (!d[1 + n] || d[1 + n] == '~');
}

static int find(const char *t, int skip) {
	for (int a = 1; a < nacc; a++) if (acc[a].on && a != skip && match(acc[a].uri, t)) return a;
	return -1;
}

static void login(int a) { /* the password must be a token granted to the account's user */
	int ok = 0;
	for (int i = 0; i < ngrant; i++) ok |= !strcmp(grants[i].token, acc[a].pwd) && match(acc[a].uri, grants[i].user);
	acc[a].on = ok;
	post(REG, a, ok ? 200 : 403, ok ? 3600 : 0, ok ? "OK" : "Forbidden", NULL);
}

/* JniLib */
JNIEXPORT jint JNICALL Java_jni_sip_JniLib_Init(JNIEnv *e, jclass c, jstring desp) { inited = 1; return 0; }
JNIEXPORT jint JNICALL Java_jni_sip_JniLib_MediaTable(JNIEnv *e, jclass c) { return 0; } /* no media */

JNIEXPORT jint JNICALL Java_jni_sip_JniLib_Uninit(JNIEnv *e, jclass c) {
	pthread_mutex_lock(&mu);
	inited = 0;
	for (int a = 1; a < nacc; a++) acc[a].on = 0;
	pthread_mutex_unlock(&mu);
	return 0;
}

JNIEXPORT jstring JNICALL Java_jni_sip_JniLib_OptVal(JNIEnv *e, jclass c, jint id, jstring val) {
	char *v = str(e, val), file[512];
	if (id == 100 && v) { /* {"file":..., "enable":0|1} */
		jget(v, "file", file, sizeof file);
		if (logf) fclose(logf);
		logf = strstr(v, "\"enable\":1") && *file ? fopen(file, "a") : NULL;
	}
	free(v);
	return NULL;
}

JNIEXPORT jint JNICALL Java_jni_sip_JniLib_Log(JNIEnv *e, jclass c, jint level, jstring tag, jstring msg) {
	if (!logf) return 0;
	char *t = str(e, tag), *m = str(e, msg);
	fprintf(logf, "%d %s: %s\n", level, t, m);
	fflush(logf);
	free(t); free(m);
	return 0;
}

/* Account */
static jint Register(JNIEnv *e, jobject self, jstring cfg) {
	char *s = str(e, cfg);
	int a = -1;
	pthread_mutex_lock(&mu);
	if (inited && nacc < MAXA) {
		a = nacc++;
		jget(s, "acc.uri", acc[a].uri, sizeof acc[a].uri);
		jget(s, "acc.pwd", acc[a].pwd, sizeof acc[a].pwd);
		acc[a].obj = (*e)->NewGlobalRef(e, self);
		login(a);
	}
	pthread_mutex_unlock(&mu);
	free(s);
	return a;
}

static jint Refresh(JNIEnv *e, jobject self, jint a) {
	pthread_mutex_lock(&mu);
	if (a > 0 && a < nacc && acc[a].obj && inited) login(a);
	pthread_mutex_unlock(&mu);
	return 0;
}

static jint accRelease(JNIEnv *e, jobject self, jint a) {
	pthread_mutex_lock(&mu);
	if (a > 0 && a < nacc && acc[a].obj) { acc[a].on = 0; (*e)->DeleteGlobalRef(e, acc[a].obj); acc[a].obj = NULL; }
	pthread_mutex_unlock(&mu);
	return 0;
}

/* Call */
static jint Invite(JNIEnv *e, jobject self, jint a, jstring uri, jstring ci, jint type) {
	char *u = str(e, uri), *i = str(e, ci);
	int h = -1, t, p;
	pthread_mutex_lock(&mu);
	if (a > 0 && a < nacc && acc[a].on && ncall < MAXC - 1) {
		h = ncall++;
		call[h].obj = (*e)->NewGlobalRef(e, self);
		call[h].acc = a; call[h].out = 1; call[h].state = RINGING;
		if ((t = find(u ? u : "", a)) < 0) {
			call[h].state = 0;
			post(FAIL, h, 404, 0, "{\"reason\":\"not found\"}", NULL);
		} else {
			p = ncall++;
			call[p].acc = t; call[p].peer = h; call[p].state = RINGING;
			call[h].peer = p;
			post(NEWCALL, t, p, type, acc[a].uri, i ? i : "");
			post(RING, h, 0, 0, NULL, NULL);
		}
	}
	pthread_mutex_unlock(&mu);
	free(u); free(i);
	return h;
}

static jint Bind(JNIEnv *e, jobject self, jint h) {
	int r = -1;
	pthread_mutex_lock(&mu);
	if (h > 0 && h < ncall && call[h].state && !call[h].obj) { call[h].obj = (*e)->NewGlobalRef(e, self); r = 0; }
	pthread_mutex_unlock(&mu);
	return r;
}

static jint Accept(JNIEnv *e, jobject self, jint h, jint type) {
	int r = -1, p;
	pthread_mutex_lock(&mu);
	if (h > 0 && h < ncall && call[h].state == RINGING && !call[h].out) {
		call[h].state = UP;
		post(ACCEPT, h, 0, 0, NULL, NULL);
		if ((p = call[h].peer) && call[p].state) { call[p].state = UP; post(ACCEPT, p, 0, 0, NULL, NULL); }
		r = 0;
	}
	pthread_mutex_unlock(&mu);
	return r;
}

static jint Hangup(JNIEnv *e, jobject self, jint h) {
	int r = -1, p;
	pthread_mutex_lock(&mu);
	if (h > 0 && h < ncall && call[h].state) {
		if ((p = call[h].peer) && call[p].state) { /* bye, or else a cancel by the caller or a decline by the callee */
			if (call[h].state == UP) post(CLOSE, p, 0, 0, NULL, NULL);
			else if (call[h].out) post(FAIL, p, 487, 0, "{\"reason\":\"cancel\"}", NULL);
			else post(FAIL, p, 603, 0, "{\"reason\":\"decline\"}", NULL);
			call[p].state = 0;
		}
		call[h].state = 0;
		r = 0;
	}
	if (h > 0 && h < ncall && call[h].obj) { (*e)->DeleteGlobalRef(e, call[h].obj); call[h].obj = NULL; }
	pthread_mutex_unlock(&mu);
	return r;
}

static jint up(int h) { return h > 0 && h < ncall && call[h].state == UP ? 0 : -1; }
static jint media(JNIEnv *e, jobject self, jint h, jobject x) { return up(h); } /* BuildVideo, TakeRemotePicture */
static jint opt(JNIEnv *e, jobject self, jint h, jint v) { return up(h); }      /* camera, DTMF, mute, fill */

static JNINativeMethod accm[] = {
	{ "Release", "(I)I", (void *)accRelease }, { "Register", "(Ljava/lang/String;)I", (void *)Register },
	{ "Refresh", "(I)I", (void *)Refresh } };
static JNINativeMethod callm[] = {
	{ "Bind", "(I)I", (void *)Bind }, { "Invite", "(ILjava/lang/String;Ljava/lang/String;I)I", (void *)Invite },
	{ "Accept", "(II)I", (void *)Accept }, { "Hangup", "(I)I", (void *)Hangup },
	{ "BuildVideo", "(ILjava/lang/Object;)I", (void *)media }, { "TakeRemotePicture", "(ILjava/lang/String;)I", (void *)media },
	{ "SelectCamera", "(II)I", (void *)opt }, { "SendDtmf", "(II)I", (void *)opt }, { "MuteMic", "(II)I", (void *)opt },
	{ "FillSend", "(II)I", (void *)opt }, { "CameraAngle", "(II)I", (void *)opt } };

JNIEXPORT jint JNICALL Java_jni_sip_JniLib_LoadNatives(JNIEnv *e, jclass c, jobject cls, jint mod) {
	if (mod == 1001) return (*e)->RegisterNatives(e, cls, accm, sizeof accm / sizeof *accm);
	if (mod == 1002) return (*e)->RegisterNatives(e, cls, callm, sizeof callm / sizeof *callm);
	return -1;
}

/* stubserver.rtc.Switch: the platform's side */
JNIEXPORT void JNICALL Java_stubserver_rtc_Switch_grant(JNIEnv *e, jclass c, jstring user, jstring token) {
	char *u = str(e, user), *t = str(e, token);
	pthread_mutex_lock(&mu);
	if (ngrant < MAXA) {
		snprintf(grants[ngrant].user, sizeof grants[0].user, "%s", u);
		snprintf(grants[ngrant++].token, sizeof grants[0].token, "%s", t);
	}
	pthread_mutex_unlock(&mu);
	free(u); free(t);
}

JNIEXPORT jint JNICALL Java_stubserver_rtc_Switch_online(JNIEnv *e, jclass c, jstring uri) {
	char *u = str(e, uri);
	int n = 0;
	pthread_mutex_lock(&mu);
	for (int a = 1; a < nacc; a++) n += acc[a].on && match(acc[a].uri, u);
	pthread_mutex_unlock(&mu);
	free(u);
	return n;
}

JNIEXPORT jint JNICALL Java_stubserver_rtc_Switch_ring(JNIEnv *e, jclass c, jstring grp, jstring uri, jstring infos, jint type) {
	char *g = str(e, grp), *u = str(e, uri), *i = str(e, infos);
	int h = -1, t;
	pthread_mutex_lock(&mu);
	if ((t = find(u, 0)) > 0 && ncall < MAXC) {
		h = ncall++;
		call[h].acc = t; call[h].state = RINGING;
		snprintf(call[h].grp, sizeof call[h].grp, "%s", g);
		post(NEWCALLEX, t, h, type, i, NULL);
	}
	pthread_mutex_unlock(&mu);
	free(g); free(u); free(i);
	return h;
}

/* ends the group's legs, of the members matching uri or, if it is null, of all */
JNIEXPORT jint JNICALL Java_stubserver_rtc_Switch_drop(JNIEnv *e, jclass c, jstring grp, jstring uri) {
	char *g = str(e, grp), *u = str(e, uri);
	int n = 0;
	pthread_mutex_lock(&mu);
	for (int h = 1; h < ncall; h++)
		if (call[h].state && !strcmp(call[h].grp, g) && (!u || match(acc[call[h].acc].uri, u))) {
			call[h].state = 0;
			post(CLOSE, h, 0, 0, NULL, NULL);
			n++;
		}
	pthread_mutex_unlock(&mu);
	free(g); free(u);
	return n;
}

/* state of a member's latest leg in the group: 1 ringing, 2 up, 0 none or over */
JNIEXPORT jint JNICALL Java_stubserver_rtc_Switch_state(JNIEnv *e, jclass c, jstring grp, jstring uri) {
	char *g = str(e, grp), *u = str(e, uri);
	int s = 0;
	pthread_mutex_lock(&mu);
	for (int h = ncall - 1; h > 0; h--)
		if (*call[h].grp && !strcmp(call[h].grp, g) && match(acc[call[h].acc].uri, u)) { s = call[h].state; break; }
	pthread_mutex_unlock(&mu);
	free(g); free(u);
	return s;
}

JNIEXPORT jint JNICALL Java_stubserver_rtc_Switch_notify(JNIEnv *e, jclass c, jstring uri, jstring json) {
	char *u = str(e, uri), *j = str(e, json);
	int n = 0;
	pthread_mutex_lock(&mu);
	for (int a = 1; a < nacc; a++) if (acc[a].on && match(acc[a].uri, u)) { post(NOTIFY, a, ++nmsg, 0, j, NULL); n++; }
	pthread_mutex_unlock(&mu);
	free(u); free(j);
	return n;
}
