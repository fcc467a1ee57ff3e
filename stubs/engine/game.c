/*
 * Stand-in for the native game engine. The real engine is a cocos2d-x C++ library with the game's
 * own code; it is not part of this project. This library implements every native callback that the
 * Java side declares, and only logs each call, through android.util.Log.i under the tag "GameEngine",
 * as "Class.method arg1 arg2 ..." (each argument as String.valueOf gives it), for tests and runs.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

/* Returns from the calling function when a Java exception is pending; the exception is printed and cleared. */
#define CHECK(env) if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); return; }

/*
 * Logs one call. func is the JNI function name, Java_<package>_<Class>_<method> (no name here needs
 * JNI escapes), from which "Class.method" is taken. kinds holds one letter per argument: I int, J long,
 * Z boolean, L object; the arguments follow it.
 */
static void logCall(JNIEnv *env, const char *func, const char *kinds, ...)
{
    const char *method = strrchr(func, '_'), *cls = method - 1;
    while (*cls != '_')
        cls--;
    char name[128];
    snprintf(name, sizeof name, "%.*s.%s", (int) (method - cls - 1), cls + 1, method + 1);

    jclass builderClass = (*env)->FindClass(env, "java/lang/StringBuilder");
    CHECK(env);
    jobject builder = (*env)->NewObject(env, builderClass,
            (*env)->GetMethodID(env, builderClass, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, name));
    CHECK(env);
    jvalue values[8]; /* no native here takes more than 5 arguments */
    va_list args;
    va_start(args, kinds);
    for (int i = 0; kinds[i]; i++) {
        switch (kinds[i]) {
            case 'I': values[i].i = va_arg(args, jint); break;
            case 'J': values[i].j = va_arg(args, jlong); break;
            case 'Z': values[i].z = (jboolean) va_arg(args, int); break;
            default: values[i].l = va_arg(args, jobject); break;
        }
    }
    va_end(args);
    for (int i = 0; kinds[i]; i++) {
        (*env)->CallObjectMethod(env, builder, (*env)->GetMethodID(env, builderClass, "append", "(C)Ljava/lang/StringBuilder;"), (jchar) ' ');
        CHECK(env);
        const char *appendSig = kinds[i] == 'I' ? "(I)Ljava/lang/StringBuilder;" : kinds[i] == 'J' ? "(J)Ljava/lang/StringBuilder;"
                : kinds[i] == 'Z' ? "(Z)Ljava/lang/StringBuilder;" : "(Ljava/lang/Object;)Ljava/lang/StringBuilder;";
        (*env)->CallObjectMethodA(env, builder, (*env)->GetMethodID(env, builderClass, "append", appendSig), &values[i]);
        CHECK(env);
    }
    jobject message = (*env)->CallObjectMethod(env, builder,
            (*env)->GetMethodID(env, builderClass, "toString", "()Ljava/lang/String;"));
    CHECK(env);
    jclass logClass = (*env)->FindClass(env, "android/util/Log");
    CHECK(env);
    (*env)->CallStaticIntMethod(env, logClass,
            (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
            (*env)->NewStringUTF(env, "GameEngine"), message);
    CHECK(env);
}

#define LOG(...) logCall(env, __func__, __VA_ARGS__)
#define APP(method) JNIEXPORT void JNICALL Java_com_my_juggernautwars_JuggernautWars_##method
#define KEYBOARD(method) JNIEXPORT void JNICALL Java_com_my_juggernautwars_NativeKeyboardDlg_##method
#define POPUP(method) JNIEXPORT void JNICALL Java_com_my_juggernautwars_PopupNotificationActivity_##method
#define VIDEO(method) JNIEXPORT void JNICALL Java_com_my_juggernautwars_SupersonicRewardedVideoListener_##method
#define MRGS(method) JNIEXPORT void JNICALL Java_games_my_mrgs_MRGServiceCpp_##method
#define SOCIAL(method) JNIEXPORT void JNICALL Java_com_my_mcsocial_MCSocialCpp_##method
#define FACEBOOK(method) JNIEXPORT void JNICALL Java_com_my_mcsocial_MCSocialFacebookHelper_##method
#define IMAGES(method) JNIEXPORT void JNICALL Java_com_my_mcsocial_MCSocialImageLoader_##method

APP(nativeCheckLibrary)(JNIEnv *env, jclass cls) { LOG(""); }

KEYBOARD(onEditingFinished)(JNIEnv *env, jclass cls, jstring text) { LOG("L", text); }
KEYBOARD(onTextChanged)(JNIEnv *env, jclass cls, jstring text) { LOG("L", text); }
KEYBOARD(onKeyboardDialogClosed)(JNIEnv *env, jclass cls) { LOG(""); }
KEYBOARD(onKeyboardDidShow)(JNIEnv *env, jclass cls) { LOG(""); }
KEYBOARD(onKeyboardDidHide)(JNIEnv *env, jclass cls) { LOG(""); }
KEYBOARD(onKeyboardResized)(JNIEnv *env, jclass cls) { LOG(""); }

POPUP(onQuickReply)(JNIEnv *env, jclass cls, jstring text, jstring params) { LOG("LL", text, params); }

VIDEO(onVideoAdError)(JNIEnv *env, jclass cls, jint error, jstring message) { LOG("IL", error, message); }
VIDEO(onVideoAdEnded)(JNIEnv *env, jclass cls, jboolean hasRewarded) { LOG("Z", hasRewarded); }

MRGS(initMrgsGameCentre)(JNIEnv *env, jclass cls) { LOG(""); }
MRGS(onMrgsNewGCContent)(JNIEnv *env, jclass cls) { LOG(""); }
MRGS(onMrgsCloseShowcase)(JNIEnv *env, jclass cls) { LOG(""); }
MRGS(onMrgsAdvertisingLoaded)(JNIEnv *env, jclass cls) { LOG(""); }
MRGS(onMrgsAdvertisingFinished)(JNIEnv *env, jclass cls, jboolean isAdvertisingDisplayed) { LOG("Z", isAdvertisingDisplayed); }
MRGS(onAdmanLoadComplete)(JNIEnv *env, jclass cls, jint admanServiceId, jboolean isValid, jobject banners) { LOG("IZL", admanServiceId, isValid, banners); }
MRGS(onAdmanViewComplete)(JNIEnv *env, jclass cls, jint admanServiceId) { LOG("I", admanServiceId); }
MRGS(onAdmanNoAd)(JNIEnv *env, jclass cls, jint admanServiceId) { LOG("I", admanServiceId); }
MRGS(onMyComSupportClose)(JNIEnv *env, jclass cls) { LOG(""); }
MRGS(onMyComSupportError)(JNIEnv *env, jclass cls, jstring error) { LOG("L", error); }
MRGS(onClickOnNotification)(JNIEnv *env, jclass cls, jint idNotify, jstring title, jstring msg, jboolean isLocal, jstring jsondata) { LOG("ILLZL", idNotify, title, msg, isLocal, jsondata); }
MRGS(onReceivedNotification)(JNIEnv *env, jclass cls, jint idNotify, jstring title, jstring msg, jboolean isLocal) { LOG("ILLZ", idNotify, title, msg, isLocal); }
MRGS(onCountryByGeoIpReceived)(JNIEnv *env, jclass cls, jstring country) { LOG("L", country); }

/* Appends separator and the item's String field to text (at most size bytes in all); "null" for null. */
static void appendField(JNIEnv *env, jobject item, const char *separator, const char *field, char *text, size_t size)
{
    jstring value = (*env)->GetObjectField(env, item, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, item), field, "Ljava/lang/String;"));
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : "null";
    snprintf(text + strlen(text), size - strlen(text), "%s%s", separator, chars);
    if (value)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Reads each product's fields, as the engine does, and logs them as [sku type priceValue currencyCode, ...]. */
