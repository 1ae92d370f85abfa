/*
 * Base for row objects, carrying their database row id.
 */
package com.solsabex.framework.database;

public abstract class BaseItem {
    protected long rowId;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }
}
