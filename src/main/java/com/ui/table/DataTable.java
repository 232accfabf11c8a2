package com.ui.table;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表: rows in document order.
 */
public class DataTable {
    private final List<DataRow> rows = new ArrayList<DataRow>();

    public List<DataRow> GetRows() {
        // The live list is returned, so changes to it change the table.
        return rows;
    }

    public DataRow GetRow(int index) {
        return rows.get(index);
    }

    public void AddRow(DataRow row) {
        rows.add(row);
    }

    /** A new table with the rows whose column equals value; empty, never null, when none match. */
    public DataTable Select(String column, String value) {
        DataTable dt = new DataTable();
        for (DataRow row : rows) {
            String v = row.getValue(column);
            // Result rows are the same objects, so edits through the result also change this
            // table.
            if (v != null && v.equals(value))
                dt.AddRow(row);
        }
        return dt;
    }
}
