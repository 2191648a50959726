/*
 * Stand-in for the Ixvorio particle engine (libixvorio.so), which is not part of this project.
 * It does no engine work: each native method reports its call through android.util.Log.i with
 * the tag "IxvorioEngine", as the method's name and its arguments, one space apart.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, ...)
{
	char message[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "IxvorioEngine"), (*env)->NewStringUTF(env, message));
}

#define VIEW(name) JNIEXPORT void JNICALL Java_com_sollevo_IxvorioGLSurfaceView_##name
#define RENDERER(name) JNIEXPORT void JNICALL Java_com_sollevo_IxvorioRenderer_##name
#define ACTIVITY(name) JNIEXPORT void JNICALL Java_com_sollevo_IxvorioActivity_##name

VIEW(NativeDestroyGL)(JNIEnv *env, jobject self) { report(env, "NativeDestroyGL"); }
VIEW(NativeTouchEvent)(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y) { report(env, "NativeTouchEvent %d %.1f %.1f", id, x, y); }
VIEW(NativeClearTouches)(JNIEnv *env, jobject self) { report(env, "NativeClearTouches"); }
VIEW(NativeTouchScreen)(JNIEnv *env, jobject self, jint id, jint mode) { report(env, "NativeTouchScreen %d %d", id, mode); }
VIEW(NativeOnSingleTap)(JNIEnv *env, jobject self) { report(env, "NativeOnSingleTap"); }
VIEW(NativeOnDoubleTap)(JNIEnv *env, jobject self) { report(env, "NativeOnDoubleTap"); }

RENDERER(NativeInitGL)(JNIEnv *env, jobject self) { report(env, "NativeInitGL"); }
RENDERER(NativeResize)(JNIEnv *env, jobject self, jint w, jint h) { report(env, "NativeResize %d %d", w, h); }
RENDERER(NativeRender)(JNIEnv *env, jobject self) { report(env, "NativeRender"); }
RENDERER(NativeLogWarning)(JNIEnv *env, jobject self, jstring text)
{
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	report(env, "NativeLogWarning %s", chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}

ACTIVITY(NativeSetSize)(JNIEnv *env, jobject self, jint size) { report(env, "NativeSetSize %d", size); }
ACTIVITY(NativeSetTailSize)(JNIEnv *env, jobject self, jint size) { report(env, "NativeSetTailSize %d", size); }
ACTIVITY(NativeSetNumParticles)(JNIEnv *env, jobject self, jint count) { report(env, "NativeSetNumParticles %d", count); }
ACTIVITY(NativeSetTime)(JNIEnv *env, jobject self, jint time) { report(env, "NativeSetTime %d", time); }
ACTIVITY(NativeSetColorMode)(JNIEnv *env, jobject self, jint mode) { report(env, "NativeSetColorMode %d", mode); }
ACTIVITY(NativeToggleConnectLines)(JNIEnv *env, jobject self) { report(env, "NativeToggleConnectLines"); }
