/*
 * Robolectric tests of AppHelper's small jobs: variant narrowing, merging of the billing map type,
 * main-thread checks, quiet closing, result-code logging, visibility flags, enum names and
 * pass-through methods. Each case builds its own AppHelper, and the no-argument constructor gives
 * variant 1. Log checks read Robolectric's ShadowLog by tag.
 */
package app.util

import android.text.InputFilter
import android.text.method.PasswordTransformationMethod
import android.text.method.TextKeyListener
import android.util.Log
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import com.google.android.gms.internal.play_billing.w3_2
import com.google.android.gms.internal.play_billing.x5_2
import holder.IntHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import settings.Preference
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.Executors

/** Jobs 1 to 3, 7, 8 and 12 to 16: the variant, maps, threads and the small pass-throughs. */
@RunWith(RobolectricTestRunner::class)
class HelperTest {

    @Test
    fun screenConstructorNarrowsUnsupportedVariants() {
        assertEquals(5, AppHelper(5, 30).variant)
        // With 30 as the second argument, variant 5 stays but 7 becomes 2; without it, 7 is kept.
        assertEquals(2, AppHelper(7, 30).variant)
        assertEquals(7, AppHelper(7).variant)
    }

    @Test
    fun mergeMapsKeepsTheFirstMapWhenTheSecondIsEmpty() {
        val first = w3_2(mapOf("a" to 1), d = false)
        // When the second map is empty, the first map itself comes back, even though d is false
        // and the map may not be changed.
        assertSame(first, AppHelper.mergeMaps(first, w3_2()))
        assertEquals(mapOf("a" to 1), first)
    }

    @Test
    fun mergeMapsCopiesAnImmutableFirstMapAndFillsAMutableOneInPlace() {
        val immutable = w3_2(mapOf("a" to 1), d = false)
        // An immutable first map is left untouched, and a new mutable map holding both entries is
        // returned.
        val merged = AppHelper.mergeMaps(immutable, w3_2(mapOf("b" to 2)))
        assertEquals(mapOf("a" to 1, "b" to 2), merged)
        assertTrue(merged.d)
        assertEquals(mapOf("a" to 1), immutable)

        val mutable = w3_2(mapOf("a" to 1))
        // A mutable first map takes the new entries in place and is itself returned.
        assertSame(mutable, AppHelper.mergeMaps(mutable, w3_2(mapOf("b" to 2))))
        assertEquals(mapOf("a" to 1, "b" to 2), mutable)
    }

    @Test(expected = ClassCastException::class)
    fun mergeMapsRefusesAnotherKindOfMap() {
        // A plain HashMap is not a w3_2, so the call throws ClassCastException.
        AppHelper.mergeMaps(hashMapOf("a" to 1), w3_2())
    }

    @Test
    fun mainThreadIsToldFromOtherThreads() {
        // Robolectric runs the test on its main thread, while the executor's thread is not main.
        assertTrue(AppHelper.isMainThread())
        assertFalse(Executors.newSingleThreadExecutor().submit<Boolean> { AppHelper.isMainThread() }.get())
    }

    @Test
    fun closeQuietlyClosesAndIgnoresNullAndIOException() {
        var closed = 0
        AppHelper.closeQuietly(Closeable { closed++ })
        // This close throws IOException after counting, so a count of 2 proves it ran and that the
        // exception was swallowed.
        AppHelper.closeQuietly(Closeable { closed++; throw IOException() })
        AppHelper.closeQuietly(null)
        assertEquals(2, closed)
    }

    @Test
    fun applyMapsThroughTheInput() {
        assertEquals("value", AppHelper().apply(x5_2("value")))
    }

    @Test
    fun getGivesATransportNameOrAHolderOfOne() {
        assertEquals("com.google.android.datatransport.events", AppHelper(22).get())
        // Variant 22 gives a transport name string, but variant 3 gives an IntHolder of 1, so
        // callers must check the type.
        assertEquals(1, (AppHelper(3).get() as IntHolder).value)
    }

    @Test
    fun resultCodesAreLoggedAtTheirLevel() {
        val helper = AppHelper()
        val error = IOException("read")
        helper.logDiagnostic()
        helper.logResultCode(1, null)
        // Code 7 is logged at ERROR, with the error attached as its throwable.
        helper.logResultCode(7, error)
        helper.logResultCode(9, null)
        // Codes 9 and 42 still produce a DEBUG line, but with an empty message.
        helper.logResultCode(42, null)
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(listOf("DIAGNOSTIC_PROFILE_IS_COMPRESSED", "RESULT_INSTALL_SUCCESS",
            "RESULT_IO_EXCEPTION", "", ""), logs.map { it.msg })
        assertEquals(listOf(Log.DEBUG, Log.DEBUG, Log.ERROR, Log.DEBUG, Log.DEBUG), logs.map { it.type })
        assertSame(error, logs[2].throwable)
    }

    @Test
    fun viewFlagsReplaceOnlyTheVisibilityBits() {
        val view = View(RuntimeEnvironment.getApplication())
        view.isClickable = true
        // INVISIBLE and then GONE each replace the visibility fully, while the clickable flag set
        // first survives both calls.
        AppHelper().setViewFlags(view, View.INVISIBLE)
        assertEquals(View.INVISIBLE, view.visibility)
        AppHelper().setViewFlags(view, View.GONE)
        assertEquals(View.GONE, view.visibility)
        assertTrue(view.isClickable)
    }

    @Test
    fun enumNamesFollowTheVariant() {
        // Variants 18, 19 and 1 give the names of Stage, Level and Phase, in declaration order.
        assertEquals(listOf("INITIAL", "RUNNING", "DONE"), AppHelper(18).getEnumNames())
        assertEquals(listOf("DEBUG", "INFO", "WARNING", "ERROR"), AppHelper(19).getEnumNames())
        assertEquals(listOf("BEFORE", "DURING", "AFTER"), AppHelper(1).getEnumNames())
    }

    @Test
    fun textInputAndSettingsPassThrough() {
        val helper = AppHelper()
        val filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        val listener = TextKeyListener.getInstance()
        val connection = BaseInputConnection(View(RuntimeEnvironment.getApplication()), false)
        val transformation = PasswordTransformationMethod.getInstance()
        // The four text helpers return what they are given, and the filter array is compared by
        // contents.
        assertArrayEquals(filters, helper.filterInputs(filters))
        assertSame(listener, helper.wrapKeyListener(listener))
        assertSame(connection, helper.wrapInputConnection(connection, EditorInfo()))
        assertSame(transformation, helper.wrapTransformation(transformation))
        assertFalse(helper.isSupported())
        // The setters and onSettingChanged are only called; the test checks that none of them
        // throws.
        helper.setPreloadEnabled(true)
        helper.setCompressed(true)
        helper.setSkipFile(true)
        helper.setTracking(true)
        helper.onSettingChanged(Preference(), true)
        assertFalse(helper.shouldSkip(Preference()))
        assertEquals(1, helper.variant)
    }
}
