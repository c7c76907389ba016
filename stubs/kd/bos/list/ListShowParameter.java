/* Host platform stand-in (not the platform): what a list is opened with; billFormId names the listed entity. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Holds the listed entity, a lookup flag and fixed filters that start as a new
 * ListFilterParameter, all printed by toString.
 */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean lookUp;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    @Override
    public String toString() {
        return super.toString() + " of " + billFormId + (lookUp ? " lookup" : "") + " filter " + listFilterParameter.all();
    }
}
