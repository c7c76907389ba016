/*
 * Host platform stand-in (not the platform): a field read from the metadata files, with its type
 * (text, long, int, decimal, boolean, date, ref:<entity> or entry), display name and entry.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String type;
    private final LocaleString displayName;
    private final String entryKey;
    private final MainEntityType itemType;

    public DynamicProperty(String name, String type, String displayName, String entryKey, MainEntityType itemType) {
        this.name = name;
        this.type = type;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
        this.entryKey = entryKey;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    /** The entry holding this field, null for a header field. */
    public String getEntryKey() {
        return entryKey;
    }

    /** The row type of an entry property. */
    public MainEntityType getItemType() {
        return itemType;
    }

    /** The referenced entity of a ref field, else null. */
    public String getRefEntity() {
        return type.startsWith("ref:") ? type.substring(4) : null;
    }

    public Object emptyValue() {
        switch (type) {
            case "text": return "";
            case "long": return 0L;
            case "int": return 0;
            case "decimal": return BigDecimal.ZERO;
            case "boolean": return Boolean.FALSE;
            case "entry": return new DynamicObjectCollection();
            default: return null;
        }
    }

    /** Turns a value into this field's type; an id set on a ref field loads the referenced record. */
    public Object convert(Object value) {
        if ("".equals(value) && !"text".equals(type)) {
            return null;
        }
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        switch (type) {
            case "text": return value.toString();
            case "long": return new BigDecimal(value.toString()).longValue();
            case "int": return new BigDecimal(value.toString()).intValue();
            case "decimal": return new BigDecimal(value.toString());
            case "boolean": return Boolean.valueOf(value.toString());
            default:
                return getRefEntity() == null ? value : BusinessDataServiceHelper.loadSingle(value, getRefEntity());
        }
    }
}
