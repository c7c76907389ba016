/*
 * Host platform stand-in (not the platform): a filter container. Its init hands the form's scheme
 * and fast columns (metadata "filter scheme|fast <field>") to its listeners; a search hands them
 * the user's filters.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.orm.query.QFilter;

public class FilterContainer extends Control {
    private String entityId;
    private Tips ctlTips = new Tips();

    /**
     * setBillFormId and setNeedShareScheme have empty bodies here, so their values are lost, while
     * the platform's filter container keeps both settings.
     */
    public void setBillFormId(String billFormId) {
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setNeedShareScheme(boolean needShareScheme) {
    }

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        listeners.add(listener);
    }

    public void addSearchClickListener(SearchClickListener listener) {
        listeners.add(listener);
    }

    public Tips getCtlTips() {
        return ctlTips;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
        getView().record(getKey() + " tips", ctlTips.getContent());
    }

    public void init() {
        List<FilterColumn> scheme = new ArrayList<>();
        List<FilterColumn> fast = new ArrayList<>();
        getView().getFormType().getLines("filter").forEach(l -> ("fast".equals(l[1]) ? fast : scheme).add(new FilterColumn(l[2])));
        FilterContainerInitEvent evt = new FilterContainerInitEvent(this, scheme, fast);
        getListeners(FilterContainerInitListener.class).forEach(l -> l.filterContainerInit(evt));
        getView().record(getKey() + " of " + entityId, "scheme " + scheme + " fast " + fast);
    }

    public void search(List<QFilter> schemeFilters, List<QFilter> fastFilters) {
        SearchClickEvent evt = new SearchClickEvent(this, new FilterParameter(new ArrayList<>(schemeFilters), null), fastFilters);
        getListeners(SearchClickListener.class).forEach(l -> l.click(evt));
    }
}
