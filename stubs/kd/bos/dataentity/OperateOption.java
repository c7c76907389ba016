/* Host platform stand-in (not the platform): options of an operation, none used here. */
package kd.bos.dataentity;

public class OperateOption {
}
