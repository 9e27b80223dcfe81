package flags

/** The flags read before a flag value is looked up. */
object FlagStore {
    @JvmField
    val flags = ArrayList<Any>()
}
