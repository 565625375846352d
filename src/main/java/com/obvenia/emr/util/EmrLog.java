/*
 * Logs to Android's Log under the shared tag EMRSDK at debug, info or error level, dropping null
 * or empty messages. logThrowable writes the stack trace of a non-null throwable as an error.
 */
package com.obvenia.emr.util;

import android.text.TextUtils;
import android.util.Log;

public class EmrLog {

    public static void logDebug(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.d("EMRSDK", msg);
        }
    }

    public static void logInfo(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.i("EMRSDK", msg);
        }
    }

    public static void logError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.e("EMRSDK", msg);
        }
    }

    public static void logThrowable(Throwable throwable) {
        if (throwable != null) {
            logError(Log.getStackTraceString(throwable));
        }
    }
}
