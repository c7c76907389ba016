/*
 * Tests the credit appeal bill fircm_creditappeal, opened either by an allege on chosen rows of
 * the my-credit list or as a stored bill by id and app id. Checks cover how a new appeal is filled
 * from the logs and the current user, how a stored one is shown, when closing prompts, how save
 * and submit check and store the bonus, and the link to a log's source bill.
 */
package kd.fi.fircm.formplugin.creditappeal;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.start.HostStart;
import kd.fi.fircm.FircmTestBase;

public class CreditAppealEditPluginTest extends FircmTestBase {

    /** The appeal that an allege on these rows of my credit opens. */
    private static FormView allege(int... rows) {
        // Each call opens its own my-credit view, so two appeals in one test come from separate
        // lists; the appeal returned is the last form the allege showed.
        FormView myCredit = open(new FormShowParameter(), "fircm_mycredit");
        myCredit.<BillList>getControl("billlistap").selectRows(rows);
        myCredit.invokeOperation("allege");
        return lastShown(myCredit);
    }

    private static FormView openSaved(long pkId, String appId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pkId);
        parameter.setAppId(appId);
        return open(parameter, "fircm_creditappeal");
    }

    private static DynamicObject stored(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "fircm_creditappeal");
    }

    @Test
    public void newAppealFromLogsFillsApplicant() {
        // Rows 0 and 1 are logs 101 and 102; org, company, position, name and masked phone come
        // from the current user 11, and the page cache keeps the source bill of log 101, appeal
        // 201.
        FormView appeal = allege(0, 1);
        DynamicObject bill = appeal.getModel().getDataEntity();
        assertEquals(asList(101L, 102L), ids(asList(bill.getDynamicObjectCollection("entryentity").stream()
                .map(r -> r.getDynamicObject("creditlogid_e")).toArray(DynamicObject[]::new))));
        assertEquals(2L, bill.getDynamicObject("org").getPkValue());
        assertEquals(1L, bill.getDynamicObject("company").getPkValue());
        assertEquals("会计", bill.getString("position"));
        assertTrue(saw(appeal, "applierpic: /images/pc/emotion/default_person_82_82.png"));
        assertTrue(saw(appeal, "applierv: 张三"));
        assertTrue(saw(appeal, "telv: 138****78"));
        assertEquals("201", appeal.getPageCache().get("billid"));
        assertEquals("fircm_creditappeal", appeal.getPageCache().get("billentity"));
    }

    @Test
    public void userWithoutMainOrgCannotAppeal() {
        // User 13 has no main position, so the new appeal shows an error and hides its title
        // panel; log 111 is stored so that this user's list has a row 0.
        RequestContext.get().setCurrUserId(13L);
        HostStart.save("task_creditmodifylog", "id", 111L, "raiser", 13L, "billno", "BX-011", "billentity", "er_dailyreimbursebill",
                "billid", "3011", "modifysource", "2", "status", "A");
        FormView appeal = allege(0);
        assertTrue(saw(appeal, "error: 提单人需要维护主职位后才能提单，请到“系统云>基础服务>人员”处设置。"));
        assertFalse(appeal.isVisible("titlepanel"));
    }

    @Test
    public void savedAppealShowsCreatorAndHidesButtonsInFircm() {
        // User 12 opens appeal 201, yet the applier shown is the bill's creator; app id fircm
        // hides save and submit, while no app id keeps submit visible.
        RequestContext.get().setCurrUserId(12L);
        FormView appeal = openSaved(201L, "fircm");
        assertTrue(saw(appeal, "applierv: 张三"));
        assertEquals(1, appeal.getModel().getEntryEntity("entryentity").size());
        assertFalse(appeal.isVisible("bar_save"));
        assertFalse(appeal.isVisible("bar_submit"));
        assertTrue(openSaved(201L, null).isVisible("bar_submit"));
    }

    @Test
    public void savedAppealWithHeaderLogOnlyGetsEntryRow() {
        // Appeal 202 names log 103 only in its header field; opening it builds the single entry
        // row from that and caches log 103's source bill id BX002@ext.
        HostStart.save("fircm_creditappeal", "id", 202L, "billstatus", "A", "creator", 11L, "creditmodifylogid", 103L);
        FormView appeal = openSaved(202L, null);
        assertEquals(103L, appeal.getModel().getEntryEntity("entryentity").get(0).getDynamicObject("creditlogid_e").getPkValue());
        assertEquals("BX002@ext", appeal.getPageCache().get("billid"));
    }

    @Test
    public void savedAppealOnDeletedLogsShowsError() {
        // Log 104 is the log appeal 201 points to, so once it is deleted, opening the appeal
        // reports the missing log.
        DeleteServiceHelper.delete("task_creditmodifylog", new QFilter[]{new QFilter("id", "=", 104L)});
        assertTrue(saw(openSaved(201L, null), "error: 信用申诉单关联的“信用变更日志”数据在系统中不存在，可能已经被删除。"));
    }

    @Test
    public void closePromptsOnlyForChangedScoreOrReasonInStatusA() {
        FormView appeal = allege(0);
        appeal.enterValue("applyaddscore", "0", -1);
        appeal.close();
        assertTrue(appeal.isClosed());
        appeal = allege(0);
        appeal.enterValue("appealreason", "影像已补传", -1);
        appeal.close();
        assertFalse(appeal.isClosed());
        assertTrue(saw(appeal, "prompt: data changed, save before closing?"));
        // A score of 0 earlier counted as no change, but here clearing the reason is not enough:
        // the score of 3 still differs from the opened value, so the close is held.
        appeal.enterValue("appealreason", "", -1);
        appeal.enterValue("applyaddscore", "3", -1);
        appeal.close();
        assertFalse(appeal.isClosed());
        // Stored appeal 201 closes without asking even after a score edit, since by the test's
        // name only status A prompts.
        appeal = openSaved(201L, null);
        appeal.enterValue("applyaddscore", "3", -1);
        appeal.close();
        assertTrue(appeal.isClosed());
    }

    @Test
    public void saveClickStoresBonusAsAuditScoreAndTakesSnapshot() {
        FormView appeal = allege(0);
        appeal.enterValue("applyaddscore", "10", -1);
        // Save stores the bonus as auditscore and leaves the bill in status A; 10.00 then equals
        // the saved 10, so closing needs no prompt.
        appeal.clickItem("bar_save");
        DynamicObject bill = stored((Long) appeal.getModel().getDataEntity().getPkValue());
        assertEquals(0, new BigDecimal(10).compareTo(bill.getBigDecimal("auditscore")));
        assertEquals("A", bill.getString("billstatus"));
        appeal.enterValue("applyaddscore", "10.00", -1);
        appeal.close();
        assertTrue(appeal.isClosed());
    }

    @Test
    public void bonusAboveMaxLessCurrentScoreCancelsClick() {
        FormView appeal = allege(0);
        // The tip gives score range [0,100] and bonus range (0,15], so 16 is over by one; the
        // click is cancelled and the bill stays unsaved with pk 0, while 15 is accepted and
        // submitted to status B.
        appeal.enterValue("applyaddscore", "16", -1);
        appeal.clickItem("bar_submit");
        assertTrue(saw(appeal, "tip: 信用分数范围是[0,100]，可申诉信用加分范围为：(0,15]。"));
        assertTrue(saw(appeal, "click cancelled: bar_submit"));
        assertEquals(0L, appeal.getModel().getDataEntity().getPkValue());
        appeal.enterValue("applyaddscore", "15", -1);
        appeal.clickItem("bar_submit");
        assertEquals("B", stored((Long) appeal.getModel().getDataEntity().getPkValue()).getString("billstatus"));
    }

    @Test
    public void submitRefusedWhileAnotherAppealOnALogIsPending() {
        // Both appeals include log 102; once the first is submitted, the second's submit is
        // cancelled with the pending-appeal tip and it stays unsaved.
        FormView first = allege(0, 1);
        FormView second = allege(1);
        first.enterValue("applyaddscore", "5", -1);
        first.clickItem("bar_submit");
        second.enterValue("applyaddscore", "5", -1);
        second.clickItem("bar_submit");
        assertTrue(saw(second, "tip: 关联信用变更日志已发起信用申诉，请查看申诉记录。"));
        assertTrue(saw(second, "operation cancelled: submit"));
        assertEquals(0L, second.getModel().getDataEntity().getPkValue());
    }

    @Test
    public void relatedChangeBillLinkOpensCachedBill() {
        FormView appeal = allege(0);
        // The entry link opens the cached source bill, appeal 201, with the menu-hiding plugin;
        // for row 2, log 103 from another system, only a message appears.
        appeal.clickHyperLink("entryentity", "changebillnumber_e", 0);
        BillShowParameter shown = (BillShowParameter) appeal.getShownForms().get(0);
        assertEquals(201L, shown.getPkId());
        assertEquals("fircm_creditappeal", shown.getFormId());
        assertEquals(asList("kd.bos.ext.fircm.formplugin.CreditHideBillMenuPlugin"), shown.getCustPlugins());
        appeal = allege(2);
        appeal.clickHyperLink("entryentity", "changebillnumber_e", 0);
        assertTrue(saw(appeal, "message: 暂不支持查看异构系统单据。"));
        assertTrue(appeal.getShownForms().isEmpty());
    }
}
