/*
 * ArStatesCallback that holds a supplier of the top button container.
 */
package app.visualization

import app.ar.ArStatesCallback
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer

class ArStatesWrapper(val callback: () -> TalrerelButtonContainer) : ArStatesCallback
