/*
 * Drives the credit appeal bill form: it fills applicant details, links the bill to one or more
 * credit change log records and checks the requested bonus score before save or submit. On a new
 * bill, comma-separated log ids from the parent form become entry rows; on a saved bill they are
 * read back from the entry, or from the single header field on bills without entry rows.
 * getCreditLogIds must run before initCreditUpdateLog, because it sets the oldData flag that
 * initCreditUpdateLog reads. The page cache carries the first log's bill id and entity to the
 * hyperlink handler, and a snapshot of score and reason to the close check.
 */
package kd.fi.fircm.formplugin.creditappeal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.fircm.business.factory.credit.CreditLevelSerivceFactory;
import kd.fi.fircm.business.helper.CreditServiceHelper;
import kd.fi.fircm.business.service.credit.CreditLevelSerivce;

/**
 * 信用申诉单的表单插件
 */
public class CreditAppealEditPlugin extends AbstractBillPlugIn implements HyperLinkClickListener {

    // 信用变更记录ID标识
    private static final String CREDIT_LOG_ID = "creditLogId";
    /**
     * Header field holding a single credit change log id; read as the fallback source when the
     * entry has no rows, and matched alongside the entry ids in the submit duplicate check.
     */
    private static final String SAVE_CREDIT_LOG_ID = "creditmodifylogid";
    // 标题面板
    private static final String TITLE_PANEL = "titlepanel";
    // 提单公司
    private static final String COMPANY = "company";
    // 提单部门
    private static final String ORG = "org";
    // 提单岗位
    private static final String POSITION = "position";
    // 默认头像
    private static final String DEFAULT_HEADER_URL = "/images/pc/emotion/default_person_82_82.png";
    // 用户实体
    private static final String BOS_USER = "bos_user";
    // 申请人头像
    private static final String HEADER_IMAGE = "applierpic";
    // 申请人姓名
    private static final String APPLY_USER_NAME = "applierv";
    // 手机号码
    private static final String TEL = "telv";
    // 提交按钮
    private static final String SUBMIT_BUTTON = "bar_submit";
    /** 行分录标识 */
    private static final String ENTRY_ENTITY = "entryentity";
    /** 关联变更单据ID标识 */
    private static final String BILLID = "billid";

    /** 关联变更单据标识 */
    private static final String BILL_ENTITY = "billentity";
    /** 关联信用变更日志ID（多条）标识 */
    private static final String CREDIT_LOG_ID_EN = "creditlogid_e";
    /** 为兼容只关联单个变更日志ID的已有数据而创建该标识符。*/
    private boolean oldData = false;

    /**
     * 注册监听事件
     */
    @Override
    public void registerListener(EventObject e) {
        // Hooks the submit bar item so beforeItemClick runs for it, and entry-grid hyperlinks so
        // hyperLinkClick receives the clicks.
        super.registerListener(e);
        addItemClickListeners(new String[] {SUBMIT_BUTTON});
        EntryGrid entryGrid = this.getView().getControl(ENTRY_ENTITY);
        entryGrid.addHyperClickListener(this);
    }

