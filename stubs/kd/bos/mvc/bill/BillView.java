/* Host platform stand-in (not the platform): the view of a bill; new bills start in status A with the current user as creator. */
package kd.bos.mvc.bill;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {
    public BillView(FormShowParameter parameter, MainEntityType formType, FormView parent) {
        super(parameter, formType, parent);
    }

    @Override
    protected DynamicObject createNewData() {
        DynamicObject data = super.createNewData();
        data.set("billstatus", "A");
        data.set("creator", RequestContext.get().getCurrUserId());
        return data;
    }
}
