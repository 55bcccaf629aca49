/*
 * Wraps one SQLiteDatabase and uses Table for each class's mapping (name, columns, key, CREATE
 * SQL, values, row reading). It uses Selector and WhereBuilder to narrow queries. Saving runs
 * CREATE TABLE IF NOT EXISTS first. Deleting, finding and counting first check sqlite_master, then
 * do nothing, return null or return 0 when the table is absent. update does neither step.
 */
package com.landaRen.support.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.landaRen.support.db.sqlite.Selector;
import com.landaRen.support.db.sqlite.WhereBuilder;
import com.landaRen.support.db.table.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores entity objects in an SQLite database, one table per class (see Table). Tables are made
 * on the first save; reading a class without a table finds nothing.
 */
public class DbUtils {
    private final SQLiteDatabase db;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens or makes the database; an existing one of another version goes through the listener
     * first.
     */
    public static DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        // MODE_PRIVATE opens the file in the app's own storage, creating it when absent.
        DbUtils utils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int old = utils.db.getVersion();
        if (old != version) {
            // A newly made database reports version 0, so only an existing file of another version
            // reaches the listener. For example, stored 1 and asked 2 calls onUpgrade(utils, 1,
            // 2); a new file goes straight to setVersion.
            if (old != 0 && listener != null) {
                listener.onUpgrade(utils, old, version);
            }
            // Set after the listener, so if the listener throws, the old version stays and the
            // next create runs it again.
            utils.db.setVersion(version);
        }
        return utils;
    }

    public boolean tableIsExist(Class<?> type) {
        // Counts sqlite_master rows of type table with the mapped name, passed as a bound
        // parameter.
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{Table.get(this, type).getTableName()}) > 0;
    }

    /**
     * Inserts the entity and sets the key the database gave it.
     */
    public boolean saveBindingId(Object entity) {
        // Each save runs the IF NOT EXISTS create, which is how a class's first save makes its
        // table.
        Table table = create(entity.getClass());
        long rowId = db.insertOrThrow(table.getTableName(), null, table.values(entity));
        // The key is copied back only when the database chose it. For example, an int key of 0 is
        // left out of the insert; if SQLite gives row 5, the field becomes 5.
        if (table.givenId(entity) == null) {
            table.setId(entity, rowId);
        }
        return rowId != -1;
    }

    /**
     * Inserts an entity without a key, and replaces the row of one with a key.
     */
    public void saveOrUpdate(Object entity) {
        Table table = create(entity.getClass());
        // Same test as in saveBindingId: no given key inserts; a given key replaces, which removes
        // any row clashing on the key or a UNIQUE column before inserting.
        if (table.givenId(entity) == null) {
            saveBindingId(entity);
        } else {
            db.replaceOrThrow(table.getTableName(), null, table.values(entity));
        }
    }

    public void update(Object entity) {
        Table table = Table.get(this, entity.getClass());
        // Matches the row by the key column, with the key passed as its string value.
        db.update(table.getTableName(), table.values(entity), table.idColumn() + " = ?", new String[]{String.valueOf(table.getId(entity))});
    }

    public void delete(Object entity) {
        Table table = Table.get(this, entity.getClass());
        deleteById(entity.getClass(), table.getId(entity));
    }

    public void deleteById(Class<?> type, Object id) {
        // A null key becomes "id IS NULL" through WhereBuilder.
        delete(type, WhereBuilder.b(Table.get(this, type).idColumn(), "=", id));
    }

    public void delete(Class<?> type, WhereBuilder where) {
        // Without a table there is nothing to delete, so the query is skipped.
        if (tableIsExist(type)) {
            db.delete(Table.get(this, type).getTableName(), where.getSql(), where.getArgs());
        }
    }

    public <T> List<T> findAll(Class<T> type) {
        return findAll(Selector.from(type));
    }

    /**
     * Null when the class has no table yet.
     */
    public <T> List<T> findAll(Selector<T> selector) {
        // A null limit reads every matching row.
        return find(selector, null);
    }

    public <T> T findFirst(Selector<T> selector) {
        // Limit "1" reads at most one row; null comes back both for a missing table and for no
        // match.
        List<T> list = find(selector, "1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private <T> List<T> find(Selector<T> selector, String limit) {
        if (!tableIsExist(selector.getType())) {
            // Null rather than an empty list, so callers can tell that no table exists yet.
            return null;
        }
        Table table = Table.get(this, selector.getType());
        WhereBuilder where = selector.getWhere();
        List<T> list = new ArrayList<>();
        // Try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = db.query(table.getTableName(), null, where == null ? null : where.getSql(),
                where == null ? null : where.getArgs(), null, null, selector.getOrderBy(), limit)) {
            while (cursor.moveToNext()) {
                list.add(selector.getType().cast(table.read(cursor)));
            }
        }
        return list;
    }

    public long count(Selector<?> selector) {
        if (!tableIsExist(selector.getType())) {
            return 0;
        }
        WhereBuilder where = selector.getWhere();
        // queryNumEntries counts with the same WHERE text and arguments as find.
        return DatabaseUtils.queryNumEntries(db, Table.get(this, selector.getType()).getTableName(),
                where == null ? null : where.getSql(), where == null ? null : where.getArgs());
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor execQuery(String sql) {
        return db.rawQuery(sql, null);
    }

    public void execNonQuery(String sql) {
        db.execSQL(sql);
    }

    private Table create(Class<?> type) {
        Table table = Table.get(this, type);
        // IF NOT EXISTS leaves an existing table as it is, so fields added to a class later get no
        // column in an old table.
        db.execSQL(table.createSql());
        return table;
    }
}
