/*
 * Tests the my-credit form fircm_mycredit through its list billlistap of credit change logs
 * (task_creditmodifylog): which rows it shows, how searches filter them, and what the billno link
 * and the allege, allegerecord and refresh operations open or refuse. The base class reseeds the
 * store as user 11 before each test, and openMyCredit then opens a new view, so selections,
 * recorded lines and shown forms start empty in every test.
 */
package kd.fi.fircm.formplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.start.HostStart;
import kd.fi.fircm.FircmTestBase;

public class MyCreditListPluginTest extends FircmTestBase {
    private FormView view;
    private BillList list;

    @Before
    public void openMyCredit() {
        view = open(new FormShowParameter(), "fircm_mycredit");
        list = view.getControl("billlistap");
    }

    @Test
    public void openShowsOwnLogsNotVoided() {
        // Later tests rely on this order: row 0 is log 101, row 2 is log 103, row 3 is log 104 and
        // row 4 is log 107.
        assertEquals(asList(101L, 102L, 103L, 104L, 107L), ids(list.getRows()));
        assertTrue(saw(view, "filtercontainerap of task_creditmodifylog: scheme [billno, modifydate] fast [modifysource, billno(单据编号)]"));
        assertTrue(view.getRecords().stream().anyMatch(r -> r.startsWith("filtercontainerap tips: 用户可查看自己的信用信息")));
    }

    @Test
    public void eachSearchReplacesTheLastOnTopOfThePreFilter() {
        FilterContainer filters = view.getControl("filtercontainerap");
        list.selectRows(0);
        filters.search(asList(new QFilter("billno", "=", "XYSS-001")), Collections.emptyList());
        assertEquals(asList(101L, 102L), ids(list.getRows()));
        assertTrue(list.getSelectedRows().isEmpty());
        // Only the common filter list is set this time; getting 103 and 104, which the first
        // search excluded, shows the earlier billno filter no longer applies, while the user
        // pre-filter still does.
        filters.search(Collections.emptyList(), asList(new QFilter("modifysource", "=", "2")));
        assertEquals(asList(103L, 104L), ids(list.getRows()));
    }

