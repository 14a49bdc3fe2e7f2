/*
 * Downloads one file over HTTP in byte-range parts, each written by its own thread into a file
 * sized in advance, and keeps each part's progress so a paused download resumes where it stopped.
 * On the service side, init_connection runs first, then continue_download_with_thread runs
 * repeatedly, and stopThreads or clear_local_thread_data ends the run to pause or cancel it.
 * send_broadcast reports progress to the UI-side object. The static running_ids set is shared by
 * every copy in the process and decides whether pause and cancel go through the service or act
 * locally. Part threads and the service thread share the parts array, whose done counters are
 * volatile.
 */
package com.nornezo.wasuvideoplayer.utils.assets_download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * 一个文件的下载（断点续传、多线程分段）。
 *
 * 文件按线程数分成若干段，每段一个线程用 HTTP Range 请求下载并写入文件的对应位置；各段已下载的字节数
 * 保存在文件旁的 ".threads" 记录中，暂停后再下载时从记录的位置继续。文件保存为 save_dir 下以下载地址
 * 最后一个 "/" 之后的部分命名的文件。
 *
 * 下载由 DownloadService 执行：download()/pause_download()/destroy_download() 把本对象（Parcelable）
 * 放进 Intent 的 "download_manager" 交给服务，服务按 get_obj_id() 认出同一个下载；服务里的副本通过
 * send_broadcast() 报告进度，界面一侧的对象用 register_download_receiver() 接收并回调 ProgressUpdateListener。
 * 服务与界面在同一进程中。
 */
public class FileDownloader implements Parcelable {

    /**
     * 进度广播（应用内）
     */
    private static final String ACTION_PROGRESS = "app.action.download_progress";
    private static final String NETWORK_ERROR = "网络异常,请点击重试";
    private static final String WIFI_CONNECTED = "wifi网络连接成功";
    /**
     * Thirty seconds, used for the connect timeout, the read timeout and the join wait for each
     * thread when stopping.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * 正在服务中下载（已开始连接、尚未完成/暂停/取消）的下载的 obj_id
     */
    private static final Set<Integer> running_ids = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Null in a copy rebuilt from a parcel until init_connection sets it, and send_broadcast does
     * nothing while it is null.
     */
    private Context context;
    public String cid;
    /**
     * 显示用的名称（通知标题）
     */
    public String fileName;
    public String download_url;
    public File save_file;
    private int thread_count;
    /**
     * Hash of download_url, so every copy and every object built for the same URL share it;
     * progress broadcasts and running_ids are keyed by it.
     */
    private int obj_id;
    public int file_size = 0;
    /**
     * On the service side this is the sum of the parts' done counts; on the UI side each progress
     * broadcast overwrites it.
     */
    public int downloaded_size = 0;
    /**
     * 界面状态：1 下载中，0 暂停，-1 等待中，2 已完成
     */
    public int pauseState = 0;
    /**
     * Carried in the parcel; download() clears both, while pause_download and destroy_download
     * each set one.
     */
    public boolean should_pause = false;
    public boolean should_destroy = false;
    public boolean is_finished = false;
    /**
     * 点击通知时打开的界面及其参数
     */
    public Class<?> activity_class;
    public Bundle intent_extras;
    /**
     * Not written to the parcel; init_connection recreates it in the service copy.
     */
    public FileRecord file_record;
    public ProgressUpdateListener listener;

    /**
     * 下一次 send_broadcast 带给界面的失败提示
     */
    private String failure_message;
    /**
     * 出错后已向服务请求暂停
     */
    private boolean pause_requested = false;
    /**
     * Null until init_connection succeeds, and again after a connection failure or a cancel; the
     * worker methods return early or report failure while it is null.
     */
    private Part[] parts;
    /**
     * One slot per part, left null for parts already complete when the threads were started; the
     * whole array is null before the first check round and after stopping or finishing.
     */
    private PartThread[] threads;

    private BroadcastReceiver progress_receiver;
    private NetWorkChangeBroadcastReceiver network_receiver;

    public FileDownloader(Context context, String cid, String fileName, String download_url, File save_dir,
                          int thread_count) {
        this.context = context;
        this.cid = cid;
        this.fileName = fileName;
        this.download_url = download_url;
        // Saves under the URL's last path segment; a URL with no slash gives lastIndexOf -1, so
        // the whole URL becomes the file name.
        this.save_file = new File(save_dir, download_url.substring(download_url.lastIndexOf("/") + 1));
        this.thread_count = thread_count;
        this.obj_id = download_url.hashCode();
        this.file_record = new FileRecord(context);
    }

