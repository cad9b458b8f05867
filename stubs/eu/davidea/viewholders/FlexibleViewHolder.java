/**
 * Stand-in for FlexibleAdapter's FlexibleViewHolder: a RecyclerView holder, the base of the
 * app's datasheet holders. Only the members this app uses.
 */
package eu.davidea.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder {
    /** Creates a holder for the given item view. */
    public FlexibleViewHolder(View view) {
        super(view);
    }
}
