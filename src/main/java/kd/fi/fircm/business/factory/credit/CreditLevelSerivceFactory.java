/* Creates the credit level service. */
package kd.fi.fircm.business.factory.credit;

import kd.fi.fircm.business.service.credit.CreditLevelSerivce;
import kd.fi.fircm.business.service.credit.impl.CreditLevelSerivceImpl;

public class CreditLevelSerivceFactory {

    /**
     * Each call builds a fresh CreditLevelSerivceImpl; the factory keeps no instance, so callers
     * share no state through it.
     */
    public static CreditLevelSerivce newInstance() {
        return new CreditLevelSerivceImpl();
    }
}
