/*
 * Host platform stand-in (not the platform): the start. It does the host's part and no more: it
 * seeds a few records, sets the current user (11, 张三), opens the form whose number is given on
 * the command line (default fircm_mycredit) with any key=value custom parameters after it, and
 * prints what the view shows.
 */
package kd.bos.start;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class HostStart {
    public static void main(String[] args) {
        seed();
        RequestContext.get().setCurrUserId(11L);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(args.length > 0 ? args[0] : "fircm_mycredit");
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            boolean flag = "true".equals(pair[1]) || "false".equals(pair[1]);
            parameter.setCustomParam(pair[0], flag ? Boolean.valueOf(pair[1]) : pair[1]);
        }
        FormView.open(parameter, null);
    }

    /** Stores a record of the entity with the given name and value pairs. */
    public static DynamicObject save(String entity, Object... values) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        OperationServiceHelper.executeOperate("save", entity, new DynamicObject[]{record}, null);
        return record;
    }

    /**
     * Organizations 1 (company) and 2; users 11 and 12 in organization 2, 13 without one; credit
     * levels from 0 to 100; logs 101-107 (106 raised by user 12, 105 voided); appeal 201 in status
     * C on log 104, the source bill of logs 101 and 102; overdue-image rules 41-43 (43 voided);
     * sub-score rule groups 51 (root) and 52, rules 61 (enabled) and 62 (disabled).
     */
    public static void seed() {
        save("bos_org", "id", 1L, "number", "C01", "name", "总公司", "iscompany", true);
        save("bos_org", "id", 2L, "number", "D01", "name", "财务部", "parent", 1L);
        save("bos_user", "id", 11L, "number", "U011", "name", "张三", "phone", "13812345678", "org", 2L, "position", "会计");
        save("bos_user", "id", 12L, "number", "U012", "name", "李四", "phone", "13900001111", "avatar", "/images/li.png", "org", 2L);
        save("bos_user", "id", 13L, "number", "U013", "name", "王五", "phone", "13700002222");
        save("fircm_creditlevel", "id", 21L, "number", "A", "name", "优秀", "minvalue", 80, "maxvalue", 100);
        save("fircm_creditlevel", "id", 22L, "number", "B", "name", "良好", "minvalue", 60, "maxvalue", 80);
        save("fircm_creditlevel", "id", 23L, "number", "C", "name", "一般", "minvalue", 0, "maxvalue", 60);
        save("task_creditfile", "id", 31L, "user", 11L, "creditvalue", 85);
        save("task_creditfile", "id", 32L, "user", 12L, "creditvalue", 70);
        log(101L, 11L, "XYSS-001", "fircm_creditappeal", "201", "5", "A");
        log(102L, 11L, "XYSS-001", "fircm_creditappeal", "201", "5", "A");
        log(103L, 11L, "BX-002", "er_dailyreimbursebill", "BX002@ext", "2", "A");
        log(104L, 11L, "BX-003", "er_dailyreimbursebill", "3003", "2", "A");
        log(105L, 11L, "XYSS-001", "fircm_creditappeal", "201", "5", "D");
        log(106L, 12L, "BX-009", "er_dailyreimbursebill", "3009", "2", "A");
        log(107L, 11L, "CSH-001", "fircm_creditinit", "4001", "1", "A");
        DynamicObject appeal = save("fircm_creditappeal", "id", 201L, "billno", "SS-201", "billstatus", "C", "creator", 11L,
                "org", 2L, "company", 1L, "applyaddscore", 5, "appealreason", "影像已上传");
        DynamicObject row = new DynamicObject(appeal.getDataEntityType().getProperty("entryentity").getItemType());
        row.set("creditlogid_e", 104L);
        appeal.getDynamicObjectCollection("entryentity").add(row);
        BusinessDataServiceHelper.store(appeal);
        save("task_creditbyimagenew", "id", 41L, "outdatenum", 5, "subscore", 2, "enable", "1", "status", "C");
        save("task_creditbyimagenew", "id", 42L, "outdatenum", 15, "subscore", 6, "enable", "1", "status", "C");
        save("task_creditbyimagenew", "id", 43L, "outdatenum", 10, "subscore", 4, "enable", "1", "status", "D");
        save("fircm_subscorerulegroup", "id", 51L, "number", "ALL", "name", "全部");
        save("fircm_subscorerulegroup", "id", 52L, "number", "G01", "name", "报销", "parent", 51L);
        save("fircm_subscorerule", "id", 61L, "number", "R01", "name", "超期", "enable", "1", "group", 52L);
        save("fircm_subscorerule", "id", 62L, "number", "R02", "name", "退单", "enable", "0", "group", 52L);
    }

    private static void log(long id, long raiser, String billno, String billentity, String billid, String source, String status) {
        save("task_creditmodifylog", "id", id, "raiser", raiser, "dept", 2L, "billno", billno, "billentity", billentity,
                "billid", billid, "modifysource", source, "status", status, "billtopic", billno);
    }
}
