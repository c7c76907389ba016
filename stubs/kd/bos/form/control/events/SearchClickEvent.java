/* Host platform stand-in (not the platform): a filter container search with the user's scheme and fast filters. */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.orm.query.QFilter;

public class SearchClickEvent extends EventObject {
    private final FilterParameter filterParameter;
    private final List<QFilter> fastQFilters;

    public SearchClickEvent(Object source, FilterParameter filterParameter, List<QFilter> fastQFilters) {
        super(source);
        this.filterParameter = filterParameter;
        this.fastQFilters = fastQFilters;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public List<QFilter> getFastQFilters() {
        return fastQFilters;
    }
}