    /**
     * 同一个下载（同一下载地址）的各个副本 id 相同
     */
    public int get_obj_id() {
        return obj_id;
    }

    public int get_file_size() {
        return file_size;
    }

    /**
     * 设置点击下载通知时打开的界面
     */
    public void set_notification(Class<?> activity_class, Bundle intent_extras) {
        this.activity_class = activity_class;
        this.intent_extras = intent_extras;
    }

    /**
     * 开始（或继续）下载
     */
    public void download() {
        should_pause = false;
        should_destroy = false;
        start_service();
    }

    /**
     * 开始（或继续）下载，进度回调给 listener
     */
    public void download(ProgressUpdateListener listener) {
        this.listener = listener;
        download();
    }

    /**
     * 暂停：正在服务中下载时通知服务停下（已下载部分保留，可继续）
     */
    public void pause_download() {
        should_pause = true;
        // Only a download the service is running needs the service; otherwise setting the flag is
        // enough, and it travels in the next parcel.
        if (running_ids.contains(obj_id)) {
            start_service();
        }
    }

    /**
     * 取消下载并删除未下完的文件。正在服务中下载时由服务停下并删除；否则直接删除。已下载完成的文件保留。
     */
    public void destroy_download() {
        should_destroy = true;
        if (running_ids.contains(obj_id)) {
            start_service();
            return;
        }
        // A finished download is no longer running, so without this check its complete file would
        // be deleted; file_size > 0 keeps a never-started object (0 == 0) from counting as
        // finished.
        if (file_size > 0 && downloaded_size == file_size) {
            return;
        }
        clear_local_thread_data();
        delete_file();
    }

    private void start_service() {
        Intent intent = new Intent(context, DownloadService.class);
        // The service gets a copy built through CREATOR, so it sees the flags as they are at this
        // call.
        intent.putExtra("download_manager", this);
        context.startService(intent);
    }

