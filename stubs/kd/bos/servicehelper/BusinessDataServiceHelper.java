/*
 * Host platform stand-in (not the platform): the business data store, held in memory per entity.
 * Records are stored and handed out as copies, as a database would; the field list of a load is
 * not narrowed, every field of the record comes back.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();
    private static long lastId = 100000L;

    public static DynamicObject newDynamicObject(String entityNumber) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
    }

    public static DynamicObject[] load(String entityNumber, String selectProperties, QFilter[] filters) {
        return load(entityNumber, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityNumber, String selectProperties, QFilter[] filters, String orderBy) {
        return query(entityNumber, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityNumber, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = query(entityNumber, filters, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingle(Object pk, String entityNumber) {
        return loadSingle(entityNumber, "id", new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityNumber) {
        return loadSingle(pk, entityNumber);
    }

    /** The stored records of an entity that pass every filter (null filters pass), ordered as "a,b desc". */
    public static synchronized List<DynamicObject> query(String entityNumber, QFilter[] filters, String orderBy) {
        List<QFilter> all = filters == null ? new ArrayList<>() : Arrays.asList(filters);
        List<DynamicObject> found = STORE.getOrDefault(entityNumber, new LinkedHashMap<>()).values().stream()
                .filter(r -> all.stream().allMatch(f -> f == null || f.test(r)))
                .map(DynamicObject::copy).collect(Collectors.toList());
        if (orderBy != null) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> byField = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
                order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
            }
            found.sort(order);
        }
        return found;
    }

    /** Stores a copy of the record, giving it a new id when it has none. */
    public static synchronized void store(DynamicObject record) {
        if (record.getLong("id") == 0) {
            record.set("id", ++lastId);
        }
        STORE.computeIfAbsent(record.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(record.getLong("id"), record.copy());
    }

    /** Removes the records that pass the filters; returns how many. */
    public static synchronized int remove(String entityNumber, QFilter[] filters) {
        List<DynamicObject> gone = query(entityNumber, filters, null);
        gone.forEach(r -> STORE.get(entityNumber).remove(r.getLong("id")));
        return gone.size();
    }

    /** Empties the store, as a new database would be. */
    public static synchronized void clear() {
        STORE.clear();
    }
}
