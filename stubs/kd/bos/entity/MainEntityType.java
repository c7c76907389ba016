/*
 * Host platform stand-in (not the platform): the metadata of one entity or form, read from
 * src/main/resources/metadata/<number>.txt. Each line is "kind key values..."; "field" lines make
 * the properties ("entry.field" for an entry's field), every other kind is kept for the form view:
 * form (dynamic, bill or list), plugin, control, item, operation, list, filter and tree.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private final List<String[]> lines = new ArrayList<>();

    public MainEntityType(String name) {
        this.name = name;
        properties.put("id", new DynamicProperty("id", "long", null, null, null));
    }

    void addLine(String[] line) {
        if (!"field".equals(line[0])) {
            lines.add(line);
            return;
        }
        String display = line.length > 3 ? line[3] : null;
        int dot = line[1].indexOf('.');
        if (dot < 0) {
            properties.put(line[1], new DynamicProperty(line[1], line[2], display, null, null));
            return;
        }
        String entry = line[1].substring(0, dot);
        DynamicProperty entryProp = properties.computeIfAbsent(entry,
                k -> new DynamicProperty(k, "entry", null, null, new MainEntityType(name + "." + k)));
        String field = line[1].substring(dot + 1);
        entryProp.getItemType().properties.put(field, new DynamicProperty(field, line[2], display, entry, null));
    }

    public String getName() {
        return name;
    }

    /** The header properties, entries included. */
    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    /** A field by name: the header's first, unless an entry's is asked for. */
    public DynamicProperty findProperty(String name, boolean inEntry) {
        if (!inEntry && properties.containsKey(name)) {
            return properties.get(name);
        }
        for (DynamicProperty prop : properties.values()) {
            if (prop.getItemType() != null && prop.getItemType().getProperty(name) != null) {
                return prop.getItemType().getProperty(name);
            }
        }
        return properties.get(name);
    }

    /** The metadata lines of one kind, such as "control" or "operation". */
    public List<String[]> getLines(String kind) {
        List<String[]> found = new ArrayList<>();
        lines.stream().filter(l -> l[0].equals(kind)).forEach(found::add);
        return found;
    }

    /** The first value of a line of this kind and key, or of the first line of this kind when key is null. */
    public String getValue(String kind, String key) {
        int at = key == null ? 1 : 2;
        for (String[] line : getLines(kind)) {
            if ((key == null || key.equals(line[1])) && line.length > at) {
                return line[at];
            }
        }
        return null;
    }
}
