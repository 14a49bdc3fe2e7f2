/*
 * Writes one download's progress into its database row, found by cid, through the DbUtils instance
 * from DataBaseHelper, and passes status text on to DownloadTask.
 */
package com.nornezo.wasuvideoplayer.utils.assets_download;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;

/**
 * 一个下载在数据库 tb_downloading 中的记录（FileDownloader.file_record 的类型）
 */
public class FileRecord {

    private final Context context;
    private final DbUtils dbUtils;

    public FileRecord(Context context) {
        this.context = context;
        this.dbUtils = DataBaseHelper.getInstance(context);
    }

    /**
     * 更新下载状态文字（同 DownloadTask.updateDowloading，也同步到 DownloadStoreSubDO）
     */
    public void updateDowloading(String process, String cid) {
        DownloadTask.getInstance(context).updateDowloading(dbUtils, process, cid);
    }

    /**
     * 记录文件总大小与已下载大小，界面据此显示进度
     */
    public void updateSize(String cid, int filesize, int downlength) {
        try {
            // A cid with no row is skipped silently. Only the filesize and downlength columns are
            // written, so the row's other columns keep their values; database errors are printed
            // and ignored.
            DownloadingDO downloadingDO = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", cid));
            if (downloadingDO != null) {
                downloadingDO.filesize = filesize;
                downloadingDO.downlength = downlength;
                dbUtils.update(downloadingDO, WhereBuilder.b("cid", "=", cid), "filesize", "downlength");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
