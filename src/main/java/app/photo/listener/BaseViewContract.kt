package app.photo.listener

/**
 * Told which photo of a list of photos is shown.
 */
interface BaseViewContract {

    /** The photo at [position], of address [photo], is now the one shown. */
    fun onPhotoChanged(photo: String, position: Int)
}
