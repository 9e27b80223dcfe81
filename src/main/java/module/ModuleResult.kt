/*
 * A mutable record that a ModuleChecker fills with both versions and a status.
 */
package module

/** The versions found and the choice made: 1 the remote, -1 the local, 0 none. */
class ModuleResult {
    @JvmField
    var localVersion = 0

    @JvmField
    var remoteVersion = 0

    @JvmField
    var status = 0
}
