/*
 * Receives profile installer diagnostics, and result codes with an optional error.
 */
package installer

/** Told of the profile installer's diagnostics and result codes. */
interface InstallerListener {
    fun logDiagnostic()

    fun logResultCode(code: Int, error: Any?)
}
