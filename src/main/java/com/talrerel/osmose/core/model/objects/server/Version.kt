package com.talrerel.osmose.core.model.objects.server

import java.io.Serializable

/**
 * The application settings the server sends with the data version: marker and video urls, and
 * the flags that show or enable features. The parameters follow the columns of the version table.
 */
class Version(
    private val id: Long,
    private val displayedMarkerUrl: String,
    private val markerUrl: String,
    private val videoUrl: String,
    private val displayAdvancedSettings: Boolean,
    private val displayCart: Boolean,
    private val displayMainCategories: Boolean,
    private val displayPoic: Boolean,
    private val displayPoii: Boolean,
    private val displayPrimaryButton: Boolean,
    private val displayProjects: Boolean,
    private val displaySecondaryButton: Boolean,
    private val displayWebLinkIn3d: Boolean,
    private val displayWip: Boolean,
    private val enableArOnRoom: Boolean,
    private val enableDefaultShadeCategory: Boolean,
    private val enableI3dbVersion: Boolean,
    private val enableInteractiveMenu: Boolean,
    private val enableMultimeuble: Boolean,
    private val enableMultimeubleWithoutRoom: Boolean,
    private val enablePoiHiding: Boolean,
    private val enableProApp: Boolean,
    private val enableUserCaptures: Boolean,
) : Serializable {
    /** Id of the single row of the version table. */
    fun id(): Long = id

    /** Url of the AR marker picture shown to the user. */
    fun displayedMarkerUrl(): String = displayedMarkerUrl

    /** Url of the AR marker the tracker looks for. */
    fun markerUrl(): String = markerUrl

    /** Url of the presentation video. */
    fun videoUrl(): String = videoUrl

    /** Whether the advanced settings are shown. */
    fun displayAdvancedSettings(): Boolean = displayAdvancedSettings

    /** Whether the cart is shown. */
    fun displayCart(): Boolean = displayCart

    /** Whether the main categories are shown. */
    fun displayMainCategories(): Boolean = displayMainCategories

    /** Whether the configuration points of interest are shown. */
    fun displayPoic(): Boolean = displayPoic

    /** Whether the information points of interest are shown. */
    fun displayPoii(): Boolean = displayPoii

    /** Whether the primary button is shown. */
    fun displayPrimaryButton(): Boolean = displayPrimaryButton

    /** Whether the projects are shown. */
    fun displayProjects(): Boolean = displayProjects

    /** Whether the secondary button is shown. */
    fun displaySecondaryButton(): Boolean = displaySecondaryButton

    /** Whether the web link is shown in 3D. */
    fun displayWebLinkIn3d(): Boolean = displayWebLinkIn3d

    /** Whether work-in-progress items are shown. */
    fun displayWip(): Boolean = displayWip

    /** Whether AR is enabled on a room. */
    fun enableArOnRoom(): Boolean = enableArOnRoom

    /** Whether the default shade category (product range) is enabled. */
    fun enableDefaultShadeCategory(): Boolean = enableDefaultShadeCategory

    /** Whether the i3db version is enabled. */
    fun enableI3dbVersion(): Boolean = enableI3dbVersion

    /** Whether the interactive menu is enabled. */
    fun enableInteractiveMenu(): Boolean = enableInteractiveMenu

    /** Whether several furniture can be placed together. */
    fun enableMultimeuble(): Boolean = enableMultimeuble

    /** Whether several furniture can be placed together without a room. */
    fun enableMultimeubleWithoutRoom(): Boolean = enableMultimeubleWithoutRoom

    /** Whether points of interest can be hidden. */
    fun enablePoiHiding(): Boolean = enablePoiHiding

    /** Whether the professional application features are enabled. */
    fun enableProApp(): Boolean = enableProApp

    /** Whether users can take their own captures. */
    fun enableUserCaptures(): Boolean = enableUserCaptures
}
