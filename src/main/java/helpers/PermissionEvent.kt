package helpers

import rebus.permissionutils.PermissionEnum

/**
 * A request for runtime permissions: its request code and permissions; once answered,
 * BaseActivity.onPermissionResult gets it back with isGranted set. The subclass says what the
 * screen meant to do with them.
 */
sealed class PermissionEvent(val requestCode: Int, val permissions: List<PermissionEnum>) {

    private var granted = false

    fun isGranted() = granted

    fun setGranted(granted: Boolean) {
        this.granted = granted
    }

    class CameraAndStorage(requestCode: Int, permissions: List<PermissionEnum>) : PermissionEvent(requestCode, permissions)

    class Storage(requestCode: Int, permissions: List<PermissionEnum>) : PermissionEvent(requestCode, permissions)

    class AudioAndStorage(requestCode: Int, permissions: List<PermissionEnum>) : PermissionEvent(requestCode, permissions)

    class MultiplePermissions(requestCode: Int, permissions: List<PermissionEnum>) : PermissionEvent(requestCode, permissions)
}
