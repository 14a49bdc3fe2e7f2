/*
 * Lists the downloads that are not yet complete, lets the user start, pause, select and delete
 * them, and runs them as a queue in which a waiting row starts only when nothing else is
 * downloading. On each resume the list is rebuilt off the main thread from three database tables
 * (store records, their sub rows and download progress records). Each row gets a FileDownloader,
 * and its label text is set from the matching progress record. The finished list is handed to the
 * shared `ddsList` field through `handler` on the main thread, where listeners are registered and
 * queued work begins. A one-second polling runnable reloads the list whenever
 * `MyApplication.isDownloadIngSubDel` is raised. Row state is carried by both the label text and
 * `fd.pauseState`, which is 1 while downloading, -1 while waiting, 0 while paused and 2 when done.
 */
package com.nornezo.wasuvideoplayer.fragment;

import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.sdk.utils.LogUtil;
import com.nornezo.wasuvideoplayer.DownloadOperationTabActivity;
import com.nornezo.wasuvideoplayer.DownloadSubTabActivity;
import com.nornezo.wasuvideoplayer.MyApplication;
import com.nornezo.wasuvideoplayer.R;
import com.nornezo.wasuvideoplayer.adapter.DownloadStillAdapter;
import com.nornezo.wasuvideoplayer.components.MyProgressDialog;
import com.nornezo.wasuvideoplayer.model.DownloadStoreDO;
import com.nornezo.wasuvideoplayer.model.DownloadStoreSubDO;
import com.nornezo.wasuvideoplayer.model.DownloadingDO;
import com.nornezo.wasuvideoplayer.utils.AndroidDevices;
import com.nornezo.wasuvideoplayer.utils.Constants;
import com.nornezo.wasuvideoplayer.utils.DataBaseHelper;
import com.nornezo.wasuvideoplayer.utils.NetWork;
import com.nornezo.wasuvideoplayer.utils.SharedPreferencesUtils;
import com.nornezo.wasuvideoplayer.utils.ShowMessage;
import com.nornezo.wasuvideoplayer.utils.assets_download.DownloadDoneNotification;
import com.nornezo.wasuvideoplayer.utils.assets_download.DownloadTask;
import com.nornezo.wasuvideoplayer.utils.assets_download.ExecutorPoolUtils;
import com.nornezo.wasuvideoplayer.utils.assets_download.FileDownloader;
import com.nornezo.wasuvideoplayer.utils.assets_download.ProgressUpdateListener;
import com.nornezo.wasuvideoplayer.utils.assets_download.Tool;
import com.nornezo.wasuvideoplayer.utils.net.TANetWorkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the click listener for the four bottom-panel buttons and as the callback of its own
 * `handler`, so messages sent to that handler reach `handleMessage`.
 */
public class DownloadStillFragment extends Fragment implements View.OnClickListener,Handler.Callback {

    private Button btn_select_all;
    private Button btn_select_delete;
    /**
     * 编辑按钮
     */
    private Button editStill;
    private Button editFinish = null;
    private TextView counttext = null;
    private ImageView diskavi = null;
    private LinearLayout allNone;
    private ListView listView;
    /**
     * Built in `onCreate` on the main thread, so runnables posted to it from pooled threads run
     * where views may be touched.
     */
    private Handler handler = null;
    private DbUtils dbUtils = null;
    /**
     * Rows currently shown, indexed the same way as the adapter and the list view. Reloads and
     * deletions replace the whole list on the main thread, while the start-all and pause-all
     * workers change its elements in place from pooled threads.
     */
    private List<DownloadStoreSubDO> ddsList = new ArrayList<DownloadStoreSubDO>();
    /**
     * Progress records from the database, matched to rows by cid. The field is null until the
     * first query succeeds, and `initDownloadTask` starts no queued work while it is null.
     */
    private List<DownloadingDO> downloadingDOs = null;
    private DownloadStillAdapter adapter;

    private LayoutInflater inflater = null;
    private LinearLayout localMoreBottom;
    /**
     * 控制下载（全部开始/全部暂停）的底部面板
     */
    private LinearLayout localControlDownloadBottom;
    private Button btn_start_all;
    private Button btn_pause_all;
    /**
     * Edit mode, mirrored into the adapter. It decides whether a row tap toggles selection or
     * starts and pauses the download.
     */
    private boolean isEdit = false;
    /**
     * Tracks whether every row is selected, so the select-all button knows which way to toggle.
     * `setDeleteCount` keeps it in step with the selection.
     */
    private boolean isselectall = false;
    /**
     * Number of selected rows, written only by `setDeleteCount`. Deletion runs only when it is
     * above zero.
     */
    private int deleteCount = 0;
    private Set<Integer> pos = null;
    /**
     * Receives the map carried by handler messages whose `what` is 1.
     */
    private LinkedHashMap<Integer, Boolean> mSelectMap = null;
    public static final int DOWNLOAD_FINISH = 10001;
    /**
     * Delay in milliseconds between runs of the polling runnable.
     */
    private int TIME = 1000;
    /**
     * Read from the "pid" argument. It stays empty when the fragment is created without arguments.
     */
    private String pid = "";
    /**
     * 为 true 时，有数据则显示编辑按钮
     */
    public boolean isSelectFragment = false;

