/*
 * Holds only a two-value request type enum and declares no methods.
 */
package app.cache.provider.model

interface DressingThemeLinkProvider {
    enum class ThemeLinkRequestType { CLASSIC, SHADE_IDS_ONLY }
}
