/*
 * Host platform stand-in (not the platform): the data model of a form view. A set value marks the
 * model changed and fires propertyChanged on the form's plug-ins, except between beginInit and
 * endInit.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormDataModel implements IDataModel {
    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> propertyChanged;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private boolean changed;
    private boolean init;

    public FormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> propertyChanged) {
        this.type = type;
        this.propertyChanged = propertyChanged;
        this.data = new DynamicObject(type);
    }

    /** Puts a new or loaded record in the model. */
    public void setDataEntity(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public Object getValue(String key) {
        DynamicProperty prop = type.findProperty(key, false);
        return prop.getEntryKey() == null ? data.get(key) : getValue(key, getEntryCurrentRowIndex(prop.getEntryKey()));
    }

    public Object getValue(String key, int rowIndex) {
        return getEntryEntity(type.findProperty(key, true).getEntryKey()).get(rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    /**
     * This stub marks the model changed and fires propertyChanged even when the new value equals
     * the old one, whereas the platform's model fires only on an actual change.
     */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicProperty prop = type.findProperty(key, rowIndex >= 0);
        String entry = prop.getEntryKey();
        DynamicObject target = entry == null ? data : getEntryEntity(entry).get(rowIndex < 0 ? getEntryCurrentRowIndex(entry) : rowIndex);
        target.set(key, value);
        changed = true;
        if (!init) {
            propertyChanged.accept(new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(target.get(key))}));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    /**
     * No row-added event reaches plug-ins in this stub; the platform's model fires afterAddRow for
     * new rows.
     */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] created = new int[count];
        for (int i = 0; i < count; i++) {
            created[i] = rows.size();
            rows.add(new DynamicObject(type.getProperty(entryKey).getItemType()));
        }
        changed = true;
        return created;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        changed = true;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** The row the user works on, as the grid's focus sets it. */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }
}
