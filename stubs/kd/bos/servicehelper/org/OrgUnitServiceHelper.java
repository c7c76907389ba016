/* Host platform stand-in (not the platform): organization facts answered from bos_org records. */
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {
    /** The company an organization belongs to: itself or its nearest parent flagged iscompany. */
    public static Map<String, Object> getCompanyfromOrg(Object orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        while (!(Boolean) org.get("iscompany") && org.getDynamicObject("parent") != null) {
            org = BusinessDataServiceHelper.loadSingle(org.getDynamicObject("parent").getPkValue(), "bos_org");
        }
        Map<String, Object> company = new HashMap<>();
        company.put("id", org.getPkValue());
        return company;
    }
}
