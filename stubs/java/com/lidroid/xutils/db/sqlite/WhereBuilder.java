// Stand-in for xUtils' WhereBuilder (com.lidroid.xutils.db.sqlite): builds a WHERE clause with ? placeholders and its argument list.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /** Starts a clause with one condition, e.g. b("cid", "=", id). */
    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.appendCondition(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        appendCondition("AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        appendCondition("OR", columnName, op, value);
        return this;
    }

    /** Appends raw SQL as it is, e.g. " AND (watched <> 1 OR watched is NULL)". */
    public WhereBuilder expr(String expr) {
        sql.append(expr);
        return this;
    }

    /** The clause, without the WHERE keyword, with one ? for each entry of getArgs(). */
    public String getSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return Collections.unmodifiableList(args);
    }

    /**
     * "=" / "is" with a null value (or the text "NULL" after "is") gives IS NULL, "!=" / "is not"
     * gives IS NOT NULL; "in" / "not in" takes an Iterable (a List) and gives one ? per item.
     */
    private void appendCondition(String conj, String columnName, String op, Object value) {
        if (sql.length() > 0 && conj != null) {
            sql.append(' ').append(conj).append(' ');
        }
        String o = op.trim().toUpperCase(Locale.US);
        sql.append('"').append(columnName).append('"');
        boolean isOp = "IS".equals(o) || "IS NOT".equals(o);
        if (value == null || (isOp && "NULL".equalsIgnoreCase(value.toString()))) {
            if ("=".equals(o) || "IS".equals(o)) {
                sql.append(" IS NULL");
            } else if ("!=".equals(o) || "<>".equals(o) || "IS NOT".equals(o)) {
                sql.append(" IS NOT NULL");
            } else {
                sql.append(' ').append(o).append(" NULL");
            }
        } else if ("IN".equals(o) || "NOT IN".equals(o)) {
            sql.append(' ').append(o).append(" (");
            boolean first = true;
            for (Object item : (Iterable<?>) value) {
                sql.append(first ? "?" : ",?");
                args.add(item);
                first = false;
            }
            sql.append(')');
        } else {
            sql.append(' ').append(o).append(" ?");
            args.add(value);
        }
    }
}
