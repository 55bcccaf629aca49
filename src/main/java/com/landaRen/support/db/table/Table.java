/*
 * Builds each entity class's mapping once by reflection and caches it for all DbUtils instances.
 * DbUtils asks it for the table name, key column, CREATE statement and ContentValues on writes. On
 * reads it turns each cursor row into a new instance through a no-argument constructor. Key
 * handling rests on autoId and givenId: an int or long key of 0 or null is left out so SQLite
 * assigns it.
 */
package com.landaRen.support.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.landaRen.support.db.DbUtils;
import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Unique;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How an entity class maps to its table: every field that is neither static nor final is a
 * column, named by @Column or else by the field; the key is the @Id field (or "id").
 */
public class Table {
    /**
     * One entry per class for the life of the process, shared by every DbUtils.
     */
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<>();

    private final Class<?> type;
    private final String tableName;
    private final List<Field> fields = new ArrayList<>();
    private Field id;

    private Table(Class<?> type) {
        this.type = type;
        com.landaRen.support.db.annotation.Table table = type.getAnnotation(com.landaRen.support.db.annotation.Table.class);
        // Without @Table the name is the class name with dots swapped, e.g. a.b.Note gives
        // a_b_Note.
        tableName = table != null ? table.name() : type.getName().replace('.', '_');
        // getDeclaredFields covers only this class, so inherited fields are not columns.
        for (Field field : type.getDeclaredFields()) {
            int m = field.getModifiers();
            // Skipping synthetic fields keeps compiler-made references, such as an inner class's
            // outer instance, out of the table.
            if (Modifier.isStatic(m) || Modifier.isFinal(m) || field.isSynthetic()) {
                continue;
            }
            // Opened once here, so get and set can reach private fields later.
            field.setAccessible(true);
            fields.add(field);
            // An @Id field always wins; a field named "id" is taken only if no key is set yet.
            // Methods that use the key dereference id, so each entity needs one of the two.
            if (field.isAnnotationPresent(Id.class) || (id == null && field.getName().equals("id"))) {
                id = field;
            }
        }
    }

    public static Table get(DbUtils db, Class<?> type) {
        Table table = TABLES.get(type);
        if (table == null) {
            table = new Table(type);
            TABLES.put(type, table);
        }
        return table;
    }

    public String getTableName() {
        return tableName;
    }

    public String idColumn() {
        return column(id);
    }

    private static String column(Field field) {
        Column column = field.getAnnotation(Column.class);
        // An empty column() value falls back to the field name.
        return column != null && !column.column().isEmpty() ? column.column() : field.getName();
    }

    private boolean autoId() {
        Class<?> t = id.getType();
        return t == int.class || t == long.class || t == Integer.class || t == Long.class;
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (");
        String separator = "";
        for (Field field : fields) {
            sql.append(separator).append(column(field)).append(' ').append(sqlType(field.getType()));
            if (field == id) {
                // Gives, for a long id, a String name and a boolean done, "CREATE TABLE IF NOT
                // EXISTS a_b_Note (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, done
                // INTEGER)". Columns come in getDeclaredFields order; non-numeric keys get a plain
                // PRIMARY KEY.
                sql.append(autoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            } else if (field.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
            separator = ", ";
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> t) {
        // short, byte, char, enum and Date fall through to TEXT, though values() writes short,
        // byte and Date as numbers.
        if (t == boolean.class || t == Boolean.class || t == int.class || t == Integer.class || t == long.class || t == Long.class) {
            return "INTEGER";
        }
        return t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : "TEXT";
    }

    public Object getId(Object entity) {
        return get(id, entity);
    }

    /**
     * Null when the key is left for the database to give.
     */
    public Object givenId(Object entity) {
        Object value = getId(entity);
        // For example, a long key of 0 or a null Long gives null (left to the database); 7 gives
        // 7; a String key comes back as it is, even when null.
        return autoId() && (value == null || ((Number) value).longValue() == 0) ? null : value;
    }

    public void setId(Object entity, long rowId) {
        Class<?> t = id.getType();
        set(id, entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
    }

    /**
     * The entity's values by column; the key only when it is given.
     */
    public ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            Object value = get(field, entity);
            // Leaving the key out makes SQLite assign it on insert.
            if (field == id && givenId(entity) == null) {
                continue;
            }
            String name = column(field);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                // Float and Double are stored as double; every other Number, including short and
                // byte, is stored as long.
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else if (value instanceof Date) {
                // Dates are stored as epoch milliseconds, matching the way WhereBuilder binds
                // them.
                values.put(name, ((Date) value).getTime());
            } else {
                // Anything else, including char and enum, is stored as its toString text.
                values.put(name, value.toString());
            }
        }
        return values;
    }

    public Object read(Cursor cursor) {
        try {
            // Needs a no-argument constructor, which may be private; without one, the error
            // surfaces as the IllegalStateException below.
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Field field : fields) {
                int i = cursor.getColumnIndex(column(field));
                // A missing column or a NULL value leaves whatever the constructor set.
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = field.getType();
                Object value;
                if (t == boolean.class || t == Boolean.class) {
                    // Any non-zero number reads as true, matching the 1 and 0 that values()
                    // writes.
                    value = cursor.getLong(i) != 0;
                } else if (t == int.class || t == Integer.class) {
                    value = cursor.getInt(i);
                } else if (t == long.class || t == Long.class) {
                    value = cursor.getLong(i);
                } else if (t == float.class || t == Float.class) {
                    value = cursor.getFloat(i);
                } else if (t == double.class || t == Double.class) {
                    value = cursor.getDouble(i);
                } else if (t == short.class || t == Short.class) {
                    value = cursor.getShort(i);
                } else if (t == byte.class || t == Byte.class) {
                    value = (byte) cursor.getInt(i);
                } else if (t == char.class || t == Character.class) {
                    // A char column yields the first character of its text.
                    value = cursor.getString(i).charAt(0);
                } else if (t.isEnum()) {
                    // Enums are looked up by stored name; a name with no matching constant throws
                    // IllegalArgumentException, which is not caught here.
                    value = Enum.valueOf(t.asSubclass(Enum.class), cursor.getString(i));
                } else if (t == Date.class) {
                    value = new Date(cursor.getLong(i));
                } else {
                    value = cursor.getString(i);
                }
                field.set(entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + type, e);
        }
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
