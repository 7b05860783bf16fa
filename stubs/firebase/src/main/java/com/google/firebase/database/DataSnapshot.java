// Stand-in for Firebase Realtime Database, which is not served: a copy of a location's value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The value as Firebase gives it: a Map for an object, else a String, Long, Double or Boolean; null when absent. */
    public Object getValue() {
        return value;
    }

    /** The value mapped onto [type] by field name. */
    public <T> T getValue(Class<T> type) {
        // Gson maps by fields only, whereas Firebase's mapping also uses getters, setters and
        // @PropertyName.
        return value == null ? null : Tree.GSON.fromJson(Tree.toJson(value), type);
    }

    public DataSnapshot child(String path) {
        Object v = value;
        String last = key;
        for (String part : path.split("/")) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(part) : null;
            last = part;
        }
        return new DataSnapshot(last, v);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) ((Map<?, ?>) value).forEach((k, v) -> children.add(new DataSnapshot((String) k, v)));
        return children;
    }
}
