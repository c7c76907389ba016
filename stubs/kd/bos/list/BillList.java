/*
 * Host platform stand-in (not the platform): a list of an entity's records. A refresh queries the
 * records that pass the list's fixed filter, its client filters and its query filters.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillList extends Control {
    private String entityId;
    private FilterParameter clientQueryFilterParameter = new FilterParameter(new ArrayList<>(), null);
    private FilterParameter queryFilterParameter = new FilterParameter(new ArrayList<>(), null);
    private List<DynamicObject> rows = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public void setClientQueryFilterParameter(FilterParameter parameter) {
        this.clientQueryFilterParameter = parameter;
    }

    public void setQueryFilterParameter(FilterParameter parameter) {
        this.queryFilterParameter = parameter;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void clearSelection() {
        selectedRows = new ListSelectedRowCollection();
    }

    public void refresh() {
        List<QFilter> filters = new ArrayList<>(clientQueryFilterParameter.getQFilters());
        filters.addAll(queryFilterParameter.getQFilters());
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) getView().getFormShowParameter()).getListFilterParameter().all());
        }
        rows = BusinessDataServiceHelper.query(entityId, filters.toArray(new QFilter[0]), null);
        // The queried rows are only kept and their captions recorded, while the platform's list
        // sends the rows to the client to redraw.
        getView().record(getKey() + " of " + entityId, rows.stream().map(BillList::caption).collect(Collectors.toList()));
    }

    /** The records shown, in list order. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** Selects rows by their index in the list. */
    public void selectRows(int... rowIndexes) {
        clearSelection();
        for (int row : rowIndexes) {
            selectedRows.add(new ListSelectedRow(rows.get(row).getPkValue(), row));
        }
    }

    private static String caption(DynamicObject row) {
        for (String field : new String[]{"billno", "number"}) {
            if (row.getDataEntityType().getProperty(field) != null) {
                return row.getString(field);
            }
        }
        return String.valueOf(row.getPkValue());
    }
}
