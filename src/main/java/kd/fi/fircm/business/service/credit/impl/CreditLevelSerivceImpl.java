/* Reads the credit levels (fircm_creditlevel): the smallest minvalue and the largest maxvalue make the score range. */
package kd.fi.fircm.business.service.credit.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fircm.business.service.credit.CreditLevelSerivce;

public class CreditLevelSerivceImpl implements CreditLevelSerivce {

    @Override
    public Map<String, Integer> getCreditScoreRange() {
        // Reads minvalue and maxvalue of every credit level, with no filter and no ordering, since
        // only the extremes matter; the first argument names this method as the query's caller.
        DynamicObjectCollection levels = QueryServiceHelper.query(getClass().getName() + ".getCreditScoreRange()",
                "fircm_creditlevel", "minvalue,maxvalue", null, null);
        Map<String, Integer> range = new HashMap<>();
        // With no level records both bounds fall back to 0; levels 0 to 59 and 60 to 100 would
        // give min 0 and max 100.
        range.put("min", levels.stream().mapToInt(l -> l.getInt("minvalue")).min().orElse(0));
        range.put("max", levels.stream().mapToInt(l -> l.getInt("maxvalue")).max().orElse(0));
        return range;
    }
}
