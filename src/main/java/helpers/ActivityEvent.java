package helpers;

import rebus.permissionutils.PermissionEnum;

/**
 * What a screen posts to its base activity and gets back once handled: a permission request comes
 * back when the user has answered it.
 */
public abstract class ActivityEvent {

    private final int requestCode;

    protected ActivityEvent(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** Asks the user for permissions. */
    public static class PermissionEvent extends ActivityEvent {

        private final PermissionEnum[] permissions;

        public PermissionEvent(int requestCode, PermissionEnum[] permissions) {
            super(requestCode);
            this.permissions = permissions;
        }

        public PermissionEnum[] getPermissions() {
            return permissions;
        }
    }
}
