/*
 * Base of the credit change rule forms: tells the user how a save or a status change of the rules
 * ended.
 */
package kd.fi.fircm.formplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class CreditChangeRuleAbstractFormPlugin extends AbstractFormPlugin {

    /**
     * A successful save leaves the model unchanged and shows a success notification; a failed one
     * shows the result's message.
     */
    protected void afterSaveOperation(OperationResult opResult, String formKey, IFormView view) {
        if (opResult.isSuccess()) {
            view.getModel().setDataChanged(false);
            view.showSuccessNotification(ResManager.loadKDString("保存成功。", "CreditChangeRuleAbstractFormPlugin_0", "fi-fircm-formplugin", new Object[0]), 2000);
        } else {
            view.showErrorNotification(opResult.getMessage());
        }
    }

    /** Status "1" was an enable, "0" a disable. */
    protected void afterUpdateStatus(String status, String formKey, IFormView view) {
        String message = "1".equals(status)
                ? ResManager.loadKDString("启用成功。", "CreditChangeRuleAbstractFormPlugin_1", "fi-fircm-formplugin", new Object[0])
                : ResManager.loadKDString("禁用成功。", "CreditChangeRuleAbstractFormPlugin_2", "fi-fircm-formplugin", new Object[0]);
        view.showSuccessNotification(message, 2000);
    }
}
