/*
 * Receives a loaded Furniture and hands it to HomeFragment.showFurniture for the referenced
 * fragment.
 */
package home.fragment.buttons

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

class FurnitureConsumer(private val owner: HomeFragmentRef) : Consumer<Furniture> {

	override fun accept(furniture: Furniture) {
		HomeFragment.showFurniture(owner.fragment, furniture)
	}

}
