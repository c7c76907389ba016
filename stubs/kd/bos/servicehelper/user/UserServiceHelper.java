/* Host platform stand-in (not the platform): user facts answered from bos_user records. */
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {
    /** The id of the user's main organization, 0 when none is set. */
    public static long getUserMainOrgId(long userId) {
        DynamicObject org = user(userId).getDynamicObject("org");
        return org == null ? 0L : org.getLong("id");
    }

    public static String getUserMainJob(long userId) {
        return user(userId).getString("position");
    }

    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean isDefault) {
        Map<Long, String> paths = new HashMap<>();
        userIds.forEach(id -> paths.put(id, user(id).getString("avatar")));
        return paths;
    }

    private static DynamicObject user(long userId) {
        return BusinessDataServiceHelper.loadSingle(userId, "bos_user");
    }
}
