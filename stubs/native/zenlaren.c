/*
 * Stand-in for the game's native library (libzenlaren.so, the Cocos2d-x engine and game code):
 * each native method of com.zenlaren.zbNativeHelper prints one line with its name and arguments
 * through Java's System.out, so a run shows what the game receives.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Prints name("a", "b", ...) for the given strings. */
static void sayStrings(JNIEnv *env, const char *name, int count, jstring *args)
{
    char line[8192];
    size_t len = snprintf(line, sizeof line, "%s(", name);
    for (int i = 0; i < count && len < sizeof line; i++)
    {
        const char *text = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
        len += snprintf(line + len, sizeof line - len, i ? ", \"%s\"" : "\"%s\"", text ? text : "null");
        if (text)
            (*env)->ReleaseStringUTFChars(env, args[i], text);
    }
    if (len < sizeof line)
        snprintf(line + len, sizeof line - len, ")");
    say(env, line);
}

JNIEXPORT void JNICALL Java_com_zenlaren_zbNativeHelper_CallJavaBack(JNIEnv *env, jclass cls, jstring flag, jstring params)
{
    jstring args[] = { flag, params };
    sayStrings(env, "CallJavaBack", 2, args);
}

JNIEXPORT void JNICALL Java_com_zenlaren_zbNativeHelper_SetChannelName(JNIEnv *env, jclass cls, jstring name)
{
    sayStrings(env, "SetChannelName", 1, &name);
}

JNIEXPORT void JNICALL Java_com_zenlaren_zbNativeHelper_SetInitPhoneInfo(JNIEnv *env, jclass cls, jstring name, jstring imei)
{
    jstring args[] = { name, imei };
    sayStrings(env, "SetInitPhoneInfo", 2, args);
}

JNIEXPORT void JNICALL Java_com_zenlaren_zbNativeHelper_SetLoginState(JNIEnv *env, jclass cls, jboolean state)
{
    say(env, state ? "SetLoginState(true)" : "SetLoginState(false)");
}

JNIEXPORT void JNICALL Java_com_zenlaren_zbNativeHelper_SetLoginUserData(JNIEnv *env, jclass cls, jstring userid, jstring username, jstring token)
{
    jstring args[] = { userid, username, token };
    sayStrings(env, "SetLoginUserData", 3, args);
}

JNIEXPORT void JNICALL Java_com_zenlaren_zbNativeHelper_SetPayOrderInfo(JNIEnv *env, jclass cls, jstring orderId, jstring orderSign)
{
    jstring args[] = { orderId, orderSign };
    sayStrings(env, "SetPayOrderInfo", 2, args);
}

JNIEXPORT void JNICALL Java_com_zenlaren_zbNativeHelper_SetPayOrderState(JNIEnv *env, jclass cls, jint state)
{
    char line[32];
    snprintf(line, sizeof line, "SetPayOrderState(%d)", (int) state);
    say(env, line);
}
