// Stand-in for xUtils' DbUtils (com.lidroid.xutils): a small ORM of @Table entity classes over Android's SQLiteDatabase.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each entity class is one table, named by @Table(name) (or the class name with '.' replaced by
 * '_' when it has none). Its columns are the non-static fields of type String, int, long or Date
 * (the types the app's entities use), minus @Transient ones; the column name is the field name. A
 * field named id (an int) is the INTEGER PRIMARY KEY AUTOINCREMENT. A table is created the first
 * time its class is used. Date is stored as its milliseconds.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<Class<?>, TableInfo> TABLE_INFOS = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private final Set<String> createdTables = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private volatile boolean allowTransaction = false;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the database dbName in the app's databases directory. When the stored
     * version of an existing database differs from dbVersion, the listener is called once with
     * both numbers; the new version is stored afterwards.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        SQLiteDatabase database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // Every call here returns a new DbUtils; xUtils keeps one instance per database name and
        // hands that back again.
        DbUtils db = new DbUtils(database);
        int oldVersion = database.getVersion();
        if (oldVersion != dbVersion) {
            // With no listener, this stub only stores the new version, while xUtils drops all
            // tables when the version changes and no listener is given.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            database.setVersion(dbVersion);
        }
        return db;
    }

    /** When true, each write runs in a transaction of its own. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    // ------------------------------------------------------------------ queries

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    public long count(Selector selector) throws DbException {
        try {
            TableInfo table = tableOf(selector.getEntityType());
            List<Object> args = new ArrayList<Object>();
            StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(quote(table.name));
            appendWhere(sql, selector.getWhereBuilder(), args);
            Cursor cursor = database.rawQuery(sql.toString(), textArgs(args));
            try {
                return cursor.moveToFirst() ? cursor.getLong(0) : 0;
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, selector.getLimit());
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        TableInfo table = infoOf(entityType);
        try {
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            try {
                boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
                if (exists) {
                    createdTables.add(table.name);
                }
                return exists;
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Runs sql as given; the caller closes the cursor. */
    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ------------------------------------------------------------------ writes

    /** Inserts entity as a new row and writes the new row id into its id field. */
    public void save(Object entity) throws DbException {
        boolean tx = begin();
        try {
            // This save writes the new row id into the entity, as xUtils' saveBindingId does;
            // xUtils' own save leaves the id field as it was.
            insert(tableOf(entity.getClass()), entity);
            succeed(tx);
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            end(tx);
        }
    }

    /**
     * Updates every column of the row whose id is entity's id when entity has a non-zero id and
     * that row exists; otherwise inserts it as save does.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        boolean tx = begin();
        try {
            TableInfo table = tableOf(entity.getClass());
            Object id = table.id == null ? null : table.id.get(entity);
            if (id != null && ((Number) id).longValue() != 0
                    && count(Selector.from(entity.getClass()).where("id", "=", id)) > 0) {
                List<Object> args = new ArrayList<Object>();
                StringBuilder sql = setClause(table, entity, table.columns, args);
                sql.append(" WHERE \"id\" = ?");
                args.add(id);
                execute(sql.toString(), args);
            } else {
                insert(table, entity);
            }
            succeed(tx);
        } catch (RuntimeException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            end(tx);
        }
    }

    /**
     * Writes the named columns of entity (all columns but id when none are named) into every row
     * that whereBuilder matches.
     */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        boolean tx = begin();
        try {
            TableInfo table = tableOf(entity.getClass());
            List<Field> fields;
            if (updateColumnNames == null || updateColumnNames.length == 0) {
                fields = table.columns;
            } else {
                fields = new ArrayList<Field>();
                for (String name : updateColumnNames) {
                    Field field = table.byName.get(name);
                    if (field == null) {
                        throw new DbException("no column " + name + " in " + table.name);
                    }
                    fields.add(field);
                }
            }
            List<Object> args = new ArrayList<Object>();
            StringBuilder sql = setClause(table, entity, fields, args);
            appendWhere(sql, whereBuilder, args);
            execute(sql.toString(), args);
            succeed(tx);
        } catch (RuntimeException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            end(tx);
        }
    }

    /** Deletes the row whose id is entity's id. */
    public void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        TableInfo table = infoOf(entity.getClass());
        Object id;
        try {
            id = table.id.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        deleteById(entity.getClass(), id);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        List<Object> args = new ArrayList<Object>();
        args.add(idValue);
        deleteWhere(entityType, " WHERE \"id\" = ?", args);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        List<Object> args = new ArrayList<Object>();
        StringBuilder where = new StringBuilder();
        appendWhere(where, whereBuilder, args);
        deleteWhere(entityType, where.toString(), args);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        deleteWhere(entityType, "", new ArrayList<Object>());
    }

    /** Runs sql as given (e.g. the ALTER TABLE statements of an upgrade). */
    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            // the statement may have renamed or dropped tables
            createdTables.clear();
        }
    }

    // ------------------------------------------------------------------ internals

    private <T> List<T> query(Selector selector, int limit) throws DbException {
        try {
            // A query on a class without a table creates the table here and gives an empty list,
            // or null from findFirst; xUtils checks for the table first and returns null from
            // findAll when it is missing.
            TableInfo table = tableOf(selector.getEntityType());
            List<Object> args = new ArrayList<Object>();
            StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
            appendWhere(sql, selector.getWhereBuilder(), args);
            if (selector.getOrderBy() != null) {
                sql.append(" ORDER BY ").append(selector.getOrderBy());
            }
            if (limit > 0) {
                sql.append(" LIMIT ").append(limit);
            }
            List<T> result = new ArrayList<T>();
            Cursor cursor = database.rawQuery(sql.toString(), textArgs(args));
            try {
                while (cursor.moveToNext()) {
                    @SuppressWarnings("unchecked")
                    T entity = (T) toEntity(table, cursor);
                    result.add(entity);
                }
            } finally {
                cursor.close();
            }
            return result;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private Object toEntity(TableInfo table, Cursor cursor) throws ReflectiveOperationException {
        Object entity = table.constructor.newInstance();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Field field = table.byName.get(cursor.getColumnName(i));
            if (field == null || cursor.isNull(i)) {
                // a NULL column keeps the value the entity's initializer gave
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (type == String.class) {
                value = cursor.getString(i);
            } else if (type == int.class) {
                value = cursor.getInt(i);
            } else if (type == long.class) {
                value = cursor.getLong(i);
            } else {
                value = new Date(cursor.getLong(i));
            }
            field.set(entity, value);
        }
        return entity;
    }

    private void insert(TableInfo table, Object entity) {
        try {
            List<Object> args = new ArrayList<Object>();
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Field field : table.columns) {
                if (names.length() > 0) {
                    names.append(", ");
                    marks.append(", ");
                }
                names.append(quote(field.getName()));
                marks.append('?');
                args.add(field.get(entity));
            }
            String sql = "INSERT INTO " + quote(table.name) + " (" + names + ") VALUES (" + marks + ")";
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bind(statement, args);
                long rowId = statement.executeInsert();
                if (table.id != null) {
                    table.id.set(entity, (int) rowId);
                }
            } finally {
                statement.close();
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void deleteWhere(Class<?> entityType, String where, List<Object> args) throws DbException {
        boolean tx = begin();
        try {
            TableInfo table = tableOf(entityType);
            execute("DELETE FROM " + quote(table.name) + where, args);
            succeed(tx);
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            end(tx);
        }
    }

    private static StringBuilder setClause(TableInfo table, Object entity, List<Field> fields, List<Object> args)
            throws IllegalAccessException {
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(field.getName())).append(" = ?");
            args.add(field.get(entity));
        }
        return sql;
    }

    private static void appendWhere(StringBuilder sql, WhereBuilder whereBuilder, List<Object> args) {
        if (whereBuilder != null && whereBuilder.getSql().trim().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.getSql());
            args.addAll(whereBuilder.getArgs());
        }
    }

    /** The arguments as rawQuery takes them: each value's text. */
    private static String[] textArgs(List<Object> args) {
        String[] texts = new String[args.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(toDbValue(args.get(i)));
        }
        return texts;
    }

    private void execute(String sql, List<Object> args) {
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = toDbValue(args.get(i));
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Number) {
                statement.bindLong(index, ((Number) value).longValue());
            } else {
                statement.bindString(index, value.toString());
            }
        }
    }

    private static Object toDbValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private boolean begin() {
        boolean tx = allowTransaction;
        if (tx) {
            database.beginTransaction();
        }
        return tx;
    }

    private void succeed(boolean tx) {
        if (tx) {
            database.setTransactionSuccessful();
        }
    }

    private void end(boolean tx) {
        if (tx) {
            database.endTransaction();
        }
    }

    /** The table of entityType, created first if it is not there yet. */
    private TableInfo tableOf(Class<?> entityType) {
        TableInfo table = infoOf(entityType);
        if (!createdTables.contains(table.name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
            boolean first = true;
            if (table.id != null) {
                sql.append("\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
                first = false;
            }
            for (Field field : table.columns) {
                if (!first) {
                    sql.append(", ");
                }
                sql.append(quote(field.getName())).append(' ').append(columnType(field.getType()));
                first = false;
            }
            sql.append(')');
            database.execSQL(sql.toString());
            createdTables.add(table.name);
        }
        return table;
    }

    private static TableInfo infoOf(Class<?> entityType) {
        TableInfo table = TABLE_INFOS.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLE_INFOS.put(entityType, table);
        }
        return table;
    }

    /** The declared column type of a field type, or null for a type that is not stored. */
    private static String columnType(Class<?> type) {
        // Fields of other types, such as boolean, double or byte[], are skipped here, while xUtils
        // stores them through its column converters.
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == long.class) {
            return "INTEGER";
        }
        if (type == Date.class) {
            return "DATETIME";
        }
        return null;
    }

    private static final class TableInfo {
        final String name;
        final Constructor<?> constructor;
        /** The id field, or null when the class has none. */
        Field id;
        /** The stored fields other than id. */
        final List<Field> columns = new ArrayList<Field>();
        /** Every stored field by column name, id included. */
        final Map<String, Field> byName = new LinkedHashMap<String, Field>();

        TableInfo(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(type.getName() + " has no no-argument constructor", e);
            }
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Transient.class) || columnType(field.getType()) == null
                            || byName.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    byName.put(field.getName(), field);
                    // Only a field named id becomes the key here; xUtils also takes a field
                    // annotated @Id or one named _id.
                    if ("id".equals(field.getName())) {
                        id = field;
                    } else {
                        columns.add(field);
                    }
                }
            }
        }
    }
}
