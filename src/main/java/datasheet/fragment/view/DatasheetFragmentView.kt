/*
 * Runs the description screen of a datasheet: it looks up the recycler and photo views lazily,
 * gives the top photo a parallax offset on scroll, and fills detail rows into row containers. Rows
 * come from MoreInfoViewPool, which bindViews must prepare first by setting its context and giving
 * every DetailsType an empty list. free clears both, so getHolder after free fails on its `!!`. A
 * holder finds its way back to the pool through its view's tag, which DetailsHolder's init sets.
 * The two container helpers split rows across two containers by comparing each index with
 * rightColumnIndex.
 */
package datasheet.fragment.view

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter
import com.talrerel.osmose.android.burov.R
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.math.min

class DatasheetFragmentView(root: View) : FragmentViewContent(root) {
    val recycler by lazy { findView(R.id.fragment_description_recycler) as RecyclerView }
    val backgroundPhoto by lazy { findView(R.id.fragment_description_background) as TalrerelImageView }
    val topPhoto by lazy { findView(R.id.fragment_description_photo) as TalrerelImageView }
    val loadingImage by lazy { findView(R.id.fragment_description_loading) }

    // Pool of detail item views, reused between bindings.
    val viewPool = MoreInfoViewPool()

    /**
     * Call this before any addDetail call. Calling it again swaps every pooled list for a new
     * empty one and drops the holders it held.
     */
    override fun bindViews(savedState: Bundle?) {
        viewPool.context = root.context

        // Start with an empty pool for each type.
        for (type in MoreInfoViewPool.DetailsType.values()) {
            viewPool.pooledViews[type] = ArrayList()
        }
    }

    /** Parallax effect: moves the top photo by half of the scroll change, never below its origin.  */
    fun scrollChanged(scrollY: Int) {
        if (topPhoto.visibility != View.GONE) {
            // scrollY is treated as a change in scroll and the result is capped at 0. For example,
            // 0 with scrollY 40 gives -20, and then scrollY -60 gives min(10, 0) = 0.
            topPhoto.translationY = min(topPhoto.translationY - (scrollY.toFloat() / 2), 0.0f)
        }
    }

    override fun free() {
        viewPool.context = null
        viewPool.pooledViews.clear()
    }

    /**
     * Indices up to and including rightColumnIndex go to actionsRow. With rightColumnIndex 2,
     * index 2 lands in actionsRow and index 3 in actionsRow2.
     */
    fun getContainer(layouts: FurnitureDescriptionAdapter.DetailsView, rightColumnIndex: Int, index: Int): ViewGroup = when {
        index <= rightColumnIndex -> layouts.actionsRow
        else -> layouts.actionsRow2
    }

    /**
     * The second container is used only when handleTwoColumns is true. Otherwise every index goes
     * to moreinfoContainer.
     */
    fun getTwoColumnsContainer(layouts: FurnitureDescriptionAdapter.DetailsMoreInfoView, handleTwoColumns: Boolean, rightColumnIndex: Int, index: Int): ViewGroup = when {
        handleTwoColumns && index > rightColumnIndex -> layouts.moreinfoContainer2
        else -> layouts.moreinfoContainer
    }

    fun addDetailWithoutIcon(container: ViewGroup, title: String, value: String, isNumeric: Boolean) {
        // An icon id of 0 makes setCompoundDrawablesWithIntrinsicBounds show no left drawable.
        addDetailWithResIcon(container, title, 0, value, isNumeric)
    }

    fun addDetailWithResIcon(container: ViewGroup, title: String, iconResId: Int, value: String, isNumeric: Boolean) {
        val holder = viewPool.getHolder(container, MoreInfoViewPool.DetailsType.BASIC)

        holder.label.text = title
        holder.label.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
        // The font and the icon are set on every bind because a pooled holder may still carry what
        // an earlier row set.
        holder.value.setFont(AppHelpers.getString(this, if (isNumeric) R.string.font_numeric else R.string.font_general))
        holder.value.text = value

        // addView requires that the item view has no parent, so a released view must be taken out
        // of its old container before its holder is reused.
        container.addView(holder.itemView)
    }

    class MoreInfoViewPool {
        var context: Context? = null
        val pooledViews: MutableMap<DetailsType, MutableList<DetailsHolder>> = LinkedHashMap()

        /**
         * @return a pooled holder of the given type, or a newly inflated one
         */
        fun getHolder(parent: ViewGroup, type: DetailsType): DetailsHolder {
            // This throws if bindViews has not filled the map, or after free has cleared it.
            val resultList = pooledViews[type]!!
            return when {
                resultList.isEmpty() -> {
                    // The parent supplies the layout params but the view is not attached here;
                    // addDetailWithResIcon attaches it.
                    val view = LayoutInflater.from(context).inflate(type.viewId, parent, false)
                    DetailsHolder(view, type)
                }
                else -> resultList.removeAt(0)
            }
        }

        fun releaseView(view: View) {
            // Views whose tag is not a DetailsHolder are ignored.
            val holder = view.tag as? DetailsHolder ?: return
            pooledViews[holder.type]!!.add(holder)
        }

        class DetailsHolder(val itemView: View, val type: DetailsType) {
            val icon = itemView.findViewById<TalrerelTextView>(R.id.fragment_description_details_moreinfo_icon)
            val label: TalrerelTextView = itemView.findViewById(R.id.fragment_description_details_moreinfo_label)
            val value: TalrerelTextView = itemView.findViewById(R.id.fragment_description_details_moreinfo_value)

            init {
                // releaseView depends on this tag to get the holder back from the bare view.
                itemView.tag = this

                when {
                    // SYMBOLS puts the icon font on the value text and sizes it to the item height
                    // in pixels. TEXT_ICON does the same to the icon. BASIC keeps the layout's
                    // styling.
                    type === DetailsType.SYMBOLS -> {
                        value.applyIconFont()
                        value.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_details_item_height).toFloat())
                    }
                    type === DetailsType.TEXT_ICON -> {
                        icon.applyIconFont()
                        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_details_item_height).toFloat())
                    }
                }
            }
        }

        enum class DetailsType(val viewId: Int) {
            /**
             * BASIC and SYMBOLS inflate the same layout and differ only by the styling in
             * DetailsHolder's init.
             */
            BASIC(R.layout.fragment_description_details_moreinfo_item_basic), SYMBOLS(R.layout.fragment_description_details_moreinfo_item_basic), TEXT_ICON(R.layout.fragment_description_details_moreinfo_item_text_icon)
        }
    }
}
