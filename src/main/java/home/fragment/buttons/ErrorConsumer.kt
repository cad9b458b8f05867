/*
 * When a furniture load fails, clears the shown furniture in the fragment and its controller,
 * closes the open panel, then reports the error tagged with the photo POI and furniture ids.
 */
package home.fragment.buttons

import com.talrerel.osmose.core.controller.errors.ErrorMapper
import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer(private val owner: HomeFragmentRef) : Consumer<Throwable> {

	override fun accept(throwable: Throwable) {
		HomeFragment.showFurniture(owner.fragment, null)
		owner.fragment.controller!!.updateFurniture(owner.fragment, null)
		owner.fragment.content(AnimateAction)
		val error = ErrorMapper.map(throwable)
		error.addDetail("PhotoPOI : " + owner.furniture.id)
		error.addDetail("Furniture : " + owner.furniture.furnitureId)
		error.reporter.report()
	}

}
