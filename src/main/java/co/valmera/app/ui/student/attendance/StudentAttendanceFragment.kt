package co.valmera.app.ui.student.attendance

import co.valmera.app.ui.base.BaseFragment

/**
 * A batch's attendance for a student; notifications about attendance open the batch on it (TAG).
 */
class StudentAttendanceFragment : BaseFragment() {

    companion object {
        const val TAG = "StudentAttendanceFragment"
    }
}
