package com.ui.table;

import java.util.LinkedHashMap;

/**
 * 一行数据: column name -> text value.
 */
public class DataRow {
    /**
     * Columns keep insertion order, and setting a name twice replaces its value.
     */
    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    /** The column's value, or null when the row has no such column. */
    public String getValue(String column) {
        return values.get(column);
    }

    public void setValue(String column, String value) {
        values.put(column, value);
    }
}
