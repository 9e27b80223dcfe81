/*
 * Gathers unrelated helpers behind one class whose integer variant chooses what several interface
 * methods do: reading a flag value, turning string lists into Base64 text and back, comparing
 * module versions, listing enum names and the object returned by get. The companion object reads
 * the base and split APK paths from getApkPaths and scans them for native library entries.
 * listLibraryAbis uses those scans to collect ABI directory names, and findNativeLibrary uses them
 * to return the first matching entry. setViewFlags fills a reflection cache in companion state on
 * its first call, and every instance then reuses it. Many remaining methods return their input
 * unchanged, return a fixed value or do nothing.
 */
package app.util

import android.content.Context
import android.os.Looper
import android.text.InputFilter
import android.text.method.KeyListener
import android.text.method.TransformationMethod
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import observer.SettingObserver

import model.Level
import model.Phase
import model.Stage

import com.google.android.gms.internal.measurement.a8_2
import com.google.android.gms.internal.measurement.a9_2
import com.google.android.gms.internal.measurement.c8_2
import com.google.android.gms.internal.measurement.ca_2
import com.google.android.gms.internal.measurement.ea_2
import com.google.android.gms.internal.measurement.ia_2
import com.google.android.gms.internal.measurement.ka_2
import com.google.android.gms.internal.measurement.la_2
import com.google.android.gms.internal.measurement.m8_2
import com.google.android.gms.internal.measurement.na_2
import com.google.android.gms.internal.measurement.o8_2
import com.google.android.gms.internal.measurement.oa_2
import com.google.android.gms.internal.measurement.q9_2
import com.google.android.gms.internal.measurement.qa_2
import com.google.android.gms.internal.measurement.s9_2
import com.google.android.gms.internal.measurement.t9_2
import com.google.android.gms.internal.measurement.u7_2
import com.google.android.gms.internal.measurement.v9_2
import com.google.android.gms.internal.measurement.w7_2
import com.google.android.gms.internal.measurement.y8_2
import com.google.android.gms.internal.play_billing.w3_2
import com.google.android.gms.internal.play_billing.x5_2

import logging.Logger

import supplier.FlagSource

import io.sentry.q3_2

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.ObjectOutputStream
import java.lang.reflect.Field
import java.util.ArrayList
import java.util.HashSet
import java.util.regex.Pattern
import java.util.zip.ZipFile

import settings.Mapper
import settings.Preference

import module.ModuleChecker
import module.ModuleLoader
import module.ModuleResult

import wrapper.TextWrapper

import holder.IntHolder

import flags.FlagProvider

import installer.InstallerListener
import installer.SafeObjectInputStream

/**
 * variant is mutable and read on each call, so changing it after construction changes which branch
 * later calls take; the default 1 matches no case in any when below and always lands in its else
 * branch.
 */
