/*
 * Stand-in for Firebase Realtime Database (not served by Maven Central): the value of one node
 * at one moment; a node with children reads as a Map of their values.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
