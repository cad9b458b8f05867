package app.settings

import app.runtime.settings.SettingsItem

/** Settings controller callbacks, and enums. */
interface SettingsController : BaseController {
    /** Display modes. */
    enum class SettingsDisplayMode {
        /**
         * There are only two display modes, so any exhaustive when on this enum must handle both.
         */
        FULL_MODE,

        LIVE_MODE,
    }

    /** Give a content-related name to sections. */
    enum class SettingsSectionMarker {
        /**
         * This is the only section marker. A new one must be added to any exhaustive when that
         * matches markers.
         */
        ECOLIX_ACCOUNT,
    }

    /** Settings listener. */
    interface SettingsListener {
        /**
         * @param origin first item
         * @param destination second item
         */
        fun onItemSwapped(
            origin: SettingsItem,
            destination: SettingsItem,
        )

        /**
         * @param item clicked item
         */
        fun onItemClicked(item: SettingsItem)

        /** Refresh. */
        fun onRefresh()
    }
}
