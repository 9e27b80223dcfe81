/*
 * Writes each formatted message to Android's log at debug level under the tag Logger.
 */
package logging

import android.util.Log

/** Handed to the native library search, which logs each look through log(). */
class Logger {
    companion object {
        @JvmStatic
        fun log(format: String, vararg args: Any?) {
            Log.d("Logger", String.format(format, *args))
        }
    }
}
