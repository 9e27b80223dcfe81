package holder

/** Holds one Int. */
class IntHolder(@JvmField val value: Int)
