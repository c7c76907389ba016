/* Host platform stand-in (not the platform): the rows of an entry, or a query's records. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
