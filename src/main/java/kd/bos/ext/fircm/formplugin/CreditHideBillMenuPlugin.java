/* Added to a source bill opened read-only from the credit forms: hides the bill's toolbar menu. */
package kd.bos.ext.fircm.formplugin;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class CreditHideBillMenuPlugin extends AbstractFormPlugin {
    /** The main toolbar of a bill. */
    private static final String TOOLBAR = "tbmain";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().setVisible(Boolean.FALSE, TOOLBAR);
    }
}
