/*
 * Tests the score setting dialog fircm_scoresetting, opened from a my-credit view with frompage
 * add or sub, a flag, and preset scores and levels. In each mode two check boxes choose between a
 * score and credit levels: ticking one unticks its partner and switches which fields are enabled.
 * The tests cover presets, level pickers, and the data btnok returns to the parent or the tip it
 * shows instead.
 */
package kd.fi.fircm.formplugin.creditchangerule;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.fi.fircm.FircmTestBase;

public class CreditScoreSettingFormPluginTest extends FircmTestBase {

    /** The dialog as a parent view shows it. */
    private static FormView dialog(Object... params) {
        FormView parent = open(new FormShowParameter(), "fircm_mycredit");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fircm_scoresetting");
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        parent.showForm(parameter);
        return lastShown(parent);
    }

    private static Object level(FormView view, String key) {
        DynamicObject level = (DynamicObject) view.getModel().getValue(key);
        // Level fields hold records, so this gives null when a field is empty and the pk
        // otherwise, for comparing with ids 21 to 23.
        return level == null ? null : level.getPkValue();
    }

    @Test
    public void openInAddOrSubModeWithParentValues() {
        // With flag false the add dialog ticks the score box and fills addscore and both levels
        // from the parameters, yet keeps the level fields disabled and the sub panels hidden.
        FormView add = dialog("frompage", "add", "flag", false, "addscore", 5, "levelstart", 23L, "levelend", 21L);
        assertTrue(saw(add, "title: 信用加分设置"));
        assertEquals(0, new BigDecimal(5).compareTo((BigDecimal) add.getModel().getValue("addscore")));
        assertEquals(asList(23L, 21L), asList(level(add, "levelstart"), level(add, "levelend")));
        assertEquals(asList(true, false), asList(add.getModel().getValue("checkbox_add"), add.getModel().getValue("checkbox_add2")));
        assertFalse(add.isEnabled("levelstart") || add.isEnabled("levelend") || add.isVisible("subscoreflex") || add.isVisible("subscoreflex2"));
        assertTrue(add.isEnabled("addscore"));
        // With flag true the sub dialog ticks the level box instead, so only levelend_sub is
        // enabled.
        FormView sub = dialog("frompage", "sub", "flag", true, "subscore", 3, "sublevel", 22L);
        assertTrue(saw(sub, "title: 信用扣分设置"));
        assertEquals(22L, level(sub, "levelend_sub"));
        assertEquals(asList(false, true), asList(sub.getModel().getValue("checkbox_sub"), sub.getModel().getValue("checkbox_sub2")));
        assertFalse(sub.isEnabled("subscore") || sub.isVisible("addscoreflex") || sub.isVisible("addscoreflex2"));
        assertTrue(sub.isEnabled("levelend_sub"));
    }

    @Test
    public void tickingACheckBoxUnticksItsPartnerAndSwitchesFields() {
        FormView add = dialog("frompage", "add", "flag", false);
        // Ticking the level box unticks the score box; in sub mode, unticking the level box ticks
        // the score box.
        add.enterValue("checkbox_add2", true, -1);
        assertEquals(false, add.getModel().getValue("checkbox_add"));
        assertTrue(add.isEnabled("levelstart") && add.isEnabled("levelend"));
        assertFalse(add.isEnabled("addscore"));
        FormView sub = dialog("frompage", "sub", "flag", true);
        sub.enterValue("checkbox_sub2", false, -1);
        assertEquals(true, sub.getModel().getValue("checkbox_sub"));
        assertTrue(sub.isEnabled("subscore"));
        assertFalse(sub.isEnabled("levelend_sub"));
    }

    @Test
    public void levelPickersOfferLevelsBeyondTheOtherBound() {
        FormView add = dialog("frompage", "add", "flag", true);
        // With no levels set, levelstart offers all three; with levelend 22 only 23 remains, and
        // with levelstart 23 levelend offers 21 and 22.
        assertEquals(asList(21L, 22L, 23L), ids(add.openF7("levelstart")));
        add.enterValue("levelend", 22L, -1);
        assertEquals(asList(23L), ids(add.openF7("levelstart")));
        add.enterValue("levelstart", 23L, -1);
        assertEquals(asList(21L, 22L), ids(add.openF7("levelend")));
    }

    @Test
    public void okReturnsValidDataToParentAndCloses() {
        FormView add = dialog("frompage", "add", "flag", false);
        add.enterValue("addscore", 12, -1);
        // The add dialog returns flag true with its score and the sub dialog returns false with
        // its level, the reverse of the flags they were opened with.
        add.clickButton("btnok");
        Map<?, ?> data = (Map<?, ?>) add.getReturnData();
        assertEquals(0, new BigDecimal(12).compareTo((BigDecimal) data.get("addscore")));
        assertEquals(true, data.get("flag"));
        assertTrue(add.isClosed());
        FormView sub = dialog("frompage", "sub", "flag", true);
        sub.enterValue("levelend_sub", 23L, -1);
        sub.clickButton("btnok");
        data = (Map<?, ?>) sub.getReturnData();
        assertEquals(23L, ((DynamicObject) data.get("sublevel")).getPkValue());
        assertEquals(false, data.get("flag"));
        assertTrue(sub.isClosed());
    }

    @Test
    public void okRefusesInvalidScoreOrMissingLevel() {
        // An empty score, scores of 101 and -1, and level mode with a level missing are each
        // refused; add in level mode needs levelend as well as levelstart.
        assertOkRefused(dialog("frompage", "add", "flag", false), "加分值不允许为空。");
        assertOkRefused(dialog("frompage", "add", "flag", false, "addscore", 101), "加分值的范围为[0, 100]。");
        assertOkRefused(dialog("frompage", "add", "flag", true, "levelstart", 23L), "“信用等级”不允许为空。");
        assertOkRefused(dialog("frompage", "sub", "flag", false, "subscore", -1), "减分值的范围为[0, 100]。");
        assertOkRefused(dialog("frompage", "sub", "flag", true), "“信用等级”不允许为空。");
    }

    private static void assertOkRefused(FormView view, String tip) {
        // A refused OK keeps the dialog open and returns nothing to the parent.
        view.clickButton("btnok");
        assertTrue(saw(view, "tip: " + tip));
        assertFalse(view.isClosed());
        assertEquals(null, view.getReturnData());
    }
}