    @Test
    public void billnoLinkOpensSourceBillReadOnly() {
        list.selectRows(0);
        // Row 0 is log 101, whose source bill is appeal 201; the link opens it in view mode with
        // CreditHideBillMenuPlugin, which hides its tbmain toolbar.
        view.clickHyperLink("billlistap", "billno", 0);
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("fircm_creditappeal", shown.getFormId());
        assertEquals(201L, shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(BillOperationStatus.AUDIT, shown.getBillStatus());
        assertEquals(asList("kd.bos.ext.fircm.formplugin.CreditHideBillMenuPlugin"), shown.getCustPlugins());
        FormView bill = lastShown(view);
        assertEquals("SS-201", bill.getModel().getDataEntity().getString("billno"));
        assertTrue(!bill.isVisible("tbmain"));
    }

    @Test
    public void billnoLinkMessages() {
        // Three refused clicks: one with nothing selected, one on a row other than the selected
        // one, and one on selected row 2 (log 103), whose source bill is in another system; no
        // form is shown.
        view.clickHyperLink("billlistap", "billno", 0);
        list.selectRows(2);
        view.clickHyperLink("billlistap", "billno", 0);
        view.clickHyperLink("billlistap", "billno", 2);
        assertTrue(saw(view, "message: 请选择日志。"));
        assertTrue(saw(view, "message: 未选择日志。"));
        assertTrue(saw(view, "message: 暂不支持查看异构系统单据。"));
        assertTrue(view.getShownForms().isEmpty());
    }

    @Test
    public void allegeOpensAppealWithSelectedLogs() {
        // The selected log ids reach the appeal as one comma-joined string in row order and become
        // its two entry rows.
        list.selectRows(0, 1);
        view.invokeOperation("allege");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("fircm_creditappeal", shown.getFormId());
        assertEquals("101,102", shown.getCustomParam("creditLogId"));
        assertEquals(2, lastShown(view).getModel().getEntryEntity("entryentity").size());
    }

    @Test
    public void allegeChecksCancelWithTip() {
        assertAllegeRefused(new int[0], "请选择要执行的数据。");
        assertAllegeRefused(new int[]{0, 2}, "请选择同一个单据编号数据。");
        // Rows 0 and 2 carry different bill numbers; logs 108 and 109 share 101's bill number but
        // differ from it in bill entity and in change source, and after the refresh they are rows
        // 5 and 6.
        HostStart.save("task_creditmodifylog", "id", 108L, "raiser", 11L, "billno", "XYSS-001", "billentity", "fircm_other",
                "modifysource", "5", "status", "A");
        HostStart.save("task_creditmodifylog", "id", 109L, "raiser", 11L, "billno", "XYSS-001", "billentity", "fircm_creditappeal",
                "modifysource", "3", "status", "A");
        list.refresh();
        assertAllegeRefused(new int[]{0, 5}, "请选择同一个单据标识数据。");
        assertAllegeRefused(new int[]{0, 6}, "请选择同一个变更来源数据。");
        // Row 4 is log 107, whose change source is not one of the four allowed; row 3 is log 104,
        // which appeal 201 already covers.
        assertAllegeRefused(new int[]{4}, "只能对变更来源为“审核”、“影像超期”、“共享质检任务”、“信用申诉”的信用变更日志进行申诉。");
        assertAllegeRefused(new int[]{3}, "关联信用变更日志已发起信用申诉，请查看申诉记录。");
        list.selectRows(0);
        // Log 101 is voided in the store only and the list is not refreshed, so the check must see
        // the stored status D rather than the row shown.
        BusinessDataServiceHelper.query("task_creditmodifylog", new QFilter[]{new QFilter("id", "=", 101L)}, null).forEach(log -> {
            log.set("status", "D");
            BusinessDataServiceHelper.store(log);
        });
        assertAllegeRefused(new int[]{0}, "用户信用档案已重新初始化，该信用变更日志已作废，无法申诉。");
    }

    private void assertAllegeRefused(int[] rows, String tip) {
        list.selectRows(rows);
        // A refused allege returns null and records its tip second to last, so one more line is
        // recorded after the tip.
        assertNull(view.invokeOperation("allege"));
        assertEquals("tip: " + tip, view.getRecords().get(view.getRecords().size() - 2));
        assertTrue(view.getShownForms().isEmpty());
    }

    @Test
    public void allegeRecordListsAppealsOfSelectedLogs() {
        list.selectRows(3);
        // Row 3 is log 104, so the shown list of appeals holds only appeal 201; openInMyCredit is
        // passed as true.
        view.invokeOperation("allegerecord");
        ListShowParameter shown = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("bos_list", shown.getFormId());
        assertEquals(Boolean.TRUE, shown.getCustomParam("openInMyCredit"));
        assertEquals(asList(201L), ids(lastShown(view).<BillList>getControl("billlistap").getRows()));
        list.selectRows();
        view.invokeOperation("allegerecord");
        assertTrue(saw(view, "tip: 请选择要执行的数据。"));
    }

    @Test
    public void refreshClearsSelectionAndReloads() {
        list.selectRows(0);
        // Log 110 is stored after the list was loaded; the refresh must pick it up, giving six
        // rows, and count as a second data load after the one on open.
        HostStart.save("task_creditmodifylog", "id", 110L, "raiser", 11L, "billno", "BX-010", "status", "A");
        view.invokeOperation("refresh");
        assertTrue(list.getSelectedRows().isEmpty());
        assertEquals(6, list.getRows().size());
        assertEquals(2, view.getRecords().stream().filter(r -> r.startsWith("data loaded")).count());
    }
}
