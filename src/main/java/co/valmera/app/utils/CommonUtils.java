package co.valmera.app.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rebus.permissionutils.PermissionEnum;

/**
 * Small helpers shared by the screens.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static List<PermissionEnum> buildPermissionList(String... permissions) {
        List<PermissionEnum> list = new ArrayList<>();
        for (String permission : permissions) {
            list.add(PermissionEnum.fromManifestPermission(permission));
        }
        return list;
    }

    public static PermissionEnum[] buildPermissionArray(String... permissions) {
        return buildPermissionList(permissions).toArray(new PermissionEnum[0]);
    }

    public static void logException(Throwable throwable) {
        Log.e("Valmera", Arrays.toString(throwable.getStackTrace()), throwable);
    }
}
