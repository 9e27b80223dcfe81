/*
 * Stand-in for the device's flag service of Google Play services (its shrunk measurement classes),
 * which can't be had here. Each flag holds a default that a caller may change; the holder objects
 * give the flag classes as the service's suppliers do.
 */
@file:Suppress("ClassName")

package com.google.android.gms.internal.measurement

/** One flag: b() gives its value. */
class Flag<T>(@JvmField var value: T) {
    /**
     * Here b() just returns a field that tests may reassign, whereas a Play services measurement
     * flag reads its value from the device's configuration.
     */
    fun b(): T = value
}

/** Holds one value, read through d or get(). */
class Holder<T>(@JvmField val d: T) {
    fun get(): T = d
}

object c8_2 {
    @JvmField val a = Flag(101L)
    @JvmField val b = Flag(102L)
    @JvmField val e = Flag(103L)
    @JvmField val h = Flag(104L)
    @JvmField val l = Flag("default")
    @JvmField val m = Flag(105L)
    @JvmField val y = Flag(106L)
    @JvmField val G = Flag(107L)
    @JvmField val H = Flag(108L)
    @JvmField val P = Flag(109L)
    @JvmField val S = Flag(110L)
    @JvmField val f0 = Flag(111L)
    @JvmField val j0 = Flag(112L)
    @JvmField val l0 = Flag(113L)
    @JvmField val n0 = Flag(114L)
    @JvmField val o0 = Flag(115L)
    @JvmField val p0 = Flag(116L)
}

object a8_2 { @JvmField val e = Holder(c8_2) }

object ka_2 {
    @JvmField val a = Flag(false)
    @JvmField val f = Flag(false)
}

object ia_2 { @JvmField val e = Holder(ka_2) }

object s9_2 {
    @JvmField val e = Flag(false)
    @JvmField val f = Flag(false)
}

object q9_2 { @JvmField val e = Holder(s9_2) }

object qa_2 { @JvmField val a = Flag(false) }
object oa_2 { @JvmField val e = Holder(Holder<Any>(qa_2)) }

object o8_2 { @JvmField val a = Flag(false) }
object m8_2 { @JvmField val e = Holder(Holder<Any>(o8_2)) }

object ea_2 { @JvmField val a = Flag(false) }
object ca_2 { @JvmField val e = Holder(Holder<Any>(ea_2)) }

object v9_2 { @JvmField val a = Flag(false) }
object t9_2 { @JvmField val e = Holder(Holder<Any>(v9_2)) }

object na_2 { @JvmField val a = Flag(false) }
object la_2 { @JvmField val e = Holder(Holder<Any>(na_2)) }

object a9_2 { @JvmField val a = Flag(false) }
object y8_2 { @JvmField val e = Holder(Holder<Any>(a9_2)) }

object w7_2 { @JvmField val b = Flag(false) }
object u7_2 { @JvmField val e = Holder(Holder<Any>(w7_2)) }
