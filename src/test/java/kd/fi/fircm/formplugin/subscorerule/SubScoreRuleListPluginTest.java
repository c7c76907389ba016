/*
 * Tests the sub-score rule list (bill form fircm_subscorerule) in a bos_list view, driven through
 * helpers inherited from FircmTestBase. Before each test a view is opened with originFormId
 * wf_approvalbill, and view and list point at it and its billlistap grid; the first test also
 * opens views of its own. The cases cover the licence check on opening, the distribute and
 * disquery operations, the distribute dialog's close callback and the new button against the group
 * tree. Row 0 holds rule 61 and row 1 holds rule 62, which is disabled, so the selections that
 * include row 1 are refused with a tip.
 */
package kd.fi.fircm.formplugin.subscorerule;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.fi.fircm.FircmTestBase;

public class SubScoreRuleListPluginTest extends FircmTestBase {
    private ListView view;
    private BillList list;

    /**
     * A new parameter on each call, so the views one test opens share no parameter object.
     */
    private static ListShowParameter rules() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("fircm_subscorerule");
        return parameter;
    }

    @Before
    public void openFromApproval() {
        view = (ListView) open(rules(), "bos_list", "originFormId", "wf_approvalbill");
        list = view.getControl("billlistap");
    }

    @Test
    public void openChecksLicenceUnlessFromApproval() {
        ListView plain = (ListView) open(rules(), "bos_list");
        assertTrue(plain.isClosed());
        assertTrue(saw(plain, "open cancelled: 没有许可分组“fircm”的许可，无法使用该功能。"));
        // Each of these approval origins skips the licence check that closed the plain view, and
        // lists rule 61 before rule 62.
        for (String origin : new String[]{"wf_approvalpage_bac", "wf_approvalbill", "wf_approvaldealpagemobile"}) {
            ListView approval = (ListView) open(rules(), "bos_list", "originFormId", origin);
            assertFalse(approval.isClosed());
            assertEquals(asList(61L, 62L), ids(approval.<BillList>getControl("billlistap").getRows()));
        }
    }

    @Test
    public void distributeOpensModalDialogForEnabledRules() {
        view.invokeOperation("distribute");
        assertTrue(view.getShownForms().isEmpty());
        // Row 1 is the disabled rule 62, so distribute stops with a tip and still shows no form.
        list.selectRows(1);
        view.invokeOperation("distribute");
        assertTrue(saw(view, "tip: 所选数据包含“禁用”状态数据，不能进行分配操作，请先启用数据。"));
        list.selectRows(0);
        view.invokeOperation("distribute");
        // Index 0 is the dialog for row 0, which shows that the two calls before it opened no
        // form.
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("fircm_subscoredistribute", shown.getFormId());
        assertEquals(asList(61L), shown.getCustomParam("subScoreRuleList"));
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("openDistributeDialog", shown.getCloseCallBack().getActionId());
        assertNull(lastShown(view));
    }

    @Test
    public void distributionQueryOpensFilteredList() {
        // Rule 62 makes the whole selection fail, rule 61 included.
        list.selectRows(0, 1);
        view.invokeOperation("disquery");
        assertTrue(saw(view, "tip: 所选数据包含“禁用”状态数据，不能进行分配操作，请先启用数据。"));
        list.selectRows(0);
        view.invokeOperation("disquery");
        // An empty selection is not refused: it opens the query list with no filter, seen as index
        // 1.
        list.selectRows();
        view.invokeOperation("disquery");
        ListShowParameter filtered = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("fircm_subscoredisquery", filtered.getBillFormId());
        assertEquals("tabap", filtered.getOpenStyle().getTargetKey());
        assertEquals(ShowType.MainNewTabPage, filtered.getOpenStyle().getShowType());
        assertEquals("subscoreruleid in [61]", filtered.getListFilterParameter().getFilter().toString());
        assertNull(((ListShowParameter) view.getShownForms().get(1)).getListFilterParameter().getFilter());
    }

    @Test
    public void distributeDialogClosedWithAssignOkNotifies() {
        list.selectRows(0);
        view.invokeOperation("distribute");
        FormShowParameter dialog = view.getShownForms().get(0);
        // Closing with cancel records nothing starting with success; closing with assignok then
        // records the success message.
        view.closedCallBack(dialog, "cancel");
        assertFalse(view.getRecords().stream().anyMatch(r -> r.startsWith("success")));
        view.closedCallBack(dialog, "assignok");
        assertTrue(saw(view, "success: 关联单据成功。"));
    }

    @Test
    public void newButtonEnabledOnRootGroupOnly() {
        // The button follows the last clicked node: off on node 52, on again on node 51.
        view.clickTreeNode("52");
        assertFalse(view.isEnabled("btnnew"));
        view.clickTreeNode("51");
        assertTrue(view.isEnabled("btnnew"));
    }
}
