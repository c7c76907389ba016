/*
 * Host platform stand-in (not the platform): the licence service. No licence server can be had
 * here, so every check is refused.
 */
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {
    public static LicenseCheckResult checkByGroup(String groupNumber) {
        return new LicenseCheckResult(false, String.format("没有许可分组“%s”的许可，无法使用该功能。", groupNumber));
    }
}
