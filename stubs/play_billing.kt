/*
 * Stand-in for two shrunk classes of Google Play's billing library, which no registry serves:
 * a map field that can be made immutable, and a holder of one value.
 */
@file:Suppress("ClassName")

package com.google.android.gms.internal.play_billing

/** A map; d is true while it may be changed. */
class w3_2(entries: Map<Any?, Any?> = emptyMap(), @JvmField var d: Boolean = true) :
    LinkedHashMap<Any?, Any?>(entries) {

    /** A mutable copy. */
    fun b() = w3_2(this, true)

    /** Throws when the map may not be changed. */
    fun f() {
        if (!d) throw UnsupportedOperationException()
    }
}

/** Holds one value, which b() gives. */
class x5_2(private val value: Any?) {
    fun b() = value
}
