/* Host platform stand-in (not the platform): the view of an open form, as plug-ins see it. */
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    PageCache getPageCache();

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> serviceType);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message, int duration);

    void showMessage(String message);

    void showErrMessage(String message, String title);

    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setFormTitle(LocaleString title);

    void updateView();

    void updateView(String key);

    void updateView(String key, int rowIndex);

    void returnDataToParent(Object data);

    void close();
}
