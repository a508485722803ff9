/*
 * Stand-in for the device link's native packet codec (libapowernumjni), which cannot be had.
 * Both directions pass the text through unchanged; the length is written to the first int of
 * the info buffer, where CommApis reads it.
 */
#include <jni.h>
#include <string.h>

static jcharArray pass(JNIEnv *env, jobject info, jcharArray chs, jint len)
{
	jint *out = (*env)->GetDirectBufferAddress(env, info);
	jcharArray res = (*env)->NewCharArray(env, len);
	jchar *src = (*env)->GetCharArrayElements(env, chs, NULL);
	(*env)->SetCharArrayRegion(env, res, 0, len, src);
	(*env)->ReleaseCharArrayElements(env, chs, src, JNI_ABORT);
	if (out)
		out[0] = len;
	return res;
}

JNIEXPORT jcharArray JNICALL Java_com_zallania_tonyapi_ApowerNum_ApowerNum00(JNIEnv *env, jobject self, jobject info, jcharArray chs, jint len, jint mode)
{
	return pass(env, info, chs, len);
}

JNIEXPORT jcharArray JNICALL Java_com_zallania_tonyapi_ApowerNum_ApowerNum01(JNIEnv *env, jobject self, jobject info, jcharArray chs, jint len, jint mode)
{
	return pass(env, info, chs, len);
}
