/* Licence checks of the credit management module. */
package kd.fi.fircm.task.util;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.license.LicenseCheckResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class FircmLicenseUtil {
    /** The module's licence group. */
    private static final String GROUP_NUMBER = "fircm";

    /** Cancels the open with the licence service's message when the module's group licence is refused. */
    public static void checkGroupLicense(PreOpenFormEventArgs e) {
        LicenseCheckResult result = LicenseServiceHelper.checkByGroup(GROUP_NUMBER);
        if (!result.getHasLicense()) {
            e.setCancel(true);
            e.setCancelMessage(result.getMsg());
        }
    }
}
