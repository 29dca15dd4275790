package dialoglisteners

/** Told which button of an ActionDialog was pressed. */
interface ActionDialogListener {
    fun onPositiveClick()

    fun onNegativeClick()
}
