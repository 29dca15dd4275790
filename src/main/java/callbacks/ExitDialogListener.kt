package callbacks

/** The answer to a confirmation: confirm or cancel. */
interface ExitDialogListener {
    fun onConfirm()
    fun onCancel()
}
