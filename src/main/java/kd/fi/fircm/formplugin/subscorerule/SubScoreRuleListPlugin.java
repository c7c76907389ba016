/*
 * Reacts to two list operations once they succeed: distribute opens a modal
 * fircm_subscoredistribute form with the selected row ids, and disquery opens the
 * fircm_subscoredisquery list in a new main tab filtered to those ids. Before either form opens,
 * the fircm_subscorerule rows are queried for their enable field, and any row with enable "0"
 * stops the step with a tip. The distribute dialog reports back through a close callback keyed by
 * KEY_DISTRIBUTE_OPEN_DIALOG, and a return value of assignok shows a success notification. Opening
 * the list also runs the group license check unless it came from a workflow approval form.
 */
package kd.fi.fircm.formplugin.subscorerule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fircm.task.util.FircmLicenseUtil;

/**
 * 子计分规则列表插件
 */
public class SubScoreRuleListPlugin extends AbstractListPlugin implements ClickListener, IConfirmCallBack,
        ItemClickListener {
    /**
     * Action id put on the distribute dialog's close callback and matched again in closedCallBack,
     * so both places rely on this one value.
     */
    private static final String KEY_DISTRIBUTE_OPEN_DIALOG = "openDistributeDialog";
    /**
     * Operate keys matched in afterDoOperation; they must equal the keys of the list's operations
     * or nothing opens.
     */
    private static final String TBLDEAL = "distribute";
    private static final String TBLSELECT = "disquery";
    private static final String WF_APPROVALPAGE_BAC = "wf_approvalpage_bac";
    private static final String WF_APPROVALBILL = "wf_approvalbill";
    private static final String WF_APPROVALDEALPAGE_MOBILE = "wf_approvaldealpagemobile";
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        String originFormId = (String) e.getFormShowParameter().getCustomParam("originFormId");
        if (!WF_APPROVALPAGE_BAC.equals(originFormId) && !WF_APPROVALDEALPAGE_MOBILE.equals(originFormId) && !WF_APPROVALBILL.equals(originFormId)) {
            FircmLicenseUtil.checkGroupLicense(e);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // 操作成功后，打开分配页面或分配查询列表
        if (null != args.getOperationResult() && args.getOperationResult().isSuccess()) {
            // Only reached when a result exists and reports success, so a failed operation opens
            // no form.
            switch(args.getOperateKey()) {
            case TBLDEAL:
                setShowForm();
                break;
            case TBLSELECT:
                setSelectForm();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 分配按钮，打开分配界面
     */
    private void setShowForm() {
        IListView list = (IListView) this.getView();

        // 获取当前选中行
        ListSelectedRowCollection selectrow = list.getSelectedRows();
        // An empty selection ends here silently, with no query and no message.
        if (CollectionUtils.isEmpty(selectrow)) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow listSelectedRow : selectrow) {
            // The cast assumes Long primary keys; any other key type throws ClassCastException.
            ids.add((Long) listSelectedRow.getPrimaryKeyValue());
        }
        
        //根据主键查询，查看是否存在状态为“禁用”的数据；如果有：给出提示信息“所选数据包含“禁用”状态数据，不能进行分配操作，请先启用数据。”
        if(checkStateIsEnable(ids)) {
        	   getView().showTipNotification(ResManager.loadKDString("所选数据包含“禁用”状态数据，不能进行分配操作，请先启用数据。", "SubScoreRuleListPlugin_0",
                       "fi-fircm-formplugin",new Object[0]));
           return;
        }
                

        // Also reached when the query found no rows: checkStateIsEnable then shows its error and
        // returns false, so the dialog still opens.
        getShowFormByIds(ids);

    }
    /**
     * Queries the enable field of the given ids and returns true at the first row whose value is
     * "0"; for enable values "1" then "0" it returns true on the second row. It returns false when
     * no row has "0", and also when no rows come back, after showing an error message.
     */
    private boolean checkStateIsEnable(List<Long> ids) {
    	String selectField = "enable";
    	QFilter idFilter = new QFilter("id", "in", ids);
    	DynamicObjectCollection collection = QueryServiceHelper.query(this.getClass().getName() + ".checkStateIsEnable()",
    			"fircm_subscorerule", selectField, new QFilter[] { idFilter }, null);
    	if (collection.size() == 0) {
    		getView().showErrMessage(
    				ResManager.loadKDString("查询出错。", "SubScoreRuleListPlugin_1", "fi-fircm-formplugin", new Object[0]),
    				ResManager.loadKDString("查询出错，数据无法查询。", "SubScoreRuleListPlugin_2", "fi-fircm-formplugin", new Object[0]));
    		return false;
    	}
    	// 存在“禁用”状态的数据时返回true
    	for (DynamicObject obj : collection) {
    		String isEnable = obj.getString("enable");
    		if ("0".equals(isEnable)) {
    		   return true;
    		}
    	}
    	return false;
    }
    
    private void getShowFormByIds(List<Long> ids) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fircm_subscoredistribute");
        // setShowForm calls this only with a non-empty list, so the custom parameter is always set
        // on that path.
        if (ids.size() > 0) {
            showParameter.setCustomParam("subScoreRuleList", ids);
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_DISTRIBUTE_OPEN_DIALOG);
        showParameter.setCloseCallBack(closeCallBack);

        this.getView().showForm(showParameter);
    }
    
    private void setSelectForm() {
        IListView list = (IListView) this.getView();

        // 获取当前选中行
        ListSelectedRowCollection selectrow = list.getSelectedRows();
        // Unlike setShowForm, an empty selection does not stop here; it skips the enable check and
        // the filter, so the query list opens unfiltered.
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow listSelectedRow : selectrow) {
            ids.add((Long) listSelectedRow.getPrimaryKeyValue());
        }
        
      //根据主键查询，查看是否存在状态为“禁用”的数据；如果有：给出提示信息“所选数据包含“禁用”状态数据，不能进行分配操作，请先启用数据。”
        if(ids.size() > 0) {
        	 // The tip text refers to distribution, but it is the message shown before the query
        	 // list opens.
        	 if(checkStateIsEnable(ids)) {
             	getView().showTipNotification(ResManager.loadKDString("所选数据包含“禁用”状态数据，不能进行分配操作，请先启用数据。", "SubScoreRuleListPlugin_3",
                         "fi-fircm-formplugin",new Object[0]));
                 return;
             }
		}
    	
        ListShowParameter para = new ListShowParameter();
        para.setBillFormId("fircm_subscoredisquery");
        para.setFormId("bos_list");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // tabap is the target key of the container the new tab opens in.
        para.getOpenStyle().setTargetKey("tabap");
        if (!CollectionUtils.isEmpty(ids)) {
            ListFilterParameter filter = new ListFilterParameter();
            // Limits the query list to rows whose subscoreruleid is one of the selected rule ids.
            filter.setFilter(new QFilter("subscoreruleid", "in", ids));
            para.setListFilterParameter(filter);
        }
        this.getView().showForm(para);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Closures of other dialogs fall through, and any return data other than assignok,
        // including null, shows nothing.
        if (KEY_DISTRIBUTE_OPEN_DIALOG.equalsIgnoreCase(event.getActionId())) {
            String retData = (String) event.getReturnData();

            if ("assignok".equalsIgnoreCase(retData)) {// 分配成功
                this.getView().showSuccessNotification(ResManager.loadKDString("关联单据成功。",
                        "SubScoreRuleListPlugin_4", "fi-fircm-formplugin", new Object[0]), 3000);
                return;
            }
        }

    }
}