class AppHelper(@JvmField var variant: Int = 1) :
    Mapper, SettingObserver, FlagSource, TextWrapper,
    ModuleChecker, FlagProvider, InstallerListener {

    // Variants outside the supported set fall back to variant 2; the second argument is ignored.
    constructor(screen: Int, sdk: Int) : this(
        if (screen in setOf(5, 9, 10, 11, 13, 15, 16, 18, 19, 20)) screen else 2
    )

    /**
     * State here is shared by every AppHelper instance, so the reflection lookup below runs at
     * most once for all of them.
     */
    companion object {
        // Set after the first lookup attempt whether or not the field was found.
        @JvmField
        var viewFlagsFetched = false

        // Stays null when the lookup failed, and setViewFlags then changes nothing.
        @JvmField
        var viewFlagsField: Field? = null

        // Both arguments must be w3_2, or a ClassCastException is thrown. Entries of extra are
        // copied into flags, or into the result of b() when d is false, after calling f, and that
        // map is returned.
        @JvmStatic
        fun mergeMaps(flags: Any?, extra: Any?): w3_2 {
            var local = flags as w3_2
            val remote = extra as w3_2
            // Returning here leaves flags untouched, so b() and f() run only when there is
            // something to merge.
            if (remote.isEmpty()) return local

            if (!local.d) {
                local = local.b()
            }

            local.f()

            if (!remote.isEmpty()) {
                local.putAll(remote)
            }

            return local
        }

        // A thread without a Looper gets null from myLooper, which never equals the main looper,
        // so the result is false.
        @JvmStatic
        fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

        // Returns the distinct ABI directory names that hold libName in any of the app's APKs. For
        // example, lib/arm64-v8a/libfoo.so and lib/x86/libfoo.so give arm64-v8a and x86, in
        // HashSet order rather than APK order.
        @JvmStatic
        fun listLibraryAbis(context: Context, libName: String): Array<String> {
            // The group matches exactly one path segment without a separator, so a deeper entry
            // such as lib/a/b/libName does not match.
            val pattern = Pattern.compile(
                "lib${File.separatorChar}([^\\${File.separatorChar}]*)" +
                        "${File.separatorChar}$libName"
            )
            val abis = HashSet<String>()
            for (path in getApkPaths(context)) {
                // An APK that cannot be opened is skipped instead of ending the whole scan.
                val apk = try {
                    ZipFile(File(path), ZipFile.OPEN_READ)
                } catch (_: IOException) {
                    continue
                }
                for (entry in apk.entries()) {
                    val match = pattern.matcher(entry.name)
                    if (match.matches()) {
                        abis.add(match.group(1))
                    }
                }
                closeQuietly(apk)
            }
            return abis.toTypedArray()
        }

        // Returns a q3_2 built from the open ZipFile, 16 and the first entry found, or null when
        // no APK holds lib/<abi>/libName for any given ABI. The ZipFile stays open inside the
        // result, so whoever holds the result must close it.
        @JvmStatic
        fun findNativeLibrary(
            context: Context,
            abis: Array<String>,
            libName: String,
            logger: Logger
        ): q3_2? {
            for (path in getApkPaths(context)) {
                var apk: ZipFile? = null
                // Opening is tried up to five times per APK; if every try throws IOException, that
                // APK is skipped.
                for (attempt in 0 until 5) {
                    apk = try {
                        ZipFile(File(path), ZipFile.OPEN_READ)
                    } catch (_: IOException) {
                        null
                    }
                    if (apk != null) break
                }
                apk ?: continue

                for (attempt in 0 until 5) {
                    // ABIs are tried in array order within each APK, so callers should list the
                    // preferred ABI first.
                    for (abi in abis) {
                        val entryPath = "lib" + File.separatorChar + abi +
                                File.separatorChar + libName
                        Logger.log(
                            "Looking for %s in APK %s...",
                            entryPath, path
                        )

                        val entry = apk.getEntry(entryPath)
                        if (entry != null) {
                            return q3_2(apk, 16, entry)
                        }
                    }
                }

                // Only an APK without a match reaches this close; a matched APK stays open inside
                // the returned q3_2.
                try { apk.close() } catch (_: IOException) {}
            }
            return null
        }

        // sourceDir always comes first and any splitSourceDirs follow in their own order. For
        // example, a base APK with two splits gives three paths, and no splits gives a single
        // path.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getApkPaths(context: Context): Array<String> {
            val appInfo = context.applicationInfo
            val extras = appInfo.splitSourceDirs
            return if (extras == null || extras.isEmpty()) {
                arrayOf(appInfo.sourceDir)
            } else {
                val paths = arrayOfNulls<String>(extras.size + 1)
                paths[0] = appInfo.sourceDir
                System.arraycopy(extras, 0, paths, 1, extras.size)
                // This unchecked cast holds because every slot is filled: slot 0 with sourceDir
                // and slots 1 to n by the arraycopy.
                paths as Array<String>
            }
        }

        // Accepts null and swallows an IOException from close; any other exception still
        // propagates.
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try { closeable.close() } catch (_: IOException) {}
            }
        }
    }

    /**
     * Any input other than an x5_2 throws ClassCastException; otherwise the result is the input's
     * b().
     */
    override fun apply(input: Any?) = (input as x5_2).b()

    override fun onSettingChanged(setting: Preference, value: Boolean) {}

    /**
     * Reverses encodeStringList by Base64-decoding the text and reading one object through
     * SafeObjectInputStream. Variant 0 casts that object straight to the list and wraps
     * IOException and ClassNotFoundException in RuntimeException. Other variants keep only String
     * items, so ["a", 1, "b"] gives ["a", "b"]; they let stream exceptions propagate, and a null
     * object makes the cast throw.
     */
    @Suppress("UNCHECKED_CAST")
    fun decodeStringList(encoded: String): List<String>? {
        return when (variant) {
            0 -> try {
                SafeObjectInputStream(ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)))
                    .readObject() as List<String>?
            } catch (e: IOException) {
                throw RuntimeException(e)
            } catch (e: ClassNotFoundException) {
                throw RuntimeException(e)
            }
            else -> {
                val bytes = Base64.decode(encoded, Base64.DEFAULT)
                val raw = SafeObjectInputStream(ByteArrayInputStream(bytes)).readObject()
                val result = arrayListOf<String>()
                for (item in raw as List<*>) {
                    if (item is String) {
                        result.add(item)
                    }
                }
                result
            }
        }
    }

    /**
     * Java-serializes the whole list and Base64-encodes it with DEFAULT flags, which insert line
     * breaks in long output. Both branches write the same text; only variant 0 wraps an
     * IOException in RuntimeException.
     */
    @Throws(IOException::class)
    fun encodeStringList(items: List<String>): String {
        return when (variant) {
            0 -> try {
                val buffer = ByteArrayOutputStream()
                val stream = ObjectOutputStream(buffer)
                stream.writeObject(items)
                stream.flush()
                Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT)
            } catch (e: IOException) {
                throw RuntimeException(e)
            }
            else -> {
                val buffer = ByteArrayOutputStream()
                val stream = ObjectOutputStream(buffer)
                stream.writeObject(items)
                stream.flush()
                Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT)
            }
        }
    }

    /**
     * The runtime type depends on the variant: Int (a Long flag truncated by toInt), Long, Boolean
     * or String. Callers must cast to match the variant they built.
     */
    override fun getFlagValue(): Any {
        return when (variant) {
            2 -> {
                // In each branch the first line only casts a shared instance, so a wrong type
                // throws ClassCastException before any value is read; the branch result comes from
                // the second line.
                a8_2.e.get() as c8_2
                (c8_2.o0.b() as Long).toInt()
            }
            3 -> {
                oa_2.e.d.d as qa_2
                qa_2.a.b() as Boolean
            }
            4 -> {
                m8_2.e.d.d as o8_2
                o8_2.a.b() as Boolean
            }
            5 -> {
                ca_2.e.d.d as ea_2
                ea_2.a.b() as Boolean
            }
            6 -> {
                a8_2.e.get() as c8_2
                (c8_2.f0.b() as Long).toInt()
            }
            7 -> {
                ia_2.e.get() as ka_2
                ka_2.f.b() as Boolean
            }
            8 -> {
                ia_2.e.get() as ka_2
                ka_2.a.b() as Boolean
            }
            9 -> {
                q9_2.e.get() as s9_2
                s9_2.f.b() as Boolean
            }
            10 -> {
                a8_2.e.get() as c8_2
                (c8_2.j0.b() as Long).toInt()
            }
            11 -> {
                t9_2.e.d.d as v9_2
                v9_2.a.b() as Boolean
            }
            12 -> {
                la_2.e.d.d as na_2
                na_2.a.b() as Boolean
            }
            13 -> {
                // Unlike the toInt branches such as 2, 6 and 10, this branch returns the Long as
                // read. A value such as 2147483648L keeps its size here, but in a toInt branch it
                // would wrap to -2147483648.
                a8_2.e.get() as c8_2
                c8_2.a.b() as Long
            }
            14 -> {
                y8_2.e.d.d as a9_2
                a9_2.a.b() as Boolean
            }
            15 -> {
                u7_2.e.d.d as w7_2
                w7_2.b.b() as Boolean
            }
            16 -> {
                a8_2.e.get() as c8_2
                (c8_2.l0.b() as Long).toInt()
            }
            17 -> {
                a8_2.e.get() as c8_2
                (c8_2.n0.b() as Long).toInt()
            }
            18 -> {
                a8_2.e.get() as c8_2
                c8_2.l.b() as String
            }
            19 -> {
                a8_2.e.get() as c8_2
                c8_2.b.b() as Long
            }
            20 -> {
                a8_2.e.get() as c8_2
                c8_2.G.b() as Long
            }
            21 -> {
                a8_2.e.get() as c8_2
                (c8_2.H.b() as Long).toInt()
            }
            22 -> {
                a8_2.e.get() as c8_2
                c8_2.P.b() as Long
            }
            23 -> {
                a8_2.e.get() as c8_2
                c8_2.y.b() as Long
            }
            24 -> {
                q9_2.e.get() as s9_2
                s9_2.e.b() as Boolean
            }
            25 -> {
                a8_2.e.get() as c8_2
                c8_2.h.b() as Long
            }
            26 -> {
                a8_2.e.get() as c8_2
                c8_2.S.b() as Long
            }
            27 -> {
                a8_2.e.get() as c8_2
                c8_2.e.b() as Long
            }
            28 -> {
                a8_2.e.get() as c8_2
                (c8_2.p0.b() as Long).toInt()
            }
            else -> {
                // Variant 1 and every number not listed above end up here.
                a8_2.e.get() as c8_2
                (c8_2.m.b() as Long).toInt()
            }
        }
    }

    override fun checkModuleStatus(context: Context, replyId: String,
                                   loader: ModuleLoader): ModuleResult {
        when (variant) {
            // Variant 25 sets status -1 whenever a local version exists and never asks for the
            // remote one. Otherwise it queries with true and sets 1 for a nonzero remote; when
            // both are 0, status is left as ModuleResult set it.
            25 -> {
                val result = ModuleResult()
                result.localVersion = loader.localVersion(context, replyId)
                when {
                    result.localVersion != 0 ->
                        result.status = -1
                    loader.remoteVersion(context, replyId, true)
                        .also { result.remoteVersion = it } != 0 ->
                        result.status = 1
                }
                return result
            }
            else -> {
                // Other variants always query the remote version, passing true when the local
                // version is 0 and false otherwise.
                val result = ModuleResult()

                val local = loader.localVersion(context, replyId).also {
                    result.localVersion = it
                }

                if (local == 0) {
                    val remote = loader.remoteVersion(context, replyId, true).also {
                        result.remoteVersion = it
                    }
                    // With no local version, remote 0 gives 0 and remote 3 gives 1, while remote
                    // -2 gives -1 because 0 < -2 fails.
                    result.status = when {
                        remote == 0 -> 0
                        local < remote -> 1
                        else -> -1
                    }
                } else {
                    val response = loader.remoteVersion(context, replyId, false).also {
                        result.remoteVersion = it
                    }
                    // A nonzero local version never gives 0: local 3 with remote 5 gives 1, while
                    // equal versions such as 3 and 3 give -1.
                    result.status = if (local < response) 1 else -1
                }

                return result
            }
        }
    }

    /**
     * Variant 22 returns a fixed String, and every other variant returns a new IntHolder(1), so
     * callers must check the type they get.
     */
    override fun get(): Any {
        return when (variant) {
            22 -> "com.google.android.datatransport.events"
            else -> IntHolder(1)
        }
    }

    /**
     * Returns the same array instance; wrapKeyListener, wrapInputConnection and wrapTransformation
     * likewise return their input unchanged.
     */
    fun filterInputs(filters: Array<InputFilter>): Array<InputFilter> = filters

    fun wrapKeyListener(listener: KeyListener): KeyListener = listener

    /**
     * No setting is ever skipped.
     */
    override fun shouldSkip(setting: Preference) = false

    override fun logDiagnostic() {
        Log.d("ProfileInstaller",
            "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Maps the code to its constant name and logs it under the ProfileInstaller tag; 9 and any
     * other unlisted code log an empty message.
     */
    override fun logResultCode(code: Int, error: Any?) {
        val label = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        when (code) {
            // Codes 6, 7 and 8 log at error level with error cast to Throwable, so a non-null
            // error of another type throws ClassCastException. All other codes log at debug level
            // and ignore error.
            6, 7, 8 -> Log.e("ProfileInstaller", label, error as Throwable?)
            else -> Log.d("ProfileInstaller", label)
        }
    }

    /**
     * Always reports false, whatever the variant.
     */
    fun isSupported(): Boolean = false

    fun wrapInputConnection(connection: InputConnection,
                            editorInfo: EditorInfo) = connection

    /**
     * These setters discard their argument and keep no state.
     */
    fun setPreloadEnabled(enabled: Boolean) {}

    fun setCompressed(compressed: Boolean) {}

    fun setSkipFile(skip: Boolean) {}

    fun setTracking(tracking: Boolean) {}

    /**
     * The first call looks up the mViewFlags field by reflection and caches the outcome in the
     * companion; every call then rewrites that field on the given view.
     */
    fun setViewFlags(view: View, flags: Int) {
        if (!viewFlagsFetched) {
            try {
                viewFlagsField = View::class.java.getDeclaredField("mViewFlags").apply {
                    isAccessible = true
                }
            } catch (_: NoSuchFieldException) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ")
            }
            // Set even after a failed lookup, so a missing field is logged only once, and later
            // calls skip straight past the write.
            viewFlagsFetched = true
        }

        val field = viewFlagsField
        if (field != null) {
            try {
                // For example, current 0x1f with flags 0x8 gives 0x1b: bits 0x3 and 0x10 are kept
                // and the 0xc bits become 0x8. Any bits of flags outside 0xc are set as well.
                val current = field.getInt(view)
                // Replace only the bits covered by 0xc with the given flags.
                field.setInt(view, flags or (current and 0xc.inv()))
            } catch (_: IllegalAccessException) {}
        }
    }

    /**
     * Variant 18 lists Stage, 19 lists Level and all others list Phase, in declaration order. Each
     * entry comes from toString, which is the constant's name unless the enum overrides it.
     */
    fun getEnumNames(): ArrayList<String> {
        return when (variant) {
            18 -> {
                val values = Stage.values()
                ArrayList<String>(values.size).apply {
                    values.forEach { add(it.toString()) }
                }
            }
            19 -> {
                val values = Level.values()
                ArrayList<String>(values.size).apply {
                    values.forEach { add(it.toString()) }
                }
            }
            else -> {
                val values = Phase.values()
                ArrayList<String>(values.size).apply {
                    values.forEach { add(it.toString()) }
                }
            }
        }
    }

    fun wrapTransformation(method: TransformationMethod): TransformationMethod = method
}
