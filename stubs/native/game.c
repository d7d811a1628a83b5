/* Stand-in for the native game library libgame.so (the Cocos2d-x game itself): each JNI
 * function of BraveHeart's native methods prints its name and arguments on stderr;
 * nativeIsMainPage answers true, the others 0. */
#include <jni.h>
#include <stdio.h>

#define FN(name) Java_com_ixrovo_braveheart_BraveHeart_##name

static jint print_array(JNIEnv *env, const char *name, jintArray array) {
	jsize length = (*env)->GetArrayLength(env, array);
	jint *values = (*env)->GetIntArrayElements(env, array, NULL);
	fprintf(stderr, "%s(", name);
	for (jsize i = 0; i < length; i++)
		fprintf(stderr, i ? ",%d" : "%d", (int) values[i]);
	fprintf(stderr, ")\n");
	(*env)->ReleaseIntArrayElements(env, array, values, JNI_ABORT);
	return 0;
}

static jint print_int(const char *name, jint value) {
	fprintf(stderr, "%s(%d)\n", name, (int) value);
	return 0;
}

static jint print_none(const char *name) {
	fprintf(stderr, "%s()\n", name);
	return 0;
}

JNIEXPORT jboolean JNICALL FN(nativeIsMainPage)(JNIEnv *env, jclass cls) {
	print_none("nativeIsMainPage");
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(nativeSetMoney)(JNIEnv *env, jclass cls, jfloat money) {
	fprintf(stderr, "nativeSetMoney(%g)\n", (double) money);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativeAddMoneyMerchant)(JNIEnv *env, jclass cls, jint money) { return print_int("nativeAddMoneyMerchant", money); }
JNIEXPORT jint JNICALL FN(nativeAddMoneyEquip)(JNIEnv *env, jclass cls, jint money) { return print_int("nativeAddMoneyEquip", money); }
JNIEXPORT jint JNICALL FN(nativeAddMoneySkill)(JNIEnv *env, jclass cls, jint money) { return print_int("nativeAddMoneySkill", money); }
JNIEXPORT jint JNICALL FN(nativeAddMoneyTavern)(JNIEnv *env, jclass cls, jint money) { return print_int("nativeAddMoneyTavern", money); }
JNIEXPORT jint JNICALL FN(nativeSetPlayer)(JNIEnv *env, jclass cls, jintArray data) { return print_array(env, "nativeSetPlayer", data); }
JNIEXPORT jint JNICALL FN(delDBExtendAllData)(JNIEnv *env, jclass cls) { return print_none("delDBExtendAllData"); }
JNIEXPORT jint JNICALL FN(delDBSkillAllData)(JNIEnv *env, jclass cls) { return print_none("delDBSkillAllData"); }
JNIEXPORT jint JNICALL FN(delDBWeaponAllData)(JNIEnv *env, jclass cls) { return print_none("delDBWeaponAllData"); }
JNIEXPORT jint JNICALL FN(nativeSetSkill)(JNIEnv *env, jclass cls, jintArray data) { return print_array(env, "nativeSetSkill", data); }
JNIEXPORT jint JNICALL FN(nativeSetWeapon)(JNIEnv *env, jclass cls, jintArray data) { return print_array(env, "nativeSetWeapon", data); }
JNIEXPORT jint JNICALL FN(nativeNoteSuccess)(JNIEnv *env, jclass cls, jint value) { return print_int("nativeNoteSuccess", value); }
JNIEXPORT jint JNICALL FN(nativeOpenDB)(JNIEnv *env, jclass cls) { return print_none("nativeOpenDB"); }
JNIEXPORT jint JNICALL FN(nativeCloseDB)(JNIEnv *env, jclass cls) { return print_none("nativeCloseDB"); }
JNIEXPORT jint JNICALL FN(nativeSetLevel)(JNIEnv *env, jclass cls, jint level) { return print_int("nativeSetLevel", level); }
JNIEXPORT jint JNICALL FN(nativePauseBackground)(JNIEnv *env, jclass cls) { return print_none("nativePauseBackground"); }
