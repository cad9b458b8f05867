/**
 * Stand-in for FlexibleAdapter's IFlexible: the type of an item shown through a holder of type
 * VH. The app only builds lists of such items, so no member is declared.
 */
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {
}