    /**
     * 接收本下载的进度广播，回调 listener；wifi 连上时回调 on_failure("wifi网络连接成功")
     */
    public void register_download_receiver(ProgressUpdateListener listener) {
        // Unregistering first lets this be called again without leaving the earlier receivers
        // registered.
        unregister_download_receiver();
        this.listener = listener;
        progress_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Every download uses the same action, so each receiver keeps only broadcasts
                // carrying its own obj_id.
                if (intent.getIntExtra("obj_id", 0) != obj_id) {
                    return;
                }
                // The sizes are copied before the listener check, so the fields stay current even
                // with no listener.
                downloaded_size = intent.getIntExtra("downloaded_size", 0);
                file_size = intent.getIntExtra("file_size", 0);
                ProgressUpdateListener l = FileDownloader.this.listener;
                if (l == null) {
                    return;
                }
                String message = intent.getStringExtra("message");
                // A broadcast that carries a message reports only the failure, not progress.
                if (message != null) {
                    l.on_failure(message);
                    return;
                }
                l.on_update(downloaded_size);
                // Example: file_size 500 and downloaded_size 500 give on_update(500) and then
                // on_finish; a file_size of 0 never counts as finished.
                if (file_size > 0 && downloaded_size == file_size) {
                    l.on_finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(progress_receiver, new IntentFilter(ACTION_PROGRESS));

        network_receiver = new NetWorkChangeBroadcastReceiver() {
            // Starts from the state at registration, so only a change from not connected to
            // connected calls on_failure, once for each such change.
            private boolean wifi = TANetWorkUtil.isWifiConnected(context);

            @Override
            public void onReceive(Context ctx, Intent intent) {
                boolean now = TANetWorkUtil.isWifiConnected(ctx);
                ProgressUpdateListener l = FileDownloader.this.listener;
                if (now && !wifi && l != null) {
                    l.on_failure(WIFI_CONNECTED);
                }
                wifi = now;
            }
        };
        // Connectivity changes are system-wide, so this uses the context's own registration,
        // unlike the local progress receiver.
        context.registerReceiver(network_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister_download_receiver() {
        if (progress_receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(progress_receiver);
            progress_receiver = null;
        }
        if (network_receiver != null) {
            context.unregisterReceiver(network_receiver);
            network_receiver = null;
        }
    }

    /**
     * 广播当前进度（以及待报告的失败提示）
     */
    public void send_broadcast() {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.putExtra("obj_id", obj_id);
        intent.putExtra("cid", cid);
        intent.putExtra("downloaded_size", downloaded_size);
        intent.putExtra("file_size", file_size);
        // The message is cleared once it is put in the intent, so it goes with a single broadcast.
        if (failure_message != null) {
            intent.putExtra("message", failure_message);
            failure_message = null;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // ************************** 以下在服务的工作线程中调用 **************************

    /**
     * 连接下载地址得到文件大小，读取上次保存的各段进度（没有或不符时重新分段），准备好文件。
     * 连接失败时向界面报告网络异常，并通过服务暂停本下载。暂停或取消的副本不连接。
     */
    public void init_connection(Context context) {
        // The service supplies the context because the parcelled copy arrives without one.
        this.context = context;
        if (file_record == null) {
            file_record = new FileRecord(context);
        }
        // A copy flagged to pause or cancel returns before touching running_ids, parts or the
        // network.
        if (should_pause || should_destroy) {
            return;
        }
        // From here until the download finishes, pauses or is cancelled, pause and cancel on any
        // copy go through the service.
        running_ids.add(obj_id);
        // Reset so that an error in this run can again report and request a pause.
        pause_requested = false;
        // Cleared so a failed connection leaves no stale parts or threads from an earlier run.
        parts = null;
        threads = null;
        try {
            HttpURLConnection conn = open_connection();
            int code = conn.getResponseCode();
            int length = conn.getContentLength();
            // Only the status and Content-Length are needed here; the part threads open their own
            // ranged connections.
            conn.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // Without a positive length the file cannot be split into ranges, so this counts as a
            // connection failure.
            if (length <= 0) {
                throw new IOException("no Content-Length");
            }
            file_size = length;
            save_file.getParentFile().mkdirs();
            Part[] saved = load_thread_data();
            // Saved parts are reused only while the data file still exists; if it was removed, the
            // download restarts from zero with fresh parts.
            parts = (saved != null && save_file.exists()) ? saved : new_parts();
            RandomAccessFile raf = new RandomAccessFile(save_file, "rw");
            try {
                // Sizing the file up front lets each part thread seek to its own offset and write
                // on its own.
                if (raf.length() != file_size) {
                    raf.setLength(file_size);
                }
            } finally {
                raf.close();
            }
            // Reported progress starts at what the saved parts already hold.
            downloaded_size = sum_done();
        } catch (IOException e) {
            LogUtil.e("FileDownloader", "连接失败 " + download_url + " " + e);
            parts = null;
            // Reports the network error and asks the service to pause.
            on_error();
        }
    }

    /**
     * 保存各段进度（文件旁的记录）和总进度（数据库）
     */
    public void save_thread_data() {
        // There is nothing to save when the connection failed or the download was cancelled.
        if (parts == null) {
            return;
        }
        downloaded_size = sum_done();
        Properties props = new Properties();
        props.setProperty("file_size", Integer.toString(file_size));
        props.setProperty("thread_count", Integer.toString(parts.length));
        for (int i = 0; i < parts.length; i++) {
            // Example: a part [3,5] with 2 bytes done is stored as 3,5,2, and load_thread_data
            // reads the three values back in the same order.
            props.setProperty("part." + i, parts[i].start + "," + parts[i].end + "," + parts[i].done);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(thread_data_file());
            // A failed write is printed and ignored; the database row is still updated below.
            props.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
        file_record.updateSize(cid, file_size, downloaded_size);
    }

    /**
     * 一轮检查：启动未下完各段的线程，汇总进度。还没下完时把 is_finished 设回 false；
     * 有线程出错时向界面报告网络异常，并通过服务暂停本下载。
     */
    public void continue_download_with_thread() {
        if (parts == null) {
            is_finished = false;
            return;
        }
        // Threads are created only on the first round after init_connection; later rounds only
        // inspect them.
        if (threads == null) {
            threads = new PartThread[parts.length];
            for (int i = 0; i < parts.length; i++) {
                // Parts already complete in a resumed record get no thread, and their slot stays
                // null.
                if (!parts[i].is_done()) {
                    threads[i] = new PartThread(parts[i]);
                    threads[i].start();
                }
            }
        }
        boolean finished = true;
        boolean failed = false;
        for (int i = 0; i < parts.length; i++) {
            boolean alive = threads[i] != null && threads[i].isAlive();
            if (!parts[i].is_done()) {
                finished = false;
                // An incomplete part whose thread has ended stopped early, through an HTTP or IO
                // error or a stream that ended short, so the round counts as failed.
                if (!alive) {
                    failed = true;
                }
            }
        }
        downloaded_size = sum_done();
        if (finished) {
            // With every part done, the progress record is deleted and the final sizes go to the
            // database; is_finished keeps whatever value the caller set.
            threads = null;
            running_ids.remove(obj_id);
            thread_data_file().delete();
            file_record.updateSize(cid, file_size, downloaded_size);
            return;
        }
        is_finished = false;
        // Saved every round, so a later resume restarts each part from its last saved done count.
        save_thread_data();
        if (failed) {
            // Because of pause_requested, on_error sends the message and requests a pause only
            // once per run.
            on_error();
        }
    }

    /**
     * 停止各段线程并保存进度（暂停）
     */
    public void stopThreads() {
        // Stopping first means the saved done counts are the ones the threads reached when they
        // ended, provided each ended within its join wait.
        stop_part_threads();
        running_ids.remove(obj_id);
        save_thread_data();
    }

    /**
     * 停止各段线程并删除各段进度记录（取消）
     */
    public void clear_local_thread_data() {
        stop_part_threads();
        running_ids.remove(obj_id);
        // With parts null, save_thread_data and the check round do nothing until a new
        // init_connection.
        parts = null;
        thread_data_file().delete();
    }

    /**
     * 删除下载的文件
     */
    public void delete_file() {
        save_file.delete();
    }

    private void on_error() {
        // One report per run: failures in later rounds do not resend the message or start the
        // service again.
        if (pause_requested) {
            return;
        }
        pause_requested = true;
        failure_message = NETWORK_ERROR;
        send_broadcast();
        // With the id registered as running, pause_download sends the pause through the service.
        pause_download();
    }

    private void stop_part_threads() {
        // The field is cleared first, so the next check round starts new threads instead of
        // inspecting the stopped ones.
        PartThread[] current = threads;
        threads = null;
        if (current == null) {
            return;
        }
        // Every thread is signalled before any is joined, so they wind down together.
        for (PartThread t : current) {
            if (t != null) {
                t.shutdown();
            }
        }
        for (PartThread t : current) {
            if (t != null) {
                try {
                    t.join(TIMEOUT);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private HttpURLConnection open_connection() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(download_url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /**
     * Callers check parts for null before calling this.
     */
    private int sum_done() {
        int sum = 0;
        for (Part part : parts) {
            sum += part.done;
        }
        return sum;
    }

    private Part[] new_parts() {
        // Example: file_size 10 and thread_count 3 give block 3 and parts [0,2], [3,5], [6,9],
        // with the last part taking the remainder. More threads than bytes is capped at one byte
        // per part, and a thread_count below 1 gives one part.
        int count = Math.max(1, Math.min(thread_count, file_size));
        int block = file_size / count;
        Part[] result = new Part[count];
        for (int i = 0; i < count; i++) {
            int start = i * block;
            int end = (i == count - 1) ? file_size - 1 : start + block - 1;
            result[i] = new Part(start, end, 0);
        }
        return result;
    }

    private File thread_data_file() {
        // Sits next to the downloaded file, e.g. movie.mp4.threads for movie.mp4.
        return new File(save_file.getPath() + ".threads");
    }

    /**
     * 读取上次保存的各段进度；没有记录或文件大小不符时返回 null
     */
    private Part[] load_thread_data() {
        File file = thread_data_file();
        if (!file.exists()) {
            return null;
        }
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            props.load(in);
            // A record made for another size cannot match the current split, so it is ignored and
            // fresh parts are made.
            if (Integer.parseInt(props.getProperty("file_size")) != file_size) {
                return null;
            }
            int count = Integer.parseInt(props.getProperty("thread_count"));
            Part[] result = new Part[count];
            for (int i = 0; i < count; i++) {
                String[] values = props.getProperty("part." + i).split(",");
                result[i] = new Part(Integer.parseInt(values[0]), Integer.parseInt(values[1]),
                        Integer.parseInt(values[2]));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 文件的一段：[start, end]，已下载 done 字节
     */
    private static class Part {
        final int start;
        final int end;
        /**
         * Written only by the part's own thread and read by the service thread in sum_done, hence
         * volatile.
         */
        volatile int done;

        Part(int start, int end, int done) {
            this.start = start;
            this.end = end;
            this.done = done;
        }

        int length() {
            return end - start + 1;
        }

        boolean is_done() {
            // Example: start 3 and end 5 give length 3, so done 3 completes the part.
            return done >= length();
        }
    }

    /**
     * 下载一段的线程：从 start + done 处请求到 end，写入文件的相同位置
     */
    private class PartThread extends Thread {
        private final Part part;
        /**
         * Set by the stopping thread and checked by the read loop between buffers.
         */
        private volatile boolean stop = false;
        /**
         * Volatile so that shutdown, running on another thread, sees the connection and can
         * disconnect it, which breaks a blocked read.
         */
        private volatile HttpURLConnection conn;

        PartThread(Part part) {
            this.part = part;
        }

        void shutdown() {
            stop = true;
            HttpURLConnection c = conn;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            InputStream in = null;
            RandomAccessFile raf = null;
            try {
                int from = part.start + part.done;
                conn = open_connection();
                // Resumes after the bytes already written: a part [3,5] with done 1 requests
                // bytes=4-5.
                conn.setRequestProperty("Range", "bytes=" + from + "-" + part.end);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                in = conn.getInputStream();
                if (code == HttpURLConnection.HTTP_OK) {
                    // 服务器不支持 Range 时返回整个文件，跳到本段的位置
                    long skip = from;
                    // skip may return fewer bytes than asked, so it loops until the offset is
                    // reached; a return of zero or less makes no progress and is treated as a
                    // failure.
                    while (skip > 0) {
                        long skipped = in.skip(skip);
                        if (skipped <= 0) {
                            throw new IOException("skip failed");
                        }
                        skip -= skipped;
                    }
                }
                raf = new RandomAccessFile(save_file, "rw");
                raf.seek(from);
                byte[] buffer = new byte[8192];
                while (!stop && !part.is_done()) {
                    // Reads at most the bytes left in this part, so a full-file 200 response never
                    // spills into the next part's range.
                    int len = in.read(buffer, 0, Math.min(buffer.length, part.length() - part.done));
                    if (len == -1) {
                        // A stream that ends early leaves the part incomplete, and the next check
                        // round sees the dead thread and reports failure.
                        break;
                    }
                    raf.write(buffer, 0, len);
                    // Advanced after each write, so a saved record never claims bytes that are not
                    // yet in the file.
                    part.done += len;
                }
            } catch (IOException e) {
                // A stop disconnects the connection, which usually makes the read throw; that
                // expected error is not logged.
                if (!stop) {
                    LogUtil.e("FileDownloader", "下载出错 " + download_url + " " + e);
                }
            } finally {
                close(in);
                close(raf);
                HttpURLConnection c = conn;
                if (c != null) {
                    c.disconnect();
                }
            }
        }
    }

    // ************************** Parcelable **************************

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the parcel constructor exactly; context,
        // listener, file_record, parts, threads and receivers are not written.
        dest.writeString(cid);
        dest.writeString(fileName);
        dest.writeString(download_url);
        dest.writeString(save_file.getPath());
        dest.writeInt(thread_count);
        dest.writeInt(obj_id);
        dest.writeInt(file_size);
        dest.writeInt(downloaded_size);
        dest.writeInt(pauseState);
        dest.writeInt(should_pause ? 1 : 0);
        dest.writeInt(should_destroy ? 1 : 0);
        dest.writeInt(is_finished ? 1 : 0);
        // The activity is sent by name and looked up again with Class.forName when the copy is
        // built.
        dest.writeString(activity_class == null ? null : activity_class.getName());
        dest.writeBundle(intent_extras);
    }

    private FileDownloader(Parcel in) {
        cid = in.readString();
        fileName = in.readString();
        download_url = in.readString();
        save_file = new File(in.readString());
        thread_count = in.readInt();
        obj_id = in.readInt();
        file_size = in.readInt();
        downloaded_size = in.readInt();
        pauseState = in.readInt();
        should_pause = in.readInt() == 1;
        should_destroy = in.readInt() == 1;
        is_finished = in.readInt() == 1;
        String activity_name = in.readString();
        if (activity_name != null) {
            try {
                activity_class = Class.forName(activity_name);
            } catch (ClassNotFoundException e) {
                // An unknown class name leaves no activity, so the notification gets no tap
                // action.
                activity_class = null;
            }
        }
        // Uses this class's loader so that Bundle values of app classes can be rebuilt.
        intent_extras = in.readBundle(FileDownloader.class.getClassLoader());
    }

    public static final Creator<FileDownloader> CREATOR = new Creator<FileDownloader>() {
        @Override
        public FileDownloader createFromParcel(Parcel in) {
            return new FileDownloader(in);
        }

        @Override
        public FileDownloader[] newArray(int size) {
            return new FileDownloader[size];
        }
    };
}
