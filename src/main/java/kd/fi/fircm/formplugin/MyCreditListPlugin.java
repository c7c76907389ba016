/*
 * Lists the current user's own credit modification logs and lets them open a log's source bill,
 * start an appeal or view appeal records. The filter container is bound to the log entity, and its
 * search and init events rebuild the list's filters on top of a fixed filter for the current user.
 * Operations run in two phases. beforeDoOperation checks the selection for "allege" and cancels it
 * when the check fails. afterDoOperation then acts only on successful results and opens the appeal
 * form or the appeal list with the selected log ids.
 */
package kd.fi.fircm.formplugin;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Registers itself as the listener for filter initialisation, search clicks and hyperlink clicks,
 * so all list-shaping logic stays in this class.
 */
public class MyCreditListPlugin extends AbstractFormPlugin implements FilterContainerInitListener, SearchClickListener, HyperLinkClickListener {

    private final static String BILLLISTAP = "billlistap";
    private final static String ENTITY_CREDITMODIFYLOG = "task_creditmodifylog";
    private final static String KEY_REFRESH = "refresh";
    private final static String KEY_ALLEGE = "allege";
    private final static String KEY_ALLEGERECORD = "allegerecord";
    /**
     * Allowed modifysource values: an appeal is cancelled unless the selected logs' modifysource
     * is one of these.
     */
    private final static String[] legalArray = new String[]{"2", "3", "4", "5"};


    @Override
    public void initialize() {
        super.initialize();
        // Binds the filter container to the log entity so its fields and schemes come from that
        // entity, and turns off shared filter schemes.
        FilterContainer fc = this.getControl("filtercontainerap");
        fc.setBillFormId(ENTITY_CREDITMODIFYLOG);
        fc.setEntityId(ENTITY_CREDITMODIFYLOG);
        fc.addFilterContainerInitListener(this);
        fc.addSearchClickListener(this);
        fc.setNeedShareScheme(false);
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Hyperlink clicks on the bill list reach hyperLinkClick only because of this
        // registration.
        BillList billList = this.getView().getControl(BILLLISTAP);
        billList.addHyperClickListener(this);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FilterContainer filterContainer = this.getControl("filtercontainerap");
        Tips newTips = filterContainer.getCtlTips();
        // Replaces the filter container's tip content with a localized text, keeping the other
        // Tips settings.
        newTips.setContent(ResManager.getLocaleString("用户可查看自己的信用信息，包括信用等级、信用分、以及主职位组织配置的“我的权益”和“注意事项”。用户也可对有异议的信用变更日志发起申诉。",
                "MyCreditListPlugin_4", "fi-fircm-formplugin"));
        filterContainer.setCtlTips(newTips);
    }