    /**
     * 新建表单初始化数据
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 获取父级传值信息
        super.afterCreateNewData(e);
        // Expects the parent form to pass CREDIT_LOG_ID as a non-null comma-separated string of
        // numeric ids, since setSaveCreditLogIds splits and parses it without a check.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 信用变更记录ID
        String creditLogId = (String)customParams.get(CREDIT_LOG_ID);
        // 初始化基础信息
        initBaseInfo(true);
        // 初始化信用变更日志信息
        setSaveCreditLogIds(creditLogId);
        // Reads back the rows just created, so the entry is non-empty here and oldData ends up
        // false; initCreditUpdateLog then only caches the related bill.
        List<Long>creditLogIds = this.getCreditLogIds();
        initCreditUpdateLog(creditLogIds);
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // 初始化基础信息
        initBaseInfo(false);
        // On saved bills without entry rows this falls back to the header id and sets oldData, so
        // initCreditUpdateLog rebuilds that id as an entry row.
        List<Long> creditLogIds = this.getCreditLogIds();
        // 初始化信用变更日志信息
        initCreditUpdateLog(creditLogIds);

        // 在fircm应用中打开时隐藏保存和提交按钮
        String appId = this.getView().getFormShowParameter().getAppId();
        if ("fircm".equals(appId)) {
            this.getView().setVisible(false, new String[] {"bar_save", "bar_submit"});
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        boolean needShowTips = true;
        // 只有单据状待提交的单据才提示页面关闭数据丢失提示
        String billStatus = (String)this.getModel().getValue("billstatus");
        // Only bills in status "A" (pending submission) keep the unsaved-data prompt; any other
        // status closes without it.
        if (!"A".equals(billStatus)) {
            e.setCheckDataChange(false);
            return;
        }
        // Snapshot written by saveScoreAndReason when the bill was loaded, created or last saved.
        String pageCachedScore = (String)getPageCache().get("applyaddscore");
        //如果输入框中没有值且缓存中没有值则不进行弹窗提示
        BigDecimal applyAddScore = (BigDecimal)this.getModel().getValue("applyaddscore");
        // The prompt stays on when only one side is null or the values differ; compareTo ignores
        // scale, so cached "10" against 10.00 counts as unchanged.
        if (applyAddScore == null && pageCachedScore == null) {
            needShowTips = false;
        }else if (applyAddScore != null && pageCachedScore != null){
            //如果缓存中的值等于输入的值,则不进行弹窗提示
            BigDecimal saveScore = new BigDecimal(pageCachedScore);
            if (saveScore.compareTo(applyAddScore) == 0) {
                needShowTips = false;
            }
        }
        //输入积分如果为空或者与缓存中的值相等，则判断申诉理由是否变更
        if (!needShowTips) {
            String pageCachedReason = (String)getPageCache().get("appealreason");
            String currReason = (String)this.getModel().getValue("appealreason");
            // With the score unchanged, the prompt turns on when the reasons differ, including when
            // just one of them is null.
            if (pageCachedReason == null && currReason == null) {
                needShowTips = false;
            }else {
                needShowTips = !StringUtils.equals(pageCachedReason, currReason);
            }
        }
        e.setCheckDataChange(needShowTips);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 操作标识
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Blocks submit when another appeal bill, in status "B" or "C", already references any of
        // this bill's log ids, either in its header field or in one of its entry rows.
        if (StringUtils.equals(operateKey, "submit")) {
            List<Long> creditLogIds = this.getCreditLogIds();
            // 信用变更日志ID查询参数
            QFilter modifyLogFilter = new QFilter(SAVE_CREDIT_LOG_ID, "in", creditLogIds)
                .or(ENTRY_ENTITY + "." + CREDIT_LOG_ID_EN, "in", creditLogIds);// 状态查询参数
            QFilter statusFilter = new QFilter("billstatus", "in", new String[] {"B", "C"});
            DynamicObject dynamicObject =
                BusinessDataServiceHelper.loadSingle("fircm_creditappeal", "fid", new QFilter[] {modifyLogFilter, statusFilter});
            if (dynamicObject != null) {
                getView().showTipNotification(ResManager.loadKDString("关联信用变更日志已发起信用申诉，请查看申诉记录。", "CreditAppealEditPlugin_1",
                    "fi-fircm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
        if (StringUtils.equals(operateKey, "save")) {
            //保存申请积分和申请理由到缓存
            saveScoreAndReason();
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operationKey = afterDoOperationEventArgs.getOperateKey();
        // 提交单据操作
        if (StringUtils.equals(operationKey, "submit")) {
        } else if (StringUtils.equals(operationKey, "unsubmit")) {
        } else if (StringUtils.equals(operationKey, "save")) {
            
        }
    }
    
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();
        // Checks that the requested bonus is above zero and fits under the credit ceiling. Example:
        // max 100 and current score 85 give 15, so an entry of 0 or 20 is cancelled with the range
        // message and 15 passes. The minimum is only shown in the message.
        if (StringUtils.equals(operationKey, "submit") || StringUtils.equals(operationKey, "save")) {
            CreditLevelSerivce service = CreditLevelSerivceFactory.newInstance();
            Map<String, Integer> scoreRange = service.getCreditScoreRange();
            //申诉人当前持有积分
            BigDecimal curScore = getUserCurScore();
            //信用最大积分
            BigDecimal maxScore = new BigDecimal(scoreRange.get("max"));
            //信用最小积分
            BigDecimal minScore = new BigDecimal(scoreRange.get("min"));
            //最大可申请信用加分范围, (0, 允许加分]
            BigDecimal maxCanApplyScore = maxScore.subtract(curScore);
            //当前申请人输入的加分必须在允许的申请加分的范围内
            BigDecimal currApplyAddCreditScore = new BigDecimal(getModel().getDataEntity().getString("applyaddscore"));
            //申请加分超出可申请的范围
            if (maxCanApplyScore.compareTo(currApplyAddCreditScore) < 0 || currApplyAddCreditScore.compareTo(BigDecimal.ZERO) <= 0) {
                getView().showTipNotification(String.format(ResManager.loadKDString("信用分数范围是[%1$s,%2$s]，可申诉信用加分范围为：(0,%3$s]。", "CreditAppealEditPlugin_2",
                    "fi-fircm-formplugin", new Object[0]), minScore, maxScore, maxCanApplyScore));
                evt.setCancel(true);
            }
            //将申诉积分写入审核积分
            getModel().setValue("auditscore", currApplyAddCreditScore);
        }
        
    }
    
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        //获取点击字段的编号
        String clickFieldName = hyperLinkClickEvent.getFieldName();
        // Opens the related change bill read-only in a new tab, using the id and entity that
        // initCreditUpdateLog cached from the first log, whichever row was clicked.
        if ("changebillnumber_e".equals(clickFieldName)) {
            BillShowParameter parameter = new BillShowParameter();
            //设置是否可编辑，这里表示单据仅查看，不可编辑
            parameter.setStatus(OperationStatus.VIEW);
            //设置单据的某些使用场景
            parameter.setBillStatus(BillOperationStatus.AUDIT);
            parameter.setHasRight(true);
            
            // 关联变更单据
            String pkId = (String)getPageCache().get("billid");
            Long pkIdLong = 0L;
            // Long.valueOf throws NumberFormatException for a non-numeric or null cached id, so
            // both cases show the message and open nothing.
            try {
                pkIdLong = Long.valueOf(pkId);
            } catch (NumberFormatException e) {
                getView().showMessage(ResManager.loadKDString("暂不支持查看异构系统单据。", "CreditAppealEditPlugin_4",
                    "fi-fircm-formplugin", new Object[0]));
                return;
            }
            parameter.setPkId(pkIdLong);
            parameter.setFormId((String)getPageCache().get("billentity"));
            //设置单据显示类型
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // Attaches an extra plugin by class name to the opened bill.
            parameter.addCustPlugin("kd.bos.ext.fircm.formplugin.CreditHideBillMenuPlugin");
            getView().showForm(parameter);
        }
    }
    
    
    /**
     * 初始化申请人信息
     *
     * @param newFlag true-新单据，false-修改状态的单据
     */
    private void initBaseInfo(boolean newFlag) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 用户id
        long currUserId = getUserId(newFlag);
        DynamicObject currUserInfo = BusinessDataServiceHelper.loadSingleFromCache(currUserId, BOS_USER);
        // 提单人主组织未获取到时不能提单
        long mainOrgId = UserServiceHelper.getUserMainOrgId(currUserId);
        // Without a main organization the title panel is hidden and the method returns before
        // applicant fields are filled and before the score and reason snapshot is taken.
        if (mainOrgId <= 0) {
            view.showErrorNotification(ResManager.loadKDString("提单人需要维护主职位后才能提单，请到“系统云>基础服务>人员”处设置。", "CreditAppealEditPlugin_0",
                "fi-fircm-formplugin", new Object[0]));
            view.setVisible(Boolean.FALSE, new String[] {TITLE_PANEL});
            return;
        }
        // Organization, position and company are written only on new bills; saved bills keep their
        // stored values.
        if (newFlag) {
            // 提单部门
            model.setValue(ORG, mainOrgId);
            // 提单岗位
            String position = UserServiceHelper.getUserMainJob(currUserId);
            model.setValue(POSITION, position);
            // 公司信息
            Map<String, Object> companyInfo = OrgUnitServiceHelper.getCompanyfromOrg(mainOrgId);
            model.setValue(COMPANY, companyInfo.get("id"));
        }
        // 申请人头像
        Image applierPic = this.getControl(HEADER_IMAGE);
        applierPic.setUrl(getUserHeader(currUserId));
        // 申请人名称
        Label applierv = this.getControl(APPLY_USER_NAME);
        applierv.setText(currUserInfo.getString("name"));
        // 手机号码
        Label telv = this.getControl(TEL);
        // Keeps the first three and last two digits of a number and masks the rest, e.g.
        // "12345678901" becomes "123****01"; shorter values that do not match stay as they are.
        telv.setText(currUserInfo.getString("phone").replaceAll("(\\d{3})\\d*(\\d{2})", "$1****$2"));
        
