/*
 * Built by from(), then narrowed by chained calls that each return this; DbUtils only reads the
 * type, WHERE builder and order text.
 */
package com.landaRen.support.db.sqlite;

/**
 * The rows of an entity class to find or count.
 */
public class Selector<T> {
    private final Class<T> type;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<T> type) {
        this.type = type;
    }

    public static <T> Selector<T> from(Class<T> type) {
        return new Selector<>(type);
    }

    /**
     * Starts a new WhereBuilder, dropping any earlier condition.
     */
    public Selector<T> where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    /**
     * Extends the builder that where() made, so where() must come first.
     */
    public Selector<T> or(String column, String op, Object value) {
        where.or(column, op, value);
        return this;
    }

    public Selector<T> orderBy(String column, boolean desc) {
        // For example, ("time", true) gives "time DESC"; ascending leaves the bare column, and no
        // call leaves null (no ORDER BY).
        orderBy = desc ? column + " DESC" : column;
        return this;
    }

    public Class<T> getType() {
        return type;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
