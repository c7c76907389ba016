/* Host platform stand-in (not the platform): a set of list filters. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterParameter {
    private final List<QFilter> qFilters;

    /**
     * Ignores orderBy, which the platform's FilterParameter keeps.
     */
    public FilterParameter(List<QFilter> qFilters, String orderBy) {
        this.qFilters = qFilters;
    }

    public FilterParameter(QFilter qFilter, String orderBy) {
        this(new ArrayList<>(Collections.singletonList(qFilter)), orderBy);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
