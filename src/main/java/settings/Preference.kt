package settings

/** A setting, as handed to a SettingObserver. */
class Preference
