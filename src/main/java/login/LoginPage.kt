package login

/** A page of the login pager that answers the sheet's Next button and the back key. */
interface LoginPage {
    fun handleNext()

    fun handleBack()
}
