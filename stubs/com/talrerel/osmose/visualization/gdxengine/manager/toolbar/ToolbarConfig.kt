/** Stand-in for the 3D engine's ToolbarConfig: which toolbar the 3D view shows over an accessory point. */
package com.talrerel.osmose.visualization.gdxengine.manager.toolbar

/** The toolbar the 3D view shows. */
data class ToolbarConfig(val kind: ToolbarKind = ToolbarKind.NO_TOOLBAR) {
    /** Kinds of toolbar. */
    enum class ToolbarKind { NO_TOOLBAR, STANDARD, MODULAR }
}
