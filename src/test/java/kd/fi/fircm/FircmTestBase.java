package kd.fi.fircm;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.start.HostStart;

/** Each test starts on the seeded records of the start, as user 11. */
public abstract class FircmTestBase {
    @Before
    public void seedStore() {
        BusinessDataServiceHelper.clear();
        HostStart.seed();
        RequestContext.get().setCurrUserId(11L);
    }

    /** Opens the form of the parameter with custom parameters given as name and value pairs. */
    protected static FormView open(FormShowParameter parameter, String formId, Object... params) {
        parameter.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormView.open(parameter, null);
    }

    protected static boolean saw(FormView view, String line) {
        return view.getRecords().contains(line);
    }

    protected static List<Object> ids(List<DynamicObject> records) {
        return records.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    protected static FormView lastShown(FormView view) {
        return view.getShownViews().get(view.getShownViews().size() - 1);
    }
}
