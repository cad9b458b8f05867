package com.talrerel.osmose.android.util.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import java.math.BigDecimal

/**
 * A text field for a positive decimal number, such as a surface.
 */
class DecimalEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TalrerelEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    /**
     * The number typed (a comma counts as the decimal point); for a blank or unreadable text, null
     * when [nullIfInvalid], else zero.
     */
    fun getValue(nullIfInvalid: Boolean): BigDecimal? =
        text?.toString()?.trim()?.replace(',', '.')?.toBigDecimalOrNull()
            ?: if (nullIfInvalid) null else BigDecimal.ZERO

    /** Shows [value] in its plain form; zero or null leaves the field blank. */
    fun setValue(value: BigDecimal?) {
        setText(if (value == null || value.signum() == 0) "" else value.stripTrailingZeros().toPlainString())
    }
}
