/*
 * Settings callbacks: one reports a new Boolean value, and one asks whether to skip a setting.
 */
package observer

import settings.Preference

/** Told when a setting changes, and asked whether a setting is to be skipped. */
interface SettingObserver {
    fun onSettingChanged(setting: Preference, value: Boolean)

    fun shouldSkip(setting: Preference): Boolean
}
