/*
 * Transaction step that replaces whatever is in the 3D visualization container with a new 3D
 * fragment.
 */
package app.visualization

import androidx.fragment.app.FragmentTransaction
import com.talrerel.osmose.android.burov.R

object Replace3dFragmentAction : (FragmentTransaction) -> Unit {
    public override fun invoke(transaction: FragmentTransaction) {
        transaction.replace(R.id.fragment_visualization_3d, Visualization3DContract.newFragment())
    }
}
