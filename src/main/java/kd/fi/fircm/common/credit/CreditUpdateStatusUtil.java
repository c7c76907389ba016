/*
 * Writes an enable status into the selected rows of a rule grid and into the stored rules of those
 * rows.
 */
package kd.fi.fircm.common.credit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class CreditUpdateStatusUtil {

    /**
     * Sets enable to status on the selected rows of entryKey and on the stored records of
     * entityNumber with their ids; false, with a tip, when no row is selected.
     */
    public static boolean updateStatus(IFormView view, IDataModel model, String entityNumber, String entryKey, String status) {
        EntryGrid grid = view.getControl(entryKey);
        int[] rows = grid.getSelectRows();
        if (rows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CreditUpdateStatusUtil_0", "fi-fircm-common", new Object[0]));
            return false;
        }
        List<Long> ids = new ArrayList<>();
        for (int row : rows) {
            model.setValue("enable", status, row);
            ids.add(model.getEntryEntity(entryKey).get(row).getLong("id"));
        }
        DynamicObject[] rules = BusinessDataServiceHelper.load(entityNumber, "id,enable", new QFilter[]{new QFilter("id", "in", ids)});
        for (DynamicObject rule : rules) {
            rule.set("enable", status);
        }
        OperationServiceHelper.executeOperate("save", entityNumber, rules, null);
        return true;
    }
}