    /**
     * Written by the start-all worker thread and read by the runnable it posts, which passes it to
     * `downloadFirstLoading`.
     */
    boolean isHasDowning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        // A fragment created with arguments is always cast to `DownloadSubTabActivity`, so it must
        // be hosted there whenever a pid is passed.
        if (bd != null) {
            pid = bd.getString("pid");
            DownloadSubTabActivity activity = (DownloadSubTabActivity) getActivity();
            activity.setEditButton1ClickedListener(new DownloadSubTabActivity.OnEditButton1ClickedListener() {
                @Override
                public void onClicked(int tab) {
                    editBtnAction(tab);
                }
            });
        } else {

            // Without arguments either host activity works. Each one gets a listener that forwards
            // tab switches to `editBtnAction`.
            if (getActivity() instanceof DownloadOperationTabActivity) {
                DownloadOperationTabActivity activity = (DownloadOperationTabActivity) getActivity();
                activity.setEditButton1ClickedListener(new DownloadOperationTabActivity.OnEditButton1ClickedListener() {
                    @Override
                    public void onClicked(int tab) {
                        editBtnAction(tab);
                    }
                });
            } else {
                DownloadSubTabActivity activity = (DownloadSubTabActivity) getActivity();
                activity.setEditButton1ClickedListener(new DownloadSubTabActivity.OnEditButton1ClickedListener() {
                    @Override
                    public void onClicked(int tab) {
                        editBtnAction(tab);
                    }
                });
            }
        }

        // Passing `this` as the callback routes every message sent to this handler into
        // `handleMessage`.
        handler = new Handler(this);

        // A single shared DbUtils instance serves all the queries and deletions below.
        dbUtils = DataBaseHelper.getInstance(getActivity());

        inflater = LayoutInflater.from(getActivity());

