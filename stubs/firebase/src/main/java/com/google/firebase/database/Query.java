// Stand-in for Firebase Realtime Database, which is not served: a location, or a range of its children.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    private final String endAt;
    private final int limitToLast;

    Query(List<String> path, String endAt, int limitToLast) {
        this.path = path;
        this.endAt = endAt;
        this.limitToLast = limitToLast;
    }

    /** Children are always kept in key order. */
    public Query orderByKey() {
        return new Query(path, endAt, limitToLast);
    }

    public Query endAt(String key) {
        return new Query(path, key, limitToLast);
    }

    /**
     * Firebase throws for a limit below one; here any limit is kept, and zero or less leaves every
     * child.
     */
    public Query limitToLast(int limit) {
        return new Query(path, endAt, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.unlisten(this, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    boolean sameAs(Query other) {
        return path.equals(other.path) && Objects.equals(endAt, other.endAt) && limitToLast == other.limitToLast;
    }

    /** What this query sees now: the location's value, its children cut to the range. */
    Object read() {
        Object value = Tree.get(path);
        if (!(value instanceof Map) || (endAt == null && limitToLast == 0)) return value;
        TreeMap<String, Object> kept = new TreeMap<>(Tree.KEY_ORDER);
        ((Map<?, ?>) value).forEach((k, v) -> {
            if (endAt == null || Tree.KEY_ORDER.compare((String) k, endAt) <= 0) kept.put((String) k, v);
        });
        while (limitToLast > 0 && kept.size() > limitToLast) kept.pollFirstEntry();
        return kept.isEmpty() ? null : kept;
    }
}
