/*
 * Reads a module's versions through the loader and records its choice in a ModuleResult.
 */
package module

import android.content.Context

/** Chooses between a module's local and remote versions. */
interface ModuleChecker {
    fun checkModuleStatus(context: Context, replyId: String, loader: ModuleLoader): ModuleResult
}
