package co.valmera.app.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Amounts as the fee screens show them: rupees with Indian digit grouping.
 */
class NumberFormatUtils private constructor() {

    /**
     * "118000.0" gives "₹1,18,000" and "1234.5" gives "₹1,234.50": the last three digits of the
     * rupees, then groups of two; paise only when there are any. Text that is no number gives "₹0".
     */
    fun getSeparatedIndianCurrency(amount: String?): String {
        val value = (amount?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP)
        val rupees = value.abs().toBigInteger().toString()
        val grouped = if (rupees.length <= 3) rupees
        else rupees.dropLast(3).reversed().chunked(2).joinToString(",").reversed() + "," + rupees.takeLast(3)
        val paise = value.abs().remainder(BigDecimal.ONE).movePointRight(2).toInt()
        return (if (value.signum() < 0) "-" else "") + "₹" + grouped + (if (paise != 0) ".%02d".format(paise) else "")
    }

    companion object {
        private val instance = NumberFormatUtils()

        fun getInstance(): NumberFormatUtils = instance
    }
}
