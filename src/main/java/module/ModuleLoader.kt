/*
 * Version lookups for a module; the tests pass noLocal as true exactly when the local lookup gave
 * 0.
 */
package module

import android.content.Context

/** Tells a module's versions; the caller hands it in. 0 means no version. */
interface ModuleLoader {
    fun localVersion(context: Context, id: String): Int

    fun remoteVersion(context: Context, id: String, noLocal: Boolean): Int
}
