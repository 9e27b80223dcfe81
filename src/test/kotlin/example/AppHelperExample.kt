/*
 * A runnable example that writes a temporary APK holding one library for two ABIs. It then lists
 * and finds that library, round-trips a stored list, reads a flag and checks a module, printing
 * each result.
 */
package example

import android.content.Context
import app.util.AppHelper
import logging.Logger
import module.ModuleLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Calls AppHelper as an app would and prints each result: mvn -B test -Dtest=AppHelperExample */
@RunWith(RobolectricTestRunner::class)
class AppHelperExample {
    @Test
    fun run() {
        val context: Context = RuntimeEnvironment.getApplication()
        val apk = File.createTempFile("base", ".apk")
        ZipOutputStream(apk.outputStream()).use { zip ->
            for (abi in listOf("arm64-v8a", "x86_64")) {
                zip.putNextEntry(ZipEntry("lib/$abi/libnative.so"))
                // The entries stay empty, since only their names matter to the search.
                zip.closeEntry()
            }
        }
        context.applicationInfo.sourceDir = apk.path

        val abis = AppHelper.listLibraryAbis(context, "libnative.so")
        println("ABIs with libnative.so: ${abis.sorted()}")
        // x86_64 comes first in the caller's order, so its entry is the one found.
        val found = AppHelper.findNativeLibrary(context, arrayOf("x86_64", "arm64-v8a"), "libnative.so", Logger())
        println("found: ${found?.entry?.name} in ${found?.zipFile?.name}")
        // Closes the zip the search left open; closeQuietly also accepts the null that a failed
        // search gives.
        AppHelper.closeQuietly(found?.zipFile)

        val helper = AppHelper(1)
        val stored = helper.encodeStringList(listOf("first", "second"))
        println("stored list read back: ${helper.decodeStringList(stored)}")
        println("flag of variant 13: ${AppHelper(13).getFlagValue()}")

        val loader = object : ModuleLoader {
            override fun localVersion(context: Context, id: String) = 3
            override fun remoteVersion(context: Context, id: String, noLocal: Boolean) = 5
        }
        // Local 3 and remote 5 give status 1, which chooses the remote.
        val result = helper.checkModuleStatus(context, "reply", loader)
        println("module: local ${result.localVersion}, remote ${result.remoteVersion}, status ${result.status}")
        apk.delete()
    }
}
