/*
 * One transformation from a nullable value to another.
 */
package settings

/** Maps one value to another. */
interface Mapper {
    fun apply(input: Any?): Any?
}
