/*
 * One configuration flag's value, typed Any because flag types differ.
 */
package supplier

/** Gives the value of one configuration flag. */
interface FlagSource {
    fun getFlagValue(): Any
}
