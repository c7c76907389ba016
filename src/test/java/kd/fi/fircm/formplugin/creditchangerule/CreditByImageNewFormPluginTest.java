/*
 * Tests the rule grid of task_creditbyimagenew_l, where each row pairs a number of days without
 * uploaded images (outdatenum) with a deduction (subscore), checking load, entry checks, save, and
 * enable or disable. rules() renders rows as days:score:enable, and stored() reads every
 * task_creditbyimagenew record ordered by day count, including one the grid leaves out.
 */
package kd.fi.fircm.formplugin.creditchangerule;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fircm.FircmTestBase;

public class CreditByImageNewFormPluginTest extends FircmTestBase {
    private FormView view;

    @Before
    public void openRules() {
        view = open(new FormShowParameter(), "task_creditbyimagenew_l");
    }

    private static List<String> rules(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getInt("outdatenum") + ":" + r.getBigDecimal("subscore").stripTrailingZeros().toPlainString()
                + ":" + r.getString("enable")).collect(Collectors.toList());
    }

    private static List<DynamicObject> stored() {
        return BusinessDataServiceHelper.query("task_creditbyimagenew", null, "outdatenum");
    }

    private int addRow(Object days) {
        int row = view.getModel().batchCreateNewEntryRow("entryentity", 1)[0];
        view.enterValue("outdatenum", days, row);
        return row;
    }

    @Test
    public void openLoadsRulesNotVoidedInDayOrder() {
        assertEquals(asList("5:2:1", "15:6:1"), rules(view.getModel().getEntryEntity("entryentity")));
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    public void duplicateDayCountIsRefusedWithItsRowAndBlocksSave() {
        // 15 duplicates row 2 and 5 duplicates row 1, with rows counted from 1 in the tip; both
        // entries are refused, so row 0 keeps 5 and the new row keeps 0 days and an empty enable
        // value.
        view.enterValue("outdatenum", "15", 0);
        assertTrue(saw(view, "tip: 第2行已存在相同的“影像未上传天数”。"));
        addRow("5");
        assertTrue(saw(view, "tip: 第1行已存在相同的“影像未上传天数”。"));
        assertEquals(asList("5:2:1", "15:6:1", "0:0:"), rules(view.getModel().getEntryEntity("entryentity")));
        assertNull(view.invokeOperation("donothing_save"));
        // Three records are stored although the grid shows two, because the one not loaded on open
        // is counted too.
        assertEquals(3, stored().size());
    }

    @Test
    public void deductionMustLieBetweenNeighboursInDayOrder() {
        int row = addRow("10");
        for (String refused : new String[]{"2", "6"}) {
            // Setting 4 first shows that a refused value resets to 0 rather than restoring the
            // previous 4; for 10 days, between 5:2 and 15:6, both 2 and 6 are refused, so the
            // bounds are exclusive.
            view.enterValue("subscore", "4", row);
            view.enterValue("subscore", refused, row);
            assertEquals(0, view.getModel().getEntryEntity("entryentity").get(row).getBigDecimal("subscore").signum());
        }
        assertTrue(saw(view, "tip: “影像未上传天数”数值越大，“减分”数值应设置越大。"));
        view.enterValue("subscore", "3", row);
        // 20 for 15 days passes: no row has more days, and the 10-day row's 3 is lower.
        view.enterValue("subscore", "20", 1);
        assertEquals(asList("5:2:1", "15:20:1", "10:3:"), rules(view.getModel().getEntryEntity("entryentity")));
        int lower = addRow("20");
        addRow("30");
        // 25 for 20 days passes although the 30-day row has 0, so a zero neighbour is not
        // compared.
        view.enterValue("subscore", "25", lower);
        assertEquals(asList("5:2:1", "15:20:1", "10:3:", "20:25:", "30:0:"), rules(view.getModel().getEntryEntity("entryentity")));
    }

    @Test
    public void saveReplacesStoredRulesWithGrid() {
        // 20 days with score 2 would come after 15 days with score 6, so save is refused with the
        // order tip.
        view.enterValue("outdatenum", "20", 0);
        assertNull(view.invokeOperation("donothing_save"));
        assertTrue(saw(view, "tip: “影像未上传天数”数值越大，“减分”数值应设置越大。"));
        view.enterValue("outdatenum", "5", 0);
        int row = addRow("20");
        view.enterValue("subscore", "9", row);
        view.invokeOperation("donothing_save");
        assertTrue(saw(view, "success: 保存成功。"));
        // The stored 10-day rule 43, never shown in the grid, stays among the four, and rows 41
        // and 42 keep their ids; the new 20-day rule has no enable value.
        assertEquals(asList("5:2:1", "10:4:1", "15:6:1", "20:9:"), rules(stored()));
        assertEquals(asList(41L, 43L, 42L), ids(stored()).subList(0, 3));
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    public void saveListsEveryEmptyOrOutOfRangeRow() {
        addRow("0");
        int row = addRow("20");
        view.enterValue("subscore", "120", row);
        assertNull(view.invokeOperation("donothing_save"));
        // Save checks every row and joins all tips into one: 0 days counts as empty, the new row's
        // score is empty, and 120 is outside [0, 100].
        assertTrue(saw(view, "tip: 第3行“影像未上传天数”不允许为空。第3行“减分”不允许为空。第4行减分值的范围为[0, 100]。"));
        assertEquals(3, stored().size());
    }

    @Test
    public void enableAndDisableSelectedRows() {
        view.invokeOperation("donothing_disable");
        assertTrue(saw(view, "tip: 请选择要执行的数据。"));
        // Row 1 is rule 42 for 15 days; the status goes both to the grid and to the store.
        view.<EntryGrid>getControl("entryentity").selectRows(1);
        view.invokeOperation("donothing_disable");
        assertTrue(saw(view, "success: 禁用成功。"));
        assertEquals(asList("5:2:1", "15:6:0"), rules(view.getModel().getEntryEntity("entryentity")));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(42L, "task_creditbyimagenew").getString("enable"));
        view.invokeOperation("donothing_enable");
        assertTrue(saw(view, "success: 启用成功。"));
        assertEquals("1", BusinessDataServiceHelper.loadSingle(42L, "task_creditbyimagenew").getString("enable"));
    }

    @Test
    public void refreshItemRedrawsView() {
        view.clickItem("refresh");
        assertTrue(saw(view, "redrawn: task_creditbyimagenew_l"));
    }
}
