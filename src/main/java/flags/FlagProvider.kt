/*
 * Supplies one value on demand, typed Any for callers to cast.
 */
package flags

/** Provides one value. */
interface FlagProvider {
    fun get(): Any
}
