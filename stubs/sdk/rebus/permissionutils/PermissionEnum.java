// Stand-in for the rebus permission-utils library (not served by any registry here): the
// PermissionEnum type that the app builds its permission requests from.
package rebus.permissionutils;

/**
 * Android runtime permissions by name.
 */
public enum PermissionEnum {
    CAMERA("android.permission.CAMERA"),
    RECORD_AUDIO("android.permission.RECORD_AUDIO"),
    READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE"),
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"),
    READ_CONTACTS("android.permission.READ_CONTACTS"),
    POST_NOTIFICATIONS("android.permission.POST_NOTIFICATIONS"),
    NULL("");

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }

    /** The constant for a manifest permission name, or NULL for one it does not know. */
    public static PermissionEnum fromManifestPermission(String value) {
        for (PermissionEnum permissionEnum : values()) {
            if (permissionEnum.permission.equals(value)) return permissionEnum;
        }
        return NULL;
    }
}
