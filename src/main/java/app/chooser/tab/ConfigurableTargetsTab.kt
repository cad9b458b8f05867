/*
 * Gives the chooser a tab for one configurable target, with its title and icon resolved once at
 * construction from the target type. Shades targets get the shades string and the shades drawable.
 * Every other target type gets the options string and the accessories drawable. Equality, hashing
 * and ordering among these tabs use only targetId. Two tabs with the same id but different target
 * types are therefore equal.
 */
package app.chooser.tab

import android.content.Context
import app.chooser.tab.ChooserTab.ChooserTabType
import app.configurator.toolbox.target.ConfigurationToolboxTarget.ConfigToolboxTargetType
import com.talrerel.osmose.android.util.AppHelpers
import com.talrerel.osmose.android.burov.R
import text.HashUtils

/**
 * Tab representing a configurable target like a shade or an accessory.
 */
class ConfigurableTargetsTab(context: Context,
                             val targetId: Long,
                             val targetType: ConfigToolboxTargetType
) : ChooserTab(ChooserTabType.CONFIGURABLE_TARGETS) {

    private val icon: Int
    private val title: String

    init {
        title =
                if (targetType == ConfigToolboxTargetType.TARGET_SHADES_IN_APP_CONFIG)
                    AppHelpers.getString(context, R.string.gamepad_shades)
                else
                    AppHelpers.getString(context, R.string.gamepad_options)

        icon = if (targetType == ConfigToolboxTargetType.TARGET_SHADES_IN_APP_CONFIG) {
            R.drawable.ic_config_shades
        } else {
            R.drawable.ic_config_accessories
        }
    }

    override fun getIcon(): Int {
        return icon
    }

    override fun getTitle(): String {
        return title
    }

    /**
     * Hashes only targetId, the same value equalsInternal compares, so equal tabs get equal hash
     * codes.
     */
    override fun hashCodeInternal(): Int {
        return HashUtils.hash(0, this.targetId)
    }

    override fun toString(): String {
        return title + " (" + targetId + ")"
    }

    /**
     * Among target tabs, the order follows targetId through HashUtils.compare; title and
     * targetType play no part.
     */
    override fun compareToInternal(other: ChooserTab): Int {
        return if (other !is ConfigurableTargetsTab) {
            type.baseOrder.compareTo(other.type.baseOrder)
        } else HashUtils.compare(targetId, other.targetId)

    }

    override fun equalsInternal(other: ChooserTab?): Boolean {
        return if (other !is ConfigurableTargetsTab) {
            false
        } else targetId == other.targetId
    }
}
