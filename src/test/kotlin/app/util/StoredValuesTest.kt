/*
 * Robolectric tests of AppHelper's stored string lists, configuration flags and module checks.
 * Stored input is built as decodeStringList reads it: Java serialization, then Base64. Flag tests
 * change the shared c8_2 flags and restore them afterwards. Module tests use a loader that records
 * each remote lookup.
 */
package app.util

import android.content.Context
import android.util.Base64
import com.google.android.gms.internal.measurement.c8_2
import module.ModuleLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectOutputStream

/** Jobs 9 to 11: stored string lists, configuration flags and module versions. */
@RunWith(RobolectricTestRunner::class)
class StoredValuesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Serializes any value, null included, and encodes the bytes as Base64 with the DEFAULT flags.
     */
    private fun stored(value: Any?): String {
        val buffer = ByteArrayOutputStream()
        ObjectOutputStream(buffer).use { it.writeObject(value) }
        return Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Valid Base64 whose bytes are not an object stream, so decoding fails while reading the
     * stream header.
     */
    private val corrupt = Base64.encodeToString("not a stream".toByteArray(), Base64.DEFAULT)

    @Test
    fun stringListsComeBackAsStored() {
        for (variant in listOf(0, 1)) {
            val helper = AppHelper(variant)
            assertEquals(listOf("a", "b c"), helper.decodeStringList(helper.encodeStringList(listOf("a", "b c"))))
        }
    }

    @Test
    fun variantZeroReadsNullAndWrapsCorruptInput() {
        val helper = AppHelper(0)
        // Variant 0 gives back a stored null as null instead of throwing.
        assertNull(helper.decodeStringList(stored(null)))
        val error = runCatching { helper.decodeStringList(corrupt) }.exceptionOrNull()
        assertTrue(error is RuntimeException && error.cause is IOException)
    }

    @Test
    fun otherVariantsDropNonStringsAndLetIOExceptionThrough() {
        val helper = AppHelper(1)
        // Variant 1 keeps only the Strings: 1 and null are dropped, leaving a and b in order.
        assertEquals(listOf("a", "b"), helper.decodeStringList(stored(arrayListOf("a", 1, null, "b"))))
        assertTrue(runCatching { helper.decodeStringList(corrupt) }
            .exceptionOrNull() is IOException)
    }

    @Test
    fun storedObjectsOfOtherClassesAreRefused() {
        // File lies in java.io, outside the packages that SafeObjectInputStream lets through.
        assertTrue(runCatching { AppHelper(1).decodeStringList(stored(arrayListOf(File("f")))) }
            .exceptionOrNull() is InvalidClassException)
    }

    @Test
    fun flagValuesFollowTheVariant() {
        assertEquals(c8_2.l.value, AppHelper(18).getFlagValue())
        // Flag m holds a Long, which variant 99 returns as an Int.
        assertEquals(c8_2.m.value.toInt(), AppHelper(99).getFlagValue())
        assertEquals(false, AppHelper(3).getFlagValue())
    }

    @Test
    fun changedLongFlagsAreTruncatedOnlyWhereTheVariantGivesInt() {
        val saved = listOf(c8_2.o0.value, c8_2.a.value)
        try {
            // (1L shl 32) + 7 is 4294967303, and toInt keeps only the low 32 bits, giving 7.
            // Variant 2 drops the high part, while variant 13 returns the full Long.
            c8_2.o0.value = (1L shl 32) + 7
            c8_2.a.value = (1L shl 32) + 7
            assertEquals(7, AppHelper(2).getFlagValue())
            assertEquals((1L shl 32) + 7, AppHelper(13).getFlagValue())
        } finally {
            c8_2.o0.value = saved[0]
            c8_2.a.value = saved[1]
        }
    }

    /** Records how the remote version was asked for. */
    private class Loader(val local: Int, val remote: Int) : ModuleLoader {
        val asked = ArrayList<Boolean>()

        override fun localVersion(context: Context, id: String) = local

        /**
         * Records noLocal on each call, so the list stays empty if the remote is never asked.
         */
        override fun remoteVersion(context: Context, id: String, noLocal: Boolean): Int {
            asked.add(noLocal)
            return remote
        }
    }

    private fun check(variant: Int, local: Int, remote: Int, status: Int, asked: List<Boolean>) {
        val loader = Loader(local, remote)
        val result = AppHelper(variant).checkModuleStatus(context, "module", loader)
        assertEquals(status, result.status)
        assertEquals(local, result.localVersion)
        assertEquals(asked, loader.asked)
        // A remote that is never asked must leave remoteVersion at its default of 0.
        assertEquals(if (asked.isEmpty()) 0 else remote, result.remoteVersion)
    }

    @Test
    fun moduleStatusChoosesTheNewerVersion() {
        // Local 0 asks the remote with noLocal true. Status is 1 when the remote is newer, -1 when
        // an equal local version is kept, and 0 when both are 0.
        check(1, 0, 0, 0, listOf(true))
        check(1, 0, 5, 1, listOf(true))
        check(1, 3, 5, 1, listOf(false))
        check(1, 3, 3, -1, listOf(false))
    }

    @Test
    fun variant25KeepsAnyLocalVersionWithoutAskingTheRemote() {
        // Variant 25 returns -1 at once for any nonzero local version; with local 0 it acts like
        // variant 1.
        check(25, 3, 5, -1, emptyList())
        check(25, 0, 0, 0, listOf(true))
        check(25, 0, 4, 1, listOf(true))
    }
}