        // Takes the baseline that beforeClosed compares against to decide on the unsaved-data
        // prompt.
        saveScoreAndReason();
    }

    /**
     * 信用申诉单初始化时自动带入变更单据的部分值
     * @param creditLogIds 信用变更日志ID
     */
    private void initCreditUpdateLog(List<Long> creditLogIds) {
        DynamicObject[] creditModifyLogs = null;

        try {
            // Loads the change logs for every linked id; a load exception and an empty result both
            // end with the same error and cache nothing.
            creditModifyLogs = BusinessDataServiceHelper
                .load("task_creditmodifylog",
                    "billid,billno,billentity,modifydate,modifytype,modifysource,changedscore,oldlevel,oldgrade,newlevel,newgrade,description",
                    new QFilter[] {new QFilter("id", "in", creditLogIds)});
        } catch (KDException e) {
            getView().showErrorNotification(ResManager.loadKDString("信用申诉单关联的“信用变更日志”数据在系统中不存在，可能已经被删除。", "CreditAppealEditPlugin_3",
                "fi-fircm-formplugin", new Object[0]));
            return;
        }

        if (creditModifyLogs == null || creditModifyLogs.length == 0) {
            getView().showErrorNotification(ResManager.loadKDString("信用申诉单关联的“信用变更日志”数据在系统中不存在，可能已经被删除。",
                "CreditAppealEditPlugin_3", "fi-fircm-formplugin", new Object[0]));
            return;
        }
        // 关联变更单据
        getPageCache().put(BILLID, creditModifyLogs[0].getString(BILLID));
        // 关联变更单据
        getPageCache().put(BILL_ENTITY, creditModifyLogs[0].getString(BILL_ENTITY).trim());
        // 老数据转换为分录格式
        if (oldData) {
            IDataModel model = this.getModel();
            model.batchCreateNewEntryRow(ENTRY_ENTITY, creditLogIds.size());
            for (int i = 0; i < creditLogIds.size(); i++) {
                model.setValue(CREDIT_LOG_ID_EN, creditLogIds.get(i), i);
            }
        }
    }

    /**
     * 获取登录用户头像
     * 
     * @param userId 用户id
     * @return 用户头像url
     */
    private String getUserHeader(Long userId) {
        // Asks for the avatar path of this single user and falls back to the default image when
        // the path is blank or absent.
        Map<Long, String> userAvatarPathMap = UserServiceHelper.getUserAvatarPath(Collections.singletonList(userId), true);
        String imgURL = userAvatarPathMap.get(userId);
        return StringUtils.isNotBlank(imgURL) ? imgURL : DEFAULT_HEADER_URL;
    }

    /**
     * 获取用户id
     * 
     * @param newFlag true-新单据，false-修改状态的单据
     * @return 用户id
     */
    private Long getUserId(boolean newFlag) {
        if (newFlag) {
            return RequestContext.get().getCurrUserId();
        } else {
            // Assumes the loaded bill has a creator; the id is cast to Long from the referenced
            // user object.
            return (Long)this.getModel().getDataEntity().getDynamicObject("creator").get("id");
        }
    }

    /**
     * 获取提单用户此时的信用积分
     * @return 信用积分
     */
    private BigDecimal getUserCurScore() {
        // 申请人ID
        long userId = (Long)this.getModel().getDataEntity().getDynamicObject("creator").get("id");
        // 用户当前信用信息
        DynamicObject creditFile = CreditServiceHelper.queryCreditFileByBillInfo(userId);
        // 信用积分
        return creditFile.getBigDecimal("creditvalue");
    }
    
    /**
     * 将申请积分和申请理由放入页面缓存
     */
    private void saveScoreAndReason() {
        Object score = this.getModel().getValue("applyaddscore");
        // Null values are skipped, so a previously cached score or reason stays in the page cache
        // instead of being cleared.
        if (score != null) {
            this.getPageCache().put("applyaddscore", String.valueOf(score));
        }
        Object reason = this.getModel().getValue("appealreason");
        if (reason != null) {
            this.getPageCache().put("appealreason", String.valueOf(reason));
        }
    }
    
    /**
     * 将信用变更日志的id放入表单上面，父级单据中需要传进来的就是信用变更日志的id集合
     * @param creditLogIds 逗号分隔的信用变更日志ID
     */
    private void setSaveCreditLogIds(String creditLogIds) {
        // "101,102" yields two entry rows holding 101 and 102; any blank or non-numeric element
        // makes parseLong throw.
        String [] split = creditLogIds.split(",");
        IDataModel model = this.getModel();
        if (split.length > 0){
            List<Long> idList = Arrays.asList(split).stream().map(Long::parseLong).collect(Collectors.toList());
            // Rows are created first and then filled by index, so row i receives the i-th parsed
            // id.
            model.batchCreateNewEntryRow(ENTRY_ENTITY, idList.size());
            for (int i = 0; i < idList.size(); i++) {
                model.setValue(CREDIT_LOG_ID_EN, idList.get(i), i);
            }
        }
    }
    
    private List<Long> getCreditLogIds() {
        List<Long> creditLogIds = new ArrayList<>();
        DynamicObjectCollection fircmCreditlogentity = this.getModel().getEntryEntity(ENTRY_ENTITY);
        // An empty entry marks the bill as holding a single header log id; that id is returned as
        // a one-item list, null if the header is empty.
        if (fircmCreditlogentity.isEmpty()) {
            oldData = true;
            Long id = (Long)this.getModel().getValue(SAVE_CREDIT_LOG_ID);
            creditLogIds.add(id);
            return creditLogIds;
        }else {
            for (DynamicObject dynamicObject : fircmCreditlogentity) {
                // Each row stores a reference object, so the id is taken from that object rather
                // than from the field itself.
                creditLogIds.add(dynamicObject.getDynamicObject(CREDIT_LOG_ID_EN).getLong("id"));
            }
            
            // Cleared so initCreditUpdateLog leaves existing entry rows untouched.
            oldData = false;
            return creditLogIds;
        }
        
        
    }
    
}