MRGS(onLoadProductsDidFinished)(JNIEnv *env, jclass cls, jobject items)
{
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jint count = (*env)->CallIntMethod(env, items, (*env)->GetMethodID(env, listClass, "size", "()I"));
    char text[4096] = "[";
    for (jint i = 0; i < count; i++) {
        jobject item = (*env)->CallObjectMethod(env, items, (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;"), i);
        CHECK(env);
        appendField(env, item, i > 0 ? ", " : "", "sku", text, sizeof text);
        appendField(env, item, " ", "type", text, sizeof text);
        jdouble price = (*env)->GetDoubleField(env, item, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, item), "priceValue", "D"));
        snprintf(text + strlen(text), sizeof text - strlen(text), " %g", price);
        appendField(env, item, " ", "currencyCode", text, sizeof text);
    }
    snprintf(text + strlen(text), sizeof text - strlen(text), "]");
    LOG("L", (*env)->NewStringUTF(env, text));
}

MRGS(onLoadPromoBannersDidFinished)(JNIEnv *env, jclass cls, jstring data) { LOG("L", data); }
MRGS(onLoadServerDataDidFinished)(JNIEnv *env, jclass cls, jstring data) { LOG("L", data); }
MRGS(onPurchaseComplete)(JNIEnv *env, jclass cls, jstring sku, jstring orderId, jstring receipt) { LOG("LLL", sku, orderId, receipt); }
MRGS(onPurchaseFail)(JNIEnv *env, jclass cls, jstring sku, jstring error) { LOG("LL", sku, error); }
MRGS(onMyComSupportTicketResponse)(JNIEnv *env, jclass cls, jboolean hasNotifications) { LOG("Z", hasNotifications); }

