/* Host platform stand-in (not the platform): deletes stored records; a null filter deletes all. */
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {
    public static int delete(String entityNumber, QFilter[] filters) {
        return BusinessDataServiceHelper.remove(entityNumber, filters);
    }
}
