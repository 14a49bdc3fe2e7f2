/*
 * Represents one download item and keeps its DownloadingDO row in step with its state. The
 * constructor asks DownloadTask whether a download is already running. If one is, it records the
 * item as waiting; if not, it records it as downloading and hands a new FileDownloader to
 * DownloadTask. setProcess, pauseDownloading and resumeDownloading each rebuild the row from mId,
 * mUrl and mPath plus the current progress and pause flag. Every write first deletes the first row
 * whose cid matches, then saves the new one, so the row is replaced rather than updated.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.os.Handler;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.utils.assets_download.DownloadTask;
import com.nornezo.wasuvideoplayer.utils.assets_download.FileDownloader;

import java.io.File;

/**
 * @function 下载类：这个类定义了一个下载item
 **/
public class Download {

    private String mUrl = "";
    private String mPath = "";
    private String mId = "";
    /**
     * The constructor never assigns this, so it stays "" until setProcess runs, and
     * pauseDownloading or resumeDownloading called earlier persist that empty progress.
     */
    private String mProcess = "";//下载进度    /*等待中*/  /*下载中 */  /*下载已完成*/
    private DbUtils dbUtils = null;
    private int mTimes = 0;
    private HttpHandler mHttpHandler = null;
    /**
     * Set true only by pauseDownloading when a handler was present, and set false by every
     * resumeDownloading call.
     */
    public boolean isPause = false;

    public Download(String url, String path, String fileName, String id) {
        mUrl = url;
        mPath = path;
        mId = id;

        /*********   数据库处理  ***************/
        dbUtils = DataBaseHelper.getInstance(MyApplication.context);
        // The answer decides the branch: true stores this item as waiting without starting it,
        // false stores it as downloading and starts it at once.
        boolean isHas = DownloadTask.getInstance(MyApplication.context).isHasDownloading(dbUtils);
        if (isHas) {//加入等待中
            /************************ 数据库的维护 **************************/
            DownloadingDO dds = new DownloadingDO();
            dds.cid=id;
            dds.url=url;
            dds.path=path;
            dds.process = "等待中";
            try {
                // Deleting the matching row before saving keeps the saved row from sitting beside
                // an older one for the same cid.
                DownloadingDO c = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", id));
                if (c != null) {
                	dbUtils.deleteById(DownloadingDO.class, c.id);
                }
            	dbUtils.save(dds);
                ShowMessage.TostMsg("已添加缓存任务");
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {//下载中
            /************************ 数据库的维护 **************************/
            DownloadingDO dds = new DownloadingDO();
            dds.cid=id;
            dds.url=url;
            dds.path=path;
            dds.process = "下载中";
            try {
                DownloadingDO c = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", id));
                if (c != null) {
                	dbUtils.deleteById(DownloadingDO.class, c.id);
                }
            	dbUtils.save(dds);
                // The target directory comes from the DOWNLOAD_PATH preference, which must be set:
                // get returns null for a missing key, and new File(null) throws
                // NullPointerException, which the DbException catch does not handle.
                FileDownloader fileDownloader = new FileDownloader(MyApplication.context, id, fileName, path, new File(SharedPreferencesUtils.getInstance().get(SharedPreferencesUtils.DOWNLOAD_PATH)), 1);
                /*新添加的downloading*/
                DownloadTask.getInstance(MyApplication.context).downloadFun(fileDownloader);
                ShowMessage.TostMsg("缓存任务开始下载");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPath() {
        return mPath;
    }

    public String getId() {
        return mId;
    }

    public String getProcess() {
        return mProcess;
    }

    /**
     * Takes the status reported for this item. "success" marks it complete and persists that.
     * "exist" changes neither the field nor the row. Any other string, null included, is stored as
     * given and persisted.
     */
    public void setProcess(String process) {
        /************************ 数据库的维护 **************************/
        DownloadingDO dds = new DownloadingDO();
        dds.cid=mId;
        dds.url=mUrl;
        dds.path=mPath;
        // Writing 0 here means any progress update also clears a pause flag stored earlier for
        // this cid.
        dds.pause = 0;

        if (process != null && (process.equals("success") || process.equals("exist"))) {
            if (!process.equals("exist")) {//文件下载成功
                mProcess = "下载已完成";
                dds.process = mProcess;
                try {                	
                    DownloadingDO c = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mId));
                    if (c != null) {
                    	dbUtils.deleteById(DownloadingDO.class, c.id);
                    }
                	dbUtils.save(dds);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            //else 文件下载已存在
        } else {//下载中
            mProcess = process;
            dds.process = mProcess;
            try {            	
                DownloadingDO c = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mId));
                if (c != null) {
                	dbUtils.deleteById(DownloadingDO.class, c.id);
                }
            	dbUtils.save(dds);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Does nothing unless a handler was set. It leaves the database row and mHttpHandler unchanged
     * and drops the item from Constants.downloads 2000 ms later, using a Handler bound to the
     * calling thread's Looper.
     */
    public void stopDownloading() {
        if (mHttpHandler != null) {
            mHttpHandler.cancel();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Constants.downloads.remove(Download.this);
                }
            }, 2000);        }
    }

    /**
     * Without a handler this is a no-op: isPause stays as it was and the row is not marked paused.
     * Clearing the handler makes a second call do nothing.
     */
    public void pauseDownloading() {
        if (mHttpHandler != null) {
            mHttpHandler.cancel();//取消HttpUtils 里面的httpHandler
            mHttpHandler = null;
            /************************ 数据库的维护 **************************/
            DownloadingDO dds = new DownloadingDO();
            dds.cid=mId;
            dds.url=mUrl;
            dds.path=mPath;
            dds.pause = 1;
            dds.process = getProcess();
            try {            	
                DownloadingDO c = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mId));
                if (c != null) {
                	dbUtils.deleteById(DownloadingDO.class, c.id);
                }
            	dbUtils.save(dds);
            } catch (DbException e) {
                e.printStackTrace();
            }
            isPause = true;
        }
    }

    /**
     * Only rewrites the row with pause 0 and clears isPause; no transfer is started here.
     */
    public void resumeDownloading() {
        /************************ 数据库的维护 **************************/
        DownloadingDO dds = new DownloadingDO();
        dds.cid=mId;
        dds.url=mUrl;
        dds.path=mPath;
        dds.pause = 0;
        dds.process = getProcess();
        try {
            DownloadingDO c = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mId));
            if (c != null) {
            	dbUtils.deleteById(DownloadingDO.class, c.id);
            }
        	dbUtils.save(dds);
        } catch (DbException e) {
            e.printStackTrace();
        }
        isPause = false;
    }
}
