/*
 * Runs a small dialog that edits either a credit bonus or a credit deduction, chosen by the
 * frompage custom parameter ("add" or "sub"). Each side is entered either as a score or as credit
 * levels. afterCreateNewData copies the parent's values into the model, ticks one checkbox of the
 * relevant pair according to the flag parameter, and hides the other side's panels.
 * propertyChanged keeps each checkbox pair opposite and switches which fields are editable. Level
 * pickers are filtered by maxvalue so the start level stays below the end level. The OK button
 * validates the active mode, returns a map to the parent and closes.
 */
package kd.fi.fircm.formplugin.creditchangerule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.fircm.business.factory.credit.CreditLevelSerivceFactory;
import kd.fi.fircm.business.service.credit.CreditLevelSerivce;

/***
 * 信用加分/扣分设置
 * 可按分数或按信用等级设置，两种方式通过复选框二选一
 * 确认后将设置结果返回给父页面
 *
 */
public class CreditScoreSettingFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * The four checkbox keys form two pairs: score and level for the bonus side, score and level
     * for the deduction side. setCheckBox keeps each pair holding opposite values.
     */
    public static final String checkBoxScore = "checkbox_add";
    public static final String checkBoxLevel = "checkbox_add2";
    public static final String checkBoxSubScore = "checkbox_sub";
    public static final String checkBoxSubLevel = "checkbox_sub2";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
        // All three level pickers share beforeF7Select. Only levelstart and levelend get a filter
        // there; levelend_sub opens with an empty filter list.
        BasedataEdit start =  this.getControl("levelstart");
        BasedataEdit end =  this.getControl("levelend");
        BasedataEdit sub =  this.getControl("levelend_sub");
        start.addBeforeF7SelectListener(this);
        end.addBeforeF7SelectListener(this);
        sub.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        FormShowParameter showParam = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = showParam.getCustomParams();
        String fromPage = (String)paramMap.get("frompage");
        // The flag parameter chooses the starting mode: false ticks the score checkbox and true
        // ticks the level checkbox.
        boolean flag = (boolean)paramMap.get("flag");
        if ("add".equals(fromPage)) {
            view.setFormTitle(new LocaleString(ResManager.loadKDString("信用加分设置", "CreditScoreSettingFormPlugin_5", "fi-fircm-formplugin", new Object[0])));
            model.setValue("addscore", paramMap.get("addscore"));
            model.setValue("levelstart", paramMap.get("levelstart"));
            model.setValue("levelend", paramMap.get("levelend"));
            // In score mode the level pickers are disabled; in level mode the score field is
            // disabled.
            if(!flag){
                model.setValue(checkBoxScore, Boolean.TRUE);
                view.setEnable(Boolean.FALSE, new String[]{"levelstart", "levelend"});
            } else {
                model.setValue(checkBoxLevel, Boolean.TRUE);
                view.setEnable(Boolean.FALSE, new String[]{"addscore"});
            }
            // Only the bonus panels stay visible when the dialog is opened from the "add" side.
            view.setVisible(Boolean.FALSE, new String[]{"subscoreflex", "subscoreflex2"});
        } else if ("sub".equals(fromPage)) {
            view.setFormTitle(new LocaleString(ResManager.loadKDString("信用扣分设置", "CreditScoreSettingFormPlugin_6", "fi-fircm-formplugin", new Object[0])));
            model.setValue("subscore", paramMap.get("subscore"));
            model.setValue("levelend_sub", paramMap.get("sublevel"));
            if(!flag){
                model.setValue(checkBoxSubScore, Boolean.TRUE);
                view.setEnable(Boolean.FALSE, new String[]{"levelend_sub"});
            } else {
                model.setValue(checkBoxSubLevel, Boolean.TRUE);
                view.setEnable(Boolean.FALSE, new String[]{"subscore"});
            }
            // Only the deduction panels stay visible when the dialog is opened from the "sub"
            // side.
            view.setVisible(Boolean.FALSE, new String[]{"addscoreflex", "addscoreflex2"});
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control)evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            IDataModel model = this.getModel();
            FormShowParameter showParam = this.getView().getFormShowParameter();
            String fromPage = (String)showParam.getCustomParam("frompage");
            Map<String, Object> dataMap = new HashMap<>();
            if ("add".equals(fromPage)) {
                // The score checkbox value selects which fields are validated. On failure the
                // method returns early and the dialog stays open.
                boolean checkResult = checkData_Add(model, (boolean)model.getValue(checkBoxScore));
                if (!checkResult) {
                    return;
                }
                dataMap.put("addscore", model.getValue("addscore"));
                dataMap.put("levelstart", model.getValue("levelstart"));
                dataMap.put("levelend", model.getValue("levelend"));
                // The returned flag is the score checkbox value, so it is true when score mode was
                // chosen.
                dataMap.put("flag", model.getValue(checkBoxScore));
            } else if ("sub".equals(fromPage)) {
                boolean checkResult = checkData_Sub(model, (boolean)model.getValue(checkBoxSubScore));
                if (!checkResult) {
                    return;
                }
                dataMap.put("subscore", model.getValue("subscore"));
                dataMap.put("sublevel", model.getValue("levelend_sub"));
                // For the deduction side the level is returned under the key sublevel, matching
                // the parameter name read on open.
                dataMap.put("flag", model.getValue(checkBoxSubScore));
            }
            // The data is handed to the parent before the dialog closes.
            this.getView().returnDataToParent(dataMap);
            this.getView().close();
        }
    }

    /**
     * 属性对变时控制未打勾的控件无法输入内容
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty prop = e.getProperty();
        String name = prop.getName();
        // Only the first entry of the change set is read, so a single-value change is assumed.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // Only the four checkboxes trigger mode switching; other fields pass through.
        if(checkBoxScore.equals(name) || checkBoxLevel.equals(name) || checkBoxSubScore.equals(name) || checkBoxSubLevel.equals(name)){
            setCheckBox(model, view, name, (boolean)newValue);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        BasedataEdit baseData = (BasedataEdit)e.getSource();
        String key = baseData.getKey();
        List<QFilter> qFilters = new ArrayList<>();
        if ("levelstart".equals(key)) {
            DynamicObject level = (DynamicObject) this.getModel().getValue("levelend");
            if (level != null) {
                // Example: if the chosen end level has maxvalue 80, only levels with maxvalue
                // below 80 are offered as the start level.
                QFilter filter = new QFilter("maxvalue", "<", level.get("maxvalue"));
                qFilters.add(filter);
            }
        }
        if ("levelend".equals(key)) {
            DynamicObject level = (DynamicObject) this.getModel().getValue("levelstart");
            if (level != null) {
                // The reverse bound offers only end levels whose maxvalue is above the chosen
                // start level's maxvalue.
                QFilter filter = new QFilter("maxvalue", ">", level.get("maxvalue"));
                qFilters.add(filter);
            }
        }
        ListShowParameter showParam = (ListShowParameter)e.getFormShowParameter();
        // The filter list is replaced on every open, so it is empty when the other bound is not
        // set yet.
        showParam.getListFilterParameter().setQFilters(qFilters);
    }

    /***
     * 设置两种不同的加分/扣分模式
     * 如果点选上“信用加分”，则禁用“信用等级提升”
     * 如果点选上“信用等级提升”，则禁用“信用加分”
     * @param model
     * @param view
     * @param checkBoxName 发生对变的复选框名称
     * @param newValue 复选框的最新值
     */
    private void setCheckBox(IDataModel model, IFormView view, String checkBoxName, boolean newValue){
        String partnerCheckBox = null;
        // Init mode wraps the partner update so that setting the partner checkbox does not fire
        // propertyChanged again and bounce back into this method.
        model.beginInit();
        // Example: ticking checkbox_add disables levelstart and levelend, enables addscore and
        // clears checkbox_add2. Unticking it does the opposite and ticks the partner.
        if(checkBoxScore.equals(checkBoxName)){
            partnerCheckBox = checkBoxLevel;
            view.setEnable(!newValue,new String[] {"levelstart", "levelend"});
            view.setEnable(newValue,new String[] {"addscore"});
        } else if (checkBoxLevel.equals(checkBoxName)){
            partnerCheckBox = checkBoxScore;
            view.setEnable(newValue, new String[]{"levelstart", "levelend"});
            view.setEnable(!newValue,new String[] {"addscore"});
        } else if (checkBoxSubScore.equals(checkBoxName)){
            partnerCheckBox = checkBoxSubLevel;
            view.setEnable(!newValue,new String[] {"levelend_sub"});
            view.setEnable(newValue,new String[] {"subscore"});
        } else if (checkBoxSubLevel.equals(checkBoxName)){
            partnerCheckBox = checkBoxSubScore;
            view.setEnable(newValue,new String[] {"levelend_sub"});
            view.setEnable(!newValue,new String[] {"subscore"});
        }
        // The partner always receives the opposite of the new value, so exactly one checkbox of a
        // pair stays ticked.
        model.setValue(partnerCheckBox, !newValue);
        model.endInit();
        // The partner is redrawn explicitly, since its value was set during init.
        view.updateView(partnerCheckBox);
    }

    /***
     * 检验“信用加分设置”的填写的加分分数/等级是否合法
     * @param model
     * @param checkBoxScoreVal 复选框的值
     * @return
     */
    private boolean checkData_Add(IDataModel model, boolean checkBoxScoreVal){
        CreditLevelSerivce service = CreditLevelSerivceFactory.newInstance();
        Map<String, Integer> scoreRange = service.getCreditScoreRange();
        // The upper bound for the bonus comes from the credit level service's score range.
        int max = scoreRange.get("max");
        if(checkBoxScoreVal) {
            BigDecimal addScore = (BigDecimal) model.getValue("addscore");
            // A zero bonus is reported as empty, not as out of range.
            if (addScore.compareTo(BigDecimal.ZERO) == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("加分值不允许为空。", "CreditScoreSettingFormPlugin_0", "fi-fircm-formplugin", new Object[0]));
                return false;
            }
            // For example, with max 100 a bonus of 150 is rejected.
            if (addScore.compareTo(BigDecimal.ZERO) < 0 || addScore.compareTo(BigDecimal.valueOf(max)) > 0) {
                String info = String.format(ResManager.loadKDString("加分值的范围为[0, %s]。",  "CreditScoreSettingFormPlugin_1", "fi-fircm-formplugin", new Object[0]), max);
                this.getView().showTipNotification(info);
                return false;
            }
        } else {
            // Level mode needs both the start and the end level.
            if (model.getValue("levelstart") == null || model.getValue("levelend") == null){
                this.getView().showTipNotification(ResManager.loadKDString("“信用等级”不允许为空。", "CreditScoreSettingFormPlugin_2", "fi-fircm-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }

    /***
     * 检验“信用扣分设置”的填写的扣分分数/等级是否合法
     * @param model
     * @param checkBoxScoreVal 复选框的值
     * @return
     */
    private boolean checkData_Sub (IDataModel model, boolean checkBoxScoreVal){
        CreditLevelSerivce service = CreditLevelSerivceFactory.newInstance();
        Map<String, Integer> scoreRange = service.getCreditScoreRange();
        int max = scoreRange.get("max");
        if(checkBoxScoreVal){
            BigDecimal subScore = (BigDecimal) model.getValue("subscore");
            // Zero passes here; only values outside [0, max] are rejected.
            if (subScore.compareTo(BigDecimal.ZERO) < 0 || subScore.compareTo(BigDecimal.valueOf(max)) > 0) {
                String info = String.format(ResManager.loadKDString("减分值的范围为[0, %s]。",  "CreditScoreSettingFormPlugin_4", "fi-fircm-formplugin", new Object[0]), max);
                this.getView().showTipNotification(info);
                return false;
            }
        } else {
            // Level mode on the deduction side needs only the single level field.
            if(model.getValue("levelend_sub") == null){
                this.getView().showTipNotification(ResManager.loadKDString("“信用等级”不允许为空。", "CreditScoreSettingFormPlugin_2", "fi-fircm-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }
}
