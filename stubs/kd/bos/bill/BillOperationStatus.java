/* Host platform stand-in (not the platform): the scene a bill is opened in. */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, AUDIT
}
