package com.talrerel.osmose.android.adapters

import android.view.ViewGroup
import com.talrerel.osmose.android.burov.R
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.interfaces.objects.OnConfigurationChecked
import com.talrerel.osmose.android.interfaces.objects.OnConfigurationClicked
import com.talrerel.osmose.core.images.ImageScaleType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import ui.recycler.selection.SelectableAdapter

/**
 * Lists configurations for the [fragment]: each row shows the configuration's name and price and,
 * when [checkable], a box that checks it. A tap on a row goes to the [clickListeners], a check to
 * the [checkListeners].
 *
 * @param scaleType how the rows' pictures fill their place.
 */
class ConfigurationAdapter(
    private val fragment: Fragment,
    val scaleType: ImageScaleType,
    private val checkable: Boolean,
) : SelectableAdapter<ConfigurationAdapter.BasicPositionContainer>() {

    /** Told of the taps on the rows. */
    val clickListeners: MutableList<OnConfigurationClicked> = ArrayList()

    /** Told of the checks of the rows. */
    val checkListeners: MutableList<OnConfigurationChecked> = ArrayList()

    /** The row of [configuration], checked when [checked]. */
    fun createItem(configuration: Configuration, checked: Boolean) = BasicPositionContainer(configuration, checked)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = fragment.requireContext()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val holder = Holder(row, CheckBox(context), TextView(context), TextView(context))
        // The recap shows on a dark background.
        val textColor = context.getColor(R.color.grey_0)
        holder.name.setTextColor(textColor)
        holder.price.setTextColor(textColor)
        if (checkable) row.addView(holder.check)
        row.addView(holder.name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(holder.price)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = currentItems[position]
        val configuration = item.configuration
        (holder as Holder).apply {
            name.text = configuration.name() ?: ""
            price.text = if (configuration.displayPrice()) configuration.prices().totalAsString() ?: "" else ""
            check.setOnCheckedChangeListener(null)
            check.isChecked = item.checked
            check.setOnCheckedChangeListener { _, checked ->
                item.checked = checked
                checkListeners.toList().forEach { it.onConfigurationCheckChanged(configuration, checked) }
            }
            itemView.setOnClickListener {
                clickListeners.toList().forEach { it.onConfigurationClicked(configuration, position) }
            }
        }
    }

    /** A row: a configuration and whether it is checked. */
    class BasicPositionContainer(val configuration: Configuration, var checked: Boolean)

    private class Holder(row: LinearLayout, val check: CheckBox, val name: TextView, val price: TextView) :
        RecyclerView.ViewHolder(row)
}
