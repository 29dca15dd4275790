package co.valmera.app.utils;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;

/**
 * The organisation this build is made for, from the org_id and org_code settings.
 */
public final class AppConstants {

    private AppConstants() {
    }

    public static String getOrgId() {
        return ValmeraApplication.context.getString(R.string.org_id);
    }

    public static String getOrgCode() {
        return ValmeraApplication.context.getString(R.string.org_code);
    }

    /** The package this copy of the app runs as. */
    public static String getAppPackageName() {
        return ValmeraApplication.context.getPackageName();
    }

    /** What a pick list (SelectActivity) chooses: a batch's subject or its faculty. */
    public enum ADD_OPTION_TYPE {
        Subject, Faculty
    }
}
