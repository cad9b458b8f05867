/*
 * Completion action that tells HomeFragment the load has finished.
 */
package home.fragment.buttons

import io.reactivex.rxjava3.functions.Action

class HomeFragmentRunnable(private val owner: HomeFragmentRef) : Action {

	override fun run() {
		HomeFragment.onLoadFinished(owner.fragment)
	}

}
