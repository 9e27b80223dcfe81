/*
 * Stand-in for a shrunk class of the Sentry SDK, which no registry serves under this name: a native
 * library found in an APK, as the open zip, a kind and the zip entry.
 */
@file:Suppress("ClassName")

package io.sentry

import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class q3_2(@JvmField val zipFile: ZipFile, @JvmField val kind: Int, @JvmField val entry: ZipEntry)
