/* Host platform stand-in (not the platform): runs an entity operation; the save operation is served here. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {
    /** Stores every record, giving new ones an id. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject record : dataEntities) {
            BusinessDataServiceHelper.store(record);
            result.getSuccessPkIds().add(record.getPkValue());
        }
        return result;
    }
}
