/* Credit level facts. */
package kd.fi.fircm.business.service.credit;

import java.util.Map;

public interface CreditLevelSerivce {

    /** The credit score range of all levels, under the keys "min" and "max". */
    Map<String, Integer> getCreditScoreRange();
}
