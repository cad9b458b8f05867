package home.fragment.buttons

import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/**
 * The home screen [fragment] loading the product of the photo's point [furniture], as the
 * callbacks of the load see it.
 */
class HomeFragmentRef(
    /** The home screen the product is shown in. */
    val fragment: HomeFragment,
    /** The point of the photo that was tapped. */
    val furniture: PhotoPointOfInformation,
)
