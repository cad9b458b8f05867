package com.talrerel.common.android.settings

import android.content.Context
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import android.content.SharedPreferences

/**
 * The application's settings, kept on the device in one preferences file: feature flags,
 * strings such as the server's address, the state of the catalogue download and the connected
 * user.
 *
 * The calls that take no context use the application's context given to [init].
 */
object LocalSettings {
    private const val FILE_NAME = "local_settings"
    private const val DOWNLOAD_SIZE = "DOWNLOAD_SIZE"
    private const val CACHE_STATUS = "CACHE_STATUS"

    /** The keys of the connected user's settings begin with this. */
    private const val USER_PREFIX = "USER_"

    @Volatile
    private var context: Context? = null

    /**
     * Gives the settings the application's context, for the calls that take none. The
     * application calls it once, when it starts.
     */
    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    private fun preferences(): SharedPreferences =
        preferences(checkNotNull(context) { "LocalSettings.init was not called" })

    /** Whether the flag [key] is on; a flag never set is off. */
    @JvmStatic
    fun isEnabled(context: Context, key: String): Boolean = preferences(context).getBoolean(key, false)

    /** The flag [key], as [isEnabled] reads it. */
    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean = isEnabled(context, key)

    /** Turns the flag [key] on or off. */
    @JvmStatic
    fun setEnabled(context: Context, key: String, enabled: Boolean) {
        preferences(context).edit().putBoolean(key, enabled).apply()
    }

    /**
     * The 3D modes this device offers: the viewer always, and AR once ARCore is known to be
     * available (the setting "IS_AR_CORE_AVAILABLE").
     */
    fun getAvailableModes(context: Context): List<Mode3d> =
        if (getBoolean(context, "IS_AR_CORE_AVAILABLE")) listOf(Mode3d.VIEWER, Mode3d.AR) else listOf(Mode3d.VIEWER)

    /** The string [key], or null when it was never set. */
    @JvmStatic
    fun getString(context: Context, key: String): String? = preferences(context).getString(key, null)

    /** The string [key] of the application's settings, or null when it was never set. */
    @JvmStatic
    fun getString(key: String): String? = preferences().getString(key, null)

    /** Sets the string [key] to [value]. */
    @JvmStatic
    fun putValue(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    /** The number [key], or 0 when it was never set. */
    @JvmStatic
    fun getInt(context: Context, key: String): Int = preferences(context).getInt(key, 0)

    /** Sets the number [key] to [value]. */
    @JvmStatic
    fun putValue(context: Context, key: String, value: Int) {
        preferences(context).edit().putInt(key, value).apply()
    }

    /** The decimal number [key], or 0 when it was never set. */
    @JvmStatic
    fun getFloat(context: Context, key: String): Float = preferences(context).getFloat(key, 0f)

    /** Sets the decimal number [key] to [value]. */
    @JvmStatic
    fun putValue(context: Context, key: String, value: Float) {
        preferences(context).edit().putFloat(key, value).apply()
    }

    /**
     * The total size, in bytes, of the documents of the catalogue download under way, kept so that
     * a resumed download counts its progress against the same total; 0 when none is kept.
     */
    @JvmStatic
    fun downloadSize(): Long = preferences().getLong(DOWNLOAD_SIZE, 0L)

    /** Keeps [size] as the total size of the documents of the download under way. */
    @JvmStatic
    fun setDownloadSize(size: Long) {
        preferences().edit().putLong(DOWNLOAD_SIZE, size).apply()
    }

    /** The name of the last step the catalogue cache reached, or null when none was recorded. */
    @JvmStatic
    fun cacheStatus(): String? = preferences().getString(CACHE_STATUS, null)

    /** Records [status], the name of the step the catalogue cache reached. */
    @JvmStatic
    fun setCacheStatus(status: String) {
        preferences().edit().putString(CACHE_STATUS, status).apply()
    }

    /** Forgets the connected user: removes every setting whose key begins with "USER_". */
    @JvmStatic
    fun resetUser() {
        val preferences = preferences()
        val editor = preferences.edit()
        for (key in preferences.all.keys) {
            if (key.startsWith(USER_PREFIX)) {
                editor.remove(key)
            }
        }
        editor.apply()
    }

    /** The feature flags that the user or a debug session turns on, kept apart from the other settings. */
    object FeatureFlags {
        private const val FILE_NAME = "feature_flags"
        private const val USER_LOGIN = "USER_LOGIN"

        /** The login of the connected user, or null when none is connected. */
        @JvmStatic
        fun userLogin(): String? = preferences().getString(USER_LOGIN, null)

        private fun flags(context: Context): SharedPreferences =
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        /** Whether the feature flag [key] is on; a flag never set is off. */
        @JvmStatic
        fun isEnabled(context: Context, key: String): Boolean = flags(context).getBoolean(key, false)

        /** Turns the feature flag [key] on or off ([value]). */
        @JvmStatic
        fun putBoolean(context: Context, key: String, value: Boolean) {
            flags(context).edit().putBoolean(key, value).apply()
        }

        /** Turns every feature flag off again. */
        @JvmStatic
        fun reset() {
            checkNotNull(context) { "LocalSettings.init was not called" }
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
