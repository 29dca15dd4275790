package co.valmera.app.ui.antmedia.ui.session

/**
 * A student's hand-raise state in a live class; the name travels in the student's peer metadata
 * and in the tutor's messages.
 */
enum class HandRaiseAction {
    HR_NONE, HR_REQ, HR_ACC, HR_REQ_REJ, HR_REQ_WITHDRAW, HR_REQ_ACC_WITHDRAW
}
