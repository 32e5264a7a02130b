/*
 * Engine stand-in: the game's native engine is not part of this project. This library answers every
 * native method of the Java layer: each prints its class, method and plain arguments on one line
 * (arrays: their length; other objects: "object") and returns its type's zero. getGoogleValue
 * returns NULL (no licence key is made); DCAppRate's string getters return "". It renders nothing
 * and calls nothing back. Lines go to stderr, or are appended to the file named by ENGINE_LOG.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static FILE *out(void)
{
	static FILE *f = NULL;
	if (f == NULL)
	{
		const char *path = getenv("ENGINE_LOG");
		f = (path != NULL && *path != '\0') ? fopen(path, "a") : NULL;
		if (f == NULL)
			f = stderr;
	}
	return f;
}

/* Types: Z B C S I J F D as in JNI descriptors, T a string, A an array, O another object. */
static void say(JNIEnv *e, const char *name, const char *types, ...)
{
	char line[4096];
	int n = snprintf(line, sizeof line, "%s(", name);
	va_list ap;
	va_start(ap, types);
	for (const char *t = types; *t != '\0' && n < (int)sizeof line; ++t)
	{
		const char *sep = (t == types) ? "" : ", ";
		size_t room = sizeof line - n;
		switch (*t)
		{
			case 'Z': n += snprintf(line + n, room, "%s%s", sep, va_arg(ap, int) ? "true" : "false"); break;
			case 'B': case 'C': case 'S': case 'I': n += snprintf(line + n, room, "%s%d", sep, va_arg(ap, int)); break;
			case 'J': n += snprintf(line + n, room, "%s%lld", sep, (long long)va_arg(ap, jlong)); break;
			case 'F': case 'D': n += snprintf(line + n, room, "%s%g", sep, va_arg(ap, double)); break;
			case 'T':
			{
				jstring s = va_arg(ap, jstring);
				const char *chars = (s != NULL) ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
				n += (chars != NULL) ? snprintf(line + n, room, "%s\"%s\"", sep, chars) : snprintf(line + n, room, "%snull", sep);
				if (chars != NULL)
					(*e)->ReleaseStringUTFChars(e, s, chars);
				break;
			}
			case 'A':
			{
				jarray a = va_arg(ap, jarray);
				n += (a != NULL) ? snprintf(line + n, room, "%s[%d]", sep, (int)(*e)->GetArrayLength(e, a)) : snprintf(line + n, room, "%snull", sep);
				break;
			}
			default: n += snprintf(line + n, room, "%s%s", sep, va_arg(ap, jobject) != NULL ? "object" : "null"); break;
		}
	}
	va_end(ap);
	FILE *f = out();
	fprintf(f, "%s)\n", line);
	fflush(f);
}

JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_AdsHandler_nativeVideoAdsInit(JNIEnv *e, jobject o) { say(e, "AdsHandler.nativeVideoAdsInit", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_AdsHandler_nativeVideoAdAvailable(JNIEnv *e, jobject o) { say(e, "AdsHandler.nativeVideoAdAvailable", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_AdsHandler_nativeVideoAdNotAvailable(JNIEnv *e, jobject o) { say(e, "AdsHandler.nativeVideoAdNotAvailable", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_AdsHandler_nativeVideoWatchedReward(JNIEnv *e, jobject o, jint a0) { say(e, "AdsHandler.nativeVideoWatchedReward", "I", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_AdsHandler_nativeVideoWatchedNoReward(JNIEnv *e, jobject o, jint a0) { say(e, "AdsHandler.nativeVideoWatchedNoReward", "I", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_AdsHandler_nativeButtonPressed(JNIEnv *e, jobject o, jint a0, jint a1) { say(e, "AdsHandler.nativeButtonPressed", "II", a0, a1); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_AnalyticsHandler_initialise(JNIEnv *e, jclass c) { say(e, "AnalyticsHandler.initialise", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_AnalyticsHandler_destroy(JNIEnv *e, jclass c) { say(e, "AnalyticsHandler.destroy", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCAlertDialog_initialise(JNIEnv *e, jclass c) { say(e, "DCAlertDialog.initialise", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCAlertDialog_destroy(JNIEnv *e, jclass c) { say(e, "DCAlertDialog.destroy", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCApp_nativeInit(JNIEnv *e, jobject o, jstring a0, jstring a1, jstring a2, jstring a3) { say(e, "DCApp.nativeInit", "TTTT", a0, a1, a2, a3); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCApp_nativeSetAppAbnormalTerminateFlag(JNIEnv *e, jobject o, jboolean a0) { say(e, "DCApp.nativeSetAppAbnormalTerminateFlag", "Z", a0); }
JNIEXPORT jstring JNICALL Java_com_obrovan_dashycrashy_DCAppRate_nativeGetStoreID(JNIEnv *e, jclass c) { say(e, "DCAppRate.nativeGetStoreID", ""); return (*e)->NewStringUTF(e, ""); }
JNIEXPORT jstring JNICALL Java_com_obrovan_dashycrashy_DCAppRate_nativeGetSupportEmail(JNIEnv *e, jclass c) { say(e, "DCAppRate.nativeGetSupportEmail", ""); return (*e)->NewStringUTF(e, ""); }
JNIEXPORT jstring JNICALL Java_com_obrovan_dashycrashy_DCAppRate_nativeGetUserID(JNIEnv *e, jclass c) { say(e, "DCAppRate.nativeGetUserID", ""); return (*e)->NewStringUTF(e, ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCAppRate_nativeInit(JNIEnv *e, jobject o) { say(e, "DCAppRate.nativeInit", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCAppRate_nativeOnRateDismiss(JNIEnv *e, jobject o) { say(e, "DCAppRate.nativeOnRateDismiss", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCAppRate_nativeOnFeedbackDismiss(JNIEnv *e, jobject o) { say(e, "DCAppRate.nativeOnFeedbackDismiss", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCAppRate_nativeOnNotNowDismiss(JNIEnv *e, jobject o) { say(e, "DCAppRate.nativeOnNotNowDismiss", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCAudio_nativeInit(JNIEnv *e, jobject o) { say(e, "DCAudio.nativeInit", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCAudio_nativePause(JNIEnv *e, jobject o) { say(e, "DCAudio.nativePause", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCAudio_nativeResume(JNIEnv *e, jobject o) { say(e, "DCAudio.nativeResume", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCAudio_nativeUserMusicState(JNIEnv *e, jobject o, jboolean a0) { say(e, "DCAudio.nativeUserMusicState", "Z", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeCrash(JNIEnv *e, jobject o) { say(e, "DCCore.nativeCrash", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativePause(JNIEnv *e, jobject o) { say(e, "DCCore.nativePause", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeResume(JNIEnv *e, jobject o) { say(e, "DCCore.nativeResume", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeShutdown(JNIEnv *e, jobject o) { say(e, "DCCore.nativeShutdown", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeRebuild(JNIEnv *e, jobject o) { say(e, "DCCore.nativeRebuild", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeStart(JNIEnv *e, jobject o, jint a0, jint a1, jint a2) { say(e, "DCCore.nativeStart", "III", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeRestart(JNIEnv *e, jobject o, jint a0, jint a1, jint a2) { say(e, "DCCore.nativeRestart", "III", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeUpdate(JNIEnv *e, jobject o) { say(e, "DCCore.nativeUpdate", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeUpdateError(JNIEnv *e, jobject o) { say(e, "DCCore.nativeUpdateError", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeLoadTimeSynchronicity(JNIEnv *e, jobject o, jdouble a0, jdouble a1, jdouble a2) { say(e, "DCCore.nativeLoadTimeSynchronicity", "DDD", a0, a1, a2); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeSetupBreakpad(JNIEnv *e, jobject o, jstring a0) { say(e, "DCCore.nativeSetupBreakpad", "T", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeBackPressed(JNIEnv *e, jobject o) { say(e, "DCCore.nativeBackPressed", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeOpenUrl(JNIEnv *e, jobject o, jstring a0) { say(e, "DCCore.nativeOpenUrl", "T", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeSetError(JNIEnv *e, jobject o, jint a0, jstring a1) { say(e, "DCCore.nativeSetError", "IT", a0, a1); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCore_nativeResetTimer(JNIEnv *e, jobject o) { say(e, "DCCore.nativeResetTimer", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCCoreAndroid_nativeUpdateDownload(JNIEnv *e, jobject o, jint a0, jlong a1, jlong a2, jfloat a3, jlong a4) { say(e, "DCCoreAndroid.nativeUpdateDownload", "IJJFJ", a0, a1, a2, a3, a4); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCFile_nativeInit(JNIEnv *e, jobject o, jobject a0) { say(e, "DCFile.nativeInit", "O", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCFile_nativeSetAssetPath(JNIEnv *e, jobject o, jstring a0) { say(e, "DCFile.nativeSetAssetPath", "T", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCFile_nativeSetStoragePath(JNIEnv *e, jobject o, jstring a0) { say(e, "DCFile.nativeSetStoragePath", "T", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCFile_nativeAddFile(JNIEnv *e, jobject o, jlong a0, jstring a1) { say(e, "DCFile.nativeAddFile", "JT", a0, a1); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCFile_nativeUnregisterPackFiles(JNIEnv *e, jobject o) { say(e, "DCFile.nativeUnregisterPackFiles", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCFile_nativeRegisterPackFile(JNIEnv *e, jobject o, jstring a0, jboolean a1) { say(e, "DCFile.nativeRegisterPackFile", "TZ", a0, a1); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCHttpManager_nativeInit(JNIEnv *e, jobject o) { say(e, "DCHttpManager.nativeInit", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCHttpManager_nativeOnConnectionComplete(JNIEnv *e, jobject o, jint a0, jbyteArray a1, jint a2, jobjectArray a3) { say(e, "DCHttpManager.nativeOnConnectionComplete", "IAIA", a0, a1, a2, a3); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCHttpManager_nativeOnConnectionFailed(JNIEnv *e, jobject o, jint a0) { say(e, "DCHttpManager.nativeOnConnectionFailed", "I", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCInput_nativeInit(JNIEnv *e, jobject o) { say(e, "DCInput.nativeInit", ""); }
JNIEXPORT jboolean JNICALL Java_com_obrovan_dashycrashy_DCInput_nativeProcessKey(JNIEnv *e, jobject o, jint a0, jboolean a1) { say(e, "DCInput.nativeProcessKey", "IZ", a0, a1); return 0; }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCInput_nativeUpdateTouches(JNIEnv *e, jobject o, jobjectArray a0, jint a1) { say(e, "DCInput.nativeUpdateTouches", "AI", a0, a1); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCInput_nativeResetTouches(JNIEnv *e, jobject o) { say(e, "DCInput.nativeResetTouches", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCInput_nativeUpdateAccelerometer(JNIEnv *e, jobject o, jfloat a0, jfloat a1, jfloat a2) { say(e, "DCInput.nativeUpdateAccelerometer", "FFF", a0, a1, a2); }
JNIEXPORT jint JNICALL Java_com_obrovan_dashycrashy_DCLicensing_nativePlip(JNIEnv *e, jobject o, jint a0, jint a1) { say(e, "DCLicensing.nativePlip", "II", a0, a1); return 0; }
JNIEXPORT jstring JNICALL Java_com_obrovan_dashycrashy_DCLicensingGoogle_getGoogleValue(JNIEnv *e, jobject o) { say(e, "DCLicensingGoogle.getGoogleValue", ""); return NULL; }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCPlatform_nativeInit(JNIEnv *e, jobject o, jstring a0, jstring a1, jstring a2, jstring a3) { say(e, "DCPlatform.nativeInit", "TTTT", a0, a1, a2, a3); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCPlatform_nativeEnableAdvertisingID(JNIEnv *e, jobject o, jstring a0) { say(e, "DCPlatform.nativeEnableAdvertisingID", "T", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCPlatform_nativeDisableAdvertisingID(JNIEnv *e, jobject o) { say(e, "DCPlatform.nativeDisableAdvertisingID", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCReachability_nativeInit(JNIEnv *e, jobject o) { say(e, "DCReachability.nativeInit", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DCTracking_nativeInit(JNIEnv *e, jobject o) { say(e, "DCTracking.nativeInit", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DDStore_nativeSetStateFlags(JNIEnv *e, jobject o, jint a0) { say(e, "DDStore.nativeSetStateFlags", "I", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DDStore_nativeValidatePurchase(JNIEnv *e, jobject o, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jlong a6, jboolean a7) { say(e, "DDStore.nativeValidatePurchase", "TTTTTTJZ", a0, a1, a2, a3, a4, a5, a6, a7); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DDStore_nativePurchaseError(JNIEnv *e, jobject o, jstring a0, jint a1) { say(e, "DDStore.nativePurchaseError", "TI", a0, a1); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMNotifications_nativeNotificationReceived(JNIEnv *e, jobject o, jbyteArray a0, jboolean a1) { say(e, "DMNotifications.nativeNotificationReceived", "AZ", a0, a1); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeGoogleGameServicesInit(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeGoogleGameServicesInit", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeGoogleGameCloudInit(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeGoogleGameCloudInit", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeGoogleSignInSuccess(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeGoogleSignInSuccess", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeGoogleSignInFailed(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeGoogleSignInFailed", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeGoogleGameCloudSaveSuccess(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeGoogleGameCloudSaveSuccess", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeGoogleGameCloudSaveFailed(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeGoogleGameCloudSaveFailed", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeGoogleGameCloudLoadSuccess(JNIEnv *e, jobject o, jbyteArray a0) { say(e, "DMSocialServicesGoogle.nativeGoogleGameCloudLoadSuccess", "A", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeGoogleGameCloudLoadFailed(JNIEnv *e, jobject o, jint a0) { say(e, "DMSocialServicesGoogle.nativeGoogleGameCloudLoadFailed", "I", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeGoogleCloudUIResultIgnore(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeGoogleCloudUIResultIgnore", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeGoogleCloudUIResultLoad(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeGoogleCloudUIResultLoad", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeHasSignedOut(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeHasSignedOut", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeCloudButtonPressed(JNIEnv *e, jobject o, jint a0) { say(e, "DMSocialServicesGoogle.nativeCloudButtonPressed", "I", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeCaptureStarted(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeCaptureStarted", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeCaptureStopped(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeCaptureStopped", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeOverlayShown(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeOverlayShown", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_DMSocialServicesGoogle_nativeOverlayDismissed(JNIEnv *e, jobject o) { say(e, "DMSocialServicesGoogle.nativeOverlayDismissed", ""); }
JNIEXPORT jboolean JNICALL Java_com_obrovan_dashycrashy_MainActivity_nativeMainGoogleGameServicesInit(JNIEnv *e, jobject o) { say(e, "MainActivity.nativeMainGoogleGameServicesInit", ""); return 0; }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_PhoenixVideoView_nativeStartVideo(JNIEnv *e, jobject o) { say(e, "PhoenixVideoView.nativeStartVideo", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_PhoenixVideoView_nativeEndVideo(JNIEnv *e, jobject o, jboolean a0) { say(e, "PhoenixVideoView.nativeEndVideo", "Z", a0); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_TSMessage_nativeTSMessageInit(JNIEnv *e, jobject o) { say(e, "TSMessage.nativeTSMessageInit", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_TSMessage_nativeTSMessageViewInit(JNIEnv *e, jobject o) { say(e, "TSMessage.nativeTSMessageViewInit", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_TextRenderer_initialise(JNIEnv *e, jclass c) { say(e, "TextRenderer.initialise", ""); }
JNIEXPORT void JNICALL Java_com_obrovan_dashycrashy_TextRenderer_destroy(JNIEnv *e, jclass c) { say(e, "TextRenderer.destroy", ""); }
