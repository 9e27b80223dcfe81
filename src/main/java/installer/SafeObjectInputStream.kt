/*
 * Limits Java deserialization to classes of three packages and to primitive arrays, and refuses
 * any other class before it is loaded.
 */
package installer

import java.io.InputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass

/**
 * An ObjectInputStream that resolves only classes of java.lang, java.util and kotlin.collections,
 * and arrays of them: all that a stored list of strings needs. Any other class is refused.
 */
class SafeObjectInputStream(input: InputStream) : ObjectInputStream(input) {

    override fun resolveClass(desc: ObjectStreamClass): Class<*> {
        val array = desc.name.startsWith("[")
        // For "[[Ljava.lang.String;" the brackets, the L and the semicolon are stripped, leaving
        // java.lang.String; a plain class name stays whole.
        val element = if (array) desc.name.trimStart('[').removePrefix("L").removeSuffix(";") else desc.name
        val primitiveArray = array && element.length == 1
        // A class with no package gives an empty prefix and is refused, while "[I" leaves the
        // single letter "I" and passes as a primitive array.
        if (!primitiveArray && element.substringBeforeLast('.', "") !in ALLOWED_PACKAGES) {
            throw InvalidClassException(desc.name, "class not allowed")
        }
        return super.resolveClass(desc)
    }

    companion object {
        private val ALLOWED_PACKAGES = setOf("java.lang", "java.util", "kotlin.collections")
    }
}
