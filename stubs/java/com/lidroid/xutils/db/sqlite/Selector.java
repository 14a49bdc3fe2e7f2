// Stand-in for xUtils' Selector (com.lidroid.xutils.db.sqlite): the entity class, WHERE, ORDER BY and LIMIT of a DbUtils query.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private final List<String> orderBys = new ArrayList<String>();
    private int limit = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    /** Adds a condition to the one where() gave. */
    public Selector and(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        orderBys.add('"' + columnName + '"');
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBys.add('"' + columnName + '"' + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** Null when no condition was given. */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /** The ORDER BY list without the keywords, or null when none was given. */
    public String getOrderBy() {
        if (orderBys.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String orderBy : orderBys) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(orderBy);
        }
        return sb.toString();
    }

    /** 0 when no limit was given. */
    public int getLimit() {
        return limit;
    }
}
