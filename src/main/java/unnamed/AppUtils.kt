/*
 * Writes debug and error messages to Android Logcat under one fixed tag, optionally with a
 * throwable's stack trace.
 */
package unnamed

import android.util.Log

/** 日志 */
object AppUtils {
    private const val TAG = "AppUtils"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    fun logError(msg: String) {
        Log.e(TAG, msg)
    }

    fun logError(msg: String, e: Throwable) {
        Log.e(TAG, msg, e)
    }
}
