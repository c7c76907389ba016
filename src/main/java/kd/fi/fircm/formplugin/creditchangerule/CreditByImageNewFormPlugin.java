/*
 * Edits, as one grid, the rules that map a number of days without an uploaded image to a score
 * deduction. After data binding it loads every stored rule whose status is not 'D' into the entry
 * entity. Field postbacks reject a day count already used by another row, and a deduction that
 * does not sit strictly between its neighbours' deductions when rows are ordered by day count.
 * Each outcome is recorded in the page cache under IS_VALID. The save operation reads that flag,
 * reruns per-row checks against the credit score range and the deductions' day order, and then
 * rewrites every row that is not voided. Enable and disable operations hand status changes to a
 * shared helper.
 */
package kd.fi.fircm.formplugin.creditchangerule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.fircm.business.factory.credit.CreditLevelSerivceFactory;
import kd.fi.fircm.business.service.credit.CreditLevelSerivce;
import kd.fi.fircm.common.credit.CreditUpdateStatusUtil;
import kd.fi.fircm.formplugin.CreditChangeRuleAbstractFormPlugin;

/**
 * 信用变化规则：按“影像未上传天数”设置对应的减分值。
 * 天数越大，减分值应越大；每个天数只能对应一个减分值。
 */

public class CreditByImageNewFormPlugin extends CreditChangeRuleAbstractFormPlugin {
	/** 属性“有效”，值为[true|false] */
	private static final String IS_VALID = "valid";
	
    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The toolbar's item clicks are routed to itemClick, which is how the refresh button is
        // handled.
        Toolbar tb = this.getControl("toolbarap");
        tb.addItemClickListener(this);
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Loading the rows sets model values, so the changed flag is cleared afterwards; otherwise
        // the freshly opened form would count as edited.
        this.initFormData();
        this.getModel().setDataChanged(false);
        // A freshly loaded form counts as valid until a field postback rejects a value.
        this.getPageCache().put(IS_VALID, "true");
    }
    
    @Override
    public void itemClick(ItemClickEvent e) {
    	super.itemClick(e);
    	String itemKey = e.getItemKey();
    	if ("refresh".equals(itemKey)) {
    		// This only redraws the view from the current model; initFormData is not called again.
    		this.getView().updateView();
    	} 
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    	super.beforeDoOperation(args);
        Object source = args.getSource();
        if (source instanceof Donothing) {
            String key = ((Donothing) source).getOperateKey();
            if ("donothing_save".equals(key)) {
            	boolean result = false;
            	// Boolean.parseBoolean returns false for a missing cache entry, so the save is
            	// also cancelled when the flag was never written.
            	boolean isValid = Boolean.parseBoolean(this.getPageCache().get(IS_VALID));
            	if (!isValid) {
            		// 无效数据
            		args.setCancel(true);
            		return;
            	}
            	// saveData runs only when every row passes checkData, and the operation is
            	// cancelled if either step fails.
            	boolean checkResult = checkData();
            	if (checkResult) {
            		result = saveData();
            	}
            	if (!result) {
            		args.setCancel(true);
            	}
            }
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
    	super.afterDoOperation(args);
    	String key = args.getOperateKey();
    	// The disable and enable operations pass "0" and "1" as the new status value.
    	if ("donothing_disable".equals(key)) {
    		this.updateStatus("0");
    	} else if ("donothing_enable".equals(key)) {
    		this.updateStatus("1");
    	}
    }
    
    
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
    	final String entryEntity = "entryentity";
    	final String key = e.getKey();
    	// The duplicate check applies only to the day-count column; the deduction column is
    	// handled in the next branch.
    	if (key.equals("outdatenum")) {
    		// 每个天数只能对应一个减分值
    		Object newValObj = e.getValue();
    		if (newValObj != null) {
    			Integer newVal =  Integer.valueOf(newValObj.toString());
        		// Zero is treated as an empty day count and may repeat. The early return leaves
        		// IS_VALID at its previous value.
        		if (newVal == 0) {
        			return;
        		}
    			// Every row except the one being edited is collected. The edited row still holds
    			// its old value, and that value must not count as a duplicate of itself.
    			int curIndex = this.getModel().getEntryCurrentRowIndex(entryEntity);
    			DynamicObjectCollection dynObjs = this.getModel().getEntryEntity(entryEntity);
    			List<Integer> outDateNums = new ArrayList<>();
    			for (int i = 0; i < dynObjs.size(); i++) {
    				DynamicObject dynObj = dynObjs.get(i);
    				if (i != curIndex) { // 剔除正在被取代的值，可能是相同的值
    					outDateNums.add(dynObj.getInt("outdatenum"));
    				}
    			}
    			// The index points into the list without the current row, so it is mapped back to
    			// a grid row number below.
    			int index = outDateNums.indexOf(newVal);
    			if (index >= 0) {
    				// 列表中剔除了当前行，位于当前行之后的行号需加回
    				int rowNum = (curIndex >= 0 && index >= curIndex) ? index + 2 : index + 1;
    				// The field is redrawn from the model so the rejected value disappears, the
    				// postback is cancelled, and the save is blocked through IS_VALID.
    				this.getView().updateView("outdatenum", curIndex);
    				e.setCancel(true);
    				String info = String.format(ResManager.loadKDString("第%s行已存在相同的“影像未上传天数”。", 
    						"CreditByImageNewFormPlugin_1", "fi-fircm-formplugin", new Object[0]), rowNum);
    				this.getView().showTipNotification(info);
    				this.getPageCache().put(IS_VALID, "false");
    				return;
    			}    			
    		}
    	} else if (key.equals("subscore")) {
    		Object newValObj = e.getValue();
    		if (newValObj != null) {
    			BigDecimal newVal = new BigDecimal(newValObj.toString());
        		// A zero deduction is skipped, and IS_VALID keeps its previous value.
        		if (BigDecimal.ZERO.compareTo(newVal) == 0) {
        			// 重置为0，不用参与计算
        			return;
        		}
    			// 某天数对应的减分只能比设置天数比它小的天数对应的减分大
        		int curIndex = this.getModel().getEntryCurrentRowIndex(entryEntity);
    			DynamicObjectCollection dynObjs = this.getModel().getEntryEntity(entryEntity);
    			// The check runs against the grid rows as they stand. The current row's old
    			// deduction is not compared, only its neighbours' deductions.
    			if (!propertyChangedCheck(curIndex, newVal, dynObjs)) {
    				// 出现非法数据，清理减分值
    				this.getModel().setValue("subscore", null, curIndex);
    				this.getView().updateView("subscore", curIndex);
    				e.setCancel(true);
    				this.getView().showTipNotification(ResManager.loadKDString("“影像未上传天数”数值越大，“减分”数值应设置越大。", 
    						"CreditByImageNewFormPlugin_2", "fi-fircm-formplugin", new Object[0]));
    				this.getPageCache().put(IS_VALID, "false");
    				return;
    			}
    		}
    	}
    	// Any other field, or a value that passed its check, resets the flag. The flag therefore
    	// reflects only the most recent postback.
    	this.getPageCache().put(IS_VALID, "true");
    }
    
    /**
     * 检测插入或修改减分值
     * @param curIndex 修改时的行索引
     * @param score 修改后的减分
     * @param dynObjs 源数据，不会进行修改
     * @return 非法 - false
     */
    private boolean propertyChangedCheck(int curIndex, BigDecimal score, DynamicObjectCollection dynObjs) {
    	// Zero is accepted without comparison, as in the caller.
    	if (score.compareTo(BigDecimal.ZERO) == 0) {
    		return true;
    	}
    	
    	DynamicObject curRow = dynObjs.get(curIndex);
    	int days = curRow.getInt("outdatenum");
    	// A deduction on a row without a day count is rejected, since the row has no place in the
    	// ordering.
    	if (days == 0) {
    		return false;
    	}
    	// 拷贝数据
    	DynamicObjectCollection dynObjsCopy = (DynamicObjectCollection) dynObjs.clone();
    	dynObjsCopy.sort((p1, p2) -> p1.getInt("outdatenum") - p2.getInt("outdatenum"));
    	// 如果正在修改，是修改的是原值
    	int index = -1;
    	// Duplicate day counts are blocked at postback, so the first match is normally the row
    	// being edited.
    	for (int i = 0; i < dynObjsCopy.size(); i++) {
    		DynamicObject  dynObj = dynObjsCopy.get(i);
    		if (days == dynObj.getInt("outdatenum")) {
    			index = i;
    			break;
    		}
    	}
    	// Example: rows 5→2 and 15→6 are present and the row with 10 days is being set. Index is
    	// 1, so the new score must be greater than 2 and less than 6. A value of 2 or 6 returns
    	// false. Rows whose deduction is still empty set no bound; the nearest filled rows do.
    	int last = index - 1;
    	while (last >= 0 && dynObjsCopy.get(last).getBigDecimal("subscore").compareTo(BigDecimal.ZERO) == 0) {
    		last--;
    	}
    	if (last >= 0) {
    		DynamicObject lastRow = dynObjsCopy.get(last);
    		BigDecimal lastScore = lastRow.getBigDecimal("subscore");
    		if (score.compareTo(lastScore) <= 0) {
    			return false;
    		}
    	}
    	// With no filled row after it in day order, the row is bounded only from below.
    	int next = index + 1;
    	while (next < dynObjsCopy.size() && dynObjsCopy.get(next).getBigDecimal("subscore").compareTo(BigDecimal.ZERO) == 0) {
    		next++;
    	}
    	if (next < dynObjsCopy.size()) {
    		DynamicObject nextRow = dynObjsCopy.get(next);
    		BigDecimal nextScore = nextRow.getBigDecimal("subscore");
    		if (score.compareTo(nextScore) >= 0) {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    private void initFormData() {
    	IDataModel model = this.getModel();
        // Existing rows are cleared first so that a second load does not append duplicates.
        model.deleteEntryData("entryentity");

        // Rules with status 'D' are excluded; all others are shown.
        QFilter statusFilter = new QFilter("status", "!=", 'D');
        DynamicObject[] dynObjs = BusinessDataServiceHelper.load(
        		"task_creditbyimagenew",
        		"id,outdatenum,subscore,enable",
                new QFilter[]{statusFilter},
                "outdatenum,subscore asc");
        if (dynObjs == null || dynObjs.length == 0) {
            return;
        }
        // All rows are created at once and then filled by index. The stored id is copied so
        // saveData can reuse it.
        model.batchCreateNewEntryRow("entryentity", dynObjs.length);
        for (int i = 0; i < dynObjs.length; i++) {
            DynamicObject dynObj = dynObjs[i];
            model.setValue("id", dynObj.get("id"), i);
            model.setValue("outdatenum", dynObj.get("outdatenum"), i);
            model.setValue("subscore", dynObj.get("subscore"), i);
            model.setValue("enable", dynObj.get("enable"), i);
        }
        // The whole entry is redrawn after the batch of setValue calls.
        this.getView().updateView("entryentity");
    }

    private boolean checkData() {
    	DynamicObjectCollection dynObjs = this.getModel().getEntryEntity("entryentity");
    	StringBuilder info = new StringBuilder();
    	CreditLevelSerivce service = CreditLevelSerivceFactory.newInstance();
        Map<String, Integer> scoreRange = service.getCreditScoreRange();
        // The upper bound for a deduction comes from the credit level service's score range.
        int max = scoreRange.get("max");
    	for (int i = 0; i < dynObjs.size(); i++) {
    		DynamicObject dynObj = dynObjs.get(i);
    		// Problems from all rows are appended to one message, so the user sees every bad row
    		// at once rather than only the first.
    		BigDecimal days = dynObj.getBigDecimal("outdatenum");
    		if (days.compareTo(BigDecimal.ZERO) == 0) {
    			String tempStr = String.format(ResManager.loadKDString("第%s行“影像未上传天数”不允许为空。", 
        				"CreditByImageNewFormPlugin_0", "fi-fircm-formplugin", new Object[0]), i + 1);
    			info.append(tempStr);
    		}
    		BigDecimal subScore = dynObj.getBigDecimal("subscore");
    		// Zero counts as empty. Other values must lie in [0, max]; for example, with max 100 a
    		// deduction of 120 is reported.
    		if (subScore.compareTo(BigDecimal.ZERO) == 0) {
        		String tempStr = String.format(ResManager.loadKDString("第%s行“减分”不允许为空。", 
        				"CreditByImageNewFormPlugin_4", "fi-fircm-formplugin", new Object[0]), i + 1);
        		info.append(tempStr);
        	} else if (subScore.compareTo(BigDecimal.ZERO) < 0 || subScore.compareTo(BigDecimal.valueOf(max)) > 0) {
        		String tempStr = String.format(ResManager.loadKDString("第%1$s行减分值的范围为[0, %2$s]。", 
        				"CreditByImageNewFormPlugin_5", "fi-fircm-formplugin", new Object[0]), i + 1, max);
        		info.append(tempStr);
        	}
    	}
    	// A day count changed after the deductions were set can break their order, so rows sorted by
    	// day count must still carry rising deductions.
    	if (info.length() == 0) {
    		DynamicObjectCollection dynObjsCopy = (DynamicObjectCollection) dynObjs.clone();
    		dynObjsCopy.sort((p1, p2) -> p1.getInt("outdatenum") - p2.getInt("outdatenum"));
    		for (int i = 1; i < dynObjsCopy.size(); i++) {
    			if (dynObjsCopy.get(i).getBigDecimal("subscore").compareTo(dynObjsCopy.get(i - 1).getBigDecimal("subscore")) <= 0) {
    				info.append(ResManager.loadKDString("“影像未上传天数”数值越大，“减分”数值应设置越大。",
    						"CreditByImageNewFormPlugin_2", "fi-fircm-formplugin", new Object[0]));
    				break;
    			}
    		}
    	}
    	// Any collected message blocks the save.
    	if (info.length() > 0) {
    		this.getView().showTipNotification(info.toString());
    		return false;
    	}
    	return true;
    }
    
    private boolean saveData() {
    	DynamicObjectCollection dynObjs = this.getModel().getEntryEntity("entryentity");
    	List<DynamicObject> breakRules = new ArrayList<>(8);
    	String userId = RequestContext.get().getUserId();
    	for (DynamicObject dynObj: dynObjs) {
    		// A fresh object is built for every grid row, not edited in place.
    		DynamicObject breakRule = BusinessDataServiceHelper.newDynamicObject("task_creditbyimagenew");
    		Date date = new Date();
    		Long id = dynObj.getLong("id");
    		// Rows added in the grid have id 0 and receive a new id on save. Loaded rows keep
    		// their stored id.
    		if (id > 0) {
    			breakRule.set("id", id);
    		}
    		// Both timestamps are set to the moment of saving, and both creator and modifier are
    		// set to the current user, including for rows that already existed.
    		breakRule.set("createtime", date);
    		breakRule.set("modifytime", date);
    		breakRule.set("creator_id", Long.valueOf(userId));
    		breakRule.set("modifier_id", Long.valueOf(userId));
    		breakRule.set("status", 'C');
    		breakRule.set("enable", dynObj.get("enable"));
    		breakRule.set("subscore", dynObj.get("subscore"));
    		breakRule.set("outdatenum", dynObj.get("outdatenum"));
    		breakRules.add(breakRule);
    	}
    	OperationResult opResult = OperationServiceHelper.executeOperate("save",
    			"task_creditbyimagenew",
    			breakRules.toArray(new DynamicObject[0]),
    			null);
    	// 删除: only after a successful save, the stored rules no longer in the grid; voided rules
    	// (status 'D') were never loaded and stay.
    	if (opResult.isSuccess()) {
    		DeleteServiceHelper.delete("task_creditbyimagenew", new QFilter[]{new QFilter("status", "!=", 'D'),
    				new QFilter("id", "not in", opResult.getSuccessPkIds())});
    	}
    	// The shared parent handler receives the save result together with the list form key.
    	super.afterSaveOperation(opResult, "task_creditbyimagenew_l", this.getView());
		return opResult.isSuccess();
    }
    
    private void updateStatus(String opVal) {
    	// The shared helper reads the entry rows and applies the status value. The parent handler
    	// runs only when it reports success.
    	boolean isSuccess = CreditUpdateStatusUtil.updateStatus(this.getView(), this.getModel(), "task_creditbyimagenew", "entryentity", opVal);
    	if (isSuccess) {
    		super.afterUpdateStatus(opVal, "task_creditbyimagenew_l", this.getView());
    	}
    }
}
