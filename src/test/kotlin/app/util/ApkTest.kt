/*
 * Robolectric tests of AppHelper's APK helpers. Each test points the application's sourceDir and
 * splitSourceDirs at paths, usually tiny zips written to a temporary folder. It then checks the
 * listed paths, the ABIs that hold a library, or the entry the search returns. Unreadable or
 * missing APKs sit among good ones to show that they are skipped, not fatal.
 */
package app.util

import android.content.Context
import logging.Logger
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Jobs 4 to 6: the app's APKs and the native libraries in them. */
@RunWith(RobolectricTestRunner::class)
class ApkTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Writes a zip with one single-byte entry per name and returns the zip's path.
     */
    private fun apk(name: String, vararg entries: String): String {
        val file = File(folder.root, name)
        ZipOutputStream(file.outputStream()).use { zip ->
            for (entry in entries) {
                zip.putNextEntry(ZipEntry(entry))
                zip.write(1)
                zip.closeEntry()
            }
        }
        return file.path
    }

    private fun install(base: String, vararg splits: String) {
        context.applicationInfo.sourceDir = base
        // With no splits, the field is set to null, as for an app without split APKs, rather than
        // to an empty array.
        context.applicationInfo.splitSourceDirs = if (splits.isEmpty()) null else arrayOf(*splits)
    }

    @Test
    fun apkPathsListBaseThenSplits() {
        install("/data/base.apk")
        assertArrayEquals(arrayOf("/data/base.apk"), AppHelper.getApkPaths(context))
        install("/data/base.apk", "/data/a.apk", "/data/b.apk")
        assertArrayEquals(arrayOf("/data/base.apk", "/data/a.apk", "/data/b.apk"),
            AppHelper.getApkPaths(context))
    }

    @Test
    fun libraryAbisAreListedOnceAndUnreadableApksSkipped() {
        // A plain text file with an .apk name, which cannot be opened as a zip.
        val broken = File(folder.root, "broken.apk").apply { writeText("not a zip") }.path
        install(
            apk("base.apk", "lib/arm64-v8a/libfoo.so", "lib/x86/libbar.so", "assets/libfoo.so"),
            broken,
            apk("split.apk", "lib/arm64-v8a/libfoo.so", "lib/x86_64/libfoo.so")
        )
        // arm64-v8a is in both APKs but counted once. x86 holds only libbar, and assets/libfoo.so
        // lies outside lib/, so neither of those counts. The result is sorted because its order is
        // not part of the check.
        assertEquals(listOf("arm64-v8a", "x86_64"), AppHelper.listLibraryAbis(context, "libfoo.so").sorted())
        // Each scanned APK is closed again: no descriptor of this process still points at one.
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { it.canonicalPath }.getOrNull() }
        assertTrue(open.none { it.startsWith(folder.root.canonicalPath) })
    }

    @Test
    fun nativeLibraryIsFoundByTheFirstAbiInTheCallersOrder() {
        // x86_64 is written first, so the result shows that the search follows the caller's ABI
        // order and not the zip's.
        val base = apk("base.apk", "lib/x86_64/libfoo.so", "lib/arm64-v8a/libfoo.so")
        install(base)
        val found = AppHelper.findNativeLibrary(context, arrayOf("arm64-v8a", "x86_64"),
            "libfoo.so", Logger())!!
        assertEquals("lib/arm64-v8a/libfoo.so", found.entry.name)
        assertEquals(base, found.zipFile.name)
        // The caller owns the open zip that comes back, and must close it.
        found.zipFile.close()
        assertTrue(ShadowLog.getLogsForTag("Logger").any {
            it.msg == "Looking for lib/arm64-v8a/libfoo.so in APK $base..."
        })
    }

    @Test
    fun nativeLibrarySearchSkipsUnreadableApksAndGivesNullWithoutMatch() {
        // missing.apk names no file, so the search has to pass over it to reach the split.
        install(File(folder.root, "missing.apk").path, apk("split.apk", "lib/x86/libfoo.so"))
        assertNull(AppHelper.findNativeLibrary(context, arrayOf("arm64-v8a"), "libfoo.so", Logger()))
        assertEquals("lib/x86/libfoo.so", AppHelper.findNativeLibrary(context, arrayOf("x86"),
            "libfoo.so", Logger())!!.entry.name)
    }
}
