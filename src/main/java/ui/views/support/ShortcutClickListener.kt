/*
 * Callback interface with one method that receives a selected PhotoPointOfInformation.
 */
package ui.views.support

import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

interface ShortcutClickListener {
    fun onPhotoPointSelected(photoPointOfInformation: PhotoPointOfInformation)
}
