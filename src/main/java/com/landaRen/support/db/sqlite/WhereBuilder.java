package com.landaRen.support.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A WHERE clause of "column op ?" terms; the values go to the database as parameters.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().add("", column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return add(" AND ", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return add(" OR ", column, op, value);
    }

    /**
     * Appends the text as it is.
     */
    public WhereBuilder expr(String expr) {
        sql.append(expr);
        return this;
    }

    /**
     * A null value compares with IS NULL ("=") or IS NOT NULL (any other op); true and false are
     * 1 and 0; a date is its milliseconds, as stored.
     */
    private WhereBuilder add(String join, String column, String op, Object value) {
        sql.append(join).append(column).append(' ');
        if (value == null) {
            sql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
        } else {
            sql.append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0")
                    : value instanceof Date ? String.valueOf(((Date) value).getTime()) : value.toString());
        }
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