    @Override
    public void filterContainerInit(FilterContainerInitEvent evt) {
        // Applies the user and status pre-filter before any filter column is adjusted, so the
        // first load already shows only the current user's logs.
        setPreFilter();
        List<FilterColumn> schemeFilterColumns = evt.getSchemeFilterColumns();
        // The scheme filter loses the dept.name column, and the fast filter loses the raiser name
        // and number columns, since the pre-filter already fixes raiser to the current user.
        schemeFilterColumns.removeIf(f -> f.getFieldName().equals("dept.name"));

        List<FilterColumn> fastFilterColumns = evt.getFastFilterColumns();
        fastFilterColumns.removeIf(f -> f.getFieldName().equals("raiser.name") || f.getFieldName().equals("raiser.number"));

        // Adds a bill number fast filter whose caption is the billno property's display name from
        // the log entity metadata, so it follows the entity's localization.
        FilterColumn billNoFilter = new FilterColumn("billno");
        LocaleString billNoLoStr = EntityMetadataCache.getDataEntityType(ENTITY_CREDITMODIFYLOG).getProperty("billno").getDisplayName();
        billNoFilter.setCaption(billNoLoStr);
        fastFilterColumns.add(billNoFilter);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the "allege" operation is checked here; every other key goes straight to the
        // superclass.
        if (StringUtils.equals(operateKey, KEY_ALLEGE)) {
            List<Object> selectedRowKeys = this.getSelectedRowKeys();
            // Fails on an empty selection; onlyOne is false, so several rows may be appealed
            // together.
            boolean verified = verSelectedCount(selectedRowKeys.size(), false);
            if (!verified) {
                args.setCancel(true);
                return;
            }
            // Requires all selected logs to share billno, billentity and modifysource; the checks
            // after this depend on that.
            verified = verSelectedLegal(selectedRowKeys);
            if (!verified) {
                args.setCancel(true);
                return;
            }

            DynamicObject[] creditModifyLogs = BusinessDataServiceHelper.load(ENTITY_CREDITMODIFYLOG, "billid,billno,billentity,modifydate,modifytype,modifysource," +
                    "changedscore,oldlevel,oldgrade,newlevel,newgrade,description,status", new QFilter[]{new QFilter("id", "in", selectedRowKeys)});
            if (creditModifyLogs != null && creditModifyLogs.length > 0) {
                // Cancels when any selected log has status "D", since a voided log can't be
                // appealed, also alongside logs in status A.
                boolean statusAnyMatch = Arrays.stream(creditModifyLogs).anyMatch(item -> "D".equalsIgnoreCase(item.getString("status")));
                if (statusAnyMatch) {
                    this.getView().showTipNotification(ResManager.loadKDString("用户信用档案已重新初始化，该信用变更日志已作废，无法申诉。", "MyCreditListPlugin_6", "fi-fircm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                // Checking the first log is enough, because verSelectedLegal has already proved
                // that all selected logs share one modifysource.
                String modifySource = creditModifyLogs[0].getString("modifysource");
                List<String> legalList = Arrays.asList(legalArray);
                if (!legalList.contains(modifySource)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("只能对变更来源为“审核”、“影像超期”、“共享质检任务”、“信用申诉”的信用变更日志进行申诉。",
                                    "MyCreditListPlugin_7", "fi-fircm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }


                // An appeal may reference a log in its header field or in an entry row, so both
                // paths are matched. An existing appeal in billstatus B or C for any selected log
                // blocks a new one.
                QFilter modifyLogFilter = new QFilter("creditmodifylogid", "in", selectedRowKeys).or("entryentity.creditlogid_e", "in", selectedRowKeys);
                QFilter statusFilter = new QFilter("billstatus", "in", new String[]{"B", "C"});
                boolean hasAppealingData = QueryServiceHelper.exists("fircm_creditappeal", new QFilter[]{modifyLogFilter, statusFilter});
                if (hasAppealingData) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("关联信用变更日志已发起信用申诉，请查看申诉记录。", "MyCreditListPlugin_5", "fi-fircm-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            }
        }
        // The superclass still runs on a cancelled operation, because cancellation is only flagged
        // on args.
        super.beforeDoOperation(args);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        super.afterDoOperation(afterDoOperationEventArgs);
        // Dispatches only on a non-null, successful result, so a cancellation in beforeDoOperation
        // means none of the follow-up methods run.
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            switch (afterDoOperationEventArgs.getOperateKey()) {
                case KEY_REFRESH:
                    refreshOp();
                    break;
                case KEY_ALLEGE:
                    allegeOp();
                    break;
                case KEY_ALLEGERECORD:
                    allegeRecordOp();
                    break;
                default:
                    break;
            }
        }
    }


    public void click(SearchClickEvent evt) {

        BillList list = this.getControl(BILLLISTAP);

        // Puts the user and status pre-filter from setPreFilter under the container's current
        // search filters, so each search replaces the previous one's filters and keeps the pre-filter.
        List<QFilter> clientQFilter = evt.getFilterParameter().getQFilters();
        clientQFilter.add(setPreFilter());
        list.setClientQueryFilterParameter(new FilterParameter(clientQFilter, null));

        // Fast filter values go into the separate query filter parameter, replacing any earlier
        // fast filters rather than adding to them.
        list.setQueryFilterParameter(new FilterParameter(evt.getFastQFilters(), null));
        if (null != list) {
            // Clears the selection before refreshing so row keys from the old result set don't
            // carry over to the new rows.
            list.clearSelection();
            list.refresh();
        }
    }


    /**
     * 单据编号超链接
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        String fieldName = args.getFieldName();
        if (StringUtils.equals("billno", fieldName)) {
            // The clicked row index is matched against the selected rows' row keys, so the link
            // works only when the clicked row is also selected.
            int rowIndex = args.getRowIndex();
            ListSelectedRowCollection selectedRows = ((BillList) this.getView().getControl(BILLLISTAP)).getSelectedRows();
            if (CollectionUtils.isEmpty(selectedRows)) {
                this.getView().showMessage(ResManager.loadKDString("请选择日志。", "MyCreditListPlugin_0", "fi-fircm-formplugin", new Object[0]));
                return;
            }
            Long rowID = getSelectRowId(selectedRows, rowIndex);
            // A null here means the clicked row is not among the selected rows.
            if (rowID == null || rowID == 0) {
                this.getView().showMessage(ResManager.loadKDString("未选择日志。", "MyCreditListPlugin_1", "fi-fircm-formplugin", new Object[0]));
                return;
            }
            DynamicObject logObj = getCreditModifyLog(rowID);
            if (logObj == null)
                return;
            String pkId = logObj.getString("billid");

            // billid is stored as a string. A value that does not parse as a long stops here with
            // a message, and no form is opened.
            Long pkIdLong = 0L;
            try {
                pkIdLong = Long.valueOf(pkId);
            } catch (NumberFormatException numberFormatException) {
                this.getView().showMessage(ResManager.loadKDString("暂不支持查看异构系统单据。", "MyCreditListPlugin_8", "fi-fircm-formplugin", new Object[0]));
                return;
            }
            // billentity is trimmed because it becomes the form id of the bill to open.
            String billEntity = logObj.getString("billentity").trim();

            BillShowParameter parameter = new BillShowParameter();
            parameter.setStatus(OperationStatus.VIEW);
            // Opens the source bill read-only in audited state with hasRight set, in a new main
            // tab, with the extra menu-hiding plugin attached.
            parameter.setBillStatus(BillOperationStatus.AUDIT);
            parameter.setHasRight(true);

            parameter.setPkId(pkIdLong);
            parameter.setFormId(billEntity);

            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.addCustPlugin("kd.bos.ext.fircm.formplugin.CreditHideBillMenuPlugin");
            this.getView().showForm(parameter);
        }
    }


    /**
     * Linear scan over the selection. If rows with keys 0 and 3 are selected and row 3 is clicked,
     * it returns row 3's primary key as a Long; an unmatched index gives null.
     */
    private Long getSelectRowId(ListSelectedRowCollection selectedRows, int rowIndex) {
        for (int i = 0; i < selectedRows.size(); i++) {
            ListSelectedRow listSelectedRow = selectedRows.get(i);
            int rowKey = listSelectedRow.getRowKey();
            if (rowIndex == rowKey) {
                return Long.valueOf(selectedRows.get(i).getPrimaryKeyValue().toString());
            }
        }
        return null;
    }

    /**
     * 查询信用变更日志信息
     */
    private DynamicObject getCreditModifyLog(Long rowID) {
        QFilter filter = new QFilter("id", "=", rowID);
        // Reads only billtopic, billentity and billid, which is all hyperLinkClick needs; a
        // missing row yields null and the click is ignored.
        return QueryServiceHelper.queryOne(ENTITY_CREDITMODIFYLOG, "billtopic,billentity,billid", new QFilter[]{filter});
    }


    /**
     * set prefilter,查看当前用户未作废的信用变更日志
     */
    private QFilter setPreFilter() {
        BillList list = this.getControl(BILLLISTAP);

        // The current user's id comes from the request context, so every session sees only logs it
        // raised.
        long currUserId = RequestContext.get().getCurrUserId();

        QFilter preQFilter = new QFilter("raiser.id", "=", currUserId);
        // Status "D" marks a voided log, as the method comment says, and such logs are hidden from
        // the list.
        QFilter statusFilter = new QFilter("status", "!=", "D");
        preQFilter.and(statusFilter);

        // Sets the client query filter outright; click builds it again under each search's filters.
        list.setClientQueryFilterParameter(new FilterParameter(preQFilter, null));
        return preQFilter;
    }

    private void refreshOp() {
        BillList billList = this.getControl(BILLLISTAP);
        if (null != billList) {
            billList.clearSelection();
            billList.refresh();
        }
        // After the list refresh, loadData reloads the form's model so data outside the list is
        // refreshed as well.
        IFormController formController = this.getView().getService(IFormController.class);
        if (null != formController)
            formController.loadData();
    }

    private void allegeOp() {

        // Repeats the selection checks, because the selection may differ from the one checked in
        // beforeDoOperation.
        List<Object> selectedRowKeys = this.getSelectedRowKeys();
        boolean verified = verSelectedCount(selectedRowKeys.size(), false);
        if (!verified) return;
        verified = verSelectedLegal(selectedRowKeys);
        if (!verified) return;


        BillShowParameter parameter = new BillShowParameter();
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setHasRight(true);
        parameter.setFormId("fircm_creditappeal");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The selected log ids are passed as one comma-separated string; ids 101 and 102 become
        // "101,102" in the creditLogId custom parameter of the new appeal.
        String creditLogIds = selectedRowKeys.stream().map(Object::toString).collect(Collectors.joining(","));
        parameter.setCustomParam("creditLogId", creditLogIds);
        this.getView().showForm(parameter);
    }

    /**
     * Only a non-empty selection is required here; logs that differ in bill, entity or source may
     * still be listed together.
     */
    private void allegeRecordOp() {
        List<Object> selectedRowKeys = this.getSelectedRowKeys();
        boolean verified = verSelectedCount(selectedRowKeys.size(), false);
        if (!verified) return;
        //根据日志id，过滤是否存在申诉
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("fircm_creditappeal");
        listShowParameter.setFormId("bos_list");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Opens the appeal list as a normal list rather than a lookup, flagged with
        // openInMyCredit, and limited to appeals that reference any selected log in the header or
        // an entry row.
        listShowParameter.setLookUp(false);
        listShowParameter.setCustomParam("openInMyCredit", true);
        QFilter filter = new QFilter("creditmodifylogid", "in", selectedRowKeys).or("entryentity.creditlogid_e", "in", selectedRowKeys);
        listShowParameter.getListFilterParameter().setFilter(filter);
        this.getView().showForm(listShowParameter);
    }

    /**
     * Primary key values come back in selection order as a fixed-size list, which feeds the "in"
     * filters above.
     */
    private List<Object> getSelectedRowKeys() {
        ListSelectedRowCollection selected = ((BillList) this.getControl(BILLLISTAP)).getSelectedRows();
        Object[] primaryKeyValues = selected.getPrimaryKeyValues();
        return Arrays.asList(primaryKeyValues);
    }

    /**
     * With onlyOne true, a size of 2 would fail with the one-row tip. Every call here passes
     * false, so only a size of 0 fails.
     */
    private boolean verSelectedCount(int size, boolean onlyOne) {
        IFormView view = this.getView();
        if (size == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "MyCreditListPlugin_2", "fi-fircm-formplugin", new Object[0]));
            return false;
        }
        if (size > 1 && onlyOne) {
            view.showTipNotification(ResManager.loadKDString("请选择一行数据。", "MyCreditListPlugin_3", "fi-fircm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    private boolean verSelectedLegal(List<Object> selectedRowKeys) {
        IFormView view = this.getView();
        // The first loaded log sets the billno, billentity and modifysource that every other
        // selected log must match, and each check stops at the first field that differs.
        DynamicObject[] creditModifyLogs = BusinessDataServiceHelper.load(ENTITY_CREDITMODIFYLOG, "billno,billentity,modifysource", new QFilter[]{new QFilter("id", "in", selectedRowKeys)});
        String billno = creditModifyLogs[0].getString("billno");
        boolean billNoAllMatch = Arrays.stream(creditModifyLogs).allMatch(item -> item.getString("billno").equals(billno));
        if (!billNoAllMatch) {
            view.showTipNotification(ResManager.loadKDString("请选择同一个单据编号数据。", "MyCreditListPlugin_9", "fi-fircm-formplugin", new Object[0]));
            return false;
        }

        String billentity = creditModifyLogs[0].getString("billentity");
        boolean billEntityAllMatch = Arrays.stream(creditModifyLogs).allMatch(item -> item.getString("billentity").equals(billentity));
        if (!billEntityAllMatch) {
            view.showTipNotification(ResManager.loadKDString("请选择同一个单据标识数据。", "MyCreditListPlugin_10", "fi-fircm-formplugin", new Object[0]));
            return false;
        }

        String modifysource = creditModifyLogs[0].getString("modifysource");
        boolean modifySourceAllMatch = Arrays.stream(creditModifyLogs).allMatch(item -> item.getString("modifysource").equals(modifysource));
        if (!modifySourceAllMatch) {
            view.showTipNotification(ResManager.loadKDString("请选择同一个变更来源数据。", "MyCreditListPlugin_11", "fi-fircm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }
}
