/*
 * Owns the app's single xUtils DbUtils handle and migrates its schema between versions.
 * getInstance creates the handle lazily under a lock. On an upgrade, the listener runs each
 * version step above the old version and at or below the new one, in ascending order. These steps
 * rename old tables and call updateDb, which compares a model class's declared fields with the
 * table's columns and adds any columns that are missing.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.model.CollectDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.model.PlayHistoryDO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库帮助类
 *
 */
public class DataBaseHelper {

    static final String DATABASE_NAME = "xUtils.db";
    /**
     * Raising this number needs its own "oldVersion < N" step in onUpgrade and its own updateDb
     * step.
     */
    static final int DATABASE_VERSION = 5;
    /**
     * A shared handle that is created once and assigned only inside the synchronized getInstance.
     */
    static DbUtils mDb = null;

    public static synchronized DbUtils getInstance(Context context) {

        // A null context falls back to the application context. The context matters only on the
        // first call, because later calls reuse mDb.
        if(context == null){
            context = MyApplication.context;
        }
        if (mDb == null) {
            mDb = DbUtils.create(context, DATABASE_NAME, DATABASE_VERSION,
                    new DbUtils.DbUpgradeListener() {

                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                            // The guards are cumulative: an upgrade from 2 to 5 skips the 1→2 step
                            // and runs 2→3, 3→4 and 4→5 in that order.
                            if (oldVersion < 2 && newVersion >= 2) {
                                updateDb1_2(db);
                            }
                            if (oldVersion < 3 && newVersion >= 3) {
                                updateDb2_3(db);
                            }
                            if (oldVersion < 4 && newVersion >= 4) {
                                updateDb3_4(db);
                            }
                            if (oldVersion < 5 && newVersion >= 5) {
                                updateDb4_5(db);
                            }
                        }
                    });
        }
        // Runs on every call, not only at creation, so transactions are switched on again each
        // time the handle is handed out.
        mDb.configAllowTransaction(true);

        return mDb;
    }

    private static void updateDb2_3(DbUtils db) {
        // 播放历史
        updateDb(db, new PlayHistoryDO(), "tb_play_history");
    }

    /**
     * Renames the class-name tables to the tb_ names first, because the column step at the end
     * addresses tb_play_history by its new name.
     */
    private static void updateDb1_2(DbUtils db) {
        // 更新表名
        String tbs[] = {
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_DownloadStoreSubDO RENAME TO tb_download_store_sub",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_DownloadStoreDO RENAME TO tb_download_store",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_DownloadingDO RENAME TO tb_downloading",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_CollectDO RENAME TO tb_collects",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_PlayHistoryDO RENAME TO tb_play_history"
        };

        // Each rename runs in its own try, so a failing statement is logged and the remaining
        // renames still run.
        for (String tb : tbs) {
            try {
                db.execNonQuery(tb);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // 添加字段 -------------------------------

        // 播放历史
        updateDb(db, new PlayHistoryDO(), "tb_play_history");
    }

    private static void updateDb3_4(DbUtils db) {
        // 下载列表
        updateDb(db, new DownloadingDO(), "tb_downloading");
        // 收藏
        updateDb(db, new CollectDO(), "tb_collects");
        // 播放历史
        updateDb(db, new PlayHistoryDO(), "tb_play_history");
    }

    private static void updateDb4_5(DbUtils db) {
        // 下载列表
        updateDb(db, new DownloadingDO(), "tb_downloading");
        // 下载存储子表
        updateDb(db, new DownloadStoreSubDO(), "tb_download_store_sub");
        // 下载存储
        updateDb(db, new DownloadStoreDO(), "tb_download_store");

        // Marks sub-table rows whose cid has a finished row in tb_downloading. It runs after the
        // three column additions above, so any columns they add already exist.
        String sql = "update tb_download_store_sub set episode='下载已完成' where cid in( " +
                " select cid from tb_downloading where process = '下载已完成' )";
        try {
            db.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when the table for tableObj's class does not exist. The outer catch swallows
     * any exception, which stops work on the remaining fields but keeps columns already added.
     */
    private static void updateDb(DbUtils db, Object tableObj, String tableName) {
        try {
            if (!db.tableIsExist(tableObj.getClass())) {
                return;
            }
            List<String> dbFildsList = new ArrayList<String>();
            // SELECT * returns column names even for an empty table, and the names are all this
            // query is used for.
            String sql = "SELECT * FROM " + tableName;
            Cursor dbCursor = db.execQuery(sql);
            int dbColumnCount = dbCursor.getColumnCount();
            for (int i = 0; i < dbColumnCount; i++) {
                String columnName = dbCursor.getColumnName(i);
                dbFildsList.add(columnName);

            }
            dbCursor.close();

            // getDeclaredFields returns only fields declared on the class itself, not inherited
            // ones.
            Field[] fields = tableObj.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                String fildName = fields[i].getName();
                if (fildName.equals("serialVersionUID")) {
                    continue;
                }
                String fildType = fields[i].getType().toString();
                if (!isExist(dbFildsList, fildName)) {
                    // String maps to TEXT, while int, long and boolean map to INTEGER and Date
                    // maps to DATETIME. Fields of any other type, such as double or Integer, get
                    // no column.
                    if (fildType.equals("class java.lang.String")) {
                        db.execNonQuery("ALTER TABLE " + tableName + " ADD " + fildName + " TEXT ");

                    } else if (fildType.equals("int") || fildType.equals("long") || fildType.equals("boolean")) {
                        db.execNonQuery("ALTER TABLE " + tableName + " ADD " + fildName + " INTEGER ");

                    } else if (fildType.equals("class java.util.Date")) {
                        db.execNonQuery("ALTER TABLE " + tableName + " ADD " + fildName + " DATETIME ");

                    }

                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * Uses an exact, case-sensitive comparison. A null list or null name returns false, which
     * makes the caller treat the column as missing.
     */
    private static boolean isExist(List<String> filds, String fildName) {
        if (filds == null || null == fildName) {
            return false;
        }
        for (Iterator<String> itor = filds.iterator(); itor.hasNext(); ) {
            String name = itor.next();
            if (name.equals(fildName)) {
                return true;
            }
        }
        return false;
    }
}
