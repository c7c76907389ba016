/* Host platform stand-in (not the platform): read-only queries over the in-memory store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entityNumber, QFilter[] filters) {
        return !BusinessDataServiceHelper.query(entityNumber, filters, null).isEmpty();
    }

    public static DynamicObject queryOne(String entityNumber, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entityNumber, selectFields, filters);
    }

    public static DynamicObjectCollection query(String algoKey, String entityNumber, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(BusinessDataServiceHelper.query(entityNumber, filters, orderBy));
        return rows;
    }
}
