/*
 * Host platform stand-in (not the platform): an open form. It opens a form by number from its
 * metadata, creates the plug-ins bound to it and fires their events in the host's order; its other
 * public methods are what a user does on the form. Everything a user would see is recorded and
 * printed as it happens.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView, IFormController {
    private final FormShowParameter parameter;
    private final MainEntityType formType;
    private final FormView parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final FormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final List<String> records = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<FormView> shownViews = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter parameter, MainEntityType formType, FormView parent) {
        this.parameter = parameter;
        this.formType = formType;
        this.parent = parent;
        this.model = new FormDataModel(formType, args -> plugins.forEach(p -> p.propertyChanged(args)));
        for (String[] line : formType.getLines("control")) {
            addControl(line[1], line.length > 2 ? line[2] : Control.class.getName());
        }
        formType.getLines("item").forEach(line -> addControl(line[1], Control.class.getName()));
        for (DynamicProperty prop : formType.getProperties().values()) {
            if (prop.getItemType() != null || prop.getRefEntity() != null) {
                addControl(prop.getName(), (prop.getItemType() != null ? EntryGrid.class : BasedataEdit.class).getName());
            }
        }
    }

    /** Opens a form, or a list when the parameter is a list's; null when no metadata names it. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        boolean asList = parameter instanceof ListShowParameter;
        MainEntityType type = EntityMetadataCache.getDataEntityType(asList ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId());
        if (type == null) {
            return null;
        }
        String kind = type.getValue("form", null);
        FormView view = asList || "list".equals(kind) ? new ListView(parameter, type, parent)
                : "bill".equals(kind) ? new BillView(parameter, type, parent) : new FormView(parameter, type, parent);
        List<String> classes = new ArrayList<>();
        if (!asList || "list".equals(kind)) {
            type.getLines("plugin").forEach(line -> classes.add(line[1]));
        }
        classes.addAll(parameter.getCustPlugins());
        for (String className : classes) {
            view.plugins.add((AbstractFormPlugin) newInstance(className));
        }
        view.plugins.forEach(p -> p.setView(view));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        view.plugins.forEach(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            view.closed = true;
            view.record("open cancelled", preOpen.getCancelMessage());
            return view;
        }
        view.record("opened", parameter);
        EventObject evt = new EventObject(view);
        view.plugins.forEach(AbstractFormPlugin::initialize);
        view.plugins.forEach(p -> p.registerListener(evt));
        view.loadData();
        for (Control control : view.controls.values()) {
            if (control instanceof FilterContainer) {
                ((FilterContainer) control).init();
            } else if (control instanceof BillList) {
                ((BillList) control).refresh();
            }
        }
        return view;
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    protected void addControl(String key, Control control) {
        control.bind(key, this);
        controls.putIfAbsent(key, control);
        if (control instanceof BillList) {
            String entity = formType.getValue("list", null);
            ((BillList) control).setEntityId(entity == null ? formType.getName() : entity);
        }
    }

    private void addControl(String key, String className) {
        addControl(key, (Control) newInstance(className));
    }

    /** A loaded record for a bill shown with a pk id, else new data; then the data is bound. */
    @Override
    public void loadData() {
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        EventObject evt = new EventObject(this);
        if (pkId != null) {
            model.setDataEntity(BusinessDataServiceHelper.loadSingle(pkId, formType.getName()));
            plugins.forEach(p -> p.afterLoadData(evt));
        } else {
            model.setDataEntity(createNewData());
            plugins.forEach(p -> p.afterCreateNewData(evt));
        }
        model.setDataChanged(false);
        plugins.forEach(p -> p.afterBindData(evt));
        record("data loaded", model.getDataEntity().getPkValue());
    }

    protected DynamicObject createNewData() {
        return new DynamicObject(formType);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public MainEntityType getFormType() {
        return formType;
    }

    /** Records what the user sees and prints it. */
    public void record(String what, Object detail) {
        String line = what + ": " + detail;
        records.add(line);
        // In this stub every line a user would see is only kept in records and printed to standard
        // output, whereas the platform's view sends such messages and notifications to the client
        // to show.
        System.out.println("[" + formType.getName() + "] " + line);
    }

    public List<String> getRecords() {
        return records;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The views opened by showForm, null for a form whose metadata is not here. */
    public List<FormView> getShownViews() {
        return shownViews;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    // What the user does.

    /** The user enters a value in a field, of an entry row when rowIndex is not negative. */
    public void enterValue(String key, Object value, int rowIndex) {
        DynamicProperty prop = formType.findProperty(key, rowIndex >= 0);
        if (prop.getEntryKey() != null && rowIndex >= 0) {
            model.setEntryCurrentRowIndex(prop.getEntryKey(), rowIndex);
        }
        BeforeFieldPostBackEvent evt = new BeforeFieldPostBackEvent(this, key, value);
        plugins.forEach(p -> p.beforeFieldPostBack(evt));
        if (!evt.isCancel()) {
            model.setValue(key, value, rowIndex);
        }
    }

    public void clickButton(String key) {
        Control button = controls.get(key);
        button.getListeners(ClickListener.class).forEach(l -> l.click(new EventObject(button)));
    }

    /** A toolbar item click reaches the listeners of the toolbar and of the item, then runs the item's operation. */
    public void clickItem(String itemKey) {
        String[] item = formType.getLines("item").stream().filter(l -> l[1].equals(itemKey)).findFirst().get();
        String operationKey = item.length > 3 ? item[3] : null;
        Set<ItemClickListener> listeners = new LinkedHashSet<>(controls.get(item[2]).getListeners(ItemClickListener.class));
        listeners.addAll(controls.get(itemKey).getListeners(ItemClickListener.class));
        BeforeItemClickEvent before = new BeforeItemClickEvent(controls.get(itemKey), itemKey, operationKey);
        for (ItemClickListener listener : listeners) {
            listener.beforeItemClick(before);
        }
        if (before.isCancel()) {
            record("click cancelled", itemKey);
            return;
        }
        ItemClickEvent click = new ItemClickEvent(controls.get(itemKey), itemKey, operationKey);
        listeners.forEach(l -> l.itemClick(click));
        if (operationKey != null) {
            invokeOperation(operationKey);
        }
    }

    /** Runs an operation of the form: save, submit and unsubmit store the data with billstatus kept, B or A. */
    public OperationResult invokeOperation(String operationKey) {
        String type = formType.getValue("operation", operationKey);
        FormOperate operate = "donothing".equals(type) ? new Donothing(operationKey) : new FormOperate(operationKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            record("operation cancelled", operationKey);
            return null;
        }
        OperationResult result = new OperationResult();
        String status = "submit".equals(type) ? "B" : "unsubmit".equals(type) ? "A" : null;
        if (status != null || "save".equals(type)) {
            DynamicObject data = model.getDataEntity();
            if (status != null) {
                data.set("billstatus", status);
            }
            result = OperationServiceHelper.executeOperate("save", formType.getName(), new DynamicObject[]{data}, null);
            model.setDataChanged(false);
            record("stored", data.getPkValue() + " " + data.getString("billstatus"));
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operationKey, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    public void clickHyperLink(String controlKey, String fieldName, int rowIndex) {
        Control control = controls.get(controlKey);
        HyperLinkClickEvent evt = new HyperLinkClickEvent(control, fieldName, rowIndex);
        control.getListeners(HyperLinkClickListener.class).forEach(l -> l.hyperLinkClick(evt));
    }

    /** Opens the F7 list of a reference field: the referenced records that pass its list filter. */
    public List<DynamicObject> openF7(String fieldKey) {
        BasedataEdit edit = getControl(fieldKey);
        ListShowParameter f7 = new ListShowParameter();
        f7.setFormId("bos_listf7");
        f7.setBillFormId(formType.findProperty(fieldKey, false).getRefEntity());
        f7.setLookUp(true);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit, f7);
        edit.getListeners(BeforeF7SelectListener.class).forEach(l -> l.beforeF7Select(evt));
        List<DynamicObject> rows = BusinessDataServiceHelper.query(f7.getBillFormId(), f7.getListFilterParameter().all().toArray(new QFilter[0]), null);
        rows.forEach(r -> record("f7 " + fieldKey, r.getString("name")));
        return rows;
    }

    /** Tells the plug-in that showed a form that it closed, when it asked to be told. */
    public void closedCallBack(FormShowParameter shown, Object data) {
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), data));
        }
    }

    // IFormView

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public FormDataModel getModel() {
        return model;
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public <T> T getService(Class<T> serviceType) {
        return serviceType.isInstance(this) ? serviceType.cast(this) : null;
    }

    @Override
    public void showTipNotification(String message) {
        record("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("error", message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        // The duration argument is ignored in this stub, while the platform uses it for how long
        // the notification stays on screen.
        record("success", message);
    }

    @Override
    public void showMessage(String message) {
        record("message", message);
    }

    @Override
    public void showErrMessage(String message, String title) {
        record("error message", message + " " + title);
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
        record("show form", shown);
        // The shown form is opened at once in-process, so its plug-in events all run before
        // showForm returns, whereas the platform asks the client to open it.
        shownViews.add(open(shown, this));
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        changeState(visible, value, value ? "shown" : "hidden", keys);
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        changeState(enabled, value, value ? "enabled" : "disabled", keys);
    }

    private void changeState(Map<String, Boolean> state, Boolean value, String what, String... keys) {
        // Visibility and enablement only go into the local maps and the records here, while the
        // platform also sends the change to the client.
        Arrays.stream(keys).forEach(k -> state.put(k, value));
        record(what, Arrays.toString(keys));
    }

    @Override
    public void setFormTitle(LocaleString title) {
        record("title", title);
    }

    @Override
    public void updateView() {
        // A redraw is only recorded in this stub, while the platform's view pushes the model's
        // current values to the client.
        record("redrawn", formType.getName());
    }

    @Override
    public void updateView(String key) {
        record("redrawn", key);
    }

    @Override
    public void updateView(String key, int rowIndex) {
        record("redrawn", key + " row " + rowIndex);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        record("returned to parent", data);
    }

    /**
     * Closes the form; with the data-change check on and a changed model, a prompt is shown instead,
     * unless the form has returned its data to the parent.
     */
    @Override
    public void close() {
        BeforeClosedEvent evt = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(evt));
        if (evt.isCheckDataChange() && model.getDataChanged() && returnData == null) {
            // Only a prompt line is recorded and the form stays open, whereas the platform shows
            // the user a confirmation box.
            record("prompt", "data changed, save before closing?");
            return;
        }
        closed = true;
        record("closed", formType.getName());
        if (parent != null) {
            parent.closedCallBack(parameter, returnData);
        }
    }
}
