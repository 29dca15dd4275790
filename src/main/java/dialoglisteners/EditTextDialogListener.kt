package dialoglisteners

/**
 * Told which button of an EditTextDialog was pressed, with the text typed.
 */
interface EditTextDialogListener {
    fun onNegativeClick(textSearch: String)

    fun onPositiveClick(textSearch: String)
}
