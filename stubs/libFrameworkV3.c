/*
 * Stand-in for libFrameworkV3, the native engine that drives this app. The engine is not part of
 * this source and is not rebuilt here: each native method that the Java classes declare only
 * writes one line to android.util.Log under the tag FrameworkV3, with its name and arguments, and
 * returns 0, false or null. nativeUpdateApp runs every frame and writes nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define F(cls, name) JNICALL Java_com_fennenia_frameworkV3_##cls##_##name

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[2048];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "FrameworkV3"), (*env)->NewStringUTF(env, line));
}

/* Text of a Java object (toString, or "null"), copied into buf. */
static const char *text(JNIEnv *env, jobject o, char *buf, size_t size)
{
	if (o == NULL)
		return "null";
	jclass object = (*env)->FindClass(env, "java/lang/Object");
	jstring s = (jstring)(*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;"));
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

#define T(o, n) char b##n[1024]; const char *t##n = text(env, o, b##n, sizeof b##n)

/* DDMActivity */
JNIEXPORT void F(DDMActivity, nativePreInit)(JNIEnv *env, jobject self, jobject am, jstring injarpath, jstring path, jstring appId, jstring androidId, jobject mediaplayerManager)
{
	T(am, 1); T(injarpath, 2); T(path, 3); T(appId, 4); T(androidId, 5); T(mediaplayerManager, 6);
	say(env, "nativePreInit %s %s %s %s %s %s", t1, t2, t3, t4, t5, t6);
}
JNIEXPORT void F(DDMActivity, nativeInit)(JNIEnv *env, jobject self, jobject rootLayer, jint width, jint height, jint deviceType, jstring osVersion, jstring cpuInfo, jstring country, jstring language)
{
	T(rootLayer, 1); T(osVersion, 2); T(cpuInfo, 3); T(country, 4); T(language, 5);
	say(env, "nativeInit %s %d %d %d %s %s %s %s", t1, width, height, deviceType, t2, t3, t4, t5);
}
JNIEXPORT void F(DDMActivity, nativeHandleNotification)(JNIEnv *env, jobject self, jstring json)
{
	T(json, 1);
	say(env, "nativeHandleNotification %s", t1);
}
JNIEXPORT void F(DDMActivity, nativeDoCallback)(JNIEnv *env, jobject self, jint id) { say(env, "nativeDoCallback %d", id); }
JNIEXPORT void F(DDMActivity, nativeDoOneTimeCallback)(JNIEnv *env, jobject self, jint id) { say(env, "nativeDoOneTimeCallback %d", id); }
JNIEXPORT void F(DDMActivity, nativeReleaseCallback)(JNIEnv *env, jobject self, jint id) { say(env, "nativeReleaseCallback %d", id); }
JNIEXPORT jboolean F(DDMActivity, nativeOnBackButton)(JNIEnv *env, jobject self) { say(env, "nativeOnBackButton"); return JNI_FALSE; }
JNIEXPORT void F(DDMActivity, nativeUpdateApp)(JNIEnv *env, jobject self) { }
JNIEXPORT void F(DDMActivity, nativeOnKeyboardChanged)(JNIEnv *env, jobject self, jint height) { say(env, "nativeOnKeyboardChanged %d", height); }
JNIEXPORT void F(DDMActivity, nativeOnKeyboardShown)(JNIEnv *env, jobject self, jint width, jint height) { say(env, "nativeOnKeyboardShown %d %d", width, height); }
JNIEXPORT void F(DDMActivity, nativeOnKeyboardHiden)(JNIEnv *env, jobject self) { say(env, "nativeOnKeyboardHiden"); }

/* view */
JNIEXPORT jboolean F(view_MyWebClient, nativeWebViewShouldLoad)(JNIEnv *env, jobject self, jlong handle, jstring url)
{
	T(url, 1);
	say(env, "nativeWebViewShouldLoad %lld %s", (long long)handle, t1);
	return JNI_FALSE;
}
JNIEXPORT void F(view_MyWebClient, nativeWebViewLoaded)(JNIEnv *env, jobject self, jlong handle) { say(env, "nativeWebViewLoaded %lld", (long long)handle); }
JNIEXPORT void F(view_ViewTouchListener, nativeTouchBegin)(JNIEnv *env, jobject self, jlong handle, jint meta, jint x, jint y) { say(env, "nativeTouchBegin %lld %d %d %d", (long long)handle, meta, x, y); }
JNIEXPORT void F(view_ViewTouchListener, nativeTouchCancel)(JNIEnv *env, jobject self, jlong handle, jint meta) { say(env, "nativeTouchCancel %lld %d", (long long)handle, meta); }
JNIEXPORT void F(view_ViewTouchListener, nativeTouchEnd)(JNIEnv *env, jobject self, jlong handle, jint meta, jint x, jint y) { say(env, "nativeTouchEnd %lld %d %d %d", (long long)handle, meta, x, y); }
JNIEXPORT void F(view_ViewTouchListener, nativeTouchMove)(JNIEnv *env, jobject self, jlong handle, jint meta, jint x, jint y) { say(env, "nativeTouchMove %lld %d %d %d", (long long)handle, meta, x, y); }
JNIEXPORT void F(view_RichEditHelper, nativeOnPopoverDismissed)(JNIEnv *env, jclass cls) { say(env, "nativeOnPopoverDismissed"); }
JNIEXPORT void F(view_ArrayListView, nativeSelectedItem)(JNIEnv *env, jobject self, jlong ptr) { say(env, "nativeSelectedItem %lld", (long long)ptr); }
JNIEXPORT void F(view_PopoverView, nativeOnDismiss)(JNIEnv *env, jclass cls) { say(env, "nativeOnDismiss"); }
JNIEXPORT void F(view_DDMScrollView, nativeScrollBegin)(JNIEnv *env, jobject self, jlong handle) { say(env, "nativeScrollBegin %lld", (long long)handle); }
JNIEXPORT void F(view_DDMScrollView, nativeScrolling)(JNIEnv *env, jobject self, jlong handle) { say(env, "nativeScrolling %lld", (long long)handle); }
JNIEXPORT void F(view_DDMScrollView, nativeScrollDragEnd)(JNIEnv *env, jobject self, jlong handle) { say(env, "nativeScrollDragEnd %lld", (long long)handle); }
JNIEXPORT void F(view_DDMScrollView, nativeScrollEnd)(JNIEnv *env, jobject self, jlong handle) { say(env, "nativeScrollEnd %lld", (long long)handle); }
JNIEXPORT void F(view_CarouselView, nativeCarouselIndexChanged)(JNIEnv *env, jobject self, jlong handle, jint index) { say(env, "nativeCarouselIndexChanged %lld %d", (long long)handle, index); }
JNIEXPORT void F(view_CarouselView, nativeCarouselItemSelected)(JNIEnv *env, jobject self, jlong handle, jint index) { say(env, "nativeCarouselItemSelected %lld %d", (long long)handle, index); }
JNIEXPORT void F(view_RichEdit, nativeUpdateFeatures)(JNIEnv *env, jclass cls, jlong ptr, jintArray feature)
{
	char list[512] = "";
	jsize n = feature == NULL ? 0 : (*env)->GetArrayLength(env, feature);
	jint *values = n ? (*env)->GetIntArrayElements(env, feature, NULL) : NULL;
	for (jsize k = 0; k < n && strlen(list) < sizeof list - 16; k++)
		snprintf(list + strlen(list), sizeof list - strlen(list), k ? ",%d" : "%d", values[k]);
	if (values)
		(*env)->ReleaseIntArrayElements(env, feature, values, JNI_ABORT);
	say(env, "nativeUpdateFeatures %lld [%s]", (long long)ptr, list);
}
JNIEXPORT void F(view_RichEdit, nativeOnTextChanged)(JNIEnv *env, jobject self, jlong ptr) { say(env, "nativeOnTextChanged %lld", (long long)ptr); }
JNIEXPORT void F(view_RichEdit, nativeOnEndEdit)(JNIEnv *env, jobject self, jlong ptr) { say(env, "nativeOnEndEdit %lld", (long long)ptr); }
JNIEXPORT void F(view_RichEdit, nativeOnFocusChanged)(JNIEnv *env, jobject self, jlong ptr, jboolean focused) { say(env, "nativeOnFocusChanged %lld %d", (long long)ptr, focused); }
JNIEXPORT void F(view_EditTextHelper, nativeOnTextChanged)(JNIEnv *env, jclass cls, jlong ptr) { say(env, "nativeOnTextChanged %lld", (long long)ptr); }
JNIEXPORT void F(view_EditTextHelper, nativeOnFocusChanged)(JNIEnv *env, jclass cls, jlong ptr, jboolean focused) { say(env, "nativeOnFocusChanged %lld %d", (long long)ptr, focused); }
JNIEXPORT void F(view_EditTextHelper, nativeBeforeTextCleared)(JNIEnv *env, jclass cls, jlong ptr) { say(env, "nativeBeforeTextCleared %lld", (long long)ptr); }

/* camera, utils, videoplayer */
JNIEXPORT void F(camera_DDMCameaViewWraper, nativeFinished)(JNIEnv *env, jobject self, jstring path)
{
	T(path, 1);
	say(env, "nativeFinished %s", t1);
}
JNIEXPORT void F(camera_DDMCameaViewWraper, nativePrepared)(JNIEnv *env, jobject self) { say(env, "nativePrepared"); }
JNIEXPORT void F(camera_DDMCameaViewWraper, nativeCanceled)(JNIEnv *env, jobject self) { say(env, "nativeCanceled"); }
JNIEXPORT void F(utils_ShakeManager, nativeOnShakeBegin)(JNIEnv *env, jobject self, jlong handle) { say(env, "nativeOnShakeBegin %lld", (long long)handle); }
JNIEXPORT void F(utils_ShakeManager, nativeOnShakeEnd)(JNIEnv *env, jobject self, jlong handle) { say(env, "nativeOnShakeEnd %lld", (long long)handle); }
JNIEXPORT void F(utils_LocationHelper, nativeOnLocationChanged)(JNIEnv *env, jobject self, jlong handle, jfloat x, jfloat y) { say(env, "nativeOnLocationChanged %lld %f %f", (long long)handle, x, y); }
JNIEXPORT void F(videoplayer_YoutubeVideoPlayer, nativeOnReady)(JNIEnv *env, jobject self, jlong ptr) { say(env, "nativeOnReady %lld", (long long)ptr); }
JNIEXPORT void F(videoplayer_YoutubeVideoPlayer, nativeOnEnd)(JNIEnv *env, jobject self, jlong ptr) { say(env, "nativeOnEnd %lld", (long long)ptr); }