        pos = new HashSet<Integer>();

    }

    /**
     * 切换到本页时设置监听，并根据列表是否为空更新编辑按钮的显示
     * @param tab
     *            tab
     */
    private void editBtnAction(int tab) {

        // Tab 1 is this page. The check on `editStill` and `listView` skips calls made before
        // `onViewCreated` has looked them up, since `setListener` needs both views.
        if (tab == 1 && editStill != null && listView != null) {
            // The edit button belongs to the activity, not this fragment, so its click listener is
            // bound again each time this tab becomes current.
            setListener();
            if (ddsList == null || ddsList.isEmpty()) {
                editStill.setVisibility(View.GONE);
                editFinish.setVisibility(View.GONE);
            } else {
                editStill.setVisibility(View.VISIBLE);
                editFinish.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with no parent, so the parent container's layout parameters are not applied to
        // the root view.
        return inflater.inflate(R.layout.fragment_download_still, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.local_listview);
        allNone = (LinearLayout) view.findViewById(R.id.all_none);
        localMoreBottom = (LinearLayout) view.findViewById(R.id.local_more_bottom);
        localControlDownloadBottom = (LinearLayout) view.findViewById(R.id.local_control_download_bottom);
        btn_select_all = (Button) view.findViewById(R.id.btn_select_all);
        btn_select_delete = (Button) view.findViewById(R.id.btn_select_delete);
        btn_select_all.setOnClickListener(this);
        btn_select_delete.setOnClickListener(this);

        btn_start_all = (Button) view.findViewById(R.id.btn_start_all);
        btn_pause_all = (Button) view.findViewById(R.id.btn_pause_all);
        btn_start_all.setOnClickListener(this);
        btn_pause_all.setOnClickListener(this);

        // These four views are looked up in the host activity rather than in the fragment layout.
        // The activity must already have set its content view when this runs.
        editStill = (Button) getActivity().findViewById(R.id.editStill);
        editFinish = (Button) getActivity().findViewById(R.id.editFinish);
        counttext = (TextView) getActivity().findViewById(R.id.local_disk_count_text);
        diskavi = (ImageView) getActivity().findViewById(R.id.local_disk_count_avi);
        editFinish.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        // Rebinds the listeners on the shared edit button, then starts the polling runnable. The
        // list itself is rebuilt on a pooled thread because `getDownloadStoreSub` runs several
        // database queries before posting its results.
        setListener();
        handler.post(runnable);
        Log.d("DownLoadStillFragment", "_______onResume");
        super.onResume();
        ExecutorPoolUtils.cashedExecute(new Runnable() {
            @Override
            public void run() {
                getDownloadStoreSub();
            }
        });
    }

    @Override
    public void onPause() {
        Log.d("DownLoadStillFragment", "______onPause");
        super.onPause();
    }

    /**
     * 设置事件监听
     */
    private void setListener() {
        // Relies on `adapter`, which exists only after the first reload has posted its results.
        editStill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (isEdit) {
                    isEdit = false;
                    adapter.setEdit(isEdit);
                    adapter.notifyDataSetChanged();
                } else {
                    isEdit = true;
                    adapter.setEdit(isEdit);
                    adapter.notifyDataSetChanged();
                }
                // Edit mode shows the select/delete panel and hides the start/pause-all panel, and
                // leaving edit mode does the reverse. The two panels are never shown together by
                // this handler.
                localMoreBottom.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                localControlDownloadBottom.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                editStill.setText(isEdit ? "取消" : "编辑");
                editFinish.setVisibility(View.GONE);

            }
        });
        // 列表项点击：编辑状态下切换选中，否则开始或暂停下载
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                if (isEdit) {
                    // The selection count is rebuilt by scanning the adapter's map rather than
                    // adjusted by one. Because of this, toggling the same row repeatedly cannot
                    // push the count out of step.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The tag is the ViewHolder the adapter stored on the row view, whose
                            // `delCK` is the row's checkbox.
                            DownloadStillAdapter.ViewHolder holder = (DownloadStillAdapter.ViewHolder) view.getTag();
                            // 切换当前行的选择框状态
                            holder.delCK.toggle();

                            // The checkbox state is saved into the adapter's map under the adapter
                            // position, so it survives row-view recycling.
                            adapter.getIsSelected().put(position, holder.delCK.isChecked());// 同时修改map的值保存状态

                            int selectedSize = 0;
                            LinkedHashMap<Integer, Boolean> map = adapter.getSelected();
                            if (map != null) {
                                Iterator<Map.Entry<Integer, Boolean>> it = map.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<Integer, Boolean> entry = it.next();
                                    if (entry.getValue()) {
                                        selectedSize++;
                                    }
                                }
                                setDeleteCount(selectedSize);
                            }
                        }
                    });

                } else {
                    // Outside edit mode a tap hands the row's own downloader and its stored
                    // listener to `startOrPauseDownloader`, which decides between pausing and
                    // resuming from `fd.pauseState`.
                    startOrPauseDownloader(ddsList.get(position).fd, ddsList.get(position).fd.listener, position);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_select_all:
                // Selecting all sets the count to `adapter.getCount()`. `setDeleteCount` then
                // re-derives `isselectall` from the list size, so the two stay consistent.
                if (isselectall) {
                    isselectall = false;
                    btn_select_all.setText("全选");
                    setDeleteCount(0);
                    adapter.donotselectAll();
                    adapter.notifyDataSetChanged();
                } else {
                    isselectall = true;
                    btn_select_all.setText("取消全选");
                    setDeleteCount(adapter.getCount());
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_select_delete:
                // The delete task runs only when at least one row is selected and the list exists.
                if (ddsList != null && deleteCount > 0) {
                    new DeleteSelectDownloadIngAssets().execute();
                }
                break;
            case R.id.btn_start_all:
                // Starting needs `Constants.isSwitchOn` to be set or Wi-Fi to be active. Otherwise
                // a toast is shown and no row changes.
                if (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context)) {

                } else {
                    ShowMessage.TostMsg(getString(R.string.download_net_msg));
                    return;
                }
                // Runs on a pooled thread because every paused row causes a database write.
                ExecutorPoolUtils.cashedExecute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int len = ddsList.size();
                            isHasDowning = false;
                            // The running check happens before any row is changed, so rows turned
                            // to waiting below never count as running. A row counts as running if
                            // its label contains the downloading text or its `pauseState` is 1.
                            for (int i = 0; i < len; i++) {// 是否有正在下载 的task

                                if (ddsList.get(i).episode.indexOf("正在下载") != -1 || ddsList.get(i).fd.pauseState == 1) {

                                    isHasDowning = true;
                                    break;
                                }
                            }

                            // Every paused row, found by label or by `pauseState` 0, becomes
                            // waiting in memory and in the database. For example, with rows
                            // [downloading, paused, paused] both paused rows wait and none starts.
                            // With [paused, paused] both wait, and `downloadFirstLoading` then
                            // starts the first one.
                            for (int i = 0; i < len; i++) {// 更新全部已暂停的状态都为等待状态
                                if (ddsList.get(i).episode.indexOf("下载暂停") != -1 || ddsList.get(i).fd.pauseState == 0) {
                                    ddsList.get(i).episode = "等待中";
                                    ddsList.get(i).fd.pauseState = -1;
                                    DownloadTask.getInstance(MyApplication.context).updateDowloading(dbUtils, "等待中", ddsList.get(i).cid);
                                }
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setData(ddsList);
                                    adapter.notifyDataSetChanged();
                                    listView.invalidate();
                                    downloadFirstLoading(isHasDowning);

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.btn_pause_all:
                // Pausing runs on a pooled thread. The progress records are read again first, so
                // the percentages come from the latest stored sizes.
                ExecutorPoolUtils.cashedExecute(new Runnable() {
                    @Override
                    public void run() {
                        int len = ddsList.size();

                        try {
                            downloadingDOs = dbUtils.findAll(Selector.from(DownloadingDO.class));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // Each row is paired with its progress record by cid. A row is paused when
                        // its label shows downloading, waiting or the plain paused text.
                        for (int i = 0; i < len; i++) {
                            for (DownloadingDO d : downloadingDOs) {
                                if (d.cid.equals(ddsList.get(i).cid)) {
                                    if (ddsList.get(i).episode.indexOf("正在下载") != -1
                                            || ddsList.get(i).episode.equals("等待中")
                                            || ddsList.get(i).episode.equals("暂停")) {
                                        ddsList.get(i).fd.pauseState = 1;
                                        ddsList.get(i).fd.pause_download();
                                        int result = 0;
                                        // The percentage uses float division and truncates. A
                                        // downlength of 250 out of 1000 gives 25, and a zero file
                                        // size leaves 0 rather than dividing by zero.
                                        if (d.filesize != 0) {
                                            float num = (float) d.downlength / d.filesize;
                                            result = (int) (num * 100);
                                        }
                                        ddsList.get(i).episode = "下载暂停，点击继续，已完成" + result + "%";
                                        ddsList.get(i).fd.pauseState = 0;
                                        // The paused flag is stored in the database under the
                                        // download URL, not the cid.
                                        DownloadTask.getInstance(MyApplication.context).updatePauseState(dbUtils, 1, ddsList.get(i).fd.download_url);
                                    }

                                }
                            }

                        }
                        // The adapter is refreshed on the main thread once every row has been
                        // paused.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setData(ddsList);
                                adapter.notifyDataSetChanged();
                                listView.invalidate();
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * 获取文件列表
     */
    private void getDownloadStoreSub() {
        // Posted rather than called directly, because the dialog must be shown on the main thread.
        handler.post(dialogRunnablenew);
        // The rows are built in a new list and handed to the field on the main thread below.
        final List<DownloadStoreSubDO> ddsList = new ArrayList<DownloadStoreSubDO>();
        List<DownloadStoreDO> storeDOs =null;
        try {
            //【日志记录】
            long t1 = System.currentTimeMillis();
            LogUtil.e("@","调试 数据库开始 查找数据 查找开始...");
            //【日志记录】
            storeDOs = dbUtils.findAll(Selector.from(DownloadStoreDO.class).orderBy("name"));
            downloadingDOs = dbUtils.findAll(Selector.from(DownloadingDO.class));
            //【日志记录】
            long t2 = System.currentTimeMillis();
            LogUtil.e("@","调试 数据库开始 查找数据 查找结束...工耗时："+(t2-t1)+"毫秒");
            //【日志记录】
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (storeDOs != null) {
            //【日志记录】
            long t2 = System.currentTimeMillis();
            LogUtil.e("@","调试 根据查找出来的资产壳子 ，for循环查找资产内容查找开始...");
            //【日志记录】
            for (DownloadStoreDO storeDO : storeDOs) {
                try {

                    List<DownloadStoreSubDO> tempDdsList = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).orderBy("episode").where("pid", "=", storeDO.cid));
                    if (null == tempDdsList || tempDdsList.isEmpty()) {
                        DownloadStoreSubDO tempDds = new DownloadStoreSubDO();
                        tempDds.cid = storeDO.cid;
                        tempDds.episode = storeDO.episode;
                        tempDds.name = storeDO.name;
                        tempDds.type = storeDO.type;
                        tempDds.url = storeDO.url;
                        tempDds.pic = storeDO.pic;
                        tempDds.pid = storeDO.cid;
                        ddsList.add(tempDds);
                    } else {
                        // The second query adds the "not completed" filter. A store whose sub rows
                        // are all complete therefore adds no rows at all.
                        tempDdsList = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).orderBy("episode").where("pid", "=", storeDO.cid).and("episode", "!=", "下载已完成"));
                        if (!tempDdsList.isEmpty()) {
                            ddsList.addAll(tempDdsList);
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
            //【日志记录】
            long t3 = System.currentTimeMillis();
            LogUtil.e("调试 根据查找出来的资产壳子 ，for循环查找资产内容", "查找结束..." + (t3 - t2) + "毫秒");
            //【日志记录】
        }

        if (!ddsList.isEmpty() && downloadingDOs != null) {
            //【日志记录】
            LogUtil.e("调试 下载资产 添加到下载队列中", "添加开始...");
            long t2 = System.currentTimeMillis();
            //【日志记录】
            // 为每个任务创建下载器，并根据数据库记录更新状态文字
            for (int i = 0; i < ddsList.size(); i++) {
                DownloadStoreSubDO dss = ddsList.get(i);

                FileDownloader fd = new FileDownloader(MyApplication.context, dss.cid, dss.name, dss.url, new File(SharedPreferencesUtils.getInstance().get("DOWNLOAD_PATH")), 1);
                ddsList.get(i).fd = fd;
                for (DownloadingDO d : downloadingDOs) {
                    if (d.cid.equals(ddsList.get(i).cid)) {
                        // A "下载中" (downloading) record becomes the downloading label with a
                        // percentage, and a "暂停" (paused) record becomes the paused label with a
                        // percentage. Any other process text, such as waiting, is copied as it
                        // stands. For example, 300 of 1200 bytes gives "正在下载，已完成25%".
                        if (d.process.equals("下载中")) {

                            int result = 0;
                            if (d.filesize != 0) {
                                float num = (float) d.downlength / d.filesize;
                                result = (int) (num * 100);
                            }
                            ddsList.get(i).episode = "正在下载，已完成" + result + "%";
                        } else if (d.process.equals("暂停")) {
                            int result = 0;
                            if (d.filesize != 0) {
                                float num = (float) d.downlength / d.filesize;
                                result = (int) (num * 100);
                            }
                            ddsList.get(i).episode = "下载暂停，点击继续，已完成" + result + "%";
                        } else {
                            ddsList.get(i).episode = d.process;
                        }
                    }
                }
            }
            // Rows are removed while looping over a copy, because removing from the list being
            // iterated would throw ConcurrentModificationException. Rows whose record says
            // complete are dropped here.
            List<DownloadStoreSubDO> tempsudos = new ArrayList<DownloadStoreSubDO>();
            tempsudos.addAll(ddsList);
            for (DownloadStoreSubDO sub : tempsudos) {
                if (sub.episode.equals("下载已完成")) {
                    ddsList.remove(sub);
                }
            }
            //【日志记录】
            long t3 = System.currentTimeMillis();
            LogUtil.e("调试 下载资产 添加到下载队列中", "添加结束..." + (t3 - t2) + "毫秒");
            //【日志记录】
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                // From here on the code runs on the main thread, so it may close the dialog and
                // touch views.
                MyProgressDialog.closeDialog();

                // The previous list's downloaders are unregistered before the field is replaced.
                // Otherwise the old rows would keep receiving progress updates.
                if (DownloadStillFragment.this.ddsList != null) {
                    for (DownloadStoreSubDO subDO : DownloadStillFragment.this.ddsList) {
                        if (subDO.fd != null) {
                            subDO.fd.unregister_download_receiver();
                        }
                    }
                }
                DownloadStillFragment.this.ddsList = ddsList;

                if (ddsList != null && ddsList.size() > 0) {

                    allNone.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // The edit button appears only when the host has set `isSelectFragment`. An
                    // empty list hides it in every case.
                    if (isSelectFragment) {
                        editStill.setVisibility(View.VISIBLE);
                    }
                    try {
                        // 排序
                        Collections.sort(ddsList, new Comparator<DownloadStoreSubDO>() {
                            public int compare(DownloadStoreSubDO arg0, DownloadStoreSubDO arg1) {
                                Integer a0 = Integer.parseInt(arg0.episode);
                                Integer a1 = Integer.parseInt(arg1.episode);

                                return a0.compareTo(a1);
                            }
                        });
                    } catch (Exception e) {

                    }

                } else {
                    allNone.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    editStill.setVisibility(View.GONE);
                    localMoreBottom.setVisibility(View.GONE);
                }
                // The start/pause-all panel needs both loaded progress records and at least one
                // row.
                localControlDownloadBottom.setVisibility(downloadingDOs == null || ddsList.isEmpty() ? View.GONE : View.VISIBLE);

                refreshDiskCount();
                // A new adapter is built for each reload and receives the fragment's handler. Edit
                // mode is copied into it so a reload during editing keeps the checkboxes visible.
                adapter = new DownloadStillAdapter(inflater, ddsList, handler, listView, getActivity());
                adapter.setEdit(isEdit);
                listView.setAdapter(adapter);
                // Registers a listener on every row and restarts or queues work for the rebuilt
                // list.
                initDownloadTask();

            }
        });

    }

    /**
     * Gives every row a new `UpdateListener` tied to its current index and restores `pauseState`
     * from the label. Rows labelled as downloading are restarted only when a network is connected
     * and either the switch is set or Wi-Fi is active. If no stored record says downloading
     * either, the first waiting row is started. `onStart` also calls this, so it runs against
     * whatever list is current at that moment.
     */
    private void initDownloadTask() {
        boolean isHasDownload = false;

        if (ddsList != null) {
            int len = ddsList.size();
            for (int i = 0; i < len; i++) {
                ProgressUpdateListener listener = new UpdateListener(ddsList.get(i).fd, i);
                ddsList.get(i).fd.register_download_receiver(listener);
                // A downloading row that cannot run on the current network is skipped, so it keeps
                // its label but is not restarted.
                if (ddsList.get(i).episode.indexOf("正在下载") != -1) {

                    if (!TANetWorkUtil.isNetworkConnected(MyApplication.context)
                            || (!Constants.isSwitchOn && !NetWork.isWifiActive(MyApplication.context))) {

                        continue;
                    }
                    isHasDownload = true;
                    ddsList.get(i).fd.pauseState = 1;
                    DownloadTask.getInstance(MyApplication.context).downloadFun(ddsList.get(i).fd, listener);

                } else if (ddsList.get(i).episode.indexOf("下载暂停") != -1) {
                    ddsList.get(i).fd.pauseState = 0;
                } else if (ddsList.get(i).episode.equals("等待中")) {
                    ddsList.get(i).fd.pauseState = -1;
                }
            }
            // A record still marked "下载中" (downloading) counts as running even if its row was
            // skipped above, so no waiting row starts in that case. When records are null, the
            // method returns before starting anything.
            if (downloadingDOs != null) {
                for (DownloadingDO d : downloadingDOs) {
                    if (d.process.equals("下载中")) {
                        isHasDownload = true;
                        break;
                    }
                }
            } else {
                return;
            }
            // The queue advances only under the same network conditions that restarting a row
            // requires.
            if (ddsList != null && !ddsList.isEmpty() && TANetWorkUtil.isNetworkConnected(MyApplication.context)
                    && (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context))) {
                downloadFirstLoading(isHasDownload);
            }
        }
    }

    private void refreshDiskCount() {
        // Shows free storage space in the activity's count text and icon.
        AndroidDevices.showSpaceFree(counttext, diskavi);
    }

    /**
     * 设置删除数量
     *
     * @param c
     *            count
     */
    public void setDeleteCount(int c) {
        // The button shows the count, as in "删除 (3 )", and its text colour selector switches
        // depending on whether the count is above zero.
        btn_select_delete.setText("删除 (" + c + " )");
        deleteCount = c;
        if (c > 0) {
            ColorStateList csl = getResources().getColorStateList(R.color.btn_select_del_txt_selector);
            btn_select_delete.setTextColor(csl);
        } else {
            ColorStateList csl = getResources().getColorStateList(R.color.btn_select_all_txt_selector);
            btn_select_delete.setTextColor(csl);
        }
        // When the count equals the list size, select-all flips to its cancel state. For example,
        // with 3 rows and 3 selected, `isselectall` becomes true. An empty list with a count of 0
        // also matches.
        if (ddsList != null && ddsList.size() == c) {
            isselectall = true;
            btn_select_all.setText("取消全选");
        } else {
            isselectall = false;
            btn_select_all.setText("全选");
        }
    }

    @Override
    public void onDestroy() {
        MyProgressDialog.closeDialog();
        // Removes a dialog display that was posted but has not yet run. Without this, it could run
        // after the fragment is gone.
        handler.removeCallbacks(dialogRunnablenew);
        // Every row's downloader stops receiving progress updates once the fragment is destroyed.
        if (ddsList != null && !ddsList.isEmpty()) {
            for (DownloadStoreSubDO subDO : ddsList) {
                if (subDO.fd != null) {
                    subDO.fd.unregister_download_receiver();
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Shows the loading dialog using the activity's base context. `getDownloadStoreSub` posts it,
     * and both the reload result and `onDestroy` close it.
     */
    Runnable dialogRunnablenew = new Runnable() {
        @Override
        public void run() {
            MyProgressDialog.display(getActivity().getBaseContext());
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {// TIMER UPDATA
                // The next run is scheduled before the check, so an exception below does not stop
                // the one-second polling. Polling stops only in `onDestroyView`.
                handler.postDelayed(this, TIME);
                // The flag is cleared right after the reload call. Because the reload posts its
                // view work, that work finishes on a later pass of the main loop.
                if (MyApplication.isDownloadIngSubDel) {
                    getDownloadStoreSub();
                    MyApplication.isDownloadIngSubDel = false;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStart() {
        // Runs before `onResume` starts the reload. On first start the list is empty and the
        // records are null, so nothing is registered or started.
        initDownloadTask();
        super.onStart();
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Only `what` 1 is handled, and it stores a selection map when one is attached. Returning
        // false also lets the handler's own `handleMessage` run.
        switch (msg.what) {

        case 1:
            if (msg.obj != null) {
                mSelectMap = (LinkedHashMap<Integer, Boolean>) msg.obj;
            }
            break;

        default:
            break;
        }
        return false;
    }

    /**
     * Deletes the selected rows in the background while a dialog is shown. Unselected rows are
     * gathered into `temp`, which replaces `ddsList` on the main thread in `onPostExecute`.
     */
    private class DeleteSelectDownloadIngAssets extends AsyncTask<Void, Void, Void> {
        List<DownloadStoreSubDO> temp = null;
        List<DownloadingDO> downloadingDOsTemp = null;
        ArrayList<Integer> selectIndexs = null;

        @Override
        protected void onPreExecute() {
            MyProgressDialog.show(getActivity(), "删除中...");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                LinkedHashMap<Integer, Boolean> map = adapter.getSelected();
                if (map != null) {
                    // Selected adapter positions are gathered first, and each row index is then
                    // checked against that list. Row order is kept for the rows that stay.
                    selectIndexs = new ArrayList<Integer>();
                    Iterator<Map.Entry<Integer, Boolean>> it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = it.next();

                        if (entry.getValue()) {
                            selectIndexs.add(entry.getKey());
                        }
                    }
                    DownloadStoreSubDO col;
                    int len = ddsList.size();
                    temp = new ArrayList<DownloadStoreSubDO>();
                    downloadingDOsTemp = new ArrayList<DownloadingDO>();
                    if (downloadingDOs != null) {
                        downloadingDOsTemp.addAll(downloadingDOs);
                    }

                    for (int i = 0; i < len; i++) {
                        col = ddsList.get(i);
                        if (!selectIndexs.contains(i)) {
                            temp.add(col);
                        } else {
                            // Only running (1) or paused (0) downloads are torn down. Waiting and
                            // finished rows have nothing in progress.
                            if (col.fd.pauseState == 1 || col.fd.pauseState == 0) {
                                col.fd.destroy_download();//此处删除、取消下载
                            }
                            if (col.fd != null) {
                                col.fd.unregister_download_receiver();
                            }

                            // For each progress record with the row's cid, the stored record is
                            // read again and its local file at `dl.url` is deleted, followed by
                            // the database row and the notification. The record is also dropped
                            // from the copy that replaces `downloadingDOs`.
                            if (downloadingDOs != null && !downloadingDOs.isEmpty()) {
                                int count = downloadingDOs.size();
                                for (int k = 0; k < count; k++) {
                                    if (downloadingDOs.get(k).cid.equals(col.cid)) {
                                        downloadingDOsTemp.remove(downloadingDOs.get(k));
                                        String cid = downloadingDOs.get(k).cid;
                                        DownloadingDO dl = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", cid));

                                        if (dl != null) {
                                            boolean delRes = Tool.delFile(dl.url);
                                            LogUtil.d(dl.url + "删除" + delRes);
                                            dbUtils.delete(dl);
                                            DownloadDoneNotification.deleteNofification(dl.cid,getActivity());
                                        }
                                    }
                                }

                            }
                            // For these type codes the sub row is deleted, and its parent store
                            // only when no sub rows with that pid remain. For any other type code,
                            // the store whose cid equals the row's `pid` is deleted at once.
                            if (col.type.equals("2") || col.type.equals("3") || col.type.equals("4") || col.type.equals("11")
                                    || col.type.equals("37") || col.type.equals("19") ) {
                                try {
                                    dbUtils.delete(col);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                List<DownloadStoreSubDO> storeSus = dbUtils.findAll(Selector.from(DownloadStoreSubDO.class).where("pid", "=", col.pid));
                                if (storeSus == null || storeSus.size() < 1) {
                                    DownloadStoreDO store = dbUtils.findFirst(Selector.from(DownloadStoreDO.class).where("cid", "=", col.pid));
                                    if (store != null) {
                                        dbUtils.deleteById(DownloadStoreDO.class, store.id);
                                        DownloadDoneNotification.deleteNofification(store.cid,getActivity());
                                    }
                                }

                            } else {
                                DownloadStoreDO store = dbUtils.findFirst(Selector.from(DownloadStoreDO.class).where("cid", "=", col.pid));
                                if (store != null) {
                                    dbUtils.deleteById(DownloadStoreDO.class, store.id);
                                    DownloadDoneNotification.deleteNofification(store.cid,getActivity());
                                }
                            }
                        }

                    }
                    // The copy without the deleted records replaces the list, so later lookups no
                    // longer find them.
                    downloadingDOs = downloadingDOsTemp;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            MyProgressDialog.closeDialog();
            setDeleteCount(0);

            MyApplication.isDownloadSubChanged = true;
            // The surviving rows become the new list. Edit mode stays on, so the select/delete
            // panel remains visible while rows are left.
            ddsList = temp;
            if (ddsList != null && ddsList.size() > 0) {
                allNone.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                editStill.setVisibility(View.VISIBLE);
                editFinish.setVisibility(View.GONE);
                localMoreBottom.setVisibility(View.VISIBLE);
            } else {
                allNone.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                editStill.setVisibility(View.GONE);
                localMoreBottom.setVisibility(View.GONE);
            }
            adapter.setData(ddsList);
            adapter.donotselectAll();
            adapter.notifyDataSetChanged();
            listView.invalidate();
            // Rows have moved to new indices, so listeners are registered again with the current
            // positions and the queue is given a chance to advance.
            initDownloadTask();
            refreshDiskCount();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * 开始或暂停下载任务
     *
     * @param fd
     *            FileDownloader fd
     * @param listener
     *            ProgressUpdateListener listener
     * @param position
     *            int position
     */

    public void startOrPauseDownloader(final FileDownloader fd, final ProgressUpdateListener listener, final int position) {

        int visiblePosition = listView.getFirstVisiblePosition();
        final int itemPosition = position - visiblePosition;
        View item = listView.getChildAt(itemPosition);
        if (item == null)
            return;
        final TextView process = (TextView) item.findViewById(R.id.local_more_download_progress);
        final ImageView pause = (ImageView) item.findViewById(R.id.local_more_item_pause);

        if (fd.pauseState == 1 || fd.pauseState == -1) {// 1 正在 下载 -1等待中
            fd.pause_download();
            String filesizeStr = "0";
            // When the downloader has no size yet, the stored record supplies both sizes and is
            // copied into `fd`. For example, 400 of 1600 bytes gives "25".
            if (fd.downloaded_size <= 0) {// 未取得已下载大小时，从数据库记录中读取
                DownloadingDO ddd = null;
                for (DownloadingDO d : downloadingDOs) {
                    if (fd.cid.equals(d.cid)) {
                        ddd = d;
                        fd.downloaded_size = ddd.downlength;
                        fd.file_size = ddd.filesize;
                        break;
                    }
                }
                if (ddd != null) {
                    int result = 0;
                    if (ddd.filesize != 0) {
                        float num = (float) ddd.downlength / ddd.filesize;

                        result = (int) (num * 100);
                    }
                    filesizeStr = result + "";
                }
            } else if (fd.get_file_size() != 0) {
                filesizeStr = (int) ((float) fd.downloaded_size / fd.get_file_size() * 100) + "";
            }

            ddsList.get(position).episode = "下载暂停，点击继续，已完成 " + filesizeStr + "%";

            ddsList.get(position).fd.pauseState = 0;
            // 数据库更新该条暂停状态
            DownloadTask.getInstance(MyApplication.context).updatePauseState(dbUtils, 1, fd.download_url);
            float num = (float) fd.downloaded_size / fd.get_file_size();

            final int result = (int) (num * 100);
            // After this pause, the queue is checked again on the main thread. If no other row is
            // running and the network allows it, the next waiting row starts.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    process.setText("下载暂停，点击继续，已完成 " + result + "%");
                    pause.setImageResource(R.drawable.ic_download_pause);

                    int len = ddsList.size();
                    boolean isHasDowning = false;
                    for (int i = 0; i < len; i++) {
                        if (ddsList.get(i).episode.indexOf("正在下载") != -1 || ddsList.get(i).fd.pauseState == 1) {
                            isHasDowning = true;
                            break;
                        }
                    }

                    if (TANetWorkUtil.isNetworkConnected(MyApplication.context)
                            && (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context))) {

                        downloadFirstLoading(isHasDowning);
                    }

                }
            });

        } else if (fd.pauseState == 0) {// 下载暂停，点击继续，已完成 0% 再次点击
            // Resuming needs mounted external storage and either the switch or Wi-Fi. Otherwise a
            // toast is shown and the row stays paused.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (Constants.isSwitchOn || NetWork.isWifiActive(MyApplication.context)) {

                } else {
                    ShowMessage.TostMsg(getString(R.string.download_net_msg));
                    return;
                }
                try {
                    int len = ddsList.size();
                    boolean isHasDowning = false;
                    for (int i = 0; i < len; i++) {// 是否有正在下载 的task

                        if (ddsList.get(i).episode.indexOf("正在下载") != -1 || ddsList.get(i).fd.pauseState == 1) {

                            isHasDowning = true;
                            break;
                        }
                    }

                    // While another row runs, the resumed row only joins the queue as waiting. It
                    // starts later through `downloadFirstLoading`.
                    if (isHasDowning) {
                        ddsList.get(position).episode = "等待中";
                        ddsList.get(position).fd.pauseState = -1;
                        DownloadTask.getInstance(MyApplication.context).updateDowloading(dbUtils, "等待中", ddsList.get(position).cid);
                        process.setText("等待中");
                        pause.setImageResource(R.drawable.ic_download_loading);
                        return;
                    }
                    // With nothing else running, the row starts at once, and the database status
                    // becomes "下载中" (downloading).
                    ddsList.get(position).episode = "正在下载";
                    ddsList.get(position).fd.pauseState = 1;
                    DownloadTask.getInstance(MyApplication.context).updateDowloading(dbUtils, "下载中", ddsList.get(position).cid);
                    DownloadTask.getInstance(MyApplication.context).downloadFun(fd, listener);
                } catch (Exception e) {
                    // A failure while starting leaves the row showing the network error text with
                    // the fault icon.
                    process.setText("网络异常,请点击重试");
                    pause.setImageResource(R.drawable.ic_download_fault);
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), R.string.sdcarderror, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the completion to the main thread. The row at `location` is updated only if it still
     * has the finished cid, which guards against indices that moved after a deletion.
     */
    private void downloadFinished(final String cid, final int location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ddsList != null && !ddsList.isEmpty()) {
                        MyApplication.isDownloadSubChanged = true;
                        // Without a cid match nothing finished here, so the queue is left as is.
                        boolean isHasDowning = true;
                        // On a match the row is marked complete in memory, in its progress records
                        // and in the database, with `pauseState` 2. Running is re-checked before
                        // the row is removed. For example, with rows [finished, waiting] nothing
                        // else runs, so the waiting row, now at index 0, starts.
                        if (cid.equals(ddsList.get(location).cid)) {
                            ddsList.get(location).episode = "下载已完成";
                            for (DownloadingDO d : downloadingDOs) {
                                if (cid.equals(d.cid)) {
                                    d.process = "下载已完成";
                                }
                            }
                            ddsList.get(location).fd.pauseState = 2;
                            DownloadTask.getInstance(MyApplication.context).updateDowloading(dbUtils, "下载已完成", ddsList.get(location).cid);
                            int len = ddsList.size();
                            isHasDowning = false;
                            for (int i = 0; i < len; i++) {
                                if (ddsList.get(i).episode.indexOf("正在下载") != -1 || ddsList.get(i).fd.pauseState == 1) {
                                    isHasDowning = true;
                                    break;
                                }
                            }
                            ddsList.remove(location);
                            adapter.setData(ddsList);
                            adapter.notifyDataSetChanged();
                        }
                        listView.invalidate();
                        downloadFirstLoading(isHasDowning);
                        // Every call reapplies the empty or non-empty panels and refreshes the
                        // free-space display, even when no row matched.
                        hideOrDisplayViews();
                        refreshDiskCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches between the empty placeholder and the list. The start/pause-all panel and the edit
     * button follow whether any rows remain.
     */
    public void hideOrDisplayViews() {
        if (ddsList.isEmpty()) {
            allNone.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            editStill.setVisibility(View.GONE);
            localMoreBottom.setVisibility(View.GONE);
            localControlDownloadBottom.setVisibility(View.GONE);
        } else {
            allNone.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            editStill.setVisibility(View.VISIBLE);
            localControlDownloadBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while a download is running. Otherwise it starts only the first row whose label
     * is exactly "等待中" (waiting). For example, with [paused, waiting, waiting] row 1 starts and
     * row 2 keeps waiting.
     */
    public void downloadFirstLoading(boolean isHasDowning) {
        if (!isHasDowning) {
            for (int i = 0; i < ddsList.size(); i++) {
                // 获得正在排队等待的任务
                DownloadStoreSubDO dos = ddsList.get(i);
                if (dos != null && dos.episode.equals("等待中")) {
                    ddsList.get(i).episode = "正在下载";
                    ddsList.get(i).fd.pauseState = 1;
                    // 更改数据库的状态 为正在下载
                    DownloadTask.getInstance(MyApplication.context).updateDowloading(dbUtils, "下载中", dos.cid);
                    // The started row gets a new listener registered before the download begins,
                    // tied to its current index.
                    ProgressUpdateListener progressListener = new UpdateListener(ddsList.get(i).fd, i);
                    ddsList.get(i).fd.register_download_receiver(progressListener);
                    DownloadTask.getInstance(MyApplication.context).downloadFun(ddsList.get(i).fd, progressListener);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Stops the polling runnable, whose reloads would otherwise touch views that no longer
            // exist.
            handler.removeCallbacks(runnable);
        }
        super.onDestroyView();

    }

    /**
     * Reports one downloader's progress into the row view at its stored index. The view is looked
     * up again on each callback because rows are recycled as the list scrolls.
     */
    private class UpdateListener implements ProgressUpdateListener {
        int position = 0;
        FileDownloader fd;
        TextView process;
        ImageView pause;

        public UpdateListener(FileDownloader fd, int position) {
            this.fd = fd;
            this.position = position;
        }

        @Override
        public void on_update(int downloaded_size) {

            LogUtil.i("已经下载了多大 ", Integer.toString(downloaded_size));
            // getChildAt counts from the first visible row, not from the start of the adapter.
            // Position 12 with first visible 9 maps to child 3. Rows scrolled out of view give
            // null; for them only the final update is handled, without touching the row view.
            int visiblePosition = listView.getFirstVisiblePosition();
            int itemPosition = position - visiblePosition;
            View item = listView.getChildAt(itemPosition);
            if (item == null) {
                // An off-screen row finishes only when the size reached 100 percent, is non-zero,
                // equals the file size and the row at `position` still has this cid. The
                // downloader is torn down and unregistered whenever 100 percent is reached,
                // whether or not it finishes.
                if ((int) ((float) downloaded_size / fd.get_file_size() * 100) == 100) {
                    if (downloaded_size != 0 && downloaded_size == fd.get_file_size()
                            && ddsList.size() > position && fd.cid.equals(ddsList.get(position).cid)) {
                        downloadFinished(fd.cid, position);
                    }
                    fd.destroy_download();// 此处删除、取消下载
                    fd.unregister_download_receiver();
                }
                return;
            }
            process = (TextView) item.findViewById(R.id.local_more_download_progress);
            pause = (ImageView) item.findViewById(R.id.local_more_item_pause);

            // Progress is computed with float division and truncated. For example, 512 of 2048
            // bytes gives 25, shown as "正在下载，已完成 25%".
            float num = (float) downloaded_size / fd.get_file_size();
            int result = (int) (num * 100);
            if (result == 100) {

                // Reaching 100 does not by itself mean done, because the sizes must also match
                // exactly. For example, 1005 of 1000 gives 100 and shows the network error text
                // followed by "100%".
                if (downloaded_size == 0 || fd.get_file_size() == 0 || downloaded_size != fd.get_file_size()) {
                    String errorStr = "网络异常,请点击重试";
                    if (result > 0) {
                        errorStr += result + "%";
                    }
                    process.setText(errorStr);
                    pause.setImageResource(R.drawable.ic_download_fault);
                } else {
                    // Completion is reported only when the row at `position` still has this cid,
                    // so a shifted list cannot mark the wrong row done.
                    if (ddsList.size() > position && fd.cid.equals(ddsList.get(position).cid)) {
                        process.setText("下载已完成");
                        pause.setImageResource(R.drawable.ic_download_done);
                        downloadFinished(fd.cid, position);
                    }

                }
                fd.destroy_download();// 此处删除、取消下载
                fd.unregister_download_receiver();
            } else {
                // Progress text is written only while the downloader is running and the row at
                // `position` still has this cid, so paused rows keep their paused label.
                if (fd.pauseState == 1 && ddsList.size() > position && fd.cid.equals(ddsList.get(position).cid)) {
                    process.setText("正在下载，已完成 " + Integer.toString(result) + "%");
                    pause.setImageResource(R.drawable.ic_download_ing);
                }
            }

        }

        @Override
        public void on_failure(String message) {

            try {
                int visiblePosition = listView.getFirstVisiblePosition();
                int itemPosition = position - visiblePosition;
                View item = listView.getChildAt(itemPosition);
                if (item == null)
                    return;
                process = (TextView) item.findViewById(R.id.local_more_download_progress);
                pause = (ImageView) item.findViewById(R.id.local_more_item_pause);

                if (message.indexOf("网络异常") != -1) {
                    process.setText(message);
                    pause.setImageResource(R.drawable.ic_download_fault);
                } else if (message.equals("wifi网络连接成功") && ddsList.get(position).episode.equals("等待中")) {
                    process.setText("等待中");
                    pause.setImageResource(R.drawable.ic_download_loading);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void on_finish() {

        }
    }
}
