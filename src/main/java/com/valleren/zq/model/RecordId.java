/*
 * Holds one long id that is read through getId and has no setter.
 */
package com.valleren.zq.model;

public class RecordId {
    private long id;

    public long getId() {
        return id;
    }
}
