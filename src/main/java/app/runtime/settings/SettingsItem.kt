package app.runtime.settings

/** An item of the settings list, which the settings listener is told was clicked or moved. */
interface SettingsItem
