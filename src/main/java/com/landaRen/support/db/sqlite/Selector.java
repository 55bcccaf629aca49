package com.landaRen.support.db.sqlite;

/**
 * The rows of an entity class to find or count.
 */
public class Selector {
    private final Class<?> type;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector or(String column, String op, Object value) {
        where.or(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = desc ? column + " DESC" : column;
        return this;
    }

    public Class<?> getType() {
        return type;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
