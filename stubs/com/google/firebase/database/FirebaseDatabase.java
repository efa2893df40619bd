/*
 * Stand-in for Firebase Realtime Database (not served by Maven Central): one in-memory tree for
 * the whole process, read and written through references. No server is contacted.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new LinkedHashMap<>();
    final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node instanceof Map ? new LinkedHashMap<>((Map<?, ?>) node) : node;
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        synchronized (this) {
            String[] keys = path.split("/");
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(keys[i], child);
                }
                node = (Map<String, Object>) child;
            }
            if (value == null) node.remove(keys[keys.length - 1]);
            else node.put(keys[keys.length - 1], value);
        }
        // every listener on this node or on a node above it hears the change
        List<Map.Entry<String, ValueEventListener>> affected = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
                if (path.equals(entry.getKey()) || path.startsWith(entry.getKey() + "/")) {
                    for (ValueEventListener listener : entry.getValue()) affected.add(Map.entry(entry.getKey(), listener));
                }
            }
        }
        for (Map.Entry<String, ValueEventListener> entry : affected) {
            // Listeners run synchronously on the writing thread, unlike Firebase, which delivers
            // events later on the main thread. A write above a listened node reaches no listener
            // below it here.
            entry.getValue().onDataChange(new DataSnapshot(read(entry.getKey())));
        }
    }

    void listen(String path, ValueEventListener listener) {
        synchronized (this) {
            listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
        }
        // The first value arrives before addValueEventListener returns, unlike Firebase, which
        // delivers it asynchronously.
        listener.onDataChange(new DataSnapshot(read(path)));
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        List<ValueEventListener> heard = listeners.get(path);
        if (heard != null) heard.remove(listener);
    }
}
