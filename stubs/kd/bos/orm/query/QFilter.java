/*
 * Host platform stand-in (not the platform): a query condition evaluated in memory. Dotted paths
 * go through references (raiser.id) and entry rows (entryentity.creditlogid_e, any row matching);
 * a path ending on a referenced record compares its id. Joined conditions apply left to right.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joined.add(new Object[]{true, filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        joined.add(new Object[]{false, new QFilter(property, cp, value)});
        return this;
    }

    public boolean test(DynamicObject record) {
        boolean result = matches(record, property.split("\\."), 0);
        for (Object[] join : joined) {
            boolean next = ((QFilter) join[1]).test(record);
            result = (Boolean) join[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(Object current, String[] path, int index) {
        if (current instanceof Collection) {
            return ((Collection<?>) current).stream().anyMatch(row -> matches(row, path, index));
        }
        if (index < path.length) {
            return matches(current == null ? null : ((DynamicObject) current).get(path[index]), path, index + 1);
        }
        Object actual = current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current;
        switch (cp) {
            case "=": return compare(actual, value) == 0;
            case "!=": return compare(actual, value) != 0;
            case "<": return compare(actual, value) < 0;
            case ">": return compare(actual, value) > 0;
            case "in":
            case "not in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(v -> compare(actual, v) == 0) == "in".equals(cp);
            default: throw new IllegalArgumentException("unsupported compare " + cp);
        }
    }

    /** Numbers compare by value, everything else by text; an empty value sorts first. */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        joined.forEach(j -> text.append((Boolean) j[0] ? " and " : " or ").append(j[1]));
        return text.toString();
    }
}
