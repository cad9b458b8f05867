package app.cache.provider.model

/**
 * Declares only the nested request-type enum with three constants. It has no functions.
 */
interface DressingThemeProvider {
    enum class ThemeRequestType { CLASSIC, FOR_COUNT, IDS_ONLY }
}
