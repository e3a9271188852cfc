package com.allevan.android.goevent.goframework.model;

import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * One row of a schedule query, keyed by column alias. Its base type is the row's ObjectType.
 */
public class GODatabaseHashMap extends HashMap<String, Object> implements GOUtils.BaseType {

    private String header;

    public GODatabaseHashMap() {
    }

    /**
     * Copies the cursor's current row: integers as Long, reals as Double, text as String.
     */
    public GODatabaseHashMap(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Object value;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    value = cursor.getString(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = cursor.getBlob(i);
                    break;
                default:
                    value = null;
            }
            put(cursor.getColumnName(i), value);
        }
    }

    @Override
    public int getBaseType() {
        return get("ObjectType") != null ? getInt("ObjectType") : GOUtils.BaseType.UNDEFINED;
    }

    public String getString(String key) {
        Object value = get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * 0 when missing or not a number.
     */
    public int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value != null ? Integer.parseInt(value.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 0 when missing or not a number.
     */
    public double getDouble(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value != null ? Double.parseDouble(value.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A 'YYYY-MM-DD' value as midnight of that day.
     */
    public Date getDate(String key) {
        return GCSQLiteUtils.dateFromSQLiteDate(getString(key));
    }

    /**
     * A 'YYYY-MM-DD HH:MM:SS' value.
     */
    public Date getDatetime(String key) {
        return GCSQLiteUtils.datetimeFromSQLiteDate(getString(key));
    }

    /**
     * Section header shown above this row in a list, or null.
     */
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
