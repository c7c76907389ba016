/* Host platform stand-in (not the platform): a record with values by property name. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    /** A declared property left empty reads as its type's empty value; an entry is created on first read. */
    public Object get(String name) {
        Object value = values.get(name);
        DynamicProperty prop = type.getProperties().get(name);
        if (value == null && prop != null) {
            value = prop.emptyValue();
            if (value instanceof DynamicObjectCollection) {
                values.put(name, value);
            }
        }
        return value;
    }

    public void set(String name, Object value) {
        DynamicProperty prop = type.getProperties().get(name);
        values.put(name, prop == null ? value : prop.convert(value));
    }

    public String getString(String name) {
        Object value = get(name);
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? null : value.toString();
    }

    public long getLong(String name) {
        BigDecimal value = getBigDecimal(name);
        return value == null ? 0L : value.longValue();
    }

    public int getInt(String name) {
        BigDecimal value = getBigDecimal(name);
        return value == null ? 0 : value.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        String value = getString(name);
        return value == null || value.isEmpty() ? null : new BigDecimal(value);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /**
     * Reads the property named id; the platform's DynamicObject reads whichever property its type
     * declares as primary key.
     */
    public Object getPkValue() {
        return get("id");
    }

    /** A copy with its own entry rows; referenced records are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            }
            copy.values.put(name, value);
        });
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