SOCIAL(onGetAccountPermissionResult)(JNIEnv *env, jclass cls, jboolean result, jint socialNetwork) { LOG("ZI", result, socialNetwork); }
SOCIAL(onIsGooglePlayLoggedInCallback)(JNIEnv *env, jclass cls, jboolean signedIn) { LOG("Z", signedIn); }
SOCIAL(onLoginSuccess)(JNIEnv *env, jclass cls, jint socialNetwork) { LOG("I", socialNetwork); }
SOCIAL(onLoginError)(JNIEnv *env, jclass cls, jint socialNetwork, jobject ex) { LOG("IL", socialNetwork, ex); }
SOCIAL(onTwitterIdsSuccess)(JNIEnv *env, jclass cls, jboolean currentUser, jobject ids) { LOG("ZL", currentUser, ids); }
SOCIAL(onTwitterIdsError)(JNIEnv *env, jclass cls, jboolean currentUser, jobject ex) { LOG("ZL", currentUser, ex); }
SOCIAL(onUserError)(JNIEnv *env, jclass cls, jint socialNetwork, jobject ex) { LOG("IL", socialNetwork, ex); }
SOCIAL(onCurrentUserSuccess)(JNIEnv *env, jclass cls, jint socialNetwork, jobject user) { LOG("IL", socialNetwork, user); }
SOCIAL(onCurrentUserError)(JNIEnv *env, jclass cls, jint socialNetwork, jobject ex) { LOG("IL", socialNetwork, ex); }
SOCIAL(onUserSuccess)(JNIEnv *env, jclass cls, jint socialNetwork, jobject user) { LOG("IL", socialNetwork, user); }
SOCIAL(onFriendsIdsSuccess)(JNIEnv *env, jclass cls, jint socialNetwork, jobject ids) { LOG("IL", socialNetwork, ids); }
SOCIAL(onFriendsIdsError)(JNIEnv *env, jclass cls, jint socialNetwork, jobject ex) { LOG("IL", socialNetwork, ex); }
SOCIAL(onUsersSuccess)(JNIEnv *env, jclass cls, jint socialNetwork, jobject users) { LOG("IL", socialNetwork, users); }
SOCIAL(onUsersError)(JNIEnv *env, jclass cls, jint socialNetwork, jobject ex) { LOG("IL", socialNetwork, ex); }
SOCIAL(onPostSuccess)(JNIEnv *env, jclass cls, jint socialNetwork, jstring postId) { LOG("IL", socialNetwork, postId); }
SOCIAL(onPostError)(JNIEnv *env, jclass cls, jint socialNetwork, jobject ex) { LOG("IL", socialNetwork, ex); }
SOCIAL(onPostDialogSuccess)(JNIEnv *env, jclass cls, jint socialNetwork, jstring postId) { LOG("IL", socialNetwork, postId); }
SOCIAL(onPostDialogError)(JNIEnv *env, jclass cls, jint socialNetwork, jobject ex) { LOG("IL", socialNetwork, ex); }
SOCIAL(onIsGroupMemberCallback)(JNIEnv *env, jclass cls, jint socialNetwork, jstring groupId, jboolean member) { LOG("ILZ", socialNetwork, groupId, member); }
SOCIAL(onIsGroupMemberError)(JNIEnv *env, jclass cls, jint socialNetwork, jstring groupId, jobject ex) { LOG("ILL", socialNetwork, groupId, ex); }
SOCIAL(onInviteSuccess)(JNIEnv *env, jclass cls, jint socialNetwork, jstring postId, jobject ids) { LOG("ILL", socialNetwork, postId, ids); }
SOCIAL(onInviteError)(JNIEnv *env, jclass cls, jint socialNetwork, jobject ex) { LOG("IL", socialNetwork, ex); }
SOCIAL(onFacebookOpenGraphSuccess)(JNIEnv *env, jclass cls, jstring postId) { LOG("L", postId); }
SOCIAL(onFacebookOpenGraphError)(JNIEnv *env, jclass cls, jobject ex) { LOG("L", ex); }
SOCIAL(onGamesAchievementActionSuccess)(JNIEnv *env, jclass cls, jint action, jstring id) { LOG("IL", action, id); }
SOCIAL(onGamesAchievementActionError)(JNIEnv *env, jclass cls, jint action, jstring id, jobject ex) { LOG("ILL", action, id, ex); }
SOCIAL(onGamesAchievementListSuccess)(JNIEnv *env, jclass cls, jobject list) { LOG("L", list); }
SOCIAL(onGamesAchievementListError)(JNIEnv *env, jclass cls, jobject ex) { LOG("L", ex); }
SOCIAL(onGamesCurrentPlayerScoreSuccess)(JNIEnv *env, jclass cls, jobject score, jint socialNetwork) { LOG("LI", score, socialNetwork); }
SOCIAL(onGamesCurrentPlayerScoreError)(JNIEnv *env, jclass cls, jobject ex) { LOG("L", ex); }
SOCIAL(onGamesLeaderboardListSuccess)(JNIEnv *env, jclass cls, jobject leaderboards) { LOG("L", leaderboards); }
SOCIAL(onGamesLeaderboardListError)(JNIEnv *env, jclass cls, jobject ex) { LOG("L", ex); }
SOCIAL(onGamesScoreListSuccess)(JNIEnv *env, jclass cls, jstring leaderboardId, jint type, jobject scores, jstring cursor, jint socialNetwork) { LOG("LILLI", leaderboardId, type, scores, cursor, socialNetwork); }
SOCIAL(onGamesScoreListError)(JNIEnv *env, jclass cls, jstring leaderboardId, jint type, jobject ex) { LOG("LIL", leaderboardId, type, ex); }
SOCIAL(onGamesSubmitScoreSuccess)(JNIEnv *env, jclass cls, jstring leaderboardId, jlong score) { LOG("LJ", leaderboardId, score); }
SOCIAL(onGamesSubmitScoreError)(JNIEnv *env, jclass cls, jstring leaderboardId, jlong score, jobject ex) { LOG("LJL", leaderboardId, score, ex); }
SOCIAL(onJointGroupSuccess)(JNIEnv *env, jclass cls, jint socialNetwork, jstring groupId) { LOG("IL", socialNetwork, groupId); }
SOCIAL(onJointGroupError)(JNIEnv *env, jclass cls, jint socialNetwork, jstring groupId, jobject ex) { LOG("ILL", socialNetwork, groupId, ex); }
SOCIAL(onLeaveGroupSuccess)(JNIEnv *env, jclass cls, jint socialNetwork, jstring groupId) { LOG("IL", socialNetwork, groupId); }
SOCIAL(onLeaveGroupError)(JNIEnv *env, jclass cls, jint socialNetwork, jstring groupId, jobject ex) { LOG("ILL", socialNetwork, groupId, ex); }
SOCIAL(onGetAuthInfoCallback)(JNIEnv *env, jclass cls, jobject authInfo, jint socialNetwork) { LOG("LI", authInfo, socialNetwork); }

FACEBOOK(onDeleteRequestSuccess)(JNIEnv *env, jclass cls, jstring requestId) { LOG("L", requestId); }
FACEBOOK(onCheckRequestsSuccess)(JNIEnv *env, jclass cls, jstring ids) { LOG("L", ids); }
FACEBOOK(onGiftRequestSuccess)(JNIEnv *env, jclass cls, jstring ids) { LOG("L", ids); }
FACEBOOK(onDeleteRequestError)(JNIEnv *env, jclass cls, jstring error) { LOG("L", error); }
FACEBOOK(onCheckRequestsError)(JNIEnv *env, jclass cls, jstring error) { LOG("L", error); }
FACEBOOK(onGiftRequestError)(JNIEnv *env, jclass cls, jstring error) { LOG("L", error); }

IMAGES(onImageDownloaded)(JNIEnv *env, jclass cls, jint socialId, jstring url, jstring image) { LOG("ILL", socialId, url, image); }
