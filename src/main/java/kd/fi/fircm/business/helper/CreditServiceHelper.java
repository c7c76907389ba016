/* Reads users' credit files (task_creditfile). */
package kd.fi.fircm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CreditServiceHelper {

    /** The user's credit file with its creditvalue, null when the user has none. */
    public static DynamicObject queryCreditFileByBillInfo(long userId) {
        return QueryServiceHelper.queryOne("task_creditfile", "creditvalue", new QFilter[]{new QFilter("user.id", "=", userId)});
    }
}
