package com.alnedex.core.db;

/**
 * One column of a table built by DbTableUtils.createTable.
 */
public class DataColumn {

    public enum DataType {
        TEXT, INTEGER, TIMESTAMP
    }

    public final String name;
    public final DataType type;
    // default value, or null for none
    public final Object defaultValue;
    public final boolean nullable;
    // unique key of the table: replace() on an existing key overwrites that row
    public final boolean unique;

    public DataColumn(String name, DataType type, Object defaultValue, boolean nullable) {
        this(name, type, defaultValue, nullable, false);
    }

    public DataColumn(String name, DataType type, Object defaultValue, boolean nullable, boolean unique) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.nullable = nullable;
        this.unique = unique;
    }

    /**
     * The column's definition in CREATE TABLE / ALTER TABLE, e.g. "state INTEGER NOT NULL DEFAULT 0".
     * TIMESTAMP columns hold epoch milliseconds as INTEGER.
     *
     * @param adding true for ALTER TABLE ADD COLUMN, where SQLite refuses NOT NULL without a default
     */
    String toSql(boolean adding) {
        StringBuilder sb = new StringBuilder(name).append(' ')
                .append(type == DataType.TEXT ? "TEXT" : "INTEGER");
        if (!nullable && (!adding || defaultValue != null)) {
            sb.append(" NOT NULL");
        }
        if (unique && !adding) {
            sb.append(" UNIQUE");
        }
        if (defaultValue != null) {
            sb.append(" DEFAULT ");
            if (defaultValue instanceof Number) {
                sb.append(defaultValue);
            } else {
                sb.append('\'').append(defaultValue.toString().replace("'", "''")).append('\'');
            }
        }
        return sb.toString();
    }
}
